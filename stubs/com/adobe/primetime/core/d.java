/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.core;

import android.util.Log;

/** The heartbeat's logger: a for API calls, b for errors, c for warnings, d for debug. */
public class d {
    private boolean enabled;

    public void enable() { enabled = true; }

    public void disable() { enabled = false; }

    public void a(String tag, String message) { if (enabled) Log.i(tag, message); }

    public void b(String tag, String message) { if (enabled) Log.e(tag, message); }

    public void c(String tag, String message) { if (enabled) Log.w(tag, message); }

    public void d(String tag, String message) { if (enabled) Log.d(tag, message); }
}
