/*
 * Holds one HostServices instance for the whole program; it must be initialised before
 * getHostServices is called.
 */
package tests.egger.InMap5.Modules.ClusterManager;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.stage.Stage;

public class HostServicesProvider {

    private static HostServices hostServices = null;

    public static boolean isInitialized() {
        return hostServices != null;
    }

    /**
     * Obtains HostServices from an Application instance that is created but never launched.
     */
    public static void init() {
        if (isInitialized()) {
            return;
        }
        Application app = new Application() {
            @Override
            public void start(Stage primaryStage) throws Exception {
            }
        };
        init(app.getHostServices());
    }

    /**
     * The first call that sets a non-null value wins, and later calls return silently. Passing
     * null leaves the provider uninitialised.
     */
    public static void init(HostServices hostServices) {
        if (isInitialized()) {
            return;
        }
        if (HostServicesProvider.hostServices != null)
            throw new IllegalStateException("Host services already initialized");
        HostServicesProvider.hostServices = hostServices;
    }

    public static HostServices getHostServices() {
        if (!isInitialized()) {
            throw new IllegalStateException("Host services not initialized");
        }
        return hostServices;
    }

}
