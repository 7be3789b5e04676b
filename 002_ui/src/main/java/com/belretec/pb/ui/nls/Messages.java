/*
 * Holds the plug-in's user-visible texts as public static String fields whose values NLS loads
 * from a properties bundle when the class is initialized. The static block at the end passes the
 * bundle base name and this class to NLS.initializeMessages. NLS then matches each properties key
 * to the field of the same name and assigns the text by reflection. Texts are read either straight
 * from the fields or, when the name is only known at run time, through getString, which finds the
 * field by name. The link between a field and its text is the name alone, so the two must stay
 * identical.
 */
package com.belretec.pb.ui.nls;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides access to Externalized Strings.
 * 
 */
public class Messages extends NLS {

	/**
	 * Base name handed to NLS.initializeMessages. NLS loads Messages.properties from this package
	 * through this class's class loader, trying locale-specific variants of that file first. As a
	 * compile-time constant it is already set when the static block at the end of the class runs.
	 * getString("BUNDLE_NAME") returns this text too: getDeclaredField also finds private fields,
	 * and the lookup runs inside this class, so the access check passes.
	 */
	private static final String BUNDLE_NAME = "com.belretec.pb.ui.nls.Messages"; //$NON-NLS-1$

	/**
	 * Like every field below it, this one has no initializer and stays null until the static block
	 * at the end of the class runs. NLS then assigns the text whose properties key equals the
	 * field name. The fields must stay public, static and non-final, or that reflective assignment
	 * cannot set them.
	 */
	public static String UIProjectBuildPlugin_Initializing;

	/**
	 * Matching is exact and case-sensitive. A bundle key written in lower case would not fill this
	 * field, which would then hold NLS's missing-message placeholder naming the key and the bundle
	 * rather than null. A broken pairing therefore shows up as odd text on screen, not as an
	 * exception.
	 */
	public static String WRBuildTargetRootNode_description;

	/**
	 * A field that is declared here but has no key in the bundle gets that placeholder. This
	 * happens, for example, when a field is renamed in code but its properties entry is not. A key
	 * that has no field is left unused by this class, and getString cannot reach it either,
	 * because getString looks only at fields.
	 */
	public static String WRBuildTargetRootNode_debug;

	/**
	 * Java allows only one field per name, so each bundle key maps to at most one field here. Two
	 * declarations of the same name would fail to compile rather than compete for a value.
	 */
	public static String WRBuildTargetFolderNode_disabled;

	/**
	 * Spacing and placement carry no meaning, as these two adjacent fields show. NLS binds by
	 * name, so fields can be reordered or regrouped without changing any text.
	 */
	public static String WRBuildTargetFolderNode_recursive;
	public static String WRBuildTargetFolderNode_excluded;

	/**
	 * Texts for many dialogs and actions share one bundle. The prefix before the first underscore
	 * is just part of the key; neither NLS nor getString splits on it. So getString("openWith")
	 * returns null, while getString("ResourceNavigator_openWith") returns the loaded text.
	 */
	public static String ResourceNavigator_openWith;

	public static String OpenSystemEditorAction_text;

	public static String OpenFileAction_text;

	/**
	 * A label and its tooltip are two independent keys. Dropping or rewording one in the bundle
	 * leaves the other as it is, and a missing tooltip key shows the placeholder while the label
	 * still loads.
	 */
	public static String OpenFileAction_toolTip;

	public static String OpenFileAction_openFileShellTitle;

	/**
	 * Each value is stored exactly as the properties file gives it. If a text contains {0}-style
	 * argument markers, filling them is left to whoever reads the field, for example with
	 * NLS.bind, because loading does no formatting.
	 */
	public static String StatusUtil_errorOccurred;

	/**
	 * The numbered keys of this dialog run 1 through 8, with 0 declared last. Binding goes by
	 * name, so declaration order does not matter, and getString finds the _0 entry exactly as it
	 * finds the others.
	 */
	public static String AddISPInputDialog_1;

	public static String AddISPInputDialog_2;

	public static String AddISPInputDialog_3;

	public static String AddISPInputDialog_4;

	public static String AddISPInputDialog_5;

	public static String AddISPInputDialog_6;

	public static String AddISPInputDialog_7;

	public static String AddISPInputDialog_8;

	public static String AddISPInputDialog_0;

	/**
	 * Numbering in this group skips 4 and 9: it runs 0 to 3, 5 to 8, then 10 and 11. A bundle
	 * entry with a skipped number has no field to receive it. getString for that name returns
	 * null, because getDeclaredField throws NoSuchFieldException and the catch swallows it.
	 */
	public static String WRGeneralPropertyPage_0;

	public static String WRGeneralPropertyPage_1;

	public static String WRGeneralPropertyPage_2;

	public static String WRGeneralPropertyPage_3;

	public static String WRGeneralPropertyPage_5;

	public static String WRGeneralPropertyPage_6;

	public static String WRGeneralPropertyPage_7;

	public static String WRGeneralPropertyPage_8;

	public static String WRGeneralPropertyPage_10;

	public static String WRGeneralPropertyPage_11;

	/**
	 * Names of numbered and descriptive keys follow the same rule. Nothing about a key's wording
	 * is interpreted; only the exact character sequence of the field name matters to NLS.
	 */
	public static String WRTargetCentricContentsValidator_Enter_container_name;

	public static String WRTargetCentricContentsValidator_Container_already_exists;

	/**
	 * This key starts with the whole name of the field above it, yet it is an unrelated entry. If
	 * this one is missing from the bundle it gets the placeholder; it does not fall back to the
	 * shorter key's text.
	 */
	public static String WRTargetCentricContentsValidator_Container_already_exists_include_Name;

	public static String WRBuildPropertyTab_Note_label;

	/**
	 * Property-page texts. Adding a text takes a new field here plus a key of the same name in the
	 * properties file. Removing one takes deleting both, or the leftover field shows the
	 * placeholder and the leftover key goes unused.
	 */
	public static String WRBuildPropertyPage_Default_build_spec;

	public static String WRBuildPropertyPage_Active_build_spec;

	public static String WRBuildPropertyPage_Make_writable_button_label;

	/**
	 * A separate key from WRBuildPropertyPage_Warning_Readonly_message further down. The two are
	 * loaded independently, so a bundle may provide one without the other.
	 */
	public static String WRBuildPropertyPage_Warning_Readonly_message_Buttons;

	public static String WRBuildPropertyPage_NoExcludeProperties;

	public static String WRBuildPropertyPage_NoProperties;

	public static String WRBuildPropertyPage_Unmananged_build_support;

	public static String WRBuildPropertyPage_NotTargetContext;

	public static String WRBuildPropertyPage_Cancel_with_modifications_title;

	/**
	 * Kept under its own key beside the general cancel message below. Rewording either in the
	 * bundle never affects the other, because each field receives only its own key's value.
	 */
	public static String WRBuildPropertyPage_Cancel_ROnly_with_modifications_message;

	public static String WRBuildPropertyPage_Save_Properties;

	public static String WRBuildPropertyPage_Project_is_not_open;

	public static String WRBuildPropertyPage_Cancel_with_modifications_message;

	public static String WRBuildPropertyPage_Build_Support;

	/**
	 * These tab titles are loaded once, at class initialization, from the most specific locale
	 * file NLS found for the default locale then. Changing the default locale later does not
	 * reload them; the texts stay in the first language for as long as the class stays loaded.
	 */
	public static String WRBuildPropertyPage_Build_Specs;

	public static String WRBuildPropertyPage_Build_Tools;

	public static String WRBuildPropertyPage_Build_Macros;

	public static String WRBuildPropertyPage_Build_Paths;

	public static String WRBuildPropertyPage_Libraries;

	public static String WRBuildPropertyPage_Defines;

	public static String WRBuildPropertyPage_Build_TargetCentricTab;

	/**
	 * A different key from WRBuildPropertyTab_Build_Target_Tag further down. The same trailing
	 * words under two prefixes give two independent texts, and getString must be given the full
	 * name of whichever one is wanted.
	 */
	public static String WRBuildPropertyPage_Build_Target_Tag;

	public static String WRBuildPropertyPage_TGT_Centric_contents;

	public static String WRBuildPropertyPage_TGT_Centric_excludes;

	public static String WRBuildPropertyPage_Clear_all_overridden_settings;

	public static String WRBuildPropertyPage_Warning_Readonly_message;

	public static String WRBuildPropertyPage_Error;

	/**
	 * The singular and plural save errors are two keys. Which one appears is decided wherever the
	 * fields are read, not here; both need bundle entries, or the missing one reads as the
	 * placeholder.
	 */
	public static String WRBuildPropertyPage_Error_saving_project;

	public static String WRBuildPropertyPage_Error_saving_projects;

	public static String WRBuildPropertyPage_DataSaveWarning;

