/*
 * Describes one playable stream as an immutable, serializable value: a source URL with its
 * delivery mode and media representation type, plus optional DRM data, a list of periods with
 * their audio and text tracks, timed markers, session config and entitlement details. DrmInfo and
 * Period are nested inside it, and Period holds the Track interface with its four implementations
 * and two enums that turn raw type strings into enum values. Every class overrides equals,
 * hashCode and toString field by field, so two instances built from the same data compare equal
 * even when they are separate objects. No call order is needed, since all properties are read-only
 * and set once in the constructor.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * Private constructor properties such as videoAboutToEndMs and entitledUntilDateUtcMs still have
 * backing fields, so serialization writes and reads them. If input omits any property that has a
 * default, it gets the default shown here, for example type becomes PRIMARY.
 */
@Serializable
/**
 * Properties:
 *
 * - [url] - the main source URL for the video
 * - [streamMode] - the source delivery mode
 * - [mediaRepresentationType] - the type of media representation
 * - [drm] - optional DRM information
 * - [cdn] - optional name of the CDN provider
 * - [provider] - contains the stream info provider
 * - [periods] - optional list of [Period]
 * - [videoAboutToEndMs] - the amount of time, in milliseconds, before the [url]
 * will become unplayable
 * - [timelinePayload] - an optional encoded version of the timeline info
 * - [playbackSessionConfig] - config with information regarding the playback session
 * - [videoMarkers] - optional timed markers for the video
 * - [type] - optional attribute, use to indicate the type of this stream (primary by default,
 * change to fallback when required)
 * - [entitledUntilDateUtcMs] - use to indicate the UTC date in milliseconds from epoch time
 * for the playback to be entitled until
 * - [playlistId] - optional playlist id
 */
