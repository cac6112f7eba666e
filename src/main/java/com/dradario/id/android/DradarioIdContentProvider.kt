/*
 * Exposes this device's stored id to other apps as a one-row cursor. onCreate runs
 * DradarioIdManager.init so the manager's storages exist before any query arrives. query only
 * reads the id already saved through getLocalStorage and never creates one. Writes are refused:
 * insert returns null, and delete and update report zero rows.
 */
package com.dradario.id.android

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * A [ContentProvider] that lets other apps query the Dradario Id stored on this device.
 *
 * Only authorities that contain "com.dradario.id.provider" are answered.
 */
class DradarioIdContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val applicationContext = requireNotNull(context).applicationContext as Application
        // init only takes effect on its first call, so any later init call keeps this Application
        // and its storages.
        DradarioIdManager.init(applicationContext)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        if (!isDradarioAuthority(uri)) {
            return null
        }

        // No saved id, or one saved with time zero, gives callers a null cursor rather than an
        // empty one.
        val dradarioId = DradarioIdManager.getLocalStorage().loadId() ?: return null
        // These column names match the ones RemoteStorage requests and looks up by index.
        val cursor = MatrixCursor(arrayOf("g_uuid", "g_time_created"), 1)
        cursor.addRow(arrayOf<Any>(dradarioId.uuid, dradarioId.timeCreatedInMillis))
        return cursor
    }

    override fun getType(uri: Uri): String? {
        if (!isDradarioAuthority(uri)) {
            return null
        }
        return "vnd.android.cursor.item/com.dradario.id.provider"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    /**
     * This is a substring match, so any authority containing the text is answered, including one
     * with a package prefix.
     */
    private fun isDradarioAuthority(uri: Uri) = uri.authority?.contains("com.dradario.id.provider") == true
}
