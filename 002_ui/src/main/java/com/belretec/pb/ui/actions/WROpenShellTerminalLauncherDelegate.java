/*
 * Opens a shell terminal for an installed platform package named in the launch properties,
 * optionally starting in a saved working directory. execute looks the package up in the install
 * registry, hands it to WROpenShellAction, and reports success or an error status to the Done
 * callback. The memento handler saves and restores the same two property keys that execute reads,
 * and drops them when the saved package is no longer installed. openAllShells opens one shell per
 * platform subtype, using the highest version of each and skipping "native". Terminal connectors
 * come from the local terminal launcher delegate.
 */
package com.belretec.pb.ui.actions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanel;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanelContainer;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;
import org.eclipse.tm.terminal.view.ui.interfaces.IMementoHandler;
import org.eclipse.tm.terminal.view.ui.launcher.AbstractLauncherDelegate;
import org.eclipse.tm.terminal.view.ui.launcher.LauncherDelegateManager;
import org.eclipse.ui.IMemento;

/**
 * Launcher delegate to open the shell terminal.
 */
public class WROpenShellTerminalLauncherDelegate extends AbstractLauncherDelegate {

	/**
	 * Returned from getAdapter so the terminal view can persist launch properties; it reads and
	 * writes exactly the two keys execute consumes.
	 */
	private final IMementoHandler fMementoHandler = new IMementoHandler() {
		@Override
		public void saveState(IMemento memento, Map<String, Object> properties) {
			memento.putString("com.belretec.pb.ui.shellPackageName",
					(String) properties.get("com.belretec.pb.ui.shellPackageName"));
			memento.putString("com.belretec.pb.ui.shellWorkingDir",
					(String) properties.get("com.belretec.pb.ui.shellWorkingDir"));
		}

		@Override
		public void restoreState(IMemento memento, Map<String, Object> properties) {
			String packageName = memento.getString("com.belretec.pb.ui.shellPackageName");
			String locationStr = memento.getString("com.belretec.pb.ui.shellWorkingDir");
			// A missing name or a package the registry no longer knows clears every property, so a
			// stale working directory is not restored without its package.
			if (packageName == null || WRInstallRegistryFactory.getInstance().getPackageByName(packageName) == null) {
				properties.clear();
			}
			else {
				properties.put("com.belretec.pb.ui.shellPackageName", packageName);
				properties.put("com.belretec.pb.ui.shellWorkingDir", locationStr);
			}
		}
	};

	// no user config
	@Override
	public boolean needsUserConfiguration() {
		return false;
	}

	// no configuration panel
	@Override
	public IConfigurationPanel getPanel(IConfigurationPanelContainer container) {
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void execute(Map<String, Object> properties, ITerminalService.Done done) {
		String packageName = (String) properties.get("com.belretec.pb.ui.shellPackageName");
		String locationStr = (String) properties.get("com.belretec.pb.ui.shellWorkingDir");
		IPath location = null;
		// A working directory that is gone or is not a directory becomes null, so the shell still
		// opens, just without that location.
		if (locationStr != null) {
			location = new Path(locationStr);
			java.io.File file = location.toFile();
			if (!file.isDirectory())
				location = null;
		}
		if (packageName != null) {
			IWRInstallRegistry.IWRPackage pkg = WRInstallRegistryFactory.getInstance().getPackageByName(packageName);
			if (pkg != null) {
				WROpenShellAction action = new WROpenShellAction();
				action.openShell(pkg, null, location, false);
				if (done != null)
					done.done(Status.OK_STATUS);
				// Returns here so that Done receives exactly one status, OK, and never the error
				// below as well.
				return;
			}
		}
		// Reached when the name is null or not in the registry; with a null name the message text
		// ends in "null".
		if (done != null)
			done.done(new Status(Status.ERROR, "com.belretec.pb.ui",
					"Cannot find platform: " + packageName));
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IMementoHandler.class.equals(adapter))
			return fMementoHandler;
		return super.getAdapter(adapter);
	}

	public static void openAllShells() {
		// Does nothing once WROpenShellAction.fOpenedInternalShell is set.
		if (WROpenShellAction.fOpenedInternalShell)
			return;
		for (IWRInstallRegistry.IWRPackage platform : getPlatforms()) {
			WROpenShellAction action = new WROpenShellAction();
			action.openShell(platform, null, null, false);
		}
	}

	private static Collection<IWRInstallRegistry.IWRPackage> getPlatforms() {
		// Keyed by subtype, so each subtype keeps at most one package and the result comes out in
		// subtype order.
		SortedMap<String, IWRInstallRegistry.IWRPackage> selected = new TreeMap<String, IWRInstallRegistry.IWRPackage>();
		IWRInstallRegistry.IWRPackage[] platforms = WRInstallRegistryFactory.getInstance().getPlatforms(null);
		for (IWRInstallRegistry.IWRPackage platform : platforms) {
			String subType = platform.getSubType();
			if ("native".equals(subType)) //$NON-NLS-1$
				continue; // Skip "native" shell
			IWRInstallRegistry.IWRPackage other = selected.get(subType);
			// Replaced only when strictly newer by getPackageVersion ordering, not string
			// ordering; with equal versions the first package seen stays.
			if (other == null || compareVersion(platform.getVersion(), other.getVersion()) > 0)
				selected.put(subType, platform);
		}
		return selected.values();
	}

	private static int compareVersion(String v1, String v2) {
		return WRInstallRegistryFactory.getPackageVersion(v1).compareTo(WRInstallRegistryFactory.getPackageVersion(v2));
	}

	@Override
	public ITerminalConnector createTerminalConnector(Map<String, Object> properties) {
		// Connector creation goes to the local terminal launcher; when that delegate is not
		// registered the result is null.
		ILauncherDelegate delegate = LauncherDelegateManager.getInstance()
				.getLauncherDelegate("org.eclipse.tm.terminal.connector.local.launcher.local", false);
		return delegate != null ? delegate.createTerminalConnector(properties) : null;
	}
}