	/**
	 * One note split over two keys. Each half is loaded on its own, so a bundle that supplies only
	 * the first still leaves the second showing the placeholder.
	 */
	public static String WRBuildPropertyPrefsPage_Note_only_new_projects_first_note;

	public static String WRBuildPropertyPrefsPage_Note_only_new_projects_second_note;

	public static String WRBuildPropertyPrefsPage_Defaults_selector_desc;

	public static String WRBuildPropertyPrefsPage_Cancel_with_modifications_title;

	public static String WRBuildPropertyPrefsPage_Restore_defaults_title;

	public static String WRBuildPropertyPrefsPage_Restore_defaults_message;

	public static String WRBuildPropertyPrefsPage_Restore_build_defaults;

	/**
	 * The tab group below declares most of the fields in this class. All of them are loaded
	 * eagerly when the class initializes, so the first use of any field or of getString pays for
	 * reading the whole bundle. Every later direct read is a plain static field access.
	 */
	public static String WRBuildPropertyTab_None;

	public static String WRBuildPropertyTab_User_defined;

	public static String WRBuildPropertyTab_clear_level_tooltip;

	public static String WRBuildPropertyTab_Default_spec_mode_tooltip;

	public static String WRBuildPropertyTab_Build_spec_specific_settings;

	/**
	 * The singular and plural confirmations are distinct entries. Choosing between them happens
	 * outside this class, and each must be present in the bundle for its text to load.
	 */
	public static String WRBuildPropertyTab_Really_remove_selected_item;

	public static String WRBuildPropertyTab_Really_remove_selected_items;

	public static String WRBuildPropertyTab_New_value;

	public static String WRBuildPropertyTab_Name;

	public static String WRBuildPropertyTab_Value;

	/**
	 * The colon version of the label above is a separate key, so the punctuation is part of the
	 * stored text. A locale file can therefore give each version its own wording or spacing.
	 */
	public static String WRBuildPropertyTab_Name_colon;

	public static String WRBuildPropertyTab_Value_colon;

	/**
	 * Button labels run from here through the Variables button. There is one static copy of each,
	 * so assigning a new value to one of these public fields at run time changes the label for
	 * every later reader in the process.
	 */
	public static String WRBuildPropertyTab_Edit_btn;

	public static String WRBuildPropertyTab_Add_btn;

	public static String WRBuildPropertyTab_Add_to_All_btn;

	public static String WRBuildPropertyTab_Remove_btn;

	public static String WRBuildPropertyTab_Remove_from_All_btn;

	public static String WRBuildPropertyTab_Up_btn;

	public static String WRBuildPropertyTab_Down_btn;

	public static String WRBuildPropertyTab_Browse_btn;

	public static String WRBuildPropertyTab_Generate_btn;

	public static String WRBuildPropertyTab_Default_btn;

	public static String WRBuildPropertyTab_New_btn;

	public static String WRBuildPropertyTab_Enable_All_btn;

	public static String WRBuildPropertyTab_Disable_All_btn;

	public static String WRBuildPropertyTab_Import_btn;

	public static String WRBuildPropertyTab_Copy_btn;

	public static String WRBuildPropertyTab_Rename_btn;

	public static String WRBuildPropertyTab_Delete_btn;

	public static String WRBuildPropertyTab_Variables_btn;

	/**
	 * The enabled and disabled texts are two keys rather than one text with a flag. The field read
	 * by the caller alone decides which wording appears.
	 */
	public static String WRBuildPropertyTab_Build_enabled;

	public static String WRBuildPropertyTab_Build_disabled;

	public static String WRBuildPropertyTab_Build_generates_makefile;

	public static String WRBuildPropertyTab_Build_command;

	/**
	 * Validation prompts for naming a build spec. The prompt and the duplicate-name message are
	 * separate fields; the check that picks between them is not part of this class.
	 */
	public static String WRBuildPropertyTab_Enter_build_spec_name;

	public static String WRBuildPropertyTab_Build_spec_name_already_exists;

	public static String WRBuildPropertyTab_Default_debug_mode;

	public static String WRBuildPropertyTab_Debug_Mode;

	public static String WRBuildPropertyTab_Available_and_enabled_build_specs;

	public static String WRBuildPropertyTab_Managed_build_without_Specs_error;

	/**
	 * Dialog titles for creating, copying, deleting, importing and renaming specs. Each is an
	 * independent field, and any missing key shows the NLS placeholder in its dialog's title bar.
	 */
	public static String WRBuildPropertyTab_New_Build_Spec;

	public static String WRBuildPropertyTab_Copy_Build_Spec;

	public static String WRBuildPropertyTab_Name_of_copy;

	public static String WRBuildPropertyTab_Delete_Build_Spec;

	public static String WRBuildPropertyTab_Really_delete_selected_build_spec_and_all_its_related_data;

	public static String WRBuildPropertyTab_Import_Build_Specs;

	public static String WRBuildPropertyTab_Rename_Build_Spec;

	public static String WRBuildPropertyTab_New_name;

	/**
	 * Texts for the defines list. Every field is assigned during class initialization under the
	 * JVM's class-init lock, so any thread that reads these values after initialization sees the
	 * loaded texts, never a partly filled set.
	 */
	public static String WRBuildPropertyTab_Edit_Define_Title;

	public static String WRBuildPropertyTab_Add_Symbol_Define;

	public static String WRBuildPropertyTab_Add_Symbol_Undefine;

	public static String WRBuildPropertyTab_Add_Symbol_Title;

	public static String WRBuildPropertyTab_Add_Symbol_All_Title;

	public static String WRBuildPropertyTab_Remove_Symbol_Title;

	public static String WRBuildPropertyTab_Remove_Symbol_All_Title;

	/**
	 * Default entries for a new define and a new undefine are kept as two keys, so each can carry
	 * its own default text.
	 */
	public static String WRBuildPropertyTab_Default_define;

	public static String WRBuildPropertyTab_Default_undefine;

	public static String WRBuildPropertyTab_Defines_Column;

	public static String WRBuildPropertyTab_Defines_Not_Available;

	public static String WRBuildPropertyTab_Defines_Update_Button;

	public static String WRBuildPropertyTab_Defines_Update_Message;

	public static String WRBuildPropertyTab_Defines_List;

	/**
	 * Library dialog titles and labels. The single-item and all-items variants have distinct keys,
	 * such as Add_Library_Title and Add_Library_All_Title, so each has its own bundle entry.
	 */
	public static String WRBuildPropertyTab_Edit_Library_Title;

	public static String WRBuildPropertyTab_Add_Library_Title;

	public static String WRBuildPropertyTab_Add_Library_All_Title;

	public static String WRBuildPropertyTab_Add_Library_SearchPath;

	public static String WRBuildPropertyTab_Add_Library_LibFile;

	public static String WRBuildPropertyTab_Add_Library_AbsolutePath;

	public static String WRBuildPropertyTab_Add_Library_Directory_Title;

	public static String WRBuildPropertyTab_Add_Library_File_Title;

	public static String WRBuildPropertyTab_Remove_Library_Title;

	public static String WRBuildPropertyTab_Remove_Library_All_Title;

	public static String WRBuildPropertyTab_Default_libsearchpath;

	public static String WRBuildPropertyTab_Default_libfile;

	public static String WRBuildPropertyTab_Default_fullpath;

	/**
	 * The title and the message of the backslash warning for library paths are two keys. Include
	 * paths have their own pair below, so the two warnings can be worded independently.
	 */
	public static String WRBuildPropertyTab_Library_contains_backslash_title;

	public static String WRBuildPropertyTab_Library_contains_backslash_message;

	public static String WRBuildPropertyTab_Libraries_List;

	public static String WRBuildPropertyTab_Libraries_Column;

	/**
	 * Texts for the include-path list, following the same one-field-per-key layout as the define
	 * and library groups above.
	 */
	public static String WRBuildPropertyTab_Edit_Include_Title;

	public static String WRBuildPropertyTab_Add_IncPath_Title;

	public static String WRBuildPropertyTab_Add_IncPath_All_Title;

	public static String WRBuildPropertyTab_Delete_IncPath_Title;

	public static String WRBuildPropertyTab_Delete_IncPath_All_Title;

	public static String WRBuildPropertyTab_Default_include;

	public static String WRBuildPropertyTab_Incl_path_contains_backslash_title;

	public static String WRBuildPropertyTab_Incl_path_contains_backslash_message;

	public static String WRBuildPropertyTab_Include_paths;

	public static String WRBuildPropertyTab_Include_path_Column;

	/**
	 * Labels and error texts for the redirection directory setting. These are plain strings; the
	 * checks that decide which error to show are not part of this class.
	 */
	public static String WRBuildPropertyTab_Redirection_directory;

	public static String WRBuildPropertyTab_Redirection_root_directory;

	public static String WRBuildPropertyTab_Redirection_root_directory_NOTE;

	public static String WRBuildPropertyTab_Redirection_root_not_absolute;

