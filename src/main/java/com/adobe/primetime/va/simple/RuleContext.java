/*
 * Carries the state of one RuleEngine evaluation: a variable map that conditions and actions can
 * share, the id of the rule set being run, and a proceed flag that an action can clear to stop
 * later actions.
 */
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

public class RuleContext {
    public Map<String, Object> variables;
    public boolean proceed;
    public int ruleId;

    public RuleContext() {
        // Starts true; RuleEngine also resets it before running actions.
        proceed = true;
        variables = new HashMap<String, Object>();
    }

    public Object getVariable(String name) {
        if (variables.get(name) != null)
            return variables.get(name);
        return null;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    /*
        Predicates to control rule execution
     */

    public void allowProceed() {
        proceed = true;
    }

    public void haltProceed() {
        proceed = false;
    }

    public boolean shouldProceed() {
        return proceed;
    }
}
