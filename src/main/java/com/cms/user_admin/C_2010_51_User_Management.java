/*
 * Runs one screen that adds, edits, views or approves a user record through numbered service
 * requests. Each request goes out through C_9999_60_Service_Manager with this activity as the
 * consumer, and each reply comes back through processResponse. processResponse turns the reply
 * status and service code into an integer message for the handler, and the handler updates the
 * form or sends the next request. Loading is a fixed chain: profile list, then spinner fill, then
 * (outside add mode) the user fetch and setData. Saving is also a chain: validation, login-name
 * uniqueness check, then create or update, then an optional submit. The fields shared across these
 * steps carry state from one reply to the next.
 */
package com.cms.user_admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;
import com.cms.service.C_9999_60_Service_Manager.IResultProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cms.service.C_9999_60_Service_Manager.CREDENTIALS;

/**
 * The user form. C_2010_62 opens it to add (option "add"), edit or view a user (option
 * "edit"/"view" with "usr_id"); C_2010_63 opens it with option "approve" and "usr_id", which
 * shows the user read-only with Approve and Reject. The profile is picked from the profile lookup
 * (SERVICE_LIST_ROLE), whose rows are [id, name].
 */
public class C_2010_51_User_Management extends AppCompatActivity implements IResultProcess {
    C_9999_57_Common_Utils              commonUtils;
    private C_9999_60_Service_Manager   serviceManager;
    private Intent                      intent;
    /**
     * The launch option, read once in onCreate. Validation, create versus update, the layout and
     * whether the user is fetched all compare against it.
     */
    private String                      strOption;
    /**
     * The usr_id returned by a create or update reply. sendSubmitRequest sends it, and the saved
     * and submitted messages show it.
     */
    private String                      StrBatchId;
    private IResultProcess              consumer;
    Context                             context;
    private ProgressDialog              pDialog;

    C_9999_52_Session session;

    /**
     * Read when the create or update reply arrives. True ends with the saved or updated message (1
     * or 11), and false chains into submit (message 3).
     */
    private boolean boolsave = true;

    Button                              btnNone, cSave, cSubmit, cClose;
    private Button                      btnApprove, btnReject;
    private EditText                    edtLoginName, edtPassword, edtConPassword, edtMobile, txtRefNo;
    private Spinner                     spinProfile;
    private LinearLayout                layRefNo, layPassword;
    ScrollView                          scrollView;

    /**
     * jsonObject keeps the last create or update result. viewResult holds the fetched user until
     * message 10 hands it to setData.
     */
    private JSONObject                  jsonObject, viewResult;
    private JSONArray                   profileJsonArray;
    /**
     * Spinner entries in "id>>name" form, in the same order the adapter shows them, so a spinner
     * position indexes this list directly.
     */
    private ArrayList<String>           arrProfile;
    /**
     * Maps profile id to name. setData uses it to rebuild the exact "id>>name" entry it searches
     * for.
     */
    private HashMap<String, String>     hashProfile;
    /**
     * strProfile is the chosen profile id, or null while the placeholder is selected.
     * strAppBatchid is set only in the approval layout.
     */
    private String                      strProfile, strAppBatchid;

    //*********************Service code****************************
    public static final String SERVICE_CREATE = "201001", SERVICE_UPDATE = "201004",
            SERVICE_UNIQUE_CODE = "209001";
    public static final String SERVICE_VIEW = "201010";
    public static final String SERVICE_SUBMIT = "201019";
    /**
     * Approve and reject are sent by GET with only the usr_id; their replies become messages 15
     * and 16.
     */
    private static final String SERVICE_APPROVE = "201020",
            SERVICE_REJECT = "201024";
    /**
     * Reuses the service manager's role-list code, so processResponse recognises the profile list
     * reply by that code.
     */
    public static final String SERVICE_LIST_PROFILE = C_9999_60_Service_Manager.SERVICE_LIST_ROLE;

