/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.videoplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The video player plugin: each call is a heartbeat, recorded as the event and what the host
 * gives at that moment (the video and its playhead, the ad break, ad or chapter name, the
 * bitrate).
 */
public class f implements com.adobe.primetime.core.plugin.c {
    public final h adapter;
    public g config;
    public final List<String> events = new ArrayList<>();
    public boolean destroyed;

    public f(h adapter) {
        this.adapter = adapter;
    }

    private void send(String event, String detail) {
        events.add(detail == null ? event : event + ":" + detail);
    }

    public void w1(g config) { this.config = config; }

    public void P1() { send("videoLoad", adapter.e() == null ? null : adapter.e().b); }

    public void N1() { send("sessionStart", adapter.e() == null ? null : adapter.e().c); }

    public void I1(com.adobe.primetime.core.b cleanup, boolean infoOnly) {
        send(infoOnly ? "complete" : "unload", null);
        cleanup.a(null);
    }

    public void K1() { send("play", String.valueOf(adapter.e().e)); }

    public void J1() { send("pause", String.valueOf(adapter.e().e)); }

    public void E1() { send("bufferStart", null); }

    public void D1() { send("bufferComplete", null); }

    public void M1() { send("seekStart", null); }

    public void L1() { send("seekComplete", null); }

    public void y1() { send("adBreakStart", adapter.a().b); }

    public void x1() { send("adBreakComplete", null); }

    public void B1() { send("adStart", adapter.b().b); }

    public void z1() { send("adComplete", null); }

    public void A1() { send("adSkip", null); }

    public void H1() { send("chapterStart", adapter.c().a); }

    public void F1() { send("chapterComplete", null); }

    public void G1() { send("chapterSkip", null); }

    public void Q1(String errorId) { send("error", errorId); }

    public void C1() { send("bitrateChange", adapter.d() == null ? null : String.valueOf(adapter.d().a)); }

    public void O1(String timedMetadata) { send("timedMetadata", timedMetadata); }

    public void R1() { destroyed = true; }
}
