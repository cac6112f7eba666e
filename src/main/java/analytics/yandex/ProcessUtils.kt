/*
 * Tells whether the calling process, found by pid among the running app processes, has a name
 * equal to applicationId, which defaults to the package name.
 */
package analytics.yandex

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

fun Application.isMainProcess(applicationId: String = packageName): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val currentPid = Process.myPid()
    val processes = activityManager.runningAppProcesses
    // No process list or no pid match yields an empty name.
    val runningProcessName = if (processes == null) {
        ""
    } else {
        processes
            .firstOrNull { it.pid == currentPid }?.processName ?: ""
    }
    return runningProcessName == applicationId
}
