/*
 * Lets the logged-in user replace their e-mail address from the settings area. The save button
 * checks the typed address and the network, then sends one change request through the shared
 * service manager with this fragment as the result consumer. processResponse closes the progress
 * dialog, stores the reply status and shows it in a custom info dialog. When that dialog is
 * dismissed, dialogResponseInfo reads the stored status to decide whether to go back. Cancel
 * replaces this fragment with the settings list in the same container without sending anything.
 */
package com.cms.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change e-mail screen, beside the change password screen in the settings list. It checks the new
 * e-mail locally, sends one request through the service manager for the logged-in user, and
 * handles the reply in processResponse and dialogResponseInfo.
 */
public class C_9999_62_Change_Email extends Fragment implements C_9999_60_Service_Manager.IResultProcess,C_9999_58_Custom_Dialog.ICustomDialog {
    public static final String SERVICE_CHANGE_EMAIL = "200005";
    public static final String NEW_EMAIL = "new_email";
    Button save,btncancel;
    EditText newemail;
    FragmentManager mFragmentManager;
    /**
     * status is written by processResponse and read later by dialogResponseInfo, so it carries the
     * outcome of the last request across the info dialog.
     */
    String newemailvalue,status;
    Context context;
    /**
     * Holds the server's error text from the latest failed reply, which is shown as the dialog
     * body.
     */
    String textmessage = null;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    C_9999_60_Service_Manager.IResultProcess iResultProcess;
    C_9999_60_Service_Manager serviceManager;
    C_9999_52_Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.changeemail, container, false);
        context=getActivity();
        customDialog=new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        iResultProcess = this;
        serviceManager =C_9999_60_Service_Manager.getInstance();
        mFragmentManager = getActivity().getSupportFragmentManager();
        session= C_9999_52_Session.getInstance();
        // The session is checked and pointed at the hosting activity here and again on each button
        // tap.
        session.check();
        session.setContext(getActivity());
        newemail = (EditText)rootView.findViewById(R.id.newemail);

        save = (Button) rootView.findViewById(R.id.button);
        btncancel = (Button) rootView.findViewById(R.id.cancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                mFragmentManager.beginTransaction()
                        .replace(R.id.containerView,  new C_9999_60_Setting_List())
                        .commit();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is taken exactly as typed with no trim, so a leading or trailing space
                // makes the address pattern fail and shows "Enter a valid E-mail".
                newemailvalue = newemail.getText().toString();
                session.check();
                session.setContext(getActivity());

                // The new e-mail must be present and well formed, as on the sign-up screen; only
                // then is the network checked and the request sent.
                if (newemailvalue.length() == 0) {
                    Toast.makeText(getActivity(), "Enter the New E-mail", Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(newemailvalue).matches()) {
                    Toast.makeText(getActivity(), "Enter a valid E-mail", Toast.LENGTH_LONG).show();
                } else if (serviceManager.haveNetworkConnection(context)) {
                    JSONObject requestData = new JSONObject();
                    try {
                        requestData.put(NEW_EMAIL, newemailvalue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The message is set on the shared service manager before its progress dialog
                    // starts, so that dialog shows this text.
                    serviceManager.PROGRESS_MESSAGE = "Your Account Is Processing ...";
                    serviceManager.startProgressDialog(context);
                    // The user whose e-mail changes is the one in the credentials sent with the
                    // request.
                    serviceManager.syncProcess(iResultProcess, SERVICE_CHANGE_EMAIL, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);
                } else {
                    Toast.makeText(context, "Please check the internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void dialogResponseInfo(String requestcode) {
        // Only a successful change returns to the settings list; after an error the user stays
        // here to correct the e-mail.
        if("00".equals(status))
        {
            mFragmentManager.beginTransaction()
                    .replace(R.id.containerView, new C_9999_60_Setting_List())
                    .commit();
        }
    }

    @Override
    public void dialogResponseConfirm(String requesCode, String response) {

    }

    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        // The progress dialog is closed first, so it goes away whichever branch below runs.
        serviceManager.dismissProgressDialog();
        try {
            Log.i("result",response.toString());
            // Only "00" counts as success; any other status shows the server's "error" field
            // instead.
            status = response.getString("status");
            if (status.equals("00"))
            {
                customDialog.showDialogInfo(iCustomDialog, context,"Result","Updated", null);
            }
            else{
                // A non-success reply without an "error" key throws here and falls to the generic
                // failure message below.
                textmessage = response.getString("error");
                customDialog.showDialogInfo(iCustomDialog, context,"Result",textmessage, null);
            }
        }
        catch(Exception e){
            // A null response also lands here, because response.toString() throws first, and the
            // user stays on this screen to retry.
            Log.e("Fail 3", e.toString());
            customDialog.showDialogInfo(iCustomDialog, context,"Result","Unable to change the E-mail. Please try again.", null);
        }
    }
}
