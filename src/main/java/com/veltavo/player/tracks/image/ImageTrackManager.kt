/*
 * Builds thumbnail image tracks from each parsed DASH manifest and publishes them as an
 * ImageTracksEvent whenever they differ from the stored set. Manifest observation starts at
 * construction, is delivered on the Android main thread, and feeds publishIfChanged, which
 * rebuilds the whole track map through updateTracks. For each period outside an ad, every image
 * adaptation set becomes one track. Its size comes from its largest representation, and its start
 * and duration come from the period. imageTracks holds the last stored state and is read by
 * getImageTracks, while reset empties it and restarts observation.
 */
package com.veltavo.player.tracks.image

import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.Period
import com.veltavo.player.common.events.ImageTracksEvent
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.exoplayer.DashManifestParserContract
import com.veltavo.player.manifest.Manifest
import com.veltavo.player.timeline.PlayerTimeConversion
import com.veltavo.player.timeline.PlayerTimelineAdUtil
import com.veltavo.player.tracks.ImageTrack
import com.veltavo.player.utils.log.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class ImageTrackManager(
    private val eventPublisher: EventPublisher,
    private val dashManifestParserContract: DashManifestParserContract,
    private val timeConversionUtil: PlayerTimeConversion,
    private val timelineAdUtil: PlayerTimelineAdUtil
) {

    /**
     * Keyed by track id. It is replaced whole in updateTracks rather than edited, so comparing it
     * with the new map decides whether to publish.
     */
    private var imageTracks: HashMap<String, ImageTrackData> = hashMapOf()
    private val disposables = CompositeDisposable()
    /**
     * Only buildTrackId advances this counter.
     */
    private var fallbackIdCounter = 0L

    init {
        observeManifests()
    }

    private fun observeManifests() {
        dashManifestParserContract.observeManifests()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::publishIfChanged)
            .addTo(disposables)
    }

    private fun ImageTrackData.toImageTrack() =
        ImageTrack(id, width, height, startPositionMs, durationMs)

    fun getImageTracks(): List<ImageTrack> = imageTracks.values.map { it.toImageTrack() }

    /**
     * Representations are compared by pixel area, and the earlier one is kept on ties. For
     * example, 320x180 (57600) followed by 160x90 gives 320x180. An empty list yields 0 by 0.
     */
    private fun findLargestResolution(representations: List<Representation>): Pair<Int, Int> =
        representations.fold(Pair(0, 0)) { acc, it ->
            if (it.width * it.height > acc.first * acc.second) {
                Pair(it.width, it.height)
            } else {
                acc
            }
        }

    /**
     * A representation without a segment index or a base URL is logged and dropped, and only the
     * first base URL is kept. If every representation is dropped, the set still becomes a track,
     * with size 0x0 and no representations.
     */
    private fun collectRepresentations(adaptationSet: AdaptationSet): ArrayList<Representation> {
        val representations = arrayListOf<Representation>()
        for (representation in adaptationSet.representations) {
            val index = representation.index
            if (index == null) {
                Logger.warn(
                    ImageTrackManager::class.java.simpleName,
                    "Skipping image track representation with no segment index. " +
                            "id: ${representation.format.id}"
                )
                continue
            }
            val baseUrl = representation.baseUrls.firstOrNull()?.url
            if (baseUrl == null) {
                Logger.warn(
                    ImageTrackManager::class.java.simpleName,
                    "Skipping image track representation with no base url. " +
                            "id: ${representation.format.id}"
                )
                continue
            }
            representations.add(
                Representation(
                    id = representation.format.id,
                    bitrate = representation.format.bitrate,
                    width = representation.format.width,
                    height = representation.format.height,
                    baseUrl = baseUrl,
                    segmentIndex = index
                )
            )
        }
        return representations
    }

    private fun buildTrackId(period: Period, adaptationSet: AdaptationSet): String {
        // The counter restarts for each manifest, so a set without an id keeps its number while
        // the set order stays the same. For example, period "p1" and set id 3 give "p1_3".
        val setIndex = adaptationSet.id.takeIf { it != C.INDEX_UNSET.toLong() }
            ?: fallbackIdCounter++
        return "${period.id}_$setIndex"
    }

    private fun publishIfChanged(manifest: Manifest) {
        // Nothing is published when the rebuilt map equals the stored one, so repeated identical
        // manifests produce no events.
        if (updateTracks(manifest)) {
            eventPublisher.publish(ImageTracksEvent(getImageTracks()))
        }
    }

    fun reset() {
        // Clearing the disposables stops manifest observation. Observation is started again
        // below, so later manifests are still handled.
        disposables.clear()
        fallbackIdCounter = 0
        imageTracks.clear()
        observeManifests()
    }

    /**
     * Returns true only when the rebuilt map differs from the stored one, and in that case it also
     * stores the new map.
     */
    private fun updateTracks(manifest: Manifest): Boolean {
        val newImageTracks = hashMapOf<String, ImageTrackData>()
        fallbackIdCounter = 0
        for (index in 0 until manifest.getPeriodCount()) {
            val period = manifest.getPeriod(index)
            // A period whose start lies inside an ad contributes no image tracks.
            if (timelineAdUtil.isPositionInAd(period.startMs)) continue
            val imageSets = period.adaptationSets.filter { it.type == C.TRACK_TYPE_IMAGE }
            for (imageSet in imageSets) {
                // The id is built before the time checks, so a set skipped below still uses up a
                // counter value and shifts the fallback ids of later sets.
                val trackId = buildTrackId(period, imageSet)
                val representations = collectRepresentations(imageSet)
                val size = findLargestResolution(representations)
                val startTimeMs = period.startMs
                val durationUs = manifest.getPeriodDurationUs(index)
                // Checking either value as C.TIME_UNSET drops the track but keeps processing the
                // other sets.
                if (startTimeMs == C.TIME_UNSET) {
                    Logger.warn(
                        ImageTrackManager::class.java.simpleName,
                        "Invalid image track start time. Skipping track."
                    )
                    continue
                }
                if (durationUs == C.TIME_UNSET) {
                    Logger.warn(
                        ImageTrackManager::class.java.simpleName,
                        "Invalid image track duration. Skipping track."
                    )
                    continue
                }
                // The start is converted to content time, and the duration goes from microseconds
                // to milliseconds, so 6000000 becomes 6000. A repeated trackId overwrites the
                // earlier entry.
                newImageTracks[trackId] = ImageTrackData(
                    trackId,
                    size.first,
                    size.second,
                    timeConversionUtil.toContentTime(startTimeMs),
                    Util.usToMs(durationUs),
                    representations
                )
            }
        }

        // Map equality compares keys and uses the equals of each ImageTrackData value.
        val tracksChanged = imageTracks != newImageTracks
        if (tracksChanged) {
            imageTracks = newImageTracks
        }
        return tracksChanged
    }
}
