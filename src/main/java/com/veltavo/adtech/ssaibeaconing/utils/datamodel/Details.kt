package com.veltavo.adtech.ssaibeaconing.utils.datamodel

import com.veltavo.adtech.core.models.StreamType

/** The playback that a beacon was sent in: its stream type, or its playback id. */
data class Details(val streamType: StreamType? = null, val playBackId: String? = null)
