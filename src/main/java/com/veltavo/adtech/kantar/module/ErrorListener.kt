/*
 * Callback that receives each built ad error report for telemetry.
 */
package com.veltavo.adtech.kantar.module

interface ErrorListener {
    fun accept(errorData: AdErrorData)
}
