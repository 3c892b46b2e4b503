package com.dalnetix.providerchina.gcm;

// Preferences for registration completion
public class QuickstartPreferences
{
    /**
     * The key string for the registration-complete signal must match everywhere it is used.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
