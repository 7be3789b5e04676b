/*
 * Copies the files under a template project's location into a given container. It uses a
 * CodeGenerator subclass with force set that skips any file the template reports as hidden, and
 * generate runs it under a progress monitor.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.internal.project.CodeGenerator;
import com.belretec.pb.core.internal.project.IFileInput;
import com.belretec.pb.core.nls.Messages;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A class to generate project content for new <code>IProject</code> and <code>WRProject</code> 
 * based on a given <code>WRTemplateProject</code>.
 * 
 */
public class WRProjectContentGenerator {

	/**
	 * Non-static so that isOkToCreateFile can reach the enclosing generator's template through
	 * getTemplate.
	 */
	private class TemplateCodeGenerator extends CodeGenerator {
		public TemplateCodeGenerator() {
			super(null);
			setForce(true);
		}
		
		@Override
		protected boolean isOkToCreateFile(IFileInput sourceFile) {
			// The test uses only the file name, so a hidden name is skipped wherever it occurs.
			return !getTemplate().isHiddenFile(sourceFile.getName());
		}		
	}
	
	private WRTemplateProject fTemplate;
	
	
	public WRProjectContentGenerator(WRTemplateProject template) {
		fTemplate = template;
	}
	
	public WRTemplateProject getTemplate() {
		return fTemplate;
	}
	
	/**
	 * The monitor is used directly, so callers must pass a non-null one.
	 */
	void generate(IContainer container, IProgressMonitor monitor) throws CoreException {
        // A total of -1 is IProgressMonitor.UNKNOWN, so the worked(2) call reports activity rather
        // than a fraction done.
        monitor.beginTask(Messages.WRProjectContentGenerator_Generate_code, -1);
        monitor.worked(2);

        CodeGenerator generator = new TemplateCodeGenerator();
        File templateLocation = getTemplate().getLocation();
        generator.generateFiles(templateLocation, container, monitor);

        monitor.done();
	}
}
