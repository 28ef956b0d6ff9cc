/*
 * Stand-in for the app's API server, which can't be had here: a small local HTTP server that
 * the start command and the tests start on 127.0.0.1. It makes real sessions from the device id
 * and serves the config, from the data files in stubs/stubserver/data (or another folder).
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Endpoints:
 * - POST /session {systemName, projectId, api, deviceId, providerId}: 400 without a device id,
 *   401 for a project the data does not serve, else a new session: a fresh token, the user id
 *   that the device id always gives, the provider when the data knows it, and whether the
 *   device's provider link (devices in api.json) has lapsed.
 * - GET /config with "Authorization: Bearer token": 401 for a token it did not give, else
 *   config.json.
 * - GET /search/movies?q= and /search/shows?q=, with a token: the movies or shows of
 *   catalog.json whose titles contain the query, in any case.
 * - GET /recommendations, with a token: the recommendations of catalog.json, their image paths
 *   made into this server's URLs.
 * - GET /images/name: the image files in data/images.
 * - GET /videos?name=value..., with a token: the videos of catalog.json whose fields have each
 *   value given (include names fields to add, and filters none).
 * - GET /pages/name, with a token: the page data/pages/name.json, its image paths made into this
 *   server's URLs; 404 for a page it lacks.
 * - GET /segments/config/workspace: the segments SDK's config for the workspace,
 *   data/segments/config/workspace.json, 404 for a workspace it lacks.
 * - GET /segments/script/workspace: the workspace's query script, data/segments/script/workspace.js.
 * - POST /drm/license with "Authorization: Bearer drmToken" and the key request as its body: the
 *   licence for that request when the token is entitled (drmTokens in api.json); 403
 *   not_entitled for a token it does not know, 400 device_revoked for a revoked one, 400
 *   bad_request for an empty request.
 * - POST /segments/identify {userId, aliases: [{id, tag, priority}]}: 400 without a user id, else
 *   the user's alias: the one an alias already sent belongs to, else the user id; every alias
 *   sent is kept under it.
 * - POST /segments/events?dryRun=false [{userId, eventName, sessionId, sdkClientEventTimestamp, ...}]:
 *   one answer per event, in order: 400 with an error message for an event without a user,
 *   session or name, else 200 with the status PUBLISHED and the time the server took it. The
 *   events taken are kept, unless it is a dry run; 400 for a body that is not a list.
 * - POST /segments/thirdparty/data {aliases: {tag: identity}}: each data provider's segments for
 *   those aliases (data/segments/thirdparty.json lists them by "tag:identity"); a provider with
 *   none is left out.
 * - POST /segments/thirdparty/usage {userId, date, usage}: 400 without a user, else 204; the
 *   usages taken are kept.
 * - POST /segments/metrics?userId= {context: {platform, totalEvents, totalSegments}, metrics: [...]}:
 *   400 without a platform or with a metric that has no name, else 204; the batches taken are kept.
 * - GET /segments/geo: where the caller's address is and its provider (data/segments/geo.json),
 *   404 for an address it lacks.
 * - GET /beacons/...: an ad beacon; the server keeps its path and query and answers 200.
 * - GET /nielsen/dcr/<appId>/<sessionId>/a?b=<URL-encoded JSON payload>: a Nielsen DCR ping; 400
 *   for a payload that is not a JSON object with an event and a playhead, else 200. The pings
 *   taken are kept. The config's Nielsen endpoints are made into this server's URLs.
 * - GET /nielsen/emm?...: a Nielsen EMM ping; the server keeps its query and answers 200.
 */
