/*
 * Stores video, ad, segment, playhead and playback-stats values in a string-keyed map. The static
 * factories build an instance from typed arguments, and the to... methods copy those values into
 * new instances of the videoplayer package classes, filling any missing key with an empty string
 * or 0 / 0.0. Because put drops null keys and values, a null factory argument leaves its key
 * absent rather than storing null. matches compares two instances across the fixed KEYS list.
 */
package com.adobe.primetime.va.simple;

import com.adobe.primetime.va.plugins.videoplayer.a;
import com.adobe.primetime.va.plugins.videoplayer.c;
import com.adobe.primetime.va.plugins.videoplayer.d;
import com.adobe.primetime.va.plugins.videoplayer.e;

import java.util.HashMap;
import java.util.Map;

public class VideoMetadata {
    public static String KEY_NAME = "name";
    public static String KEY_VIDEO_ID = "videoId";
    public static String KEY_AD_ID = "adId";
    public static String KEY_LENGTH = "length";
    public static String KEY_PLAYHEAD = "playhead";
    public static String KEY_STREAM_TYPE = "streamType";
    public static String KEY_MEDIA_TYPE = "mediaType";
    public static String KEY_POSITION = "position";
    public static String KEY_START_TIME = "startTime";
    public static String KEY_BITRATE = "bitrate";
    public static String KEY_FPS = "fps";
    public static String KEY_DROPPED_FRAMES = "droppedFrames";
    public static String KEY_STARTUP_TIME = "startupTime";
    public static String KEY_TIMED_METADATA = "timedMetadata";

    /**
     * The key set that matches walks; it holds all 14 KEY_ constants.
     */
    public static String KEYS[] = {
            KEY_NAME, KEY_VIDEO_ID, KEY_AD_ID, KEY_LENGTH, KEY_PLAYHEAD,
            KEY_STREAM_TYPE, KEY_POSITION, KEY_START_TIME, KEY_BITRATE,
            KEY_FPS, KEY_DROPPED_FRAMES, KEY_MEDIA_TYPE, KEY_STARTUP_TIME,
            KEY_TIMED_METADATA
    };

    public Map<String, Object> values;

    public VideoMetadata() {
        values = new HashMap<String, Object>();
    }

    /**
     * Null keys or values are ignored, so an earlier value for the key is kept, not cleared.
     */
    public void put(String key, Object value) {
        if ((key != null) && (value != null))
            values.put(key, value);
    }

    /**
     * Returns null for a null key or an absent key.
     */
    public Object get(String key) {
        return (key != null) ? values.get(key) : null;
    }

    /**
     * Sets name, ad id, position and length; null arguments are skipped by put.
     */
    public static VideoMetadata forAd(String name, String adId, Long position,
                                      Double length) {
        VideoMetadata data = new VideoMetadata();
        data.put(KEY_NAME, name);
        data.put(KEY_AD_ID, adId);
        data.put(KEY_POSITION, position);
        data.put(KEY_LENGTH, length);
        return data;
    }

    public static VideoMetadata forPlayhead(String name, Long position,
                                            Double startTime) {
        VideoMetadata data = new VideoMetadata();
        data.put(KEY_NAME, name);
        data.put(KEY_POSITION, position);
        data.put(KEY_START_TIME, startTime);
        return data;
    }

    public static VideoMetadata forSegment(String name, Long position,
                                           Double length, Double startTime) {
        VideoMetadata data = new VideoMetadata();
        data.put(KEY_NAME, name);
        data.put(KEY_POSITION, position);
        data.put(KEY_LENGTH, length);
        data.put(KEY_START_TIME, startTime);
        return data;
    }

    /**
     * The startupDelay argument is stored under KEY_STARTUP_TIME.
     */
    public static VideoMetadata forPlaybackStats(Long bitrate,
                                                 Double startupDelay, Double fps, Long droppedFrames) {
        VideoMetadata data = new VideoMetadata();
        data.put(KEY_BITRATE, bitrate);
        data.put(KEY_FPS, fps);
        data.put(KEY_DROPPED_FRAMES, droppedFrames);
        data.put(KEY_STARTUP_TIME, startupDelay);
        return data;
    }

    /**
     * Always sets playhead to 0.0; a null streamType becomes "vod", and any media type other than
     * Audio, null included, becomes "video".
     */
    public static VideoMetadata forVideo(String name, String id,
                                         Double length, String streamType, MediaHeartbeat.MediaType mediatype) {

        VideoMetadata data = new VideoMetadata();
        data.put(KEY_VIDEO_ID, id);
        data.put(KEY_NAME, name);
        data.put(KEY_LENGTH, length);
        data.put(KEY_PLAYHEAD, 0.0);
        String value = streamType != null ? streamType : "vod";
        data.put(KEY_STREAM_TYPE, value);
        value = (mediatype == MediaHeartbeat.MediaType.Audio) ? "audio"
                : "video";
        data.put(KEY_MEDIA_TYPE, value);
        return data;
    }

