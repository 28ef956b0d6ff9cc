/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.aa;

/** What the analytics plugin asks of its host: to hear its errors. */
public abstract class c {
    public abstract void a(com.adobe.primetime.va.a errorInfo);
}
