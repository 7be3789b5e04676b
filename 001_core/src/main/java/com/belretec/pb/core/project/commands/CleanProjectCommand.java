/*
 * Reuses the whole build command flow but asks for a clean build and labels the job and progress
 * as cleaning.
 */
package com.belretec.pb.core.project.commands;

import org.eclipse.core.resources.IncrementalProjectBuilder;

/**
 * Cleans the specified project.
 */
public class CleanProjectCommand extends BuildProjectCommand {
	
	@Override
	protected int getBuildType() {
		return IncrementalProjectBuilder.CLEAN_BUILD;
	}
	
	@Override
	protected String getJobName() {
		return "Clean Project";
	}

	@Override
	protected String getTaskPrefix() {
		return "Cleaning";
	}
}
