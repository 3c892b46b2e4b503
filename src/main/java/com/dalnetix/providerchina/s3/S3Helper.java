/*
 * Uploads a batch of photo files in the background, one task per file, and reports each outcome on
 * the main thread. Each task takes the file's ready copy or makes a JPEG one, and signs a PUT
 * address for the file's key with the S3 client. It then sends the bytes with the app's OkHttp
 * client and records the object's address on the file. A counter shared by the batch's tasks
 * detects the last report, which triggers onAllUploadingCompleted.
 */
package com.dalnetix.providerchina.s3;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads photos to the app's S3 bucket, each under its key, a JPEG copy of at most 1280 px.
 * The settings "s3.accessKey" / "s3.secretKey" give the keys; "s3.endpoint" (a URL) sends the
 * photos to another S3 server, such as one on this machine.
 */
public class S3Helper {
    public static final String BUCKET = "provider-china-images";
    /**
     * Static, so every S3Helper shares it: at most three uploads run at once across all batches.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public S3Helper(Context context) {
        // Keeps the application context, so a queued task never holds on to the screen that
        // created the helper.
        this.context = context.getApplicationContext();
    }

    private static AmazonS3Client client() {
        String endpoint = System.getProperty("s3.endpoint");
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(
                System.getProperty("s3.accessKey", ""), System.getProperty("s3.secretKey", "")));
        if (endpoint != null) {
            client.setEndpoint(endpoint);
            // Path-style addressing puts the bucket in the path instead of in the host name, so a
            // server at a single address can serve it.
            client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
        return client;
    }

    public void beginUpload(final ArrayList<S3UploadingFile> files, final FileUploaderMulti listener) {
        // Counts the files not yet reported. It is decremented only in the block posted to the
        // main thread, so it reaches 0 exactly once, after the final report; with 3 files it goes
        // 3, 2, 1, 0.
        final AtomicInteger left = new AtomicInteger(files.size());
        final AmazonS3Client client = client();
        for (final S3UploadingFile file : files) {
            executor.execute(() -> {
                TransferState state;
                Exception error = null;
                try {
                    // A copy set by the caller is sent as it is; otherwise a JPEG copy is made
                    // first, and a file that cannot be decoded fails at this point.
                    File source = new File(file.getCompressedFilePath() != null ? file.getCompressedFilePath() : compress(file.getPath()));
                    // A signed address takes the file in one plain PUT.
                    URL target = client.generatePresignedUrl(BUCKET, file.getNameOnServer(), new Date(System.currentTimeMillis() + 15 * 60 * 1000), HttpMethod.PUT);
                    // The signed address is valid for 15 minutes (900000 ms) from signing, and the
                    // body is sent as image/jpeg.
                    Request put = new Request.Builder().url(target).put(RequestBody.create(MediaType.parse("image/jpeg"), source)).build();
                    try (Response response = BasicHttp.mOkHttpClient.newCall(put).execute()) {
                        // Any non-2xx reply becomes an exception, so it is reported as FAILED,
                        // just like a network error.
                        if (!response.isSuccessful()) throw new IOException("S3 answered " + response.code());
                    }
                    file.setS3url(client.getResourceUrl(BUCKET, file.getNameOnServer()));
                    state = TransferState.COMPLETED;
                } catch (Exception e) {
                    state = TransferState.FAILED;
                    error = e;
                }
                final TransferState end = state;
                final Exception failure = error;
                // onError comes before onStateChanged, and the count drops only after both, so the
                // listener sees each file's final state before the batch completes.
                main.post(() -> {
                    if (failure != null) listener.onError(file, file.getId(), failure);
                    listener.onStateChanged(file, file.getId(), end);
                    if (left.decrementAndGet() == 0) listener.onAllUploadingCompleted();
                });
            });
        }
        // An empty batch starts no task that could decrement the counter, so the completion is
        // posted directly.
        if (files.isEmpty()) main.post(listener::onAllUploadingCompleted);
    }

    private String compress(String path) throws Exception {
        Bitmap bitmap = Utility.decodeFile(path);
        // A null bitmap becomes a FileNotFoundException, which ends this file's upload as FAILED.
        if (bitmap == null) throw new java.io.FileNotFoundException(path);
        // nanoTime keeps copies made at the same moment by the pool's threads from sharing a name.
        File out = new File(context.getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Written as a JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out.getAbsolutePath();
    }
}
