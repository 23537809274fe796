/*
 * Owns the viewer's Display and a borderless, always-on-top shell whose OpenGL canvas drives a
 * ModelViewer, and runs that Display's event loop. It must be built on the thread that later calls
 * run, since a Display belongs to the thread that creates it. Showing and hiding are done by
 * restoring and minimizing the shell.
 */
package com.lorvalix.viewer3d.parts;

import api.backend.ApplicationContext;
import api.backend.SWTGLApplication;

import com.lorvalix.viewer3d.internal.ModelViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.lwjgl.opengl.GL;

public class WindowedViewer {

	private ModelViewer modelViewer;
	private Display display;
	private GLCanvas canvas;

	private Shell shell;
	private ViewerPart part;

	public WindowedViewer(ViewerPart part) {
		this.part = part;
		
		createControl();
	}

	private void createControl() {
		display = new Display();
		shell = new Shell(display,  SWT.ON_TOP|SWT.NO_TRIM);
		
		
		shell.setSize(400, 400);
		shell.setLayout(new FillLayout());

		GLData data = new GLData();

		data.doubleBuffer = true;
		canvas = new GLCanvas(shell, SWT.BORDER, data);

		canvas.setSize(300, 300);
		canvas.setCurrent();
		// The canvas context must be current before GL.createCapabilities reads its functions.
		GL.createCapabilities();

		ApplicationContext.setCanvas(canvas);

		modelViewer = new ModelViewer();
		SWTGLApplication glApplication = new SWTGLApplication(canvas, modelViewer);
		ApplicationContext.setApplication(glApplication);

		shell.open();
		
		// The shell is opened and then minimized, so the viewer starts hidden until ViewerPart
		// shows it.
		setVisible(false);
	}

	public void run() {

		// Pumps events until the shell is disposed, then releases the Display.
		while (!shell.isDisposed())
			display.readAndDispatch();
		display.dispose();

	}

	public ModelViewer getModelViewer() {
		return modelViewer;
	}

	public void setModelViewer(ModelViewer modelViewer) {
		this.modelViewer = modelViewer;
	}

	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	/**
	 * The call may come from the workbench thread, so the resize is queued onto the viewer's
	 * Display.
	 */
	public void syncPosition(int x, int y, int width, int height) {
		display.asyncExec(() -> {
			System.out.println("resize viewer");
			shell.setBounds(x, y, width, height);
		});
	}

	public void setVisible(boolean visible) {
		// only act when the minimized state disagrees with the requested visibility
		if (visible == shell.getMinimized()) {

			// Example: visible true on a minimized shell restores it and sets handleActivation to
			// false; visible true on a restored shell does nothing.
			part.setHandleActivation(!visible);
			
			shell.setMinimized(!visible);
		}
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

}