	public static String WRBuildPropertyTab_Redirection_root_not_directory;

	public static String WRBuildPropertyTab_Redirection_root_underneath_project;

	public static String WRBuildPropertyTab_EnvVar_path_contains_backslash_message;

	/**
	 * Texts about build targets. WRSetupBuildTargetPage further down has fields ending in the same
	 * words, such as Build_target_name and Build_tool. They are still separate keys with separate
	 * values.
	 */
	public static String WRBuildPropertyTab_Build_target_name;

	public static String WRBuildPropertyTab_Build_target_output;

	public static String WRBuildPropertyTab_Build_tool;

	public static String WRBuildPropertyTab_Build_ouput_passing;

	public static String WRBuildPropertyTab_Pass_build_target_to_next_level;

	public static String WRBuildPropertyTab_Build_Target_Tag;

	public static String WRBuildPropertyTab_Empty_target_output_name;

	public static String WRBuildPropertyTab_ColumnName;

	public static String WRBuildPropertyTab_ColumnPath;

	/**
	 * Labels for adding containers, files and folders. The values are stored as written in the
	 * bundle; menu mnemonics or other markup, if present, pass through untouched.
	 */
	public static String WRBuildPropertyTab_Add_Container_title;

	public static String WRBuildPropertyTab_Add_container;

	public static String WRBuildPropertyTab_Add_file;

	public static String WRBuildPropertyTab_Add_folder;

	public static String WRBuildPropertyTab_Toggle_Recursion;

	public static String WRBuildPropertyTab_Enter_exclude_name;

	public static String WRBuildPropertyTab_Exclude_already_exists;

	public static String WRBuildPropertyTab_New_File_Exclude;

	public static String WRBuildPropertyTab_New_Folder_Exclude;

	public static String WRBuildPropertyTab_Delete_Exclude;

	/**
	 * Build tool naming prompts and the texts for tool actions. As with the spec prompts, the
	 * prompt and the already-exists message are separate keys.
	 */
	public static String WRBuildPropertyTab_Enter_build_tool_name;

	public static String WRBuildPropertyTab_Build_tool_name_already_exists;

	public static String WRBuildPropertyTab_Suffixes;

	public static String WRBuildPropertyTab_Build_ouput_generation;

	public static String WRBuildPropertyTab_Derived_signature;

	public static String WRBuildPropertyTab_Generated_build_target_is_an_object;

	public static String WRBuildPropertyTab_Generated_build_target_is_a_build_target;

	public static String WRBuildPropertyTab_Generated_build_target_can_be_passed;

	public static String WRBuildPropertyTab_Command;

	public static String WRBuildPropertyTab_ToolFlags;

	public static String WRBuildPropertyTab_Edit_compoptions_tooltip;

	public static String WRBuildPropertyTab_Debug_mode_group;

	public static String WRBuildPropertyTab_Debug_mode_flags;

	public static String WRBuildPropertyTab_Non_debug_mode_flags;

	public static String WRBuildPropertyTab_Empty_derived_Signature;

	public static String WRBuildPropertyTab_New_Build_Tool;

	public static String WRBuildPropertyTab_Rename_Build_Tool;

	public static String WRBuildPropertyTab_Renaming_selected_build_tool_is_not_possible;

	public static String WRBuildPropertyTab_Copy_Build_Tool;

	public static String WRBuildPropertyTab_Delete_Build_Tool;

	public static String WRBuildPropertyTab_Deleting_selected_build_tool_is_not_possible;

	public static String WRBuildPropertyTab_Really_delete_selected_build_tool;

	/**
	 * This name runs on past Generated_build_target_is_an_object, which is also a field above. The
	 * two are unrelated keys, and a truncated key in the bundle would fill the shorter field
	 * instead of this one.
	 */
	public static String WRBuildPropertyTab_Generated_build_target_is_an_object_is_not_possible;

	public static String WRBuildPropertyTab_Edit_ToolFlags;

	public static String WRBuildPropertyTab_Edit_Debug_mode_flags;

	public static String WRBuildPropertyTab_Edit_Non_debug_mode_flags;

	public static String WRBuildPropertyTab_No_edit_title;

	public static String WRBuildPropertyTab_No_edit_message;

	/**
	 * Build macro texts. The Name_Common and Value_Build_spec_specific column labels are ordinary
	 * keys like the rest; nothing in this class links them to the spec-specific data they head.
	 */
	public static String WRBuildPropertyTab_Enter_build_macro_name;

	public static String WRBuildPropertyTab_Build_macro_name_already_exists;

	public static String WRBuildPropertyTab_Name_Common;

	public static String WRBuildPropertyTab_Value_Build_spec_specific;

	public static String WRBuildPropertyTab_New_Build_Macro;

	public static String WRBuildPropertyTab_Default_value_macro;

	public static String WRBuildPropertyTab_Edit_Build_Macro;

	public static String WRBuildPropertyTab_Rename_Build_Macro;

	public static String WRBuildPropertyTab_Copy_Build_Macro;

	public static String WRBuildPropertyTab_Delete_Build_Macro;

	public static String WRBuildPropertyTab_Really_delete_selected_build_macro;

	/**
	 * Build action texts. The group holds both Build_Actions_* column labels and *_buildaction
	 * titles; the different naming styles have no effect on how NLS binds them.
	 */
	public static String WRBuildPropertyTab_Build_Actions;

	public static String WRBuildPropertyTab_Build_Actions_title;

	public static String WRBuildPropertyTab_New_buildaction;

	public static String WRBuildPropertyTab_Edit_buildaction;

	public static String WRBuildPropertyTab_Rename_buildaction;

	public static String WRBuildPropertyTab_Copy_buildaction;

	public static String WRBuildPropertyTab_Delete_buildaction;

	public static String WRBuildPropertyTab_Build_Actions_name;

	public static String WRBuildPropertyTab_Build_Actions_type;

	public static String WRBuildPropertyTab_Build_Actions_action;

	public static String WRBuildPropertyTab_Build_Actions_refresh;

	/**
	 * Refresh-setting labels. Each choice has its own key, so the set of choices offered depends
	 * on which fields the reading code uses, not on anything in the bundle.
	 */
	public static String WRBuildPropertyTab_User_Refresh_group;

	public static String WRBuildPropertyTab_User_refresh_setting;

	public static String WRBuildPropertyTab_User_refresh_use_project_setting;

	public static String WRBuildPropertyTab_User_refresh_setting_buildaction;

	public static String WRBuildPropertyTab_User_refresh_none;

	public static String WRBuildPropertyTab_User_refresh_current;

	public static String WRBuildPropertyTab_User_refresh_current_recursive;

	public static String WRBuildPropertyTab_User_refresh_project;

	public static String WRBuildPropertyTab_BuildActions_NOTE;

	public static String WRBuildPropertyTab_Build_action_name_already_exists;

	public static String WRBuildPropertyTab_New_Build_Action;

	public static String WRBuildPropertyTab_Action;

	public static String WRBuildPropertyTab_Type;

	public static String WRBuildPropertyTab_Delete_Build_Action;

	public static String WRBuildPropertyTab_Really_delete_selected_build_action;

	public static String WRBuildPropertyTab_Copy_Build_Action;

	public static String WRBuildPropertyTab_Name_of_build_action_copy;

	public static String WRBuildPropertyTab_Rename_Build_Action;

	public static String WRBuildPropertyTab_New_name_of_build_action;

	public static String WRBuildPropertyTab_Edit_Build_Action;

	/**
	 * Labels for the variables offered for build actions. Only the label texts live here; the
	 * variables themselves are not defined or resolved by this class.
	 */
	public static String WRBuildPropertyTab_Variables_buildaction;

	public static String WRBuildPropertyTab_Variable_dialog_title;

	public static String WRBuildPropertyTab_Variable_dialog_message;

	public static String WRBuildPropertyTab_Variable_workspace_loc;

	public static String WRBuildPropertyTab_Variable_project_name;

	public static String WRBuildPropertyTab_Variable_project_loc;

	public static String WRBuildPropertyTab_Variable_resource_loc;

	public static String WRBuildPropertyTab_Variable_file_fullname;

	public static String WRBuildPropertyTab_Variable_file_basename;

	public static String WRBuildPropertyTab_Variable_file_extension;

	public static String WRBuildPropertyTab_Variable_container_name;

	public static String WRBuildPropertyTab_Variable_container_loc;

	/**
	 * Labels for the user build rules. A key that exists only in a locale file and not in the base
	 * file still needs a matching field here to be loaded at all.
	 */
	public static String WRBuildPropertyTab_User_Build_rules;

	public static String WRBuildPropertyTab_User_rule_build;

	public static String WRBuildPropertyTab_User_rule_rebuild;

	public static String WRBuildPropertyTab_User_rule_clean;

	public static String WRBuildPropertyTab_User_rule_build_folder;

