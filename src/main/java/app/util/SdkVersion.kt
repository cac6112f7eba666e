/*
 * True on API 24 (Nougat) and above, read from the running device's SDK level.
 */
package app.util

import android.os.Build

val isAndroidNougatOrLater
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
