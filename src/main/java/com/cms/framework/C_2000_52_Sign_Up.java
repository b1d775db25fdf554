package com.cms.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class C_2000_52_Sign_Up extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess,C_9999_58_Custom_Dialog.ICustomDialog{
    public static final String COMPANY_CODE = "sub_code";
    public static final String COMPANY_NAME = "sub_name";
    public static final String BUSINESS_NAME = "busi_name";
    public static final String PERSON_NAME = "cont_name";
    public static final String MOBILE_NO = "cont_hp";
    public static final String EMAIL = "cont_email";
    public static final String SUB_TYP = "sub_type";
    public static final String SUB_SRC = "sub_src";

    public static final String SERVICE_SIGN_UP = "200002";
    public static final String SERVICE_OTP = "200008";
    public static final String SERVICE_VALIDATE_CODE = "200926";
    public static final String SERVICE_TERMS = "200010";
    String textmessage = null;
    String status;
    Button btnExit;
    Button btnSubmit;
    EditText edtCmpCode;
    EditText edtCmpName;
    EditText edtEmail;
    EditText edtMobile;
    EditText edtName;
    String usernamevalue;
    C_9999_60_Service_Manager serviceManager;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    private CheckBox chkTerms;
    private TextView txtTerms;
    private Button btnChk;
    private boolean boolValidate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        txtTerms = (TextView)findViewById(R.id.txt_terms);
        txtTerms.setClickable(true);
        chkTerms = (CheckBox)findViewById(R.id.chk_terms);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnExit = (Button) findViewById(R.id.btn_exit);
        btnChk = (Button) findViewById(R.id.btn_chk);

        edtCmpName = (EditText) findViewById(R.id.edt_cmp_name);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtCmpCode = (EditText) findViewById(R.id.edt_cmp_code);

        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTerms();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(boolValidate){

                    if(((TextView)findViewById(R.id.edt_otp_val)).getText().toString().length()==0){
                        showDialog("Enter the OTP", 0);
                    }else{
                        validateOTP();
                    }

                }else{

                    String compCode = edtCmpCode.getText().toString();
                    String compName = edtCmpName.getText().toString();
                    String name = edtName.getText().toString();
                    String mobile = edtMobile.getText().toString();
                    String email = edtEmail.getText().toString();

                    if (compCode.length() == 0) {
                        showDialog("Enter the Company Code", 0);
                    } else if (compCode.length() != 3) {
                        showDialog("Enter 3 character Company Code", 0);
                    } else if (compName.length() == 0) {
                        showDialog("Enter the Company Name", 0);
                    } else if (name.length() == 0) {
                        showDialog("Enter the Contact Person Name", 0);
                    } else if (mobile.length() <= 0) {
                        showDialog("Enter the Mobile No.", 0);
                    } else if (mobile.length() > 15 || mobile.length() < 10) {
                        showDialog("Enter a valid Mobile No.", 0);
                    } else if (email.length() <= 0) {
                        showDialog("Enter the E-mail", 0);
                    } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        showDialog("Enter a valid E-mail", 0);
                    } else {
                        if(chkTerms.isChecked()){
                            generateOTP();
                        }else{
                            showDialog("Tick the Terms and Conditions checkbox", 0);
                        }
                    }

                }

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String compCode = edtCmpCode.getText().toString();

                if (compCode.length() == 0) {
                    showDialog("Enter the Company Code", 0);
                } else if (compCode.length() != 3) {
                    showDialog("Enter 3 character Company Code", 0);
                } else {
                    validateCode();
                }
            }
        });

        serviceManager = C_9999_60_Service_Manager.getInstance();
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;

    }

    private void generateOTP(){
        if (serviceManager.haveNetworkConnection(this)) {
            String email = edtEmail.getText().toString();
            JSONObject signUpData = new JSONObject();
            try{
                signUpData.put("typ","generate");
                signUpData.put("remark","signup");
                signUpData.put(EMAIL,email);
            } catch (JSONException  e1) {
                e1.printStackTrace();
            }
            serviceManager.PROGRESS_MESSAGE = "Please wait ...";
            serviceManager.startProgressDialog(this);
            serviceManager.syncProcess(this, SERVICE_OTP, "RRR", null, signUpData.toString(), Request.Method.GET);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void validateOTP(){
        if (serviceManager.haveNetworkConnection(this)) {

            String key= ((TextView)findViewById(R.id.edt_otp_key)).getText().toString();
            String val= ((TextView)findViewById(R.id.edt_otp_val)).getText().toString();
            JSONObject signUpData = new JSONObject();
            try{
                signUpData.put("typ","validate");
                signUpData.put("key",key);
                signUpData.put("val",val);
            } catch (JSONException  e1) {
                e1.printStackTrace();
            }
            serviceManager.PROGRESS_MESSAGE = "Please wait ...";
            serviceManager.startProgressDialog(this);
            serviceManager.syncProcess(this, SERVICE_OTP, "RRR", null, signUpData.toString(), Request.Method.GET);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void validateCode(){
        if (serviceManager.haveNetworkConnection(this)) {

            String code = edtCmpCode.getText().toString();
            JSONObject properties = new JSONObject();

            try {
                properties.put(COMPANY_CODE, code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            serviceManager.PROGRESS_MESSAGE = "Please wait ...";
            serviceManager.startProgressDialog(this);

            serviceManager.syncProcess(this, SERVICE_VALIDATE_CODE, "RRR", null, properties.toString(), Request.Method.GET);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------> Insert Data <-------------------------------------
    private void sendData() {
        String code = edtCmpCode.getText().toString();
        String name = edtCmpName.getText().toString();
        String person = edtName.getText().toString();
        String mobile = edtMobile.getText().toString();
        String email = edtEmail.getText().toString();
        if (serviceManager.haveNetworkConnection(this)) {

            JSONObject signUpData = new JSONObject();
            try{
                signUpData.put(COMPANY_CODE, code);
                signUpData.put(COMPANY_NAME, name);
                signUpData.put(BUSINESS_NAME, "");
                signUpData.put(PERSON_NAME, person);
                signUpData.put(MOBILE_NO, mobile);
                signUpData.put(EMAIL, email);
                signUpData.put(SUB_TYP, "PR");
                signUpData.put(SUB_SRC, "AA");
            } catch (JSONException  e1) {
                e1.printStackTrace();
            }
            serviceManager.PROGRESS_MESSAGE = "Please wait ...";
            serviceManager.startProgressDialog(this);
            serviceManager.syncProcess(this, SERVICE_SIGN_UP, "RRR", null, signUpData.toString(), Request.Method.GET);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void getTerms(){
        if (serviceManager.haveNetworkConnection(this)) {
            serviceManager.PROGRESS_MESSAGE = "Please wait ...";
            serviceManager.startProgressDialog(this);
            serviceManager.syncProcess(this, SERVICE_TERMS, "RRR", null, null, Request.Method.GET);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void showDialog(String message, final int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (action == 1) {
                                    finish();
                                }
                            }
                        });

        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    private void showAlert(String message, String key) {
        customDialog.showDialogInfo(iCustomDialog, C_2000_52_Sign_Up.this, "Result", message, key);
    }

    @Override
    public void processResponse(JSONObject response, String key) {
        serviceManager.dismissProgressDialog();
        try {
            Log.i("result", response.toString());
            status = response.getString("status");
            if (status.equals("00")) {
                if (key.equals(SERVICE_SIGN_UP)) {
                    showAlert("User ID and Password has been sent to your E-mail ID.", key);
                }else if (key.equals(SERVICE_OTP)) {

                    if(boolValidate){
                        sendData();
                    }else{
                        boolValidate = true;
                        edtCmpCode.setEnabled(false);
                        edtCmpName.setEnabled(false);
                        edtName.setEnabled(false);
                        edtMobile.setEnabled(false);
                        edtEmail.setEnabled(false);
                        ((LinearLayout)findViewById(R.id.ll_otp)).setVisibility(View.VISIBLE);
                        JSONObject result = response.getJSONObject("result");
                        ((TextView)findViewById(R.id.edt_otp_key)).setText(result.getString("key"));
                        showDialog("OTP has been sent to your E-mail ID.", 0);
                    }

                }else if (key.contentEquals(SERVICE_VALIDATE_CODE)) {
                    showDialog(response.getString("result"), 0);
                }else if (key.contentEquals(SERVICE_TERMS)) {
                    String terms = response.getString("result");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Terms and Conditions");
                    WebView wv = new WebView(this);
                    wv.loadData(terms, "text/html", "UTF-8");
                    builder.setView(wv);
                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                    textmessage = response.getString("error");
                showAlert(textmessage, key);}
        } catch (Exception e) {
            Log.e("Fail 3", e.toString());
            status = null;
            showAlert("Unable to process your request. Please try again.", key);
        }
    }

    @Override
    public void dialogResponseInfo(String key) {

        if(key.equals(SERVICE_SIGN_UP)) {
            if ("00".equals(status)) {
                finish();
            }
        }else{
            if("00".equals(status)){

            }
        }

    }

    @Override
    public void dialogResponseConfirm(String message,String key) {

    }

}
