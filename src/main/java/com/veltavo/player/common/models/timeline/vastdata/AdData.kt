package com.veltavo.player.common.models.timeline.vastdata

/**
 * Interface for ad data extracted from VAST/VMAP content.
 * Contains information about an ad including source metadata and beacon events.
 */
interface AdData {
    /**
     * Identifier for this ad instance.
     */
    val adId: String

    /**
     * API framework of the ad.
     */
    val apiFramework: String

    /**
     * Sequence number of the ad within the creative chain, if any.
     */
    val creativeSequence: Int?

    /**
     * Source metadata containing detailed information about the ad.
     */
    val adSourceMetadata: AdSourceMetadata

    /**
     * Beacon events associated with this ad creative.
     */
    val beacons: BeaconEvents

    /**
     * Interface defining the ad source metadata structure.
     * Contains detailed information about the ad source and related fields.
     */
    interface AdSourceMetadata {
        /**
         * Identifier for this ad instance.
         */
        val adId: String

        /**
         * Identifier for the ad source.
         */
        val adSource: String

        /**
         * Identifier for the ad system.
         */
        val adSystem: String

        /**
         * Advertiser Id, `null` by default.
         */
        val advertiserId: String?
            get() = null

        /**
         * Placement ID identifying the ad placement, `null` by default.
         */
        val placementId: String?
            get() = null

        /**
         * Line Item Id identifying the specific line item, `null` by default.
         */
        val lineItemId: String?
            get() = null

        /**
         * Creative ID of the ad.
         */
        val creativeId: String

        /**
         * Campaign ID of the ad campaign.
         */
        val campaignId: String

        /**
         * Copy code for the ad creative.
         */
        val copyCode: String

        /**
         * Name of the creative.
         */
        val creativeName: String
    }

    /**
     * Interface defining the beacon events structure for tracking ad progress.
     */
    interface BeaconEvents {
        /**
         * Impression beacons of the ad.
         */
        val impressions: List<String>
    }
}
