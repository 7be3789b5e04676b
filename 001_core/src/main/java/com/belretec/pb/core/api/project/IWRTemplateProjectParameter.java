package com.belretec.pb.core.api.project;

import com.belretec.pb.core.project.model.WRTPParameterEnumeration;
import com.belretec.pb.core.project.model.WRTPParameterFlag;
import com.belretec.pb.core.project.model.WRTPParameterGeneric;
import com.belretec.pb.core.project.model.WRTPParameterInteger;
import com.belretec.pb.core.project.model.WRTPParameterString;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Representation for a project parameter.
 * 
 */
public interface IWRTemplateProjectParameter extends IWRTemplateProjectParameterEntity {

	/**
     * The parameter property <b>label</b> identified by the string "{@value}".
     */
	static final String PROPERTY_LABEL = "label";//NON-NLS-1

	/**
     * The parameter property <b>type</b> identified by the string "{@value}".
     */
	static final String PROPERTY_TYPE = "type";//NON-NLS-1

	/**
     * The parameter property <b>value</b> identified by the string "{@value}".
     * It may be integer, text or flag (true or false).
     */
	static final String PROPERTY_VALUE = "value";//NON-NLS-1

	/**
     * The parameter property <b>pattern</b> identified by the string "{@value}".
     */
	static final String PROPERTY_PATTERN = "pattern";//NON-NLS-1

	/**
     * The parameter property <b>range</b> identified by the string "{@value}".
     */
	static final String PROPERTY_RANGE = "range";//NON-NLS-1

	/**
     * The parameter property <b>instruction</b> identified by the string "{@value}".
     */
	static final String PROPERTY_INSTRUCTION = "instruction";//NON-NLS-1
	
	/**
     * True if the value of the parameter will be persisted, false otherwise.
     */
	static final String PROPERTY_PERSIST_VALUE = "persistValue";//NON-NLS-1

	/**
     * Slot name used to persist the value, if property {@link #PROPERTY_PERSIST_VALUE}
     * is set to <code>true</code>. May be empty or <code>null</code>.
     */
	static final String PROPERTY_PERSIST_VALUE_SLOT = "persistValueSlot";//NON-NLS-1
	
	/**
	 * Supported types
	 */
	enum EType {
		/**
		 * createParameter refuses FLAG and ENUMERATION, because those two types need extra data
		 * such as a value or a label map.
		 */
		STRING, INTEGER, FLAG, ENUMERATION, DIRECTORY, NEW_DIRECTORY, FILE, NEW_FILE, PROJECT_NAME, BSP
	};
	
	/**
	 * Factory
	 */
	class Factory {

		/**
		 * Creates a text parameter. For a list of supported property keys, see
		 * {@link #PROPERTY_LABEL} etc.
		 * 
		 * @param name parameter name. Never <code>null</code>.
		 * @param label label name. 
		 * @param pattern the logic pattern the value should match. May be <code>null</code>.
		 * @param errorInstruction the error message in case the pattern does not match. May be <code>null</code>.
		 * @return parameter
		 */
		public static IWRTemplateProjectParameter createStringParameter(final String name, final String label,
				final Pattern pattern, final String errorInstruction) {
			// Null pattern and null errorInstruction are allowed; createParameter passes both as
			// null for STRING.
			return new WRTPParameterString(name, label, pattern, errorInstruction);
		}
		
		/**
		 * Creates a integer parameter. For a list of supported property keys, see
		 * {@link #PROPERTY_LABEL} etc.
		 * 
		 * @param name parameter name. Never <code>null</code>.
		 * @param label label name.
		 * @param from lower bound, included
		 * @param to upper bound, included
		 * @return parameter
		 */
		public static IWRTemplateProjectParameter createIntegerParameter(final String name, final String label, final long from,
				final long to) {
			// Bounds are inclusive, so from equal to to accepts exactly one value.
			return new WRTPParameterInteger(name, label, from, to);
		}
		
		/**
		 * Creates a flag parameter, which is identified by the presence in the provided template specific args.
		 * For a list of supported property keys, see {@link #PROPERTY_LABEL} etc.
		 * 
		 * @param name the flag name, which identifies the flag in the argument list. Never <code>null</code>.
		 * @param label the label for the flag, which is displayed in the wizard. Never <code>null</code>.
		 * @param value the flag value.
		 * @return parameter
		 */
		public static IWRTemplateProjectParameter createFlagParameter(final String name, final String label, final String value) {
			// A flag counts as set when its name appears in the template arguments, and value is
			// what it stands for.
			return new WRTPParameterFlag(name, label, value);
		}
		
