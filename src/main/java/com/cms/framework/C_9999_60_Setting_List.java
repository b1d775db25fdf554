/*
 * Shows the settings menu and swaps the main container to the password, email or timeout screen
 * the user picks. The shared session is checked and handed the current activity when the view is
 * created and again on every click, before any navigation happens.
 */
package com.cms.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.R;

public class C_9999_60_Setting_List extends Fragment{
    /**
     * Taken from the hosting activity, so the replacements act on its containerView rather than on
     * this fragment's children.
     */
    FragmentManager mFragmentManager;
    C_9999_52_Session session;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each click handler begins its own transaction, as a transaction can be committed only once.
        mFragmentManager = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.setting_list, container, false);
         TextView pass=(TextView)view.findViewById(R.id.password);
        TextView email=(TextView)view.findViewById(R.id.email);
        TextView timeout=(TextView)view.findViewById(R.id.time_out);
        // The session is a process-wide singleton, and check runs before setContext, the same
        // order each click handler uses.
        session= C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                // Replacing removes whatever fragment holds containerView, this menu included. All
                // three screens share the tag "setting", so a lookup by that tag finds whichever
                // one is current.
                mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_61_Change_Password(),"setting").commit();
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_62_Change_Email(),"setting").commit();
            }
        });
        timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_63_Time_Out_Interval(),"setting").commit();
            }
        });

        return view;
    }
}
