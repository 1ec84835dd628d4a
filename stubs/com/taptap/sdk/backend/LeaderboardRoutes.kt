// Stand-in for the leaderboard service: scores per board and user (the signed-in kid), ranks,
// score pages, the picker's groups, and the board's web page. Added to GameBackend.
package com.taptap.sdk.backend

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import java.util.concurrent.ConcurrentHashMap

object LeaderboardRoutes {
    /** The picker's groups: group name to board ids; boards scored but listed nowhere form "All". */
    val groups = LinkedHashMap<String, List<String>>()

    /** Board names by id (a board without one is named by its id). */
    val names = ConcurrentHashMap<String, String>()

    /** Best score per board id, per user. */
    val scores = ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>()

    /** Scores per page of GET /leaderboard/v1/scores. */
    var pageSize = 20

    /** Users of [board] from best to worst score. */
    private fun ranking(board: String) = scores[board].orEmpty().entries.sortedByDescending { it.value }.map { it.key }

    /** [user]'s place on [board]: rank (equal scores share one) and its display, or null with no score. */
    private fun score(board: String, user: String): Map<String, Any>? {
        val mine = scores[board]?.get(user) ?: return null
        val rank = scores[board]!!.values.count { it > mine } + 1
        return mapOf("rank" to rank, "rank_display" to "$rank")
    }

    private fun boardInfo(id: String) = mapOf("id" to id, "name" to (names[id] ?: id))

    private fun signedIn(call: BackendCall) = call.user ?: throw Fail(500102, "not signed in", "not_login", status = 401)

    private fun boardOf(call: BackendCall) =
        call.query["leaderboard_id"].orEmpty().ifEmpty { throw Fail(500002, "leaderboard_id is required", "business_code_error") }

    private fun page(board: String, users: List<String>, next: String?) = mapOf(
        "leaderboard" to boardInfo(board),
        "scores" to users.map { score(board, it) },
        "next_continuation_token" to next,
    )

    internal fun init() {
        GameBackend.route("POST", "/leaderboard/v1/scores") { call ->
            val user = signedIn(call)
            val items = call.body?.get("submit_scores")?.jsonArray.orEmpty()
            mapOf("results" to items.map {
                val board = it.jsonObject["leaderboard_id"]!!.jsonPrimitive.content
                val score = it.jsonObject["score"]!!.jsonPrimitive.long
                val best = scores.getOrPut(board) { ConcurrentHashMap() }
                val newBest = best[user]?.let { old -> score > old } ?: true
                if (newBest) best[user] = score
                mapOf(
                    "leaderboard_id" to board, "openid" to user,
                    "score_result" to mapOf("new_best" to newBest, "raw_score" to score, "score_display" to "$score"),
                )
            })
        }
        GameBackend.route("GET", "/leaderboard/v1/my-score") { call ->
            val board = boardOf(call)
            mapOf("current_user_score" to score(board, signedIn(call)), "leaderboard" to boardInfo(board))
        }
        GameBackend.route("GET", "/leaderboard/v1/scores") { call ->
            signedIn(call)
            val board = boardOf(call)
            val from = call.query["continuation_token"]?.toIntOrNull() ?: 0
            val all = ranking(board)
            page(board, all.drop(from).take(pageSize), (from + pageSize).takeIf { it < all.size }?.toString())
        }
        GameBackend.route("GET", "/leaderboard/v1/user-centered-scores") { call ->
            val user = signedIn(call)
            val board = boardOf(call)
            val all = ranking(board)
            val size = call.query["max_results"]?.toIntOrNull() ?: pageSize
            val from = (all.indexOf(user) - size / 2).coerceIn(0, maxOf(0, all.size - size))
            page(board, all.drop(from).take(size), null)
        }
        GameBackend.route("GET", "/leaderboard/v1/user-scores") { call ->
            signedIn(call)
            val user = call.query["sdk_user_id"].orEmpty()
            val listed = groups.values.flatten().toSet()
            val rest = scores.keys.filter { it !in listed }.sorted()
            val all = if (rest.isEmpty()) groups else groups + ("All" to rest)
            mapOf("groups" to all.map { (name, boards) ->
                mapOf("name" to name, "leaderboards" to boards.map { boardInfo(it) + ("score" to score(it, user)) })
            })
        }
        // The board's web page (the dialog loads it with leaderboard_id and collection).
        GameBackend.route("GET", "/leaderboard") { call ->
            val board = call.query["leaderboard_id"].orEmpty()
            val rows = ranking(board).joinToString("") { "<li>${score(board, it)!!["rank"]}: ${scores[board]!![it]}</li>" }
            Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${names[board] ?: board}</title></head>" +
                "<body><h1>${names[board] ?: board}</h1><p>${call.query["collection"]}</p><ol>$rows</ol></body></html>")
        }
    }
}
