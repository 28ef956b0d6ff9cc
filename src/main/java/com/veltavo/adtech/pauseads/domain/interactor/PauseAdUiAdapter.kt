/*
 * The UI operations a pause ad needs: show an image, wait for readiness, reset and hide.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import android.graphics.Bitmap

interface PauseAdUiAdapter {

    suspend fun showPauseAd(pauseAdImage: Bitmap): Boolean
    suspend fun awaitPauseAdReady(): Boolean

    suspend fun resetPauseAd()
    suspend fun hidePauseAd()
}
