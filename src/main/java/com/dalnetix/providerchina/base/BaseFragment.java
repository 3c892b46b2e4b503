/*
 * Helper for fragments that sets the text of a TextView looked up by id in the host activity.
 */
package com.dalnetix.providerchina.base;

import android.support.v4.app.Fragment;
import android.widget.TextView;

public class BaseFragment extends Fragment {


    public void setTextValue(int id, String val) {
        ((TextView) getActivity().findViewById(id)).setText(val);
    }
}
