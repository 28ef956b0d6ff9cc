/* Where the Kantar module would report its errors, for its plain stand-in (see KantarModule.kt). */
package com.veltavo.adtech.kantar.module

interface KantarTelemetry
