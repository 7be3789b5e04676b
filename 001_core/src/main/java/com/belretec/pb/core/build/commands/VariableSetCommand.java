/*
 * Writes a build variable's value for one build spec and persists it. The project, context,
 * buildSpec and value fields come from AbstractCommandWithValueAndProject. The overrides here make
 * requireForceFlag answer false, declare the value as a required wildcard and add the required
 * -name option. doExecute validates the project, build, context, spec and variable in the same
 * sequence as VariableGetCommand. It then stores the value, calls setBuildOptions and saves the
 * resource properties and workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

public class VariableSetCommand extends AbstractCommandWithValueAndProject {

	protected CmdParameter fVariable;

	@Override
	protected boolean requireForceFlag() {
		return false;
	}
	
	@Override
	protected CmdParameter declareValueParameter (CmdParameterFactory parameterFactory) {
    	// The returned parameter is handed back to the superclass, which reads it into the
    	// inherited value field.
    	return parameterFactory.wildcard ("<value>", true, "the new value for the variable");
	}

	@Override
    protected void declareParameters (CmdParameterFactory parameterFactory) {
    	fVariable = parameterFactory.option("-name", "<variable>", true, "the name of the variable");
		super.declareParameters(parameterFactory);
	}
	
	public VariableSetCommand() {
	}
	
	@Override
	protected void doExecute(ICommand.DoneExecute callback) {
		if (!isBuildProject(callback, project)) {
			return;
		}
		
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}
		
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(callback, "No build found for '" + project + "'.");
			return;
		}
		
		AbstractBuildContextCommand.BuildContext context = getBuildContext(project, build, this.context);
		if (context == null || context.fBuildInfo == null) {
			reportError(callback, "Invalid context specified '" + this.context + "'.");
			return;
		}
		
		// A blank spec is resolved to the active one and stored back in the field, so putValue
		// below writes under the resolved name.
		if (this.buildSpec == null || "".equals(this.buildSpec.trim())) {
			this.buildSpec = build.getActiveBuildSpec();
		}
		
		String[] specs = context.fBuildInfo.getBuildSpec();
		if (!Arrays.asList(specs).contains(this.buildSpec)) {
			reportError(callback, "Invalid build spec " + this.buildSpec + 
								  " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}
		
		String variable = fVariable.getValue();
		
		IWRBuildInterfaces.IBuildMacro buildMacro = context.fBuildInfo.fetchBuildMacro(variable);
		// An unknown variable is not created here; the error lists the existing macro keys
		// instead.
		if (buildMacro == null) {
			String[] buildMacros = context.fBuildInfo.keysBuildMacro();
			reportError(callback, "Invalid variable " + variable + 
								  " - valid are " + Arrays.asList(buildMacros).toString() + ".");
			return;
		}

		// An empty value is stored as null rather than ''; for example, '' puts null for the spec,
		// while 'x' puts 'x'.
		if (value.isEmpty()) {
			buildMacro.putValue (this.buildSpec, null);
		} else {
			buildMacro.putValue (this.buildSpec, value);
		}
		
		// setBuildOptions runs after the macro change and before the property save. A
		// CoreException from that save is reported and skips the workspace save.
		setBuildOptions(context);

		try {
			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			reportError(callback, e);
			return;
		}

		saveWorkspace();
		
		reportSuccess(callback, "");
    }
}
