/*
 * Stand-in for the renderer library's SWT application: it drives a scene on a GL canvas with
 * display timers, at about 25 frames a second, until the canvas is disposed.
 */
package api.backend;

import static org.lwjgl.opengl.GL11.*;

import api.graphics.IScene;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.opengl.GLCanvas;

public class SWTGLApplication {

	private final GLCanvas canvas;
	private final IScene scene;

	/**
	 * Must be called on the canvas's thread, with the GL capabilities already created there.
	 */
	public SWTGLApplication(GLCanvas canvas, IScene scene) {
		this.canvas = canvas;
		this.scene = scene;
		canvas.addListener(SWT.MouseWheel, event -> scene.getCameraController().mouseScrolled(new MouseEvent(event)));
		canvas.getDisplay().timerExec(1000 / 25, this::frame);
	}

	private void frame() {
		if (canvas.isDisposed()) {
			return;
		}
		canvas.setCurrent();
		glViewport(0, 0, canvas.getSize().x, canvas.getSize().y);
		glClearColor(0.6f, 0.7f, 0.9f, 1.0f);
		glEnable(GL_DEPTH_TEST);
		// Back faces are culled as RenderingCanvas does, since a canvas made without depthSize may
		// have no depth buffer.
		glEnable(GL_CULL_FACE);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		scene.render(System.currentTimeMillis() - scene.getLastFrame());
		canvas.swapBuffers();
		canvas.getDisplay().timerExec(1000 / 25, this::frame);
	}
}
