/* Stand-in for the SignalR Java client, which no registry here serves: the members this app calls, over the push channel of stubs/server (SSE down, JSON posts up). */
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/** The outcome of a start or an invoke, once it is known. */
public class SignalRFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V value;
    private Throwable error;

    public void setResult(V value) {
        this.value = value;
        done.countDown();
    }

    public void triggerError(Throwable error) {
        this.error = error;
        done.countDown();
    }

    public V get() throws InterruptedException, ExecutionException {
        done.await();
        if (error != null) throw new ExecutionException(error);
        return value;
    }
}
