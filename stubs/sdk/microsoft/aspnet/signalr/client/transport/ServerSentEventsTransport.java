/* Stand-in for the SignalR Java client, which no registry here serves: the members this app calls, over the push channel of stubs/server (SSE down, JSON posts up). */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/** Messages come down as server-sent events. */
public class ServerSentEventsTransport implements ClientTransport {
    public final Logger logger;

    /**
     * Only keeps the logger: HubConnection.start ignores its transport, while the real one runs
     * the server-sent-events stream itself.
     */
    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }
}
