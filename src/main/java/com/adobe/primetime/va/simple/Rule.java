/*
 * Pairs a condition with the result it must return to pass; RuleEngine logs the description on a
 * mismatch.
 */
package com.adobe.primetime.va.simple;

public class Rule {
    public RuleCondition condition;
    public boolean expected;
    public String description;

    public Rule(RuleCondition condition, boolean expected, String description) {
        this.condition = condition;
        this.expected = expected;
        this.description = description;
    }
}
