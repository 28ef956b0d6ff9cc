/*
 * Decides how the player should recover from a playback error event by picking one recovery use
 * case and wrapping the event in an ErrorRecoveryHandler.ErrorRecoveryEvaluation. evaluateError
 * first runs a fixed chain in recoverFromAudioRouteChange covering DRM, license, stop and
 * audio-route checks. It then asks the session's ErrorRecoveryResolver, and only when both decline
 * does evaluateCauseRecovery dispatch on the type of the exception's cause. Each use case comes
 * lazily from the Koin "playerSession" scope, while FeatureConfig flags and the remote config
 * decide which use case applies and whether retry is enabled. The registry is reset per stream
 * through initWithNewStream and cleared by release.
 */
package com.veltavo.player.errors.recovery

import android.media.MediaCodec
import android.os.Build
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.errors.CodecDecoderException
import com.veltavo.player.errors.recovery.usecases.AudioRouteRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.AudioRouteUseCase
import com.veltavo.player.errors.recovery.usecases.CodecRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.DelegateRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.DrmRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.ErrorRecoveryResolver
import com.veltavo.player.errors.recovery.usecases.FallbackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.LicenseRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.NetworkRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.PlaybackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.RendererRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.StopPlaybackUseCase
import com.veltavo.player.errors.recovery.usecases.StreamSwitchRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.SurfaceRecoveryUseCase
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.remoteconfig.RemoteConfigManager
import com.veltavo.player.utils.log.Logger

/**
 * Construction needs the "playerSession" Koin scope to exist: every field initializer below looks
 * it up at once and throws PlayerException when it is missing, and the resolver instance is
 * fetched right away as well.
 */
