/*
 * Builds one AdErrorData report from a player error, the latest stream position and the current ad
 * data, and serves as the combiner used by combineAdErrors.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.StreamPositionEvent
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CreativeInfo
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Playhead

/**
 * A stateless singleton that implements Function3, so it can be passed wherever a three-argument
 * mapper is expected, as mapAdError does.
 */
object AdErrorMapper : Function3<PlayerEvent.Error, StreamPositionEvent, AdEvent.AdData, AdErrorData> {
    override fun invoke(
        errorEvent: PlayerEvent.Error,
        streamEvent: StreamPositionEvent,
        adData: AdEvent.AdData
    ): AdErrorData =
        AdErrorData(
            adData.ad.adId.orEmpty(),
            adData.adBreak.id(),
            Playhead(
                streamEvent.position().contentPosition,
                Timestamp(0.0),
                streamEvent.position().streamPosition,
                Timestamp(0.0),
            ),
            CreativeInfo(adData.creativeId()),
            ErrorDetails(
                errorEvent.throwable.localizedMessage ?: "",
                errorEvent.throwable.stackTraceToString(),
            ),
        )
}
