/*
 * Declares a callback receiving each IWRElementChangedEvent as its single argument.
 */
package com.belretec.pb.core.api.project;

public interface IWRElementChangedListener {

	public void elementChanged(final IWRElementChangedEvent pEvent); 
	
}
