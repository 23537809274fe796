/*
 * Tests the model preview against one WindowedViewer. Its event loop runs on a daemon thread that
 * is started once for the whole class. Reads of that viewer go through onViewer, so they run on
 * its thread. One test sends PREVIEW_MODEL through the event driver and polls until the frames
 * apply it, then checks that the model is centred, rescaled and has its addons. Another test
 * drives a separate ModelViewer directly to check the fallbacks. After all tests the shell is
 * disposed, which must end the thread and dispose its Display.
 */
package com.lorvalix.viewer3d.parts;

import static org.junit.jupiter.api.Assertions.*;

import api.graphics.Model;
import api.graphics.ModelInstance;

import com.lorvalix.viewer3d.internal.ModelViewer;

import dressing.events.Event;
import dressing.events.EventDriver;

import melrorio.scenes.SceneEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.graphics.Rectangle;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One WindowedViewer runs on a thread of its own, as ViewerPart's VIEWER thread runs it.
 */
class ModelPreviewTest {

	/** A box from (0, 0, 0) to (2, 1, 1): off the origin, and not of the sizes asked for. */
	private static final String BOX = "v 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 0\nv 0 0 1\nv 2 0 1\nv 2 1 1\nv 0 1 1\n"
			+ "f 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 4 8 7 3\nf 1 5 8 4\nf 2 3 7 6\n";

	/**
	 * Shared with the viewer, so the activation flag the viewer sets on it can be read by the
	 * tests.
	 */
	private static final ViewerPart part = new ViewerPart();
	private static WindowedViewer viewer;

	@TempDir
	static Path dir;

	@BeforeAll
	static void startViewer() throws Exception {
		CompletableFuture<WindowedViewer> started = new CompletableFuture<>();
		// The viewer is built on the thread that then runs it, so its Display belongs to that
		// thread. run returns only when the shell is disposed.
		Thread thread = new Thread(() -> {
			started.complete(new WindowedViewer(part));
			started.join().run();
		}, "VIEWER");
		// A daemon thread does not keep the JVM alive if the viewer never closes.
		thread.setDaemon(true);
		thread.start();
		viewer = started.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Closes the viewer as ViewerPart.dispose does: its thread then ends with the Display released.
	 */
	@AfterAll
	static void closingTheViewerEndsItsThreadAndReleasesItsDisplay() throws Exception {
		// The thread is taken first, since the Display is disposed by the time the thread ends.
		Thread thread = viewer.getDisplay().getThread();
		// Disposing must happen on the viewer thread, so it is queued there.
		viewer.getDisplay().asyncExec(() -> viewer.getShell().dispose());
		thread.join(30000);
		assertFalse(thread.isAlive());
		assertTrue(viewer.getDisplay().isDisposed());
	}

	@Test
	void previewModelEventShowsTheModelCentredAndScaledWithItsAddons() throws Exception {
		String model = write("job/model.obj", BOX);
		write("job/a/part.obj", BOX);
		// Each line holds 16 numbers in column order. The first line's 3 in the thirteenth place
		// is a translation by (3, 0, 0); the second line is a uniform scale by 2.
		write("job/a/part.txt", "[1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 3, 0, 0, 1]\n[2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1]\n");
		write("job/b/part.obj", BOX);
		write("job/b/part.txt", "[1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 4, 0, 1]\n");
		Map<String, Object> data = Map.of("value", model, "sketch", write("job/sketch.obj", BOX), "has_addons", true,
				"size", new float[] { 1, 2, 3 });
		ModelViewer modelViewer = viewer.getModelViewer();

		// The dims only match once the frames have taken the event, and preview waits for that.
		preview(data, () -> new Vector3f(1, 2, 3).equals(modelViewer.getDims()));
		ModelInstance instance = onViewer(() -> {
			// The field is private, so it is read by reflection, on the viewer thread like the
			// other reads.
			Field field = ModelViewer.class.getDeclaredField("instance");
			field.setAccessible(true);
			return (ModelInstance) field.get(modelViewer);
		});
		// The box spans (0, 0, 0) to (2, 1, 1). Shown, it must be centred on the origin and sized
		// (1, 2, 3), so each axis is scaled on its own: x by 0.5, y by 2 and z by 3.
		assertTrue(new Vector3f().equals(instance.getBoundingBox().getCenter(), 1e-5f));
		assertTrue(new Vector3f(1, 2, 3).equals(instance.getBoundingBox().getSize(), 1e-5f));

		HashMap<Model, Matrix4f[]> addons = onViewer(modelViewer::getAddons);
		Set<Matrix4f> matrices = new HashSet<>();
		for (Map.Entry<Model, Matrix4f[]> addon : addons.entrySet()) {
			// Addon models keep their raw size; only their matrices place them.
			assertEquals(new Vector3f(2, 1, 1), new ModelInstance(addon.getKey()).getBoundingBox().getSize());
			matrices.addAll(List.of(addon.getValue()));
		}
		assertEquals(2, addons.size());
		// All three matrices from the two files come through unchanged.
		assertEquals(Set.of(new Matrix4f().translation(3, 0, 0), new Matrix4f().scaling(2), new Matrix4f().translation(0, 4, 0)), matrices);

		// A second preview must load a new Model, and with has_addons false it must clear the
		// addons.
		Model first = onViewer(modelViewer::getModel3D);
		preview(Map.of("value", model, "has_addons", false, "size", new float[] { 2, 2, 2 }),
				() -> new Vector3f(2, 2, 2).equals(modelViewer.getDims()));
		assertNotSame(first, onViewer(modelViewer::getModel3D));
		assertTrue(onViewer(modelViewer::getAddons).isEmpty());
	}

	@Test
	void previewFallsBackOnItsSizeAndSkipsAddonsWithoutTransforms() throws Exception {
		String model = write("fallback/model.obj", BOX);
		write("fallback/a/part.obj", BOX);
		write("fallback/a/part.txt", "[1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1]\n");
		write("fallback/b/part.obj", BOX);
		// This ModelViewer has no frames or thread; preview(ModelViewer, Map) applies events to it
		// at once.
		ModelViewer modelViewer = new ModelViewer();

		// A double[] size is not taken, so the dims fall back to (1, 1, 1). Folder b has no
		// part.txt, so only a's addon is kept.
		preview(modelViewer, Map.of("value", model, "has_addons", true, "size", new double[] { 2, 2, 2 }));
		assertEquals(new Vector3f(1, 1, 1), modelViewer.getDims());
		assertEquals(1, modelViewer.getAddons().size());
		Model addon = modelViewer.getAddons().keySet().iterator().next();
		assertEquals(new Vector3f(2, 1, 1), new ModelInstance(addon).getBoundingBox().getSize());

		// Without a size, the dims become the zero vector.
		preview(modelViewer, Map.of("value", model, "has_addons", false));
		assertEquals(new Vector3f(), modelViewer.getDims());

		// A map without has_addons makes the preview throw.
		assertThrows(NullPointerException.class, () -> preview(modelViewer, Map.of("value", model)));
	}

	@Test
	void readTransformsFromFileReadsColumnsAndThrowsOnAShortLine() throws Exception {
		// The numbers fill the matrix column by column: the second number, 2, lands in column 0,
		// row 1 (m01), and the fifth, 5, in column 1, row 0 (m10).
		Matrix4f[] read = ModelViewer.readTransformsFromFile(new File(write("columns.txt",
				"[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16]\n")));
		assertEquals(1, read.length);
		assertEquals(2, read[0].m01());
		assertEquals(5, read[0].m10());

		// A line with fewer than 16 numbers throws rather than being skipped.
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> ModelViewer.readTransformsFromFile(new File(write("short.txt", "[1, 2, 3]\n"))));
	}

