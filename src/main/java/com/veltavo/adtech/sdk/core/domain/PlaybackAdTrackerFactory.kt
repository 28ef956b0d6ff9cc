package com.veltavo.adtech.sdk.core.domain

import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange
import com.ralranex.adtech.common.Milliseconds

/**
 * PlaybackAdTrackerFactory generates Ad tracking emitters for respective playback sessions.
 */
interface PlaybackAdTrackerFactory {

    /**
     * Generates a [LinearAdEmitterFactory] for the provided playback stream.
     *
     * @param stream [PlaybackStream] of the current playback session.
     */
    fun createAdTracker(stream: PlaybackStream): LinearAdEmitterFactory

    /**
     * LinearAdEmitterFactory generates [LinearAdEventEmitter] for each individual ad within the
     * stream.
     */
    interface LinearAdEmitterFactory {
        /**
         * Create a [LinearAdEventEmitter] for the provided [LinearAdRange].
         *
         * @param linearAdRange ad range for the linear ad being played.
         */
        fun createEmitter(linearAdRange: LinearAdRange): LinearAdEventEmitter
    }

    /**
     * A variety of Ad-Playback specific hooks for firing client-specific tracking events during playback.
     */
    interface LinearAdEventEmitter {
        /**
         * Invoked when a linear ad starts playing.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdStart(playhead: Milliseconds)

        /**
         * Invoked when the linear ad has completed playing.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdComplete(playhead: Milliseconds)

        /**
         * Invoked when the linear ad break starts playing.
         *
         * @param playhead current playhead milestone.
         */
        fun onAdBreakStart(playhead: Milliseconds)

        /**
         * Invoked when the linear ad break has completed playing.
         *
         * @param playhead current playhead milestone.
         */
        fun onAdBreakComplete(playhead: Milliseconds)

        /**
         * Invoked to signal the ad break has been skipped.
         *
         * @param playhead current playhead milestone.
         */
        fun onAdBreakSkip(playhead: Milliseconds)

        /**
         * Invoked to signal the linear ad has been skipped.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdSkip(playhead: Milliseconds)

        /**
         * Invoked when the first quartile event for the given linear ad
         * has been reached.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdFirstQuartile(playhead: Milliseconds)

        /**
         * Invoked when the mid-quartile event for the given linear ad
         * has been reached.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdMidpoint(playhead: Milliseconds)

        /**
         * Invoked when the third-quartile event for the given linear ad
         * has been reached.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdThirdQuartile(playhead: Milliseconds)

        /**
         * Invoked to signal the currently playing ad has been exited.
         *
         * @param playhead current playhead milestone.
         */
        fun onLinearAdProgress(playhead: Milliseconds)
    }
}
