/*
 * Fallback page fragment. It gets the shared session instance, calls check() on it and gives it
 * the activity as context. It then shows an info dialog telling the user to check the web
 * application or contact admin. Its root view takes focus so that its key listener receives the
 * Back key. Back replaces whatever is in containerView with C_2050_51_Menu_List instead of the
 * default back handling. Both dialog callbacks do nothing, so Ok only closes the dialog.
 */
package com.cms.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.R;

public class C_9999_55_Default_Page extends Fragment implements C_9999_58_Custom_Dialog.ICustomDialog {

    C_9999_58_Custom_Dialog customDialog; C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    C_9999_52_Session session;
    FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.default_page, container, false);
        customDialog= new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        session= C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        mFragmentManager = getActivity().getSupportFragmentManager();
        customDialog.showDialogInfo(iCustomDialog, getActivity(), "Result", "Please check web application or contact admin", null);
        // A view that does not hold focus gets no key events, so the Back listener below would
        // never run.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only ACTION_DOWN does the replace and consumes the event. The matching
                    // ACTION_UP returns false, so one Back press replaces once.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        mFragmentManager.beginTransaction().replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        } );
        return  view;
    }

    @Override
    public void dialogResponseInfo(String service) {

    }

    @Override
    public void dialogResponseConfirm(String service, String cnbtn) {

    }
}
