/*
 * Maps a Market to Comscore settings, covering just two markets.
 */
package com.veltavo.adtech.sdk.dplus.comscore

import com.veltavo.adtech.comscore.ComscoreSettings
import com.veltavo.adtech.common.models.Market

/**
 * Any market other than SE or IT yields null.
 */
internal fun Market.toComscoreMarket(): ComscoreSettings? {
    return when (this) {
        Market.SE -> ComscoreSettings.SWEDEN
        Market.IT -> ComscoreSettings.ITALY
        else -> null
    }
}
