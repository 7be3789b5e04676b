package com.belretec.pb.core.api.build;

import java.util.ArrayList;

/**
 * Interface to provide Build related Arguments to the ProgramBuilder Make file generator
 */

public interface IWRBuildArguments 
{
	/**
	 * Returns the list of user build arguments.
	 * @return the list of user build arguments.
	 */
	public ArrayList<String> getUserBuildArgs();
}
