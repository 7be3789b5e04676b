/* Stand-in for the vendor's runtime plug-in's Env: access to the process environment. */
package com.belretec.runtime.jni;

/**
 * Access to the environment of the running process.
 */
public class Env {

	private Env() {
	}

	/**
	 * Returns the value of an environment variable.
	 *
	 * @param name the variable name
	 * @return the value, or null if it is not set
	 */
	public static String getEnv(String name) {
		return System.getenv(name);
	}
}