	public static String WRBuildPropertyTab_User_rule_clean_folder;

	/**
	 * Wizard and page texts for target-centric contents. Like every group, they come from the one
	 * bundle named by BUNDLE_NAME; this class loads no other bundle.
	 */
	public static String WRTargetCentricContentWizard_Title;

	public static String WRTargetCentricContentManipulationPage_Title;

	public static String WRTargetCentricContentManipulationPage_Add_Error_title;

	public static String WRTargetCentricContentManipulationPage_Description;

	public static String WRTargetCentricContentManipulationPage_showAllProjects;

	public static String WRTargetCentricContentManipulationPage_WorkingSet;

	public static String WRTargetCentricContentManipulationPage_NoWorkingSet;

	public static String WRTargetCentricContentManipulationPage_Add_content;

	public static String WRTargetCentricContentManipulationPage_Add_container;

	public static String WRTargetCentricContentManipulationPage_Up;

	public static String WRTargetCentricContentManipulationPage_Down;

	public static String WRTargetCentricContentManipulationPage_Remove;

	public static String WRTargetCentricContentManipulationPage_Toggle_Recursion;

	public static String WRTargetCentricContentManipulationPage_ExpandAll;

	public static String WRTargetCentricContentManipulationPage_CollapseAll;

	public static String WRTargetCentricContentManipulationPage_filter_group;

	public static String WRTargetCentricContentManipulationPage_Workspace_label;

	public static String WRTargetCentricContentManipulationPage_Content_label;

	public static String WRTargetCentricContentManipulationPage_Attributes_are_readonly;

	/**
	 * The build target wizard texts, followed by those of its setup page. Both groups load in the
	 * same single pass when the class initializes.
	 */
	public static String WRBuildTargetWizard_Build_Target;

	public static String WRBuildTargetWizard_New_Build_Target;

	public static String WRBuildTargetWizard_Add_a_new_build_target_to;

	public static String WRBuildTargetWizard_Add_a_new_build_target;

	public static String WRSetupBuildTargetPage_User_defined;

	public static String WRSetupBuildTargetPage_Pass_build_target_to_next_level;

	public static String WRSetupBuildTargetPage_Use_default_content;

	public static String WRSetupBuildTargetPage_Select_a_project_or_folder_first;

	public static String WRSetupBuildTargetPage_Open_project_first;

	public static String WRSetupBuildTargetPage_No_build_support_available_to_setup_build_target;

	public static String WRSetupBuildTargetPage_Build_support_is_not_enabled_to_setup_build_target;

	public static String WRSetupBuildTargetPage_Attributes_are_readonly;

	public static String WRSetupBuildTargetPage_Build_target_name;

	public static String WRSetupBuildTargetPage_Build_tool;

	public static String WRSetupBuildTargetPage_Build_ouput_passing;

	public static String WRSetupBuildTargetPage_Lib_prefix_note;

	public static String WRSetupBuildTargetPage_No_build_target_will_be_created;

	public static String WRSetupBuildTargetPage_Enter_a_build_target_name;

	public static String WRSetupBuildTargetPage_Enter_a_build_target_output_name;

	public static String WRSetupBuildTargetPage_Build_target_name_already_exists;

	/**
	 * Long field names are fine: Java identifiers have no practical length limit, and NLS compares
	 * the whole key against the whole field name.
	 */
	public static String WRSetupBuildTargetPage_Build_target_name_already_exists_No_build_target_will_be_created;

	/**
	 * Import wizard texts. Error titles and warnings here are ordinary values; NLS attaches no
	 * severity or behaviour to a key based on its name.
	 */
	public static String WRImportBuildWizard_Error_getting_build_instance;

	public static String WRImportBuildWizard_Error_creating_makefile_template;

	public static String WRImportBuildWizard_Error_getting_project_directory;

	public static String WRImportBuildWizard_Clearing_Overridden_Attributes;

	public static String WRImportBuildWizard_Title;

	public static String WRImportBuildWizard_Title_warning_import;

	public static String WRImportBuildWizard_warning_macro_or_tool_not_found;

	public static String WRImportBuildWizard_warning_overwrite_existing_spec;

	/**
	 * Settings-page texts for the import wizard. Description_source also appears under
	 * WRImportBuildSpecsPage below; the two are distinct keys.
	 */
	public static String WRImportBuildSettingsPage_Title;

	public static String WRImportBuildSettingsPage_Description_source;

	public static String WRImportBuildSettingsPage_Source;

	public static String WRImportBuildSettingsPage_Default_Item_Label;

	public static String WRImportBuildSettingsPage_Select_a_project_first;

	public static String WRImportBuildSettingsPage_No_valid_project_type;

	public static String WRImportBuildSettingsPage_ClearOverriddenSettings;

	public static String WRImportBuildSettingsPage_ImportAllSettings;

	public static String WRImportBuildSettingsPage_ImportBuildSpecs;

	public static String WRImportBuildSettingsPage_CopyMakefiletemplate;

	public static String WRImportBuildSettingsPage_ImportBuildSettings;

	public static String WRImportBuildSettingsPage_NoImportFromDefaultBuildSettings;

	/**
	 * The specs page has its own Select_All and Deselect_All labels, and WRSetupBuildSpecsPage
	 * below has another pair. They are four separate keys that may carry different texts.
	 */
	public static String WRImportBuildSpecsPage_Title;

	public static String WRImportBuildSpecsPage_Description_source;

	public static String WRImportBuildSpecsPage_Select_All;

	public static String WRImportBuildSpecsPage_Deselect_All;

	public static String WRImportBuildSpecsPage_Error_no_MANAGED_BUILD_source;

	public static String WRImportBuildSpecsPage_Error_no_MANAGED_BUILD_project;

	public static String WRSetupBuildSpecsPage_Available_and_enabled_build_specs;

	public static String WRSetupBuildSpecsPage_Select_All;

	public static String WRSetupBuildSpecsPage_Deselect_All;

	public static String WRSetupBuildSpecsPage_Active_build_spec;

	public static String WRSetupBuildSpecsPage_Debug_Mode;

	public static String WRSetupBuildSpecsPage_If_no_build_spec_is_enabled_build_support_will_be_switched_off;

	/**
	 * Notes for the configurations page. Each variant of the note is a separate key, and the
	 * reading code picks whichever applies.
	 */
	public static String WRSetupConfigsPage_Active_configuration;

	public static String WRSetupConfigsPage_Manage_configurations_note;

	public static String WRSetupConfigsPage_Manage_build_and_indexer_configs_note;

	public static String WRSetupConfigsPage_Manage_build_configs_note;

	public static String WRSetupConfigsPage_Manage_indexer_configs_note;

	public static String WRSetupConfigsPage_No_configs_note;

	public static String WRSetupBuildSupportPage_Build_support;

	/**
	 * The run of five underscores in this name is part of the key, and the one after it has the
	 * same run. The bundle entry must match it exactly, underscores included, or the field
	 * receives the placeholder.
	 */
	public static String WRSetupBuildSupportPage_Managed_build_____integrated_build_support_based_on_makefile_templates;

	public static String WRSetupBuildSupportPage_User_defined_build_____external_build_support_based_on_existing_makefiles;

	public static String WRSetupBuildSupportPage_Disabled;

	public static String WRSetupBuildSupportPage_Build_command;

	public static String WRSetupBuildSupportPage_Build_path;

	public static String WRSetupBuildSupportPage_Enter_a_build_command;

	/**
	 * Texts for the tool-options reader, dialog and manager. Each has its own format and read
	 * error keys, so the three can report problems with different wording.
	 */
	public static String WRBuildToolOptionsReader_format_error;

	public static String WRBuildToolOptionsReader_treenode_empty_page_label;

	public static String WRBuildToolOptionsReader_default_btn_tooltip;

	public static String WRBuildToolOptionsDialog_title;

	public static String WRBuildToolOptionsDialog_error;

	public static String WRBuildToolOptionsDialog_label_flags_selector;

	public static String WRBuildToolOptionsDialog_label_option;

	public static String WRBuildToolOptionsDialog_error_read;

	public static String WRBuildToolOptionsManager_error_read;

	public static String WRBuildToolOptionsManager_error_file;

	public static String WRBuildToolOptionsManager_format_error;

	/**
	 * Build action texts. Several of them come in pairs made of a question and a button or choice
	 * label; every part is its own field.
	 */
	public static String WRBuildAction_Build_problems;

	public static String WRBuildAction_Error_building_project;

	public static String WRBuildAction_Build_Project;

	public static String WRBuildAction_WRTargetCentricTargetsMissing_Need_to_add_target;

	public static String WRBuildAction_WRTargetCentricTargetsMissing_Launch_wizard;

	public static String WRBuildAction_WRISPCalculationBuildListener_Need_to_calc_includes;

	public static String WRBuildAction_WRISPCalculationBuildListener_Launch_wizard;

