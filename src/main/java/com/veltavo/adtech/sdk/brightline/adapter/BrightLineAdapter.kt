package com.veltavo.adtech.sdk.brightline.adapter

import android.content.Context
import brightline.BrightLineSdk
import com.veltavo.adtech.sdk.brightline.ViewProvider
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterErrorType
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.StateFlow

/**
 * Hands BrightLine ads to the BrightLine SDK, which renders them into the hosting view, and gives
 * what it reports as adapter events. The SDK is made on the first load; each load tells it whether
 * the viewer may be tracked.
 */
class BrightLineAdapter(
    private val context: WeakReference<Context>,
    private val hostingView: ViewProvider,
    private val debugEnabled: Boolean,
    private val trackingEnabledFlow: StateFlow<Boolean>,
) {
    private val events = PublishSubject.create<AdapterEvent>()
    private var sdk: BrightLineSdk? = null

    private val listener = object : BrightLineSdk.Listener {
        override fun onLoaded() = events.onNext(AdapterEvent.AdapterLoadedEvent)
        override fun onShown() = events.onNext(AdapterEvent.AdapterShownEvent)
        override fun onConversion(conversion: String) = events.onNext(AdapterEvent.ConversionEvent(conversion))
        override fun onAdUnavailable(message: String) =
            events.onNext(AdapterEvent.ErrorEvent(message, AdapterErrorType.BRIGHTLINE_AD_UNAVAILABLE_ERROR))
    }

    fun observeEvents(): Observable<AdapterEvent> = events.hide()

    fun load(payload: String) {
        val sdk = sdk ?: run {
            val context = context.get()
            val host = hostingView.getView().get()
            if (context == null || host == null) {
                return events.onNext(AdapterEvent.ErrorEvent("The BrightLine SDK has no view to load into.", AdapterErrorType.BRIGHTLINE_SDK_LOAD_ERROR))
            }
            BrightLineSdk(context, host, debugEnabled).also { sdk = it }
        }
        sdk.trackingEnabled = trackingEnabledFlow.value
        sdk.load(payload, listener)
    }

    fun stop() {
        sdk?.stop()
    }
}
