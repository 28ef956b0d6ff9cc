/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** A chapter: name, length, position and start time. */
public class c {
    public String a;
    public Double b, d;
    public Long c;
}
