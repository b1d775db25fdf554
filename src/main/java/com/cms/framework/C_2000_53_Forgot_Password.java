/*
 * Asks the server to email a password reset for the user whose code, subscriber code and IP arrive
 * as intent extras. The activity sets no layout: onCreate packs the three values into JSON, shows
 * a progress dialog and hands the request to the shared service manager, passing itself as the
 * result callback. processResponse closes the progress dialog and shows the outcome in an info
 * dialog, and dismissing that dialog finishes the activity.
 */
package com.cms.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class C_2000_53_Forgot_Password extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, C_9999_58_Custom_Dialog.ICustomDialog {

    C_9999_60_Service_Manager serviceManager;
    String status;
    String username;
    String subcode;
    String ip;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    String textmessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        username=bundle.getString("usrc");
        subcode=bundle.getString("subc");
        ip=bundle.getString("ip");
        serviceManager=C_9999_60_Service_Manager.getInstance();
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        JSONObject js=new JSONObject();
        try {
            js.put("subc",subcode);
            js.put("usrc",username);
            js.put("ip",ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress text is a field on the shared service manager instance, so it is assigned
        // just before the progress dialog is started.
        serviceManager.PROGRESS_MESSAGE="Password Sending To Email ...";
        serviceManager.startProgressDialog(this);
        // The JSON string is the request payload; the reply comes back through processResponse
        // because this activity is passed as the IResultProcess callback.
        serviceManager.syncProcess(this,C_9999_60_Service_Manager.SERVICE_FORGET_PASSWORD,"RRR",null,js.toString(),Request.Method.GET);
    }

    @Override
    public void processResponse(JSONObject result, String serviceCode) {
        serviceManager.dismissProgressDialog();

        try
        {
            Log.i("result",result.toString());
            // A status of "00" counts as success; any other value shows the server's "error" text,
            // and a missing key throws and falls through to the generic message in the catch.
            status=result.getString("status");
            if(status.equals("00"))
                showAlert("Password Send to your Email");
            else {
                textmessage = result.getString("error");
                showAlert(textmessage);
            }
        }
        catch(Exception e){
            Log.e("Fail 3", e.toString());
            showAlert("Unable to send password. Please try again.");
        }


    }


    /**
     * Every outcome goes through this one info dialog, so dialogResponseInfo is reached on success
     * and on failure alike.
     */
    private void showAlert(String message) {
        customDialog.showDialogInfo(
                iCustomDialog,
                this,
                "Result",
                message,
                null);
    }

    @Override
    public void dialogResponseConfirm(String key, String type) {

    }

    @Override
    public void dialogResponseInfo(String key) {
        // Confirming the result dialog ends the screen whatever the outcome.
        finish();
    }
}
