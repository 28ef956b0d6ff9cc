/*
 * A player overlay that hosts a view built by viewFactory and bound to the ad view model, with its
 * id, z-order and policy taken from the config. Each time the view model's orientationMode emits,
 * a fresh view is built, bound and swapped in, and the player is asked to refresh this overlay.
 * Key events go to the view model's back-key handler. release must be called to unregister the
 * observer.
 */
package com.ralranex.adtech.ad.ui

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayMessaging
import com.veltavo.player.ui.common.overlay.PlayerCallbacks

class ServerSideAdOverlayView<V>(
    overlayConfig: ServerSideAdOverlayConfig,
    private val playerCallbacks: PlayerCallbacks,
    private val viewModel: ServerSideAdOverlay,
    private val viewFactory: () -> V,
) : Overlay, OverlayMessaging where V : ViewGroup, V : ViewModelBindable {

    private val overlayId: String = overlayConfig.id
    private val zOrderIndex: UInt = overlayConfig.zOrderIndex
    private val policy: OverlayPolicy = overlayConfig.policy

    /**
     * The first view is built and bound during construction, before the observer is registered.
     */
    override var view: ViewGroup = viewFactory().apply { bindViewModel(viewModel) }

    private val viewIndexObserver: Observer<Int>

    init {
        // Recreate and rebind the view whenever the observed value changes
        viewIndexObserver = Observer<Int> {
            val customSkipView = viewFactory().apply { bindViewModel(viewModel) }
            view = customSkipView
            playerCallbacks.refreshOverlay(id)
        }
        // observeForever ignores lifecycles and must be called on the main thread. If
        // orientationMode already holds a value, it is delivered at once, so the initial view is
        // replaced immediately.
        viewModel.orientationMode.observeForever(viewIndexObserver)
    }

    override val id: String get() = overlayId
    override fun isInteractive(): Boolean = true
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = viewModel.handleBackKey(event)
    override fun getZOrder(): UInt = zOrderIndex
    override fun getOverlayPolicy(): OverlayPolicy = policy


    override fun release() {
        // Removing the observer before dispose stops further rebuilds from binding new views to a
        // disposed view model.
        viewModel.orientationMode.removeObserver(viewIndexObserver)
        viewModel.dispose()
    }
}
