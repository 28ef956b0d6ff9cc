/*
 * Names the bridge calls whose durations are measured, each paired with the string that
 * Metric.functionCall writes into the function_name label.
 */
package com.welredor.android.metrics

/**
 * value, not the enum constant's name, is what reaches reported metrics, so renaming a constant
 * leaves output unchanged while editing its string changes it.
 */
enum class BridgeFunction(val value: String) {
    SET_IDENTITY("setIdentity"),
    SET_IDENTITIES("setIdentities"),
    SET_TITLE("setTitle"),
    SET_URL("setUrl"),
    SET_REFERRER("setReferrer"),
    TRACK_EVENT("trackEvent"),
    CLOSE("close"),
    QUERY_SEGMENTS("querySegments"),
    QUERY_REACTIONS("queryReactions"),
    TRIGGER_ACTION("triggerAction"),
    TRIGGER_ACTION_MAP("triggerActionMap"),
    CLOSE_TRIGGER("closeTrigger"),
    CREATE_PAGE_TRACKER("createPageTracker"),
    CLOSE_PAGE_TRACKER("closePageTracker"),
    PAUSE_PAGE_TRACKER("pausePageTracker"),
    RESUME_PAGE_TRACKER("resumePageTracker"),
    TRACK_EVENT_PAGE_TRACKER("trackEventPageTracker"),
    UPDATE_VIEWED_PAGE_TRACKER("updateViewedPageTracker"),
    ADD_REACTION_SEGMENTS("addReactionSegments"),
    CREATE_MEDIA_TRACKER("createMediaTracker"),
    STOP_MEDIA_TRACKER("stopMediaTracker"),
    PLAY_MEDIA_TRACKER("playMediaTracker"),
    PAUSE_MEDIA_TRACKER("pauseMediaTracker"),
    TRACK_EVENT_MEDIA_TRACKER("trackEventMediaTracker"),
    SET_DURATION_MEDIA_TRACKER("setDurationMediaTracker")
}