    /**
     * Copies name, position and start time into a new instance; the casts need a Long position and
     * a Double start time, and another stored type throws ClassCastException.
     */
    public a toPlayerInfo() {
        a playerInfo = new a();
        playerInfo.b = get(KEY_NAME) != null ? get(KEY_NAME).toString() : "";
        playerInfo.c = (get(KEY_POSITION) != null) ? (Long) get(KEY_POSITION)
                : 0;
        playerInfo.d = (get(KEY_START_TIME) != null) ? (Double) get(KEY_START_TIME) : 0.0;
        return playerInfo;
    }

    /**
     * Same pattern with ad id, name, position (Long) and length (Double).
     */
    public com.adobe.primetime.va.plugins.videoplayer.b toAdInfo() {
        com.adobe.primetime.va.plugins.videoplayer.b adInfo = new com.adobe.primetime.va.plugins.videoplayer.b();
        adInfo.a = get(KEY_AD_ID) != null ? get(KEY_AD_ID).toString() : "";
        adInfo.b = get(KEY_NAME) != null ? get(KEY_NAME).toString() : "";
        adInfo.d = get(KEY_POSITION) != null ? (Long) get(KEY_POSITION) : 0;
        adInfo.c = get(KEY_LENGTH) != null ? (Double) get(KEY_LENGTH) : 0.0;
        return adInfo;
    }

    /**
     * Same pattern for name, position (Long), length and start time (Double).
     */
    public c toSegmentInfo() {
        c segmentInfo = new c();
        segmentInfo.a = get(KEY_NAME) != null ? get(KEY_NAME).toString() : "";
        segmentInfo.c = get(KEY_POSITION) !=null ? (Long)  get(KEY_POSITION) : 0 ;
        segmentInfo.b = get(KEY_LENGTH) != null ? (Double) get(KEY_LENGTH) : 0.0;
        segmentInfo.d = get(KEY_START_TIME) != null ? (Double) get(KEY_START_TIME) : 0.0;
        return segmentInfo;
    }

    /**
     * Bitrate and dropped frames must be stored as Long, fps and startup time as Double.
     */
    public d toQualityInfo() {
        d qualityInfo = new d();
        qualityInfo.a = get(KEY_BITRATE) != null ? (Long) get(KEY_BITRATE) : 0;
        qualityInfo.b = get(KEY_FPS) != null ? (Double) get(KEY_FPS) : 0.0;
        qualityInfo.c = get(KEY_DROPPED_FRAMES) != null ? (Long) get(KEY_DROPPED_FRAMES) : 0;
        qualityInfo.d = get(KEY_STARTUP_TIME) != null ? (Double) get(KEY_STARTUP_TIME) : 0.0;
        return qualityInfo;
    }

    /**
     * Unlike the converters it has no fallback for an absent key, so the value must have been put
     * first.
     */
    public String getTimedMetadata() {
        return get(VideoMetadata.KEY_TIMED_METADATA).toString() ;
    }

    /**
     * Playhead is cast to Double, matching the 0.0 set by forVideo; ids, names and types use
     * toString.
     */
    public e toVideoInfo() {
        e videoInfo = new e();
        videoInfo.b = get(KEY_VIDEO_ID) != null ? get(KEY_VIDEO_ID).toString() : "";
        videoInfo.c = (get(KEY_NAME) != null) ? get(KEY_NAME).toString() : "";
        videoInfo.d = get(KEY_LENGTH) != null ? (Double) get(KEY_LENGTH) : 0.0;
        videoInfo.e = get(KEY_PLAYHEAD) != null ?(Double) get(KEY_PLAYHEAD) : 0.0;
        videoInfo.g = get(KEY_STREAM_TYPE) != null ? get(KEY_STREAM_TYPE).toString() : "";
        videoInfo.f = get(KEY_MEDIA_TYPE) != null ? get(KEY_MEDIA_TYPE).toString() : "";
        return videoInfo;
    }

    /**
     * Compares by reference, not equals: keys absent in both match, while equal but distinct
     * objects, such as two separately built Strings, do not. Keys outside KEYS are ignored.
     */
    public boolean matches(VideoMetadata data) {
        if (data == null)
            return false;
        for (String key : VideoMetadata.KEYS) {
            if (get(key)!=data.get(key)) return false;
        }
        return true;
    }
}
