package com.veltavo.player.common.models

/** What the player is asked to play: the content's id and the position to start from. */
data class ContentMetadata(
    val id: String,
    val initialPlaybackPosition: PlaybackPosition = PlaybackPosition.ContentPlaybackPosition(0),
)

/** The streams that play a content, the content's id, and whether its live window can be sought. */
data class Playable(val streamInfos: List<StreamInfo>, val dvrEnabled: Boolean = false, val contentId: String = "")

/** A content resolved for playback: its metadata and its playable streams. */
data class MediaItem(val metadata: ContentMetadata, val playable: Playable)

fun Playable.getStreamInfo(type: StreamInfo.Type): StreamInfo? = streamInfos.firstOrNull { it.type == type }

fun MediaItem.getStreamInfo(type: StreamInfo.Type): StreamInfo? = playable.getStreamInfo(type)

val Playable.isDVREnabled: Boolean get() = dvrEnabled

val MediaItem.isDVREnabled: Boolean get() = playable.isDVREnabled
