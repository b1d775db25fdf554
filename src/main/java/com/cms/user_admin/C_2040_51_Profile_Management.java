/*
 * Runs one profile form through a chain of asynchronous service calls whose replies all arrive in
 * processResponse, which turns each service code and status into a numbered message for the
 * handler. On start the module list is fetched first; its reply builds the checklist and, outside
 * add mode, then fetches the record to fill the header fields. Saving first checks that the code
 * is unique, then creates or updates the record, and for Submit also sends a submit call keyed by
 * the returned pfm_id. Approve and Reject send the pfm_id to their own services. The steps share
 * state through strOption, the intent's pfm_id extra, StrBatchId, boolsave and formArr, and the
 * progress dialog shown before a request is dismissed by the handler message its reply produces.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;
import com.cms.service.C_9999_60_Service_Manager.IResultProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cms.service.C_9999_60_Service_Manager.CREDENTIALS;

/**
 * The profile form. C_2040_62 opens it to add (option "add"), edit or view a profile (option
 * "edit"/"view" with "pfm_id"); C_2040_63 opens it with option "approve" and "pfm_id", which
 * shows the profile read-only with Approve and Reject. Below the header fields is the profile's
 * module checklist; the codes of the ticked modules are sent with the record under "menu_id".
 */
public class C_2040_51_Profile_Management extends AppCompatActivity implements IResultProcess {
    /**
     * Used to pass each pfm_id through getRefNo before it is shown on screen or in a result
     * message.
     */
    C_9999_57_Common_Utils              commonUtils;
    private C_9999_60_Service_Manager   serviceManager;
    /**
     * Kept as a field because its pfm_id extra is read by later requests and is rewritten after a
     * successful create.
     */
    private Intent                      intent;
    /**
     * Mode taken from the option extra and compared with contentEquals throughout, so the extra
     * must be present. It changes from add to edit after a successful create, which sends later
     * saves down the update path.
     */
    private String                      strOption;
    /**
     * pfm_id returned by the last create or update; it is shown in the save, update and submit
     * messages and is the key of the submit request.
     */
    private String                      StrBatchId;
    /**
     * This activity, handed to the service manager so that every reply comes back to
     * processResponse.
     */
    private IResultProcess              consumer;
    Context                             context;
    /**
     * Not cancelable, so the form is blocked while a request runs; the handler dismisses it when
     * the reply's message arrives.
     */
    private ProgressDialog              pDialog;

    C_9999_52_Session session;

    /**
     * Set by saveRecord before the request goes out, because the create or update reply arrives
     * later and must still know whether Submit was pressed.
     */
    private boolean boolsave = true;

    Button                              btnNone, cSave, cSubmit, cClose;
    private Button                      btnApprove, btnReject;
    private EditText                    edtCode, edtDescr, edtRemark, txtRefNo;
    private LinearLayout                layRefNo, linearLayout;
    ScrollView                          scrollView;

    /**
     * jsonObject holds the result of the last create or update; viewResult holds the record from
     * the view service, which setData reads.
     */
    private JSONObject                  jsonObject, viewResult;
    /**
     * Module rows from the menu-list reply; a status "01" reply replaces it with an empty array so
     * the checklist is simply left empty.
     */
    private JSONArray                   jsonArray;
    /**
     * pfm_id in approve mode only; sendApproval sends it and messages 15 and 16 show it.
     */
    private String                      strAppBatchid;

    /**
     * Codes of the ticked modules; the checkbox listener keeps it free of duplicates.
     */
    ArrayList<String>                   formArr;

    //*********************Service code****************************
    public static final String SERVICE_CREATE = "204001", SERVICE_UPDATE = "204004",
            SERVICE_UNIQUE_CODE = "209001";
    public static final String SERVICE_VIEW = "204010";
    public static final String SERVICE_SUBMIT = "204019";
    /**
     * Approve and Reject share sendApproval and differ only in this code; their success replies
     * become messages 15 and 16.
     */
    private static final String SERVICE_APPROVE = "204020",
            SERVICE_REJECT = "204024";
    public static final String SERVICE_MENU_LIST = "204026";

    private static final String ADD = "add", EDIT = "edit", APPROVE = "approve";
    public static final String VIEW = "view";
    //*********************Service code****************************
    public static final String OPTION = "option";
    /**
     * Used both as the intent extra name and as the JSON key in requests and replies.
     */
    private static final String REF_NO = "pfm_id";

