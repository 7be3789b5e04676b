package com.belretec.pb.core.api.build;

import java.util.List;

/**
 * Interface which must be used to generate the platform specific make
 * file snippets
 */
public interface IWRMakeGenerator {

    /**
     * Generates a single-entry variable and assigns the specified value to it
     * @param var the variable name
     * @param value the string value to be assigne
     * @return the expression
     */
    public String generateMacro(String var, String value);

    /**
     * Generates a single-line expression that ends the parsing of statements. E.g. endif in WRMake
     * @return the expression
     */
    public String generateFinalMacro(String var, String value);

    /**
     * Generates a multi-entry variable and assigns the elements of the specified collection
     * to it
     * @param var the variable name
     * @param elements the collection-based rvalue to be assigned
     * @param sep separator for distinguishing elements
     * @return the expression
     */
    public String generateMacro(String var, List<String> elements, int sep);

    /**
     * Generates a multi-line expression that ends the parsing of statements. E.g. endif in WRMake
     * @return the expression
     */
    public String generateFinalMacro(String var, List<String> elements,
	    int sep, boolean openGroup);

    /**
     * Generates a snippet used for tracing in the generated make file.
     */
    public String generateTraceMacro();

    /**
     * Generates equality check
     * @param left the left part of the conditional expression
     * @param right the right part of the conditional expression
     */
    public String equalConditional (String left, String right);

    /**
     * Generates inequality check
     * @param left the left part of the conditional expression
     * @param right the right part of the conditional expression
     */
    public String notEqualConditional (String left, String right);

    /**
     * Generates check for existence check
     * @param def the definition to check for
     */
    public String definedConditional (String def);

    /**
     * Generates check for non-existence
     * @param var the definition to check for
     */
    public String notDefinedConditional (String var);

    /**
     * Else and end markers close a block opened by one of the conditionals above.
     */
    public String elseCondition();

    public String endCondition();
}
