package com.veltavo.player.common.events

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.HttpErrorContext
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.playbackinfo.ResolverException

/** The player's state, from a load to its stop, as the player publishes it. */
sealed class PlaybackStateEvent {
    /** The playhead when the event was published; the state manager stamps it. */
    open val playheadData: PlayheadData
        get() = stampedPlayheadData

    internal var stampedPlayheadData = PlayheadData(0, 0, 0)

    class IdleEvent : PlaybackStateEvent()

    /** The player took a content to play, in its playback session, and whether it starts by itself. */
    data class PlayerReadyEvent(val contentMetadata: ContentMetadata, val sessionId: String, val autoPlay: Boolean) : PlaybackStateEvent()

    /** Playback was asked to start. */
    class PlaybackStartEvent : PlaybackStateEvent()

    /** A state that the player does not name. */
    class UnhandledEvent : PlaybackStateEvent()

    /** A load, with the id of the playback session that it starts. */
    data class LoadStartedEvent(
        val contentMetadata: ContentMetadata,
        val containerWidth: Int,
        val containerHeight: Int,
        val sessionId: String,
    ) : PlaybackStateEvent()

    data class MediaPreparedEvent(val contentMetadata: ContentMetadata, val playable: Playable) : PlaybackStateEvent()

    /** A playable resolved for a load, with the id of the playback session that plays it. */
    data class PlayableLoadedEvent(private val playable: Playable, private val sessionId: String) : PlaybackStateEvent() {
        fun playable() = playable
        fun sessionId() = sessionId
    }

    data class StreamLoadedEvent(private val streamInfo: StreamInfo) : PlaybackStateEvent() {
        fun playable() = streamInfo
    }

    data class LoadInterruptedEvent(val errorCode: PlayerErrorCode) : PlaybackStateEvent()

    class BufferingStartEvent : PlaybackStateEvent()

    class PlaybackStartedEvent : PlaybackStateEvent()

    class PlaybackPausedEvent : PlaybackStateEvent()

    class PlaybackCompletedEvent : PlaybackStateEvent()

    class StoppedEvent : PlaybackStateEvent()

    class ResetEvent : PlaybackStateEvent()

    /** The player's video container was made. */
    class ContainerCreatedEvent : PlaybackStateEvent()

    /** The content resolved to nothing the player can play. */
    class NotPlayableEvent : PlaybackStateEvent()

    /** The media's load was interrupted before it was prepared. */
    class MediaLoadInterruptedEvent : PlaybackStateEvent()

    /** The video's rendition changed: its size, rate, codec and dynamic range, and the decoder playing it. */
    data class RenditionChangedEvent(
        val width: Int,
        val height: Int,
        val frameRate: Float,
        val bitrate: Int,
        val codec: String,
        val dynamicRangeType: DynamicRangeType,
        val decoderName: String?,
    ) : PlaybackStateEvent()

    data class SeekRequestedEvent(
        val seekPosition: Long,
        override val playheadData: PlayheadData,
        val seekInitiator: SeekInitiator,
    ) : PlaybackStateEvent()

    /**
     * A playback error. A warning, or a recoverable error, lets playback go on; any other error is
     * fatal to it.
     */
    data class PlayerErrorEvent(
        val errorCode: Int = 0,
        val exception: Throwable,
        val errorType: String? = null,
        val errorDetail: String? = null,
        val shouldBeReported: Boolean = true,
        val isHandled: Boolean = false,
        val streamInfo: StreamInfo? = null,
        val errorRetryInfo: ErrorRetryInfo? = null,
        val isWarning: Boolean = false,
        val isRecoverable: Boolean = false,
        val errorClassification: ErrorClassification? = null,
    ) : PlaybackStateEvent() {
        fun isFatal() = !isWarning && !isRecoverable

        fun errorMessage() = exception.message

        fun errorDescription() = "$errorCode: ${errorMessage()}"

        val errorMessage: String get() = exception.message.orEmpty()

        val stackTrace: String get() = exception.stackTraceToString()

        /** The code of the engine's own error: ExoPlayer's, else the player's. */
        val internalCode: Int get() = (exception as? PlaybackException)?.errorCode ?: errorCode

        /** The failed HTTP answer: the playback service's, or a media request's with its body. */
        val httpErrorContext: HttpErrorContext?
            get() = (exception as? ResolverException)?.error?.httpErrorContext
                ?: generateSequence(exception) { it.cause }.filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
                    .firstOrNull()?.let { HttpErrorContext(it.responseCode, String(it.responseBody)) }
    }
}

/** A playback error in its playback session. */
data class ErrorEvent(val sessionId: String, val error: PlaybackStateEvent.PlayerErrorEvent)

/** Why a load did not go on. */
enum class PlayerErrorCode { LOAD_INTERRUPTED, ENTITLEMENTS_EXPIRED }
