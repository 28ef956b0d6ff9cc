package com.veltavo.playerview

import com.veltavo.player.common.utils.isInErrorCodeRange

/** Which error codes the error screens show. */
object ErrorCodeUtils {
    fun shouldShowErrorCode(code: Int): Boolean = code.isInErrorCodeRange()
}
