/*
 * True for an Int from 10000 through 11000, both ends included.
 */
package com.veltavo.player.common.utils

fun Int.isInErrorCodeRange(): Boolean {
    return this in 10000 until 11001
}
