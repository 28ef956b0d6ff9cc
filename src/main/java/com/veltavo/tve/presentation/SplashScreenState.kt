/*
 * The splash screen's possible states. Each is a singleton object, so an exhaustive when can
 * branch on them.
 */
package com.veltavo.tve.presentation

sealed class SplashScreenState {
    object Idle : SplashScreenState()
    object Loading : SplashScreenState()
    object Completed : SplashScreenState()
    object Unavailable : SplashScreenState()
    object Error : SplashScreenState()
    object GeoBlocked : SplashScreenState()
    object UpdateRequired : SplashScreenState()
}
