/*
 * Holds an ordered list of parameters and nested groups, built by add while parsing, and checks a
 * map of supplied values against them. A group is made optional or required at construction, and
 * validate recurses into nested groups through their own validate.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterEntity;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterGroup;
import com.belretec.pb.core.api.project.WRTemplateProjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WRTPParameterGroup implements IWRTemplateProjectParameterGroup {

    private final boolean fOptional;

    private final List<IWRTemplateProjectParameterEntity> fElements;

    public WRTPParameterGroup(boolean optional) {
        fOptional = optional;
        fElements = new ArrayList<IWRTemplateProjectParameterEntity>();
    }

    public boolean isOptionalGroup() {
        return fOptional;
    }

    public List<IWRTemplateProjectParameterEntity> getElements() {
        return Collections.unmodifiableList(fElements);
    }

    /**
     * Returns whether any element was taken, meaning its own validate returned true. A required
     * group, or an optional one with at least one element taken, must have every element whose
     * isOptionalGroup is false taken; otherwise the first such element is reported. Example: an
     * optional group with required parameters a and b throws for b when only a is supplied, and
     * returns false when neither is.
     */
    public final boolean validate(Map<String, String> values) throws WRTemplateProjectException {
        IWRTemplateProjectParameterEntity requiredNotTaken = null;
        boolean taken = false;
        for (Iterator<IWRTemplateProjectParameterEntity> iter = fElements.iterator(); iter.hasNext();) {
            IWRTemplateProjectParameterEntity entity = iter.next();
            if (entity.validate(values)) {
                taken = true;
            }
            else if (requiredNotTaken == null && !entity.isOptionalGroup()) {
                requiredNotTaken = entity;
            }
        }
        if ((taken || !fOptional) && requiredNotTaken != null) {
            // Only a parameter has a label to put in the message; a nested group is reported
            // generically.
            if (requiredNotTaken instanceof IWRTemplateProjectParameter) {
                IWRTemplateProjectParameter p = (IWRTemplateProjectParameter) requiredNotTaken;
                throw new WRTemplateProjectException(
                    1, "Required parameter '"
                        + p.getLabel() + "' is not specified");
            }
            else {
                throw new WRTemplateProjectException(1,
                    "A required parameter is not specified");
            }
        }
        return taken;
    }

    /**
     * Insertion order decides which missing element validate reports first.
     */
    public void add(IWRTemplateProjectParameterEntity entity) {
        fElements.add(entity);
    }

}
