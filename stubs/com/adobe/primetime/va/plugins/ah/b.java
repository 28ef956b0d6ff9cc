/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.ah;

/** The Marketing Cloud plugin's config: tracking server, org id, SSL, app version, video platform, the SDK version it reports, and logging. */
public class b {
    public final String a;
    public final String b;
    public Boolean c = false;
    public String d, e, g;
    public boolean f;
    public Boolean i = false;

    public b(String trackingServer, String organizationId) {
        a = trackingServer;
        b = organizationId;
    }
}
