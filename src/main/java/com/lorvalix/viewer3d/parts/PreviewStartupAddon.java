package com.lorvalix.viewer3d.parts;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;

public class PreviewStartupAddon {

	@Inject
	private EPartService partService;

	@PostConstruct
	public void init() {
		// Polls until the preview part exists, then activates it once. Lookup runs on the UI
		// thread, and a failed lookup retries a second later with no limit.
		Runnable partActivationPoller = new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(() -> {
					MPart part = partService.findPart("com.lorvalix.3dviewer.part.previewpart");
					if (part != null) {
						partService.showPart(part, EPartService.PartState.ACTIVATE);
					} else {
						// Optionally, schedule the next check after a delay
						scheduleRetry(this, 1000); // Retry every second
					}
				});
			}
		};

		// Start the polling task in a new thread to avoid blocking the UI thread
		new Thread(partActivationPoller, "PartActivationPoller").start();
	}

	private void scheduleRetry(Runnable task, int delayMs) {
		new Thread(() -> {
			try {
				Thread.sleep(delayMs);
				task.run();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	
}
