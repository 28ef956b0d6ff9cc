/*
 * Wraps an engine failure and reports the given context string in its localized message.
 */
package com.welredor.android.engine

internal class EngineExecutionException(private val context: String, cause: Throwable) : Throwable(cause) {

    override fun getLocalizedMessage(): String = "Engine Execution error - context: $context"
}
