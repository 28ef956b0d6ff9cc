/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.core;

/** A callback: the rule engine's actions and the scheduler's tasks. */
public interface b {
    Object a(Object data);
}
