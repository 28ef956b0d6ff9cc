/*
 * Decides how a card click is reported and can load a video before the callback runs.
 * dispatchCardClick combines the card's highlight state, the login state from LunaService and the
 * item's own flags into Highlighted or Normal. After sign-in, subscribeSignIn routes each result
 * through SignInClickHandler, which can call forwardClick to load a video by id;
 * FirstVideoResultHandler then reports the first match. All subscriptions share one
 * CompositeDisposable, which dispose clears when the process lifecycle reaches ON_DESTROY.
 */
package com.veltavo.tve.presentation.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.veltavo.luna.LunaService
import com.veltavo.luna.domain.models.Session
import com.veltavo.tve.presentation.fragments.SignInFragment
import com.veltavo.tve.ui.components.models.VideoModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class CardViewsClickPresenter(private val lunaSDK: LunaService) : LifecycleEventObserver {

    /**
     * Reads the session afresh from LunaService on each call, so login changes show up on the next
     * click.
     */
    fun getSession(): Session {
        return lunaSDK.userFeature().currentSession()
    }

    /**
     * Holds every video-load and sign-in subscription. Once it is disposed, anything added to it
     * is disposed at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Registers with the process-wide lifecycle as soon as the presenter is built, so it must be
     * constructed on the main thread.
     */
    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun loadVideoAndNotify(
        videoId: String, item: Any,
        doAfterVideoLoaded: (item: Any, result: CardClickResult) -> Unit
    ) {
        // The request runs on the io scheduler and results arrive on the main thread. On error,
        // only a log entry is written and the callback is never called.
        lunaSDK.videoFeature()
            .loadVideos("", emptyList(), mapOf(Pair("id", videoId)))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                FirstVideoResultHandler(doAfterVideoLoaded, item)::onVideosLoaded,
                VideoErrorLogRef(Timber.Forest)::invoke
            )
            .addTo(disposables)
    }

    /**
     * Reports Highlighted only when all three checks pass; otherwise it reports Normal. For
     * example, a null videoModel makes canHighlight false, so the result is Normal without reading
     * the session.
     */
    fun dispatchCardClick(
        videoModel: VideoModel?,
        item: Any,
        isHighLightedCardView: Boolean,
        callback: (item: Any, result: CardClickResult) -> Unit
    ) {

        // Short-circuiting means the session is read only when the card can highlight.
        if (canHighlight(videoModel, isHighLightedCardView) && getSession().isLoggedIn() &&
            isHighlightAllowed(isHighLightedCardView, item)
        ) {
            callback(item, CardClickResult.Highlighted)
        } else {
            callback(item, CardClickResult.Normal)
        }
    }

    /**
     * An explicit highlight flag on the model takes priority over the card-state rules.
     */
    fun canHighlight(
        videoModel: VideoModel?,
        isHighLightedCardView: Boolean
    ): Boolean {
        val canHighlight =
            if (videoModel?.hasExplicitHighlight() == true) {
                videoModel.isExplicitHighlight()
            } else {
                checkCardState(videoModel, isHighLightedCardView)
            }
        return canHighlight
    }

    /**
     * Cards that are not highlighted always pass. A highlighted card passes only when the item
     * itself is a VideoModel that is both highlightable and active.
     */
    fun isHighlightAllowed(
        isHighLightedCardView: Boolean,
        item: Any?
    ): Boolean {
        if (isHighLightedCardView) {
            val videoModel = item as? VideoModel
            return videoModel?.isHighlightable() == true && (item as? VideoModel)?.isHighlightActive() == true
        }
        return !isHighLightedCardView
    }

    /**
     * A null model never qualifies. Highlighted cards need highlight available; other cards just
     * need highlight not blocked.
     */
    fun checkCardState(videoModel: VideoModel?, isHighLightedCardView: Boolean): Boolean {
        return videoModel != null && (if (isHighLightedCardView) videoModel.isHighlightAvailable() else !videoModel.isHighlightBlocked())
    }

    /**
     * Cancels pending loads and sign-in subscriptions, then stops listening to the process
     * lifecycle.
     */
    fun dispose() {
        disposables.dispose()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /**
     * Only ON_DESTROY triggers cleanup; all other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                dispose()
            }
            else -> {
            }
        }
    }

    /**
     * Each emission from the subject is handled for the same item. The subscription stays open
     * until disposables is disposed.
     */
    fun subscribeSignIn(
        item: Any,
        signInSubject: io.reactivex.subjects.Subject<SignInFragment.SignInResult>,
        callback: (item: Any, result: CardClickResult) -> Unit
    ) {
        signInSubject.subscribe(
            SignInClickHandler(item, this, callback)::handleSignInResult,
            SignInErrorLogRef(Timber.Forest)::invoke
        ).addTo(disposables)
    }

    /**
     * Static entry point that SignInClickHandler uses to start a load through a given presenter.
     */
    companion object {
        fun forwardClick(
            presenter: CardViewsClickPresenter,
            videoId: String,
            it: Any,
            doAfterVideoLoaded: (item: Any, result: CardClickResult) -> Unit
        ) {
            presenter.loadVideoAndNotify(videoId, it, doAfterVideoLoaded)
        }
    }
}
