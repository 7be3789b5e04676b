/*
 * Answers the "specificProperties" test for build target tree nodes. A node counts as having
 * properties when its target element has read-only attributes or has children with specific
 * attributes. An expectedValue of null or "true" returns that result, and any other value inverts
 * it: with expectedValue "false", a node without properties gives true. Other receivers or
 * properties give false.
 */
package com.belretec.pb.ui.internal;

import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;

import org.eclipse.core.expressions.PropertyTester;

public class WRBuildTargetAttributesTester extends PropertyTester {
    /* (non-Javadoc)
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if ((receiver instanceof WRBuildTargetElementNode) && (property.equals("specificProperties"))) {
            /*
             * Build target has at least 1 property
             */
            boolean bHasProps = !((WRBuildTargetElementNode)receiver).getWRBuildTargetElement().getReadOnlyAttributes().isEmpty();
            if (!bHasProps) {
                /*
                 * Look for child context/target elements with at least one property.
                 */
                bHasProps = ((WRBuildTargetElementNode)receiver).getWRBuildTargetElement().hasChildsWithSpecificAttributes();
            }
            if ((expectedValue!=null) && !"true".equals(expectedValue.toString())) {
                return !bHasProps;
            }
            return bHasProps;
        }
        return false;
    }
}
