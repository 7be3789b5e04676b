package com.belretec.pb.core.internal.project;

/**
 * Provides values for variable names, used by the CodeGenerator
 * 
 *
 */
public interface IVariableProvider {
    
    /**
     * Get the value for a given variable
     * @param variable 
     * @return Object 
     * 
     */
    public Object getValue(String variable);
}
