/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va;

/** An error a plugin reports: its message and its source. */
public class a {
    private final String message;
    private final String source;

    public a(String message, String source) {
        this.message = message;
        this.source = source;
    }

    public String a() { return message; }

    public String b() { return source; }
}
