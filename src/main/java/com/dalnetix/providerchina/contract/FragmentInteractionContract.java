/*
 * The host tells senders apart by fragmentClass and tells taps apart by the view passed along.
 */
package com.dalnetix.providerchina.contract;

import android.view.View;

/**
 * How a fragment or dialog hands a tap on one of its views to its host screen.
 */
public interface FragmentInteractionContract {
    void onFragmentInteraction(Class fragmentClass, View view);
}
