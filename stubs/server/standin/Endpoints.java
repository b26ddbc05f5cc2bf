/*
 * Part of the servers' stand-in (see Servers): registers every endpoint. Each class named here
 * lists at its top the endpoints it answers and the lines of the app that call them.
 */
package standin;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll() {
        UpdateServer.register();
        Backend.register();
        AppBackend.register();
        Ca.register();
        SealServer.register();
        Tsa.register();
        IdentityService.register();
    }
}
