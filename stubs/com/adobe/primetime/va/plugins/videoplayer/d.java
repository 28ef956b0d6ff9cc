/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** Playback quality: bitrate, fps, dropped frames and startup time. */
public class d {
    public Long a, c;
    public Double b, d;
}
