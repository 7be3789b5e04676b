package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.pb.core.api.project.WRTemplateProjectException;

import java.util.Collections;
import java.util.Map;

/**
 * Representation of a parameter in a WRTemplateProjectModel, this class is meant to be extended by concrete
 * implementations of the parameters.
 * 
 */
public abstract class WRTPParameter implements IWRTemplateProjectParameter {

	private final String fName;
	private final String fLabel;
	private final EType fType;
	/**
	 * false until set; fPersistenceSlot stays null until set.
	 */
	private boolean fPersistValue;
	private String fPersistenceSlot;

	/**
	 * Creates a parameter.
	 * 
	 * @param name
	 *            internal name
	 * @param label
	 *            externalized name
	 * @param type
	 *            of value of the parameter
	 */
	protected WRTPParameter(String name, String label, EType type) {
		fName = name;
		fLabel = label;
		fType = type;
	}
	
	/**
	 * Default value of parameter is false
	 * @return true if the parameter is an optional group, false otherwise (default)
	 */
	@Override
	public boolean isOptionalGroup() {
		return false;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getName() {
		return fName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getLabel() {
		return fLabel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final EType getType() {
		return fType;
	}
	
	/**
	 * The default implementation, returns an empty helper map.
	 */
	@Override
	public Map<String, String> getValuesForLabels() {
		return Collections.emptyMap();
	}

	@Override
	public final boolean isPersistValue() {
		return fPersistValue;
	}

	@Override
	public final void setPersistValue(boolean persistValue) {
		fPersistValue = persistValue;
	}
	
	@Override
	public String getPersistenceSlot() {
		return fPersistenceSlot;
	}

	@Override
	public void setPersistenceSlot(String persistenceSlot) {
		fPersistenceSlot = persistenceSlot;
	}

	/**
	 * Validates the string representation of the parameter value
	 * 
	 * @param value
	 *            the string value representation of the parameter value to
	 *            check
	 * @return null if the validation succeeds, otherwise a reason for failure
	 */
	protected abstract String doValidate(String value);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean validate(Map<String, String> values) throws WRTemplateProjectException {
		// The value is looked up by the internal name, not the label. A missing or null value
		// returns false without calling doValidate, so doValidate never sees null. A rejected
		// value throws with doValidate's message.
		String value = values.get(getName());

		if (value == null) {
			return false;
		}

		String msg = doValidate(value);
		if (msg == null) {
			return true;
		}

		throw new WRTemplateProjectException(msg);
	}
}
