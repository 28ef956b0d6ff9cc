package com.welredor.android.engine

import io.reactivex.Scheduler

/**
 * createEngine returns a QueryEngine, which callers must close when done.
 */
internal interface EngineFactory {

    /**
     * Create a new engine
     */
    fun createEngine(optimisedEngineChance: Int): QueryEngine

    /**
     * Get the engine for use with external caller
     */
    fun getEngineHandle(): EngineHandle2

    fun getInitialisation(): Scheduler
}
