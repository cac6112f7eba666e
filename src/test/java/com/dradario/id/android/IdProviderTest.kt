/*
 * Robolectric tests of the id content provider and DradarioIdManager. The app's own provider is
 * queried through the content resolver and answers one row with the id and its creation time.
 * OtherAppIdProvider acts as a second installed app whose provider reports an older id. The
 * manager must adopt the oldest id among installed apps and save it as its own.
 */
package com.dradario.id.android

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Another installed app's id provider, with an older id. */
class OtherAppIdProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Always answers one row with the same id and creation time 1000, whatever the uri or
     * selection.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf("g_uuid", "g_time_created")).apply { addRow(arrayOf<Any>("older-id", 1_000L)) }
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, v: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class IdProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ownUri = Uri.parse("content://com.dradario.app.com.dradario.id.provider")

    /**
     * Expects exactly one row and returns its id and creation time as a pair.
     */
    private fun queryOwnProvider() = app.contentResolver.query(ownUri, null, null, null, null)!!.use {
        assertEquals(1, it.count)
        it.moveToFirst()
        it.getString(it.getColumnIndex("g_uuid")) to it.getLong(it.getColumnIndex("g_time_created"))
    }

    @Test
    fun providerAnswersWithTheSavedIdAndItsItemType() {
        val id = DradarioIdManager.getId()
        assertEquals(id, queryOwnProvider().first)
        assertEquals("vnd.android.cursor.item/com.dradario.id.provider", app.contentResolver.getType(ownUri))
    }

    @Test
    fun providerIgnoresOtherAuthorities() {
        // Built outside the manifest, the provider still rejects a uri of another authority,
        // returning null from both query and getType.
        val provider = Robolectric.buildContentProvider(DradarioIdContentProvider::class.java).create().get()
        val foreign = Uri.parse("content://com.example.provider")
        assertNull(provider.query(foreign, null, null, null, null))
        assertNull(provider.getType(foreign))
    }

    @Test
    fun oldestIdOfInstalledAppsWinsAndIsKept() {
        // The id HostApplication fetched at start: new, as no other app was installed.
        UUID.fromString(DradarioIdManager.getId())

        // The other provider is registered under its package name plus the id-provider suffix, and
        // a package declaring it is installed, so the manager can find it through the package
        // manager.
        val info = ProviderInfo().apply {
            authority = "com.other.app.com.dradario.id.provider"
            name = OtherAppIdProvider::class.java.name
        }
        Robolectric.buildContentProvider(OtherAppIdProvider::class.java).create(info)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.other.app"
            providers = arrayOf(info)
        })
        // The id is kept until the process dies; clear it as a new process would start.
        DradarioIdManager::class.java.getDeclaredField("currentId").apply { isAccessible = true }
            .set(DradarioIdManager, null)

        // With the cached id cleared, getId looks again and takes the older id; the own provider's
        // row then carries that id and its time of 1000 too.
        assertEquals("older-id", DradarioIdManager.getId())
        assertEquals("older-id" to 1_000L, queryOwnProvider())
        val fetched = CompletableFuture<String>()
        // The callback records "main" instead of the id if it runs on the main looper thread, so
        // the assertion only passes when it runs on another thread.
        DradarioIdManager.fetchIdAsync { fetched.complete(if (Looper.getMainLooper().isCurrentThread) "main" else it) }
        assertEquals("older-id", fetched.get(5, TimeUnit.SECONDS))
    }
}
