package com.veltavo.adtech.common

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The threads the ad SDK's modules work on. */
interface SchedulerProvider {
    fun io(): Scheduler

    /** The main thread. */
    fun ui(): Scheduler = AndroidSchedulers.mainThread()

    fun computation(): Scheduler = Schedulers.computation()

    companion object {
        fun createDefault(): SchedulerProvider = object : SchedulerProvider {
            override fun io(): Scheduler = Schedulers.io()
        }
    }
}
