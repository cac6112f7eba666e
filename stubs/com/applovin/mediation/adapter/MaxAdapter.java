/*
 * Stand-in for the ad SDK's adapter interface, a service that is not rebuilt here: only the
 * initialization status that the mediation code reports.
 */
package com.applovin.mediation.adapter;

public interface MaxAdapter {
    /**
     * Only three of the SDK's statuses are here; the SDK also has others, such as NOT_INITIALIZED
     * and INITIALIZED_UNKNOWN.
     */
    enum InitializationStatus {
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE,
        INITIALIZING
    }
}
