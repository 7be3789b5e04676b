package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;

import java.util.regex.Pattern;

/**
 * A parameter with a string value, optionally checked against a pattern.
 * 
 */
public class WRTPParameterString extends WRTPParameter {

    /**
     * The validation pattern.
     */
    private final Pattern fValidator;

    /**
     * The instruction to the user in case of invalid value.
     */
    private final String fInstruction;

    public WRTPParameterString(String name, String label, Pattern validator, String errorInstruction) {
        super(name, label, IWRTemplateProjectParameter.EType.STRING);
        fValidator = validator;
        fInstruction = errorInstruction;
    }

    @Override
    protected String doValidate(String value) {
        // matches() needs the whole value to match, not just a part of it. Without a pattern any
        // value is accepted.
        if (fValidator != null && !fValidator.matcher(value).matches()) {
            // When an instruction is given, it replaces the raw pattern in the message.
            if (fInstruction == null) {
                return "'" + getLabel() + "' must match the pattern '" + fValidator.pattern() + "'";
            }
            else {
                return "Invalid value for '" + getLabel() + "': " + fInstruction;
            }
        }
        return null;
    }

}
