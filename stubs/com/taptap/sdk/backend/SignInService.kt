// Stand-in for the sign-in service: the step the real service does in its own app or page (the user
// approves, backs out or is refused), answered over the backend stand-in as one route that hands
// back the account and a fresh access token.
package com.taptap.sdk.backend

import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID

object SignInService {
    enum class Outcome { APPROVE, CANCEL, REFUSE }

    /** What the user does at the next sign-in; a caller or test may change it. */
    @JvmStatic
    var outcome = Outcome.APPROVE

    /** The user who signs in: the open id is per app and user, the union id per user. */
    @JvmStatic
    var user = "player"

    internal fun addRoutes() {
        GameBackend.route("POST", "/oauth2/v1/authorize") { call ->
            when (outcome) {
                Outcome.CANCEL -> throw Fail(200002, "the user cancelled the sign-in", "cancel")
                Outcome.REFUSE -> throw Fail(200003, "the user refused the authorization", "access_denied", status = 403)
                Outcome.APPROVE -> Unit
            }
            val clientId = call.body?.get("client_id")?.jsonPrimitive?.content.orEmpty()
            val kid = UUID.randomUUID().toString()
            val macKey = UUID.randomUUID().toString().replace("-", "")
            GameBackend.tokens[kid] = macKey
            mapOf(
                "open_id" to UUID.nameUUIDFromBytes("$clientId/$user".toByteArray()).toString(),
                "union_id" to UUID.nameUUIDFromBytes(user.toByteArray()).toString(),
                "name" to user,
                "access_token" to mapOf("kid" to kid, "mac_key" to macKey),
            )
        }
    }
}
