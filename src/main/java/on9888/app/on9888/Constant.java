package on9888.app.on9888;

/**
 * Server address and this app's server code.
 */
public class Constant {

    /**
     * Base URL of the API, ending in "/". The system property "on9888.baseUrl" points it at
     * another server; by default it is this machine.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting it later still takes effect.
        return System.getProperty("on9888.baseUrl", "http://127.0.0.1:8080/");
    }

    /**
     * Code of this app's server, sent with a registration.
     */
    public static String getServer() {
        return "ON9888";
    }
}
