/*
 * Stand-in for the renderer library's application context: it only keeps the current canvas and
 * application.
 */
package api.backend;

import org.eclipse.swt.opengl.GLCanvas;

public class ApplicationContext {

	private static GLCanvas canvas;
	private static SWTGLApplication application;

	public static void setCanvas(GLCanvas canvas) {
		ApplicationContext.canvas = canvas;
	}

	public static void setApplication(SWTGLApplication application) {
		ApplicationContext.application = application;
	}
}
