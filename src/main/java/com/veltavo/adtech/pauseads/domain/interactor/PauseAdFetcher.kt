/*
 * Fetches a pause ad for a stream position and its metadata, suspending while it does; the result
 * may be null.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.ads.PauseAd

interface PauseAdFetcher {
    suspend fun fetchPauseAd(
        streamPosition: Timestamp,
        pauseAdMetaData: PauseStream.Metadata,
    ): PauseAd?
}