	@Test
	void viewerStartsHiddenAndShowingItSkipsThePartsNextActivation() throws Exception {
		// The viewer starts minimized, with the part's handleActivation flag set.
		assertTrue(onViewer(viewer.getShell()::getMinimized));
		assertTrue(part.isHandleActivation());

		// Showing the viewer on its own thread must un-minimize it and clear that flag.
		viewer.getDisplay().syncExec(() -> viewer.setVisible(true));
		assertFalse(onViewer(viewer.getShell()::getMinimized));
		assertFalse(part.isHandleActivation());

		// Called from the test thread, yet the shell must then have exactly these bounds.
		viewer.syncPosition(10, 20, 300, 200);
		assertEquals(new Rectangle(10, 20, 300, 200), onViewer(viewer.getShell()::getBounds));
	}

	private static String write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		// Creates parent folders as needed and returns the written path as a string.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text).toString();
	}

	/**
	 * Sends the event as ViewerPart.onPreviewModelEvent does, then waits for the frames to take it.
	 */
	private static void preview(Map<String, Object> data, BooleanSupplier shown) throws Exception {
		// Delivered on the viewer thread, so the subscribed handlers run there.
		viewer.getDisplay().asyncExec(() -> EventDriver.getDriver().deliverEvent(SceneEvent.PREVIEW_MODEL, data));
		// Polls up to 100 times, 100 ms apart, evaluating the condition on the viewer thread.
		for (int i = 0; i < 100 && !onViewer(shown::getAsBoolean); i++) {
			Thread.sleep(100);
		}
		assertTrue(onViewer(shown::getAsBoolean));
	}

	private static void preview(ModelViewer modelViewer, Map<String, Object> data) {
		// Bypasses the event driver and the frames: handle takes the event, and loadPendingEvent
		// applies it on the calling thread.
		modelViewer.handle(new Event(SceneEvent.PREVIEW_MODEL.name(), data));
		modelViewer.loadPendingEvent();
	}

	private static <T> T onViewer(SwtCallable<T, Exception> call) throws Exception {
		// Runs the call on the viewer thread and blocks until it returns, passing on whatever it
		// throws.
		return viewer.getDisplay().syncCall(call);
	}
}
