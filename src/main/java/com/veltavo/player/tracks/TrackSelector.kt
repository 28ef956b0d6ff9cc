package com.veltavo.player.tracks

/**
 * Picks the best track of those a stream offers. A track the user chose wins while the stream
 * offers it; else the request's rules decide.
 */
class TrackSelector {
    private val userSelections = mutableMapOf<Track.TrackKind, Track?>()

    sealed class Request {
        abstract val type: Track.TrackKind
        abstract val available: List<Track>

        /** The first preferred language that the stream has, its accessible track first when asked for. */
        data class Preferred(
            override val type: Track.TrackKind,
            override val available: List<Track>,
            val preferredLangs: List<String>,
            val prioritizeAccessibility: Boolean,
        ) : Request()

        /** The saved preference: the same track, else one in its language. */
        data class Saved(
            override val type: Track.TrackKind,
            override val available: List<Track>,
            val preferred: Track?,
        ) : Request()
    }

    /** The user's choice for [type]; none clears it. */
    fun setSelectedTrack(type: Track.TrackKind, track: Track?) {
        userSelections[type] = track
    }

    fun select(request: Request): Track? {
        userSelections[request.type]?.let { chosen ->
            request.available.firstOrNull { it.isSameTrack(chosen) }?.let { return it }
        }
        return when (request) {
            is Request.Preferred -> request.preferredLangs.firstNotNullOfOrNull { language ->
                val inLanguage = request.available.filter { it.languageCode == language.substringBefore('-') }
                inLanguage.firstOrNull { isAccessible(it) == request.prioritizeAccessibility } ?: inLanguage.firstOrNull()
            }
            is Request.Saved -> request.preferred?.let { preferred ->
                request.available.firstOrNull { it.isSameTrack(preferred) }
                    ?: request.available.firstOrNull { isSimilarTrack(it, preferred) }
            }
        }
    }

    private fun isAccessible(track: Track) = when (track) {
        is Track.AudioTrack -> track.role == Track.AudioTrackRole.DESCRIPTIVE_AUDIO
        is Track.TextTrack -> track.role == Track.TextTrackRole.CLOSED_CAPTION || track.role == Track.TextTrackRole.SDH
    }
}
