/*
 * Runs the Sub form through a chain of server replies. onCreate sets the mode and asks for the
 * module list; its reply draws the checklist and, outside add mode, fetches the record. Save and
 * Submit both pass through saveRecord, which validates the fields and first asks whether the code
 * is unique. A unique answer sends create or update, and with boolsave false that reply chains a
 * submit. processResponse stores results in fields and posts message codes, and the handler
 * dismisses the progress dialog and shows each outcome. A successful create switches the screen to
 * edit mode under the new sup_id.
 */
package com.cms.super_admin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cms.service.C_9999_60_Service_Manager.CREDENTIALS;

/**
 * The Sub (subscriber company) form. C_2020_62 opens it to add (option "add"), edit or view a Sub
 * (option "edit"/"view" with "sup_id"); the approval view is C_2020_61. Below the company fields
 * is the Sub's module checklist (SERVICE_MENU_LIST, as in C_2020_61); the codes of the ticked
 * modules are sent with the record under "menu_id".
 */
public class C_2020_51_Sub_Management extends AppCompatActivity implements IResultProcess {
    C_9999_57_Common_Utils              commonUtils;
    private C_9999_60_Service_Manager   serviceManager;
    private Intent                      intent;
    private String                      strOption;
    /**
     * The sup_id from the last create or update reply. The success messages show it and
     * sendSubmitRequest sends it.
     */
    private String                      StrBatchId;
    private IResultProcess              consumer;
    Context                             context;
    private ProgressDialog              pDialog;

    C_9999_52_Session session;

    /**
     * Set by saveRecord before the uniqueness check and read only when the create or update reply
     * arrives. It chooses between a plain save and a submit.
     */
    private boolean boolsave = true;

    Button                              btnNone, cSave, cSubmit, cClose;
    private EditText                    edtCode, edtName, edtOpenDate, edtFromDate, edtToDate, edtBrandName,
            edtAdd1, edtAdd2, edtAdd3, edtOffPh, edtMobPh, edtEmail, edtPerson, txtRefNo;
    private ImageView                   imgOpenDate, imgFromDate, imgToDate;
    private LinearLayout                layRefNo, linearLayout;
    ScrollView                          scrollView;

    /**
     * jsonObject keeps the result of the last create or update reply. viewResult keeps the fetched
     * Sub that setData reads.
     */
    private JSONObject                  jsonObject, viewResult;
    /**
     * The module rows from the menu list reply. It is replaced by an empty array when that reply
     * has status 01.
     */
    private JSONArray                   jsonArray;

    /**
     * Codes of the ticked modules; the checkbox listener keeps it free of duplicates.
     */
    ArrayList<String>                   formArr;

    //*********************Service code****************************
    public static final String SERVICE_CREATE = "202001", SERVICE_UPDATE = "202004",
            SERVICE_UNIQUE_CODE = "209001";
    public static final String SERVICE_VIEW = "202010";
    public static final String SERVICE_SUBMIT = "202019";
    public static final String SERVICE_MENU_LIST = "202026";

    /**
     * EDIT is also set by processResponse once a create succeeds.
     */
    private static final String ADD = "add", EDIT = "edit";
    public static final String VIEW = "view";
    //*********************Service code****************************
    public static final String OPTION = "option";
    /**
     * The same name serves as the intent extra and as the JSON key of the Sub's id in every
     * request.
     */
    private static final String REF_NO = "sup_id";