    private static final String ADD = "add", EDIT = "edit", APPROVE = "approve";
    public static final String VIEW = "view";
    //*********************Service code****************************
    public static final String OPTION = "option";
    /**
     * Used both as the intent extra key and as the JSON key for the record id in every request
     * that names a record.
     */
    private static final String REF_NO = "usr_id";
    /**
     * Placeholder entry, compared by exact content in onItemSelected. It has no ">>", which is how
     * the adapter shows it unchanged.
     */
    private static final String SELECT_PROFILE = "Select Profile";

    //*************Response Data********************
    public static final String LOGIN_NAME = "usr_login_name", MOBILE = "usr_hp_1", PROFILE = "usr_pro_id",
            PASSWORD = "usr_pwd", PASSWORD1 = "usr_pwd_1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_management);

        intent = getIntent();
        context = this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        final TextView headerTitle = (TextView) findViewById(R.id.actionbartitle);

        headerTitle.setText("User (New)");
        commonUtils = new C_9999_57_Common_Utils();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        arrProfile = new ArrayList<String>();
        hashProfile = new HashMap<String, String>();

        session = C_9999_52_Session.getInstance();
        // The session is checked and given this activity as context here, on scroll, on close and
        // before a save is sent.
        session.check();

        // There is no default option. The branches below and all later checks assume the launching
        // screen passed one.
        strOption = intent.getStringExtra(OPTION);
        session.setContext(context);

