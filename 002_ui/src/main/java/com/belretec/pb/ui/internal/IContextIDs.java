package com.belretec.pb.ui.internal;

/**
 * Help context ids, each built as a prefix plus a suffix. The full string has to match the id
 * declared for the help context, so changing a prefix or suffix breaks the link.
 */
public interface IContextIDs {
	
	/**
	 * Ids built on PREFIX or PREFIX_IDE fall under the platform's namespaces, not PREFIX_UI, so
	 * they must match contexts declared there.
	 */
	String PREFIX= "org.eclipse.ui."; //$NON-NLS-1$
	String PREFIX_UI= "com.belretec.pb.ui."; //$NON-NLS-1$
	String PREFIX_IDE= "org.eclipse.ui.ide."; //$NON-NLS-1$

	
	// Resource navigator actions
	String RESOURCE_NAVIGATOR_MOVE_ACTION= PREFIX+"resource_navigator_move_action_context"; //$NON-NLS-1$
	String COPY_ACTION= PREFIX+"resource_navigator_copy_action_context"; //$NON-NLS-1$
	String PASTE_ACTION= PREFIX+"resource_navigator_paste_action_context"; //$NON-NLS-1$
	
	String DELETE_RESOURCE_ACTION= PREFIX_IDE+"delete_resource_action_context"; //$NON-NLS-1$
	String RENAME_RESOURCE_ACTION= PREFIX_IDE+"rename_resource_action_context"; //$NON-NLS-1$
	String OPEN_FILE_ACTION= PREFIX_UI+"open_file_action_context"; //$NON-NLS-1$

	String DELETE_PROJECT_DIALOG= PREFIX_IDE+"delete_project_dialog_context"; //$NON-NLS-1$
	String NEW_PROJECT_DIALOG= PREFIX_UI+"new_project_wizard_context"; //$NON-NLS-1$
	
	String LINK_PROJECT_ACTION= PREFIX_UI+"link_project_context"; //$NON-NLS-1$ //$NON-NLS-2$
	String UNLINK_PROJECT_ACTION= PREFIX_UI+"unlink_project_context"; //$NON-NLS-1$ //$NON-NLS-2$

	String OPEN_SHELL_ACTION= PREFIX_UI+"open_shell_context"; //$NON-NLS-1$ //$NON-NLS-2$
	
	// project property page
	String WRPROJECT_PROPERTY_PAGE= PREFIX_UI+"project_info_property_page_context"; //$NON-NLS-1$ //$NON-NLS-2$
	
	// target OS, wizard page
	String TARGET_OS_WIZARD_PAGE = PREFIX_UI + "target_os_wizard_page_context"; //$NON-NLS-1$
	
	/**
	 *  Context Id for Build properties pages
	 */
	String BUILD_PROPS_SPECSTAB = PREFIX_UI + "build_props_specstab_context"; //$NON-NLS-1$

	String BUILD_PROPS_TOOLSTAB = PREFIX_UI + "build_props_toolstab_context"; //$NON-NLS-1$
	/**
	 *  Context Id for Build properties > Macros tab
	 */	
	String BUILD_PROPS_MACROSTAB = PREFIX_UI + "build_props_macrostab_context"; //$NON-NLS-1$

	String BUILD_PROPS_PATHSTAB = PREFIX_UI + "build_props_pathstab_context"; //$NON-NLS-1$

	String BUILD_PROPS_DEFINESTAB = PREFIX_UI + "build_props_definestab_context"; //$NON-NLS-1$

	/**
	 *  Context Id for Build properties > Libraries tab
	 */		
	String BUILD_PROPS_LIBRARIESTAB = PREFIX_UI + "build_props_librariestab_context"; //$NON-NLS-1$

	String BUILD_PROPS_TARGETCENTRICTAB = PREFIX_UI + "build_props_targetcentrictab_context"; //$NON-NLS-1$

	/**
	 * The FMB constants use "flexible" in their id strings, so the constant name and the id text
	 * differ.
	 */
	String BUILD_PROPS_FMBTARGETTAB= PREFIX_UI + "build_props_flexibletargettab_context"; //$NON-NLS-1$

	String BUILD_PROPS_FMBCONTENTTAB= PREFIX_UI + "build_props_flexiblecontenttab_context"; //$NON-NLS-1$

	String BUILD_PROPS_FMBEXCLUDESTAB= PREFIX_UI + "build_props_flexibleexcludestab_context"; //$NON-NLS-1$
	
	// context ids for export /import wizards
	String IMPORT_BUILD_SETTINGS_PAGE= PREFIX_UI + "import_build_settings_page"; //$NON-NLS-1$	
	String IMPORT_BUILD_SPECS_PAGE = PREFIX_UI + "import_build_specs_page"; //$NON-NLS-1$	
	
	// context IDs for Build Spec GSactions
	String BUILD_SPEC_ACTION = PREFIX_UI + "build_spec_action_context"; //$NON-NLS-1$
	String BUILD_SPEC_DIALOG = PREFIX_UI + "build_spec_dialog_context"; //$NON-NLS-1$
	
	// context IDs for Build Execution GS Actions
	String BUILD_ACTION_BUILD	= PREFIX_UI + "build_action_build_context"; //$NON-NLS-1$
	String BUILD_ACTION_REBUILD	= PREFIX_UI + "build_action_rebuild_context"; //$NON-NLS-1$
	String BUILD_ACTION_CLEAN	= PREFIX_UI + "build_action_clean_context"; //$NON-NLS-1$
	
	
	// Context IDs for Build Console view
	String BUILD_CONSOLE_PREFPAGE	= PREFIX_UI + "build_console_prefs_context"; //$NON-NLS-1$
	String BUILD_MAKEARGS	= PREFIX_UI + "build_makeargs_context"; //$NON-NLS-1$
	String BUILD_CONSOLE = PREFIX_UI + "build_console_context"; //$NON-NLS-1$
	String GENERAL_BUILD_PREFPAGE = PREFIX_UI + "general_build_prefs_context"; //$NON-NLS-1$
}
