/*
 * Turns a usage string such as '<name> [-o <out>]' into a tree of parameter groups, and later
 * fills a command template from supplied arguments. parse runs a small Lexer through group, which
 * recurses on each '[' and calls createParameter on each '<'. createParameter reads that
 * parameter's settings from the Properties given at construction, under keys
 * 'parameter.<name>.<setting>', and hands them to a factory for the parameter's type. Names go
 * into a set shared by every parse call on the same instance, so each name may be defined only
 * once per parser. replace uses the same Lexer and special characters to substitute values and
 * drop optional sections that received none.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameter.EType;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterEntity;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterGroup;
import com.belretec.pb.core.api.project.WRTemplateProjectException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class WRTPParser {

    /**
     * These characters have syntactic meaning in both usage and command strings; a backslash
     * before any of them makes it literal.
     */
    private static final String SPECIAL_IN_COMMAND = "<>()[]{}|";

    private final Properties fProperties;

    private final Set<String> fParameterNames = new HashSet<String>();

    public WRTPParser(Properties props) {
        fProperties = props;
    }

    /**
     * The whole usage must be consumed: group stops at the first special character it does not
     * handle, and checkEnd rejects anything left, such as a stray ']' or '>'.
     */
    public IWRTemplateProjectParameterGroup parse(String usage) throws WRTemplateProjectException {
        Lexer lexer = new Lexer(usage.trim().toCharArray(), SPECIAL_IN_COMMAND);
        WRTPParameterGroup group = group(lexer, false);
        lexer.checkEnd();
        List<IWRTemplateProjectParameterEntity> elements = group.getElements();
        // When the usage is a single bracketed section, e.g. '[<a> <b>]', the optional group is
        // returned directly instead of a required wrapper that holds only it.
        if (elements.size() == 1) {
            IWRTemplateProjectParameterEntity element = elements.get(0);
            if (element instanceof IWRTemplateProjectParameterGroup) {
                return (IWRTemplateProjectParameterGroup) element;
            }
        }
        return group;
    }

    /**
     * Reads elements until a special character it does not handle, which it leaves for the caller:
     * ']' for a nested group, END at the top level. Ordinary characters such as spaces and literal
     * option text are skipped, since they define no parameter.
     */
    private WRTPParameterGroup group(Lexer lexer, boolean optional) throws WRTemplateProjectException {
        WRTPParameterGroup group = new WRTPParameterGroup(optional);
        loop: while (true) {
            int c = lexer.next();
            switch (c) {
                case '<': {
                    IWRTemplateProjectParameter parameter = createParameter(lexer);
                    // An enumeration inside an optional group must have an entry whose value is
                    // null, which createEnumeration builds from an empty 'value.N' setting.
                    if (optional && parameter.getType() == EType.ENUMERATION
                            && !parameter.getValuesForLabels().containsValue(null)) {
                        throw lexer.error("Enumeration '" + parameter.getName()
                            + "' does not specify label for default value");
                    }
                    // A flag at required level is wrapped in its own optional group, so leaving it
                    // unset does not make the enclosing group fail validation.
                    if (!optional && parameter.getType() == EType.FLAG) {
                        WRTPParameterGroup wrapper = new WRTPParameterGroup(true);
                        wrapper.add(parameter);
                        group.add(wrapper);
                    }
                    else {
                        group.add(parameter);
                    }
                    lexer.consume('>');
                    break;
                }
                case '[': {
                    WRTPParameterGroup nestedGroup = group(lexer, true);
                    lexer.consume(']');
                    // Empty brackets, or brackets holding only literal text, are rejected.
                    if (nestedGroup.getElements().isEmpty()) {
                        throw lexer.error("Optional group does not contain a parameter");
                    }
                    group.add(nestedGroup);
                    break;
                }
                default:
                    if (lexer.isSpecial(c)) {
                        lexer.pushBack(c);

                        break loop;
                    }
            }
        }
        return group;
    }

    private IWRTemplateProjectParameter createParameter(Lexer lexer) throws WRTemplateProjectException {
        String name = lexer.nonSpecial().trim();
        // Set.add returns false for a name this parser has already seen, in this parse call or an
        // earlier one.
        if (!fParameterNames.add(name)) {
            throw lexer.error("Duplicate parameter name '" + name + "'");
        }
        // Each recognised setting is removed from this map as it is read, so anything left at the
        // end is reported as unsupported.
        Map<String, String> pprops = extractParameterProperties(name);
        String label = pprops.remove("label");
        if (label == null || label.length() == 0) {
            label = name;
        }
        String typeString = pprops.remove("type");
        // Without a type setting a parameter is a STRING; the setting must match an EType constant
        // name exactly, case included.
        EType type = EType.STRING;
        if (typeString != null) {
            try {
                type = EType.valueOf(typeString);
            } catch (Exception e) {
                throw new WRTemplateProjectException("Illegal type for parameter '" + name + "'", e);
            }
        }
        IWRTemplateProjectParameter param;
        switch (type) {
            case STRING:
                param = createStringParameter(name, label, pprops);
                break;
            case INTEGER:
                param = createIntegerParameter(name, label, pprops);
                break;
            case FLAG:
                param = createFlag(name, label, pprops);
                break;
            case ENUMERATION:
                param = createEnumeration(name, label, pprops);
                break;
            default:
                // Every other type goes to the generic factory and takes no extra settings.
                param = IWRTemplateProjectParameter.Factory.createParameter(name, label, type);
        }
        String persist = pprops.remove("persistValue"); //$NON-NLS-1$
        String slot = pprops.remove("persistValueSlot"); //$NON-NLS-1$
        /*
         * If persist setting missing but slot specified, then assume that flag
         * is set. Otherwise use current setting.
         */
        if (persist == null && slot != null) {
            param.setPersistValue(true);
        }
        else {
            // Any value other than exactly 'true', e.g. 'TRUE' or 'yes', leaves persistence off.
            param.setPersistValue(Boolean.TRUE.toString().equals(persist));
        }
        param.setPersistenceSlot(slot);
        
        // Catches misspelled or misplaced settings, e.g. an 'instruction' given without a
        // 'pattern', which createStringParameter then never reads.
        if (pprops.size() != 0) {
            throw new WRTemplateProjectException("Unsupported properties for parameter '" + name + "': " + pprops.keySet().toString());
        }
        return param;
    }

    private Map<String, String> extractParameterProperties(String parameterName) {
        // For a parameter 'out', the key 'parameter.out.label' with value Output becomes the entry
        // label=Output; keys for other parameters are ignored.
        String prefix = "parameter." + parameterName + '.';
        Map<String, String> result = new HashMap<String, String>();
        for (Iterator<Object> iter = fProperties.keySet().iterator(); iter.hasNext(); ) {
            String k = iter.next().toString();
            if (k.startsWith(prefix)) {
                result.put(k.substring(prefix.length()), fProperties.getProperty(k));
            }
        }
        return result;
    }

    private IWRTemplateProjectParameter createEnumeration(String name, String label,
            Map<String, String> pprops) throws WRTemplateProjectException {
        Map<String, String> valuesForLabels = new LinkedHashMap<String, String>();
        String prefix = "value."; //$NON-NLS-1$
        // Items are read as value.1, value.2 and so on, stopping at the first index that has
        // neither a usable value nor a label, so a gap in the numbering ends the list. An empty
        // value becomes null, giving the default entry. Example: value.1=a, plus an empty value.2
        // with value.2.label=None, yields {a=a, None=null}.
        for (int i = 1; i < 10000; i++) {
            String vvalue = pprops.remove(prefix + i);
            String vlabel = pprops.remove(prefix + i + '.' + "label"); //$NON-NLS-1$
            if (vvalue != null && vvalue.length() == 0) {
                vvalue = null;
            }
            if (vlabel == null) {
                if (vvalue == null) {
                    break;
                }
                vlabel = vvalue;
            }
            // Labels are the map keys, so a repeated label replaces the earlier item's value but
            // keeps its position.
            valuesForLabels.put(vlabel, vvalue);
        }
        if (valuesForLabels.isEmpty()) {
            throw new WRTemplateProjectException("Missing enumeration items for parameter '" + name
                + "'");
        }
        return IWRTemplateProjectParameter.Factory.createEnumerationParameter(name, label,
            valuesForLabels);
    }

    private IWRTemplateProjectParameter createFlag(String name, String label,
            Map<String, String> pprops) throws WRTemplateProjectException {
        String value = pprops.remove("value"); //$NON-NLS-1$
        // A flag must have a non-empty 'value' setting.
        if (value == null || value.length() == 0) {
            throw new WRTemplateProjectException("Missing value for flag parameter '" + name + "'");
        }
        return IWRTemplateProjectParameter.Factory.createFlagParameter(name, label, value);
    }

    private IWRTemplateProjectParameter createStringParameter(String name, String label,
            Map<String, String> pprops) throws WRTemplateProjectException {
        String value = pprops.remove("pattern"); //$NON-NLS-1$
        if (value == null) {
            return IWRTemplateProjectParameter.Factory.createParameter(name, label, EType.STRING);
        }
        // The instruction is read only when a pattern exists.
        String instruction = pprops.remove("instruction"); //$NON-NLS-1$
        Pattern pattern;
        try {
            pattern = Pattern.compile(value);
        } catch (Exception e) {
            throw new WRTemplateProjectException("Invalid pattern for parameter '" + name + "': " + value, e);
        }
        return IWRTemplateProjectParameter.Factory.createStringParameter(name, label, pattern,
            instruction);
    }

    private IWRTemplateProjectParameter createIntegerParameter(String name, String label,
            Map<String, String> pprops) throws WRTemplateProjectException {
        String range = pprops.remove("range"); //$NON-NLS-1$
        if (range == null) {
            return IWRTemplateProjectParameter.Factory.createParameter(name, label, EType.INTEGER);
        }
        // The range has the form 'low,high', and a blank side means unbounded: '1,' gives 1 to
        // Long.MAX_VALUE, ',100' gives Long.MIN_VALUE to 100, and '5' with no comma is rejected.
        int idx = range.indexOf(',');
        if (idx < 0) {
            throw new WRTemplateProjectException("Invalid range for parameter '" + name + "': " + range);
        }
        String v1 = range.substring(0, idx).trim();
        String v2 = range.substring(idx + 1).trim();
        long low = Long.MIN_VALUE;
        long high = Long.MAX_VALUE;
        try {
            if (v1.length() > 0)
                low = Long.parseLong(v1);
            if (v2.length() > 0)
                high = Long.parseLong(v2);
        } catch (NumberFormatException e) {
            throw new WRTemplateProjectException("Invalid range for parameter '" + name + "': " + range, e);
        }
        // Equal bounds are allowed and admit exactly one value.
        if (low > high) {
            throw new WRTemplateProjectException("Invalid range for parameter '" + name + "': " + range);
        }
        return IWRTemplateProjectParameter.Factory.createIntegerParameter(name, label, low, high);
    }

    /**
     * Each '[' records the current output length. A ']' truncates the output back to the latest
     * recorded length, dropping that section, unless a substituted value has cleared the records
     * since. Example: 'run [-o <out>]' gives 'run -o x' with out=x, and 'run ' without it.
     */
    public String replace(String command, IWRTemplateProjectParameterGroup parameters,
            Map<String, String> arguments) throws WRTemplateProjectException {
        StringBuilder result = new StringBuilder();
        LinkedList<Integer> currentOptionalGroups = new LinkedList<Integer>();
        Lexer lexer = new Lexer(command.trim().toCharArray(), SPECIAL_IN_COMMAND);
        for (int c = lexer.next(); c != Lexer.END; c = lexer.next()) {
            switch (c) {
                case '<':
                    String var = lexer.nonSpecial().trim();
                    lexer.consume('>');
                    String value = arguments.get(var);
                    if (value != null) {
                        result.append(value);
                        // Clearing every record, not just the innermost, keeps all enclosing
                        // sections as well, since they now contain a value.
                        currentOptionalGroups.clear();
                    }
                    break;
                case '[':
                    currentOptionalGroups.add(result.length());
                    break;
                case ']':
                    if (!currentOptionalGroups.isEmpty()) {
                        result.setLength(currentOptionalGroups.removeLast());
                    }
                    break;
                default:
                    // Unescaped special characters such as '(' or '|' are dropped; escaped ones
                    // arrive tagged and are written as the plain character.
                    if (!lexer.isSpecial(c)) {
                        result.append(lexer.originalChar(c));
                    }
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Returns characters as ints, so END can be -1 and an escaped special character can carry
     * ESCAPED_MASK in its high bits; such tagged values never equal a special character and
     * therefore count as ordinary text.
     */
    private static class Lexer {
        private static final int END = -1;
        private static final int ESCAPED_MASK = 0xffff0000;
        private static final int ORIGINAL_MASK = 0x0000ffff;

        private final char[] fInput;
        private int fPosition;
        private final int fEnd;
        
        private final String fSpecial;

        public Lexer(char[] input, String special) {
            fInput = input;
            fPosition = 0;
            fEnd = input.length;
            fSpecial = special;
        }
        
        /**
         * A backslash followed by a special character returns that character tagged, and two
         * backslashes return one plain backslash. Any other escape, or a lone backslash at the
         * end, is an error; each escape consumes two input characters.
         */
        protected int next() throws WRTemplateProjectException {
            if (fPosition == fEnd) {
                return END;
            }
            char c = fInput[fPosition++];
            if (c == '\\') {
                if (fPosition == fEnd) {
                    throw error("Trailing backslash");
                }
                c = fInput[fPosition++];
                if (c == '\\') {
                    return c;
                }
                if (isSpecial(c)) {
                    return c | ESCAPED_MASK;
                }
                throw error("Illegal escape sequence");
            }
            return c;
        }
        
        protected void consume(char c) throws WRTemplateProjectException {
            if (next() != c) {
                throw error("Expected '" + c + "'");
            }
        }
        
        public void checkEnd() throws WRTemplateProjectException {
            int c = next();
            if (c != END) {
                throw unexpectedChar(c);
            }
        }

        public WRTemplateProjectException unexpectedChar(int c) {
            return error("Unexpected '" + originalChar(c) + "'");
        }
        
        /**
         * Steps back over what next just consumed: two characters for a tagged escape, one
         * otherwise, and nothing for END. It is only correct when called right after next returned
         * c.
         */
        protected void pushBack(int c) {
            if (c == END) {
                return;
            }
            fPosition--;
            if (originalChar(c) != c) {
                fPosition--;
            }
        }
        
        /**
         * Collects characters up to the next unescaped special character or the end, which is left
         * unread; escapes come back as their plain characters.
         */
        protected String nonSpecial() throws WRTemplateProjectException {
            StringBuilder buf = new StringBuilder();
            loop: while (true) {
                int c = next();
                if (isSpecial(c)) {
                    pushBack(c);
                    break loop;
                }
                 else {
                    buf.append(originalChar(c));
                }
            }
            return buf.toString();
        }

        public char originalChar(int c) {
            return (char) (c & ORIGINAL_MASK);
        }

        protected boolean isSpecial(int c) {
            // END counts as special so that reading loops stop at the end of input; a tagged value
            // is negative, so indexOf never finds it.
            return c == END || fSpecial.indexOf(c) >= 0;
        }
        
        protected WRTemplateProjectException error(String msg) {
            // The message ends with the input read so far, showing where parsing stopped.
            return new WRTemplateProjectException(msg + ": " + new String(fInput, 0, fPosition));
        }        
    }

}