internal class ErrorRecoveryManager(
    private val remoteConfigManager: RemoteConfigManager,
    private val errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistry,
) : ErrorRecoveryHandler {

    /**
     * Each Lazy resolves its use case from the session scope on its first .value and reuses that
     * instance afterwards, so use cases on branches never taken are never created.
     */
    private val networkRecoveryUseCase: Lazy<NetworkRecoveryUseCase> = injectFromPlayerSession()
    private val rendererRecoveryUseCase: Lazy<RendererRecoveryUseCase> = injectFromPlayerSession()
    /**
     * Holds an AudioRouteRecoveryUseCase, reached through getErrorMapperUseCase for HTTP invalid
     * response code causes; the AudioRouteUseCase field below serves the last step of
     * recoverFromAudioRouteChange.
     */
    private val errorMapperUseCase: Lazy<AudioRouteRecoveryUseCase> = injectFromPlayerSession()
    private val codecRecoveryUseCase: Lazy<CodecRecoveryUseCase> = injectFromPlayerSession()
    private val delegateUseCase: Lazy<DelegateRecoveryUseCase> = injectFromPlayerSession()
    private val drmRecoveryUseCase: Lazy<DrmRecoveryUseCase> = injectFromPlayerSession()
    private val surfaceRecoveryUseCase: Lazy<SurfaceRecoveryUseCase> = injectFromPlayerSession()
    private val playbackRecoveryUseCase: Lazy<PlaybackRecoveryUseCase> = injectFromPlayerSession()
    private val licenseRecoveryUseCase: Lazy<LicenseRecoveryUseCase> = injectFromPlayerSession()
    private val audioRouteRecoveryUseCase: Lazy<AudioRouteUseCase> = injectFromPlayerSession()
    private val fallbackRecoveryUseCase: Lazy<FallbackRecoveryUseCase> = injectFromPlayerSession()
    private val streamSwitchRecoveryUseCase: Lazy<StreamSwitchRecoveryUseCase> = injectFromPlayerSession()
    private val stopRecoveryUseCase: Lazy<StopPlaybackUseCase> = injectFromPlayerSession()
    /**
     * Fetched at construction, unlike the use cases above; it is asked for a verdict in
     * evaluateError and is also passed as the recovery of a handled evaluation.
     */
    private val errorRecoveryResolver: ErrorRecoveryResolver = getFromPlayerSession()

    /**
     * Forwards the new stream, which may be null, to the registry; this class keeps no per-stream
     * state of its own.
     */
    override fun initWithNewStream(streamInfo: StreamInfo?) {
        errorRecoveryUseCaseRegistrar.initWithNewStream(streamInfo)
    }

    /**
     * The resolver only gets a turn when recoverFromAudioRouteChange returns null. Example: a
     * DrmSessionException cause whose error code FeatureConfig marks recoverable ends at the
     * stream switch use case and never reaches the resolver.
     */
    override fun evaluateError(errorState: PlaybackStateEvent.PlayerErrorEvent) =
        recoverFromAudioRouteChange(errorState)
            ?: run {
                // The resolver gets the underlying cause when there is one, else the top-level
                // exception, whereas the audio-route step passes the top-level exception.
                val vsfRecoveryResult = errorRecoveryResolver.evaluateRecovery(
                    errorState.exception.cause ?: errorState.exception,
                    errorState,
                )
                Logger.log("evaluateRecovery(): vsfRecoveryResult: isHandled ${vsfRecoveryResult.isHandled}")
                if (vsfRecoveryResult.isHandled) {
                    // A handled verdict marks the copied event as handled, takes its reporting
                    // flag from the resolver, and makes the resolver the evaluation's recovery.
                    errorState.copy(
                        isHandled = true,
                        shouldBeReported = vsfRecoveryResult.shouldBeReported,
                    ).let { updatedErrorState ->
                        ErrorRecoveryHandler.ErrorRecoveryEvaluation(
                            updatedErrorState,
                            errorRecoveryResolver,
                        )
                    }
                } else {
                    // An unhandled verdict falls back to the type-based dispatch on the cause.
                    evaluateCauseRecovery(errorState)
                }
            }

    /**
     * Picks a use case by the failing decoder's mime type: video with fallback enabled gets the
     * fallback use case, and audio with recoveryConfig enabled gets the DRM use case. A null or
     * any other mime type matches neither, so the when yields null and the elvis falls through to
     * the renderer use case. Retry is enabled on every path.
     */
    private fun recoverFromRendererError(
        throwable: MediaCodecRenderer.DecoderInitializationException,
        errorState: PlaybackStateEvent.PlayerErrorEvent,
    ) = when {
        MimeTypes.isVideo(throwable.mimeType) && (FeatureConfig.isFallbackRecoveryEnabled()) ->
            getFallbackRecoveryUseCase()
        MimeTypes.isAudio(throwable.mimeType) && (FeatureConfig.recoveryConfig.isEnabled())
        -> getDrmRecoveryUseCase()

        else -> null
    }?.let { recovery ->
        errorState.evaluateErrorRecovery(
            recovery,
            isRetryEnabled = true,
        )
    } ?: errorState.evaluateErrorRecovery(
        getRendererRecoveryUseCase(),
        isRetryEnabled = true,
    )

    /**
     * Switches stream only for error codes FeatureConfig lists as recoverable. Otherwise it
     * returns an evaluation built from the event alone, which the caller drops unless
     * hasRecovery() holds, so the chain continues.
     */
    private fun recoverFromDrmError(
        errorState: PlaybackStateEvent.PlayerErrorEvent,
    ) = if (FeatureConfig.isErrorCodeRecoverable(errorState.errorCode)) {
        errorState.evaluateErrorRecovery(
            getStreamSwitchRecoveryUseCase(),
            isRetryEnabled = true,
        )
    } else {
        ErrorRecoveryHandler.ErrorRecoveryEvaluation(errorState)
    }

    /**
     * Reached for CodecDecoderException causes. With fallback enabled, retry is always on;
     * otherwise the renderer use case retries only when remote config enables renderer recovery.
     */
    private fun recoverFromPlayerError(
        errorState: PlaybackStateEvent.PlayerErrorEvent,
    ) = if (FeatureConfig.isFallbackRecoveryEnabled()) {
        errorState.evaluateErrorRecovery(
            getFallbackRecoveryUseCase(),
            isRetryEnabled = true,
        )
    } else {
        errorState.evaluateErrorRecovery(
            getRendererRecoveryUseCase(),
            isRetryEnabled = remoteConfigManager.config.isRendererRecoveryEnabled(),
        )
    }

    /**
     * Dispatches on errorState.exception.cause with branches checked top to bottom; a null cause
     * or any type not listed reaches the else branch with an evaluation built from the event
     * alone.
     */
    private fun evaluateCauseRecovery(errorState: PlaybackStateEvent.PlayerErrorEvent) =
        with(errorState.exception.cause) {
            Logger.log("evaluateRecovery(): errorStateExceptionCause: $this")
            // A CryptoException whose errorCode is exactly 1 gets the playback use case with
            // retry; any other code gets a bare evaluation.
            when (this) {
                is MediaCodec.CryptoException -> if (isCryptoErrorRecoverable(this)) {
                    errorState.evaluateErrorRecovery(
                        getPlaybackRecoveryUseCase(),
                        isRetryEnabled = true,
                    )
                } else {
                    ErrorRecoveryHandler.ErrorRecoveryEvaluation(errorState)
                }
                is HttpDataSource.InvalidResponseCodeException -> errorState.evaluateErrorRecovery(
                    getErrorMapperUseCase(),
                    isRetryEnabled = true,
                )
                is BehindLiveWindowException -> errorState.evaluateErrorRecovery(
                    getNetworkRecoveryUseCase(),
                    isRetryEnabled = true,
                )
                is ExoTimeoutException -> errorState.evaluateErrorRecovery(
                    getRendererRecoveryUseCase(),
                    isRetryEnabled = remoteConfigManager.config.isRendererRecoveryEnabled(),
                )
                is MediaCodecRenderer.DecoderInitializationException -> recoverFromRendererError(this, errorState)
                is MediaCodec.CodecException -> errorState.evaluateErrorRecovery(
                    selectCodecRecoveryUseCase(errorState.exception),
                    isRetryEnabled = isCodecErrorHandled(errorState.exception),
                )
                is CodecDecoderException -> recoverFromPlayerError(errorState)
                is MediaCodecVideoDecoderException -> errorState.evaluateErrorRecovery(
                    recoverFromVideoError(this),
                    isRetryEnabled = FeatureConfig.recoveryConfig.isEnabled(),
                )
                is ParserException -> if (this.dataType == 4) {
                    // Only a manifest's parsing error (data type 4) reaches the stop use case, and
                    // other data types are left unrecovered.
                    errorState.evaluateErrorRecovery(
                        getStopRecoveryUseCase(),
                        isRetryEnabled = FeatureConfig.isStopRecoveryEnabled(),
                    )
                } else {
                    ErrorRecoveryHandler.ErrorRecoveryEvaluation(errorState)
                }
                else -> {
                    // Like the unrecovered ParserException case, the event is returned unchanged
                    // so the caller sees no recovery.
                    ErrorRecoveryHandler.ErrorRecoveryEvaluation(errorState)
                }
            }
        }

    private fun getDelegateUseCase() = delegateUseCase.value

    private fun getDrmRecoveryUseCase() = drmRecoveryUseCase.value

    private fun getPlaybackRecoveryUseCase() = playbackRecoveryUseCase.value

    private fun getCodecRecoveryUseCase() = codecRecoveryUseCase.value

    private fun getAudioRouteRecoveryUseCase() = audioRouteRecoveryUseCase.value

    private fun getRendererRecoveryUseCase() = rendererRecoveryUseCase.value

    private fun getStreamSwitchRecoveryUseCase() = streamSwitchRecoveryUseCase.value

    private fun getLicenseRecoveryUseCase() = licenseRecoveryUseCase.value

    private fun getErrorMapperUseCase() = errorMapperUseCase.value

    private fun getFallbackRecoveryUseCase() = fallbackRecoveryUseCase.value

    private fun getStopRecoveryUseCase() = stopRecoveryUseCase.value

    private fun getNetworkRecoveryUseCase() = networkRecoveryUseCase.value

    private fun getSurfaceRecoveryUseCase() = surfaceRecoveryUseCase.value

    /**
     * Compares the cause's message, or the top-level message when the cause or its message is
     * null, with one fixed string. A match routes to the codec use case; anything else, including
     * both messages being null, goes to the delegate use case.
     */
    private fun selectCodecRecoveryUseCase(exception: Throwable) =
        if ((exception.cause?.message ?: exception.message) == "Error 0xffffffff") {
            getCodecRecoveryUseCase()
        } else {
            getDelegateUseCase()
        }

    /**
     * Repeats the message test of selectCodecRecoveryUseCase so the retry flag pairs with the
     * chosen use case: a match is gated by isMissingCodecRecoveryEnabled, anything else by
     * isCodecRecoveryEnabled.
     */
    private fun isCodecErrorHandled(exception: Throwable) =
        if ((exception.cause?.message ?: exception.message) == "Error 0xffffffff") {
            remoteConfigManager.config.isMissingCodecRecoveryEnabled()
        } else {
            remoteConfigManager.config.isCodecRecoveryEnabled()
        }

    private fun isCryptoErrorRecoverable(cause: MediaCodec.CryptoException) = cause.errorCode == 1

    /**
     * Receives the video decoder exception's own cause. An insufficient-resource codec error picks
     * the surface use case, and every other cause, null included, picks the DRM use case, with
     * retry gated by recoveryConfig at the call site.
     */
    private fun recoverFromVideoError(exception: MediaCodecVideoDecoderException): ErrorRecovery =
        if (isInsufficientCodecResource(exception.cause)) {
            getSurfaceRecoveryUseCase()
        } else {
            getDrmRecoveryUseCase()
        }

    /**
     * Only a MediaCodec.CodecException can count. On API 23 and above, its errorCode is compared
     * with ERROR_INSUFFICIENT_RESOURCE, which the platform provides from that level.
     */
    private fun isInsufficientCodecResource(cause: Throwable?) =
        when (cause) {
            is MediaCodec.CodecException ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cause.errorCode == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE
                } else {
                    // Older platforms only expose the native status in the message
                    cause.message == "Error 0xfffffff4"
                }
            else -> false
        }

    /**
     * Returns the first evaluation in this order that has a recovery, or null. The order is: a DRM
     * session or crypto cause via recoverFromDrmError, then the license use case when
     * isRecoverableByDrm holds, then the stop use case for error code 20007 with stop recovery
     * enabled, and finally the audio route use case's own verdict. Each takeIf discards an
     * evaluation without a recovery so the next step runs.
     */
    private fun recoverFromAudioRouteChange(
        errorState: PlaybackStateEvent.PlayerErrorEvent,
    ) = when (errorState.exception.cause) {
        is DrmSession.DrmSessionException,
        is MediaCodec.CryptoException,
        -> recoverFromDrmError(errorState)
        else -> null
    }?.takeIf {
        it.hasRecovery()
    } ?: (
        if (errorState.isRecoverableByDrm()) {
            errorState.evaluateErrorRecovery(
                getLicenseRecoveryUseCase(),
                isRetryEnabled = true,
            ).takeIf {
                it.hasRecovery()
            }
        } else {
            null
        }
    ) ?: (
        if (errorState.errorCode == 20007 &&
            FeatureConfig.isStopRecoveryEnabled()
        ) {
            errorState.evaluateErrorRecovery(
                getStopRecoveryUseCase(),
                isRetryEnabled = true,
            ).takeIf { it.hasRecovery() }
        } else {
            null
        }
    ) ?: getAudioRouteRecoveryUseCase().evaluateRecovery(
        errorState.exception,
        errorState,
    ).let {
        // Unlike the earlier steps, this one is kept on the use case's isHandled verdict rather
        // than on hasRecovery(), and a handled result carries the use case's reporting flag.
        Logger.log("evaluateRecovery(): audioRouteChangeFailureRecoveryResult: isHandled ${it.isHandled}")
        if (it.isHandled) {
            errorState.copy(
                shouldBeReported = it.shouldBeReported,
                isHandled = true,
            ).let { updatedErrorState ->
                ErrorRecoveryHandler.ErrorRecoveryEvaluation(
                    errorEvent = updatedErrorState,
                    errorRecovery = getAudioRouteRecoveryUseCase(),
                )
            }
        } else {
            // Returning null here lets evaluateError move on to the resolver.
            null
        }
    }

    /**
     * && binds tighter than ||, so error code 40011 alone is enough. Otherwise the exception must
     * be a PlaybackException whose code is 6006 and whose cause is a CryptoException.
     */
    private fun PlaybackStateEvent.PlayerErrorEvent.isRecoverableByDrm() =
        errorCode == 40011 ||
            (exception as? PlaybackException)?.errorCode == 6006 &&
            exception.cause is MediaCodec.CryptoException

    // The player session scope is resolved right away; only the instance lookup is deferred.
    private inline fun <reified T : Any> injectFromPlayerSession(): Lazy<T> {
        val parameters = org.koin.core.parameter.emptyParametersHolder()
        val scope = DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException()
        // SYNCHRONIZED makes concurrent first reads resolve the instance once and share it.
        return lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            scope.get<T>(T::class, null) { parameters }
        }
    }

    /**
     * Uses the same scope lookup as injectFromPlayerSession but resolves the instance immediately,
     * so the lookup happens while the class is being constructed.
     */
    private inline fun <reified T : Any> getFromPlayerSession(): T {
        val parameters = org.koin.core.parameter.emptyParametersHolder()
        val scope = DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException()
        return scope.get<T>(T::class, null) { parameters }
    }

    /**
     * Clears the use cases held by the registry; the Lazy fields here keep any instance they have
     * already resolved.
     */
    override fun release() {
        errorRecoveryUseCaseRegistrar.releaseAll()
    }
}
