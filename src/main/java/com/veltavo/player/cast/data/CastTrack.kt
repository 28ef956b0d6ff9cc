/*
 * Describes a track by language, role and extra string properties, with a shared empty
 * placeholder.
 */
package com.veltavo.player.cast.data

data class CastTrack(
    val languageCode: String,
    val languageName: String,
    val role: Role,
    val additionalProperties: Map<String, String>
) {
    /**
     * Each role holds its string value; AMBIENT_SOUND's value contains a space.
     */
    enum class Role(val value: String) {
        NONE("none"),
        CLOSED_CAPTION("closedcaptions"),
        SUBTITLE("subtitles"),
        FORCED("forced"),
        SUBTITLE_BURNED("subtitles-burned"),
        SDH("sdh"),
        DESCRIPTIVE_AUDIO("descriptive"),
        PROGRAM("program"),
        ORIGINAL("original"),
        AMBIENT_SOUND("ambient sound");
    }

    companion object {
        /**
         * Single shared instance with empty language fields, Role.NONE and no properties.
         */
        val NONE = CastTrack(languageCode = "", languageName = "", role = Role.NONE, additionalProperties = emptyMap())
    }
}
