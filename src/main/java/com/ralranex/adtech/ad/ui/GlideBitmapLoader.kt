/*
 * Loads bitmaps with Glide on an IO dispatcher and reports failures to an optional event sink. The
 * Glide request builder comes from a factory, which by default is Glide.with(context).asBitmap().
 * The builder is created lazily on the first load, so Glide is untouched until loadBitmap runs.
 * Each load blocks its dispatcher thread on the request future.
 */
package com.ralranex.adtech.ad.ui

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder
import com.veltavo.adtech.eventstreams.EventStreamSink
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlideBitmapLoader(
    context: Context,
    private val eventStreamsCallbacks: EventStreamSink?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val getGlideBitmapRequestBuilder: () -> RequestBuilder<Bitmap> = DefaultGlideRequestFactory(context),
) : BitmapLoader {

    /**
     * Kotlin lazy is synchronized by default, so concurrent first loads on IO threads create the
     * builder only once.
     */
    private val glideRequestBuilderLazy = lazy { getGlideBitmapRequestBuilder() }

    private val glideRequestBuilder: RequestBuilder<Bitmap>
        get() = glideRequestBuilderLazy.value

    override suspend fun loadBitmap(creativeUri: String): Bitmap? = withContext(ioDispatcher) {
        try {
            // submit().get() blocks until Glide finishes, which is why this runs inside
            // withContext(ioDispatcher) rather than on the caller's thread.
            glideRequestBuilder.load(creativeUri).submit().get()
        } catch (e: Exception) {
            // Any Exception from the load sends BITMAP_LOAD_FAILED when a sink is present and
            // yields null instead of propagating.
            eventStreamsCallbacks?.send(getDefaultCallbacks())
            null
        }
    }

    private class DefaultGlideRequestFactory(
        private val context: Context,
    ) : () -> RequestBuilder<Bitmap> {
        override fun invoke(): RequestBuilder<Bitmap> {
            return com.bumptech.glide.Glide
                .with(context)
                .asBitmap()
        }
    }
}