class StreamInfo(
    val url: String,
    val streamMode: StreamMode,
    val mediaRepresentationType: MediaRepresentationType,
    val drm: DrmInfo? = null,
    val cdn: String? = null,
    val provider: StreamProvider? = null,
    val periods: List<Period>? = null,
    private val videoAboutToEndMs: Long? = null,
    val timelinePayload: String? = null,
    val playbackSessionConfig: PlaybackSessionConfig? = null,
    val videoMarkers: List<TimedVideoMarker>? = null,
    val type: Type = Type.PRIMARY,
    private val entitledUntilDateUtcMs: Long? = null,
    val playlistId: String? = null,
) {
    /**
     * Types:
     *
     * - [PRIMARY] - represents the main type of playables the player can play
     * - [FALLBACK] - should be used whenever the player should fallback down to it
     */
    enum class Type {
        PRIMARY,
        /**
         * FALLBACK is never chosen implicitly here; it only appears when a caller or decoded input
         * sets it, because the constructor defaults type to PRIMARY.
         */
        FALLBACK,
    }

    /**
     * The required members are licenseServerUrl, isMultiSession and schema. The private members
     * marked unused are not readable from outside, yet each one still takes part in serialization,
     * equals, hashCode and toString.
     */
    @Serializable
    /**
     * - [token] - optional DRM token
     * - [keysetId] - optional key set id
     * - [expirationDateUtcMs] - timestamp in UTC milliseconds
     */
    class DrmInfo(
        val token: String? = null,
        @Suppress("unused") private val provider: DrmProvider? = null,
        val licenseServerUrl: String,
        @Suppress("unused") private val certificateUrl: String? = null,
        val isMultiSession: Boolean,
        val schema: DrmSchema,
        val keysetId: ByteArray? = null,
        val expirationReason: ExpirationReason? = null,
        @Suppress("unused") private val expirationDateUtcMs: Long? = null,
    ) {

        // region generated code
        override fun equals(other: Any?): Boolean {
            // Returns true at once when both references point to the same instance, which skips
            // the field comparisons.
            if (this === other) return true
            if (other !is DrmInfo) return false

            if (token != other.token) return false
            if (provider != other.provider) return false
            if (licenseServerUrl != other.licenseServerUrl) return false
            if (certificateUrl != other.certificateUrl) return false
            if (isMultiSession != other.isMultiSession) return false
            if (schema != other.schema) return false
            // keysetId is compared by content, not by reference, so two separate arrays holding
            // [1, 2] count as equal. Two null arrays also match, while null against any array does
            // not; plain != would compare array identity instead.
            if (!keysetId.contentEquals(other.keysetId)) return false
            if (expirationReason != other.expirationReason) return false
            if (expirationDateUtcMs != other.expirationDateUtcMs) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds each field into the result by multiplying by 31 and then adding the field's
            // hash, and a null field adds 0. For example, with a null token the start is 0, and
            // the next step is 31 * 0 plus the provider hash.
            var result = token?.hashCode() ?: 0
            result = 31 * result + (provider?.hashCode() ?: 0)
            result = 31 * result + licenseServerUrl.hashCode()
            result = 31 * result + (certificateUrl?.hashCode() ?: 0)
            // A Boolean adds 1 for true and 0 for false, so instances that differ only in
            // isMultiSession still hash differently.
            result = 31 * result + (if (isMultiSession) 1 else 0)
            result = 31 * result + schema.hashCode()
            // contentHashCode matches the content comparison in equals, so equal key sets give
            // equal hashes and DrmInfo stays usable as a map key or set element.
            result = 31 * result + (keysetId?.contentHashCode() ?: 0)
            result = 31 * result + (expirationReason?.hashCode() ?: 0)
            result = 31 * result + (expirationDateUtcMs?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // keysetId is printed with contentToString, so its bytes appear as [1, 2] instead of
            // an array identity. token and every other field appear exactly as stored.
            return "DrmInfo(token=$token, provider=$provider, licenseServerUrl=$licenseServerUrl, certificateUrl=$certificateUrl, isMultiSession=$isMultiSession, schema=$schema, keysetId=${keysetId?.contentToString()}, expirationReason=$expirationReason, expirationDateUtcMs=$expirationDateUtcMs)"
        }
        // endregion
    }

    /**
     * A missing audioTracks becomes an empty list, but a missing textTracks stays null. equals
     * treats a null textTracks and an empty one as different, so a change to either default
     * changes equality.
     */
    @Serializable
    class Period(
        val type: String,
        val defaultAudioTrack: Track.DefaultAudio?,
        val defaultTextTrack: Track.DefaultText?,
        val start: Long,
        val duration: Long,
        val audioTracks: List<Track.Audio> = emptyList(),
        val textTracks: List<Track.Text>? = null,
        val packagingProfile: String? = null,
        val encodingPlatform: String? = null,
        @Suppress("unused") private val id: String? = null,
    ) {
        /**
         * additionalProperties is the only member shared by all four track classes, so code that
         * holds a plain Track can reach nothing else without a type check.
         */
        interface Track {
            val additionalProperties: Map<String, String>

            /**
             * value holds the exact string that fromString matches against the raw type.
             */
            enum class AudioType(val value: String) {
                PROGRAM(value = "program"),
                DESCRIPTIVE(value = "descriptive"),
                ORIGINAL(value = "original"),
                ;

                companion object {
                    /**
                     * Scans the constants in declaration order and returns the first whose value
                     * equals the input exactly, with case counted. Any other string falls back to
                     * PROGRAM, so "descriptive" gives DESCRIPTIVE while "Descriptive" or
                     * "commentary" both give PROGRAM.
                     */
                    fun fromString(type: String) = values().firstOrNull { it.value == type } ?: PROGRAM
                }
            }

            /**
             * The strings differ in form: "subtitles-burned" has a hyphen, but "closedcaptions"
             * has none, and fromString needs the exact spelling.
             */
            enum class TextType(val value: String) {
                FORCED(value = "forced"),
                SUBTITLES_BURNED(value = "subtitles-burned"),
                SUBTITLES("subtitles"),
                SDH("sdh"),
                CLOSED_CAPTIONS("closedcaptions"),
                ;

                companion object {
                    /**
                     * Input that matches none of the constants, such as "closed-captions" or "",
                     * maps to SUBTITLES rather than failing.
                     */
                    fun fromString(type: String) = values().firstOrNull { it.value == type } ?: SUBTITLES
                }
            }

            /**
             * type is worked out from rawType during construction unless one is passed in. Decoded
             * input without a type field gets the same result, so a rawType of "original" yields
             * ORIGINAL. A caller can still pass a type that disagrees with rawType, and equals
             * then compares both fields separately.
             */
            @Serializable
            class Audio(
                val rawType: String,
                val language: String,
                val displayName: String,
                val type: AudioType = AudioType.fromString(rawType),
                val forcedTextLanguage: String? = null,
                override val additionalProperties: Map<String, String> = emptyMap(),
            ) : Track {
                // region generated code
                override fun equals(other: Any?): Boolean {
                    // The same short-circuit on identity as the other equals methods, followed by
                    // a comparison of each field in turn.
                    if (this === other) return true
                    if (other !is Audio) return false

                    if (rawType != other.rawType) return false
                    if (language != other.language) return false
                    if (displayName != other.displayName) return false
                    if (type != other.type) return false
                    if (forcedTextLanguage != other.forcedTextLanguage) return false
                    // Map equality compares the entries, not their order, so two maps with the
                    // same keys and values match.
                    if (additionalProperties != other.additionalProperties) return false

                    return true
                }

                override fun hashCode(): Int {
                    // Uses the same 31-multiplier fold as the other hashCode methods, and
                    // forcedTextLanguage is the only nullable field here, so it adds 0 when null.
                    var result = rawType.hashCode()
                    result = 31 * result + language.hashCode()
                    result = 31 * result + displayName.hashCode()
                    result = 31 * result + type.hashCode()
                    result = 31 * result + (forcedTextLanguage?.hashCode() ?: 0)
                    result = 31 * result + additionalProperties.hashCode()
                    return result
                }

                override fun toString(): String {
                    return "Audio(rawType=$rawType, language=$language, displayName=$displayName, type=$type, forcedTextLanguage=$forcedTextLanguage, additionalProperties=$additionalProperties)"
                }
                // endregion
            }

            /**
             * Carries only what a default track selection needs, so unlike Audio it has no
             * displayName and no forcedTextLanguage, though its type is derived in the same way.
             */
            @Serializable
            class DefaultAudio(
                val rawType: String,
                val language: String,
                val type: AudioType = AudioType.fromString(rawType),
                override val additionalProperties: Map<String, String> = emptyMap(),
            ) : Track {
                // region generated code
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is DefaultAudio) return false

                    if (rawType != other.rawType) return false
                    if (language != other.language) return false
                    if (type != other.type) return false
                    if (additionalProperties != other.additionalProperties) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = rawType.hashCode()
                    result = 31 * result + language.hashCode()
                    result = 31 * result + type.hashCode()
                    result = 31 * result + additionalProperties.hashCode()
                    return result
                }

                override fun toString(): String {
                    return "DefaultAudio(rawType=$rawType, language=$language, type=$type, additionalProperties=$additionalProperties)"
                }
                // endregion
            }

            /**
             * Mirrors DefaultAudio but maps rawType through TextType, so an unknown raw string
             * becomes SUBTITLES.
             */
            @Serializable
            class DefaultText(
                val rawType: String,
                val language: String,
                val type: TextType = TextType.fromString(rawType),
                override val additionalProperties: Map<String, String> = emptyMap(),
            ) : Track {
                // region generated code
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is DefaultText) return false

                    if (rawType != other.rawType) return false
                    if (language != other.language) return false
                    if (type != other.type) return false
                    if (additionalProperties != other.additionalProperties) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = rawType.hashCode()
                    result = 31 * result + language.hashCode()
                    result = 31 * result + type.hashCode()
                    result = 31 * result + additionalProperties.hashCode()
                    return result
                }

                override fun toString(): String {
                    return "DefaultText(rawType=$rawType, language=$language, type=$type, additionalProperties=$additionalProperties)"
                }
                // endregion
            }

            /**
             * format is private, so outside code cannot read it, yet it still takes part in
             * equals, hashCode, toString and serialization.
             */
            @Serializable
            class Text(
                val rawType: String,
                val language: String,
                val displayName: String,
                private val format: String,
                val type: TextType = TextType.fromString(rawType),
                override val additionalProperties: Map<String, String> = emptyMap(),
            ) : Track {
                // region generated code
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is Text) return false

                    if (rawType != other.rawType) return false
                    if (language != other.language) return false
                    if (displayName != other.displayName) return false
                    // Two text tracks that match in everything but format are not equal.
                    if (format != other.format) return false
                    if (type != other.type) return false
                    if (additionalProperties != other.additionalProperties) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = rawType.hashCode()
                    result = 31 * result + language.hashCode()
                    result = 31 * result + displayName.hashCode()
                    result = 31 * result + format.hashCode()
                    result = 31 * result + type.hashCode()
                    result = 31 * result + additionalProperties.hashCode()
                    return result
                }

                override fun toString(): String {
                    return "Text(rawType=$rawType, language=$language, displayName=$displayName, format=$format, type=$type, additionalProperties=$additionalProperties)"
                }
                // endregion
            }
        }

        // region generated code
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Period) return false

            if (type != other.type) return false
            if (defaultAudioTrack != other.defaultAudioTrack) return false
            if (defaultTextTrack != other.defaultTextTrack) return false
            if (start != other.start) return false
            if (duration != other.duration) return false
            // Compares the lists element by element using each Audio's own equals, so the same
            // tracks in a different order make the periods unequal.
            if (audioTracks != other.audioTracks) return false
            if (textTracks != other.textTracks) return false
            if (packagingProfile != other.packagingProfile) return false
            if (encodingPlatform != other.encodingPlatform) return false
            // The private id is compared too, so periods that differ only in id are not equal.
            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (defaultAudioTrack?.hashCode() ?: 0)
            result = 31 * result + (defaultTextTrack?.hashCode() ?: 0)
            // start and duration are non-null Longs, so they are hashed directly with no null
            // fallback.
            result = 31 * result + start.hashCode()
            result = 31 * result + duration.hashCode()
            result = 31 * result + audioTracks.hashCode()
            result = 31 * result + (textTracks?.hashCode() ?: 0)
            result = 31 * result + (packagingProfile?.hashCode() ?: 0)
            result = 31 * result + (encodingPlatform?.hashCode() ?: 0)
            result = 31 * result + (id?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Period(type=$type, defaultAudioTrack=$defaultAudioTrack, defaultTextTrack=$defaultTextTrack, start=$start, duration=$duration, audioTracks=$audioTracks, textTracks=$textTracks, packagingProfile=$packagingProfile, encodingPlatform=$encodingPlatform, id=$id)"
        }
        // endregion
    }

    // region generated code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StreamInfo) return false

        if (url != other.url) return false
        if (streamMode != other.streamMode) return false
        if (mediaRepresentationType != other.mediaRepresentationType) return false
        // Uses DrmInfo.equals, so key set arrays are compared by content here as well, and two
        // nulls count as equal.
        if (drm != other.drm) return false
        if (cdn != other.cdn) return false
        if (provider != other.provider) return false
        // Nested equality runs down through every Period and its tracks, so any change in one
        // track makes the whole StreamInfo unequal.
        if (periods != other.periods) return false
        // The private time values are compared here although outside code cannot read them.
        if (videoAboutToEndMs != other.videoAboutToEndMs) return false
        if (timelinePayload != other.timelinePayload) return false
        if (playbackSessionConfig != other.playbackSessionConfig) return false
        if (videoMarkers != other.videoMarkers) return false
        if (type != other.type) return false
        if (entitledUntilDateUtcMs != other.entitledUntilDateUtcMs) return false
        if (playlistId != other.playlistId) return false

        return true
    }

    /**
     * Each nullable field adds 0 when absent, so a StreamInfo holding only url, streamMode and
     * mediaRepresentationType hashes from just those three plus type.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + streamMode.hashCode()
        result = 31 * result + mediaRepresentationType.hashCode()
        result = 31 * result + (drm?.hashCode() ?: 0)
        result = 31 * result + (cdn?.hashCode() ?: 0)
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + (periods?.hashCode() ?: 0)
        result = 31 * result + (videoAboutToEndMs?.hashCode() ?: 0)
        result = 31 * result + (timelinePayload?.hashCode() ?: 0)
        result = 31 * result + (playbackSessionConfig?.hashCode() ?: 0)
        result = 31 * result + (videoMarkers?.hashCode() ?: 0)
        // type is never null, so its hash always contributes, and PRIMARY and FALLBACK streams
        // with otherwise equal fields hash differently.
        result = 31 * result + type.hashCode()
        result = 31 * result + (entitledUntilDateUtcMs?.hashCode() ?: 0)
        result = 31 * result + (playlistId?.hashCode() ?: 0)
        return result
    }

    /**
     * Nested objects print through their own toString, so the text includes the full DrmInfo with
     * its token and the key set bytes, every period, and every track.
     */
    override fun toString(): String {
        return "StreamInfo(url=$url, streamMode=$streamMode, mediaRepresentationType=$mediaRepresentationType, drm=$drm, cdn=$cdn, provider=$provider, periods=$periods, videoAboutToEndMs=$videoAboutToEndMs, timelinePayload=$timelinePayload, playbackSessionConfig=$playbackSessionConfig, videoMarkers=$videoMarkers, type=$type, entitledUntilDateUtcMs=$entitledUntilDateUtcMs, playlistId=$playlistId)"
    }
    // endregion
}
