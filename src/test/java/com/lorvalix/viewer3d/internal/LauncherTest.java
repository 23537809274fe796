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

		// The Launcher's thread owns the only Display.
		Display display = null;
		for (int i = 0; i < 100 && display == null; i++) {
			Thread.sleep(100);
			display = Thread.getAllStackTraces().keySet().stream().map(Display::findDisplay).filter(Objects::nonNull)
					.findFirst().orElse(null);
		}
		assertNotNull(display);

		Display launched = display;
		CompletableFuture<Boolean> holdsCanvas = new CompletableFuture<>();
		launched.asyncExec(() -> holdsCanvas.complete(launched.getShells()[0].getChildren()[0] instanceof GLCanvas));
		assertTrue(holdsCanvas.get(20, TimeUnit.SECONDS));

		Thread thread = launched.getThread();
		launched.asyncExec(() -> launched.getShells()[0].close());
		thread.join(20000);
		assertFalse(thread.isAlive());
	}
}
