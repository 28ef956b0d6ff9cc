package com.welredor.android.common.cache

import java.util.concurrent.TimeUnit

/** One value, kept for a time after it is put, as [currentTimeMillis] tells the time. */
class ExpiringCache<T>(duration: Long, unit: TimeUnit, private val currentTimeMillis: () -> Long) {
    private val lifetimeMillis = unit.toMillis(duration)
    private var value: T? = null
    private var putAtMillis = 0L

    /** The value, while it is fresh. */
    @Synchronized
    fun get(): T? = value?.takeIf { currentTimeMillis() - putAtMillis < lifetimeMillis }

    @Synchronized
    fun put(value: T) {
        this.value = value
        putAtMillis = currentTimeMillis()
    }
}
