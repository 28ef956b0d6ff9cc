/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** The video player plugin's config: whether it logs. */
public class g {
    public Boolean a = false;
}
