package com.veltavo.adtech.pauseads.domain.interactor

import android.graphics.Bitmap

/** Loads a pause ad's image from its address; a failed load throws. */
interface ImageRepository {
    suspend fun fetchImage(url: String): Bitmap
}
