/*
 * Fragment that only inflates the fragment_setting layout and returns it, with no logic, listeners
 * or state of its own.
 */
package com.cms.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.R;

public class C_9999_55_Setting extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_setting, container, false);

        return view;
    }
}
