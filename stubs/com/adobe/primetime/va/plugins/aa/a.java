/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.aa;

import java.util.HashMap;
import java.util.Map;

/** The analytics plugin: keeps its config and the metadata of the video, ad and chapter that it is given. */
public class a implements com.adobe.primetime.core.plugin.c {
    public final c adapter;
    public b config;
    public Map<String, String> videoMetadata, adMetadata, chapterMetadata;

    public a(c adapter) {
        this.adapter = adapter;
    }

    public void K(b config) { this.config = config; }

    public b L() { return config; }

    public void M(HashMap<String, String> metadata) { adMetadata = metadata; }

    public void N(HashMap<String, String> metadata) { chapterMetadata = metadata; }

    public void O(HashMap<String, String> metadata) { videoMetadata = metadata; }
}
