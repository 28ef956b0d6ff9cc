package com.veltavo.luna

import com.veltavo.luna.data.models.Page
import com.veltavo.luna.domain.models.Session
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** The API client: starts sessions and makes authorised requests with the current session. */
class LunaClient(private val httpClient: OkHttpClient, val sessionManager: SessionManager) {

    /** An HTTP answer other than success; code is the HTTP status. */
    class ApiException(val code: Int, val body: String) : IOException("HTTP $code: $body")

    @Serializable
    data class SessionRequest(
        val systemName: String,
        val projectId: String,
        val api: String,
        val deviceId: String,
        val providerId: String,
    )

    var baseUrl: String = ""
        private set

    fun isLoggedIn(): Boolean = sessionManager.session?.isLoggedIn() == true

    /** Starts a session on the server at baseUrl; blocking. */
    fun startSession(baseUrl: String, request: SessionRequest): Session {
        this.baseUrl = baseUrl.trimEnd('/')
        val body = json.encodeToString(request).toRequestBody(JSON)
        val session = json.decodeFromString<Session>(
            execute(Request.Builder().url("${this.baseUrl}/session").post(body).build()),
        )
        sessionManager.setSession(session)
        return session
    }

    /** GETs a path of the API with the current session's token; blocking. */
    fun get(path: String): String = execute(authorised(path).build())

    /** POSTs a JSON body to a path of the API with the current session's token; blocking. */
    fun post(path: String, body: String): String = execute(authorised(path).post(body.toRequestBody(JSON)).build())

    private fun authorised(path: String): Request.Builder {
        val token = sessionManager.session?.token.orEmpty()
        return Request.Builder().url("$baseUrl/$path").header("Authorization", "Bearer $token")
    }

    /** GETs the page of a route (its leading slash optional); blocking. */
    fun page(route: String): Page = json.decodeFromString(Page.serializer(), get("pages/${route.trimStart('/')}"))

    fun clearSession() {
        sessionManager.clear()
    }

    private fun execute(request: Request): String =
        httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiException(response.code, text)
            text
        }

    companion object {
        private val JSON = "application/json".toMediaType()
        val json = Json { ignoreUnknownKeys = true }
    }
}
