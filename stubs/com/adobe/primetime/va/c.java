/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va;

/** The generic plugin's config: whether it logs. */
public class c {
    public Boolean a = false;
}
