package com.belretec.pb.core.build.extensions;

import org.eclipse.core.resources.IResource;

/**
 * The <code>IWRBuildInstrumentation</code> interface is used to contribute
 * changes to the build infrastructure command lines.
 * 
 */
public interface IWRBuildInstrumentation {
	/**
	 * Defines a standard build command
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int GENERIC_BUILD_COMMAND_TYPE = 0;
	/**
	 * Defines the make utility command
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int MAKE_COMMAND_TYPE = 1;
	/**
	 * Defines a generic build tool command. Note that this constant defines a
	 * general purpose build tool. For example, it can be a post-build command
	 * line.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int GENERIC_BUILD_TOOL_COMMAND_TYPE = 2;
	/**
	 * Defines a generic compiler command. Both C and C++ files use this
	 * command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int GENERIC_COMPILER_COMMAND_TYPE = 3;
	/**
	 * Defines a generic linker command. Both C and C++ projects use this
	 * command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int GENERIC_LINKER_COMMAND_TYPE = 4;
	/**
	 * Defines a generic archiver command used for creation of libraries.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int GENERIC_ARCHIVER_COMMAND_TYPE = 5;
	/**
	 * Defines an assembler command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ASSEMBLER_COMMAND_TYPE = 6;
	/**
	 * Defines a C compiler command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int C_COMPILER_COMMAND_TYPE = 7;
	/**
	 * Defines a C++ compiler command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int CPP_COMPILER_COMMAND_TYPE = 8;
	/**
	 * Defines a generic linker command
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int LINKER_COMMAND_TYPE = 9;
	/**
	 * Defines a C linker command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int C_LINKER_COMMAND_TYPE = 10;
	/**
	 * Defines a C++ linker command.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int CPP_LINKER_COMMAND_TYPE = 11;
	/**
	 * Defines an archiver command
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ARCHIVER_COMMAND_TYPE = 12;
	/**
	 * Defines an include path for compilation step
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ADDITIONAL_INCLUDE_TYPE = 13;
	/**
	 * Defines an additional library path for creating executable command line
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ADDITIONAL_LIBRARY_TYPE = 14;
	/**
	 * Defines an additional definitions for compilation
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ADDITIONAL_DEFINE_TYPE = 15;
	/**
	 * Defines an additional command-line options.
	 * 
	 * @see #provideInstrumentation(IResource, int, String)
	 */
	int ADDITIONAL_OPTION_TYPE = 16;

	/**
	 * Provides a command line addition for a specific tool when given the
	 * <code>IResource</code>.
	 * 
	 * @param resource
	 *            The build process resource.
	 * @param type
	 *            The command type.
	 * @param command
	 *            The command line.
	 */
	String provideInstrumentation(IResource resource, int type, String command);
}
