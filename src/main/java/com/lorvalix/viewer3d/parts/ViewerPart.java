/*
 * Workbench part that shows the 3D viewer as a separate borderless top-level window, kept over an
 * empty filler composite. WindowedViewer runs that window on its own VIEWER thread with its own
 * Display. Filler moves and resizes reposition the window. Main-shell events and the part's
 * bring-to-top events hide, show or lower it. Calls into the viewer and preview-model events are
 * queued on the viewer's Display with asyncExec.
 */
package com.lorvalix.viewer3d.parts;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import dressing.events.EventDriver;

import melrorio.scenes.SceneEvent;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.Event;

public class ViewerPart {

	@Inject
	private EModelService modelService;

	@Inject
	private MPart part;

	@Inject
	EPartService partService;

	/**
	 * Written on the VIEWER thread and read on the workbench thread; it stays null until the
	 * viewer is built, and the handlers skip their work while it is.
	 */
	private volatile WindowedViewer viewer;

	Thread thread;

	@Inject
	private IEventBroker eventBroker;

	private Composite filler;

	/**
	 * WindowedViewer.setVisible sets this to the opposite of the requested visibility. While it is
	 * false, the next main-shell activation is ignored once and flips it back to true.
	 */
	private volatile boolean handleActivation = true;

	/**
	 * Whether this part is the selected one in its stack; activation and deiconify show the viewer
	 * only when it is.
	 */
	boolean amIOnTop = false;

	private WinDef.HWND mainWindowHandle;

	private WinDef.HWND viewerWindowHandle;

	private Shell mainShell;

	private ShellAdapter shellListener;

