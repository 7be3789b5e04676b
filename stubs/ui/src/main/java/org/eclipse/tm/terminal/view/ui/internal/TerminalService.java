/* Stand-in for the TM terminal view's terminal service (no registry serves that bundle): shows each console in a terminal window of its own. */
package org.eclipse.tm.terminal.view.ui.internal;

import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.control.TerminalViewControlFactory;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;
import org.eclipse.tm.terminal.view.ui.launcher.LauncherDelegateManager;
import org.eclipse.ui.PlatformUI;

/**
 * Terminal service that shows each console in a window of its own, with the terminal widget of
 * <code>org.eclipse.tm.terminal.control</code>. The connector comes from the launcher delegate
 * named by the property <code>delegateId</code>; the properties <code>title</code> and
 * <code>encoding</code> set the window title and the character set. A console whose connector
 * cannot be made or does not connect is reported with an error status of code 1.
 */
public class TerminalService implements ITerminalService {

	/** Property: id of the launcher delegate. */
	public static final String PROP_DELEGATE_ID = "delegateId"; //$NON-NLS-1$
	/** Property: title of the console. */
	public static final String PROP_TITLE = "title"; //$NON-NLS-1$
	/** Property: character set of the console. */
	public static final String PROP_ENCODING = "encoding"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.belretec.stubs.ui"; //$NON-NLS-1$
	private static final int FAILED = 1;

	/**
	 * Opens the console on the display thread and then tells the callback.
	 */
	@Override
	public void openConsole(Map<String, Object> properties, Done done) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IStatus status;
			try {
				status = open(properties);
			}
			catch (RuntimeException e) {
				status = new Status(IStatus.ERROR, PLUGIN_ID, FAILED, String.valueOf(e.getMessage()), e);
			}
			if (done != null) {
				done.done(status);
			}
		});
	}

	private IStatus open(Map<String, Object> properties) {
		String delegateId = (String) properties.get(PROP_DELEGATE_ID);
		ILauncherDelegate delegate = delegateId != null ? LauncherDelegateManager.getInstance().getLauncherDelegate(delegateId, false) : null;
		if (delegate == null) {
			return error("No terminal launcher delegate is contributed under the id " + delegateId); //$NON-NLS-1$
		}
		ITerminalConnector connector = delegate.createTerminalConnector(properties);
		if (connector == null) {
			return error("The terminal launcher delegate " + delegateId + " made no terminal connector"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Display display = Display.getCurrent();
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		String title = (String) properties.get(PROP_TITLE);
		shell.setText(title != null ? title : connector.getName());
		shell.setLayout(new FillLayout());
		ITerminalViewControl control = TerminalViewControlFactory.makeControl(new ITerminalListener() {
			@Override
			public void setState(TerminalState state) {
				// the window shows the terminal's own text; nothing else follows the state
			}

			@Override
			public void setTerminalTitle(String newTitle) {
				display.asyncExec(() -> {
					if (!shell.isDisposed()) {
						shell.setText(newTitle);
					}
				});
			}
		}, shell, new ITerminalConnector[] { connector });
		String encoding = (String) properties.get(PROP_ENCODING);
		if (encoding != null) {
			control.setCharset(Charset.forName(encoding));
		}
		control.setConnector(connector);
		shell.addDisposeListener(event -> control.disposeTerminal());
		shell.setSize(800, 500);
		shell.open();
		control.connectTerminal();
		if (control.getState() == TerminalState.CLOSED) {
			String text = shell.getText();
			shell.dispose();
			return error("The terminal " + text + " did not connect"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		control.setFocus();
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, FAILED, message, null);
	}
}
