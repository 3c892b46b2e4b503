/*
 * For each file, S3Helper calls onError if it failed, then onStateChanged with COMPLETED or
 * FAILED; after the last file it calls onAllUploadingCompleted.
 */
package com.dalnetix.providerchina.s3;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

/**
 * How an upload of several files reports back, on the main thread.
 */
public interface FileUploaderMulti {
    void onStateChanged(S3UploadingFile file, int id, TransferState state);

    void onError(S3UploadingFile file, int id, Exception ex);

    void onProgressChanged(S3UploadingFile file, int id, long bytesCurrent, long bytesTotal);

    /** Once, when every file has completed or failed. */
    void onAllUploadingCompleted();
}
