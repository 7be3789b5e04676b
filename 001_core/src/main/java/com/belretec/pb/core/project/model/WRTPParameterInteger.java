/*
 * Accepts a decimal long within the inclusive range given at construction, returning null when
 * valid and a message otherwise.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;

/**
 * A parameter value with integer number as value.
 * 
 */
public class WRTPParameterInteger extends WRTPParameter {

    /**
     * The minimal allowed value.
     */
    private final long fFrom;

    /**
     * The maximal allowed value.
     */
    private final long fTo;

    public WRTPParameterInteger(String name, String label, long from, long to) {
        super(name, label, IWRTemplateProjectParameter.EType.INTEGER);
        fFrom = from;
        fTo = to;
    }

    @Override
    protected String doValidate(String value) {
        try {
            long v = Long.parseLong(value);
            if (v < fFrom) {
                // Bounds are inclusive, so the message names the nearest value outside the range:
                // a lower bound of 1 reads 'must be greater than 0', and an upper bound of 10
                // gives 'must be less than 11'.
                return "'" + getLabel() + "' must be greater than " + (fFrom - 1);
            }
            if (v > fTo) {
                return "'" + getLabel() + "' must be less than " + (fTo + 1);
            }
            return null;
        }
        catch (NumberFormatException ex) {
            return "'" + value + "' is not a valid number.";
        }
    }

}
