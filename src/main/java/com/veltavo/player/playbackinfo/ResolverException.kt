package com.veltavo.player.playbackinfo

import com.veltavo.player.common.models.ResolverResult

/** The app's resolver failed to give a playable: why, as a [ResolverResult.Error]. */
class ResolverException(val error: ResolverResult.Error) : Exception(error.message ?: error.apiErrorCode.value, error.error)
