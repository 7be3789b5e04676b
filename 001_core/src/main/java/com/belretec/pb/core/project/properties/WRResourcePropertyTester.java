/*
 * Tests properties of workspace resources: the attribute property is answered from the resource's
 * attribute store, while projectType and projectBsp are forwarded to a project property tester for
 * the resource's open project. Every other receiver or property yields false.
 */
package com.belretec.pb.core.project.properties;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class WRResourcePropertyTester extends PropertyTester{

    /**
     * One project tester instance is shared by all calls for the forwarded properties.
     */
    private static final PropertyTester PROJECT_PROPERTY_TESTER = new WRProjectPropertyTester();
    
    @Override
    public boolean test(Object receiver, String property, Object[] args,
            Object expectedValue) {
        
        if(receiver instanceof IResource){
            IResource resource = (IResource) receiver;
            if("attribute".equals(property)) {
                IWRAttributesStore store = WRProjectAttributesManager.getInstance(resource.getProject()).getAttributes(resource);
                // A missing store, or a missing or non-String attribute key, makes the test fail
                // at the final return.
                if(store != null && args != null && args.length > 0 && args[0] instanceof String ) {
                    String attributeKey = (String) args[0];
                    Object attributeValue = store.getAttribute(attributeKey);
                    if(expectedValue != null && attributeValue != null){
                        // A String expected value is a regular expression matched against the
                        // whole text of the attribute value; any other type must be equal to it.
                        if(expectedValue instanceof String){
                            Pattern pattern = Pattern.compile((String) expectedValue);
                            Matcher matcher = pattern.matcher(attributeValue.toString());
                            return matcher.matches();
                        }else{
                            return expectedValue.equals(attributeValue);
                        }
                    }else{
                        // At least one side is null here, so the test passes only when both are
                        // null, such as an unset attribute tested without an expected value.
                        if(expectedValue==attributeValue)
                            return true;
                        else
                            return false;
                    }
                }
            }else if("projectType".equals(property) || "projectBsp".equals(property)){
                IProject project = resource.getProject();
                // A closed project gives false rather than being tested.
                if((project != null) && project.isOpen())
                    return PROJECT_PROPERTY_TESTER.test(project, property, args, expectedValue);
            }
        }
        return false;
    }

}