    //*************Response Data********************
    public static final String CODE = "sup_code", NAME = "sup_name", OPEN_DATE = "sup_open_date",
            FROM_DATE = "eff_from_dt", TO_DATE = "eff_to_dt", BRAND_NAME = "busi_name", ADD1 = "add1",
            ADD2 = "add2", ADD3 = "add3", OFFICE_PH = "phone1", MOBILE_PH = "mobile1", E_MAIL = "email_id1",
            CONTACT_PERSON = "contact1", MENU = C_9999_60_Service_Manager.MENU_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_management);

        intent = getIntent();
        context = this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        final TextView headerTitle = (TextView) findViewById(R.id.actionbartitle);

        headerTitle.setText("Sub Management (New)");
        commonUtils = new C_9999_57_Common_Utils();

        // A single non-cancellable progress dialog serves all requests, so only a handler message
        // closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        // Both start empty, so sendData sends an empty menu list if no box is ticked.
        jsonArray = new JSONArray();
        formArr = new ArrayList<String>();

        session = C_9999_52_Session.getInstance();
        session.check();

        // The option extra must be present, because contentEquals on a null string throws a
        // NullPointerException.
        strOption = intent.getStringExtra(OPTION);
        session.setContext(context);

        edtCode = (EditText) findViewById(R.id.edt_cmp_code);
        edtName = (EditText) findViewById(R.id.edt_cmp_name);
        edtOpenDate = (EditText) findViewById(R.id.edt_op_dt);
        edtFromDate = (EditText) findViewById(R.id.edtFromdate);
        edtToDate = (EditText) findViewById(R.id.edtTodate);
        edtBrandName = (EditText) findViewById(R.id.edt_brand_name);
        edtAdd1 = (EditText) findViewById(R.id.edt_add1);
        edtAdd2 = (EditText) findViewById(R.id.edt_add2);
        edtAdd3 = (EditText) findViewById(R.id.edt_add3);
        edtOffPh = (EditText) findViewById(R.id.edt_off_ph);
        edtMobPh = (EditText) findViewById(R.id.edt_mob_ph);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtPerson = (EditText) findViewById(R.id.edt_pers_name);
        imgOpenDate = (ImageView) findViewById(R.id.opendate);
        imgFromDate = (ImageView) findViewById(R.id.fromdate);
        imgToDate = (ImageView) findViewById(R.id.todate);
        linearLayout = (LinearLayout) findViewById(R.id.details);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        btnNone = (Button) findViewById(R.id.btnSample);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSave = (Button) findViewById(R.id.mBtnSave);
        cClose = (Button) findViewById(R.id.mBtnClose);

        // These defaults apply in every mode; setData replaces them once the record arrives.
        edtOpenDate.setText(commonUtils.getCurrentDate());
        edtFromDate.setText(commonUtils.getCurrentDate());
        // A new Sub's effective range runs from today to 2999-12-31 unless other dates are picked.
        edtToDate.setText("2999-12-31");

        // Scrolling counts as activity: the session is checked and pointed at this screen again.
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
                saveRecord(true);
            }
        });
        cClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends nothing to the server.
                session.check();
                session.setContext(context);
                finish();
            }
        });

        // Any option other than add or edit shows the Sub read-only.
        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);
            headerTitle.setText("Sub Management (New)");
        } else {
            // This sup_id is also the id that the menu, view, uniqueness and update requests send.
            String refno = intent.getStringExtra(REF_NO);
            txtRefNo.setText(commonUtils.getRefNo(refno));
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                headerTitle.setText("Sub Management (Edit)");
            } else {
                headerTitle.setText("Sub Management (View)");
                // The thirteen data fields are disabled here. The module checkboxes are disabled
                // separately in setModule.
                EditText[] fields = {edtCode, edtName, edtOpenDate, edtFromDate, edtToDate, edtBrandName,
                        edtAdd1, edtAdd2, edtAdd3, edtOffPh, edtMobPh, edtEmail, edtPerson};
                for (EditText field : fields) {
                    field.setEnabled(false);
                }
                imgOpenDate.setVisibility(View.GONE);
                imgFromDate.setVisibility(View.GONE);
                imgToDate.setVisibility(View.GONE);
                // INVISIBLE keeps Save's space in the button row, while Submit is removed from the
                // layout.
                cSave.setVisibility(View.INVISIBLE);
                cSubmit.setVisibility(View.GONE);
                btnNone.setVisibility(View.INVISIBLE);
            }
        }

        // The module list comes first; its reply (message 20) draws the checklist and then
        // fetches the record in view and edit modes.
        pDialog.show();
        // The dialog opened above stays up through the menu reply and, outside add mode, through
        // the record fetch, until message 10 dismisses it.
        getMenuList();
    }

    /**
     * Checks the form, then sends the code uniqueness check. Its success (message 90) sends the
     * record; boolsave tells a plain save from a save followed by submit.
     */
    private void saveRecord(boolean save) {
        String strCode = edtCode.getText().toString();
        String strName = edtName.getText().toString();
        String strMobile = edtMobPh.getText().toString();
        String strEmail = edtEmail.getText().toString();
        // The checks run in order and stop at the first failure, so only one message shows. The
        // mobile number must be 10 to 15 characters, counted untrimmed: '98765 43210' is 11 and
        // passes, '12345' fails. The e-mail is matched against Android's Patterns.EMAIL_ADDRESS.
        if (strCode.length() == 0) {
            showDialog("Enter the Code", 0);
        } else if (strName.length() == 0) {
            showDialog("Enter the Name", 0);
        } else if (edtOpenDate.getText().toString().length() == 0) {
            showDialog("Enter the Open.Dt", 0);
        } else if (edtFromDate.getText().toString().length() == 0) {
            showDialog("Enter the From.Dt", 0);
        } else if (edtToDate.getText().toString().length() == 0) {
            showDialog("Enter the To.Dt", 0);
        } else if (edtPerson.getText().toString().length() == 0) {
            showDialog("Enter the Contact Person", 0);
        } else if (strMobile.length() == 0) {
            showDialog("Enter the Mobile Ph", 0);
        } else if (strMobile.length() > 15 || strMobile.length() < 10) {
            showDialog("Enter a valid Mobile Ph", 0);
        } else if (strEmail.length() == 0) {
            showDialog("Enter the E-mail ID", 0);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            showDialog("Enter a valid E-mail ID", 0);
        } else {
            session.check();
            session.setContext(context);
            // boolsave is set here because the reply that reads it comes back later, after the
            // uniqueness check and sendData.
            boolsave = save;
            if (serviceManager.haveNetworkConnection(C_2020_51_Sub_Management.this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The request names the form (ser_no 2020), the code field and the typed code.
                    // In edit mode it also carries this Sub's own sup_id as pkey and pvalue. In
                    // add mode both are empty strings.
                    jsonObject.put("ser_no", "2020");
                    jsonObject.put("key", CODE);
                    jsonObject.put("value", strCode);
                    if (strOption.contentEquals(ADD)) {
                        jsonObject.put("pkey", "");
                        jsonObject.put("pvalue", "");
                    } else {
                        jsonObject.put("pkey", REF_NO);
                        jsonObject.put("pvalue", intent.getStringExtra(REF_NO));
                    }
                    pDialog.show();
                    // Status 00 becomes message 90 and leads to sendData. 02 shows the server's
                    // error. 01 gives 'No response', and any other status gives 91, 'Code already
                    // exists'.
                    serviceManager.syncProcessPOST(C_2020_51_Sub_Management.this,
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
     * Creates the Sub in add mode, or updates it (with its sup_id) in edit mode.
     */
    private void sendData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CODE, edtCode.getText().toString());
            jsonObject.put(NAME, edtName.getText().toString());
            jsonObject.put(OPEN_DATE, edtOpenDate.getText().toString());
            jsonObject.put(FROM_DATE, edtFromDate.getText().toString());
            jsonObject.put(TO_DATE, edtToDate.getText().toString());
            jsonObject.put(BRAND_NAME, edtBrandName.getText().toString());
            jsonObject.put(ADD1, edtAdd1.getText().toString());
            jsonObject.put(ADD2, edtAdd2.getText().toString());
            jsonObject.put(ADD3, edtAdd3.getText().toString());
            jsonObject.put(OFFICE_PH, edtOffPh.getText().toString());
            jsonObject.put(MOBILE_PH, edtMobPh.getText().toString());
            jsonObject.put(E_MAIL, edtEmail.getText().toString());
            jsonObject.put(CONTACT_PERSON, edtPerson.getText().toString());
            // The ticked module codes go as a JSON array. With nothing ticked it is [].
            jsonObject.put(MENU, new JSONArray(formArr));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        pDialog.show();
        // After a successful create strOption is EDIT, so a later attempt from the same screen
        // takes the update branch. This happens, for example, when the submit after a create fails
        // (message 5) and Submit is pressed again.
        if (strOption.contentEquals(ADD)) {
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        } else {
            try {
                // An update sends the same fields plus the Sub's sup_id.
                jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), new HashMap<String, String>());
        }
    }

    /**
     * Called from the layout's date icons. The picker opens on today's date and fills the field
     * beside the clicked icon.
     */
    public void showDatePickerDialog(View v) {
        // The id of the clicked icon picks the field to fill. Any id other than the open and from
        // icons fills the To date.
        final int dateId = v.getId();
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar1 = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects. Picking 31 December
                // passes 11.
                calendar1.set(year, monthOfYear, dayOfMonth);
                String formatedDate = commonUtils.getDateFormat(calendar1.getTime());
                if (dateId == imgOpenDate.getId()) {
                    edtOpenDate.setText(formatedDate);
                } else if (dateId == imgFromDate.getId()) {
                    edtFromDate.setText(formatedDate);
                } else {
                    edtToDate.setText(formatedDate);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Changes no views: it stores results in fields and posts message codes. Status 00 is success
     * and 02 carries an error text. Status 01 for the menu list still posts 20 with an empty list,
     * so loading goes on; for other services it posts 0. Any other status maps by service.
     */
    @Override
    public void processResponse(JSONObject result, String service) {
        if (result != null) {
            try {
                String strStatus = result.getString("status");
                if (strStatus.contentEquals("00")) {
                    if (service.contentEquals(SERVICE_CREATE) || service.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = result.getJSONObject("result");
                        StrBatchId = jsonObject.getString(REF_NO);
                        if (service.contentEquals(SERVICE_CREATE)) {
                            // The record now exists; later saves update it by its sup_id.
                            intent.putExtra(REF_NO, StrBatchId);
                            strOption = EDIT;
                        }
                        // A plain save posts 1 or 11, which closes the form after OK. Otherwise 3
                        // chains the submit.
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
                        // For the menu list the result is an array of rows, not an object.
                        jsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (strStatus.contentEquals("01")) {
                    if (service.contentEquals(SERVICE_MENU_LIST)) {
                        jsonArray = new JSONArray();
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
                // A missing key or any other exception ends as message 0, 'No response'.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The handler is created along with the activity, so these branches run on the main
            // thread. Codes 1, 4 and 11 pass 1 to showDialog, which closes the form after OK.
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (msg.what == 1) {
                pDialog.dismiss();
                showDialog("Sub Record\n Sub has been saved successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 2) {
                pDialog.dismiss();
                showDialog("Sub data not saved", 0);
            } else if (msg.what == 3) {
                // There is no dismiss here: the dialog shown by sendData stays up through the
                // submit request until 4, 5, 99 or 0 arrives.
                sendSubmitRequest();
            } else if (msg.what == 4) {
                pDialog.dismiss();
                showDialog("Sub Record\n Sub has been submited successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 5) {
                pDialog.dismiss();
                showDialog("Sub data not submited", 0);
            } else if (msg.what == 10) {
                pDialog.dismiss();
                setData();
            } else if (msg.what == 11) {
                pDialog.dismiss();
                showDialog("Sub Record\n Sub has been updated successfully with Ref No:"
                        + commonUtils.getRefNo(StrBatchId), 1);
            } else if (msg.what == 20) {
                // Message 20 comes only from the single getMenuList call in onCreate, so the
                // checklist is drawn once. Outside add mode the dialog stays up for getDetails.
                setModule();
                if (strOption.contentEquals(ADD)) {
                    pDialog.dismiss();
                } else {
                    getDetails();
                }
            } else if (msg.what == 90) {
                pDialog.dismiss();
                // sendData shows the dialog again straight after this dismiss.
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
     * Fills the form from the fetched Sub. optString keeps the remaining fields filling when one
     * key is missing.
     */
    private int setData() {
        // The module ticks are left alone here; they come from the flags in the menu list.
        edtCode.setText(viewResult.optString(CODE));
        edtName.setText(viewResult.optString(NAME));
        edtOpenDate.setText(viewResult.optString(OPEN_DATE));
        edtFromDate.setText(viewResult.optString(FROM_DATE));
        edtToDate.setText(viewResult.optString(TO_DATE));
        edtBrandName.setText(viewResult.optString(BRAND_NAME));
        edtAdd1.setText(viewResult.optString(ADD1));
        edtAdd2.setText(viewResult.optString(ADD2));
        edtAdd3.setText(viewResult.optString(ADD3));
        edtOffPh.setText(viewResult.optString(OFFICE_PH));
        edtMobPh.setText(viewResult.optString(MOBILE_PH));
        edtEmail.setText(viewResult.optString(E_MAIL));
        edtPerson.setText(viewResult.optString(CONTACT_PERSON));
        return 0;
    }

    /**
     * Each module row is [level, code, description, flag], as in C_2020_61. The level indents the
     * description, and flag "Y" ticks the box and records the code in formArr. The boxes can be
     * changed only in add and edit modes.
     */
    private void setModule() {
        // Whether the boxes can change is decided once, from the mode at the time the list is
        // drawn.
        boolean editable = strOption.contentEquals(ADD) || strOption.contentEquals(EDIT);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray dataArr = jsonArray.getJSONArray(i);
                View child = View.inflate(C_2020_51_Sub_Management.this, R.layout.profile_management_list_data, null);
                TextView txtSubDesc = (TextView) child.findViewById(R.id.txt_desc);
                CheckBox txtSubCode = (CheckBox) child.findViewById(R.id.txtNoOfLabour);
                TextView txtHidden = (TextView) child.findViewById(R.id.txt_code);
                // The hidden view keeps the module code, which the checkbox listener later reads
                // back through the row.
                txtHidden.setText(dataArr.getString(1));
                // Indenting is five spaces per level: a level 2 row gets 10 spaces before its
                // description.
                txtSubDesc.setText(getSpace(dataArr.getInt(0)) + dataArr.getString(2));
                if (dataArr.getString(3).contentEquals("Y")) {
                    txtSubCode.setChecked(true);
                    // Rows the server marks Y are recorded here directly. setChecked runs before
                    // the listener is attached, so they are not added a second time.
                    formArr.add(dataArr.getString(1));
                } else {
                    txtSubCode.setChecked(false);
                }
                linearLayout.addView(child);
                txtSubCode.setEnabled(editable);

                // The listener reaches the code through the checkbox's parent, so the checkbox
                // must sit directly in a LinearLayout that also holds txt_code.
                txtSubCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        LinearLayout row = (LinearLayout) compoundButton.getParent();
                        TextView txtVal = (TextView) row.findViewById(R.id.txt_code);
                        String value = txtVal.getText().toString();
                        if (checked) {
                            // contains keeps each code in the list once, so a single remove clears
                            // it on untick.
                            if (!formArr.contains(value)) {
                                formArr.add(value);
                            }
                        } else {
                            formArr.remove(value);
                        }
                    }
                });
            } catch (Exception e) {
                // A row that fails to parse before addView is left out of the list, and the loop
                // goes on with the next row.
                Log.e("CheckError", e.toString());
            }
        }
    }

    /**
     * A count of zero or less gives an empty string.
     */
    private String getSpace(int count) {
        String space = "";
        for (int i = 0; i < (count * 5); i++) {
            space = space + " ";
        }
        return space;
    }

    /**
     * Runs from message 3 with the sup_id from the create or update reply. The reply maps to 4 on
     * status 00, 99 on 02, 0 on 01 and 5 otherwise.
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
     * In add mode there is no sup_id yet, so the request is {} and every module comes back
     * unticked.
     */
    private void getMenuList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // In add mode the extra is null, and put with a null value removes the key, so {} is
            // sent.
            jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_MENU_LIST, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    /**
     * Called only from message 20 outside add mode. Its result is kept in viewResult, and message
     * 10 dismisses the dialog and fills the form.
     */
    private void getDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    /**
     * A result of 1 closes the activity after OK. Any other value only closes the dialog.
     */
    private void showDialog(String data, final int result) {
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
        AlertDialog alert = builder.show();
        // The message view exists only after the dialog has been shown, which is why
        // builder.show() comes before the centring.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
