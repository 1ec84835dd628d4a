// Stand-in for the relation (friends) module's service interface. That module is not in this app,
// so nothing implements it and lookups give null.
package com.taptap.sdk.relation.api

import com.taptap.sdk.servicemanager.ServiceManager

interface RelationService : ServiceManager.Service {
    fun chatFriend(userId: String)

    fun inviteGame(userId: String)
}
