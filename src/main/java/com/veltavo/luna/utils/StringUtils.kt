/*
 * Null-safe negations of Kotlin's isNullOrEmpty and isNullOrBlank checks.
 */
package com.veltavo.luna.utils

object StringUtils {
    fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    fun isNotNullOrBlank(text: String?): Boolean = !text.isNullOrBlank()
}
