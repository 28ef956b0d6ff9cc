package com.veltavo.adtech.sdk.brightline

import androidx.lifecycle.i0

/**
 * Both streams carry nullable values; consumers must handle null entries.
 */
interface BrightLineStateSource {
    fun getStatePairs(): i0<Pair<String, String>?>
    fun getStateStream(): i0<String?>
}
