/*
 * Carries one file through an S3Helper batch. It holds the caller's id, which comes back in every
 * callback, the source path and server key fixed at construction, an optional ready copy, and the
 * object's address once the file is sent.
 */
package com.dalnetix.providerchina.s3;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

/**
 * One file to upload: its caller's id, where it is, the key it gets on S3, and how it went.
 */
public class S3UploadingFile {
    private final int id;
    private final String path;
    private final String nameOnServer;
    /**
     * When this is null, S3Helper makes its own JPEG copy from path.
     */
    private String compressedFilePath;
    private TransferState state = TransferState.WAITING;
    private String s3url;

    public S3UploadingFile(int id, String path, String nameOnServer) {
        this.id = id;
        this.path = path;
        this.nameOnServer = nameOnServer;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getNameOnServer() {
        return nameOnServer;
    }

    /** A ready copy to send instead of the file itself. */
    public void setCompressedFilePath(String compressedFilePath) {
        this.compressedFilePath = compressedFilePath;
    }

    String getCompressedFilePath() {
        return compressedFilePath;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public String getS3url() {
        return s3url;
    }

    /**
     * Package-private, so only the s3 package sets it, after a successful PUT; it stays null until
     * then.
     */
    void setS3url(String s3url) {
        this.s3url = s3url;
    }
}