	public static String WRBuildAction_Specify_manually;

	public static String WRBuildAction_Continue_with_build;

	public static String WRBuildAction_ChoiceDialogTitle;

	public static String WRBuildAction_InfoParallelBuild;

	/**
	 * Texts for single-file builds and spec or debug-mode selection. The spec list action and the
	 * drop-down action each declare a Select_Active_Build_Spec_and_Debug_Mode field; those are two
	 * keys.
	 */
	public static String WRBuildFileAction_Select_Target;

	public static String WRBuildFileAction_No_Target_Context;

	public static String WRBuildToolOptionsAction_Options;

	public static String WRBuildSpecListAction_Debug_Mode;

	public static String WRBuildSpecListAction_Select_Active_Build_Spec_and_Debug_Mode;

	public static String WRBuildSpecAction_Select_Active_Build_Spec;

	public static String WRDebugModeAction_Debug_Mode;

	public static String WRDebugModeAction_Build_using_Debug_Flags;

	public static String WRBuildSpecDropDownAction_Select_Active_Build_Spec_and_Debug_Mode;

	public static String WRBuildSpecDropDownAction_Build_Support_is_currently_not_enabled_for_this_project;

	public static String WRBuildSpecDropDownAction_More;

	/**
	 * Texts for the dialog that manages active build specs across projects, including the None,
	 * Debug and Non_Debug choice labels.
	 */
	public static String WRManageBuildSpecAction_None;

	public static String WRManageBuildSpecAction_Debug;

	public static String WRManageBuildSpecAction_Non_Debug;

	public static String WRManageBuildSpecAction_Projects;

	public static String WRManageBuildSpecAction_Expand_All;

	public static String WRManageBuildSpecAction_Collapse_All;

	public static String WRManageBuildSpecAction_Set_build_spec;

	public static String WRManageBuildSpecAction_Show_all_available;

	public static String WRManageBuildSpecAction_Set_debug_mode;

	public static String WRManageBuildSpecAction_Apply;

	public static String WRManageBuildSpecAction_Apply_Recursively;

	public static String WRManageBuildSpecAction_Manage_active_build_specs_and_debug_modes;

	/**
	 * Menu and toolbar texts, most of them paired as a label and a tooltip. A pair whose tooltip
	 * key is missing shows the placeholder only as the tooltip.
	 */
	public static String WRBuildActions_TargetCentricTargetAction;

	public static String WRBuildActions_TargetCentricTargetActionToolTip;

	public static String WRBuildActions_TargetCentricContentAction;

	public static String WRBuildActions_TargetCentricContentActionToolTip;

	public static String WRBuildActions_TargetCentricExcludesAction;

	public static String WRBuildActions_TargetCentricExcludesActionToolTip;

	public static String WRBuildActions_Build_enabled_specs;

	public static String WRBuildActions_Build_enabled_specs_tooltip;

	public static String WRBuildActions_Build_enabled_specs_no_specs_enabled;

	public static String WRBuildActions_Build_order;

	public static String WRBuildActions_Build_order_tooltip;

	public static String WRBuildActions_Rebuild_Build_Target;

	public static String WRBuildActions_rebuild_the_selected_Build_Target;

	public static String WRBuildActions_Build_Build_Target;

	public static String WRBuildActions_Build_the_selected_Build_Target;

	public static String WRBuildActions_Compile_file;

	public static String WRBuildActions_Build_the_selected_Build_File;

	public static String WRBuildActions_Build_file_Select_Target;

	public static String WRBuildActions_clean_Build_Target;

	public static String WRBuildActions_clean_the_selected_Build_Target;

	public static String WRBuildActions_Rebuild;

	public static String WRBuildActions_Build_clean_followed_by_a_all_in_selected_Projects;

	public static String WRBuildActions_Clean;

	public static String WRBuildActions_Build_clean_in_selected_Projects;

	public static String WRBuildActions_Generate_Includes;

	public static String WRBuildActions_Select_active_Build_Spec;

	public static String WRBuildActions_Manage_Active_Build_Specs;

	public static String WRBuildActions_Build_project;

	public static String WRBuildActions_Build_all_in_selected_Projects;

	public static String WRBuildActions_Build_Sub_Menu;

	public static String WRBuildActions_Build_Folder;

	public static String WRBuildActions_Build_all_in_selected_Folder;

	public static String WRBuildActions_Clean_Folder;

	public static String WRBuildActions_Build_clean_in_selected_Folder;

	/**
	 * Texts for the target OS wizard page: its title, description and one label.
	 */
	public static String WRTargetOSWizardPage_Title;

	public static String WRTargetOSWizardPage_Description;

	public static String WRTargetOSWizardPage_Target_Operating_System;

	/**
	 * Texts for the project-creation page. The three location choices each have a description and
	 * a tooltip key, six fields in all.
	 */
	public static String WRWizardNewProjectCreationPage_Location;

	public static String WRWizardNewProjectCreationPage_Project;

	public static String WRWizardNewProjectCreationPage_Location_Description_Workspace;

	public static String WRWizardNewProjectCreationPage_Location_Tooltip_Workspace;

	public static String WRWizardNewProjectCreationPage_Location_Description_External;

	public static String WRWizardNewProjectCreationPage_Location_Tooltip_External;

	public static String WRWizardNewProjectCreationPage_Location_Description_Linked;

	public static String WRWizardNewProjectCreationPage_Location_Tooltip_Linked;

	public static String WRWizardNewProjectCreationPage_Project_name;

	public static String WRWizardNewProjectCreationPage_WRL_Install_Path;

	public static String WRWizardNewProjectCreationPage_Directory;

	public static String WRWizardNewProjectCreationPage_browseLabel;

	public static String WRWizardNewProjectCreationPage_Select_folder;

	public static String WRWizardNewProjectCreationPage_WRLInstallDirectoryLabel;

	public static String WRWizardNewProjectCreationPage_directoryLabel;

	/**
	 * Location and name validation errors. The page shows whichever applies; this class only
	 * supplies the wording, with any argument markers left for the reader to fill.
	 */
	public static String WRWizardNewProjectCreationPage_locationError;

	public static String WRWizardNewProjectCreationPage_defaultLocationError;

	public static String WRWizardNewProjectCreationPage_projectNameEmpty;

	public static String WRWizardNewProjectCreationPage_WRLInstallPathEmpty;

	public static String WRWizardNewProjectCreationPage_projectLocationEmpty;

	public static String WRWizardNewProjectCreationPage_projectExistsMessage;

	public static String WRWizardNewProjectCreationPage_folderError;

	public static String WRWizardNewProjectCreationPage_readonlyError;

	public static String WRWizardNewProjectCreationPage_UNCNotSupportedError;

	public static String WRWizardNewProjectCreationPage_missingContentFolderError;

	public static String WRWizardNewProjectCreationPage_contentFolderClashError;

	public static String WRWizardNewProjectCreationPage_projectDirectoryExistsMessage;

	/**
	 * Build-defaults and link pages of the project wizard. Each page's labels are separate keys
	 * under that page's own prefix.
	 */
	public static String WRProjectWizardBuildDefaultsPage_Build_defaults_source;

	public static String WRProjectWizardBuildDefaultsPage_Use_workspace_defaults;

	public static String WRProjectWizardBuildDefaultsPage_From_existing_project;

	public static String WRProjectWizardLinkPage_Superproject;

	public static String WRProjectWizardLinkPage_Add_reference_to;

	public static String WRProjectWizardLinkPage_Referenced_subprojects;

	/**
	 * Step titles and descriptions of the project wizard. Most steps pair a short title field with
	 * a longer description field.
	 */
	public static String WRProjectWizard_New_Project;

	public static String WRProjectWizard_New;

	public static String WRProjectWizard_Creating_a_new_Wind_River_Workbench_project;

	public static String WRProjectWizard_Project_Structure;

	public static String WRProjectWizard_Specify_the_project_tree_structure_and_project_references;

	public static String WRProjectWizard_Build_Specs;

	public static String WRProjectWizard_Select_available_and_enabled_build_specs;

	public static String WRProjectWizard_Configurations;

	public static String WRProjectWizard_Select_active_configuration;

	public static String WRProjectWizard_Build_Target;

	public static String WRProjectWizard_Specify_a_build_target;

	public static String WRProjectWizard_Build_Defaults;

	public static String WRProjectWizard_Specify_the_build_defaults_source_either_from_a_template_or_an_existing_project;

	public static String WRProjectWizard_Build_Support;

	public static String WRProjectWizard_Choose_the_build_support_and_specify_the_build_command;

	public static String WRProjectWizard_Project;

	public static String WRProjectWizard_Create_a_new_project;

	public static String WRProjectWizard_Showing_project;

	public static String WRProjectWizard_An_error_occured_during_project_creation;

	/**
	 * Warning dialogs of the project wizard, each made of a title key and a message key.
	 */
	public static String WRProjectWizard_Build_without_defaults_title;

