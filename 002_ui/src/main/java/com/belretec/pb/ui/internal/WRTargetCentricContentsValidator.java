/*
 * Validates a proposed container name for a JFace input dialog against a fixed list of sibling
 * build target elements. It returns null when the name is acceptable, otherwise a message. Null or
 * empty text is rejected. Otherwise each child yields a name to compare: the whole element name
 * for containers, the last path segment for everything else. The first case-sensitive match
 * returns the duplicate message, with the name inserted when requested.
 */
package com.belretec.pb.ui.internal;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetContainer;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFolder;
import com.belretec.pb.ui.nls.Messages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Input validator for new container names among the current child elements.
 * 
 */
public class WRTargetCentricContentsValidator implements
        IInputValidator {

    /**
     * Both messages are read once when the class loads.
     */
    private static String fEmptyMessage = Messages.WRTargetCentricContentsValidator_Enter_container_name;
    private static String fDouplicateMessage = Messages.WRTargetCentricContentsValidator_Container_already_exists;
    /**
     * The list is kept by reference, so later changes to it affect later checks.
     */
    private List<IWRBuildTargetElement> fCurrentChildren;
    
    /**
     * The Constructor.
     * 
     * @param currentChildren list of current child elements
     */
    public WRTargetCentricContentsValidator(List<IWRBuildTargetElement> currentChildren) {
        super();
        fCurrentChildren = currentChildren;
    }
    /**
     * Validate new name.
     * 
     * @param newText new text for name of element
     * @return error message
     * @see IInputValidator#isValid(String)
     */
    @Override
    public String isValid(String newText) {
        // The dialog path uses the duplicate message without the name.
        return isValid(newText, false);
    }
    
    /**
     * Validate new name.
     * 
     * @param newText new text for name of element
     * @param bWithName if true name will be included in error message
     * @return error message
     */
    public String isValid(String newText, boolean bWithName) {
        // Empty Strings not allowed
        if (newText == null || newText.length() == 0) {
            return fEmptyMessage;
        }
        else
        {
            Iterator<IWRBuildTargetElement> itChilds = fCurrentChildren.iterator();
            while(itChilds.hasNext())
            {
                IWRBuildTargetElement elem = itChilds.next();
                
                if (elem == null)
                {
                    // Null entries are ignored rather than failing the check.
                    continue;
                }
                
                if (elem instanceof IWRBuildTargetFolder)
                {
                    Path fullName = new Path(elem.getElementName());
                    // A folder "src/gen" blocks "gen", but not "Gen", because equals is
                    // case-sensitive.
                    if (newText.equals(fullName.lastSegment()))
                    {
                        if (bWithName)
                        {
                            return MessageFormat.format(Messages.WRTargetCentricContentsValidator_Container_already_exists_include_Name, new Object[] {newText});
                        }
                        else
                        {
                            return fDouplicateMessage;
                        }
                    }
                }
                else if (elem instanceof IWRBuildTargetContainer)
                {
                    // Containers are compared by their whole element name, not by a path segment.
                    if (newText.equals(elem.getElementName()))
                    {
                        if (bWithName)
                        {
                            return MessageFormat.format(Messages.WRTargetCentricContentsValidator_Container_already_exists_include_Name, new Object[] {newText});
                        }
                        else
                        {
                            return fDouplicateMessage;
                        }
                    }
                }
                else
                {
                    Path fullName = new Path(elem.getElementName());
                    if (newText.equals(fullName.lastSegment()))
                    {
                        if (bWithName)
                        {
                            return MessageFormat.format(Messages.WRTargetCentricContentsValidator_Container_already_exists_include_Name, new Object[] {newText});
                        }
                        else
                        {
                            return fDouplicateMessage;
                        }
                    }
                }
            }
        }
        // Null tells the dialog the text is valid.
        return null;
    }
}
