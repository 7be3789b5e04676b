package com.belretec.pb.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Runs {@link WROpenShellAction} as the plain action on the current selection, for the context
 * menu: the shell opens in the folder of the selected resource (a file's parent folder) with its
 * project's platform, and asks for the platform only when nothing is selected.
 * {@link WROpenShellHandler} instead always runs the action in its platform selection mode.
 */
public class WROpenShellInFolderHandler extends AbstractHandler {

	/** One action per handler, as in {@link WROpenShellHandler}. */
	private final WROpenShellAction fOpenShellAction = new WROpenShellAction();

	/**
	 * Hands the current selection to the action and runs it.
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// A selection that is not structured is replaced by the empty one, so the action asks for
		// the platform.
		fOpenShellAction.selectionChanged(selection instanceof IStructuredSelection
				? (IStructuredSelection) selection : StructuredSelection.EMPTY);
		fOpenShellAction.run();
		// The handler has no result to return.
		return null;
	}
}
