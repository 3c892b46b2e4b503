/* Stand-in for the SignalR Java client, which no registry here serves: the members this app calls, over the push channel of stubs/server (SSE down, JSON posts up). */
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
