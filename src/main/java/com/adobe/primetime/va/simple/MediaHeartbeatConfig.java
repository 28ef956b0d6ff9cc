package com.adobe.primetime.va.simple;

/**
 * The settings of one MediaHeartbeat: where heartbeats go, which channel, app version, video
 * platform and player they name, whether they go over SSL and whether the heartbeat logs.
 */
public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String ovp;
    public String playerName;
    public Boolean ssl = false;
    public Boolean debugLogging = false;
}
