/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.ah;

/** What the Marketing Cloud plugin asks of its host: to hear its errors, and to stop tracking when the server turns it off. */
public abstract class c {
    public abstract void a(com.adobe.primetime.va.a errorInfo);

    public abstract void b();
}
