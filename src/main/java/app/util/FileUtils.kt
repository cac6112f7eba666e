package app.util

/**
 * Parses the filename from a path and removes any extension
 */
fun fileNameWithoutExtension(path: String): String =
        path.substringAfterLast("/")
                .substringBeforeLast(".")
