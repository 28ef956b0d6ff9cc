/*
 * Declares every callback the playback measurement takes from one player, from player state,
 * playhead, ranges, tracks and duration to network requests, cast state and view size, ending with
 * stop and destroy. The implementer keeps whatever state these calls build up.
 */
package com.veltavo.mux.tracker

import com.veltavo.player.cast.SessionStateEvent
import com.veltavo.player.common.events.DurationEvent
import com.veltavo.player.common.events.ErrorEvent
import com.veltavo.player.common.events.MediaEvent
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.events.TrackChangeEvent

/** What the playback measurement hears of one player, from its load to its release. */
interface MuxDataSource {
    fun onPlayerEvent(event: PlaybackStateEvent)
    fun onRangeChanged(event: RangeChangeEvent)
    fun onMediaEvent(event: MediaEvent)
    fun onTrackChanged(event: TrackChangeEvent)
    fun onDurationEvent(event: DurationEvent)
    fun onPlayheadEvent(event: PlaybackProgressEvent)
    /**
     * Gets an ErrorEvent, which pairs the player's error with the playback session id it ended.
     */
    fun onMediaError(event: ErrorEvent)
    fun onCastStateChange(castState: SessionStateEvent)
    fun onViewSizeChanged(width: Int, height: Int)
    /**
     * The four network callbacks split a request's life into start, completion, error and cancel.
     */
    fun onNetworkRequest(event: NetworkEvent.NetworkLoadStartedEvent)
    fun onNetworkResponse(event: NetworkEvent.NetworkLoadCompletedEvent)
    fun onNetworkError(event: NetworkEvent.NetworkLoadErrorEvent)
    fun onNetworkCancel(event: NetworkEvent.NetworkLoadCanceledEvent)
    fun onStop()
    fun onDestroy()
}
