/* The Kantar module's telemetry on the SDK's, for its plain stand-in (see KantarModule.kt). */
package com.veltavo.adtech.sdk.telemetry.kantar

import com.veltavo.adtech.kantar.module.KantarTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher

class KantarTelemetryAdapter(val telemetry: TelemetryDispatcher) : KantarTelemetry
