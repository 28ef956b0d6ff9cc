/*
 * Runs registered rule sets by numeric id. evaluate finds the set and checks its rules in order
 * against a RuleContext, stopping and logging at the first whose condition result differs from its
 * expected value. If all pass, it runs the optional beforeAction, then each action in list order
 * while the proceed flag stays set, then afterAction if the flag is still set. The returned
 * boolean says only whether the set existed and its rules passed, not whether actions were halted.
 */
package com.adobe.primetime.va.simple;

import com.adobe.primetime.core.b;
import com.adobe.primetime.core.d;

import java.util.ArrayList;
import java.util.List;

public class RuleEngine {
    public List<RuleSet> ruleSets;
    public d logger;
    public b beforeAction;
    public b afterAction;
    public String logTag = "MediaHeartbeat-RuleEngine";

    public RuleEngine(d logger) {
        if (logger == null) {
            throw new Error("Reference to the logger cannot be NULL.");
        }

        this.logger = logger;
        this.ruleSets = new ArrayList<RuleSet>();
    }

    public static RuleContext createContext() {
        return new RuleContext();
    }

    public static Rule createRule(RuleCondition condition, boolean expected, String desc) {
        return new Rule(condition, expected, desc);
    }

    /**
     * Linear scan; with duplicate ids the earliest added set wins, and an unknown id gives null.
     */
    public final RuleSet findRuleSet(int ruleId) {
        int numRuleSets = ruleSets.size();

        for (int i = 0; i < numRuleSets; i++) {
            if (ruleSets.get(i).ruleId == ruleId) {
                return ruleSets.get(i);
            }
        }

        return null;
    }

    public final void logRuleFailure(RuleSet rs, Rule r) {
        logger.b(logTag, rs.name + " -  " + r.description);
    }

    /**
     * A null context is replaced by a fresh one, and the context's rule id is set to ruleName
     * before any condition sees it.
     */
    public boolean evaluate(int ruleName, final RuleContext ruleContext) {
        RuleSet ruleSet = findRuleSet(ruleName);
        RuleContext c = ruleContext;
        boolean failure = false;

        if (ruleSet != null) {
            if (c == null) {
                c = new RuleContext();
            }

            c.setRuleId(ruleName);

            for (int i = 0; i < ruleSet.conditions.size(); i++) {
                Rule r = ruleSet.conditions.get(i);

                // Example: expected false and matches returning true gives failure true, so the
                // loop stops and later rules are not checked.
                failure = r.condition.matches(c) != r.expected;

                if (failure) {
                    logRuleFailure(ruleSet, r);
                    break;
                }
            }

            if (!failure) {
                // Resets the flag, since a reused context may still be halted from an earlier run.
                c.allowProceed();
                if (beforeAction != null) {
                    beforeAction.a(c);
                }

                for (int k = 0; k < ruleSet.actions.size(); k++) {
                    b action = ruleSet.actions.get(k);
                    // Checked before each action, so an action that calls haltProceed skips every
                    // action after it.
                    if (!c.shouldProceed()) {
                        logger.d(logTag, "Stopping actions for " + ruleSet.name);
                        break;
                    }
                    action.a(c);
                }

                if (afterAction != null && c.shouldProceed()) {
                    afterAction.a(c);
                }

                return true;
            } else {
                return false;
            }
        } else {
            logger.c(logTag, "No registered event found for ruleName "
                    + ruleName);
            failure = true;
        }

        // Reached only when no rule set was found, so this returns false.
        return !failure;
    }

    public void setActions(b beforeAction, b afterAction) {
        this.beforeAction = beforeAction;
        this.afterAction = afterAction;
    }

    /**
     * Appends without checking for an existing id.
     */
    public void addRuleSet(int ruleId, String name, List<Rule> conditions,
                           List<b> actions) {
        ruleSets.add(new RuleSet(ruleId, name, conditions, actions));
    }
}
