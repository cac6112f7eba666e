/*
 * Finds ids held by installed apps. It lists installed packages with their providers and keeps
 * each authority containing the provider text. It queries each one with a content URI built from
 * that authority alone. This app's own provider is included too. Failures are turned into an empty
 * list for each provider, so one broken app never stops the search. The concatenated results go to
 * DradarioIdManager to choose from.
 */
package com.dradario.id.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Collects the Dradario ids exposed by the content providers of installed apps.
 */
internal class RemoteStorage(private val application: Application) {

    @SuppressLint("QueryPermissionsNeeded")
    fun findAllStoredIds(): List<DradarioId> {
        val installedPackages = application.packageManager
            .getInstalledPackages(PackageManager.GET_PROVIDERS)
        return installedPackages.flatMap { packageInfo ->
            packageInfo
                .providers.orEmpty()
                .mapNotNull { provider -> provider.authority }
                .flatMap { authority ->
                    if (authority.contains("com.dradario.id.provider")) {
                        // One package may declare several matching authorities, and each of them
                        // is queried.
                        queryIdsFromAuthority(authority)
                    } else {
                        emptyList()
                    }
                }
        }
    }

    private fun queryIdsFromAuthority(authority: String): List<DradarioId> {
        // A query that throws, for example on a provider this app may not read, is treated like a
        // null cursor and yields no ids.
        val cursor = kotlin.runCatching {
            application.contentResolver.query(
                Uri.Builder().authority(authority).scheme("content").build(),
                arrayOf("g_uuid", "g_time_created"),
                null,
                null,
                null
            )
        }.getOrNull() ?: return emptyList()
        // use closes the cursor even if reading fails. Any read error drops all of that provider's
        // rows, not just the bad one.
        return kotlin.runCatching {
            cursor.use {
                val uuidIndex = it.getColumnIndex("g_uuid")
                val timeCreatedIndex = it.getColumnIndex("g_time_created")
                // Reads rows until moveToNext fails, so a cursor with three rows gives three ids.
                generateSequence {
                    if (!it.moveToNext()) {
                        return@generateSequence null
                    }
                    DradarioId(
                        uuid = it.getString(uuidIndex),
                        timeCreatedInMillis = it.getLong(timeCreatedIndex)
                    )
                }.toList()
            }
        }.getOrDefault(emptyList())
    }
}
