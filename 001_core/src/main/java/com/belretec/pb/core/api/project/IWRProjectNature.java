/*
 * Extends the platform project nature with a getter for its nature id.
 */
package com.belretec.pb.core.api.project;

import org.eclipse.core.resources.IProjectNature;

public interface IWRProjectNature extends IProjectNature {

	public String getNatureId();
	
}
