// Stand-in for the game-service backend's rep-link, review and app-version endpoints
// (GET /rep/v1/get-uri, /review/v1/cross-app-code, /app/v1/get-latest), added to GameBackend.
package com.taptap.sdk.backend

import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The game's latest version as the backend knows it; settings a test may change. */
object AppVersions {
    var latestVersionCode = 2
    var latestVersionName = "1.1.0"

    /** Whether an app older than the latest version must update (update_type 1) or not (0). */
    var forceUpdate = false

    /** Cross-app codes issued for the review page: code to (client id, user or null). */
    val reviewCodes = ConcurrentHashMap<String, Pair<String, String?>>()
}

internal fun repUpdateRoutes() {
    GameBackend.route("GET", "/rep/v1/get-uri") { call ->
        val clientId = clientIdOf(call)
        val openUrl = call.query["open_url"].orEmpty()
        if (openUrl.isBlank()) throw Fail(400, "open_url is required", "invalid_request")
        val page = URLEncoder.encode(openUrl, "UTF-8")
        mapOf(
            "uri" to "taptap://taptap.example/rep?open_url=$page",
            "url" to "https://cn.page.example/rep?open_url=$page",
            "ch_src_prefix" to "rep_$clientId",
        )
    }
    GameBackend.route("GET", "/review/v1/cross-app-code") { call ->
        val code = UUID.randomUUID().toString()
        AppVersions.reviewCodes[code] = clientIdOf(call) to call.user
        mapOf("code" to code)
    }
    GameBackend.route("GET", "/app/v1/get-latest") { call ->
        val identifier = call.query["identifier"].orEmpty()
        if (identifier != clientIdOf(call)) throw Fail(400, "identifier is not the client id", "invalid_request")
        val versionCode = call.query["app_version_code"]?.toIntOrNull()
            ?: throw Fail(400, "app_version_code is required", "invalid_request")
        val forced = AppVersions.forceUpdate && versionCode < AppVersions.latestVersionCode
        mapOf(
            "latest_info" to mapOf(
                "version_name" to AppVersions.latestVersionName,
                "release_time" to System.currentTimeMillis() / 1000,
                "whats_new" to "Version ${AppVersions.latestVersionName}",
            ),
            "app_id" to identifier.hashCode().and(0x7fffffff),
            "update_uri" to "taptap://taptap.example/app?identifier=$identifier&sess_id={SID}",
            "update_url" to "https://cn.page.example/app?identifier=$identifier&sess_id={SID}",
            "developer_name" to "Developer",
            "links" to emptyList<Any>(),
            "download" to mapOf(
                "version_name" to AppVersions.latestVersionName,
                "url" to "https://cn.page.example/download?identifier=$identifier&sess_id={SID}",
            ),
            "update_type" to if (forced) 1 else 0,
        )
    }
}

/** The calling game's client id; a request without one is refused as an invalid client. */
private fun clientIdOf(call: BackendCall): String =
    call.headers["x-tap-client-id"].orEmpty().ifEmpty { throw Fail(401, "client id is required", "invalid_client", status = 401) }
