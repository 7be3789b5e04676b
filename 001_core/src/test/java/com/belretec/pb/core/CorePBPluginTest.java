/*
 * Checks, inside Equinox, that once the core plug-in is active the workspace publishes path
 * variables for the installation directory named by the environment and for the workspace root,
 * and that the project model reports itself started.
 */
package com.belretec.pb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.pb.test.EquinoxRunner;

/**
 * The core plug-in's start inside Equinox.
 */
@RunWith(EquinoxRunner.class)
public class CorePBPluginTest {

	/**
	 * Start publishes the path variables and starts the project model.
	 */
	@Test
	public void startSetsPathVariablesAndStartsModel() throws Exception {
		Bundle bundle = CorePBPlugin.getDefault().getBundle();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		IPathVariableManager variables = ResourcesPlugin.getWorkspace().getPathVariableManager();
		URI windHome = variables.getURIValue("WIND_HOME"); //$NON-NLS-1$
		// An undefined variable yields null, so this guard comes first; building a File from a
		// null URI below would fail with an exception instead of an assertion.
		assertNotNull(windHome);
		// The environment value is canonicalized, so the test expects the published variable to
		// hold the resolved path, not the raw one.
		assertEquals(new File(System.getenv("WIND_HOME")).getCanonicalFile(), new File(windHome)); //$NON-NLS-1$
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocationURI(), variables.getURIValue("WS_ROOT_DIR")); //$NON-NLS-1$
		assertTrue(WRProjectModel.getInstance().isStarted());
	}
}
