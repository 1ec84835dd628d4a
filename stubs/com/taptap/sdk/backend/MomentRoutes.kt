// Stand-in for the moment service of the game-service backend: the signed-in user's unread notices
// (GET /feed/v1/reminder-with-user) and the moment page (GET /moment, a plain page), added to GameBackend.
package com.taptap.sdk.backend

import java.util.concurrent.ConcurrentHashMap

object MomentRoutes {
    /** Unread notices per signed-in user (the kid of the user's token); a test may set them. */
    val unreadCount = ConcurrentHashMap<String, Int>()

    internal fun init() {
        GameBackend.route("GET", "/feed/v1/reminder-with-user") { call ->
            val user = call.user ?: throw Fail(401, "not signed in", "access_denied", status = 401)
            if (call.query["client_id"] != call.headers["x-tap-client-id"]) throw Fail(400, "client_id is not the caller's", "invalid_client")
            mapOf("unread_count" to (unreadCount[user] ?: 0))
        }
        GameBackend.route("GET", "/moment") { call ->
            val text = call.query.entries.joinToString("<br>") { (k, v) -> "${esc(k)}: ${esc(v)}" }
            Page("<!DOCTYPE html><html><body><h1>Moment</h1><p>$text</p></body></html>")
        }
    }

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