    //*************Response Data********************
    public static final String CODE = "pfm_code", DESCR = "pfm_descr", REMARK = "pfm_hdr_remark",
            MENU = C_9999_60_Service_Manager.MENU_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_management);

        // onCreate expects the option extra, plus pfm_id in every mode other than add.
        intent = getIntent();
        context = this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        final TextView headerTitle = (TextView) findViewById(R.id.actionbartitle);

        headerTitle.setText("Profile (New)");
        commonUtils = new C_9999_57_Common_Utils();

        // The same dialog is shown by the first menu-list request, by save and by approval.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        jsonArray = new JSONArray();
        formArr = new ArrayList<String>();

        session = C_9999_52_Session.getInstance();
        session.check();

        strOption = intent.getStringExtra(OPTION);
        session.setContext(context);

        edtCode = (EditText) findViewById(R.id.edt_code);
        edtDescr = (EditText) findViewById(R.id.edt_name);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        linearLayout = (LinearLayout) findViewById(R.id.details);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);
        btnNone = (Button) findViewById(R.id.btnSample);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSave = (Button) findViewById(R.id.mBtnSave);
        cClose = (Button) findViewById(R.id.mBtnClose);

        // Repeats the session check and context on every scroll, as Save, Submit and Close also
        // do.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                session.check();
                session.setContext(context);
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
                // Save passes true, so a successful create or update ends with a result dialog
                // instead of a submit call.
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
            headerTitle.setText("Profile (New)");
        } else {
            // In edit, view and approve modes the record's pfm_id is shown in a read-only
            // reference row.
            String refno = intent.getStringExtra(REF_NO);
            txtRefNo.setText(commonUtils.getRefNo(refno));
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                headerTitle.setText("Profile (Edit)");
            } else {
                // View and approve modes lock the text fields; setModule separately locks the
                // checkboxes.
                edtCode.setEnabled(false);
                edtDescr.setEnabled(false);
                edtRemark.setEnabled(false);
                if (strOption.contentEquals(VIEW)) {
                    headerTitle.setText("Profile (View)");
                    // Save becomes INVISIBLE and keeps its space in the layout, while Submit is
                    // GONE and takes none.
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                } else {
                    headerTitle.setText("Profile-Approval (View)");
                    // Approve mode keeps the pfm_id separately for sendApproval and for the result
                    // messages.
                    strAppBatchid = intent.getStringExtra(REF_NO);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }

        // These listeners are attached in every mode, but the buttons are made visible only in the
        // approval branch above.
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

        // The module list comes first; its reply (message 20) draws the checklist and then
        // fetches the record in view, edit and approve modes.
        pDialog.show();
        getMenuList();
    }

    /**
     * Checks the form, then sends the code uniqueness check. Its success (message 90) sends the
     * record; boolsave tells a plain save from a save followed by submit.
     */
    private void saveRecord(boolean save) {
        // Code and description are required; the remark may be empty.
        String strCode = edtCode.getText().toString();
        String strDescr = edtDescr.getText().toString();
        if (strCode.length() == 0) {
            showDialog("Enter the Code", 0);
        } else if (strDescr.length() == 0) {
            showDialog("Enter the Description", 0);
        } else {
            session.check();
            session.setContext(context);
            // Stored before the uniqueness request because the decision between save and submit is
            // made only after create or update succeeds.
            boolsave = save;
            if (serviceManager.haveNetworkConnection(C_2040_51_Profile_Management.this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Uniqueness request: key and value name the code field and its text. In add
                    // mode pkey and pvalue are empty strings; otherwise they carry the pfm_id.
                    jsonObject.put("ser_no", "2040");
                    jsonObject.put("key", CODE);
                    jsonObject.put("value", strCode);
                    // After a successful create strOption is edit, so a second Save sends the new
                    // pfm_id here.
                    if (strOption.contentEquals(ADD)) {
                        jsonObject.put("pkey", "");
                        jsonObject.put("pvalue", "");
                    } else {
                        jsonObject.put("pkey", REF_NO);
                        jsonObject.put("pvalue", intent.getStringExtra(REF_NO));
                    }
                    pDialog.show();
                    // The reply comes back as SERVICE_UNIQUE_CODE: status "00" gives message 90
                    // (go on and send the record), and an unrecognised status gives message 91
                    // ("Code already exists").
                    serviceManager.syncProcessPOST(C_2040_51_Profile_Management.this,
                            consumer, SERVICE_UNIQUE_CODE, "RRR",
                            CREDENTIALS.toString(),
                            jsonObject.toString(), new HashMap<String, String>());
                } catch (JSONException e) {
                    // A failed put skips both the dialog and the request, so nothing is sent.
                    e.printStackTrace();
                }
            } else {
                showDialog("Network is not available", 0);
            }
        }
    }

    /**
     * Creates the profile in add mode, or updates it (with its pfm_id) in every other mode.
     */
    private void sendData() {
        // Built from the current field text and the ticked module codes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CODE, edtCode.getText().toString());
            jsonObject.put(DESCR, edtDescr.getText().toString());
            jsonObject.put(REMARK, edtRemark.getText().toString());
            // Copies formArr in tick order; ticking A and then B sends ["A","B"].
            jsonObject.put(MENU, new JSONArray(formArr));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Shown again because message 90 dismissed it just before sendData was called.
        pDialog.show();
        if (strOption.contentEquals(ADD)) {
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        } else {
            try {
                // The pfm_id is either the extra the screen was opened with or the one stored
                // after an earlier create.
                jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        }
    }

    private void sendApproval(String service) {
        if (serviceManager.haveNetworkConnection(C_2040_51_Profile_Management.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Shown only if not already showing, so a second tap does not stack another show
                // call.
                showProgressDialog();
                jsonObject.put(REF_NO, strAppBatchid);
                // Sent as a GET through syncProcess; the reply is routed by this service code.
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
        // A null reply becomes message 0, "No response".
        if (result != null) {
            try {
                // Status "00" is success, "01" and "02" are handled below, and any other status is
                // read as failure of the service.
                String strStatus = result.getString("status");
                if (strStatus.contentEquals("00")) {
                    if (service.contentEquals(SERVICE_CREATE) || service.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = result.getJSONObject("result");
                        // Both create and update replies carry the pfm_id, which later messages
                        // and the submit request use.
                        StrBatchId = jsonObject.getString(REF_NO);
                        if (service.contentEquals(SERVICE_CREATE)) {
                            // The record now exists; a retry checks and updates it by its pfm_id.
                            intent.putExtra(REF_NO, StrBatchId);
                            strOption = EDIT;
                        }
                        // Example: Submit on a new profile goes uniqueness (90), then create with
                        // boolsave false, then message 3, which sends submit with this pfm_id; the
                        // dialog stays up until message 4 or 5.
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
                    } else if (service.contentEquals(SERVICE_MENU_LIST)) {
                        jsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    } else if (service.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);
                    } else if (service.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(16);
                    }
                } else if (strStatus.contentEquals("01")) {
                    // For the menu list, "01" means an empty checklist so the form still loads;
                    // for every other service it ends in "No response".
                    if (service.contentEquals(SERVICE_MENU_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (strStatus.contentEquals("02")) {
                    // Status "02" carries the server's error text, passed through a Bundle so
                    // message 99 can show it.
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
     * Created during activity construction on the main thread, so every message, including those
     * sent from service callbacks, is handled on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (msg.what == 1) {
                pDialog.dismiss();
                showDialog("Profile Record\n Profile has been saved successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 2) {
                pDialog.dismiss();
                showDialog("Profile data not saved", 0);
            } else if (msg.what == 3) {
                // The dialog is left showing here because the submit request follows at once.
                sendSubmitRequest();
            } else if (msg.what == 4) {
                pDialog.dismiss();
                showDialog("Profile Record\n Profile has been submited successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 5) {
                pDialog.dismiss();
                showDialog("Profile data not submited", 0);
            } else if (msg.what == 10) {
                pDialog.dismiss();
                // Message 10 fills the header fields once the view reply is in; the checklist was
                // built earlier by message 20.
                setData();
            } else if (msg.what == 11) {
                pDialog.dismiss();
                showDialog("Profile Record\n Profile has been updated successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 15) {
                pDialog.dismiss();
                showDialog("Profile Record\n Profile has been approved successfully with Ref No:"
                        + commonUtils.getRefNo(strAppBatchid), 1);
            } else if (msg.what == 16) {
                pDialog.dismiss();
                showDialog("Profile Record\n Profile has been rejected successfully with Ref No:"
                        + commonUtils.getRefNo(strAppBatchid), 1);
            } else if (msg.what == 20) {
                // Rows are built before the record is fetched. Outside add mode the dialog stays
                // up until the view reply (message 10) or an error message.
                setModule();
                if (strOption.contentEquals(ADD)) {
                    pDialog.dismiss();
                } else {
                    getDetails();
                }
            } else if (msg.what == 90) {
                // Dismissed here, and sendData shows it again for the create or update request.
                pDialog.dismiss();
                sendData();
            } else if (msg.what == 91) {
                pDialog.dismiss();
                showDialog("Code already exists", 0);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                showDialog(msg.getData().getString("error"), 0);
            }
        }
    };

    /**
     * Always returns 0. A missing key stops the filling at that field; for example, if DESCR is
     * missing the code is set and the description and remark stay empty.
     */
    private int setData() {
        try {
            edtCode.setText(viewResult.getString(CODE));
            edtDescr.setText(viewResult.getString(DESCR));
            edtRemark.setText(viewResult.getString(REMARK));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each module row is [level, code, description, flag]. The level indents the description,
     * and flag "Y" ticks the box and records the code in formArr. The boxes can be changed only
     * in add and edit modes.
     */
    private void setModule() {
        // Only add and edit modes let the boxes be changed; view and approve show them locked.
        boolean editable = strOption.contentEquals(ADD) || strOption.contentEquals(EDIT);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each row is handled in its own try, so a bad row is logged and skipped while the
                // rest are still added.
                JSONArray dataArr = jsonArray.getJSONArray(i);
                View child = View.inflate(C_2040_51_Profile_Management.this, R.layout.profile_management_list_data, null);
                TextView txtSubDesc = (TextView) child.findViewById(R.id.txt_desc);
                CheckBox txtSubCode = (CheckBox) child.findViewById(R.id.txtNoOfLabour);
                TextView txtHidden = (TextView) child.findViewById(R.id.txt_code);
                // The code is kept in a hidden TextView of the row; the listener reads it from
                // there instead of capturing the loop's row.
                txtHidden.setText(dataArr.getString(1));
                // Example: level 2 with description "Users" shows as ten spaces then "Users".
                txtSubDesc.setText(getSpace(dataArr.getInt(0)) + dataArr.getString(2));
                if (dataArr.getString(3).contentEquals("Y")) {
                    txtSubCode.setChecked(true);
                    // Pre-ticked codes are added before the listener is attached, so setChecked
                    // here does not run the listener and add them a second time.
                    formArr.add(dataArr.getString(1));
                } else {
                    txtSubCode.setChecked(false);
                }
                linearLayout.addView(child);
                txtSubCode.setEnabled(editable);

                txtSubCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Relies on the checkbox's direct parent being the row LinearLayout that
                        // holds txt_code.
                        LinearLayout row = (LinearLayout) compoundButton.getParent();
                        TextView txtVal = (TextView) row.findViewById(R.id.txt_code);
                        String value = txtVal.getText().toString();
                        if (checked) {
                            // The contains check keeps each code once; remove drops its single
                            // entry when the box is unticked.
                            if (!formArr.contains(value)) {
                                formArr.add(value);
                            }
                        } else {
                            formArr.remove(value);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("CheckError", e.toString());
            }
        }
    }

    /**
     * Returns count × 5 spaces, so level 0 (or a negative level) gives no indent.
     */
    private String getSpace(int count) {
        String space = "";
        for (int i = 0; i < (count * 5); i++) {
            space = space + " ";
        }
        return space;
    }

    /**
     * Does not show the dialog, because it is only called from message 3 while the save dialog is
     * still up.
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

    /**
     * In add mode there is no pfm_id yet, so the request is {} and every module comes back
     * unticked.
     */
    private void getMenuList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A status "00" or "01" reply ends in message 20, which builds the checklist.
        serviceManager.syncProcess(consumer, SERVICE_MENU_LIST, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    private void getDetails() {
        // Any mode other than these four gets no record fetch; the dialog is dismissed at once.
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
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * A result of 1 closes the activity after OK. Any other value only closes the dialog.
     */
    private void showDialog(String data, final int result) {
        // Not cancelable, so the user must press OK; a result of 1 then closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(data).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (result == 1) {
                            finish();
                        }
                    }
                });
        // The message view exists only after the dialog is shown, so it is centred after show.
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
