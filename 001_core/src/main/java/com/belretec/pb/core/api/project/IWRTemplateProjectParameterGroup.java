package com.belretec.pb.core.api.project;

import java.util.List;

/**
 * Group node of the parameter tree; its elements can be parameters or nested groups.
 */
public interface IWRTemplateProjectParameterGroup extends IWRTemplateProjectParameterEntity {

	/**
	 * 
	 * @return the elements of the group. If empty, returns an empty list. Never
	 *         <code>null</code>.
	 */
	public List<IWRTemplateProjectParameterEntity> getElements();
	
}
