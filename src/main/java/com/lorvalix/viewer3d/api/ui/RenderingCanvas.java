/*
 * Wraps an SWT GLCanvas with an LWJGL OpenGL context and draws an IScene on it from SWT timer
 * callbacks. The constructor makes the context current and loads GL capabilities. run schedules a
 * RenderingTask that calls render about 25 times a second. This continues until the static render
 * flag turns false, which dispose sets once the canvas is disposed.
 */
package com.lorvalix.viewer3d.api.ui;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.GL_MULTISAMPLE;

import api.graphics.IScene;
import api.input.SWTEventAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.lwjgl.opengl.GL;

public class RenderingCanvas {

	private IScene scene;
	private GLCanvas canvas;
	private SWTEventAdapter eventAdapter;
	public static boolean render = true;
	private Thread thread;

	public RenderingCanvas(Composite parent, int width, int height) {

		createCanvas(parent, width, height);
	}

	private void createCanvas(Composite parent, int width, int height) {
		GLData data = new GLData();
		data.doubleBuffer = true;
		// Requests 8x multisampling, which GL_MULTISAMPLE in preRender relies on, and a 24-bit
		// depth buffer for the depth test.
		data.samples = 8;
		data.depthSize = 24;

		// create the canvas
		canvas = new GLCanvas(parent, SWT.NONE, data);
		canvas.setSize(width, height);
		// LWJGL needs a current context before createCapabilities; if the call throws, the message
		// is printed and the process exits.
		canvas.setCurrent();
			
		try {
			GL.createCapabilities();	
			thread = Thread.currentThread();
		} catch (Exception e) {
			System.out.println("failed to create opengl context!");
			System.exit(1);
		}

		canvas.addListener(SWT.MouseWheel, event -> {
			if (scene != null) {
				scene.getCameraController().mouseScrolled(new MouseEvent(event));
			}
		});

	}

	public void preRender() {
		// post launch settings
		glEnable(GL_MULTISAMPLE);
		glClearColor(0.6f, 0.7f, 0.9f, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glEnable(GL_DEPTH_TEST);
		glEnable(GL_CULL_FACE);
		glCullFace(GL_BACK);
		
		// Re-reading the size on each frame keeps the viewport matched to the canvas after a
		// resize.
		glViewport(0, 0, canvas.getSize().x, canvas.getSize().y);
	}

	public void render() {

		if (!canvas.isDisposed()) {
			canvas.setCurrent();
			preRender();
			if (scene != null) {
				// Milliseconds elapsed since the scene's last frame, passed to the scene as its
				// frame delta.
				long delta = System.currentTimeMillis() - scene.getLastFrame();
				scene.render(delta);
			}
			canvas.swapBuffers();
		} else {
			// Clears the static flag, which stops every RenderingTask, not only the one driving
			// this canvas.
			dispose();
		}
	}

	public void run() {
		RenderingTask task = new RenderingTask(this);
		// The first frame is drawn one second after run; later frames come from the task
		// rescheduling itself.
		Display.getDefault().timerExec(1000, task);
	}

	public IScene getScene() {
		return scene;
	}

	public void setScene(IScene scene) {

		this.scene = scene;
		attachListeners();
	}

	private void attachListeners() {
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public void dispose() {
		render = false;

	}

}
