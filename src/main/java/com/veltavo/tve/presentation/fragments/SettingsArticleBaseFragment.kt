/*
 * Base settings fragment that records consent clicks, opens the consent preferences screen and
 * moves focus back to the top menu grid when D-pad up is pressed. ConsentsManager and EventTracker
 * are injected lazily and are resolved on first use. Each consent request subscription goes into
 * one CompositeDisposable, which onDestroy clears. Subclasses call focusMenuOnUp from key
 * listeners and requestConsents from click handlers.
 */
package com.veltavo.tve.presentation.fragments

import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.leanback.widget.HorizontalGridView
import com.veltavo.common.activity.ActivityUtils
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.onetrust.consents.ConsentsManager
import com.veltavo.tve.ui.components.utils.ClickElement
import com.veltavo.tve.ui.components.utils.ComponentStyle
import com.veltavo.tve.ui.components.utils.PageSection
import com.travelchannel.watcher.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.inject
import timber.log.Timber

open class SettingsArticleBaseFragment : Fragment() {

    companion object

    protected val consentsLazy = inject<ConsentsManager>()
    private val eventTrackerLazy = inject<EventTracker>()
    /**
     * Holds the consent subscriptions for the fragment's lifetime. clear, unlike dispose, leaves
     * the container able to accept new subscriptions.
     */
    protected var disposables = CompositeDisposable()

    fun getConsentsManager(): ConsentsManager = consentsLazy.value

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun getEventTracker(): EventTracker = eventTrackerLazy.value

    /**
     * Records the consent click with a fixed CMP element, light style and about section. The
     * button text is used as both the target text and the section element.
     */
    private fun trackClick(targetText: String) {
        getEventTracker().trackClickEvent(
            ClickEvent(
                element = ClickElement.CMP.value,
                targetText = targetText,
                componentStyle = ComponentStyle.CMP_LIGHT.value,
                pageSection = PageSection.ABOUT.value,
                sectionElement = targetText,
                isConsentClick = true
            )
        )
    }

    fun focusMenuOnUp(keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on the key-down of D-pad up. It reports the event as handled even when no
        // activity, root view or menu grid is found.
        return if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            activity?.let { fragmentActivity ->
                ActivityUtils.getRootView(fragmentActivity)?.let { rootView ->
                    rootView.findViewById<HorizontalGridView>(R.id.gridMenuList)?.requestFocus()
                }
            }
            true
        } else {
            false
        }
    }

    fun requestConsents(targetText: String) {
        trackClick(targetText)

        // Failures are only logged, and the subscription is added to disposables so that onDestroy
        // ends it.
        getConsentsManager()
            .showConsentPreferences(activity as AppCompatActivity)
            .subscribeBy(
                onError = {
                    Timber.e(it, "onConsentsFailed")
                }
            ).addTo(disposables)
    }
}
