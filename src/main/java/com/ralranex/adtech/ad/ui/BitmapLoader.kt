/*
 * Declares suspending loading of a bitmap from a creative URI, with a nullable result.
 */
package com.ralranex.adtech.ad.ui

import android.graphics.Bitmap

interface BitmapLoader {
    suspend fun loadBitmap(creativeUri: String): Bitmap?
}
