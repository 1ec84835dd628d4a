// Stand-in for the game-service backend's achievement endpoints (POST /achievement/v1/unlock and
// /achievement/v1/increment) and its in-app page (GET /achievement), added to GameBackend: the
// game's achievements and each signed-in user's progress, in memory.
package com.taptap.sdk.backend

import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap

object AchievementRoutes {
    /** One of the game's achievements: incremental (unlocked at [steps]) when steps > 0; a platinum one unlocks with all the others. */
    class Achievement(val name: String, val steps: Long = 0, val platinum: Boolean = false)

    /** The game's achievements by id; a test may add or change them. */
    @JvmStatic
    val achievements = ConcurrentHashMap(
        mapOf(
            "first_win" to Achievement("First win"),
            "win_10" to Achievement("Ten wins", steps = 10),
            "all_done" to Achievement("All achievements", platinum = true),
        )
    )

    /** Per user (the kid of the signed request): achievement id to its current steps; unlocked ids. */
    private val steps = ConcurrentHashMap<String, MutableMap<String, Long>>()
    private val unlocked = ConcurrentHashMap<String, MutableSet<String>>()

    internal fun init() {
        GameBackend.route("POST", "/achievement/v1/unlock") { call ->
            val (user, id, achievement) = target(call)
            if (achievement.platinum) throw Fail(400, "a platinum achievement unlocks with the others", "invalid_request")
            if (achievement.steps > 0) steps(user)[id] = achievement.steps
            answer(user, id)
        }
        GameBackend.route("POST", "/achievement/v1/increment") { call ->
            val (user, id, achievement) = target(call)
            val add = call.body?.get("steps")?.jsonPrimitive?.intOrNull ?: 0
            if (achievement.steps <= 0) throw Fail(400, "not an incremental achievement", "invalid_request")
            if (add <= 0) throw Fail(400, "steps must be positive", "invalid_request")
            val current = steps(user).merge(id, add.toLong(), Long::plus)!!
            if (current >= achievement.steps) steps(user)[id] = achievement.steps
            answer(user, id)
        }
        // The in-app achievement page (the page itself is the server's): the game's achievements.
        GameBackend.route("GET", "/achievement") { _ ->
            val items = achievements.values.joinToString("") { "<li>${it.name}</li>" }
            Page("<!DOCTYPE html><html><body><h1>Achievements</h1><ul>$items</ul></body></html>")
        }
    }

    /** Forgets every user's progress. */
    @JvmStatic
    fun reset() {
        steps.clear()
        unlocked.clear()
    }

    private fun steps(user: String) = steps.getOrPut(user) { ConcurrentHashMap() }

    private fun target(call: BackendCall): Triple<String, String, Achievement> {
        val user = call.user ?: throw Fail(401, "sign in first", "access_denied", status = 401)
        val id = call.body?.get("achievement_id")?.jsonPrimitive?.content.orEmpty()
        val achievement = achievements[id] ?: throw Fail(404, "no achievement $id", "not_found", status = 404)
        return Triple(user, id, achievement)
    }

    /** Unlocks what has reached its goal (and the platinum one once all others are) and reports [id]. */
    @Synchronized
    private fun answer(user: String, id: String): Map<String, Any?> {
        val done = unlocked.getOrPut(user) { mutableSetOf() }
        val achievement = achievements.getValue(id)
        val newly = (achievement.steps <= 0 || steps(user)[id] == achievement.steps) && done.add(id)
        val platinum = achievements.entries.firstOrNull { it.value.platinum }
        val platinumNewly = newly && platinum != null &&
            achievements.filterValues { !it.platinum }.keys.all { it in done } && done.add(platinum.key)
        return mapOf(
            "achievement" to info(user, id, newly),
            "platinum_achievement" to platinum?.let { info(user, it.key, platinumNewly) },
        )
    }

    private fun info(user: String, id: String, newly: Boolean) = mapOf(
        "id" to id,
        "name" to achievements.getValue(id).name,
        "current_steps" to (steps(user)[id] ?: 0L),
        "newly_unlocked" to newly,
    )
}