class ApiStubServer(private val dataDir: File = File("stubs/stubserver/data")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val sessions = ConcurrentHashMap<String, String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** How many pages the server has served. */
    val pagesServed = AtomicInteger()

    /** How many segments SDK configs the server has served. */
    val segmentConfigsServed = AtomicInteger()

    /** The identify requests the server has taken, as sent. */
    val identifyRequests: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())
    private val userAliases = ConcurrentHashMap<String, String>()

    /** The segments SDK's events that the server has taken. */
    val segmentEvents: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    /** How many third-party data requests the server has answered. */
    val thirdPartyRequests = AtomicInteger()

    /** The third-party data usages that the server has taken. */
    val thirdPartyUsages: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    /** The segments SDK's metric batches that the server has taken. */
    val metricBatches: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    /** How many geo lookups the server has answered. */
    val geoRequests = AtomicInteger()

    /** The ad beacons that the server has taken, as path and query. */
    val beacons: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** The Nielsen DCR pings taken: their app id, session id and payload. */
    val nielsenPings: MutableList<Triple<String, String, JsonObject>> = java.util.Collections.synchronizedList(ArrayList())

    /** The Nielsen EMM pings taken, as their query. */
    val emmPings: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** The playback requests taken, by video id. */
    val playbackRequests: MutableList<Pair<String, JsonObject>> = java.util.Collections.synchronizedList(ArrayList())

    /** How many sessions the server has made. */
    val sessionCount: Int get() = sessions.size

    init {
        server.createContext("/session") { exchange -> handle(exchange) { startSession(exchange) } }
        server.createContext("/config") { exchange -> handle(exchange) { config(exchange) } }
        server.createContext("/search/") { exchange -> handle(exchange) { search(exchange) } }
        server.createContext("/recommendations") { exchange -> handle(exchange) { recommendations(exchange) } }
        server.createContext("/videos") { exchange -> handle(exchange) { videos(exchange) } }
        server.createContext("/playback/") { exchange -> handle(exchange) { playback(exchange) } }
        server.createContext("/pages/") { exchange ->
            handle(exchange) {
                val page = File(dataDir, "pages/" + File(exchange.requestURI.path).name + ".json")
                when {
                    !authorised(exchange) -> 401 to error("no session")
                    !page.isFile -> 404 to error("no such page")
                    else -> { pagesServed.incrementAndGet(); 200 to page.readText().replace("\"/images/", "\"$baseUrl/images/") }
                }
            }
        }
        server.createContext("/segments/config/") { exchange ->
            handle(exchange) {
                val config = File(dataDir, "segments/config/" + File(exchange.requestURI.path).name + ".json")
                if (!config.isFile) 404 to error("no such workspace")
                else { segmentConfigsServed.incrementAndGet(); 200 to config.readText() }
            }
        }
        server.createContext("/segments/script/") { exchange ->
            handle(exchange) {
                val script = File(dataDir, "segments/script/" + File(exchange.requestURI.path).name + ".js")
                if (script.isFile) 200 to script.readText() else 404 to error("no such workspace")
            }
        }
        server.createContext("/drm/license") { exchange -> license(exchange) }
        server.createContext("/segments/identify") { exchange -> handle(exchange) { identify(exchange) } }
        server.createContext("/segments/events") { exchange -> handle(exchange) { trackEvents(exchange) } }
        server.createContext("/segments/thirdparty/data") { exchange -> handle(exchange) { thirdPartyData(exchange) } }
        server.createContext("/segments/thirdparty/usage") { exchange -> thirdPartyUsage(exchange) }
        server.createContext("/segments/metrics") { exchange -> metrics(exchange) }
        server.createContext("/beacons/") { exchange ->
            beacons.add(exchange.requestURI.toString())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.createContext("/nielsen/dcr/") { exchange -> handle(exchange) { nielsenPing(exchange) } }
        server.createContext("/nielsen/emm") { exchange ->
            emmPings.add(exchange.requestURI.rawQuery.orEmpty())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.createContext("/segments/geo") { exchange ->
            handle(exchange) {
                geoRequests.incrementAndGet()
                val address = exchange.remoteAddress.address.hostAddress
                data("segments/geo.json").getValue("addresses").jsonObject[address]?.let { 200 to it.toString() }
                    ?: (404 to error("unknown address $address"))
            }
        }
        serveFiles("images", "image/png")
        serveFiles("media", "audio/wav")
    }

    fun start(): ApiStubServer = apply { server.start() }

    override fun close() = server.stop(0)

    /** Serves the files of a data folder by name, with the given content type; 404 for any other. */
    private fun serveFiles(folder: String, contentType: String) {
        server.createContext("/$folder/") { exchange ->
            val file = File(dataDir, "$folder/" + File(exchange.requestURI.path).name)
            val bytes = if (file.isFile) file.readBytes() else ByteArray(0)
            exchange.responseHeaders.add("Content-Type", contentType)
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun startSession(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to error("method")
        val request = json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        val deviceId = request.string("deviceId")
        if (deviceId.isEmpty()) return 400 to error("deviceId missing")
        val api = data("api.json")
        val projects = api.getValue("projects").jsonArray.map { it.jsonPrimitive.content }
        if (request.string("projectId") !in projects) return 401 to error("unknown project")

        val providers = api.getValue("providers").jsonArray.map { it.jsonPrimitive.content }
        val providerId = request.string("providerId").takeIf { it in providers }
        val device = api["devices"]?.jsonObject?.get(deviceId)?.jsonObject
        val linkExpired = device?.get("linkExpiresAt")
            ?.let { Instant.parse(it.jsonPrimitive.content).isBefore(Instant.now()) } ?: false

        val token = UUID.randomUUID().toString()
        sessions[token] = deviceId
        return 200 to buildJsonObject {
            put("token", token)
            put("userId", UUID.nameUUIDFromBytes(deviceId.toByteArray()).toString())
            put("providerId", providerId)
            put("linkExpired", linkExpired)
        }.toString()
    }

    private fun config(exchange: HttpExchange): Pair<Int, String> {
        if (!authorised(exchange)) return 401 to error("no session")
        return 200 to File(dataDir, "config.json").readText().replace("\"/nielsen/", "\"$baseUrl/nielsen/")
    }

    private fun nielsenPing(exchange: HttpExchange): Pair<Int, String> {
        val (appId, sessionId) = exchange.requestURI.path.removePrefix("/nielsen/dcr/").split("/")
        val payload = exchange.requestURI.rawQuery.orEmpty().removePrefix("b=")
            .let { runCatching { json.parseToJsonElement(java.net.URLDecoder.decode(it, "UTF-8")).jsonObject }.getOrNull() }
        if (payload?.get("event") == null || payload["playhead"] == null) return 400 to error("not a DCR payload")
        nielsenPings.add(Triple(appId, sessionId, payload))
        return 200 to "{}"
    }

    private fun license(exchange: HttpExchange) {
        val request = exchange.requestBody.readBytes()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val status = token?.let { data("api.json")["drmTokens"]?.jsonObject?.get(it)?.jsonPrimitive?.content }
        fun refuse(code: Int, reason: String) = handle(exchange) {
            code to buildJsonObject { put("errors", JsonArray(listOf(buildJsonObject { put("code", reason) }))) }.toString()
        }
        when {
            status == null -> refuse(403, "not_entitled")
            status == "revoked" -> refuse(400, "device_revoked")
            request.isEmpty() -> refuse(400, "bad_request")
            else -> {
                val licence = "licence:".toByteArray() + java.security.MessageDigest.getInstance("SHA-256").digest(request)
                exchange.sendResponseHeaders(200, licence.size.toLong())
                exchange.responseBody.use { it.write(licence) }
            }
        }
    }

    private fun identify(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to error("method")
        val request = json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        identifyRequests.add(request)
        val userId = request.string("userId")
        if (userId.isEmpty()) return 400 to buildJsonObject { put("message", "userId missing") }.toString()
        val keys = request["aliases"]?.jsonArray.orEmpty().map { it.jsonObject.string("tag") + ":" + it.jsonObject.string("id") }
        val alias = keys.firstNotNullOfOrNull { userAliases[it] } ?: userId
        keys.forEach { userAliases[it] = alias }
        return 200 to buildJsonObject { put("alias", alias) }.toString()
    }

    private fun trackEvents(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to error("method")
        val dryRun = exchange.requestURI.query.orEmpty().split('&').contains("dryRun=true")
        val events = json.parseToJsonElement(exchange.requestBody.reader().readText()) as? JsonArray
            ?: return 400 to buildJsonObject { put("message", "a list of events expected") }.toString()
        val answers = events.map { it.jsonObject }.map { event ->
            val missing = listOf("userId", "sessionId", "eventName").filter { event.string(it).isBlank() }
            if (missing.isNotEmpty()) {
                buildJsonObject {
                    put("statusCode", 400)
                    put("error", buildJsonObject { put("message", "missing " + missing.joinToString()) })
                }
            } else {
                if (!dryRun) segmentEvents.add(event)
                buildJsonObject {
                    put("statusCode", 200)
                    put("status", "PUBLISHED")
                    put("date", Instant.now().toString())
                }
            }
        }
        return 200 to JsonArray(answers).toString()
    }

    private fun thirdPartyData(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to error("method")
        val request = json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        val keys = request["aliases"]?.jsonObject.orEmpty().map { (tag, identity) -> tag + ":" + identity.jsonPrimitive.content }
        thirdPartyRequests.incrementAndGet()
        val providers = data("segments/thirdparty.json").getValue("providers").jsonObject
        val answer = providers.mapValues { (_, byAlias) ->
            keys.flatMap { byAlias.jsonObject[it]?.jsonArray.orEmpty() }.distinct()
        }.filterValues { it.isNotEmpty() }
        return 200 to JsonObject(answer.mapValues { JsonArray(it.value) }).toString()
    }

    private fun thirdPartyUsage(exchange: HttpExchange) {
        val usage = json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        if (usage.string("userId").isBlank()) return handle(exchange) { 400 to error("userId missing") }
        thirdPartyUsages.add(usage)
        exchange.sendResponseHeaders(204, -1)
        exchange.close()
    }

    private fun metrics(exchange: HttpExchange) {
        val batch = json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        val named = batch["metrics"]?.jsonArray.orEmpty().all { it.jsonObject.string("name").isNotBlank() }
        if (batch["context"]?.jsonObject?.string("platform").isNullOrBlank() || !named) {
            return handle(exchange) { 400 to error("bad metrics") }
        }
        metricBatches.add(batch)
        exchange.sendResponseHeaders(204, -1)
        exchange.close()
    }

    private fun search(exchange: HttpExchange): Pair<Int, String> {
        if (!authorised(exchange)) return 401 to error("no session")
        val kind = exchange.requestURI.path.removePrefix("/search/")
        val items = data("catalog.json")[kind]?.jsonArray ?: return 404 to error("no such search")
        val query = exchange.requestURI.query.orEmpty().split('&')
            .firstOrNull { it.startsWith("q=") }?.let { URLDecoder.decode(it.removePrefix("q="), "UTF-8") }.orEmpty()
        val found = items.filter { it.jsonObject.string("title").contains(query, ignoreCase = true) }
        return 200 to JsonArray(found).toString()
    }

    private fun videos(exchange: HttpExchange): Pair<Int, String> {
        if (!authorised(exchange)) return 401 to error("no session")
        val filters = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it && !it.startsWith("include=") }
            .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val found = data("catalog.json").getValue("videos").jsonArray
            .filter { video -> filters.all { (name, value) -> video.jsonObject.string(name) == value } }
        return 200 to JsonArray(found).toString()
    }

    /**
     * Takes a video's playback request (the ad parameters that the app's playback request builder
     * makes) and answers with its stream, the clip, with the video's timeline if it has one; a video the
     * catalog lacks is not.found.
     */
    private fun playback(exchange: HttpExchange): Pair<Int, String> {
        if (!authorised(exchange)) return 401 to error("no session")
        if (exchange.requestMethod != "POST") return 405 to error("method")
        val videoId = exchange.requestURI.path.removePrefix("/playback/")
        val request = json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        request.string("playbackId").ifEmpty { return 400 to error("no playbackId") }
        playbackRequests.add(videoId to request)
        val video = data("catalog.json").getValue("videos").jsonArray.firstOrNull { it.jsonObject.string("id") == videoId }
            ?: return 404 to error("not.found")
        // A video's timeline (its ad breaks, their ads' beacons and images made into this server's URLs) goes with its stream.
        val timeline = video.jsonObject["timeline"]?.let { json.parseToJsonElement(it.toString().replace("\"/beacons/", "\"$baseUrl/beacons/").replace("\"/images/", "\"$baseUrl/images/")) }
        val stream = buildJsonObject { put("url", "$baseUrl/media/travel-clip.wav"); timeline?.let { put("timeline", it) } }
        return 200 to buildJsonObject { put("streams", JsonArray(listOf(stream))) }.toString()
    }

    private fun recommendations(exchange: HttpExchange): Pair<Int, String> {
        if (!authorised(exchange)) return 401 to error("no session")
        val items = data("catalog.json").getValue("recommendations").jsonArray.map { item ->
            val image = item.jsonObject.string("imageUrl")
            if (!image.startsWith("/")) item else JsonObject(item.jsonObject + ("imageUrl" to JsonPrimitive(baseUrl + image)))
        }
        return 200 to JsonArray(items).toString()
    }

    private fun authorised(exchange: HttpExchange): Boolean {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return token != null && sessions.containsKey(token)
    }

    private fun handle(exchange: HttpExchange, answer: () -> Pair<Int, String>) {
        val (code, body) = try {
            answer()
        } catch (e: Exception) {
            400 to error(e.message ?: e.javaClass.simpleName)
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun data(name: String): JsonObject =
        json.parseToJsonElement(File(dataDir, name).readText()).jsonObject

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.content.orEmpty()

    private fun error(message: String) = buildJsonObject { put("error", message) }.toString()

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