	public static String WRProjectWizard_Build_without_defaults_message;

	public static String WRProjectWizard_Managed_build_without_buildspecs_title;

	public static String WRProjectWizard_Managed_build_without_buildspecs_message;

	public static String WRProjectWizard_Error;

	/**
	 * Template selection and sample project texts. Progress texts and error texts are both plain
	 * values; nothing here reports progress itself.
	 */
	public static String WRTemplateSelectionWizardPage_Available_examples;

	public static String WRTemplateSelectionWizardPage_No_example_selected;

	public static String WRTemplateSelectionWizardPage_Information;

	public static String WRTemplateSelectionWizardPage_Location;

	public static String WRSampleProjectWizard_New_Project_Sample;

	public static String WRSampleProjectWizard_Sample_Project_Template;

	public static String WRSampleProjectWizard_Select_a_sample_project_template;

	public static String WRSampleProjectWizard_Sample_Project_Command;

	public static String WRSampleProjectWizard_Provide_sample_project_command_parameters;

	public static String WRSampleProjectWizard_Configuring_sample_project;

	public static String WRSampleProjectWizard_Building_sample_project;

	public static String WRSampleProjectWizard_Error_building_project;

	/**
	 * Build-type page texts, including the error title and info pairs for wizard lookup and
	 * creation. Each value is read only when the page uses the field, but all were loaded at class
	 * initialization.
	 */
	public static String WRGenericProjectWizardBuildTypePage_No_details_available;

	public static String WRGenericProjectWizardBuildTypePage_User_Defined;

	public static String WRGenericProjectWizardBuildTypePage_User_Defined_Info;

	public static String WRGenericProjectWizardBuildTypePage_None;

	public static String WRGenericProjectWizardBuildTypePage_None_Info;

	public static String WRGenericProjectWizardBuildTypePage_Build_Type;

	public static String WRGenericProjectWizardBuildTypePage_Select_the_build_type;

	public static String WRGenericProjectWizardBuildTypePage_Build_Type_;

	public static String WRGenericProjectWizardBuildTypePage_Description;

	public static String WRGenericProjectWizardBuildTypePage_Setup_information;

	public static String WRGenericProjectWizardBuildTypePage_Resulting_project_type;

	public static String WRGenericProjectWizardBuildTypePage_Uses_build_tool;

	public static String WRGenericProjectWizardBuildTypePage_No_build_types_available;

	public static String WRGenericProjectWizardBuildTypePage_Unknown;

	public static String WRGenericProjectWizardBuildTypePage_Wizard_specific;

	public static String WRGenericProjectWizardBuildTypePage_Error_finding_wizard;

	public static String WRGenericProjectWizardBuildTypePage_Error_finding_wizard_info;

	public static String WRGenericProjectWizardBuildTypePage_Error_creating_wizard;

	public static String WRGenericProjectWizardBuildTypePage_Error_creating_wizard_info;

	public static String WRGenericProjectWizardBuildTypePage_Error_mapping_build_type;

	public static String WRGenericProjectWizardBuildTypePage_license_error_text_wizard;

	/**
	 * Window titles for two project wizards. They are separate keys even though their names end
	 * alike.
	 */
	public static String WRGenericProjectWizard_New_Wind_River_Workbench_Project;

	public static String WRDefaultProjectWizard_New_Wind_River_Workbench_Project;

	public static String WRDefaultProjectWizard_Project;

	public static String WRDefaultProjectWizard_Create_a_new_project_with_the_specified_data;

	/**
	 * Texts for the build console manager, covering log-file size limits and write failures. The
	 * choice texts such as Backup, Delete and Continue are separate keys.
	 */
	public static String WRBuildConsoleManager_Question;

	public static String WRBuildConsoleManager_SaveAsDialog_overwriteQuestion;

	public static String WRBuildConsoleManager_Console_LogFileLocationError;

	public static String WRBuildConsoleManager_Console_LogFileMaxSize_Reached;

	public static String WRBuildConsoleManager_Console_LogFileMaxSize_Backup;

	public static String WRBuildConsoleManager_Console_LogFileMaxSize_Delete;

	public static String WRBuildConsoleManager_Console_LogFileMaxSize_Continue;

	public static String WRBuildConsoleManager_Console_LogFile_Cannot_Write_Title;

	public static String WRBuildConsoleManager_Console_LogFile_Cannot_Write;

	public static String WRBuildConsoleManager_Console_LogFile_Cannot_Write_Continue_Anyway;

	public static String WRBuildConsoleManager_Console_LogFileDeleteError;

	public static String WRBuildConsoleManager_Create_Backup_Text;

	public static String WRBuildConsoleManager_CancelBuild_label;

	public static String WRBuildConsoleManager_CancelBuild_tooltip;

	/**
	 * Labels and tooltips for console navigation and error scanning, one key each.
	 */
	public static String WRBuildConsoleGotoAnnotationAction_Next_Text;

	public static String WRBuildConsoleGotoAnnotationAction_Next_ToolTip;

	public static String WRBuildConsoleGotoAnnotationAction_Previous_Text;

	public static String WRBuildConsoleGotoAnnotationAction_Previous_ToolTip;

	public static String WRBuildConsoleScanErrorsAction_Text;

	public static String WRBuildConsoleScanErrorsAction_Tooltip;

	public static String WRBuildConsoleScanErrorsAction_NoErrorsFound;

	public static String WRBuildConsoleView_Editor_Copy_label;

	public static String WRBuildConsoleView_Editor_Copy_tooltip;

	public static String WRBuildConsoleView_Editor_SelectAll_label;

	public static String WRBuildConsoleView_Editor_SelectAll_tooltip;

	/**
	 * Texts for the build preference page. Error texts about size limits are stored as written;
	 * any numbers in them come from the bundle or from formatting done by the reader, not from
	 * this class.
	 */
	public static String WRBuildPrefPage_Log_To_File_error;

	public static String WRBuildPrefPage_Styles;

	public static String WRBuildPrefPage_Color;

	public static String WRBuildPrefPage_Bold;

	public static String WRBuildPrefPage_Regular_Expression;

	public static String WRBuildPrefPage_ErrorParsers;

	public static String WRBuildPrefPage_ErrorParsers_Up;

	public static String WRBuildPrefPage_ErrorParsers_Down;

	public static String WRBuildPrefPage_ErrorParsers_SelectAll;

	public static String WRBuildPrefPage_ErrorParsers_SelectNone;

	public static String WRBuildPrefPage_ErrorParsers_ProjectType;

	public static String WRBuildPrefPage_Clear_Console;

	public static String WRBuildPrefPage_Wrap_Lines;

	public static String WRBuildPrefPage_Wrap_Lines_Text;

	public static String WRBuildPrefPage_Error_Minimum_LineWrap_Size;

	public static String WRBuildPrefPage_Console_Size;

	public static String WRBuildPrefPage_Error_Maximum_Console_Size;

	public static String WRBuildPrefPage_Error_Minimum_Console_Size;

	public static String WRBuildPrefPage_Log_To_File;

	public static String WRBuildPrefPage_Console_LogFileSettings;

	public static String WRBuildPrefPage_Console_LogFileLocation;

	public static String WRBuildPrefPage_Console_LogFileLocation_Browse;

	public static String WRBuildPrefPage_Console_LogFileLocation_Browse_Text;

	public static String WRBuildPrefPage_Error_LogFileLocation;

	public static String WRBuildPrefPage_Console_LogFileMaxSize;

	public static String WRBuildPrefPage_Error_Maximum_File_Size;

	/**
	 * Labels for the extension preference page. Each extension kind has its own key.
	 */
	public static String WRBuildExtensionPrefPage_WRBuild_extensions;

	public static String WRBuildExtensionPrefPage_WRBuildInstrumentation;

	public static String WRBuildExtensionPrefPage_WRBuildProcessExtension;

	public static String WRBuildExtensionPrefPage_WRManagedBuildProcessExtension;

	public static String WRBuildExtensionPrefPage_WRBuilderContribution;

	public static String WRBuildExtensionPrefPage_Note;

	/**
	 * Console actions, each with a label and a tooltip. Keys ending in _Text and _label are
	 * treated alike; only the exact name has to match.
	 */
	public static String WRBuildConsoleGotoAction_Text;

	public static String WRBuildConsoleGotoAction_Select_Resource;

	public static String WRBuildConsoleGotoAction_ToolTip;

	public static String WRSaveBuildConsoleAction_label;

	public static String WRSaveBuildConsoleAction_tooltip;

	public static String WRSaveBuildConsoleAction_An_error_occured_while_saving_the_Build_Ouput;

	public static String WRSaveBuildConsoleAction_Save_Build_Ouput;

	public static String WRClearBuildConsoleAction_label;

	public static String WRClearBuildConsoleAction_tooltip;

