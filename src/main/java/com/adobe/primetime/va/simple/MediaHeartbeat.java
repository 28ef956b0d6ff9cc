/*
 * Tracks one media playback session by turning each public track call into a numbered API code
 * that the RuleEngine checks against that code's rules before running its ordered handlers.
 * Handlers keep a per-session state map (session, media, ad break, ad, chapter, play/pause,
 * buffer, seek) and the current metadata objects and trackers, and pass each accepted transition
 * to videoPlayerPlugin; the adapters let the plugins read those trackers and the delegate's
 * playhead. trackSessionStart must come first: its handlers build the analytics, video player,
 * marketingCloud and generic plugins, and they halt the start when no organization id is found.
 * The first trackPlay is held back for a short wait so that a preroll ad break arriving within it
 * is tracked before content play. Every dispatch holds one lock, which the scheduled deferred play
 * also takes.
 */
package com.adobe.primetime.va.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All tracking state lives in public instance fields that the anonymous handlers below read and
 * write; the constructor runs resetFields and then registerApis, so every field holds its reset
 * value before any call is dispatched.
 */
public class MediaHeartbeat {
    /**
     * Holds the deferred first trackPlay; resetFields calls cancelAll on it, so a deferred play
     * scheduled in one session is not left pending for the next.
     */
    public TaskScheduler scheduler;
    public MediaDelegate delegate;
    public MediaHeartbeatConfig config;
    /**
     * Enabled or disabled once in the constructor according to config.debugLogging; every call
     * made on it passes className as the first argument.
     */
    public com.adobe.primetime.core.d logger;
    public RuleEngine ruleEngine;
    public String className;

    /**
     * Per-session flags keyed by TrackingState; resetFields replaces the whole map, and a key that
     * was never set reads as false through isStateEnabled.
     */
    public HashMap<TrackingState, Boolean> enabledStates;
    /**
     * The metadata objects currently tracked: each start handler stores the object it accepted,
     * and the matching complete or skip handler sets it back to null. The ad break, ad and chapter
     * objects are what the Different checks compare a new start against.
     */
    public VideoMetadata mediaObject, adBreakObject, adObject, chapterObject;
    /**
     * Plugin-facing views built by the start handlers: playerInfo from toVideoInfo at session
     * start, playbackTracker from the ad break, adTracker from the ad and chapterTracker from the
     * chapter. PlayerAdapter returns them to the plugin, so while that level is not open the
     * plugin receives null.
     */
    public com.adobe.primetime.va.plugins.videoplayer.e playerInfo;
    public com.adobe.primetime.va.plugins.videoplayer.a playbackTracker;
    public com.adobe.primetime.va.plugins.videoplayer.b adTracker;
    public com.adobe.primetime.va.plugins.videoplayer.c chapterTracker;
    /**
     * waitingForFirstPlay stays true until a first play, pause or AdBreakStart is handled;
     * playScheduled marks that the first trackPlay was already deferred and only resetFields
     * clears it; prerollTracking lasts from that deferral until playHandler runs; prerollAdBreak
     * marks an AdBreakStart received inside the wait. resetFields never touches trackingDisabled,
     * so it holds for the rest of the instance.
     */
    public boolean waitingForFirstPlay, playScheduled, prerollTracking, prerollAdBreak, trackingDisabled;
    /**
     * Handle returned by scheduler.scheduleTask for the deferred play and passed back to
     * cancelTask; null when nothing is scheduled.
     */
    public Object pendingPlayHandle;
    /**
     * Delay in milliseconds before a deferred first trackPlay runs; reset to 250, and replaced for
     * a session only by a Long under preroll_tracking_waiting_time.
     */
    public long prerollWaitingTime;
    /**
     * Copy of config.debugLogging taken in the constructor; logPlayerError checks it before
     * logging.
     */
    public Boolean loggingEnabled = false;

    // Keys for values stored in a rule context
    public String mediaObjectKey = "key_media_object";
    public String adBreakObjectKey = "key_adbreak_object";
    public String adObjectKey = "key_ad_object";
    public String chapterObjectKey = "key_chapter_object";
    public String timedMetadataObjectKey = "key_timed_metadata_object";
    public String customMetadataKey = "key_custom_metadata";
    public String errorIdKey = "key_error_id";
    public String timedMetadataName = "timedMetadata";

    /**
     * Built by sessionConfigHandler on each trackSessionStart and set to null by resetFields.
     * Every rule set whose handlers use them includes sessionActiveCheck, and Session is only
     * switched on at the end of sessionStartHandler, after they exist.
     */
    public com.adobe.primetime.va.plugins.aa.a analyticsPlugin;
    public com.adobe.primetime.va.plugins.videoplayer.f videoPlayerPlugin;
    public com.adobe.primetime.va.plugins.ah.a marketingCloudPlugin;
    public com.adobe.primetime.va.b genericPlugin;

    /**
     * FPlayPause is set by both playHandler and pauseHandler and is cleared only by resetFields,
     * so it records that some play or pause has been tracked this session; pendingPlayPauseHandler
     * reads it.
     */
    public enum TrackingState {
        Session, Media, AdBreak, Ad, Chapter, PlayPause, Buffer, Seek, FPlayPause
    }

