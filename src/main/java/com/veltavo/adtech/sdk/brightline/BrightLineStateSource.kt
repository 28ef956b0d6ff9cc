/*
 * Exposes an ad counter pair and countdown text as LiveData.
 */
package com.veltavo.adtech.sdk.brightline

import androidx.lifecycle.LiveData

interface BrightLineStateSource {
    val adCounter: LiveData<Pair<String, String>>
    val countdownText: LiveData<String>
}
