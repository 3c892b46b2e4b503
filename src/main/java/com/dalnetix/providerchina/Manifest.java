package com.dalnetix.providerchina;

/** Declare custom permissions for the application. */
public final class Manifest {
    /**
     * The permission name uses the application id as its prefix.
     */
    public static final class permission {
        public static final String PERMISSION =
            "com.dalnetix.providerchina.PERMISSION";
    }
}