	public static String WRBuildConsoleRunLastBuildAction_label;

	public static String WRBuildConsoleRunLastBuildAction_tooltip;

	/**
	 * Texts for the dialog that sets the number of jobs. Enter_a_number and Number_to_small are
	 * separate validation messages.
	 */
	public static String WRBuildConsoleConfigureJobsAction_Text;

	public static String WRBuildConsoleConfigureJobsAction_Tooltip;

	public static String WRBuildConsoleConfigureJobsAction_Dialog_title;

	public static String WRBuildConsoleConfigureJobsAction_Edit_Text;

	public static String WRBuildConsoleConfigureJobsAction_Enter_a_number;

	public static String WRBuildConsoleConfigureJobsAction_Number_to_small;

	public static String WRBuildConsoleView_User_Build_Arguments;

	public static String WRBuildConsoleDetailsAction_Text;

	public static String WRBuildConsoleDetailsAction_Tooltip;

	public static String WRBuildConsoleScrollLockAction_Text;

	public static String WRBuildConsoleScrollLockAction_Tooltip;

	public static String WRBuildConsoleTraceBuildRunAction_Trace_Build_Run;

	public static String WRBuildConsoleTraceBuildRunAction_Enable_Trace_Build_Run;

	public static String WRBuildConsoleToggleLinkAction_Text;

	public static String WRBuildConsoleToggleLinkAction_Tooltip;

	public static String WRBuildConsoleToggleJobsAction_Text;

	public static String WRBuildConsoleToggleJobsAction_Tooltip;

	/**
	 * Texts for bringing the console to the front. The link, label and three choices are five
	 * independent keys.
	 */
	public static String WRBuildPrefPage_Bring_console_on_top_pref_link;

	public static String WRBuildPrefPage_Bring_console_on_top_label;

	public static String WRBuildPrefPage_Bring_console_on_top_never;

	public static String WRBuildPrefPage_Bring_console_on_top_always;

	public static String WRBuildPrefPage_Bring_console_on_top_error;

	public static String WRTargetCentricTransfer_errorMessage;

	/**
	 * Texts for drag-and-drop in the navigator. Error titles, questions and answer labels sit side
	 * by side as plain fields.
	 */
	public static String WRNavigatorDropAdapterAssistant_sameSourceAndDestination;

	public static String WRNavigatorDropAdapterAssistant_destinationASubFolder;

	public static String WRNavigatorDropAdapterAssistant_title;

	public static String WRNavigatorDropAdapterAssistant_problemImporting;

	public static String WRNavigatorDropAdapterAssistant_canNotDropOntoSelf;

	public static String WRNavigatorDropAdapterAssistant_cancelled;

	public static String WRNavigatorDropAdapterAssistant_InvalidTarget;

	public static String WRNavigatorDropAdapterAssistant_problemsMoving;

	public static String WRNavigatorDropAdapterAssistant_problemsCopying;

	public static String WRNavigatorDropAdapterAssistant_question;

	public static String WRNavigatorDropAdapterAssistant_targetMustBeResource;

	public static String WRNavigatorDropAdapterAssistant_canNotDropIntoClosedProject;

	public static String WRNavigatorDropAdapterAssistant_resourcesCanNotBeSiblings;

	public static String WRNavigatorDropAdapterAssistant_canNotCopy;

	public static String WRNavigatorDropAdapterAssistant_canNotMove;

	public static String WRNavigatorDropAdapterAssistant_ok;

	public static String WRNavigatorDropAdapterAssistant_dropOperationError;

	public static String WRNavigatorDropAdapterAssistant_overwriteQuery;

	/**
	 * Two copy-name patterns, one taking two arguments and one taking one.
	 * WRCopyFilesAndFoldersOperation and WRPasteAction below declare pairs with the same endings;
	 * all six are separate keys, so the patterns can differ per prefix.
	 */
	public static String WRNavigatorDropAdapterAssistant_copyNameTwoArgs;

	public static String WRNavigatorDropAdapterAssistant_copyNameOneArg;

	public static String WRNavigatorDropAdapterAssistant_noBuildTool;

	public static String WRNavigatorDropAdapterAssistant_tgtContentAlreadyExists;

	public static String WRNavigatorDropAdapterAssistant_problemAddingTargetContents;

	public static String WRNavigatorDropAdapterAssistant_titleRecursiveAdd;

	public static String WRNavigatorDropAdapterAssistant_questionRecursiveAdd;

	/**
	 * The two answers to the recursive-add question are separate keys. Which answer was chosen is
	 * decided outside this class.
	 */
	public static String WRNavigatorDropAdapterAssistant_answerRecursive;

	public static String WRNavigatorDropAdapterAssistant_answerFlat;

	public static String WRNavigatorDropAdapterAssistant_AlreadyReferenced;

	public static String WRNavigatorDropAdapterAssistant_IncompatibleTypes;

	public static String WRNavigatorDropAdapterAssistant_Warning_Readonly_message;

	/**
	 * Texts for the copy action, the clipboard problem dialog and the copy-project operation.
	 */
	public static String WRCopyAction_title;

	public static String WRCopyAction_toolTip;

	public static String WRCopyToClipboardProblemDialog_title;

	public static String WRCopyToClipboardProblemDialog_message;

	public static String WRCopyProjectOperation_progressTitle;

	public static String WRCopyProjectOperation_copyFailedMessage;

	public static String WRCopyProjectOperation_copyFailedTitle;

	public static String WRCopyProjectOperation_internalError;

	public static String WRCopyProjectOperation_copyProject;

	/**
	 * Texts for the file and folder copy operation. The overwrite questions cover the merge, link
	 * and no-link cases as separate fields.
	 */
	public static String WRCopyFilesAndFoldersOperation_copyFailedTitle;

	public static String WRCopyFilesAndFoldersOperation_problemMessage;

	public static String WRCopyFilesAndFoldersOperation_operationTitle;

	public static String WRCopyFilesAndFoldersOperation_nameCollision;

	public static String WRCopyFilesAndFoldersOperation_internalError;

	public static String WRCopyFilesAndFoldersOperation_resourceExists;

	public static String WRCopyFilesAndFoldersOperation_overwriteQuestion;

	public static String WRCopyFilesAndFoldersOperation_overwriteMergeQuestion;

	public static String WRCopyFilesAndFoldersOperation_overwriteNoMergeLinkQuestion;

	public static String WRCopyFilesAndFoldersOperation_overwriteNoMergeNoLinkQuestion;

	public static String WRCopyFilesAndFoldersOperation_deepCopyQuestion;

	public static String WRCopyFilesAndFoldersOperation_deepMoveQuestion;

	public static String WRCopyFilesAndFoldersOperation_copyNameTwoArgs;

	public static String WRCopyFilesAndFoldersOperation_copyNameOneArg;

	public static String WRCopyFilesAndFoldersOperation_destinationAccessError;

	public static String WRCopyFilesAndFoldersOperation_destinationDescendentError;

	public static String WRCopyFilesAndFoldersOperation_overwriteProblem;

	public static String WRCopyFilesAndFoldersOperation_overwriteProblemTitle;

	public static String WRCopyFilesAndFoldersOperation_question;

	public static String WRCopyFilesAndFoldersOperation_importErrorDialogTitle;

	public static String WRCopyFilesAndFoldersOperation_inputDialogTitle;

	public static String WRCopyFilesAndFoldersOperation_inputDialogMessage;

	public static String WRCopyFilesAndFoldersOperation_nameExists;

	public static String WRCopyFilesAndFoldersOperation_nameMustBeDifferent;

	public static String WRCopyFilesAndFoldersOperation_sameSourceAndDest;

	public static String WRCopyFilesAndFoldersOperation_importSameSourceAndDest;

	public static String WRCopyFilesAndFoldersOperation_resourceDeleted;

	public static String WRCopyFilesAndFoldersOperation_missingPathVariable;

	public static String WRCopyFilesAndFoldersOperation_missingLinkTarget;

	/**
	 * Paste action texts, including prompts for renaming a pasted build target.
	 */
	public static String WRPasteAction_title;

	public static String WRPasteAction_toolTip;

	public static String WRPasteAction_build_target_title;

	public static String WRPasteAction_build_target_exists_overwrite;

	public static String WRPasteAction_build_target_nameMustBeDifferent;

	public static String WRPasteAction_build_target_exists;

	public static String WRPasteAction_build_target_name_input_message;

	public static String WRPasteAction_copyNameTwoArgs;

	public static String WRPasteAction_copyNameOneArg;

	public static String WRPasteAction_build_tool_missing_message;

	public static String WRPasteAction_build_tool_name;

	/**
	 * Labels and tooltips for the delete action, with a pair for each removal mode such as remove
	 * from target, exclude from target, remove exclude and remove reference.
	 */
	public static String WRDeleteResourceAction_text;

	public static String WRDeleteResourceAction_toolTip;

