/*
 * Stand-in for the ad SDK's mediation internals, a service that is not rebuilt here. A task
 * notes when an adapter's initialization starts; when it finishes, the task creates and runs an
 * InitTimingRunnable, which reports to the mediation service; the service keeps each report.
 */
package com.applovin.impl.mediation;

import android.os.SystemClock;

import com.applovin.mediation.adapter.MaxAdapter;

import java.util.ArrayList;
import java.util.List;

public class InitTimingTask {
    final long initStartTime = SystemClock.elapsedRealtime();
    final Owner owner;

    public InitTimingTask(final String adapterSpec, final MediationService mediationService) {
        this.owner = new Owner(new Mediator(adapterSpec, new Sdk(mediationService)));
    }

    /** Called when the adapter's initialization finishes. */
    public void onInitializationFinished(final MaxAdapter.InitializationStatus status, final String message) {
        new InitTimingRunnable(this, status, message).run();
    }

    static final class Owner {
        final Mediator mediator;

        Owner(final Mediator mediator) {
            this.mediator = mediator;
        }
    }

    static final class Mediator {
        final String adapterSpec;
        final Sdk sdk;

        Mediator(final String adapterSpec, final Sdk sdk) {
            this.adapterSpec = adapterSpec;
            this.sdk = sdk;
        }
    }

    static final class Sdk {
        private final MediationService mediationService;

        Sdk(final MediationService mediationService) {
            this.mediationService = mediationService;
        }

        MediationService getMediationService() {
            return mediationService;
        }
    }

    public static final class MediationService {
        public final List<String> reports = new ArrayList<>();

        void reportAdapterInitialization(final String adapterSpec, final long elapsedMillis,
                                         final MaxAdapter.InitializationStatus status, final String message) {
            reports.add(adapterSpec + " " + status + " in " + elapsedMillis + " ms: " + message);
        }
    }
}
