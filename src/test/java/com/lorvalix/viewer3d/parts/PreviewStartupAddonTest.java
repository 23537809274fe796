/*
 * Builds a PreviewStartupAddon through Eclipse context injection. It hands the addon a proxy part
 * service that finds the preview part only on the third lookup. It then pumps the default Display
 * for 4.5 seconds. The addon must look the part up once a second, stop once it is found, and show
 * it exactly once with ACTIVATE.
 */
package com.lorvalix.viewer3d.parts;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class PreviewStartupAddonTest {

	@Test
	void addonPollsEachSecondUntilThePartExistsThenActivatesItOnce() throws Exception {
		Display display = Display.getDefault();
		MPart part = MBasicFactory.INSTANCE.createPart();
		List<Long> lookups = new CopyOnWriteArrayList<>();
		List<Object[]> shown = new CopyOnWriteArrayList<>();
		// The host hands in the part service; here the part appears at the third lookup.
		EPartService partService = (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EPartService.class }, (proxy, method, args) -> {
					if (method.getName().equals("findPart")) {
						assertEquals("com.lorvalix.3dviewer.part.previewpart", args[0]);
						lookups.add(System.currentTimeMillis());
						// Null for the first two lookups, then the part.
						return lookups.size() < 3 ? null : part;
					}
					if (method.getName().equals("showPart")) {
						shown.add(args);
					}
					// Every other method, showPart included, returns null.
					return null;
				});
		IEclipseContext context = EclipseContextFactory.create();
		context.set(EPartService.class, partService);

		ContextInjectionFactory.make(PreviewStartupAddon.class, context);
		// Long enough for three lookups a second apart, and for a fourth if the addon kept
		// polling.
		long end = System.currentTimeMillis() + 4500;
		while (System.currentTimeMillis() < end) {
			// Work the addon queues on the Display runs only while this thread dispatches. A short
			// sleep when idle avoids a busy loop.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}

		assertEquals(3, lookups.size());
		for (int i = 1; i < lookups.size(); i++) {
			// Each gap between lookups must be at least 1000 ms.
			assertTrue(lookups.get(i) - lookups.get(i - 1) >= 1000);
		}
		assertEquals(1, shown.size());
		assertSame(part, shown.get(0)[0]);
		assertEquals(EPartService.PartState.ACTIVATE, shown.get(0)[1]);
	}
}
