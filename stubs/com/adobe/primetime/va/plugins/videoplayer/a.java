/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** An ad break: player name, name, position and start time. */
public class a {
    public String a, b;
    public Long c;
    public Double d;
}
