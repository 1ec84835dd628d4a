// Stand-in for the game-service backend's user-card and friendship endpoints
// (GET /account/v1/profile, POST /friendship/v1/create|delete), added to GameBackend.
package com.taptap.sdk.backend

import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap

/** A user's card as the backend knows it; settings a test may change. */
class ProfileUser(val openId: String, val unionId: String, val sdkUserId: String, var name: String) {
    var avatar = ""
    var backgroundUrl = ""
    var backgroundColor = ""
    var spentTips = "0分钟"
    var achievementsTotal = 0
    var completedCount = 0
    var hasPlatinum = false
    var leaderboardId = ""
    var leaderboardName = ""
    var rank: Int? = null
    var rankDisplay = ""
    var deleted = false
    var deactivated = false

    /** Whether this user follows every player who looks at the card. */
    var followsViewer = false
}

object ProfileRoutes {
    /** The users, by open id, union id and sdk user id. */
    private val users = ConcurrentHashMap<String, ProfileUser>()

    /** Who follows whom: the signed-in player (the request's kid) to the sdk user ids it follows. */
    val following = ConcurrentHashMap<String, MutableSet<String>>()

    /** Adds (or gives back) the user with [openId]. */
    fun user(openId: String, unionId: String = "u_$openId", name: String = openId): ProfileUser =
        users.getOrPut(openId) { ProfileUser(openId, unionId, "sdk_$openId", name) }.also {
            users[it.unionId] = it
            users[it.sdkUserId] = it
        }

    private fun friendship(call: BackendCall, user: ProfileUser) = mapOf(
        "following" to (call.user?.let { following[it]?.contains(user.sdkUserId) } ?: false),
        "followed_by" to user.followsViewer,
    )

    private fun follow(call: BackendCall, follow: Boolean): Any {
        val viewer = call.user ?: throw Fail(401, "sign in first", "access_denied", status = 401)
        val id = call.body?.get("sdk_user_id")?.jsonPrimitive?.content.orEmpty()
        val user = users[id]?.takeIf { it.sdkUserId == id } ?: throw Fail(404, "no such user", "not_found", status = 404)
        val set = following.getOrPut(viewer) { ConcurrentHashMap.newKeySet() }
        if (follow) set += id else set -= id
        return friendship(call, user)
    }

    internal fun init() {
        GameBackend.route("GET", "/account/v1/profile") { call ->
            val id = call.query["open_id"] ?: call.query["union_id"]
                ?: throw Fail(400, "open_id or union_id is required", "invalid_request")
            val user = users[id] ?: throw Fail(404, "no such user", "not_found", status = 404)
            mapOf(
                "achievement" to mapOf(
                    "achievements_total" to user.achievementsTotal,
                    "completed_count" to user.completedCount,
                    "has_platinum" to user.hasPlatinum,
                ),
                "friendship" to friendship(call, user),
                "leaderboard" to mapOf(
                    "leaderboard_id" to user.leaderboardId,
                    "leaderboard_name" to user.leaderboardName,
                    "score" to mapOf("rank" to user.rank, "rank_display" to user.rankDisplay),
                ),
                "spent_tips" to user.spentTips,
                "user" to mapOf(
                    "avatar" to user.avatar,
                    "background_image" to mapOf("url" to user.backgroundUrl, "color" to user.backgroundColor),
                    "is_deactivated" to user.deactivated,
                    "is_deleted" to user.deleted,
                    "name" to user.name,
                    "sdk_user_id" to user.sdkUserId,
                ),
            )
        }
        GameBackend.route("POST", "/friendship/v1/create") { call -> follow(call, true) }
        GameBackend.route("POST", "/friendship/v1/delete") { call -> follow(call, false) }
    }
}
