/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.ah;

/** The Marketing Cloud plugin: keeps its config; its adapter hears when tracking is turned off. */
public class a implements com.adobe.primetime.core.plugin.c {
    public final c adapter;
    public b config;

    public a(c adapter) {
        this.adapter = adapter;
    }

    public void o0(b config) { this.config = config; }
}
