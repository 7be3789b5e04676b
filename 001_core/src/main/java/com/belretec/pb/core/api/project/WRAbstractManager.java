package com.belretec.pb.core.api.project;

/**
 * Base class for managers.
 *
 */
public class WRAbstractManager {

	/**
	 * Shared empty string that subclasses can use instead of a literal.
	 */
	static final protected String fEmptyString= ""; //$NON-NLS-1$

	
}
