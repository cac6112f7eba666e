/*
 * Stand-in for the listener interface of a device store's referrer service, which no registry
 * here serves. The AppsFlyer SDK implements it and uses that service only where its client class
 * exists; without this interface the SDK's classes fail to load on the JVM.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
