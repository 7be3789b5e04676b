/*
 * Lets property tests given a project node run as if given that node's project; any other receiver
 * goes to the superclass test unchanged.
 */
package com.belretec.pb.ui.properties;

import com.belretec.pb.core.project.properties.WRProjectPropertyTester;
import com.belretec.pb.ui.content.IWRProjectNode;

public class WRUIProjectPropertyTester extends WRProjectPropertyTester
{
  /*
   * @see PropertyTester: test(Object, String, Object[], Object)
   */
	@Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if (receiver instanceof IWRProjectNode)
		{
		  return super.test(((IWRProjectNode)receiver).getProject(), property, args, expectedValue) ;
		}
		else
		{
			return super.test(receiver, property, args, expectedValue);
		}
	}
}
