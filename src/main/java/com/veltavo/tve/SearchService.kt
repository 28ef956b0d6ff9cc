package com.veltavo.tve

import com.veltavo.luna.LunaClient
import com.veltavo.luna.SessionManager
import io.reactivex.Completable
import okhttp3.OkHttpClient

/**
 * The search API's client for the system's global search, which runs outside the app's screens
 * and so has a session of its own.
 */
class SearchService(httpClient: OkHttpClient) {
    private val client = LunaClient(httpClient, SessionManager())

    /** Starts the search session for this platform, unless one is running on the same server. */
    fun configure(systemName: String, baseUrl: String, projectId: String, platform: String, apiKey: String): Completable =
        Completable.fromAction {
            if (client.isLoggedIn() && client.baseUrl == baseUrl.trimEnd('/')) return@fromAction
            client.startSession(baseUrl, LunaClient.SessionRequest(systemName, projectId, apiKey, platform, ""))
        }

    /** GETs a search path with the session; blocking. */
    fun get(path: String): String = client.get(path)
}
