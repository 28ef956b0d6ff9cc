package com.veltavo.adtech.ssaibeaconing.utils.datamodel

/** The video that a beacon was sent for. */
data class Content(val videoId: String)
