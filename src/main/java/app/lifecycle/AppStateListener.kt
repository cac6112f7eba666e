package app.lifecycle

/** Callback for listening to [AppState] transitions. */
interface AppStateListener {
    /** Called whenever the application state changes. */
    fun onStateChanged(state: AppState)
}
