package com.belretec.pb.core.project.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRProjectNature;
import com.belretec.pb.core.api.project.WRProjectNature;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.test.EquinoxRunner;

/**
 * The project model creates a project with its natures and builder, and keeps its attributes and
 * build targets in <code>.wrproject</code> across a close and reopen.
 */
@RunWith(EquinoxRunner.class)
public class WRProjectPersistenceTest {

	/**
	 * Natures and builder land in <code>.project</code>; attributes of the project and of a
	 * folder, and a build target with contents, are read back from <code>.wrproject</code>.
	 */
	@Test
	public void projectModelSavesAndReloads() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("persisted"); //$NON-NLS-1$
		// Every optional input is null; the single nature given is what yields both nature ids
		// checked below.
		WRProjectModel.getInstance().createWRProject(project, null, null, null, null,
				new IWRProjectNature[] { new WRProjectNature() });

		IProjectDescription description = project.getDescription();
		assertTrue(Arrays.asList(description.getNatureIds()).containsAll(Arrays.asList(
				"com.belretec.ide.core.wrnature", "com.belretec.ide.core.wrcorenature"))); //$NON-NLS-1$ //$NON-NLS-2$
		ICommand[] builders = description.getBuildSpec();
		// Exactly one builder, the model's own.
		assertEquals(1, builders.length);
		assertEquals("com.belretec.ide.core.wrbuilder", builders[0].getBuilderName()); //$NON-NLS-1$

		IFolder folder = project.getFolder("src"); //$NON-NLS-1$
		folder.create(true, true, null);
		WRResourcePropertyManager properties = WRResourcePropertyManager.getInstance();
		IWRAttributesStore attributes = properties.getAttributes(project);
		attributes.setAttribute("Greeting", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setAttributes(project, attributes);
		IWRAttributesStore folderAttributes = properties.getAttributes(folder);
		folderAttributes.setAttribute("Level", Integer.valueOf(3)); //$NON-NLS-1$
		properties.setAttributes(folder, folderAttributes);
		IWRBuildTargetElement.IWRBuildTarget target = WRProjectPropertyManager.getInstance()
				.addBuildTarget(project, "app", "app.out", "C-Linker", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		target.addContents(WRProjectPropertyManager.createBuildTargetFolder(target, folder, true));
		// Attributes and targets are written to .wrproject here; the check below reads that file
		// directly.
		properties.save(project, null, null);

		String saved = Files.readString(project.getFile(".wrproject").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(saved, saved.contains("app.out")); //$NON-NLS-1$

		project.close(null);
		// Closing and reopening makes the reads below come from .wrproject rather than from the
		// state still held in memory.
		project.open(null);

		assertEquals("hello", properties.getAttributes(project).getStringAttribute("Greeting", null)); //$NON-NLS-1$ //$NON-NLS-2$
		// The default of 0 keeps a lost value from matching 3.
		assertEquals(3, properties.getAttributes(folder).getIntAttribute("Level", 0)); //$NON-NLS-1$
		List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(project);
		assertEquals(1, targets.size());
		assertEquals("app", targets.get(0).getName()); //$NON-NLS-1$
		assertEquals("app.out", targets.get(0).getTargetName()); //$NON-NLS-1$
		// The one child is the src folder added as contents.
		assertEquals(1, targets.get(0).getRawChildren().size());
	}

	/**
	 * A subproject reference whose project is not in the workspace is written back when the
	 * project is saved, though no other subproject resolves.
	 */
	@Test
	public void missingSubProjectSurvivesSave() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("holder"); //$NON-NLS-1$
		WRProjectModel.getInstance().createWRProject(project, null, null, null, null,
				new IWRProjectNature[] { new WRProjectNature() });
		WRResourcePropertyManager properties = WRResourcePropertyManager.getInstance();
		IWRAttributesStore attributes = properties.getAttributes(project);
		attributes.setAttribute("Greeting", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setAttributes(project, attributes);
		properties.save(project, null, null);
		IFile file = project.getFile(".wrproject"); //$NON-NLS-1$
		// The reference is inserted before the closing tag; no project /absent exists in the
		// workspace.
		String text = Files.readString(file.getLocation().toFile().toPath()).replace("</wrproject>", //$NON-NLS-1$
				"<subprojects><subproject project=\"/absent\"/></subprojects></wrproject>"); //$NON-NLS-1$
		file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
		project.close(null);
		// Reopening makes the model read the unresolvable reference.
		project.open(null);

		attributes = properties.getAttributes(project);
		// A new attribute gives the save something to write, so the whole file is written again.
		attributes.setAttribute("Level", Integer.valueOf(3)); //$NON-NLS-1$
		properties.setAttributes(project, attributes);
		properties.save(project, null, null);

		String saved = Files.readString(file.getLocation().toFile().toPath());
		// The file must hold both the new attribute and the unresolved reference.
		assertTrue(saved, saved.contains("Level") && saved.contains("/absent")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
