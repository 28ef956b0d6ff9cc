/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.core.plugin;

/** A heartbeat plugin. */
public interface c {
}
