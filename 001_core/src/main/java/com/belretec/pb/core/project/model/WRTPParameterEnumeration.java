package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Representation of parameter of enumeration type, which can be set to only one
 * of specific set values.
 * 
 */
public class WRTPParameterEnumeration extends WRTPParameter {

	private final Map<String, String> fValuesForLabel;

	/**
	 * Creates a parameter.
	 * 
	 * @param name
	 *            internal name
	 * @param label
	 *            externalized name
	 * @param valuesForLabel
	 *            set of values, which mapped label as key and value as a value.
	 */
	public WRTPParameterEnumeration(String name, String label, Map<String, String> valuesForLabel) {
		super(name, label, IWRTemplateProjectParameter.EType.ENUMERATION);

		// The caller's map is copied into an insertion-ordered, unmodifiable map, so later changes
		// to it are not seen and label order is kept.
		fValuesForLabel = Collections.unmodifiableMap(new LinkedHashMap<String, String>(valuesForLabel));
	}

	@Override
	protected String doValidate(String value) {
		// Accepted inputs are the map's values, not its labels. For example, {"Debug" -> "dbg"}
		// accepts "dbg" but not "Debug".
		if (fValuesForLabel.containsValue(value)) {
			return null;
		}

		return "'" + getLabel() + "' cannot have value: " + value;
	}

	@Override
	public Map<String, String> getValuesForLabels() {
		return fValuesForLabel;
	}
}
