/*
 * Reports the value of one build variable for one build spec, without changing anything. The
 * project, context and buildSpec fields it reads come from AbstractCommandWithProject.
 * declareParameters adds the required -name option ahead of the inherited parameters. doExecute
 * checks the project, its build and build context, resolves the spec and looks up the macro, then
 * returns the macro's value as the success output.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

public class VariableGetCommand extends AbstractCommandWithProject {

	protected CmdParameter fVariable;

	@Override
	protected void declareParameters (CmdParameterFactory parameterFactory) {
    	fVariable = parameterFactory.option("-name", "<variable>", true, "the name of the variable");
		super.declareParameters(parameterFactory);
	}
	
	public VariableGetCommand() {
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
		
		// this.context is the inherited context field. A null BuildContext, or one without build
		// info, is reported as an invalid context.
		AbstractBuildContextCommand.BuildContext context = getBuildContext(project, build, this.context);
		if (context == null || context.fBuildInfo == null) {
			reportError(callback, "Invalid context specified '" + this.context + "'.");
			return;
		}
		
		// A blank spec is replaced by the active spec and written back to the field, so the lookup
		// at the end uses the resolved name.
		if (this.buildSpec == null || "".equals(this.buildSpec.trim())) {
			this.buildSpec = build.getActiveBuildSpec();
		}
		
		String[] specs = context.fBuildInfo.getBuildSpec();
		// Unlike SetBuildOptionsCommand, this membership check runs even when the resolved spec is
		// null.
		if (!Arrays.asList(specs).contains(this.buildSpec)) {
			reportError(callback, "Invalid build spec " + this.buildSpec + 
								  " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}
		
		String variable = fVariable.getValue();
		
		IWRBuildInterfaces.IBuildMacro buildMacro = context.fBuildInfo.fetchBuildMacro(variable);
		if (buildMacro == null) {
			String[] buildMacros = context.fBuildInfo.keysBuildMacro();
			reportError(callback, "Invalid variable " + variable + 
								  " - valid are " + Arrays.asList(buildMacros).toString() + ".");
			return;
		}
		
		// The value stored for the resolved spec is passed to reportSuccess as it comes from
		// fetchValue.
		String out = buildMacro.fetchValue (this.buildSpec);
		reportSuccess(callback, out);
    }
}
