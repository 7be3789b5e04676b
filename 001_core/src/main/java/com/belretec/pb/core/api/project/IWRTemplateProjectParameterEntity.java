package com.belretec.pb.core.api.project;

import java.util.Map;

/**
 * Shared base of single parameters and parameter groups.
 */
public interface IWRTemplateProjectParameterEntity {

    /**
     * Validates the current value of the parameter.
     * 
     * @return <code>true</code> if the parameters are validated, <code>false</code> otherwise.
     */
    public boolean validate(Map<String, String> pArguments) throws WRTemplateProjectException;
    
    /**
	 * Returns if the parameter is optional. If <code>true</code>, the parameter is invisible to the user
	 * by default. The user therefore can decide for himself if he wants to concretize it as argument or not.
	 * 
	 * @return <code>true</code> if the parameter is optional, <code>false</code> otherwise.
	 */
	public boolean isOptionalGroup();
	
}
