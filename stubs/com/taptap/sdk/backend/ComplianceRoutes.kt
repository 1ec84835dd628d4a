// Stand-in for the anti-addiction compliance service (real-name identification and minors' play
// limits). Per-user state keyed on the user id the game hands to compliance, settable by a test or
// the start: ComplianceRoutes.user("id").apply { age = 12; realName = ComplianceRoutes.NONE }.
package com.taptap.sdk.backend

import kotlinx.serialization.json.jsonPrimitive
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ComplianceRoutes {
    /** Real-name states, as the client reads them. */
    const val VERIFIED = 0
    const val NONE = 1
    const val UNDER_REVIEW = 2

    /** One user as the service knows them; a user it has not seen yet is a verified adult. */
    class User {
        /** The age of the verified identity. */
        @Volatile var age = 20
        @Volatile var realName = VERIFIED
        /** Whether the TapTap account holds a verified identity that quick verification can share. */
        @Volatile var tapRealName = true
        /** The hours of the day (0-23) in which a minor may play. */
        @Volatile var allowedHours: IntRange = 20..20
        /** Seconds played on [playedOn] (unset: the first day the service counts). */
        @Volatile var playedToday = 0
        @Volatile var playedOn: LocalDate? = null
    }

    val users = ConcurrentHashMap<String, User>()

    /** Whether users may enter their identity by hand. */
    @Volatile var manualEnable = true
    /** The game's age rating: younger users are not let in. */
    @Volatile var minAge = 8
    /** A minor's play time per day, in seconds. */
    @Volatile var minorDailySeconds = 3600
    @Volatile var heartbeatInterval = 120
    /** The service's clock. */
    @Volatile var clock: () -> LocalDateTime = { LocalDateTime.now() }

    /** Issued compliance tokens to user ids; play sessions to the time counted last. */
    private val tokens = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, LocalDateTime>()

    fun user(id: String): User = users.getOrPut(id) { User() }

    internal fun init() {
        GameBackend.route("GET", "/anti-addiction/v1/config") { call ->
            if (call.headers["x-tap-client-id"].isNullOrEmpty()) throw Fail(400, "no client id", "invalid_client")
            mapOf("manual_enable" to manualEnable)
        }
        GameBackend.route("POST", "/anti-addiction/v1/identification") { call -> identification(call.field("user_id")) }
        GameBackend.route("POST", "/anti-addiction/v1/identification/tap") { call ->
            val id = call.field("user_id")
            if (call.user == null) throw Fail(401, "not signed in", "access_denied", status = 401)
            if (!user(id).tapRealName) throw Fail(400, "TapTap 账号未实名", "no_identity")
            user(id).realName = VERIFIED
            identification(id)
        }
        GameBackend.route("POST", "/anti-addiction/v1/identification/manual") { call ->
            val id = call.field("user_id")
            val birth = birthDate(call.field("id_card"))
            if (call.field("name").isBlank() || birth == null) throw Fail(400, "身份信息有误，请重新输入", "invalid_identity")
            user(id).apply { age = birth.until(clock().toLocalDate()).years; realName = VERIFIED }
            identification(id)
        }
        GameBackend.route("POST", "/anti-addiction/v1/user/config") { call ->
            val age = userOf(call).age
            val bracket = when { age < 8 -> 0; age < 16 -> 8; age < 18 -> 16; else -> 18 }
            mapOf(
                "real_name_state" to mapOf("age_limit" to bracket, "is_adult" to (age >= 18)),
                "anti_addiction" to mapOf("policy_heartbeat_interval" to heartbeatInterval),
                "age_check_result" to mapOf("allow" to (age >= minAge)),
            )
        }
        GameBackend.route("POST", "/anti-addiction/v1/play/check") { call -> playable(userOf(call)) }
        GameBackend.route("POST", "/anti-addiction/v1/play/enter") { call ->
            val user = userOf(call)
            sessions[call.field("session_id")] = clock()
            playable(user)
        }
        GameBackend.route("POST", "/anti-addiction/v1/play/heartbeat") { call -> playable(count(call, call.field("session_id"))) }
        GameBackend.route("POST", "/anti-addiction/v1/play/leave") { call ->
            val user = count(call, call.field("session_id"))
            sessions.remove(call.field("session_id"))
            playable(user)
        }
    }

    private fun BackendCall.field(name: String) =
        body?.get(name)?.jsonPrimitive?.content ?: throw Fail(400, "missing $name", "invalid_request")

    private fun userOf(call: BackendCall): User =
        user(tokens[call.field("access_token")] ?: throw Fail(401, "bad access token", "access_denied", status = 401))

    private fun identification(id: String): Map<String, Any> {
        val user = user(id)
        val token = if (user.realName == VERIFIED) tokens.entries.firstOrNull { it.value == id }?.key
            ?: UUID.randomUUID().toString().also { tokens[it] = id } else ""
        return mapOf("identify_state" to user.realName, "access_token" to token)
    }

    /** A mainland identity number: 17 digits with the birth date at 7-14, and its check character. */
    private fun birthDate(idCard: String): LocalDate? {
        if (!Regex("\\d{17}[\\dX]").matches(idCard)) return null
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * weights[it] }
        if ("10X98765432"[sum % 11] != idCard[17]) return null
        return runCatching { LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
    }

    private fun played(user: User): Int {
        val today = clock().toLocalDate()
        if (user.playedOn != today) {
            if (user.playedOn != null) user.playedToday = 0
            user.playedOn = today
        }
        return user.playedToday
    }

    /** Adds the time since the session's last count to the user's play time. */
    private fun count(call: BackendCall, session: String): User {
        val user = userOf(call)
        val now = clock()
        sessions[session]?.let { user.playedToday = played(user) + Duration.between(it, now).seconds.toInt() }
        sessions[session] = now
        return user
    }

    private fun playable(user: User): Map<String, Any> {
        if (user.age >= 18) return mapOf("limited" to false, "can_play" to true)
        val now = clock()
        val left = minorDailySeconds - played(user)
        return when {
            now.hour !in user.allowedHours -> mapOf(
                "limited" to true, "can_play" to false, "restrict_type" to 1, "title" to "当前时段无法游戏",
                "description" to "未成年人仅可在 ${user.allowedHours.first}:00-${user.allowedHours.last + 1}:00 进入游戏。",
            )
            left <= 0 -> mapOf(
                "limited" to true, "can_play" to false, "restrict_type" to 2, "title" to "今日游戏时间已用完",
                "description" to "今日游戏时长已达 ${minorDailySeconds / 60} 分钟。",
            )
            else -> mapOf(
                "limited" to true, "can_play" to true,
                "remain_time" to minOf(left, (user.allowedHours.last + 1 - now.hour) * 3600 - now.minute * 60 - now.second),
            )
        }
    }
}
