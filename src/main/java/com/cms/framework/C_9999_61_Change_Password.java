/*
 * Lets the user change the password: the save button validates the three fields, then sends the
 * old and new values to the server through the shared service manager. The reply arrives in
 * processResponse, which stores its status in a field and opens an info dialog. When that dialog
 * reports back through dialogResponseInfo, the stored status decides whether to return to the
 * settings list. The fragment passes itself as both callbacks, so processResponse has to run
 * before dialogResponseInfo for the status to be current.
 */
package com.cms.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

public class C_9999_61_Change_Password extends Fragment implements C_9999_60_Service_Manager.IResultProcess,C_9999_58_Custom_Dialog.ICustomDialog {
    Button save,btncancel;
    EditText oldpass,newpass,confirmpass;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    String userid;
    String oldpasswordvalue,newpasswordvalue,status;
    SharedPreferences shoepreferences;
    Context context;
    String textmessage = null;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    C_9999_60_Service_Manager.IResultProcess iResultProcess;
    C_9999_60_Service_Manager serviceManager;
    C_9999_52_Session session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.changepassword, container, false);
        context=getActivity();
        customDialog=new C_9999_58_Custom_Dialog();
        // Both callback fields simply alias this fragment; they are what the dialog and the
        // service manager call back into.
        iCustomDialog = this;


        iResultProcess = this;
        serviceManager =C_9999_60_Service_Manager.getInstance();
        mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        session= C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());
        oldpass = (EditText)rootView.findViewById(R.id.old);
        newpass = (EditText)rootView.findViewById(R.id.newpassword);
        confirmpass = (EditText)rootView.findViewById(R.id.confimpassword);

        save = (Button) rootView.findViewById(R.id.button);
        btncancel = (Button) rootView.findViewById(R.id.cancel);
        // Cancel discards the typed values and shows the settings list without contacting the
        // server.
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
                oldpasswordvalue = oldpass.getText().toString();
                newpasswordvalue = newpass.getText().toString();
                session.check();
                session.setContext(getActivity());

                // The checks run in order and only the first failure is reported: with every field
                // empty the user sees only "Enter the Old Password".
                if (oldpasswordvalue.length() != 0) {
                   if(newpasswordvalue.length() != 0){
                       if(confirmpass.getText().toString().length() != 0){
                           // Comparison is exact and case-sensitive with no trimming, so "Pass1"
                           // and "pass1 " do not match, and a value made only of spaces still
                           // passes the length checks above.
                           if(newpasswordvalue.equals(confirmpass.getText().toString())) {
                               if (serviceManager.haveNetworkConnection(context)) {
                                   // The body carries only old_pwd and new_pwd; the confirm value
                                   // is never sent and serves only the equality check.
                                   JSONObject requestData = new JSONObject();
                                   try {
                                       requestData.put("old_pwd", oldpasswordvalue);
                                       requestData.put("new_pwd", newpasswordvalue);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                                   // Set on the shared service manager before the progress dialog
                                   // starts; processResponse dismisses that dialog when the reply
                                   // arrives.
                                   serviceManager.PROGRESS_MESSAGE = "Your Account Is Processing ...";
                                   serviceManager.startProgressDialog(context);
                                   // The reply to the password change
                                   // comes back asynchronously in processResponse on this
                                   // fragment.
                                   serviceManager.syncProcess(iResultProcess, C_9999_60_Service_Manager.SERVICE_CHANGE_PASSWORD, "RRR", serviceManager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);

                               } else {
                                   // Without a connection nothing is sent and no progress dialog
                                   // appears, so processResponse does not run for this click.
                                   Toast.makeText(context, "Please check the internet connection", Toast.LENGTH_LONG).show();

                               }
                           }
                           else{
                               Toast.makeText(getActivity(), "New Password and Confirm Password not Same", Toast.LENGTH_LONG).show();

                           }
                       }
                       else{
                           Toast.makeText(getActivity(), "Enter the Confirm Password", Toast.LENGTH_LONG).show();
                       }
                   }
                    else{
                       Toast.makeText(getActivity(),"Enter the New Password", Toast.LENGTH_LONG).show();

                   }
                }
                else
                {
                    Toast.makeText(getActivity(), "Enter the Old Password", Toast.LENGTH_LONG).show();

                }
            }
        });

        return rootView;
    }

    @Override
    public void dialogResponseInfo(String requestcode) {
        // status is assigned only in processResponse and is null if no reply had a status yet.
        // Only status "00" returns to the settings list. Otherwise the user stays on this screen.
        if("00".equals(status))
        {
           mFragmentManager.beginTransaction()
                    .replace(R.id.containerView, new C_9999_60_Setting_List())
                    .commit();


        }



    }

    /**
     * Confirm replies are ignored, because every dialog this fragment opens is an info dialog.
     */
    @Override
    public void dialogResponseConfirm(String requesCode, String response) {

    }

    @Override
    public void processResponse(JSONObject response, String serviceCode) {




     // Dismissed first so the progress dialog closes on every path, including when the reply
     // cannot be parsed.
     serviceManager.dismissProgressDialog();

   try {
   Log.i("result",response.toString());
   // The reply must contain "status". If it is missing, getString throws and the catch shows an
   // error dialog.
   status = response.getString("status");

           if (status.equals("00"))
           {
             // The dialog gets this fragment as its callback; with status now "00",
             // dialogResponseInfo returns to the settings list.
             customDialog.showDialogInfo(iCustomDialog, context,"Result","Updated", null);

           }
               else{

               // Without an "error" field this throws into the catch, which shows a generic
               // message.
               textmessage = response.getString("error");
               // Any status other than "00", such as "01", stays in the field, so
               // dialogResponseInfo keeps the user on this screen to retry.
               customDialog.showDialogInfo(iCustomDialog, context,"Result",textmessage, null);
           }

        }
           catch(Exception e){
       Log.e("Fail 3", e.toString());
       customDialog.showDialogInfo(iCustomDialog, context,"Result","Unable to change the Password. Please try again.", null);
   }

}
}
