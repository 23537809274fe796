/*
 * A self-rescheduling SWT timer job: each run renders the canvas and queues itself again 40 ms
 * later (1000 / 25), stopping once RenderingCanvas.render is false.
 */
package com.lorvalix.viewer3d.api.ui;

import org.eclipse.swt.widgets.Display;

class RenderingTask implements Runnable{
	
	private final RenderingCanvas canvas;
	
	public RenderingTask(RenderingCanvas canvas) {
		this.canvas = canvas;
	}
	
	@Override
	public void run() {
		if(RenderingCanvas.render) {
			canvas.render();
			Display.getDefault().timerExec(1000 / 25, this);
		}
	}
	
	public RenderingCanvas getCanvas() {
		return canvas;
	}
}
