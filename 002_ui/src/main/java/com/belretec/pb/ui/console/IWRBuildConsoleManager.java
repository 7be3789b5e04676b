package com.belretec.pb.ui.console;

import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.pb.ui.actions.build.WRBuildAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;

/**
 * Manages the build console: its document, its error annotations, the build
 * life cycle shown in it and the history of builds that can be run again.
 */
public interface IWRBuildConsoleManager {

	/**
	 * Supplies the files that build markers refer to; installed by an
	 * interested plug-in.
	 */
	public interface IWRMarkerFileProvider {
	}

	/**
	 * Returns the console that build output is written to.
	 *
	 * @return the build console
	 */
	IWRConsole getConsole();

	/**
	 * Returns the document that holds the build console text.
	 *
	 * @return the console document
	 */
	IDocument getConsoleDocument();

	/**
	 * Returns the model of the error and warning annotations of the console
	 * document.
	 *
	 * @return the annotation model
	 */
	WRBuildConsoleMarkerAnnotationModel getAnnotationModel();

	/**
	 * A build of the project starts in the given working directory.
	 *
	 * @param project the project being built
	 * @param workingDirectory the directory file names in the output are relative to
	 * @return whether the console started
	 */
	boolean start(IProject project, IPath workingDirectory);

	/**
	 * The build of the project was aborted.
	 *
	 * @param project the project being built
	 */
	void abort(IProject project);

	/**
	 * Changes the directory file names in the output are resolved against.
	 *
	 * @param workingDirectory the new working directory
	 */
	void setWorkingDirectory(IPath workingDirectory);

	/**
	 * The build of the project finished.
	 *
	 * @param project the project being built
	 * @param error the error code of the build
	 */
	void finish(IProject project, int error);

	/**
	 * Clears the console.
	 *
	 * @param bForce <code>true</code> to clear regardless of the preferences
	 */
	void clear(boolean bForce);

	/**
	 * Records a build so that it can be run again.
	 *
	 * @param action the action that ran the build
	 * @param desc the description shown to the user
	 * @param listPrj the projects built
	 * @param args the builder arguments
	 * @param kind the build kind
	 */
	void setLastBuildAction(WRBuildAction action, String desc, List<IProject> listPrj, Map<String, String> args, int kind);

	/**
	 * Runs a recorded build again.
	 *
	 * @param iIndex the index in the history, 0 being the most recent
	 */
	void runLastBuildAction(int iIndex);

	/**
	 * Forgets the recorded builds of a disposed action.
	 *
	 * @param action the disposed action
	 */
	void buildActionDisposed(WRBuildAction action);

	/**
	 * Returns the descriptions of the recorded builds, most recent first.
	 *
	 * @return the descriptions
	 */
	ArrayList<String> getLastBuildActionHistory();

	/**
	 * Registers the action that runs the last build, so that it is enabled
	 * and disabled with the build state.
	 *
	 * @param executor the action
	 */
	void setLastBuildActionExecutor(Action executor);

	/**
	 * Returns whether a recorded build can be run now.
	 *
	 * @return <code>true</code> if the last build can be run
	 */
	boolean canRunLastBuild();

	/**
	 * Unregisters the action that runs the last build.
	 */
	void removeLastBuildActionExecutor();

	/**
	 * Installs the provider of marker files.
	 *
	 * @param provider the provider, or <code>null</code>
	 */
	void setMarkerFileProvider(IWRMarkerFileProvider provider);

	/**
	 * Returns the provider of marker files.
	 *
	 * @return the provider, or <code>null</code>
	 */
	IWRMarkerFileProvider getMarkerFileProvider();
}
