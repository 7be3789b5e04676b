package com.belretec.pb.ui.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

/**
 * The UI plug-in starts in the running workbench with its image registry and messages.
 */
@RunWith(EquinoxRunner.class)
public class UIProjectBuildPluginTest {

	/**
	 * The plug-in is active, its images are registered and every message is found.
	 */
	@Test
	public void pluginStartsWithImagesAndMessages() throws Exception {
		// An active window shows the plug-in is being checked inside a running workbench.
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		UIProjectBuildPlugin plugin = UIProjectBuildPlugin.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertNotNull(plugin.getImageRegistry().get(PBImageRegistry.ICON_ClearBuildConsole));
		// Only static String fields are messages. Eclipse NLS gives an unmatched field a text
		// starting with "NLS missing message".
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				// The field is static, so it is read with no instance.
				String message = (String) field.get(null);
				assertFalse(field.getName(), message.startsWith("NLS missing message")); //$NON-NLS-1$
			}
		}
	}
}
