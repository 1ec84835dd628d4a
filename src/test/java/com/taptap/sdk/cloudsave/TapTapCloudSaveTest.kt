/*
 * Tests TapTapCloudSave against GameBackend after a full TapTapSdk.init. The tests sign in, write
 * data and cover files under filesDir, and turn each callback-style call into a blocking value
 * through request. request returns whatever the first TapCloudSaveRequestCallback method delivers:
 * an ArchiveData, a list, decoded text, or "error code". Archives are compared by uuid, fileId and
 * metadata across create, list, read, update and delete. The signed-out case is checked through
 * the separate TapCloudSaveCallback result code instead.
 */
package com.taptap.sdk.cloudsave

import android.app.Activity
import android.os.Looper
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// The native stand-in can be bound to one Robolectric sandbox only: cloud-save tests keep the default config.
@RunWith(RobolectricTestRunner::class)
class TapTapCloudSaveTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GameBackend.start()
        // Unlike a per-test initializer run, this does the SDK's whole init sequence on every
        // setUp.
        TapTapSdk.init(app, TapTapSdkOptions(clientId = "cid"))
    }

    @After
    fun tearDown() {
        // Signs out so that the next test begins with nobody signed in, which
        // nobodySignedInGets300001 relies on.
        ServiceManager.getService(LoginService::class.java)!!.logout()
        GameBackend.stop()
    }

    /**
     * Signs in through TapTapLogin and polls the main looper for up to ten seconds. It asserts
     * that a TapTapAccount came back, so a failed login fails here rather than in a later
     * cloud-save call.
     */
    private fun signIn() {
        var account: Any? = null
        TapTapLogin.loginWithScopes(Robolectric.buildActivity(Activity::class.java).get(), arrayOf("public_profile"),
            object : TapTapCallback<TapTapAccount> {
                override fun onSuccess(result: TapTapAccount) { account = result }
                override fun onFail(exception: TapTapException) { account = exception }
            })
        val end = System.currentTimeMillis() + 10_000
        while (account == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(account is TapTapAccount)
    }

    /**
     * The file is overwritten each time and its path is returned. For example, file("save.dat",
     * "level 3") writes 7 bytes, which is the saveSize checked later. Update reuses the same name,
     * so it uploads the new text.
     */
    private fun file(name: String, text: String) = File(app.filesDir, name).apply { writeText(text) }.path

    /** Runs [call] and returns the first result its callback gets ("error <code>" for onRequestError). */
    private fun request(call: (TapCloudSaveRequestCallback) -> Unit): Any {
        // The queue hands the callback's result, from whatever thread delivers it, to the test
        // thread.
        val results = LinkedBlockingQueue<Any>()
        call(object : TapCloudSaveRequestCallback {
            override fun onArchiveCreated(archive: ArchiveData) { results += archive }
            override fun onArchiveUpdated(archive: ArchiveData) { results += archive }
            override fun onArchiveDeleted(archive: ArchiveData) { results += archive }
            // Bytes are decoded to a String so tests can compare the text directly.
            override fun onArchiveCoverResult(coverData: ByteArray) { results += String(coverData) }
            override fun onArchiveDataResult(archiveData: ByteArray) { results += String(archiveData) }
            // add is used instead of +=. Using += with a List would add each archive separately
            // instead of the list as one result.
            override fun onArchiveListResult(archiveList: List<ArchiveData>) { results.add(archiveList) }
            override fun onRequestError(errorCode: Int, errorMessage: String) { results += "error $errorCode" }
        })
        // Only the first result counts. If nothing arrives within ten seconds, poll returns null
        // and the !! fails the test.
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    /**
     * Creates an archive from the metadata "slot", "v1" and playtime 42, uploading both a data
     * file and a cover. If an error string comes back, the cast fails.
     */
    private fun create(data: String) = request {
        TapTapCloudSave.createArchive(ArchiveMetadata("slot", "userData", "v1", 42), file("save.dat", data),
            file("cover.png", "cover"), it)
    } as ArchiveData

    private fun list() = request { TapTapCloudSave.getArchiveList(it) } as List<*>

    @Test
    fun createdSaveIsListedAndReadBack() {
        signIn()
        val save = create("level 3")
        // saveSize is 7 because "level 3" is seven characters long, written as seven bytes.
        assertEquals(listOf("slot", "v1", 42, 7L), listOf(save.name, save.extra, save.playtime, save.saveSize))
        // The listed entry must be equal to the archive returned by create, not just share its
        // uuid.
        assertEquals(save, list().single { (it as ArchiveData).uuid == save.uuid })
        assertEquals("level 3", request { TapTapCloudSave.getArchiveData(save.uuid, save.fileId, it) })
        assertEquals("cover", request { TapTapCloudSave.getArchiveCover(save.uuid, save.fileId, it) })
    }

    @Test
    fun updateChangesTheDataAndDeleteRemovesTheSave() {
        signIn()
        val save = create("level 3")
        // The cover is null and only extra changes to "v2". The data file is rewritten with "level
        // 4".
        val updated = request {
            TapTapCloudSave.updateArchive(save.uuid, ArchiveMetadata("slot", extra = "v2"), file("save.dat", "level 4"), null, it)
        } as ArchiveData
        // The uuid and createdTime stay the same across an update. The fileId, checked next,
        // changes.
        assertEquals(listOf(save.uuid, "v2", save.createdTime), listOf(updated.uuid, updated.extra, updated.createdTime))
        assertNotEquals(save.fileId, updated.fileId)
        // Reads use the old uuid with the new fileId.
        assertEquals("level 4", request { TapTapCloudSave.getArchiveData(save.uuid, updated.fileId, it) })

        // Delete answers with the removed archive, and after that the list no longer holds it.
        assertEquals(save.uuid, (request { TapTapCloudSave.deleteArchive(save.uuid, it) } as ArchiveData).uuid)
        assertFalse(list().any { (it as ArchiveData).uuid == save.uuid })
        // Reading a deleted archive gives the request callback code 404.
        assertEquals("error 404", request { TapTapCloudSave.getArchiveData(save.uuid, updated.fileId, it) })
    }

    @Test
    fun nobodySignedInGets300001() {
        val codes = LinkedBlockingQueue<Int>()
        // Signed-out failures go to the registered TapCloudSaveCallback, not to the request
        // callback. The request callback passed below relies on the interface's default methods.
        TapTapCloudSave.registerCloudSaveCallback(object : TapCloudSaveCallback {
            override fun onResult(resultCode: Int) { codes += resultCode }
        })
        TapTapCloudSave.getArchiveList(object : TapCloudSaveRequestCallback {})
        assertEquals(300001, codes.poll(10, TimeUnit.SECONDS))
    }
}
