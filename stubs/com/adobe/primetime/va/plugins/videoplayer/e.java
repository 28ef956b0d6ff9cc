/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** The video: player name, id, name, length, playhead, media type, stream type and whether it resumes. */
public class e {
    public String a, b, c, f, g;
    public Double d, e;
    public Boolean h = false;
}
