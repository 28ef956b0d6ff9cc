/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** An ad: id, name, length, position and whether it is tracked granularly. */
public class b {
    public String a, b;
    public Double c;
    public Long d;
    public Boolean e = false;
}
