/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va;

/** What the generic plugin asks of its host. */
public abstract class d {
}
