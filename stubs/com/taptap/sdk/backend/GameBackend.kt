// Stand-in for the game-service backend (the SDK modules' HTTP API servers): one small HTTP server
// on a loopback port, state in memory, answering in the common envelope
// {"success": true, "data": {...}} / {"success": false, "data": {"code", "msg", "error"}}.
package com.taptap.sdk.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.kit.internal.http.TAP_HTTP_BASE_URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * [start] it, and every request of the SDK goes here (it sets the HTTP layer's base-URL property).
 * A route is one line: `route("POST", "/x/v1/y") { call -> mapOf("k" to 1) }`; the handler returns
 * the envelope's data (a Map/List/JsonElement, or JSON text) or throws [Fail] for an error answer.
 */
object GameBackend {
    private var server: HttpServer? = null
    private val routes = ConcurrentHashMap<String, (BackendCall) -> Any?>()

    /** Access tokens this backend has issued: kid to MAC key. Signed requests are checked against it. */
    val tokens = ConcurrentHashMap<String, String>()

    init {
        // Each module's endpoints are added here (route(...) lines, or a call into its routes file).
        SignInService.addRoutes()
        ComplianceRoutes.init()
        repUpdateRoutes()
        ProfileRoutes.init()
        AchievementRoutes.init()
        MomentRoutes.init()
        LeaderboardRoutes.init()
        policyPages()
    }

    fun route(method: String, path: String, handler: (BackendCall) -> Any?) {
        routes["$method $path"] = handler
    }

    /** Starts once (later calls give the same server); returns the base URL it listens on. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool { Thread(it, "game-backend").apply { isDaemon = true } }
            start()
            server = this
        }
        val host = running.address.address.hostAddress.let { if (':' in it) "[$it]" else it }
        return "http://$host:${running.address.port}".also { System.setProperty(TAP_HTTP_BASE_URL, it) }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(TAP_HTTP_BASE_URL)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, envelope) = try {
            val call = BackendCall(exchange)
            val handler = routes["${exchange.requestMethod} ${exchange.requestURI.path}"]
                ?: throw Fail(404, "no such endpoint", "not_found", status = 404)
            if (call.signed && call.user == null) throw Fail(401, "bad signature", "access_denied", status = 401)
            val data = handler(call)
            if (data is Page) return answer(exchange, 200, "text/html; charset=utf-8", data.html)
            200 to buildJsonObject { put("success", true); put("data", toJson(data, top = true)) }
        } catch (fail: Fail) {
            fail.status to buildJsonObject {
                put("success", false)
                put("data", buildJsonObject { put("code", fail.code); put("msg", fail.msg); put("error", fail.error) })
            }
        }
        answer(exchange, status, "application/json; charset=utf-8", envelope.toString())
    }

    private fun answer(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun toJson(value: Any?, top: Boolean = false): JsonElement = when (value) {
        null, Unit -> JsonNull
        is JsonElement -> value
        is String -> if (top) Json.parseToJsonElement(value) else JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}

/** A route's answer sent as it is, a web page rather than the envelope. */
class Page(val html: String)

/** An error answer: HTTP [status] with {"code", "msg", "error"} as the envelope's data. */
class Fail(val code: Int, val msg: String, val error: String, val status: Int = 400) : Exception(msg)

/** One request as a route sees it. */
class BackendCall internal constructor(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val headers: Map<String, String> = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { pair -> pair.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it.getOrElse(1) { "" } } }
    private val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    /** The JSON body, or null when there is none. */
    val body: JsonObject? = if (text.isBlank()) null else Json.parseToJsonElement(text).jsonObject

    /** Whether the request carries an Authorization header. */
    val signed = headers["authorization"] != null

    /** The kid of a correctly signed request (the signed-in user), else null. */
    val user: String? = headers["authorization"]?.let { verify(it, exchange) }

    private fun verify(header: String, exchange: HttpExchange): String? {
        val fields = Regex("(\\w+)=\"([^\"]*)\"").findAll(header.removePrefix("MAC ")).associate { it.groupValues[1] to it.groupValues[2] }
        val kid = fields["id"] ?: return null
        val key = GameBackend.tokens[kid] ?: return null
        val uri = exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val host = headers["host"].orEmpty()
        val port = host.substringAfterLast(':', "80")
        val text = "${fields["ts"]}\n${fields["nonce"]}\n$method\n$uri\n${host.substringBeforeLast(':')}\n$port\n\n"
        val mac = Mac.getInstance("HmacSHA1").run { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")); doFinal(text.toByteArray()) }
        return kid.takeIf { Base64.getEncoder().encodeToString(mac) == fields["mac"] }
    }
}
