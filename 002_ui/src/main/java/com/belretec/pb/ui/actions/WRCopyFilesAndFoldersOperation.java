package com.belretec.pb.ui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.ide.undo.AbstractWorkspaceOperation;
import org.eclipse.ui.ide.undo.CopyResourcesOperation;

import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.nls.Messages;

/**
 * Copies workspace resources, or files and folders of the file system, into
 * a container, asking the user about name collisions and overwrites. A
 * resource copied to a new place goes through
 * {@link WRResourcePropertyManager#copy}, so it keeps its build settings.
 */
public class WRCopyFilesAndFoldersOperation extends CopyFilesAndFoldersOperation {

	/**
	 * Creates the operation.
	 *
	 * @param shell the shell for the questions and the progress
	 */
	public WRCopyFilesAndFoldersOperation(Shell shell) {
		super(shell);
	}

	@Override
	protected AbstractWorkspaceOperation getUndoableCopyOrMoveOperation(IResource[] sources, final IPath destinationPath) {
		return new CopyResourcesOperation(sources, destinationPath, getOperationTitle()) {
			@Override
			protected void copy(IProgressMonitor monitor, IAdaptable uiInfo) throws CoreException {
				// Resources that the user chose to overwrite or merge are copied as the platform does.
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				List<IResource> existing = new ArrayList<IResource>();
				List<IResource> copied = new ArrayList<IResource>();
				// A source whose destination already exists is left to the platform copy, which
				// handles overwrite and merge. The others are copied here so they keep their build
				// settings.
				for (IResource resource : resources) {
					IPath destination = destinationPath.append(resource.getName());
					if (root.exists(destination)) {
						existing.add(resource);
					} else {
						WRResourcePropertyManager.getInstance().copy(resource, destination, IResource.SHALLOW, monitor);
						IResource target = root.findMember(destination);
						// A copy that cannot be found afterwards is not recorded as a target.
						if (target != null) {
							copied.add(target);
						}
					}
				}
				// The platform copy sees only the sources whose destination exists, so no resource
				// is copied twice.
				setTargetResources(existing.toArray(new IResource[existing.size()]));
				super.copy(monitor, uiInfo);
				copied.addAll(Arrays.asList(resources));
				// These targets combine the copies made here with what the platform copy left in
				// resources.
				setTargetResources(copied.toArray(new IResource[copied.size()]));
			}
		};
	}

	@Override
	protected String getOperationTitle() {
		return Messages.WRCopyFilesAndFoldersOperation_operationTitle;
	}

	@Override
	protected String getProblemsTitle() {
		return Messages.WRCopyFilesAndFoldersOperation_copyFailedTitle;
	}

	@Override
	protected String getProblemsMessage() {
		return Messages.WRCopyFilesAndFoldersOperation_problemMessage;
	}
}
