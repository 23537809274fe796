/*
 * Starts the launcher on a model file and finds the Display that its window thread created.
 * Through that Display it checks that the first shell's first child is a GLCanvas. It then closes
 * the shell and expects the thread to end. Launcher.main must return while the window keeps
 * running on another thread.
 */
package com.lorvalix.viewer3d.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class LauncherTest {

	@Test
	void launchOpensTheWindowAndKeepsItsEventLoopRunningUntilClosed() throws Exception {
		Launcher.main(new String[] { "src/ressources/BASCULANT2H2P/model.obj" });

		// The Launcher's thread owns the only Display. The Display is listed before its constructor
		// ends, so a call onto it may fail at first.
		CompletableFuture<Boolean> holdsCanvas = new CompletableFuture<>();
		Display launched = null;
		// Polls up to 100 times, 100 ms apart, which gives about ten seconds.
		for (int i = 0; i < 100 && launched == null; i++) {
			Thread.sleep(100);
			// Display.findDisplay gives a thread's Display or null, so scanning every live thread
			// finds the launcher's Display without holding a reference to it.
			launched = Thread.getAllStackTraces().keySet().stream().map(Display::findDisplay).filter(Objects::nonNull)
					.findFirst().orElse(null);
			try {
				Display display = launched;
				if (display != null)
					display.asyncExec(() -> holdsCanvas.complete(display.getShells()[0].getChildren()[0] instanceof GLCanvas));
			} catch (NullPointerException e) {
				// The next pass searches again.
				launched = null;
			}
		}
		assertNotNull(launched);
		assertTrue(holdsCanvas.get(20, TimeUnit.SECONDS));

		Display display = launched;
		Thread thread = display.getThread();
		display.asyncExec(() -> display.getShells()[0].close());
		// Closing the only shell must let the event loop return, so the thread ends within 20
		// seconds.
		thread.join(20000);
		assertFalse(thread.isAlive());
	}
}
