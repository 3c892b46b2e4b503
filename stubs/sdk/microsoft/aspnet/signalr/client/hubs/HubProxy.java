/* Stand-in for the SignalR Java client, which no registry here serves: the members this app calls, over the push channel of stubs/server (SSE down, JSON posts up). */
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /** Calls the hub's method on the server; the call runs in the background. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, args);
    }
}
