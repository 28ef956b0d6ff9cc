/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

/** What the video player plugin reads from its host: the ad break, ad, chapter, quality and video. */
public abstract class h {
    public abstract a a();

    public abstract b b();

    public abstract c c();

    public abstract d d();

    public abstract e e();
}
