package app.adapter

import app.info.AppInfo

/**
 * The app's [AppInfo] as the consent library is handed it.
 */
class AppInfoAdapter(val appInfo: AppInfo)
