package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import androidx.media3.exoplayer.audio.AudioSink
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.errors.recovery.ErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistry
import com.veltavo.player.errors.recovery.RecoveryResult
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper

/** A failed request of the stream: prepared again. */
internal class AudioRouteRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A stream that fell behind its live window: prepared again. */
internal class NetworkRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A renderer that timed out or failed: prepared again. */
internal class RendererRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A codec that the device lacks: prepared again. */
internal class CodecRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** Any other codec failure: prepared again. */
internal class DelegateRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A DRM session or secure decoder failure: prepared again, which opens a new session. */
internal class DrmRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A licence that the DRM system dropped: prepared again, which requests a new one. */
internal class LicenseRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A decryption error of the codec: prepared again. */
internal class PlaybackRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A DRM error whose code the config calls recoverable: prepared again. */
internal class StreamSwitchRecoveryUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events)

/** A decoder short of resources: prepared again, a little past the frame it stopped at. */
internal class SurfaceRecoveryUseCase(
    private val exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events) {
    override fun reprepareOnError() {
        exoPlayerWrapper.prepareAndNudge()
        retryCount++
    }
}

/** A video format the device cannot decode: the stream's fallback plays instead, else it is prepared again. */
internal class FallbackRecoveryUseCase(
    private val exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events) {
    override fun reprepareOnError() {
        if (!exoPlayerWrapper.reloadWithFallback()) exoPlayerWrapper.prepare()
        retryCount++
    }
}

/** A manifest that cannot be parsed: playback stops, without an error shown. */
internal class StopPlaybackUseCase(
    private val exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events) {
    override fun reprepareOnError() {
        exoPlayerWrapper.stopPlayback()
        retryCount++
    }
}

/** The audio output's route changed under the player (its sink failed to start or to write): prepared again. Other errors it leaves. */
internal class AudioRouteUseCase(
    exoPlayerWrapper: ExoPlayerWrapper, registry: ErrorRecoveryRegistry, handler: Handler, stateManager: PlayerStateManager, events: EventConsumer,
) : ErrorRecoveryUseCase(exoPlayerWrapper, registry, handler, stateManager, events) {
    override fun evaluateRecovery(cause: Throwable, errorState: PlaybackStateEvent.PlayerErrorEvent): RecoveryResult =
        if (generateSequence(cause) { it.cause }.any { it is AudioSink.InitializationException || it is AudioSink.WriteException }) {
            super.evaluateRecovery(cause, errorState)
        } else {
            RecoveryResult(isHandled = false, shouldBeReported = true)
        }
}

/**
 * An error that the player itself calls recoverable: prepared again, by the generic recovery, which
 * it makes when first needed (the recovery manager asks for it while the player is being made).
 * Other errors it leaves.
 */
internal class ErrorRecoveryResolver(recovery: Lazy<ErrorRecoveryUseCase>) : ErrorRecovery {
    private val recovery by recovery

    override fun evaluateRecovery(cause: Throwable, errorState: PlaybackStateEvent.PlayerErrorEvent): RecoveryResult =
        if (errorState.isRecoverable) recovery.evaluateRecovery(cause, errorState) else RecoveryResult(isHandled = false, shouldBeReported = true)

    override fun reprepareOnError() = recovery.reprepareOnError()

    // The generic recovery is in the registry, which hands it new streams and releases it.
    override fun initWithNewStream(streamInfo: StreamInfo?) = Unit

    override fun release() = Unit
}