	@PostConstruct
	public void createControl(Composite parent) {

		// Win32 handle of the workbench window; moveToBack places the viewer just behind it.
		mainWindowHandle = new WinDef.HWND(new Pointer(parent.getShell().handle));


		filler = new Composite(parent, SWT.NONE);
		filler.setLayout(new FillLayout());
		filler.addControlListener(new ControlAdapter() {
			public void controlMoved(ControlEvent e) {
				getSizeAndPosition();
			};

			public void controlResized(ControlEvent e) {
				getSizeAndPosition();
			};
		});

		MWindow window = modelService.getTopLevelWindowFor(part);

		// If the top-level widget cannot be used as a Shell, the error is printed and the part
		// runs without the shell listener.
		try {
			mainShell = (Shell) window.getWidget();
			shellListener = new ShellAdapter() {
				public void shellDeiconified(ShellEvent e) {

					if (viewer != null)
						Display.findDisplay(thread).asyncExec(() -> viewer.setVisible(amIOnTop));
				};

				public void shellClosed(ShellEvent e) {
					System.out.println("shell closed");
				};

				public void shellIconified(ShellEvent e) {

					if (viewer != null)
						Display.findDisplay(thread).asyncExec(() -> viewer.setVisible(false));
				};

				public void shellActivated(ShellEvent e) {
					if (viewer != null)
						if (handleActivation) {
							System.out.println("shell activated");
							Display.findDisplay(thread).asyncExec(() -> viewer.setVisible(amIOnTop));
						} else {

							handleActivation = true;
						}
				};

				public void shellDeactivated(ShellEvent e) {
					if (viewer != null)
						moveToBack();
				};
			};
			mainShell.addShellListener(shellListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// WindowedViewer is built on this thread so its Display belongs to it. The filler's bounds
		// are read with syncExec because the filler belongs to the workbench thread. As a daemon,
		// the thread does not keep the JVM alive.
		thread = new Thread(() -> {
			viewer = new WindowedViewer(this);

		     viewerWindowHandle = new WinDef.HWND(new Pointer(viewer.getShell().handle));

		
			filler.getDisplay().syncExec(() -> getSizeAndPosition());
			viewer.setVisible(true);
			
			viewer.run();

		}, "VIEWER");
		thread.setDaemon(true);
		thread.start();
	}

	@Inject
	@Optional
	public void onPreviewModelEvent(@EventTopic("PREVIEW_MODEL") Object data) {

		// Previews sent before the viewer and its Display exist are dropped.
		if (viewer == null)
			return;

		// Delivered on the viewer thread, where ModelViewer.handle stores the event for its next
		// render.
		Display.findDisplay(thread)
				.asyncExec(() -> EventDriver.getDriver().deliverEvent(SceneEvent.PREVIEW_MODEL, data));

	}

	@Inject
	@Optional
	public void subscribePartActivation(@EventTopic("org/eclipse/e4/ui/LifeCycle/bringToTop") Event e) {

		if (viewer == null)
			return;

		// amIOnTop becomes true only when this part is the selected MPart of its parent. If the
		// selection is not an MPart and this part is a child, it becomes false; otherwise it keeps
		// its value.
		MElementContainer<?> container = part.getParent();
		if (container != null) {
			MUIElement selectedElement = container.getSelectedElement();
			if (selectedElement instanceof MPart) {
				MPart stackPart = (MPart) selectedElement;
				System.out.println("The visible part in this stack is: " + stackPart.getElementId());
				amIOnTop = stackPart == part;
			} else {
				// If selectedElement is not an MPart, it might be a sub-stack which contains
				// one
				if (container.getChildren().contains(part)) {
					// You are in this stack, but a different part is visible
					amIOnTop = false;// your part is not on top!
				}
			}

		}

		// Queued, not waited for: the viewer thread may itself be waiting in its syncExec onto the
		// workbench thread.
		Display.findDisplay(thread).asyncExec(() -> viewer.setVisible(amIOnTop));
	}

	private void getSizeAndPosition() {
		// Screen coordinates of the filler's top-left corner, so the viewer window covers the
		// filler exactly.
		Point position = filler.toDisplay(0, 0);
		Point size = filler.getSize();
		if (viewer != null)
			viewer.syncPosition(position.x, position.y, size.x, size.y);
	}

	public void moveToBack() {
		final int SWP_NOSIZE = 0x0001;
		final int SWP_NOMOVE = 0x0002;
		final int SWP_NOACTIVATE = 0x0010;
		final int SWP_ASYNCWINDOWPOS = 0x4000;
		// Inserting after the workbench window puts the viewer directly below it in the z-order,
		// without moving, resizing or activating it.
		Display.findDisplay(thread).asyncExec(() -> User32.INSTANCE.SetWindowPos(viewerWindowHandle, mainWindowHandle,
				0, 0, 0, 0, SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE | SWP_ASYNCWINDOWPOS));
	}
	
	/**
	 * A null insert-after handle (HWND_TOP) puts the viewer at the top of the z-order.
	 */
	public void moveFront() {
		final int SWP_NOSIZE = 0x0001;
		final int SWP_NOMOVE = 0x0002;
		final int SWP_NOACTIVATE = 0x0010;
		final int SWP_ASYNCWINDOWPOS = 0x4000;
		Display.findDisplay(thread).asyncExec(() -> User32.INSTANCE.SetWindowPos(viewerWindowHandle, new WinDef.HWND(Pointer.NULL),
				0, 0, 0, 0, SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE | SWP_ASYNCWINDOWPOS));
	}
	
	

	/**
	 * Disposing the viewer's shell on its thread ends the viewer's event loop, which then releases
	 * its Display.
	 */
	@PreDestroy
	public void dispose() {
		// The listener is removed first so later workbench shell events stop posting work to the
		// viewer thread.
		mainShell.removeShellListener(shellListener);
		if (viewer != null)
			Display.findDisplay(thread).asyncExec(() -> viewer.getShell().dispose());
	}

	public boolean isHandleActivation() {
		return handleActivation;
	}

	public void setHandleActivation(boolean handleActivation) {
		this.handleActivation = handleActivation;
	}

}
