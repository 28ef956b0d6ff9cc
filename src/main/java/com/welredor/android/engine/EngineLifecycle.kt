/*
 * Contract for preparing an engine, where prepare() hands back an RxJava Scheduler.
 */
package com.welredor.android.engine

import io.reactivex.Scheduler

internal interface EngineLifecycle {

    fun prepare(): Scheduler
}
