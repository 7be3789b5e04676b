package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;

import java.util.Collections;
import java.util.Map;

/**
 * Representation of a flag parameter in a WRTemplateProjectModel
 * 
 */
public class WRTPParameterFlag extends WRTPParameter {

	private final String fValue;

	/**
	 * Creates a parameter.
	 * 
	 * @param name
	 *            internal name
	 * @param label
	 *            externalized name
	 * @param value
	 *            value of the flag
	 */
	public WRTPParameterFlag(String name, String label, String value) {
		super(name, label, IWRTemplateProjectParameter.EType.FLAG);

		fValue = value;
	}

	@Override
	protected String doValidate(String value) {
		// Only the exact flag value passes; the comparison is case-sensitive. If fValue is null,
		// no value passes.
		if (value.equals(fValue)) {
			return null;
		}

		return "'" + getLabel() + "' cannot have value: " + value;
	}

	@Override
	public Map<String, String> getValuesForLabels() {
		// return a map with as one entry, the label is also the key in
		// this case!
		return Collections.singletonMap(getLabel(), fValue);
	}

}
