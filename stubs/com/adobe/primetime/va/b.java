/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va;

import com.adobe.primetime.core.plugin.c;

import java.util.ArrayList;
import java.util.List;

/** The plugin that holds the session's other plugins until it is destroyed. */
public class b {
    public final List<c> plugins;
    public com.adobe.primetime.va.c config;

    public b(d adapter, List<c> plugins) {
        this.plugins = new ArrayList<>(plugins);
    }

    public void a(com.adobe.primetime.va.c config) {
        this.config = config;
    }

    public void b() {
        plugins.clear();
    }
}
