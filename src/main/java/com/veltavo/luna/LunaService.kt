package com.veltavo.luna

import android.net.Uri
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.luna.domain.models.Session
import io.reactivex.Single
import kotlinx.serialization.builtins.ListSerializer

/**
 * The Luna page framework's features over the API client: the user's session and the videos. Its
 * process-wide settings are configured once, when the application object is built, before
 * anything else reads them.
 */
class LunaService(private val client: LunaClient) {

    /** The user of this device. */
    class UserFeature(private val client: LunaClient) {
        /** The session, or an empty (logged out) one before the first. */
        fun currentSession(): Session = client.sessionManager.session ?: Session()
    }

    /** The API's videos. */
    class VideoFeature(private val client: LunaClient) {
        /** The videos under path ("" for all) with the given includes, matching every filter. */
        fun loadVideos(path: String, include: List<String>, filter: Map<String, String>): Single<List<ShowSearchResult>> =
            Single.fromCallable {
                val query = Uri.Builder().apply {
                    if (include.isNotEmpty()) appendQueryParameter("include", include.joinToString(","))
                    filter.forEach { (name, value) -> appendQueryParameter(name, value) }
                }.build().encodedQuery
                val answer = client.get("videos/$path".trimEnd('/') + (query?.let { "?$it" } ?: ""))
                LunaClient.json.decodeFromString(ListSerializer(ShowSearchResult.serializer()), answer)
            }
    }

    fun userFeature() = UserFeature(client)

    fun videoFeature() = VideoFeature(client)

    companion object {
        /** True when the framework runs on a phone or tablet, false on a TV. */
        @Volatile
        var isMobile: Boolean = false
            private set

        fun configure(isMobile: Boolean) {
            this.isMobile = isMobile
        }
    }
}
