package com.veltavo.adtech.pauseads

/** Where pause ads come from: the stream's own ad (None), or an ad fetched at each pause (Dynamic). */
enum class PauseAdsMode { None, Dynamic }
