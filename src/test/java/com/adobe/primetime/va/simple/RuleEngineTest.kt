/*
 * Checks RuleEngine and TaskScheduler with actions from b that append their names to ran; an
 * action can also halt the rule context it is given. The engine's actions from setActions wrap
 * each rule set that passes, one before and one after, and a halt stops both the set's remaining
 * actions and the closing one.
 */
package com.adobe.primetime.va.simple

import com.adobe.primetime.core.b
import com.adobe.primetime.core.d
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RuleEngineTest {
    private val ran = ArrayList<String>()
    private fun action(name: String, halt: Boolean = false) = b { context ->
        ran.add(name)
        if (halt) (context as RuleContext).haltProceed()
        null
    }

    @Test
    fun `a rule set runs its actions only when every condition gives its expected value, and a halt stops the rest`() {
        val engine = RuleEngine(d())
        engine.setActions(action("before"), action("after"))
        val flag = RuleContext().apply { setVariable("on", true) }
        val isOn = RuleCondition { (it as RuleContext).getVariable("on") == true }
        engine.addRuleSet(1, "on", listOf(RuleEngine.createRule(isOn, true, "must be on")), listOf(action("first"), action("second")))
        engine.addRuleSet(2, "off", listOf(RuleEngine.createRule(isOn, false, "must be off")), listOf(action("never")))
        engine.addRuleSet(3, "halting", emptyList(), listOf(action("halts", halt = true), action("skipped")))

        assertTrue(engine.evaluate(1, flag))
        assertFalse(engine.evaluate(2, flag))
        assertTrue(engine.evaluate(3, null))
        assertFalse(engine.evaluate(99, null))
        // Set 2's condition must give false but gives true, and set 99 does not exist, so neither
        // adds a name; set 3 halts before "skipped" and "after".
        assertEquals(listOf("before", "first", "second", "after", "before", "halts"), ran)
    }

    @Test
    fun `the scheduler runs only due tasks, once, and never a cancelled one`() {
        val scheduler = TaskScheduler(d())
        scheduler.scheduleTask(action("due"), 0)
        val cancelled = scheduler.scheduleTask(action("cancelled"), 0)
        scheduler.scheduleTask(action("later"), 60_000)
        scheduler.cancelTask(cancelled)
        scheduler.runDueTasks(scheduler.now())
        // The second run finds nothing due, so "due" ran once and "cancelled" never ran.
        scheduler.runDueTasks(scheduler.now())
        assertEquals(listOf("due"), ran)
        // Only the task due in a minute is left.
        assertEquals(1, scheduler.tasks.size)
        scheduler.cancelAll()
        assertEquals(null, scheduler.timer)
    }
}
