package com.belretec.pb.core;

import org.eclipse.osgi.util.NLS;

/**
 * Contains message which are displayed to the user by the WR Core plug-in
 */
public class WRCoreMessages extends NLS {
    /** The bundle name */
    private static final String BUNDLE_NAME = "com.belretec.pb.core.WRCoreMessages"; //$NON-NLS-1$

    /** Error message read from the bundle */
    public static String WRBuild_no_makefile_template;
    /** Error message read from the bundle */
    public static String WRBuild_error_reading_makefile_template;
    /** Error message read from the bundle */
    public static String WRBuild_error_writing_makefile_template;

    /** Error message read from the bundle */
    public static String WRBuild_cant_create_makefile_dir;
    /** Error message read from the bundle */
    public static String WRBuild_cant_create_makefile;

    /** Progress message read from the bundle */
    public static String WRBuild_generating_makefiles_progress;
    /** Progress message read from the bundle */
    public static String WRBuild_generating_makefiles_start;
    /** Progress message read from the bundle */
    public static String WRBuild_generating_makefiles_finished;

    /** Static initializer for a resource bundle */
    static {
        // Fills each public static String field from the properties bundle named BUNDLE_NAME; a
        // field with no matching key in the bundle stays without its intended text.
        NLS.initializeMessages(BUNDLE_NAME, WRCoreMessages.class);
    }
}
