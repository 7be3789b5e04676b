/*
 * Wraps an Eclipse Status under the plug-in id "codegen" with code 0, and uses "Internal Error"
 * when the message is null.
 */
package com.belretec.pb.core.internal.project;

import org.eclipse.core.runtime.Status;

public class CodeGenStatus extends Status {

    public CodeGenStatus(int severity, String message, Throwable exception) {
        super(severity, "codegen", 0, message != null ? message : "Internal Error", exception); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
