/* Stand-in for the TCF protocol's IToken (its bundle is not available here): identifies a pending command. */
package org.eclipse.tcf.protocol;

/**
 * Identifies a pending command of a communication channel.
 */
public interface IToken {
}
