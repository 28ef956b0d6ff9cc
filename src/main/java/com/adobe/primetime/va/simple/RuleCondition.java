/*
 * Single test; RuleEngine calls it with the current RuleContext as the data argument.
 */
package com.adobe.primetime.va.simple;

public interface RuleCondition {
    boolean matches(Object data);
}
