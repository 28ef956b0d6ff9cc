package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.models.TrackingBeacon
import io.reactivex.Single

/**
 * Sends beacons and reports the result of each attempt.
 */
public interface BeaconRepository {
    /**
     * Sends a beacon.
     *
     * @param beacon the beacon to send
     * @return a [Single] that will emit a [BeaconSendResult] describing the outcome.
     */
    public fun sendBeacon(beacon: TrackingBeacon): Single<BeaconSendResult>

    /**
     * Represents the result of attempting to send a beacon.
     */
    public sealed class BeaconSendResult {
        // ClientError always reports false; HttpResponse carries whatever the sender set, so a
        // received response can still be unsuccessful.
        public abstract val succeeded: Boolean

        /**
         * A response was received for the beacon.
         *
         * @property succeeded Indicates whether the beacon was accepted.
         * @property responseCode The HTTP response code.
         * @property responseBody The HTTP response body, if any.
         */
        public data class HttpResponse(
                override val succeeded: Boolean,
                val responseCode: Int,
                val responseBody: String?
        ) : BeaconSendResult()

        /**
         * An error occurred on the client side while attempting to send the beacon.
         *
         * @property throwable The error that occurred.
         */
        public data class ClientError(
                val throwable: Throwable
        ) : BeaconSendResult() {
            /**
             * A client-side error never counts as success and has no response code.
             */
            public override val succeeded: Boolean = false
        }
    }
}
