/*
 * A settings screen that shows and edits a time-out interval, saved per user and company in a
 * private shared preferences file. The key is built from the "usr_name" and "sub_code"
 * credentials. If they can't be read, the key stays null: the default is shown and saves only show
 * the dialog. Save writes the value, passes it to the session, then shows an info dialog whose
 * callback returns to the settings list. Cancel and Back go straight there, and every handler
 * first re-checks the session and rebinds its context to the current activity.
 */
package com.cms.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.R;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;

public class C_9999_63_Time_Out_Interval extends Fragment implements C_9999_58_Custom_Dialog.ICustomDialog {
    Context context;
    FragmentManager mFragmentManager;
    Button btnSave, btnCancel;
    EditText edtInterval;
    SharedPreferences sharedPreferences;
    C_9999_52_Session session;
    /**
     * strTimeOutKey stays null when reading the credentials throws, and the code then skips
     * persisting.
     */
    String strUserName,strCompanyId,strTimeOutKey;
    Integer intInterval;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.time_out_interval, container, false);
        context = getActivity();
        mFragmentManager = getActivity().getSupportFragmentManager();

        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;

        // One int per user-company key lives in this file.
        sharedPreferences = context.getSharedPreferences("time_out_interval", Context.MODE_PRIVATE);

        try {
            strUserName = C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name");
            strCompanyId = C_9999_60_Service_Manager.CREDENTIALS.getString("sub_code");

            // Example: user "u1" and company "c2" give the key "u1-c2", so each user-company pair
            // keeps its own interval.
            strTimeOutKey = strUserName +"-"+strCompanyId;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The default is used both when there is no key and when nothing has been stored under it
        // yet.
        if(strTimeOutKey != null)
            intInterval = sharedPreferences.getInt(strTimeOutKey,C_9999_52_Session.DEFAULT_TOI);
        else
            intInterval = C_9999_52_Session.DEFAULT_TOI;

        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        edtInterval =(EditText)view.findViewById(R.id.edt_toi);
        edtInterval.setText(String.valueOf(intInterval));

        btnSave = (Button) view.findViewById(R.id.button);
        btnCancel = (Button) view.findViewById(R.id.cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_60_Setting_List()).commit();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tmpTimeOutInterval = edtInterval.getText().toString();

                C_9999_52_Session.check();
                session.setContext(getActivity());

                // Empty input stores nothing and only shows a toast.
                if(tmpTimeOutInterval.length() != 0) {

                    intInterval = Integer.parseInt(tmpTimeOutInterval);

                    // Without a key the value is neither stored nor given to the session, yet the
                    // success dialog below still appears.
                    if(strTimeOutKey != null) {
                        SharedPreferences.Editor e = sharedPreferences.edit();
                        e.putInt(strTimeOutKey, intInterval);
                        // commit writes synchronously, so the value is on disk before the session
                        // picks up the new time.
                        e.commit();

                        //creating and setting session
                        C_9999_52_Session.setTime(intInterval);
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                    }

                    // Dismissing this dialog calls dialogResponseInfo, which leaves the screen.
                    customDialog.showDialogInfo(iCustomDialog, context, "Result", "Updated Successfully",null);
                }
                else
                    Toast.makeText(getActivity(),"Enter the Time Out Interval",Toast.LENGTH_LONG).show();
            }
        });


        // The root view must be focusable in touch mode and hold focus, or the Back key never
        // reaches the key listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.e("Back", keyCode + " " + event.toString());
                // Only ACTION_DOWN is handled, so one press navigates once rather than on both
                // down and up; returning true consumes the key.
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_60_Setting_List()).commit();
                    return true;
                }
                else
                    return false;
                }
        } );

        return view;
    }

    @Override
    public void dialogResponseInfo(String result) {
        mFragmentManager.beginTransaction().replace(R.id.containerView, new C_9999_60_Setting_List()).commit();
    }

    @Override
    public void dialogResponseConfirm(String objectData,String s) {

    }
}
