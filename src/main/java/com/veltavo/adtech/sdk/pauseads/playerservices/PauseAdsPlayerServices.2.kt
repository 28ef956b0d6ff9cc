package com.veltavo.adtech.sdk.pauseads.playerservices

import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.adtech.sdk.playerservices.hasFeature
import com.veltavo.player.common.models.StreamInfo

internal fun StreamInfo.isPauseAdsEnabled(): Boolean = !this.hasFeature(StreamFeature.PAUSE_ADS)
