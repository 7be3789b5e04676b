/*
 * Checks one string value for the file, directory, project-name and BSP parameter kinds. The
 * constructor admits only those kinds, and doValidate tests the value against the file system or
 * the workspace naming rules. As in the other parameter classes, a null result means the value is
 * accepted, and any other result is the message to show.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.resources.core.validators.WRProjectNameValidator;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

/**
 * A parameter that accepts an arbitrary string as value as long as it
 * satisfies some unchangeable conditions.
 */
public class WRTPParameterGeneric extends WRTPParameter {

    public WRTPParameterGeneric(String name, String label, IWRTemplateProjectParameter.EType type) {
        super(name, label, type);
        // Only these six kinds are accepted here; any other, such as STRING or INTEGER, fails
        // construction with IllegalArgumentException.
        switch (type) {
            case DIRECTORY:
            case NEW_DIRECTORY:
            case FILE:
            case NEW_FILE:
            case PROJECT_NAME:
            case BSP:
            	break;
            default:
                throw new IllegalArgumentException("Wrong type: " + type);
        }        
    }

    @Override
    protected String doValidate(String value) {
        File f = new File(value);
        switch (getType()) {
			case STRING:
			case INTEGER:
			case FLAG:
			case ENUMERATION:
				throw new IllegalArgumentException("Wrong type: " + getType());
			case DIRECTORY:
		        return (f.isDirectory() ? null : "'" + value + "' is not a directory.");
			case NEW_DIRECTORY:
			case NEW_FILE:
		        // Both NEW_ kinds only require that nothing exists at the path, whether file or
		        // directory.
		        return !f.exists() ? null : "'" + value + "' already exists.";
			case FILE:
                return f.isFile() ? null : "'" + value + "' is not a file.";
			case PROJECT_NAME:
			    IStatus status = ResourcesPlugin.getWorkspace().validateName(
			            value, IResource.PROJECT);
                // The project-specific check runs only after the workspace name check passes, so
                // the first failing check supplies the message; when both pass, control falls into
                // the BSP case and returns null.
                if (status.isOK()) {
                	status = WRProjectNameValidator.validateProjectName(value);
                }
			    if (!status.isOK()) {
			        return status.getMessage();
			    }
			case BSP:
			    return null;				    
		}
        return null;
    }

}
