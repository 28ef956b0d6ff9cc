package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.models.MediaRepresentationType

/**
 * Reads a period's PDT and live start for one manifest type. A DASH period carries both; for the
 * other types the live start is the one their updater last set.
 */
class ManifestMetadataGetter(private val updater: ManifestMetadataUpdater?) {
    fun getPdtMs(periodMetadata: ManifestMetadata.PeriodMetadata?): Long? = periodMetadata?.pdtMs

    fun getStartMs(periodMetadata: ManifestMetadata.PeriodMetadata?): Long? =
        if (updater == null) periodMetadata?.pdtMs else updater.liveStartPdtMs
}

/** Keeps the live start PDT of a manifest type whose periods do not carry it. */
class ManifestMetadataUpdater {
    var liveStartPdtMs: Long? = null
        private set

    fun setLiveStartPdtMs(liveStartPdtMs: Long?) {
        this.liveStartPdtMs = liveStartPdtMs
    }
}

/** The updaters of one player session, by manifest type; DASH needs none. */
class ManifestMetadataUpdaterFactory {
    private val updaters = mapOf(
        MediaRepresentationType.HLS to ManifestMetadataUpdater(),
        MediaRepresentationType.OTHER to ManifestMetadataUpdater(),
    )

    fun getUpdater(type: MediaRepresentationType): ManifestMetadataUpdater? = updaters[type]
}

/** The getters of one player session, by manifest type, each with that type's updater. */
class ManifestMetadataGetterFactory(private val updaterFactory: ManifestMetadataUpdaterFactory) {
    fun getHandler(type: MediaRepresentationType) = ManifestMetadataGetter(updaterFactory.getUpdater(type))
}
