/*
 * Copies stream context onto a live transmission: transmission type always, channel name only when
 * non-null. As a Function1 it can be passed wherever a lambda is expected.
 */
package com.veltavo.adtech.gemius

internal class LiveTransmissionAction(
    private val source: GemiusStreamContext
    ) : Function1<ProgramData.LiveTransmission, Unit> {

    override operator fun invoke(liveTransmission: ProgramData.LiveTransmission) {
        configure(liveTransmission)
    }

    private fun configure(liveTransmission: ProgramData.LiveTransmission) {
        liveTransmission.setTransmissionType(source.config.stream.transmissionType)
        if (source.channelName != null) liveTransmission.setChannelName(source.channelName)
    }
}
