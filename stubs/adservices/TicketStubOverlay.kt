/* Plain stand-in for the ticket stub ads overlay: see PlainAdOverlays.kt. */
package com.veltavo.adtech.sdk.ticketstub

import android.content.Context
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.defaultsdk.PlainAdOverlay
import okhttp3.OkHttpClient

class TicketStubOverlay(
    config: AdTechConfig.TicketStub,
    context: Context,
    httpClient: OkHttpClient,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
) : PlainAdOverlay(context, "ticket_stub_ad_overlay")
