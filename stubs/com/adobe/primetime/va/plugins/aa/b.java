/* Stand-in for the Adobe media heartbeat SDK (vendor code, not served): only the members MediaHeartbeat calls, under the names it calls. */
package com.adobe.primetime.va.plugins.aa;

/** The analytics plugin's config: the channel and whether it logs; h() is the Marketing Cloud org id of the app's Adobe config, the setting adobe.marketingCloud.org. */
public class b {
    public String a;
    public Boolean b = false;

    public String h() {
        return System.getProperty("adobe.marketingCloud.org");
    }
}