	public static String WRDeleteResourceAction_remove_from_target_text;

	public static String WRDeleteResourceAction_remove_from_target_toolTip;

	public static String WRDeleteResourceAction_exclude_from_target_text;

	public static String WRDeleteResourceAction_exclude_from_target_toolTip;

	public static String WRDeleteResourceAction_remove_exclude_text;

	public static String WRDeleteResourceAction_remove_exclude_toolTip;

	public static String WRDeleteResourceAction_remove_reference_text;

	public static String WRDeleteResourceAction_remove_reference_toolTip;

	/**
	 * Keys ending in 1 are for a single item and keys ending in N for several; each pair, such as
	 * title1 and titleN, needs both entries in the bundle.
	 */
	public static String WRDeleteResourceAction_title1;

	public static String WRDeleteResourceAction_titleN;

	public static String WRDeleteResourceAction_confirm1;

	public static String WRDeleteResourceAction_confirmN;

	public static String WRDeleteResourceAction_titleProject1;

	public static String WRDeleteResourceAction_titleProjectN;

	public static String WRDeleteResourceAction_confirmProject1;

	public static String WRDeleteResourceAction_confirmProjectN;

	public static String WRDeleteResourceAction_deleteContents1;

	public static String WRDeleteResourceAction_deleteContentsN;

	public static String WRDeleteResourceAction_doNotDeleteContents;

	public static String WRDeleteResourceAction_confirmLinkedResource1;

	public static String WRDeleteResourceAction_confirmLinkedResourceN;

	public static String WRDeleteResourceAction_readOnlyQuestion;

	public static String WRDeleteResourceAction_messageTitle;

	public static String WRDeleteResourceAction_outOfSyncError;

	public static String WRDeleteResourceAction_outOfSyncQuestion;

	public static String WRDeleteResourceAction_deletionExceptionMessage;

	public static String WRDeleteResourceAction_keepHistory;

	public static String WRDeleteResourceAction_deleteProblem;

	public static String WRDeleteResourceAction_deleteProjectFile;

	public static String WRDeleteResourceAction_deleteProjectFiles;

	/**
	 * Confirmation titles and questions for deleting, including and excluding build targets and
	 * their items. The single and multiple variants are separate pairs.
	 */
	public static String WRDeleteResourceAction_Confirm_Build_Target_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_delete;

	public static String WRDeleteResourceAction_Confirm_Multiple_Build_Target_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_delete_these_build_targets;

	public static String WRDeleteResourceAction_Confirm_Build_Target_Item_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_delete_item_from_the_Build_Target;

	public static String WRDeleteResourceAction_Confirm_Multiple_Build_Target_Item_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_delete_these_items_items_from_the_Build_Target;

	public static String WRDeleteResourceAction_Confirm_Build_Target_Exclude_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_include_item_for_the_Build_Target;

	public static String WRDeleteResourceAction_Confirm_Multiple_Build_Target_Exclude_Delete;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_include_these_items_for_the_Build_Target;

	public static String WRDeleteResourceAction_Confirm_Build_Target_Item_Exclude;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_exclude_item_exclude_item_from_the_Build_Target;

	public static String WRDeleteResourceAction_Confirm_Multiple_Build_Target_Item_Exclude;

	public static String WRDeleteResourceAction_Are_you_sure_you_want_to_exclude_these_items_exclude_these_items_from_the_Build_Target;

	/**
	 * Permission action texts: the read-only and writable labels, the attributes label and two
	 * problem texts.
	 */
	public static String WRPermissionAction_Set_ro;

	public static String WRPermissionAction_Set_wr;

	public static String WRPermissionAction_Attributes;

	public static String WRPermissionAction_problems_setting_attributes;

	public static String WRPermissionAction_problems;

	/**
	 * Texts for linking and unlinking projects, with a title and a tooltip key for each variant.
	 */
	public static String WRLinkProjectAction_References;

	public static String WRLinkProjectAction_Link_Project;

	public static String WRLinkProjectAction_Link_no_superprojects_info;

	public static String WRLinkProjectAction_Select_projects_to_link;

	public static String WRLinkProjectAction_Link_title;

	public static String WRLinkProjectAction_Link_tooltip;

	public static String WRLinkProjectAction_Unlink_title;

	public static String WRLinkProjectAction_Unlink_tooltip;

	public static String WRLinkProjectAction_Show_Super_title;

	public static String WRLinkProjectAction_Show_Super_tooltip;

	public static String WRLinkProjectAction_Show_Sub_title;

	public static String WRLinkProjectAction_Show_Sub_tooltip;

	public static String WRLinkProjectAction_Unlink_Super_title;

	public static String WRLinkProjectAction_Unlink_Super_tooltip;

	public static String WRLinkProjectAction_Unlink_Sub_title;

	public static String WRLinkProjectAction_Unlink_Sub_tooltip;

	public static String WRLinkProjectAction_Unlink_All_title;

	public static String WRLinkProjectAction_Unlink_All_tooltip;

	/**
	 * Label and tooltip for the action that opens the generic project wizard.
	 */
	public static String WRNewGenericProjectWizardAction_Text;

	public static String WRNewGenericProjectWizardAction_ToolTip;

	/**
	 * Texts for the open-shell action, including its error title and failure messages.
	 */
	public static String WROpenShellAction_text;

	public static String WROpenShellAction_tooltip;

	public static String WROpenShellAction_open_shell_label;

	public static String WROpenShellAction_see_preferences;

	public static String WROpenShellAction_open_dev_shell;

	public static String WROpenShellAction_available_plt;

	public static String WROpenShellAction_error_title;

	public static String WROpenShellAction_can_no_open_shell;

	public static String WROpenShellAction_internal_terminal_failure;

	/**
	 * Rename action texts. Checks such as nameMustBeDifferent are only wordings; the comparisons
	 * behind them are not part of this class.
	 */
	public static String WRRenameResourceAction_text;

	public static String WRRenameResourceAction_toolTip;

	public static String WRRenameResourceAction_inputDialogTitle;

	public static String WRRenameResourceAction_inputDialogMessage;

	public static String WRRenameResourceAction_checkTitle;

	public static String WRRenameResourceAction_readOnlyCheck;

	public static String WRRenameResourceAction_resourceExists;

	public static String WRRenameResourceAction_overwriteQuestion;

	public static String WRRenameResourceAction_progressMessage;

	public static String WRRenameResourceAction_problemTitle;

	public static String WRRenameResourceAction_nameMustBeDifferent;

	public static String WRRenameResourceAction_problemMessage;

	public static String WRRenameResourceAction_internalError;

	public static String WRRenameResourceAction_not_writable;

	public static String WRRenameResourceAction_project;

	/**
	 * Rename texts for build targets. The empty-name and existing-name messages are separate keys.
	 */
	public static String WRRenameTargetAction_A_Build_Target_with_that_name_already_exists;

	public static String WRRenameTargetAction_A_Build_Target_Item_with_that_name_already_exists;

	public static String WRRenameTargetAction_Build_Target_name_cannot_be_empty;

	public static String WRRenameTargetAction_Rename_Build_Target;

	public static String WRRenameTargetAction_Enter_the_new_Build_Target_name;

	public static String WRPlatformListDialog_dont_show_button;

	public static String WRPlatformListDialog_title;

	/**
	 * This is the last field. The static block that loads the bundle comes after it, so every
	 * field declared above is already in place when NLS assigns the texts.
	 */
	public static String WRPlatformListDialog_description;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Gets the message stored in the field named by the given key
	 * 
	 * @param key the field name
	 * @return the String, or null if there is no such field
	 */
	public static String getString(String key) {
		// A null key is filtered out before any reflection; passing it to getDeclaredField would
		// throw. Calling this static method also initializes the class first, so the static block
		// has loaded every text before the lookup runs.
		if (key != null) {
			// Any exception from the lookup ends in the empty catch and makes the method return
			// null. That includes NoSuchFieldException for an unknown name. Every field in this
			// class is a String, so the cast below cannot fail for a name that is found.
			try {
				// getDeclaredField searches only the fields declared by Messages itself, not those
				// of NLS, and matches case-sensitively. For example, "WRBuildPropertyTab_Add_btn"
				// finds its field, while "WRBuildPropertyTab_add_btn" throws NoSuchFieldException.
				// Each call repeats this reflective search; nothing is cached.
				Field field = Messages.class.getDeclaredField(key);
				// Passing null as the receiver works because the field is static. The result is
				// whatever the field holds now: the loaded text, the NLS placeholder if the bundle
				// lacked the key, or a value that some code assigned later.
				return (String) field.get(null);
			} catch (Exception e) {
				// unknown key: fall through to null
			}
		}
		// Reached for a null key or a failed lookup. A direct field read gives a placeholder
		// string when only the bundle key is missing. This method instead signals an unknown field
		// name with null, so anyone calling it must check for null before using the result.
		return null;
	}
}