    /**
     * Reads the flag set by disableTrackingHandler; the trackSessionStart and DisableTracking rule
     * sets pair it with false, and since resetFields leaves the flag alone, a disable lasts for
     * the life of this instance.
     */
    public RuleCondition trackingDisabledCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return trackingDisabled;
        }
    };

    /**
     * This and the following state checks ignore their argument and read enabledStates, so they
     * reflect what earlier handlers recorded rather than anything in the call's context.
     */
    public RuleCondition sessionActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Session);
        }
    };

    public RuleCondition mediaActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Media);
        }
    };

    public RuleCondition adActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Ad);
        }
    };

    public RuleCondition adBreakActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.AdBreak);
        }
    };

    public RuleCondition chapterActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Chapter);
        }
    };

    public RuleCondition playPauseActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.PlayPause);
        }
    };

    public RuleCondition playPauseInactiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return ! isStateEnabled(TrackingState.PlayPause);
        }
    };

    public RuleCondition bufferActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Buffer);
        }
    };

    public RuleCondition seekActiveCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return isStateEnabled(TrackingState.Seek);
        }
    };

    /**
     * Accepts any VideoMetadata under mediaObjectKey; an optional entry of the wrong type only
     * produces a log call and the check still returns true. sessionStartHandler repeats the same
     * instanceof tests and skips such entries, so an Integer waiting time, for example, leaves
     * prerollWaitingTime at 250.
     */
    public RuleCondition mediaObjectValidator = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            if (context.getVariable(mediaObjectKey) instanceof VideoMetadata) {
                VideoMetadata mediaObject = (VideoMetadata)context.getVariable(mediaObjectKey);
                if (mediaObject.get("resumed") != null &&
                    !(mediaObject.get("resumed") instanceof Boolean)) {
                    logger.c(className, "Ignoring value set for MediaResumed in MediaObject as we expect a valid Boolean value");
                }
                if (mediaObject.get("preroll_tracking_waiting_time") != null &&
                    !(mediaObject.get("preroll_tracking_waiting_time") instanceof Long)) {
                    logger.c(className, "Ignoring value set for PrerollTrackingWaitingTime in MediaObject as we expect a valid Long value");
                }
                if (mediaObject.get("media_standard_content_metadata") != null &&
                    !(mediaObject.get("media_standard_content_metadata") instanceof HashMap)) {
                    logger.c(className, "Ignoring value set for StandardMediaMetadata in MediaObject as we expect a valid HashMap instance");
                }
                return true;
            }
            return false;
        }
    };

    public RuleCondition adBreakObjectValidator = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            return context.getVariable(adBreakObjectKey) instanceof VideoMetadata;
        }
    };

    /**
     * Passes when no ad break is open, or when the new object does not match the open one through
     * VideoMetadata.matches. Repeating AdBreakStart with the same break is refused, while a
     * different break replaces the open one through the handler chain.
     */
    public RuleCondition adBreakDifferentCheck = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata adBreakMetadata = (VideoMetadata)context.getVariable(adBreakObjectKey);
            return adBreakObject == null || !adBreakObject.matches(adBreakMetadata);
        }
    };

    /**
     * Same pattern as mediaObjectValidator: a VideoMetadata ad object passes even when
     * granular_ad_tracking or media_standard_ad_metadata has the wrong type, and adStartHandler
     * then ignores those entries.
     */
    public RuleCondition adObjectValidator = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            if (context.getVariable(adObjectKey) instanceof VideoMetadata) {
                VideoMetadata adMetadata = (VideoMetadata)context.getVariable(adObjectKey);
                if (adMetadata.get("granular_ad_tracking") != null &&
                    !(adMetadata.get("granular_ad_tracking") instanceof Boolean)) {
                    logger.c(className, "Ignoring value set for GranularAdTracking in AdObject as we expect a valid Boolean value");
                }
                if (adMetadata.get("media_standard_ad_metadata") != null &&
                    !(adMetadata.get("media_standard_ad_metadata") instanceof HashMap)) {
                    logger.c(className, "Ignoring value set for StandardAdMetadata in MediaObject as we expect a valid HashMap instance");
                }
                return true;
            }
            return false;
        }
    };

    public RuleCondition adDifferentCheck = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata adMetadata = (VideoMetadata)context.getVariable(adObjectKey);
            return adObject == null || !adObject.matches(adMetadata);
        }
    };

    public RuleCondition chapterObjectValidator = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            return context.getVariable(chapterObjectKey) instanceof VideoMetadata;
        }
    };

    /**
     * Like the ad break and ad checks, this compares only against the object currently held, so
     * once ChapterComplete has nulled chapterObject the same chapter may be started again.
     */
    public RuleCondition chapterDifferentCheck = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata chapterMetadata = (VideoMetadata)context.getVariable(chapterObjectKey);
            return chapterObject == null || !chapterObject.matches(chapterMetadata);
        }
    };

    /**
     * Needs both a VideoMetadata under timedMetadataObjectKey and a String under its timedMetadata
     * entry; a missing entry or a non-String value fails the rule.
     */
    public RuleCondition timedMetadataValidator = new RuleCondition() {
        @Override
        public boolean matches(Object data) {
            RuleContext context = (RuleContext)data;
            if (context.getVariable(timedMetadataObjectKey) instanceof VideoMetadata) {
                VideoMetadata timedMetadata = (VideoMetadata)context.getVariable(timedMetadataObjectKey);
                return timedMetadata.get(timedMetadataName) instanceof String;
            }
            return false;
        }
    };

    /**
     * True when no ad break is open, or when an ad is open inside it. Example: AdBreak on and Ad
     * off gives false, so play, pause, buffer and seek calls made between the ads of a break fail;
     * with AdBreak off the result is true whatever Ad holds.
     */
    public RuleCondition adBreakOnlyCheck = new RuleCondition() {
        @Override
        public boolean matches(Object context) {
            return !isStateEnabled(TrackingState.AdBreak) || isStateEnabled(TrackingState.Ad);
        }
    };

    /**
     * Filters the custom map in place with removeNonStringEntries. The map in the context is the
     * copy made by trackSessionStart or trackEvent, so the caller's own map is not altered. The
     * handler runs before the start handler in each chain, so mergeMetadataMaps later receives
     * only String entries from this map.
     */
    public com.adobe.primetime.core.b customMetadataHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            if (context.getVariable(customMetadataKey) != null && context.getVariable(customMetadataKey) instanceof HashMap) {
                removeNonStringEntries((HashMap<?, ?>)context.getVariable(customMetadataKey));
            }
            return null;
        }
    };

    /**
     * Sets the flag read by trackingDisabledCheck; it is reached through code 20, which
     * disableAndEndSession dispatches.
     */
    public com.adobe.primetime.core.b disableTrackingHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object context) {
            logger.b(className, "#_cmdDisableTracking: ADBMediaHeartbeat Tracking Disabled Remotely.");
            trackingDisabled = true;
            return null;
        }
    };

    /**
     * Runs from the scheduler once the preroll wait has passed. It takes the same lock as dispatch
     * and tests waitingForFirstPlay again, because a pause or AdBreakStart may have cleared it in
     * the meantime. The flag is cleared before dispatching code 3, so this time playEventHandler
     * leaves the call alone and the trackPlay handlers run.
     */
    public com.adobe.primetime.core.b deferredPlayHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object context) {
            synchronized (lock) {
                if (waitingForFirstPlay) {
                    logger.d(className, "Executing deferred API:trackPlay.");
                    waitingForFirstPlay = false;
                    pendingPlayHandle = null;
                    RuleContext playContext = RuleEngine.createContext();
                    dispatch(3, playContext);
                }
            }
            return null;
        }
    };

    public com.adobe.primetime.core.b playEventHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            int rid = context.getRuleId();
            // Runs before every API call; holds back the first trackPlay to detect a preroll.
            if (waitingForFirstPlay) {
                // First trackPlay of the session: instead of running now, it is scheduled
                // prerollWaitingTime ms ahead and its context is halted. An AdBreakStart or pause
                // that arrives before any play simply ends the waiting, so nothing is deferred.
                if (!playScheduled) {
                    switch(rid) {
                        case 3: // API:trackPlay
                            logger.d(className, "Deferring API:trackPlay for " + prerollWaitingTime + " ms.");
                            playScheduled = true;
                            prerollTracking = true;
                            pendingPlayHandle = scheduler.scheduleTask(deferredPlayHandler, prerollWaitingTime);
                            context.haltProceed();
                            break;
                        case 6: // AdBreakStart
                            logger.d(className,
                                    "Received trackEvent(AdBreakStart) before first trackPlay.");
                            waitingForFirstPlay = false;
                            break;
                        case 4: // trackPause
                            logger.d(className, "Received trackPause before first trackPlay.");
                            waitingForFirstPlay = false;
                            break;
                    }
                } else {
                    // A play is already scheduled. An AdBreakStart now marks the break as a
                    // preroll, and a second trackPlay is dropped. Seek or buffer start cancels the
                    // timer but keeps waitingForFirstPlay true, so the matching complete event
                    // restarts the full wait. Example with the 250 ms default: trackPlay at 0,
                    // SeekStart at 100 and SeekComplete at 400 give a deferred play at 650.
                    switch (rid) {
                        case 6: // AdBreakStart
                            logger.d(className, "Received API:trackEvent(AdBreakStart) within " +
                                    prerollWaitingTime + " ms after API:trackPlay. We will track this as preroll AdBreak.");
                            scheduler.cancelTask(pendingPlayHandle);
                            pendingPlayHandle = null;
                            waitingForFirstPlay = false;
                            // prerollAdBreak lets pendingPlayPauseHandler start play at the first
                            // AdStart of this break; prerollTracking stays true to cover a break
                            // that ends with no ads.
                            prerollAdBreak = true;
                            break;
                        case 3: // trackPlay
                            logger.d(className,
                                    "Dropping API:trackPlay as we already have a API:trackPlay scheduled.");
                            context.haltProceed();
                            break;
                        case 4: // trackPause
                            logger.d(className,
                                    "Cancelling scheduled API:trackPlay because of API:trackPause call.");
                            scheduler.cancelTask(pendingPlayHandle);
                            pendingPlayHandle = null;
                            waitingForFirstPlay = false;
                            break;
                        case 14: // SeekStart
                        case 16: // BufferStart
                            logger.d(className,
                                    "Cancelling scheduled API:trackPlay because of SeekStart/BufferStart event");
                            scheduler.cancelTask(pendingPlayHandle);
                            pendingPlayHandle = null;
                            break;
                        case 15: // SeekComplete
                        case 17: // BufferComplete
                            logger.d(className,
                                    "Rescheduled API:trackPlay after SeekComplete/BufferComplete event");
                            pendingPlayHandle = scheduler.scheduleTask(deferredPlayHandler, prerollWaitingTime);
                            break;
                    }
                }
            }
            return null;
        }
    };

    /**
     * Second action given to setActions; it releases a play that was held back for a preroll. This
     * happens at the first AdStart of a preroll break, at any AdStart before a play or pause was
     * tracked, and when a preroll break ends or a seek or buffer completes with no play, pause,
     * seek or buffer still open. It calls playHandler directly, so the trackPlay rules are not
     * checked.
     */
    public com.adobe.primetime.core.b pendingPlayPauseHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            int rid = context.getRuleId();
            if (prerollAdBreak) {
                if (rid == 8) {
                    // playHandler sets FPlayPause, so the AdStart check below does not call it a
                    // second time for the same event.
                    playHandler.a(context);
                    prerollAdBreak = false;
                } else if (rid == 7) {
                    // End of AdBreak
                    prerollAdBreak = false;
                }
            }

            // AdStart before any play or pause was tracked
            if (rid == 8 && !isStateEnabled(TrackingState.FPlayPause)) {
                // Covers an AdBreakStart received before any trackPlay: waitingForFirstPlay was
                // cleared without deferring anything, so the first AdStart counts as the start of
                // play.
                playHandler.a(context);
            }

            // Play is still pending after an AdBreak, seek or buffer completed.
            if (!waitingForFirstPlay && prerollTracking && (rid == 17 || rid == 15 || rid == 7)
                    && !isStateEnabled(TrackingState.FPlayPause)
                    && !isStateEnabled(TrackingState.Buffer)
                    && !isStateEnabled(TrackingState.Seek)) {
                logger.d(className, "Executing pending API:trackPlay. This case most likely " +
                        "happens tracking Preroll AdBreak without any Ads.");
                // Example: trackPlay, then AdBreakStart within the wait and AdBreakComplete with
                // no AdStart. waitingForFirstPlay is false, prerollTracking is still true and
                // FPlayPause is unset, so code 7 triggers the held play.
                playHandler.a(context);
            }
            return null;
        }
    };

    /**
     * First handler of trackSessionStart; it builds this session's plugins in a fixed order. The
     * analytics plugin comes first because the organization id is read through it, and the generic
     * plugin comes last because it receives the list holding the others.
     */
    public com.adobe.primetime.core.b sessionConfigHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;

            // Clears anything left from an earlier session before mediaObject is stored;
            // getPttvSdkVersion reads that field while marketingCloudPlugin is being configured.
            resetFields();
            MediaHeartbeat.this.mediaObject = (VideoMetadata)context.getVariable(mediaObjectKey);

            ArrayList<com.adobe.primetime.core.plugin.c> plugins = new ArrayList<>();
            String marketingCloudOrgId = null;

            addAnalyticsPlugin(plugins);

            if (analyticsPlugin != null && analyticsPlugin.L() != null) {
                marketingCloudOrgId = analyticsPlugin.L().h();
            }
            // A null or empty id aborts the start: the fields are reset again, dropping the
            // plugins just built, and the context is halted so the chain goes no further and
            // sessionStartHandler is not run without plugins.
            if (marketingCloudOrgId == null || marketingCloudOrgId.length() == 0) {
                logger.b(className, "Marketing Cloud Organization ID is not defined in the json config");
                resetFields();
                context.haltProceed();
                return null;
            }

            addVideoPlayerPlugin(plugins);
            addMarketingCloudPlugin(plugins, marketingCloudOrgId);
            addEmptyPlugin(plugins);
            addGenericPlugin(plugins);

            return null;
        }
    };

    /**
     * Called by the analytics and marketingCloud adapters; it passes errorInfo.b() and
     * errorInfo.a() to the logger only when debug logging was on at construction.
     */
    public final void logPlayerError(com.adobe.primetime.va.a errorInfo) {
        if (loggingEnabled) {
            logger.b(errorInfo.b(), "ADBMediaHeartbeat Delegate Error: " + errorInfo.a());
        }
    }

    /**
     * Each add method follows one pattern: create an adapter, point it at this instance, build the
     * plugin's config from MediaHeartbeatConfig, construct the plugin around the adapter and
     * append it to the shared list. Here channel and debugLogging go into the config.
     */
    public final void addAnalyticsPlugin(ArrayList<com.adobe.primetime.core.plugin.c> plugins) {
        AnalyticsAdapter analyticsAdapter = new AnalyticsAdapter();
        analyticsAdapter.setOwner(this);

        com.adobe.primetime.va.plugins.aa.b analyticsConfig = new com.adobe.primetime.va.plugins.aa.b();
        analyticsConfig.a = config.channel;
        analyticsConfig.b = config.debugLogging;

        analyticsPlugin = new com.adobe.primetime.va.plugins.aa.a(analyticsAdapter);
        analyticsPlugin.K(analyticsConfig);

        plugins.add(analyticsPlugin);
    }

    public final void addVideoPlayerPlugin(ArrayList<com.adobe.primetime.core.plugin.c> plugins) {
        PlayerAdapter playerAdapter = new PlayerAdapter();
        playerAdapter.setOwner(this);

        com.adobe.primetime.va.plugins.videoplayer.g playerConfig = new com.adobe.primetime.va.plugins.videoplayer.g();
        playerConfig.a = config.debugLogging;

        videoPlayerPlugin = new com.adobe.primetime.va.plugins.videoplayer.f(playerAdapter);
        videoPlayerPlugin.w1(playerConfig);

        plugins.add(videoPlayerPlugin);
    }

    /**
     * Returns the toString of the a.__pttvsdkVersion entry, or null when there is no media object
     * or no such entry.
     */
    public final String getPttvSdkVersion() {
        if (mediaObject != null && mediaObject.get("a.__pttvsdkVersion") != null) {
            return mediaObject.get("a.__pttvsdkVersion").toString();
        }
        return null;
    }

    public final void addMarketingCloudPlugin(ArrayList<com.adobe.primetime.core.plugin.c> plugins, String marketingCloudOrgId) {
        MarketingCloudAdapter marketingCloudAdapter = new MarketingCloudAdapter();
        marketingCloudAdapter.setOwner(this);

        com.adobe.primetime.va.plugins.ah.b marketingCloudConfig = new com.adobe.primetime.va.plugins.ah.b(config.trackingServer, marketingCloudOrgId);
        marketingCloudConfig.i = config.debugLogging;
        marketingCloudConfig.c = config.ssl;
        // A missing ovp or appVersion becomes an empty string rather than null.
        marketingCloudConfig.e = config.ovp != null ? config.ovp : "";
        marketingCloudConfig.d = config.appVersion != null ? config.appVersion : "";

        String pttvsdkVersion = getPttvSdkVersion();
        // Only a non-empty version sets marketingCloudConfig.f and g; an empty string is treated
        // like a missing one.
        if (pttvsdkVersion != null && pttvsdkVersion.length() > 0) {
            marketingCloudConfig.f = true;
            marketingCloudConfig.g = pttvsdkVersion;
        }

        marketingCloudPlugin = new com.adobe.primetime.va.plugins.ah.a(marketingCloudAdapter);
        marketingCloudPlugin.o0(marketingCloudConfig);

        plugins.add(marketingCloudPlugin);
    }

    public final void addEmptyPlugin(ArrayList<com.adobe.primetime.core.plugin.c> plugins) {
    }

    /**
     * Instead of appending to the list, it hands the list to the generic plugin's constructor,
     * which is why sessionConfigHandler calls it last, after the other plugins are in the list.
     */
    public final void addGenericPlugin(ArrayList<com.adobe.primetime.core.plugin.c> plugins) {
        VideoInfoAdapter videoInfoAdapter = new VideoInfoAdapter();
        videoInfoAdapter.setOwner(this);

        com.adobe.primetime.va.c genericConfig = new com.adobe.primetime.va.c();
        genericConfig.a = config.debugLogging;

        genericPlugin = new com.adobe.primetime.va.b(videoInfoAdapter, plugins);
        genericPlugin.a(genericConfig);
    }

    /**
     * Last handler of trackSessionStart; it runs after the plugins exist and the custom map is
     * filtered. It turns the media object into playerInfo, applies the optional resumed and
     * waiting-time entries, sends merged content metadata to the analytics plugin, and only then
     * marks Session and Media active.
     */
    public com.adobe.primetime.core.b sessionStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata mediaObject = (VideoMetadata)context.getVariable(mediaObjectKey);
            MediaHeartbeat.this.mediaObject = mediaObject;

            playerInfo = mediaObject.toVideoInfo();
            playerInfo.a = config.playerName != null ? config.playerName : "";

            // Resumed
            if (mediaObject.get("resumed") != null
                    && mediaObject.get("resumed") instanceof Boolean) {
                playerInfo.h = (Boolean)mediaObject.get("resumed");
            }

            // Preroll Waiting Time
            if (mediaObject.get("preroll_tracking_waiting_time") != null
                    && mediaObject.get("preroll_tracking_waiting_time") instanceof Long) {
                // Example: a Long 2000 delays the first play by 2000 ms; 0 or a negative value
                // clears waitingForFirstPlay, so the first trackPlay runs at once with no preroll
                // detection.
                prerollWaitingTime = (Long)mediaObject.get("preroll_tracking_waiting_time");
                if (prerollWaitingTime <= 0) {
                    waitingForFirstPlay = false;
                }
            }

            // Custom Metadata
            Object customMetadata = context.getVariable(customMetadataKey);

            // Standard Metadata
            Object standardMetadata = mediaObject.get("media_standard_content_metadata");

            // Standard entries win over custom ones on a shared key; the stream type from
            // playerInfo.f is put last, so it overrides both.
            HashMap<String, String> universalMetadata = mergeMetadataMaps(standardMetadata,customMetadata);
            universalMetadata.put("a.media.streamType", playerInfo.f);
            analyticsPlugin.O(universalMetadata);

            videoPlayerPlugin.P1();
            videoPlayerPlugin.N1();

            setStateEnabled(TrackingState.Session, true);
            setStateEnabled(TrackingState.Media, true);
            return null;
        }
    };

    /**
     * Shared by trackSessionEnd and trackComplete; code 2 passes infoOnly as true to I1. The
     * cleanup object captures the current plugins, so resetHandler nulling the fields later does
     * not affect it. Media is set to false even when it was already off.
     */
    public com.adobe.primetime.core.b mediaStopHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            boolean infoOnly = ((RuleContext)data).getRuleId() == 2; // is trackComplete()?
            if (isStateEnabled(TrackingState.Media)) {
                videoPlayerPlugin.I1(new HeartbeatCleanup(genericPlugin, videoPlayerPlugin), infoOnly);
            }

            setStateEnabled(TrackingState.Media, false);
            return null;
        }
    };

    /**
     * First handler of trackSessionEnd. When trackComplete has already turned Media off, it resets
     * and halts, so the close handlers and mediaStopHandler do not run a second time for the same
     * media.
     */
    public com.adobe.primetime.core.b trackCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            if (!mediaActiveCheck.matches(context)) {
                // trackComplete already ended the media, so only the state is reset here.
                logger.d(className, "API:trackComplete has already cleaned up Heartbeat instance.");
                resetHandler.a(context);
                context.haltProceed();
            }
            return null;
        }
    };

    /**
     * Wraps resetFields so it can sit in a handler chain; in trackSessionEnd it runs last, after
     * the close handlers have used the plugins.
     */
    public com.adobe.primetime.core.b resetHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object context) {
            resetFields();
            return null;
        }
    };

    /**
     * Buffer and seek start call their plugin method without checking state; the duplicate-start
     * conditions in codes 14 and 16 prevent a second start while one is open.
     */
    public com.adobe.primetime.core.b bufferStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            videoPlayerPlugin.E1();
            setStateEnabled(TrackingState.Buffer, true);
            return null;
        }
    };

    /**
     * Reports to the plugin only when a buffer is open. This lets trackPlay include the handler
     * before playHandler: a play during buffering closes the buffer, and a play without one only
     * clears the flag.
     */
    public com.adobe.primetime.core.b bufferCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            if (isStateEnabled(TrackingState.Buffer)) {
                videoPlayerPlugin.D1();
            }
            setStateEnabled(TrackingState.Buffer, false);
            return null;
        }
    };

    public com.adobe.primetime.core.b seekStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            videoPlayerPlugin.M1();
            setStateEnabled(TrackingState.Seek, true);
            return null;
        }
    };

    /**
     * Same guard as bufferCompleteHandler; trackPlay runs this first, so a play after seeking
     * closes the open seek.
     */
    public com.adobe.primetime.core.b seekCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            if (isStateEnabled(TrackingState.Seek)) {
                videoPlayerPlugin.L1();
            }
            setStateEnabled(TrackingState.Seek, false);
            return null;
        }
    };

    /**
     * Reached through code 3 and also called directly by pendingPlayPauseHandler in the preroll
     * cases. Besides PlayPause it sets FPlayPause and ends prerollTracking, so the pending-play
     * checks stop firing after the first play.
     */
    public com.adobe.primetime.core.b playHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            videoPlayerPlugin.K1();
            setStateEnabled(TrackingState.PlayPause, true);
            setStateEnabled(TrackingState.FPlayPause, true);
            prerollTracking = false;
            return null;
        }
    };

    /**
     * Also sets FPlayPause, so a pause tracked before any play stops pendingPlayPauseHandler from
     * issuing a play at the next AdStart.
     */
    public com.adobe.primetime.core.b pauseHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            videoPlayerPlugin.J1();
            setStateEnabled(TrackingState.PlayPause, false);
            setStateEnabled(TrackingState.FPlayPause, true);
            return null;
        }
    };

    /**
     * Runs after adSkipHandler and adBreakCompleteHandler in code 6, so an open ad and ad break
     * are closed before the new break is stored. toPlayerInfo builds the tracker that
     * PlayerAdapter.a returns, carrying the configured player name or an empty string.
     */
    public com.adobe.primetime.core.b adBreakStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata adBreakMetadata = (VideoMetadata)context.getVariable(adBreakObjectKey);
            adBreakObject = adBreakMetadata;

            playbackTracker = adBreakMetadata.toPlayerInfo();
            playbackTracker.a = config.playerName != null ? config.playerName : "";
            videoPlayerPlugin.y1();
            setStateEnabled(TrackingState.AdBreak, true);
            return null;
        }
    };

    /**
     * Clears the break and its tracker first, and tells the plugin only when a break was open, so
     * trackSessionEnd and trackComplete can include it when no break exists.
     */
    public com.adobe.primetime.core.b adBreakCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            adBreakObject = null;
            playbackTracker = null;

            if (isStateEnabled(TrackingState.AdBreak)) {
                videoPlayerPlugin.x1();
            }
            setStateEnabled(TrackingState.AdBreak, false);
            return null;
        }
    };

    /**
     * Runs after adSkipHandler, which closes a previous ad, and after customMetadataHandler.
     * Merged standard and custom ad metadata go to analyticsPlugin.M, with any a.media.streamType
     * key dropped whichever map it came from.
     */
    @SuppressWarnings("unchecked")
    public com.adobe.primetime.core.b adStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata adMetadata = (VideoMetadata)context.getVariable(adObjectKey);
            adObject = adMetadata;
            adTracker = adMetadata.toAdInfo();

            // Granular Ad Tracking
            if (adMetadata.get("granular_ad_tracking") != null
                    && adMetadata.get("granular_ad_tracking") instanceof Boolean) {
                // Only a Boolean overrides adTracker.e; adObjectValidator has already logged other
                // types, and they are ignored here.
                adTracker.e = (Boolean)adMetadata.get("granular_ad_tracking");
            }

            // Custom Metadata
            Object customMetadata = context.getVariable(customMetadataKey);

            // Standard Metadata
            Object standardMetadata = adMetadata.get("media_standard_ad_metadata");

            HashMap<String, String> universalMetadata = mergeMetadataMaps(standardMetadata,customMetadata);

            // Remove streamType from Ad
            universalMetadata.remove("a.media.streamType");
            analyticsPlugin.M(universalMetadata);

            videoPlayerPlugin.B1();
            setStateEnabled(TrackingState.Ad, true);
            return null;
        }
    };

    public com.adobe.primetime.core.b adCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            adObject = null;
            adTracker = null;

            if (isStateEnabled(TrackingState.Ad)) {
                videoPlayerPlugin.z1();
            }
            setStateEnabled(TrackingState.Ad, false);
            return null;
        }
    };

    /**
     * Same as adCompleteHandler except that it calls A1. It leaves the plugin alone when no ad is
     * open, which is why codes 1, 2, 6, 7 and 8 place it first to close any open ad.
     */
    public com.adobe.primetime.core.b adSkipHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            adObject = null;
            adTracker = null;

            if (isStateEnabled(TrackingState.Ad)) {
                videoPlayerPlugin.A1();
            }
            setStateEnabled(TrackingState.Ad, false);
            return null;
        }
    };

    /**
     * Chapters have no standard metadata, so only the filtered custom map is merged.
     * chapterSkipHandler runs before this handler, so a previous chapter is closed as skipped.
     */
    @SuppressWarnings("unchecked")
    public com.adobe.primetime.core.b chapterStartHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata chapterMetadata = (VideoMetadata)context.getVariable(chapterObjectKey);
            chapterObject = chapterMetadata;
            chapterTracker = chapterMetadata.toSegmentInfo();

            // Custom Metadata
            Object customMetadata = context.getVariable(customMetadataKey);

            HashMap<String, String> universalMetadata = mergeMetadataMaps(null, customMetadata);
            // Remove streamType from Chapter
            universalMetadata.remove("a.media.streamType");
            analyticsPlugin.N(universalMetadata);

            videoPlayerPlugin.H1();
            setStateEnabled(TrackingState.Chapter, true);
            return null;
        }
    };

    /**
     * Mirrors adCompleteHandler for chapters: F1 on complete and G1 on skip, each called only when
     * a chapter is open.
     */
    public com.adobe.primetime.core.b chapterCompleteHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            chapterObject = null;
            chapterTracker = null;

            if (isStateEnabled(TrackingState.Chapter)) {
                videoPlayerPlugin.F1();
            }
            setStateEnabled(TrackingState.Chapter, false);
            return null;
        }
    };

    public com.adobe.primetime.core.b chapterSkipHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            chapterObject = null;
            chapterTracker = null;

            if (isStateEnabled(TrackingState.Chapter)) {
                videoPlayerPlugin.G1();
            }
            setStateEnabled(TrackingState.Chapter, false);
            return null;
        }
    };

    /**
     * A null or empty id is replaced by unknown_error_id before it reaches the plugin.
     */
    public com.adobe.primetime.core.b errorHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            String errorId = (String)((RuleContext)data).getVariable(errorIdKey);
            if (errorId == null || errorId.isEmpty()) {
                errorId = "unknown_error_id";
            }
            videoPlayerPlugin.Q1(errorId);
            return null;
        }
    };

    public com.adobe.primetime.core.b bitrateChangeHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            videoPlayerPlugin.C1();
            return null;
        }
    };

    /**
     * The validator has already required a String entry; the String obtained through
     * getTimedMetadata is what O1 receives.
     */
    public com.adobe.primetime.core.b timedMetadataHandler = new com.adobe.primetime.core.b() {
        @Override
        public Object a(Object data) {
            RuleContext context = (RuleContext)data;
            VideoMetadata timedMetadataObject = (VideoMetadata)context.getVariable(timedMetadataObjectKey);
            String timedMetadata = timedMetadataObject.getTimedMetadata();
            videoPlayerPlugin.O1(timedMetadata);
            return null;
        }
    };

    /**
     * Called by MarketingCloudAdapter.b. Both dispatches share one context and run inside a single
     * hold of the lock, so no API call can come between disabling tracking and ending the session.
     */
    public final void disableAndEndSession() {
        synchronized (lock) {
            RuleContext disableTrackingContext = RuleEngine.createContext();
            dispatch(20, disableTrackingContext); //disableTracking
            dispatch(1, disableTrackingContext); //trackSessionEnd
        }
    }

    /**
     * Maps each API code to its rules and ordered handlers: 0 session start, 1 session end, 2
     * complete, 3 play, 4 pause, 5 error, 6 to 19 the trackEvent codes and 20 disable. The boolean
     * beside each condition matches its message; for example, sessionActiveCheck with false
     * carries the already-in-session text. trackEvent, playEventHandler, pendingPlayPauseHandler
     * and mediaStopHandler compare raw numbers, so the codes must stay in step with them.
     */
    public final void registerApis() {
        // Both actions are installed for the engine as a whole rather than per code;
        // playEventHandler is the one that holds back the first trackPlay.
        ruleEngine.setActions(playEventHandler, pendingPlayPauseHandler);
        List<Rule> rules = new ArrayList<>();
        List<com.adobe.primetime.core.b> handlers = new ArrayList<>();

        // trackSessionStart
        rules.add(RuleEngine.createRule(trackingDisabledCheck, false, "MediaHeartbeat tracking is disabled for this publisher. " +
                "Please contact Adobe Representative to enable tracking."));
        rules.add(RuleEngine.createRule(sessionActiveCheck, false, "MediaHeartbeat is already in tracking session, " +
                "call trackSessionEnd to end current tracking session."));
        rules.add(RuleEngine.createRule(mediaObjectValidator, true, "VideoInfo passed into " +
                "trackSessionStart is invalid."));
        // Order matters: sessionConfigHandler builds the plugins and may halt,
        // customMetadataHandler filters the custom map, and sessionStartHandler then uses both.
        handlers.add(sessionConfigHandler);
        handlers.add(customMetadataHandler);
        handlers.add(sessionStartHandler);
        ruleEngine.addRuleSet(0, "API:trackSessionStart", rules, handlers);

        // trackSessionEnd
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, " +
                "call trackSessionStart to begin tracking session."));
        // Closes inner levels before outer ones, ad, then ad break, then chapter, then the media,
        // and resets only after that, because resetFields nulls the plugins the earlier handlers
        // call.
        handlers.add(trackCompleteHandler);
        handlers.add(adSkipHandler);
        handlers.add(adBreakCompleteHandler);
        handlers.add(chapterSkipHandler);
        handlers.add(mediaStopHandler);
        handlers.add(resetHandler);
        ruleEngine.addRuleSet(1, "API:trackSessionEnd", rules, handlers);

        // trackComplete
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        // Same closing order as trackSessionEnd but without resetHandler, so Session stays on and
        // trackSessionEnd still has to be called.
        handlers.add(adSkipHandler);
        handlers.add(adBreakCompleteHandler);
        handlers.add(chapterSkipHandler);
        handlers.add(mediaStopHandler);
        ruleEngine.addRuleSet(2, "API:trackComplete", rules, handlers);

        //Tracking Disabled
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(trackingDisabledCheck, false, "MediaHeartbeat tracking is disabled for this publisher. " +
                "Please contact Adobe Representative to enable tracking."));
        handlers.add(disableTrackingHandler);
        ruleEngine.addRuleSet(20, "DisableTracking", rules, handlers);

        // trackError
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, " +
                "call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, " +
                "call trackSessionStart to begin a new tracking session."));
        handlers.add(errorHandler);
        ruleEngine.addRuleSet(5, "API:trackError", rules, handlers);

        // trackPlay
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        // Play first closes any open seek and buffer, then tracks play.
        handlers.add(seekCompleteHandler);
        handlers.add(bufferCompleteHandler);
        handlers.add(playHandler);
        ruleEngine.addRuleSet(3, "API:trackPlay", rules, handlers);

        // trackPause
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        // Unlike play, pause is refused while a buffer or seek is open.
        rules.add(RuleEngine.createRule(bufferActiveCheck, false, "MediaHeartbeat is already tracking buffer events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.BufferStart)."));
        rules.add(RuleEngine.createRule(seekActiveCheck, false, "MediaHeartbeat is already tracking seek events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.SeekStart)."));
        handlers.add(pauseHandler);
        ruleEngine.addRuleSet(4, "API:trackPause", rules, handlers);

        // trackEvent(BufferStart)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        rules.add(RuleEngine.createRule(bufferActiveCheck, false, "MediaHeartbeat is already tracking buffer events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.BufferStart)."));
        rules.add(RuleEngine.createRule(seekActiveCheck, false, "MediaHeartbeat is already tracking seek events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.SeekStart)."));
        handlers.add(bufferStartHandler);
        ruleEngine.addRuleSet(16, "API:trackEvent(BufferStart)", rules, handlers);

        // trackEvent(BufferComplete)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        rules.add(RuleEngine.createRule(bufferActiveCheck, true, "MediaHeartbeat is currently not tracking buffer events, call trackEvent(MediaHeartbeat.Event.BufferStart) before BufferComplete."));
        handlers.add(bufferCompleteHandler);
        ruleEngine.addRuleSet(17, "API:trackEvent(BufferComplete)", rules, handlers);

        // trackEvent(SeekStart)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        rules.add(RuleEngine.createRule(seekActiveCheck, false, "MediaHeartbeat is already tracking seek events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.SeekStart)."));
        rules.add(RuleEngine.createRule(bufferActiveCheck, false, "MediaHeartbeat is already tracking buffer events. We got a duplicate call to trackEvent(MediaHeartbeat.Event.BufferStart)."));
        handlers.add(seekStartHandler);
        ruleEngine.addRuleSet(14, "API:trackEvent(SeekStart)", rules, handlers);

        // trackEvent(SeekComplete)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakOnlyCheck, true, "MediaHeartbeat is tracking an AdBreak but not tracking any Ad and will drop any calls to track player state (Play, Pause, Buffer or Seek) in this state."));
        rules.add(RuleEngine.createRule(seekActiveCheck, true, "MediaHeartbeat is currently not tracking seek events, call trackEvent(MediaHeartbeat.Event.SeekStart) before SeekComplete."));
        handlers.add(seekCompleteHandler);
        ruleEngine.addRuleSet(15, "API:trackEvent(SeekComplete)", rules, handlers);

        // trackEvent(AdBreakStart)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakObjectValidator, true, "AdBreakInfo passed into trackEvent(MediaHeartbeat.Event.AdBreakStart) is invalid."));
        rules.add(RuleEngine.createRule(adBreakDifferentCheck, true, "MediaHeartbeat is currently tracking the AdBreak passed into trackEvent(MediaHeartbeat.Event.AdBreakStart)."));
        // Any open ad and ad break are closed before the new break starts.
        handlers.add(adSkipHandler);
        handlers.add(adBreakCompleteHandler);
        handlers.add(adBreakStartHandler);
        ruleEngine.addRuleSet(6, "API:trackEvent(AdBreakStart)", rules, handlers);

        // trackEvent(AdBreakComplete)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakActiveCheck, true, "MediaHeartbeat is currently not tracking any AdBreak, call trackEvent(MediaHeartbeat.Event.AdBreakStart) to begin tracking AdBreak"));
        handlers.add(adSkipHandler);
        handlers.add(adBreakCompleteHandler);
        ruleEngine.addRuleSet(7, "API:trackEvent(AdBreakComplete)", rules, handlers);

        // trackEvent(AdStart)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakActiveCheck, true, "MediaHeartbeat is currently not tracking any AdBreak, call trackEvent(MediaHeartbeat.Event.AdBreakStart) to begin tracking AdBreak"));
        rules.add(RuleEngine.createRule(adObjectValidator, true, "AdInfo passed into trackEvent(MediaHeartbeat.Event.AdStart) is invalid."));
        rules.add(RuleEngine.createRule(adDifferentCheck, true, "MediaHeartbeat is currently tracking the AdBreak passed into trackEvent(MediaHeartbeat.Event.AdStart)."));
        handlers.add(adSkipHandler);
        handlers.add(customMetadataHandler);
        handlers.add(adStartHandler);
        ruleEngine.addRuleSet(8, "API:trackEvent(AdStart)", rules, handlers);

        // trackEvent(AdComplete)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakActiveCheck, true, "MediaHeartbeat is currently not tracking any AdBreak, call trackEvent(MediaHeartbeat.Event.AdBreakStart) to begin tracking AdBreak"));
        rules.add(RuleEngine.createRule(adActiveCheck, true, "MediaHeartbeat is currently not tracking any Ad, call trackEvent(MediaHeartbeat.Event.AdStart) to begin tracking Ad"));
        handlers.add(adCompleteHandler);
        ruleEngine.addRuleSet(9, "API:trackEvent(AdComplete)", rules, handlers);

        // trackEvent(AdSkip)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(adBreakActiveCheck, true, "MediaHeartbeat is currently not tracking any AdBreak, call trackEvent(MediaHeartbeat.Event.AdBreakStart) to begin tracking AdBreak"));
        rules.add(RuleEngine.createRule(adActiveCheck, true, "MediaHeartbeat is currently not tracking any Ad, call trackEvent(MediaHeartbeat.Event.AdStart) to begin tracking Ad"));
        handlers.add(adSkipHandler);
        ruleEngine.addRuleSet(10, "API:trackEvent(AdSkip)", rules, handlers);

        // trackEvent(ChapterStart)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(chapterObjectValidator, true, "ChapterInfo passed into trackEvent(MediaHeartbeat.Event.ChapterStart) is invalid."));
        rules.add(RuleEngine.createRule(chapterDifferentCheck, true, "MediaHeartbeat is currently tracking the Chapter passed into trackEvent(MediaHeartbeat.Event.ChapterStart)."));
        handlers.add(chapterSkipHandler);
        handlers.add(customMetadataHandler);
        handlers.add(chapterStartHandler);
        ruleEngine.addRuleSet(11, "API:trackEvent(ChapterStart)", rules, handlers);

        // trackEvent(ChapterComplete)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(chapterActiveCheck, true, "MediaHeartbeat is currently not tracking any Chapter, call trackEvent(MediaHeartbeat.Event.ChapterStart) to begin tracking Chapter"));
        handlers.add(chapterCompleteHandler);
        ruleEngine.addRuleSet(12, "API:trackEvent(ChapterComplete)", rules, handlers);

        // trackEvent(ChapterSkip)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(chapterActiveCheck, true, "MediaHeartbeat is currently not tracking any Chapter, call trackEvent(MediaHeartbeat.Event.ChapterStart) to begin tracking Chapter"));
        handlers.add(chapterSkipHandler);
        ruleEngine.addRuleSet(13, "API:trackEvent(ChapterSkip)", rules, handlers);

        // trackEvent(BitrateChange)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        handlers.add(bitrateChangeHandler);
        ruleEngine.addRuleSet(18, "API:trackEvent(BitrateChange)", rules, handlers);

        // trackEvent(TimedMetadataUpdate)
        rules = new ArrayList<>();
        handlers = new ArrayList<>();
        rules.add(RuleEngine.createRule(sessionActiveCheck, true, "MediaHeartbeat is not in tracking session, call trackSessionStart to begin tracking session."));
        rules.add(RuleEngine.createRule(mediaActiveCheck, true, "MediaHeartbeat has completed tracking session, call trackSessionStart to begin a new tracking session."));
        rules.add(RuleEngine.createRule(timedMetadataValidator, true, "TimedMetadata passed into trackEvent(MediaHeartbeat.Event.TimedMetadataUpdate) is invalid."));
        handlers.add(timedMetadataHandler);
        ruleEngine.addRuleSet(19, "API:trackEvent(TimedMetadataUpdate)", rules, handlers);

    }

    // Calls into the rule engine are serialized on lock.
    public final boolean dispatch(int apiCode, RuleContext context) {
        // The lock is reentrant, so deferredPlayHandler and disableAndEndSession can call this
        // while already holding it. The boolean from evaluate is returned, but the public track
        // methods ignore it.
        synchronized (lock) {
            return ruleEngine.evaluate(apiCode, context);
        }
    }

    public final void setStateEnabled(TrackingState name, boolean enabled) {
        enabledStates.put(name, enabled);
    }

    /**
     * A state that was never set, or any state after resetFields has replaced the map, reads
     * false; for example, isStateEnabled(Seek) stays false after a reset until seekStartHandler
     * runs.
     */
    public final boolean isStateEnabled(TrackingState name) {
        return (enabledStates.get(name) != null) ? enabledStates.get(name) : false;
    }

    /**
     * Returns everything per-session to its starting values, plugins included; trackingDisabled,
     * loggingEnabled and the configuration are kept. cancelAll comes first, so no deferred play
     * remains scheduled once the fields are cleared.
     */
    public final void resetFields() {
        scheduler.cancelAll();
        enabledStates = new HashMap<>();
        playerInfo = null;
        playbackTracker = null;
        adTracker = null;
        chapterTracker = null;
        mediaObject = adBreakObject = adObject = chapterObject = null;
        waitingForFirstPlay = true;
        prerollWaitingTime = 250;
        playScheduled = false;
        prerollTracking = false;
        pendingPlayHandle = null;
        prerollAdBreak = false;
        analyticsPlugin = null;
        videoPlayerPlugin = null;
        marketingCloudPlugin = null;
        genericPlugin = null;
    }

    /**
     * Keys are gathered first and removed afterwards, because removing from a HashMap while
     * iterating its keySet throws ConcurrentModificationException. Example: {"a":"x", "":"y",
     * 5:"z", "b":7} keeps only "a".
     */
    public final void removeNonStringEntries(HashMap<?, ?> hashmap) {
        ArrayList<Object> keysToRemove = new ArrayList<>();
        for (Object key : hashmap.keySet()) {
            if (!(key instanceof String) || ((String)key).isEmpty()) {
                keysToRemove.add(key);
                continue;
            }
            if (!(hashmap.get(key) instanceof String)) {
                keysToRemove.add(key);
                continue;
            }
        }
        for (Object key : keysToRemove) {
            hashmap.remove(key);
        }
    }

    /**
     * Custom entries go in first, and standard entries overwrite them on the same key: custom
     * {genre: drama} with standard {genre: news} gives news. The standard map is filtered in
     * place, so the map held in the metadata object loses its non-String entries; the custom map
     * is copied as it stands, after customMetadataHandler has filtered it. A null or non-HashMap
     * argument is skipped.
     */
    @SuppressWarnings("unchecked")
    public final HashMap<String, String> mergeMetadataMaps(Object standardMetadataPrimary,
                                                      Object customMetadataSecondary) {
        HashMap<String, String> combinedMetadata = new HashMap<>();
        if (customMetadataSecondary != null && customMetadataSecondary instanceof HashMap) {
            combinedMetadata.putAll((HashMap<String, String>)customMetadataSecondary);
        }
        if (standardMetadataPrimary != null && standardMetadataPrimary instanceof HashMap) {
            removeNonStringEntries((HashMap<String, String>)standardMetadataPrimary);
            combinedMetadata.putAll((HashMap<String, String>)standardMetadataPrimary);
        }
        return combinedMetadata;
    }

    /**
     * Guards every rule-engine evaluation. It is created in the constructor, after the field
     * initializers have built the handlers that use it, but those handlers only touch it when
     * invoked.
     */
    public final Object lock;

    /**
     * Creates a MediaHeartbeat instance.
     *
     * @param delegate Delegate that supplies playback data and the current playhead.
     * @param heartbeatConfig Configuration for this instance.
     */
    public MediaHeartbeat(MediaDelegate delegate, MediaHeartbeatConfig heartbeatConfig) {
        if (delegate == null) {
            throw new Error("MediaHeartbeatDelegate cannot be NULL");
        }
        if (heartbeatConfig == null) {
            throw new Error("MediaHeartbeatConfig cannot be NULL");
        }
        this.delegate = delegate;
        this.config = heartbeatConfig;
        lock = new Object();
        logger = new com.adobe.primetime.core.d();
        className = this.getClass().getSimpleName();
        // config.debugLogging is stored in loggingEnabled and tested in one step. logPlayerError reads the
        // same flag.
        if (loggingEnabled = heartbeatConfig.debugLogging) {
            logger.enable();
        } else {
            logger.disable();
        }
        // ruleEngine and scheduler must exist before resetFields, which calls scheduler.cancelAll(), and
        // before registerApis, which registers on ruleEngine.
        ruleEngine = new RuleEngine(logger);
        scheduler = new TaskScheduler(logger);
        // After this call waitingForFirstPlay is true and prerollWaitingTime is 250, the defaults
        // the first session starts from.
        resetFields();
        registerApis();
    }

    /**
     * Creates an object describing the media asset.
     *
     * @param name Name of the media
     * @param id Identifier of the media
     * @param length Length of the media
     * @param streamType Stream type of the media
     * @param mediaType Media type of the asset
     * @return Object describing the media asset.
     */
    public static VideoMetadata newMediaObject(String name, String id, Double length, String streamType, MediaType mediaType) {
        return VideoMetadata.forVideo(name, id, length, streamType, mediaType);
    }

    /**
     * Creates an object describing an AdBreak.
     *
     * @param name Name of the AdBreak
     * @param position Position of the AdBreak
     * @param startTime Start time of the AdBreak
     * @return Object describing the AdBreak.
     */
    public static VideoMetadata newAdBreakObject(String name, Long position, Double startTime) {
        return VideoMetadata.forPlayhead(name, position, startTime);
    }

    /**
     * Creates an object describing an Ad.
     *
     * @param name Name of the Ad
     * @param id Identifier of the Ad
     * @param position Position of the Ad
     * @param length Length of the Ad
     * @return Object describing the Ad.
     */
    public static VideoMetadata newAdObject(String name, String id, Long position, Double length) {
        return VideoMetadata.forAd(name, id, position, length);
    }

    /**
     * Creates an object describing a chapter.
     *
     * @param name Name of the Chapter
     * @param position Position of the Chapter
     * @param length Length of the Chapter
     * @param startTime Start time of the Chapter
     * @return Object describing the Chapter.
     */
    public static VideoMetadata newChapterObject(String name, Long position, Double length, Double startTime) {
        return VideoMetadata.forSegment(name, position, length, startTime);
    }

    /**
     * Creates an object holding playback statistics.
     *
     * @param bitrate Current bitrate of the playback
     * @param fps Current frames per second
     * @param droppedFrames Dropped frames
     * @param timeToStart Time taken for playback to start
     * @return Object holding the playback statistics.
     */
    public static VideoMetadata newPlaybackObject(Long bitrate, Double fps, Double droppedFrames, Long timeToStart) {
        // Arguments are reordered and converted for forPlaybackStats: timeToStart becomes a double
        // and droppedFrames a truncated long, so 12 and 3.7 turn into 12.0 and 3; null inputs stay
        // null.
        return VideoMetadata.forPlaybackStats(bitrate,
                timeToStart != null ? timeToStart.doubleValue() : null, fps,
                droppedFrames != null ? droppedFrames.longValue() : null);
    }


    /**
     * Starts a tracking session.
     *
     * @param mediaObject Object describing the media asset.
     * @param customData Key-value params tracked along with the media; may be null.
     */
    public void trackSessionStart(VideoMetadata mediaObject, Map<String, String> customData) {
        logger.a(className, "#trackSessionStart");
        // Only a HashMap is copied; a null map, or any other Map type, leaves the custom metadata
        // null. The copy keeps customMetadataHandler's in-place filtering away from the caller's
        // map.
        HashMap<String, String> inputData = (customData != null && customData instanceof HashMap) ? new HashMap<>(customData) : null;
        RuleContext context = RuleEngine.createContext();
        context.setVariable(mediaObjectKey, mediaObject);
        context.setVariable(customMetadataKey, inputData);
        dispatch(0, context);
    }

    /**
     * Tracks the completion of the current media.
     *
     * Active ads, ad breaks and chapters are closed internally.
     */
    public void trackComplete() {
        logger.a(className, "#trackComplete");
        dispatch(2, RuleEngine.createContext());
    }

    /**
     * Ends the active tracking session.
     */
    public void trackSessionEnd() {
        logger.a(className, "#trackSessionEnd");
        dispatch(1, RuleEngine.createContext());
    }

    /**
     * Tracks an application error.
     *
     * @param errorId A string that identifies the error type.
     */
    public void trackError(String errorId) {
        logger.a(className, "#trackError");
        RuleContext context = RuleEngine.createContext();
        context.setVariable(errorIdKey, errorId);
        dispatch(5, context);
    }

    /**
     * Tracks the start or resume of playback.
     *
     * Pairs with {@link #trackPause()}.
     */
    public void trackPlay() {
        logger.a(className, "#trackPlay");
        dispatch(3, RuleEngine.createContext());
    }

    /**
     * Tracks a pause of playback.
     *
     * Pairs with {@link #trackPlay()}.
     */
    public void trackPause() {
        logger.a(className, "#trackPause");
        dispatch(4, RuleEngine.createContext());
    }

    /**
     * Tracks an event of the media playback.
     *
     * @param name The event to be tracked.
     * @param eventObject Object with information for the event.
     * @param customData Key-value params to be tracked; may be null.
     */
    public void trackEvent(HeartbeatEvent name, VideoMetadata eventObject, Map<String, String> customData) {
        logger.d(className, "#::trackEvent() - " + name);
        RuleContext context = RuleEngine.createContext();
        HashMap<String, String> inputData = (customData != null && customData instanceof HashMap) ? new HashMap<>(customData) : null;

        int rid;
        // Only AdBreakStart, AdStart and ChapterStart put custom metadata into the context, and
        // TimedMetadataUpdate puts its object under its own key; the other events dispatch an
        // empty context. A null name throws NullPointerException at the switch instead of reaching
        // default.
        switch (name) {
            case AdBreakStart: {
                rid = 6;
                context.setVariable(adBreakObjectKey, eventObject);
                context.setVariable(customMetadataKey, inputData);
                break;
            }
            case AdBreakComplete: {
                rid = 7;
                break;
            }
            case AdStart: {
                rid = 8;
                context.setVariable(adObjectKey, eventObject);
                context.setVariable(customMetadataKey, inputData);
                break;
            }
            case AdComplete: {
                rid = 9;
                break;
            }
            case AdSkip: {
                rid = 10;
                break;
            }
            case SeekStart: {
                rid = 14;
                break;
            }
            case SeekComplete: {
                rid = 15;
                break;
            }
            case ChapterStart: {
                rid = 11;
                context.setVariable(chapterObjectKey, eventObject);
                context.setVariable(customMetadataKey, inputData);
                break;
            }
            case ChapterComplete: {
                rid = 12;
                break;
            }
            case ChapterSkip: {
                rid = 13;
                break;
            }
            case BufferStart: {
                rid = 16;
                break;
            }
            case BufferComplete: {
                rid = 17;
                break;
            }
            case BitrateChange: {
                rid = 18;
                break;
            }
            case TimedMetadataUpdate: {
                rid = 19;
                context.setVariable(timedMetadataObjectKey, eventObject);
                break;
            }
            default: {
                logger.b(className, "Incorrect event name.");
                return;
            }
        }
        dispatch(rid, context);
    }

    /**
     * Each constant maps to one API code in trackEvent: AdBreakStart 6 through AdSkip 10,
     * ChapterStart 11 through ChapterSkip 13, SeekStart 14, SeekComplete 15, BufferStart 16,
     * BufferComplete 17, BitrateChange 18 and TimedMetadataUpdate 19.
     */
    public enum HeartbeatEvent {
        AdBreakStart,
        AdBreakComplete,
        AdStart,
        AdComplete,
        AdSkip,
        ChapterStart,
        ChapterComplete,
        ChapterSkip,
        SeekStart,
        SeekComplete,
        BufferStart,
        BufferComplete,
        BitrateChange,
        TimedMetadataUpdate
    }

    /**
     * Implemented by the caller: PlayerAdapter calls getVideoMetadata each time the plugin asks
     * for quality data, and getPlayhead each time it asks for playerInfo.
     */
    public interface MediaDelegate {
        VideoMetadata getVideoMetadata();
        Double getPlayhead();
    }

    public enum MediaType {
        Video,
        Audio
    }

    /**
     * An inner class, so its getters read the enclosing instance's tracker fields directly; each
     * returns whatever is current, which is null outside the matching ad break, ad or chapter.
     */
    public class PlayerAdapter extends com.adobe.primetime.va.plugins.videoplayer.h {

        public MediaHeartbeat owner;

        public PlayerAdapter() {

        }

        @Override
        public com.adobe.primetime.va.plugins.videoplayer.a a() {
            return playbackTracker;
        }

        @Override
        public com.adobe.primetime.va.plugins.videoplayer.b b() {
            return adTracker;
        }

        @Override
        public com.adobe.primetime.va.plugins.videoplayer.c c() {
            return chapterTracker;
        }

        @Override
        public com.adobe.primetime.va.plugins.videoplayer.d d() {
            // Returns null when the delegate has no metadata to give; otherwise the metadata is
            // converted with toQualityInfo on every request.
            if (delegate != null && delegate.getVideoMetadata() != null) {
                return delegate.getVideoMetadata().toQualityInfo();
            }
            return null;
        }

        @Override
        public com.adobe.primetime.va.plugins.videoplayer.e e() {
            if (playerInfo != null && delegate != null) {
                // The playhead is written into playerInfo.e on every call, so the plugin receives
                // the position at the moment it asks; before a session starts playerInfo is null
                // and null is returned.
                playerInfo.e = delegate.getPlayhead();
            }
            return playerInfo;
        }

        public void setOwner(MediaHeartbeat adapter) {
            owner = adapter;
        }
    }

    /**
     * Routes error reports from the analytics plugin to logPlayerError; owner must be set before
     * the plugin reports, and addAnalyticsPlugin sets it right after construction.
     */
    public class AnalyticsAdapter extends com.adobe.primetime.va.plugins.aa.c {

        public MediaHeartbeat owner;

        public void setOwner(MediaHeartbeat adapter) {
            owner = adapter;
        }

        @Override
        public void a(com.adobe.primetime.va.a errorInfo) {
            owner.logPlayerError(errorInfo);
        }
    }

    /**
     * Besides errors, its b callback ends everything: disableAndEndSession sets trackingDisabled
     * and then dispatches trackSessionEnd.
     */
    public class MarketingCloudAdapter extends com.adobe.primetime.va.plugins.ah.c {

        public MediaHeartbeat owner;

        public void setOwner(MediaHeartbeat adapter) {
            owner = adapter;
        }

        @Override
        public void a(com.adobe.primetime.va.a errorInfo) {
            owner.logPlayerError(errorInfo);
        }

        @Override
        public void b() {
            owner.disableAndEndSession();
        }
    }

    public class VideoInfoAdapter extends com.adobe.primetime.va.d {

        public MediaHeartbeat owner;

        public void setOwner(MediaHeartbeat adapter) {
            owner = adapter;
        }
    }

    /**
     * Passed to videoPlayerPlugin.I1 by mediaStopHandler. Its own fields shadow the outer ones of
     * the same names, so it acts on the plugins captured at media stop even after resetFields has
     * nulled the outer fields.
     */
    public class HeartbeatCleanup implements com.adobe.primetime.core.b {

        public com.adobe.primetime.va.b genericPlugin;
        public com.adobe.primetime.va.plugins.videoplayer.f videoPlayerPlugin;

        public HeartbeatCleanup(com.adobe.primetime.va.b genericPlugin, com.adobe.primetime.va.plugins.videoplayer.f videoPlayerPlugin) {
            this.genericPlugin = genericPlugin;
            this.videoPlayerPlugin = videoPlayerPlugin;
        }

        @Override
        public Object a(Object data) {
            // Each captured reference is set to null right after its call, so the cleanup holds no
            // plugin once it has run.
            videoPlayerPlugin.R1();
            videoPlayerPlugin = null;
            genericPlugin.b();
            genericPlugin = null;
            return null;
        }
    }

}
