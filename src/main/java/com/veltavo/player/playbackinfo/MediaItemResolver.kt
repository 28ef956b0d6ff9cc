package com.veltavo.player.playbackinfo

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.utils.session.PlaybackSessionIdProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import com.veltavo.player.errors.ResolverErrorClassifier
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Resolves each content the player loads, through the app's resolver, to a media item with its
 * streams. A playable with a primary stream is published, under the playback session id of the
 * load that asked for it, and handed on; one without is not playable, and a failed resolution is a fatal
 * error, classified when the resolver says why.
 */
class MediaItemResolver(
    private val playbackInfoResolver: PlaybackInfoResolver,
    private val eventPublisher: EventPublisher,
    private val sessionIds: PlaybackSessionIdProvider,
) {
    private val mediaItems = PublishSubject.create<MediaItem>()

    fun observeMediaItems(): Observable<MediaItem> = mediaItems.hide()

    fun resolve(
        contentMetadata: ContentMetadata?,
        playerUserPreferences: PlayerUserPreferencesData?,
        autoPlay: Boolean,
    ): Disposable {
        contentMetadata ?: return Disposables.disposed()
        val sessionId = sessionIds.sessionId
        return playbackInfoResolver.resolve(contentMetadata)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ playable ->
                val mediaItem = MediaItem(contentMetadata, playable)
                if (mediaItem.getStreamInfo(StreamInfo.Type.PRIMARY) == null) {
                    eventPublisher.publish(PlaybackStateEvent.NotPlayableEvent())
                } else {
                    eventPublisher.publish(PlaybackStateEvent.PlayableLoadedEvent(playable, sessionId))
                    mediaItems.onNext(mediaItem)
                }
            }, { error ->
                val event = PlaybackStateEvent.PlayerErrorEvent(errorCode = RESOLVER_ERROR_CODE, exception = error)
                val classification = (error as? ResolverException)?.let { ResolverErrorClassifier.classifyResolverError(event, it.error) }
                eventPublisher.publish(event.copy(errorClassification = classification))
            })
    }

    private companion object {
        const val RESOLVER_ERROR_CODE = 10100
    }
}
