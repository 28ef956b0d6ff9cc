/*
 * Groups, under one id and name, the rules RuleEngine checks in order and the actions it runs when
 * all pass; both lists are kept as given.
 */
package com.adobe.primetime.va.simple;

import com.adobe.primetime.core.b;

import java.util.List;

public class RuleSet {
    public int ruleId;
    public String name;
    public List<Rule> conditions;
    public List<b> actions;

    public RuleSet(int ruleId, String name,
                   List<Rule> conditions, List<b> actions) {
        this.ruleId = ruleId;
        this.name = name;
        this.conditions = conditions;
        this.actions = actions;
    }
}
