// Stand-in for the game's web server: the user agreement and the privacy policy that the consent
// screen shows, as plain pages; added to GameBackend.
package com.taptap.sdk.backend

internal fun policyPages() {
    GameBackend.route("GET", "/agreement.html") { Page("<!DOCTYPE html><html><body><h1>用户协议</h1></body></html>") }
    GameBackend.route("GET", "/privacy.html") { Page("<!DOCTYPE html><html><body><h1>隐私政策</h1></body></html>") }
}
