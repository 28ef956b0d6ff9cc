package com.ralranex.adtech.ad.ui.eventstreams

/** What the ad UI tells the app's event streams. */
enum class AdUiEvent { BITMAP_LOAD_FAILED }
