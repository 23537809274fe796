/*
 * Opens a standalone SWT window on a background thread and sets up an OpenGL canvas in it. It then
 * loads the OBJ model at the chosen path, hands it to a ModelViewer through an SWTGLApplication,
 * and pumps the window's events until the shell is disposed.
 */
package com.lorvalix.viewer3d.internal;

import api.backend.ApplicationContext;
import api.backend.SWTGLApplication;
import api.graphics.Model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL;

public class Launcher {

	/**
	 * Default model path, used only when main gets no argument.
	 */
	private String path = "C:\\Users\\someuser\\_workdir\\model_viewer\\com.lorvalix.3dviewer\\src\\ressources\\BASCULANT2H2P\\model.obj";

	/**
	 * The first argument, if any, is the path of the OBJ model to show.
	 */
	public static void main(String[] args) {
		Launcher launcher = new Launcher();
		if (args.length > 0)
			launcher.path = args[0];
		launcher.launch();
	}

	private void run() {
	
		System.out.println("launching");
		// The Display is created on the launcher thread, so the widgets below belong to that
		// thread and the event loop at the end must run on it too.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(480, 480);
		shell.setLayout(new FillLayout());
		shell.open();
		
		GLData data = new GLData();
        
		data.doubleBuffer = true;
		GLCanvas canvas = new GLCanvas(shell, SWT.BORDER, data);
		
		
		canvas.setSize(300, 300);
	    canvas.setCurrent();
		// The canvas context must be current before GL.createCapabilities, which reads the
		// functions of the current context.
		GL.createCapabilities();
		
		
		ApplicationContext.setCanvas(canvas);
		
		Model model = new Model(path);
		model.load();
		
		ModelViewer modelViewer = new ModelViewer();
		SWTGLApplication glApp = new SWTGLApplication(canvas, modelViewer);
		ApplicationContext.setApplication(glApp);
		// dims must be set before setModel3D; (1, 1, 1) is the size ModelViewer falls back to.
		modelViewer.setDims(new Vector3f(1, 1, 1));
		modelViewer.setModel3D(model);

		while (!shell.isDisposed())
			display.readAndDispatch();
		display.dispose();
	}
	
	public void launch() {
		new Thread(() -> run()).start();
	}
}
