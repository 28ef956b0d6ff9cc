package com.welredor.android.engine

internal class EngineExecutionException(private val context: String, cause: Throwable) : Throwable(cause) {

    /**
     * The message holds only the context; the underlying error stays in cause.
     */
    override val localizedMessage: String
        get() = "Engine Execution error - context: $context"
}
