/*
 * Opens an empty 1024x576 window with a fill layout and pumps its SWT events until the window is
 * closed. It then disposes the display and exits the JVM.
 */
package com.lorvalix.viewer3d.internal;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OffscreenRenderingTest {

	
	public void run() {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(1024, 576);
		shell.setLayout(new FillLayout());
		shell.setText("offscreen rendering");

		
		
		shell.open();
		

		
		while (!shell.isDisposed()) {
			display.readAndDispatch();
		}
		
		display.dispose();	
		
		System.exit(0);
		
		
	}
}
