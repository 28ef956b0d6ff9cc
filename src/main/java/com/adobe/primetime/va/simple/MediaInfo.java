/*
 * Plain mutable holder for one media item's fields; enabled and active start as false, all others
 * as null.
 */
package com.adobe.primetime.va.simple;

public class MediaInfo {
    public String id;
    public String type;
    public String source;
    public String label;
    public String owner;
    public Boolean enabled;
    public Boolean active;

    public MediaInfo() {
        enabled = active = false;
    }
}
