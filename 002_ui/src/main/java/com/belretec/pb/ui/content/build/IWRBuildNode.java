/*
 * Lets a tree node hand out the build model it belongs to.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuild;

public interface IWRBuildNode {
	public IWRBuild getWRBuild();
}
