/*
 * Lets a tree node report the workspace project it belongs to.
 */
package com.belretec.pb.ui.content;

import org.eclipse.core.resources.IProject;

public interface IWRProjectNode {
	public IProject getProject();
}