		/**
		 * Creates a enumeration parameter.
		 * 
		 * @param name parameter name. Never <code>null</code>.
		 * @param label label name. 
		 * @param valuesForLabels map with key = label, value = value.
		 * @return parameter
		 */
		public static IWRTemplateProjectParameter createEnumerationParameter(final String name, final String label,
				final Map<String, String> valuesForLabels) {
			// Map keys are labels shown to the user and map values are the stored values; for
			// example "Debug" maps to "dbg".
			return new WRTPParameterEnumeration(name, label, valuesForLabels);
		}

		/**
		 * Creates a parameter with the specified type. For a list of supported
		 * property keys, see {@link #PROPERTY_LABEL} etc.
		 * 
		 * @param type parameter type. Never <code>null</code>.
		 * @param name parameter name. Never <code>null</code>.
		 * @param label label name.
		 * @return parameter
		 */
		public static IWRTemplateProjectParameter createParameter(final String name, final String label, final EType type) {
			// Maps each type to a concrete class; only the types that need no extra data can be
			// built here.
			switch (type) {
				case STRING:
					// A string parameter with no pattern accepts any value, and without a pattern
					// no error instruction is needed.
					return createStringParameter(name, label, null, null);
				case INTEGER:
					// Full long range, so any value that parses as a long passes the range check.
					return createIntegerParameter(name, label, Long.MIN_VALUE, Long.MAX_VALUE);
				case FLAG:
					// Throws on purpose: a flag needs its value, which this signature does not
					// supply.
					throw new IllegalArgumentException("Use createFlagParameter(...) instead");
				case ENUMERATION:
					// Throws on purpose: an enumeration needs its label-to-value map.
					throw new IllegalArgumentException("Use createEnumerationParameter(...) instead");
			default:
				// The remaining types, such as DIRECTORY, FILE, PROJECT_NAME and BSP, are all
				// handled by the generic parameter.
				return new WRTPParameterGeneric(name, label, type);
			}
		}

		/**
		 * Copies properties from one parameter to another.
		 * 
		 * @param source the source parameter. Never <code>null</code>.
		 * @param target the target parameter. Never <code>null</code>.
		 */
		public static void copyStandardProperties(final IWRTemplateProjectParameter source, final IWRTemplateProjectParameter target) {
			// Only the persistence settings are copied; name, label, type and values stay as they
			// are on the target.
			target.setPersistValue(source.isPersistValue());
			// A null slot is copied as null, so the target then persists under its own parameter
			// name.
			target.setPersistenceSlot(source.getPersistenceSlot());
		}

	};

	/**
	 * Returns the parameter name.
	 * 
	 * @return the name.
	 */
	public String getName();

	/**
	 * Returns the label the parameter has been created with.
	 * 
	 * @return the label, may be <code>null</code>.
	 */
	public String getLabel();

	/**
	 * Returns the parameter type as enumeration.
	 * 
	 * @return the type. Never <code>null</code>.
	 */
	public EType getType();


	/**
	 * Returns the valuesForLabels map with key = label, value = value.
	 * 
	 * @return may be <code>null</code>.
	 */
	public Map<String, String> getValuesForLabels();

	/**
	 * Returns whether the value should persist in the future, i.e. for the next
	 * created projects.
	 * 
	 * @return <code>true</code> if this parameter shall occur
	 *         in the default arguments, <code>false</code> otherwise.
	 */
	public boolean isPersistValue();
	
	/**
	 * Sets the parameter to be persisted.
	 * 
	 * @param persistValue true gets persisted, false otherwise. 
	 */
	public void setPersistValue(final boolean persistValue);

	/**
	 * Returns the name used to persist the value.
	 * 
	 * @return the custom persistence slot. If <code>null</code>, the name of the parameter is used.
	 * @see #isPersistValue()
	 */
	public String getPersistenceSlot();
	
	/**
	 * Sets the name used to persist the value.
	 * 
	 * @param persistenceSlot
	 * @see #setPersistValue(boolean)
	 */
	public void setPersistenceSlot(final String persistenceSlot);
	
}
