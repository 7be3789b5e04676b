/* Stand-in for the vendor's install-registry plug-in's WRInstallRegistryPropertyTester: expression tests on platforms. */
package com.belretec.core.installregistry;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests properties of platforms in expressions. Property <code>wrPlatform</code> on an
 * {@link IWRInstallRegistry.IWRPlatform}: the first argument names the attribute
 * (<code>name</code>, <code>label</code>, <code>subType</code>, <code>type</code> or
 * <code>version</code>) and the expected value is a regular expression that must match it whole.
 */
public class WRInstallRegistryPropertyTester extends PropertyTester {

	/**
	 * Creates the tester.
	 */
	public WRInstallRegistryPropertyTester() {
	}

	/**
	 * Tests the <code>wrPlatform</code> property of a platform.
	 *
	 * @param receiver the receiver
	 * @param property the property name
	 * @param args the arguments
	 * @param expectedValue the expected value
	 * @return the result of the test, false for other receivers and properties
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if ("wrPlatform".equals(property) && receiver instanceof IWRInstallRegistry.IWRPlatform) { //$NON-NLS-1$
			return doTestWRPlatform((IWRInstallRegistry.IWRPlatform) receiver, args, expectedValue);
		}
		return false;
	}

	/**
	 * Tests an attribute of a platform against a regular expression.
	 *
	 * @param platform the platform, may be null
	 * @param args the arguments; the first names the attribute
	 * @param expectedValue the regular expression
	 * @return true if the attribute matches
	 */
	protected boolean doTestWRPlatform(IWRInstallRegistry.IWRPlatform platform, Object[] args, Object expectedValue) {
		if (platform == null || args.length == 0 || !(expectedValue instanceof String)) {
			return false;
		}
		String value;
		switch (String.valueOf(args[0])) {
			case "name": //$NON-NLS-1$
				value = platform.getName();
				break;
			case "label": //$NON-NLS-1$
				value = platform.getLabel();
				break;
			case "subType": //$NON-NLS-1$
				value = platform.getSubType();
				break;
			case "type": //$NON-NLS-1$
				value = platform.getType();
				break;
			case "version": //$NON-NLS-1$
				value = platform.getVersion();
				break;
			default:
				return false;
		}
		return value != null && value.matches((String) expectedValue);
	}
}
