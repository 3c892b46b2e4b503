/* Stand-in for the SignalR Java client, which no registry here serves: the members this app calls, over the push channel of stubs/server (SSE down, JSON posts up). */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * A connection to the server's hubs: GET {url}/signalr/connect stays open and brings each message
 * as an SSE "data:" line; invoke posts {"H","M","A"} to {url}/signalr/send.
 */
public class HubConnection {
    private final String url;
    private Credentials credentials;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile HttpURLConnection stream;
    private final Logger logger = message -> { };

    public HubConnection(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public Logger getLogger() {
        return logger;
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(this, hubName);
    }

    private HttpURLConnection open(String path) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        Request request = new Request();
        if (credentials != null) credentials.prepareRequest(request);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /** Done once the server has taken the connection; messages then arrive on onReceived. */
    public SignalRFuture<Void> start(ClientTransport transport) {
        // transport is never read: this stub always streams over its own GET to /signalr/connect,
        // while the real client connects through the transport it is given.
        final SignalRFuture<Void> future = new SignalRFuture<>();
        Thread reader = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open("/signalr/connect");
                stream = connection;
                connection.setReadTimeout(0);
                if (connection.getResponseCode() != 200) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                future.setResult(null);
                onConnected();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // The server's keep-alive lines let a stopped connection notice it here.
                while ((line = in.readLine()) != null && stream == connection) {
                    if (line.startsWith("data:")) onReceived(JsonParser.parseString(line.substring(5).trim()));
                }
                if (stream != connection) {
                    connection.disconnect();
                    return;
                }
                throw new java.io.IOException("connection closed");
            } catch (Exception e) {
                future.triggerError(e);
                if (connection != null && stream == connection) onError(e, true);
            }
        }, "signalr-stream");
        reader.setDaemon(true);
        reader.start();
        return future;
    }

    SignalRFuture<Void> send(final String hub, final String method, final Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        sender.execute(() -> {
            try {
                JsonObject message = new JsonObject();
                message.addProperty("H", hub);
                message.addProperty("M", method);
                JsonArray values = new JsonArray();
                for (Object arg : args) values.add(new com.google.gson.Gson().toJsonTree(arg));
                message.add("A", values);
                HttpURLConnection connection = open("/signalr/send");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                }
                // The status is read but not checked, so the future completes even on a 400 or 404
                // answer; the real client completes an invoke from the hub's reply and fails it on
                // a hub error.
                connection.getResponseCode();
                connection.disconnect();
                future.setResult(null);
            } catch (Exception e) {
                future.triggerError(e);
            }
        });
        return future;
    }

    /** Closes the connection, at the next line the server sends (a keep-alive comes every second). */
    public void stop() {
        stream = null;
    }

    protected void onConnected() {
    }

    /**
     * Never called here, because this stub does not reconnect after the stream ends, unlike the
     * real client.
     */
    protected void onReconnected() {
    }

    public void onError(Throwable exception, boolean fatal) {
    }

    /**
     * Empty here, so a message reaches the app only through an override; the real client routes
     * hub messages to the handlers subscribed on its proxies.
     */
    public void onReceived(JsonElement json) {
    }
}
