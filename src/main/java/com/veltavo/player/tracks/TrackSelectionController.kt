/*
 * Wraps a DefaultTrackSelector so that track listing, audio and text selection, codec and
 * resolution limits, caption toggling and tunneling all work by changing its parameters. Each
 * change copies the current parameters with buildUponParameters, alters some fields and sets them
 * back, so earlier settings stay until they are overwritten. Construction registers the object
 * with the lifecycle manager, subscribes to preferred audio mime types and applies the tunneling
 * flag. The mime lists record the last codec restriction, and the subscriber reads them. Multiview
 * and forced caption selection scan the selector's current mapped track info and add overrides, so
 * they only act once that info exists.
 */
package com.veltavo.player.tracks

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.veltavo.player.exoplayer.getExtendedFormatMetadata
import com.veltavo.player.exoplayer.hasLanguage
import com.veltavo.player.featureconfig.FeatureConfig2
import com.veltavo.player.tracks.Track.AudioTrack
import com.veltavo.player.tracks.Track.TextTrack
import com.veltavo.player.utils.VideoResolution
import com.veltavo.player.utils.lifecycle.LifecycleAware
import com.veltavo.player.utils.lifecycle.LifecycleOptions
import com.veltavo.player.utils.log.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class TrackSelectionController(
    private val trackSelector: DefaultTrackSelector,
    private val trackHelper: TrackHelperContract,
    preferredAudioMimeTypesHolder: PreferredAudioMimeTypesHolder,
    lifecycleObserverManager: LifecycleOptions,
) : ExoPlayerTrackSelector,
    LifecycleAware {

    override val compositeDisposable = CompositeDisposable()
    /**
     * Holds the list last given to restrictAudioCodecs; the preference subscriber checks it to
     * decide whether incoming preferences may replace the restriction.
     */
    override val audioMimeTypes = mutableListOf<String>()
    override val videoMimeTypes = mutableListOf<String>()
    /**
     * Stays null until restrictVideoResolution runs, either directly or through restrictVideoToSd.
     */
    private var videoResolution: VideoResolution? = null

    init {
        lifecycleObserverManager.register(this)

        // Each emission is spread into setPreferredAudioMimeTypes and replaces any earlier
        // preferred audio mime list, including one set by restrictAudioCodecs.
        preferredAudioMimeTypesHolder.observeMimeTypes()
            .subscribe { mimeTypes ->
                if (audioMimeTypes.size == 1 && audioMimeTypes.contains(MimeTypes.AUDIO_AAC)) {
                    Logger.log("Ignoring audio mime preference change. Audio already restricted to AAC.")
                } else {
                    trackSelector.setParameters(
                        trackSelector.buildUponParameters().setPreferredAudioMimeTypes(*mimeTypes).build(),
                    )
                }
            }
            .addTo(compositeDisposable)

        enableTunnelingIfSupported()
    }

    override fun getVideoResolution(): VideoResolution? = videoResolution

    override fun getTracks(
        type: Track.TrackKind,
        tracks: Tracks,
        useManifestLabels: Boolean,
    ): Set<Track> {
        // Takes every format in each group of the mapped type, whether or not it is selected.
        // Equal Track values are merged, so two formats that map to the same Track give one entry.
        val trackType = trackHelper.getTrackType(type)
        return tracks.groups
            .filter { it.type == trackType }
            .map { getFormats(it.mediaTrackGroup) }
            .flatten()
            .map { trackHelper.createTrack(it, useManifestLabels) }
            .distinct()
            .toSet()
    }

    override fun getFirstTrack(
        type: Track.TrackKind,
        tracks: Tracks,
        useManifestLabels: Boolean,
    ): Track? {
        val trackType = trackHelper.getTrackType(type)
        // Keeps only formats whose index is selected within their group and converts the first one
        // in group order. Returns null when no group of this type has a selected format.
        return tracks.groups
            .filter { it.type == trackType }
            .map { trackGroup ->
                getFormats(trackGroup.mediaTrackGroup)
                    .filterIndexed { i, _ -> trackGroup.isTrackSelected(i) }
            }
            .flatten()
            .firstOrNull()?.let {
                trackHelper.createTrack(it, useManifestLabels)
            }
    }

    override fun selectAudioTrack(track: AudioTrack) {
        // Prefers a track by language and role flags. Clearing audio overrides stops an override
        // from an earlier multiview selection from outliving this choice.
        val trackParametersBuilder = trackSelector.buildUponParameters()
            .setPreferredAudioLanguage(track.language)
            .setPreferredAudioRoleFlags(TrackHelper.toAudioRoleFlags(track.role))
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)

        // Only tracks that carry a multiview tag get an explicit override; other tracks rely on
        // the language and role preferences alone.
        track.additionalProperties["urn:wbd:supplemental-property:multiview:track-tag"]
            ?.let { multiviewTrackTag ->
                selectMultiViewCaptionTrack(
                    trackParametersBuilder,
                    Track.TrackKind.AUDIO,
                    track,
                    multiviewTrackTag,
                )
            }

        trackSelector.setParameters(trackParametersBuilder.build())
    }

    override fun selectTextTrack(track: TextTrack) {
        // Allowing undetermined text language lets a text track without a language be chosen when
        // no track matches the preferred language.
        val trackParametersBuilder = trackSelector.buildUponParameters()
            .setSelectUndeterminedTextLanguage(true)
            .setPreferredTextLanguage(track.language)
            .setPreferredTextRoleFlags(TrackHelper.toTextRoleFlags(track.role))
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)

        // A tagged track takes the multiview path. An untagged forced track adds forced overrides.
        // Any other track uses preferences only.
        track.additionalProperties["urn:wbd:supplemental-property:multiview:track-tag"]
            ?.let { multiviewTag ->
                selectMultiViewCaptionTrack(
                    trackParametersBuilder,
                    Track.TrackKind.CAPTION,
                    track,
                    multiviewTag,
                )
            }
            ?: run {
                if (track.role == Track.TextTrackRole.FORCED) {
                    selectForcedCaptionTrack(trackParametersBuilder, track)
                }
            }

        trackSelector.setParameters(trackParametersBuilder.build())
    }

    /**
     * Changes only the tunneling flag; all other parameters carry over.
     */
    override fun disableTunneling() {
        Logger.log("Disabling tunneling.")
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setTunnelingEnabled(false)
                .build(),
        )
    }

    /**
     * Sets preferred mime types, which rank tracks for selection. The mirror list is replaced only
     * after the parameters are applied.
     */
    override fun restrictVideoCodecs(mimeTypes: List<String>) {
        Logger.log("Restricting video codec to $mimeTypes.")
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredVideoMimeTypes(*mimeTypes.toTypedArray())
                .build(),
        )
        videoMimeTypes.clear()
        videoMimeTypes.addAll(mimeTypes)
    }

    override fun restrictVideoToSd() {
        val targetResolution = VideoResolution.SD
        Logger.log("Restricting video codec to AVC and max resolution to SD (${targetResolution.width} x ${targetResolution.height}).")
        // Both the size limit and the H.264 preference persist in the selector parameters after
        // this call.
        restrictVideoResolution(targetResolution)
        restrictVideoCodecs(listOf(MimeTypes.VIDEO_H264))
    }

    override fun restrictAudioCodecs(mimeTypes: List<String>) {
        Logger.log("Restricting audio codec to $mimeTypes.")
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredAudioMimeTypes(*mimeTypes.toTypedArray())
                .build(),
        )
        audioMimeTypes.clear()
        audioMimeTypes.addAll(mimeTypes)
    }

    /**
     * The resolution is cached before the selector is updated, so getVideoResolution returns it at
     * once.
     */
    override fun restrictVideoResolution(videoResolution: VideoResolution) {
        Logger.log("Restricting video max resolution to $videoResolution (${videoResolution.width} x ${videoResolution.height}).")
        this.videoResolution = videoResolution
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setMaxVideoSize(videoResolution.width, videoResolution.height)
                .build(),
        )
    }

    override fun setCaptionsEnabled(isEnabled: Boolean) {
        // Does nothing when there is no mapped track info or no renderer of the caption type, so
        // enabling captions too early is silently dropped.
        findRendererIndex(Track.TrackKind.CAPTION)
            ?.let { textRendererId ->
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setRendererDisabled(textRendererId, !isEnabled)
                        .build(),
                )
            }
    }

    fun findRendererIndex(type: Track.TrackKind): Int? {
        val trackType = trackHelper.getTrackType(type)
        // Returns the first renderer index whose type matches, or null when no mapped track info
        // is available or no renderer has that type.
        return trackSelector.currentMappedTrackInfo
            ?.let { mappedTrackInfo ->
                (0 until mappedTrackInfo.rendererCount)
                    .find { mappedTrackInfo.getRendererType(it) == trackType }
            }
    }

    // Select a track from TrackSelectionOverrides using multiview metadata info[track-tag].
    private fun selectMultiViewCaptionTrack(
        trackParametersBuilder: DefaultTrackSelector.Parameters.Builder,
        trackType: Track.TrackKind,
        selectedTrack: Track,
        multiviewTag: String,
    ) {
        // Scans every format of the renderer's groups. Because addOverride replaces any override
        // for the same TrackGroup, the last matching index in a group wins.
        getTrackGroupArray(trackType)
            ?.let { trackGroupList ->
                for (trackGroupIndex in 0 until trackGroupList.length) {
                    val trackGroup = trackGroupList.get(trackGroupIndex)
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)

                        // Despite the name, this compares only the role; language is checked below
                        // with hasLanguage.
                        val equalsLanguageAndRole = when (selectedTrack) {
                            is TextTrack -> TrackHelper.getTextTrackRole(format) == selectedTrack.role
                            is AudioTrack -> TrackHelper.getAudioTrackRole(format) == selectedTrack.role
                        }

                        // Formats with no extended metadata or no additional properties are
                        // skipped. A format must match role, language and multiview tag to get an
                        // override.
                        getExtendedFormatMetadata(format)?.additionalProperties?.let { additionalProperties ->
                            if (equalsLanguageAndRole == true &&
                                hasLanguage(format, selectedTrack.language) &&
                                additionalProperties["urn:wbd:supplemental-property:multiview:track-tag"] == multiviewTag
                            ) {
                                trackParametersBuilder.addOverride(TrackSelectionOverride(trackGroup, trackIndex))
                            }
                        }
                    }
                }
            }
    }

    private fun selectForcedCaptionTrack(
        trackParametersBuilder: DefaultTrackSelector.Parameters.Builder,
        selectedTrack: TextTrack,
    ) {
        getTrackGroupArray(Track.TrackKind.CAPTION)
            ?.let { trackGroupList ->
                for (trackGroupIndex in 0 until trackGroupList.length) {
                    val trackGroup = trackGroupList.get(trackGroupIndex)
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)
                        // Adds an override for each forced format in the wanted language. As in
                        // the multiview scan, a later match in the same group replaces an earlier
                        // one.
                        if (TrackHelper.isForced(format) && hasLanguage(format, selectedTrack.language)) {
                            trackParametersBuilder.addOverride(TrackSelectionOverride(trackGroup, trackIndex))
                        }
                    }
                }
            }
    }

    fun getTrackGroupArray(type: Track.TrackKind): TrackGroupArray? {
        // Is null if either the renderer index or the mapped track info is missing.
        return findRendererIndex(type)
            ?.let {
                trackSelector.currentMappedTrackInfo?.getTrackGroups(it)
            }
    }

    fun getFormats(trackGroup: TrackGroup): List<Format> {
        // Returns every format in index order, regardless of support or selection.
        return (0 until trackGroup.length).map { trackIndex ->
            trackGroup.getFormat(trackIndex)
        }
    }

    private fun enableTunnelingIfSupported() {
        // When the flag is off the parameters are set back unchanged, so tunneling keeps whatever
        // value it already had.
        val selectionParametersBuilder = trackSelector.buildUponParameters()
        if (isTunnelingEnabled()) {
            Logger.log("Enabling MediaCodec tunneling on ExoPlayer.")
            selectionParametersBuilder.setTunnelingEnabled(true)
        }

        trackSelector.setParameters(selectionParametersBuilder.build())
    }

    /**
     * Read from the feature config singleton each time it is called.
     */
    private fun isTunnelingEnabled(): Boolean = FeatureConfig2.instance.settings.isTunnelingEnabled
}
