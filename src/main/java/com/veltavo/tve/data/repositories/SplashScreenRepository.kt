package com.veltavo.tve.data.repositories

/**
 * What a run of the app, from its splash on, keeps: whether the home hero carousel still rotates by
 * itself. It does until the user pages it.
 */
class SplashScreenRepository {
    @Volatile
    private var autoRotate = true

    fun shouldAutoRotate(): Boolean = autoRotate

    fun setAutoRotateStopped(autoRotate: Boolean) {
        this.autoRotate = autoRotate
    }
}
