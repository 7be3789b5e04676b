/*
 * Holds the core plug-in's localized strings as public static fields that NLS fills in once, when
 * the class is initialized. The static block passes BUNDLE_NAME and this class to
 * NLS.initializeMessages. That call reads the matching properties bundle and gives each field the
 * value stored under a key spelled exactly like the field's name. Other code only reads these
 * fields and never assigns them.
 */
package com.belretec.pb.core.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, written as a dotted path and resolved through this
     * class's loader. If the properties file is renamed or moved and this constant is not updated,
     * every field ends up holding NLS's missing-message text instead of real text.
     */
    private static final String BUNDLE_NAME = "com.belretec.pb.core.nls.Messages"; //$NON-NLS-1$

    // Substitution Provider Group Names 
    public static String WRProjectSubstitutionsProvider_groupName;
    /**
     * These fields must stay public, static and non-final because NLS sets them by reflection
     * during class initialization. A final field could not be assigned and would keep its
     * compile-time value.
     */
    public static String WRBuildSubstitutionsProvider_groupName;
    public static String WRProjectSystemEnvSubstitutionsProvider_System_environment;
    public static String WRProjectPlatformEnvSubstitutionsProvider_Platform_environment;

    /**
     * Each field name doubles as its bundle key, with the same case and underscores. Renaming a
     * field therefore also means renaming its key in the properties file, or the field falls back
     * to the missing-message text.
     */
    public static String WRProjectModel_Create_Project_Progress;
    public static String WRProjectModel_Update_Project_Progress;
    
    /**
     * No field here has a default value. Each one is null until the static block runs. Java
     * finishes a class's static initializer before another class can read its fields, so callers
     * always see the loaded text.
     */
    public static String WRSaveModelOperation_Save;
    public static String WRSaveModelOperation_Save_All;
    
    public static String WRElementSaveManager_failed_to_set_writable;
    
    public static String WRProject_Platform_mapped_to;
    public static String WRProject_Platform_not_installed;
    
    /**
     * Strings are bound by name, not by their position in the class. Declaration order has no
     * effect on loading, so new entries can go anywhere.
     */
    public static String Migration_title;
    public static String Migration_description;
    public static String Migration_description_unsupported;
    
    public static String WRBuilder_other_error;
    public static String WRBuilder_no_command_error;
    public static String WRBuilder_execute_error;
    public static String WRBuilder_command_canceled;
    
    /**
     * Every key in the bundle maps to at most one field, because a class cannot declare two fields
     * with the same name. A key in the bundle with no matching field is never assigned anywhere.
     */
    public static String WRTgtCentricBuildImpl_attributes_missing_header;
    public static String WRTgtCentricBuildImpl_attributes_missing_files_list;
    public static String WRTgtCentricBuildImpl_attributes_missing_exclude_header;
    public static String WRTgtCentricBuildImpl_attributes_missing_excludes_list;
    public static String WRTgtCentricBuildImpl_unresolved_folder_reference;
    public static String WRTgtCentricBuildImpl_unresolved_file_reference;
	public static String WRTgtCentricBuildImpl_unresolved_target_reference;
	public static String WRTgtCentricBuildImpl_unresolved_build_tool;
    
    public static String WRTemplateProejct_No_description_available;

    public static String WRProjectContentGenerator_Generate_code;

    /**
     * The grouping and blank lines between sections are for readers only. NLS sees just the set of
     * public static String fields declared in the class.
     */
    public static String WRBuildDefaultsManager_Error_converting_build_data;
    public static String WRBuildDefaultsManager_Error_getting_generated_build_data_directory;
    public static String WRBuildDefaultsManager_Error_saving_build_defaults;
    public static String WRBuildDefaultsManager_Error_reading_static_build_defaults;
    public static String WRBuildDefaultsManager_Error_loading_static_build_defaults_directory_doesnt_exist;
    public static String WRBuildDefaultsManager_Error_loading_static_build_defaults_no_build_defaults_file_name_defined;
    public static String WRBuildDefaultsManager_Error_copying_static_build_defaults;
    public static String WRBuildDefaultsManager_Error_finding_static_build_defaults_template_file;
    public static String WRBuildDefaultsManager_Error_accessing_static_build_defaults_template_file;
    public static String WRBuildDefaultsManager_Generating_build_defaults_for;
    public static String WRBuildDefaultsManager_Error_importing_sample_build_defaults_no_sample_location_defined;
    public static String WRBuildDefaultsManager_Error_getting_generated_build_data_destination_directory;
    public static String WRBuildDefaultsManager_Error_setting_build_defaults_no_build_defaults_file_name_defined;
    public static String WRBuildDefaultsManager_Error_getting_makefile_template_file_not_found;
    public static String WRBuildDefaultsManager_Error_removing_build_defaults_no_build_defaults_file_name_defined;
    public static String WRBuildDefaultsManager_Error_reading_static_compiler_inspection_config;
    public static String WRBuildDefaultsManager_Error_finding_static_compiler_inspection_config_file;
    public static String WRBuildDefaultsManager_Error_accessing_static_compiler_inspection_config_file;

    /**
     * To add a message, declare a field here and add a key with the same name to the bundle. If
     * only the field is declared, it still loads, but at run time it carries the missing-message
     * text.
     */
    public static String WRProjectWizard_Project_information_already_exists;
    public static String WRProjectWizard_Project_information_already_exists_message1;
    public static String WRProjectWizard_Project_information_already_exists_message2;
    public static String WRProjectWizard_Error_deleting_Project_information;
    public static String WRProjectWizard_Cannot_open_project;
    public static String WRProjectWizard_An_error_occured_during_project_creation;
    public static String WRProjectWizard_Creating_Wind_River_Project;
    public static String WRProjectWizard_Saving_project;
    public static String WRProjectWizard_Error_saving_project_;
    public static String WRProjectWizard_Error;
    public static String WRProjectWizard_Error_saving_project;
    public static String WRProjectWizard_The_project;
    public static String WRProjectWizard__already_exists_in_a_different_case;
    public static String WRProjectWizard_Project_;
    public static String WRProjectWizard_Unexpected_runtime_exception_during_project_creation;
    public static String WRProjectWizard_Problem_during_copying_makefile_template_file_not_found_;
    public static String WRProjectWizard_Problem_during_copying_specified_Makefile_file_not_found_;
    public static String WRProjectWizard_Error_getting_source_project_directory;
    public static String WRProjectWizard_Error_copying_makefile_template;
    public static String WRProjectWizard_Error_copying_Makefile;
    public static String WRProjectWizard_Error_creating_makefile_template;
    public static String WRProjectWizard_Error_creating_Makefile;
    public static String WRProjectWizard_Error_creating_Makefile_destination_directory;
    public static String WRProjectWizard_Error_getting_project_directory;
	public static String WRProjectWizard_Error_creating_SourceTemplate_destination_directory;
	public static String WRProjectWizard_Error_creating_SourceTemplate_template;
	public static String WRProjectWizard_Error_getting_sourcecode_template_file_not_found;

    public static String WRProjectWizard_An_error_occured_during_linked_folder_creation_;
    public static String WRProjectWizard_An_error_occured_during_linked_folder_creation;
    public static String WRProjectWizard_A_potential_problem_occured_during_linked_folder_creation_;
    public static String WRProjectWizard_Creating_linked_folder;

    public static String WRProjectWizard_Error_appending_log_file_line_;
    public static String WRProjectWizard_Error_starting_log_;
    public static String WRProjectWizard_Import_Started_;
    public static String WRProjectWizard_Import_Finished_;
    public static String WRProjectWizard_Elapsed_Time_1;
    public static String WRProjectWizard_Elapsed_Time_2;
    public static String WRProjectWizard_Error_stopping_log_;

    /**
     * The text of every field is loaded once per class load. Later edits to the bundle file are
     * not picked up until this class is loaded again.
     */
    public static String WRSampleProjectWizard_Creating_Sample_Project;
    public static String WRSampleProjectWizard_Sample_Project_Creation;
    public static String WRSampleProjectWizard_Error_deleting_sample_project;
    public static String WRSampleProjectWizard_The_sample_project_already_exists;
    public static String WRSampleProjectWizard_Adapted_enabled_build_specs_for_sample_project_;
	public static String WRSampleProjectWizard_unresolved_target_content;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