        edtLoginName = (EditText) findViewById(R.id.edt_login_name);
        edtPassword = (EditText) findViewById(R.id.edt_pwd);
        edtConPassword = (EditText) findViewById(R.id.edt_con_pwd);
        edtMobile = (EditText) findViewById(R.id.edt_mob_ph);
        spinProfile = (Spinner) findViewById(R.id.spin_profile);
        layPassword = (LinearLayout) findViewById(R.id.lay_pwd);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);
        btnNone = (Button) findViewById(R.id.btnSample);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSave = (Button) findViewById(R.id.mBtnSave);
        cClose = (Button) findViewById(R.id.mBtnClose);

        // Any scroll in the form repeats the session check and context update.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                session.check();
                session.setContext(context);
            }
        });

        spinProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the spinner position; it indexes arrProfile because the adapter is built
                // over that same list.
                String strSel = arrProfile.get(arg2);
                if (strSel.contentEquals(SELECT_PROFILE)) {
                    strProfile = null;
                } else {
                    // Entries are "id>>name"; the first token is the profile id.
                    StringTokenizer token = new StringTokenizer(strSel, ">>");
                    // For example, "3>>Admin" yields "3".
                    strProfile = token.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        cSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit saves first and then submits the saved record (message 3).
                saveRecord(false);
            }
        });
        cSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord(true);
            }
        });
        cClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                finish();
            }
        });

        // Any option other than add, edit or view falls through to the read-only approval layout
        // with the Approve and Reject buttons.
        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);
            headerTitle.setText("User (New)");
        } else {
            // The field shows the id as formatted by commonUtils.getRefNo, while requests send the
            // raw extra.
            String refno = intent.getStringExtra(REF_NO);
            txtRefNo.setText(commonUtils.getRefNo(refno));
            layRefNo.setVisibility(View.VISIBLE);
            // The password is set only when the user is created.
            layPassword.setVisibility(View.GONE);
            if (strOption.contentEquals(EDIT)) {
                headerTitle.setText("User (Edit)");
            } else {
                // View and approval modes both lock the form; only the buttons differ below.
                edtLoginName.setEnabled(false);
                edtMobile.setEnabled(false);
                spinProfile.setEnabled(false);
                if (strOption.contentEquals(VIEW)) {
                    headerTitle.setText("User (View)");
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                } else {
                    headerTitle.setText("User-Approval (View)");
                    // Kept in its own field because sendApproval reads it, and only this branch
                    // shows the Approve and Reject buttons.
                    strAppBatchid = intent.getStringExtra(REF_NO);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }

        btnApprove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendApproval(SERVICE_APPROVE);
            }
        });

        btnReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendApproval(SERVICE_REJECT);
            }
        });

        // The profile list comes first; its reply (message 20) fills the spinner and then fetches
        // the record, so setData can select the user's profile.
        pDialog.show();
        getProfileList();
    }

    /**
     * Checks the form, then sends the login-name uniqueness check. Its success (message 90) sends
     * the record; boolsave tells a plain save from a save followed by submit.
     */
    private void saveRecord(boolean save) {
        // Checks run in order, and the first one that fails shows its message and stops. Password
        // checks apply only in add mode, because the password fields are hidden otherwise.
        String strLogin = edtLoginName.getText().toString();
        String strPwd = edtPassword.getText().toString();
        String strConPwd = edtConPassword.getText().toString();
        String strMobile = edtMobile.getText().toString();
        if (strLogin.length() == 0) {
            showDialog("Enter the Login Name", 0);
        } else if (strOption.contentEquals(ADD) && strPwd.length() == 0) {
            showDialog("Enter the Password", 0);
        } else if (strOption.contentEquals(ADD) && !strPwd.contentEquals(strConPwd)) {
            showDialog("Password and Confirm Password do not match", 0);
        } else if (strMobile.length() == 0) {
            showDialog("Enter the Mobile No", 0);
        } else if (strMobile.length() > 15 || strMobile.length() < 10) {
            showDialog("Enter a valid Mobile No", 0);
        } else if (strProfile == null) {
            showDialog("Select the Profile", 0);
        } else {
            session.check();
            session.setContext(context);
            // Stored in a field because the decision is made later, when the create or update
            // reply reaches processResponse.
            boolsave = save;
            // Without a connection, only the alert is shown: no progress dialog and no request.
            if (serviceManager.haveNetworkConnection(C_2010_51_User_Management.this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The uniqueness check names the record group ("2010"), the field key and the
                    // entered login name.
                    jsonObject.put("ser_no", "2010");
                    jsonObject.put("key", LOGIN_NAME);
                    jsonObject.put("value", strLogin);
                    // Outside add mode, the current record's usr_id goes along as pkey and pvalue.
                    // In add mode, both are empty strings.
                    if (strOption.contentEquals(ADD)) {
                        jsonObject.put("pkey", "");
                        jsonObject.put("pvalue", "");
                    } else {
                        jsonObject.put("pkey", REF_NO);
                        jsonObject.put("pvalue", intent.getStringExtra(REF_NO));
                    }
                    pDialog.show();
                    // POSTed with an empty header map. A "00" reply becomes message 90, which
                    // continues to sendData.
                    serviceManager.syncProcessPOST(C_2010_51_User_Management.this,
                            consumer, SERVICE_UNIQUE_CODE, "RRR",
                            CREDENTIALS.toString(),
                            jsonObject.toString(), new HashMap<String, String>());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showDialog("Network is not available", 0);
            }
        }
    }

    /**
     * Creates the user in add mode, or updates it (with its usr_id) in every other mode.
     */
    private void sendData() {
        // saveRecord has already checked that strProfile is not null before this runs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LOGIN_NAME, edtLoginName.getText().toString());
            jsonObject.put(MOBILE, edtMobile.getText().toString());
            jsonObject.put(PROFILE, strProfile);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Shown again because message 90 dismissed the dialog just before calling this.
        pDialog.show();
        if (strOption.contentEquals(ADD)) {
            try {
                jsonObject.put(PASSWORD, edtPassword.getText().toString());
                jsonObject.put(PASSWORD1, edtConPassword.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        } else {
            try {
                // Updates identify the record by the usr_id extra the screen was opened with.
                jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        }
    }

    /**
     * Sends the approve or reject code given by the button. The progress dialog stays up until
     * message 15, 16, 0 or 99 dismisses it.
     */
    private void sendApproval(String service) {
        if (serviceManager.haveNetworkConnection(C_2010_51_User_Management.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                showProgressDialog();
                jsonObject.put(REF_NO, strAppBatchid);
                serviceManager.syncProcess(consumer, service, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showDialog("Network is not available", 0);
        }
    }

    @Override
    public void processResponse(JSONObject result, String service) {
        // Only handler messages are sent from here, and the form is touched only in handleMessage.
        // A null result, a missing field or an unlisted status becomes message 0.
        if (result != null) {
            try {
                String strStatus = result.getString("status");
                if (strStatus.contentEquals("00")) {
                    // Both create and update replies carry the record's usr_id under "result",
                    // which later steps need.
                    if (service.contentEquals(SERVICE_CREATE) || service.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = result.getJSONObject("result");
                        StrBatchId = jsonObject.getString(REF_NO);
                        if (boolsave) {
                            handler.sendEmptyMessage(service.contentEquals(SERVICE_CREATE) ? 1 : 11);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (service.contentEquals(SERVICE_UNIQUE_CODE)) {
                        handler.sendEmptyMessage(90);
                    } else if (service.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(4);
                    } else if (service.contentEquals(SERVICE_VIEW)) {
                        viewResult = result.getJSONObject("result");
                        handler.sendEmptyMessage(10);
                    } else if (service.contentEquals(SERVICE_LIST_PROFILE)) {
                        profileJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    } else if (service.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);
                    } else if (service.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(16);
                    }
                } else if (strStatus.contentEquals("01")) {
                    if (service.contentEquals(SERVICE_LIST_PROFILE)) {
                        profileJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (strStatus.contentEquals("02")) {
                    String msg = result.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", msg);
                    Message msgObj = new Message();
                    msgObj.what = 99;
                    msgObj.setData(bundle);
                    handler.sendMessage(msgObj);
                } else if (service.contentEquals(SERVICE_SUBMIT)) {
                    handler.sendEmptyMessage(5);
                } else if (service.contentEquals(SERVICE_CREATE) || service.contentEquals(SERVICE_UPDATE)) {
                    handler.sendEmptyMessage(2);
                } else if (service.contentEquals(SERVICE_UNIQUE_CODE)) {
                    handler.sendEmptyMessage(91);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A Handler made with no Looper argument binds to the thread creating the activity, so every
     * branch below runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (msg.what == 1) {
                pDialog.dismiss();
                showDialog("User Record\n User has been saved successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 2) {
                pDialog.dismiss();
                showDialog("User data not saved", 0);
            } else if (msg.what == 3) {
                sendSubmitRequest();
            } else if (msg.what == 4) {
                pDialog.dismiss();
                showDialog("User Record\n User has been submited successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 5) {
                pDialog.dismiss();
                showDialog("User data not submited", 0);
            } else if (msg.what == 10) {
                pDialog.dismiss();
                setData();
            } else if (msg.what == 11) {
                pDialog.dismiss();
                showDialog("User Record\n User has been updated successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 15) {
                pDialog.dismiss();
                showDialog("User Record\n User has been approved successfully with Ref No:"
                        + commonUtils.getRefNo(strAppBatchid), 1);
            } else if (msg.what == 16) {
                pDialog.dismiss();
                showDialog("User Record\n User has been rejected successfully with Ref No:"
                        + commonUtils.getRefNo(strAppBatchid), 1);
            } else if (msg.what == 20) {
                // The spinner must be filled before getDetails, because setData searches
                // arrProfile for the user's profile.
                setProfileList();
                if (strOption.contentEquals(ADD)) {
                    pDialog.dismiss();
                } else {
                    getDetails();
                }
            } else if (msg.what == 90) {
                // The name is unique, so the record itself is now created or updated.
                pDialog.dismiss();
                sendData();
            } else if (msg.what == 91) {
                pDialog.dismiss();
                showDialog("Login Name already exists", 0);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                showDialog(msg.getData().getString("error"), 0);
            }
        }
    };

    /**
     * Fills the form from the fetched user and selects the user's profile in the spinner.
     */
    private int setData() {
        // Login name, mobile number and profile id are read from viewResult. A missing key stops
        // the fill at that point, leaving later fields as they were.
        try {
            edtLoginName.setText(viewResult.getString(LOGIN_NAME));
            edtMobile.setText(viewResult.getString(MOBILE));
            String strPro = viewResult.getString(PROFILE);
            // For example, profile "3" named "Admin" is found as "3>>Admin". An id not in the list
            // looks up "3>>null", gets -1 and changes nothing.
            int index = arrProfile.indexOf(strPro + ">>" + hashProfile.get(strPro));
            if (index >= 0) {
                spinProfile.setSelection(index);
                // Set directly, so a save works even if the spinner's own selection callback has
                // not run yet.
                strProfile = strPro;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rows are [id, name]. The placeholder is added only when there are two or more rows, so a
     * single profile is selected at once.
     */
    private void setProfileList() {
        // Both collections are replaced together, so the list and the map always come from the
        // same reply.
        arrProfile = new ArrayList<String>();
        hashProfile = new HashMap<String, String>();
        // For example, three rows give four entries with the placeholder at position 0, while one
        // row gives one entry, which is selected at once.
        if (profileJsonArray.length() > 1) {
            arrProfile.add(SELECT_PROFILE);
        }
        for (int i = 0; i < profileJsonArray.length(); i++) {
            // A malformed row is skipped after its trace is printed; the remaining rows are still
            // added.
            try {
                JSONArray jRow = profileJsonArray.getJSONArray(i);
                arrProfile.add(jRow.getString(0) + ">>" + jRow.getString(1));
                hashProfile.put(jRow.getString(0), jRow.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        spinProfile.setAdapter(new BaseAda(context, arrProfile));
    }

    /**
     * StrBatchId comes from the create or update reply, so a new record can be submitted in the
     * same action.
     */
    private void sendSubmitRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REF_NO, StrBatchId);
            serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getProfileList() {
        // The list request sends no body.
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROFILE, "RRR", CREDENTIALS.toString(), null, Request.Method.GET);
    }

    private void getDetails() {
        // Only these three options fetch a record. Any other option just closes the loading
        // dialog.
        if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        } else {
            pDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // The guard avoids calling show on a dialog that is already showing.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * A result of 1 closes the activity after OK. Any other value only closes the dialog.
     */
    private void showDialog(String data, final int result) {
        // Every alert is non-cancelable, so it closes only through its Ok button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(data).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Passed as 1 only after success messages, so errors leave the form open
                        // for correction.
                        if (result == 1) {
                            finish();
                        }
                    }
                });
        AlertDialog alert = builder.show();
        // The message view is looked up only after show, once the dialog content exists, so it can
        // be centred.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Shows each "id>>name" entry by its name; the placeholder is shown as it is.
     */
    class BaseAda extends BaseAdapter {
        /**
         * Holds the same list object passed in, so it shows arrProfile as built by setProfileList.
         */
        private ArrayList<String> arr;
        LayoutInflater inflater;

        public BaseAda(Context context2, ArrayList<String> arr2) {
            arr = arr2;
            inflater = LayoutInflater.from(context2);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the entry text. Callers in this screen read entries
            // from arrProfile instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View v1 = arg1;
            // A recycled row view is reused; only a missing one is inflated.
            if (v1 == null) {
                v1 = inflater.inflate(R.layout.spinner_item, arg2, false);
            }
            TextView tvName = (TextView) v1.findViewById(R.id.text1);
            String strSpin = arr.get(arg0);
            // Entries with ">>" show the second token, the name. For example, "3>>Admin" shows
            // "Admin".
            if (strSpin.contains(">>")) {
                StringTokenizer token = new StringTokenizer(strSpin, ">>");
                token.nextToken();
                strSpin = token.nextToken();
            }
            tvName.setText(strSpin);
            return v1;
        }
    }
}
