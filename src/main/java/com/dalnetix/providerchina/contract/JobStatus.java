/*
 * Each light carries a fixed int, and from turns such an int back into its light.
 */
package com.dalnetix.providerchina.contract;

/**
 * The driver's job light: RED a job waits for an answer, YELLOW accepted and waiting for the
 * payment, GREEN paid, go.
 */
public enum JobStatus {
    RED(0), YELLOW(1), GREEN(2);

    public final int value;

    JobStatus(int value) {
        this.value = value;
    }

    /**
     * Searches the three values in turn; an int with no match, such as 5 or -1, falls back to RED.
     */
    public static JobStatus from(int value) {
        for (JobStatus status : values()) {
            if (status.value == value) return status;
        }
        return RED;
    }
}
