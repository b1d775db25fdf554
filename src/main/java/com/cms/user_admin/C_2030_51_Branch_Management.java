/*
 * Runs one screen for a single branch record, whose mode comes from the "option" intent extra:
 * add, edit, view, or the approval view used for any other value. Save and Submit both check the
 * required fields, then ask the server whether the code is unique, and only then send the create
 * or update request. Submit also sends a submit request once that save succeeds. Every server
 * reply arrives in processResponse, which turns it into a numbered message. The handler acts on
 * that message on the main thread by hiding the progress dialog, filling the form, chaining the
 * next request or showing a result dialog. The fields strOption, boolsave, StrBatchId and the
 * intent's brn_id extra are shared across these steps and change as the flow moves on.
 */
package com.cms.user_admin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.cms.framework.C_9999_65_Get_Image;
import com.cms.service.C_9999_60_Service_Manager;
import com.cms.service.C_9999_60_Service_Manager.IResultProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cms.service.C_9999_60_Service_Manager.CREDENTIALS;

public class C_2030_51_Branch_Management extends AppCompatActivity implements IResultProcess {
    C_9999_57_Common_Utils              commonUtils;
    private C_9999_60_Service_Manager   serviceManager;
    private Intent 						intent;
    String 								OPR;
    private String                      strOption;
    private String                      StrBatchId;
    /**
     * Set to this activity in onCreate and passed to every service call, so each reply comes back
     * through processResponse.
     */
    private IResultProcess 				consumer;
    Context                            	context;
    private ProgressDialog 				pDialog;

    C_9999_52_Session session;

    /**
     * Chooses what happens after a successful create or update: true means save only and finish;
     * false means a submit request follows. Save sets it to true and Submit sets it to false
     * before the uniqueness check is sent.
     */
    private  boolean boolsave=true;

    String path;

    Button                              btnNone,cSave, cSubmit, cClose;

    private JSONArray 					jsonArray;
    /**
     * Every entry is copied as an extra key/value pair into the create or update payload built in
     * sendData. An empty map adds nothing.
     */
    HashMap<String,String>              hashImg;
    /**
     * Passed unchanged as the last argument of the create and update POST calls.
     */
    private HashMap<String,String>      hashMapImgUrl;
    C_9999_65_Get_Image.IGetImageResponse imageResponse;
    /**
     * jsonObject holds the "result" object of the last create or update reply, from which
     * StrBatchId is read. viewResult holds the record returned by the view service, which setData
     * copies into the form.
     */
    private JSONObject                  jsonObject,viewResult;
    private  EditText					edtCode, edtName, edtAddress, edtCity, edtState, edtCountry, edtFromDate,
            edtToDate, txtRefNo, edtRemark;


    private Button btnApprove, btnReject;
    private ImageView imgFromDate,imgToDate;
    /**
     * Id of the view that opened the date picker; showDate compares it with the from-date icon to
     * pick the field to fill.
     */
    private int dateId;
    private LinearLayout layRefNo;
    /**
     * Reference number of the record under approval, read from the intent only in approval mode
     * and sent by both Approve and Reject.
     */
    private String strAppBatchid;
    ScrollView scrollView;

    /**
     * Keys and values for the file request: OPR records which operation was asked for, so
     * processResponse can tell a copy reply from a temporary delete reply.
     */
    private String OPERATION = "opr", COPY = "copy", TEMP_DEL = "tmpdel";

    //*********************Service code****************************
    public static final String SERVICE_CREATE     = "203001",SERVICE_UPDATE="203004",
            SERVICE_UNIQUE_CODE="209001";

    public static final String SERVICE_VIEW     = "203010";
    public static final String SERVICE_SUBMIT     = "203019";
    private static final String SERVICE_APPROVE="203020",
    SERVICE_REJECT="203024";

    /**
     * Values of the "option" extra that choose the mode; any value other than add, edit or view
     * gets the read-only approval layout.
     */
    private static final String ADD="add",EDIT="edit",APPROVE="approve";
    public static final String VIEW="view";
    public static final String SERVICE_REQ_FILE = "208002";
    //*********************Service code****************************
    public static final String OPTION="option";
    /**
     * Used both as the intent extra name and as the JSON key for the record's reference number.
     */
    private static final String REF_NO="brn_id";

    //*************Response Data********************
    public static final String CODE="brn_code",COUNTRY="brn_country",CITY="brn_city",ADDRESS="brn_add",STATE="brn_state",NAME="brn_name", REMARK="brn_remark",
            FROM_DATE ="brn_eff_from_dt",TO_DATE ="brn_eff_to_dt";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch);

        intent = getIntent();
        context	= this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        final TextView headerTitle = (TextView)findViewById(R.id.actionbartitle);

        headerTitle.setText("Branch (New)");
        commonUtils = new C_9999_57_Common_Utils();

        hashImg = new HashMap<>();
        hashMapImgUrl = new HashMap<>();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        jsonArray = new JSONArray();

        session = C_9999_52_Session.getInstance();
        // The session is checked and given the current context here and again before each user
        // action.
        session.check();

        // strOption is read before getDetails, because getDetails uses it to decide whether the
        // existing record must be fetched.
        strOption = intent.getStringExtra(OPTION);
        session.setContext(context);
        // This runs before the EditTexts are looked up below. That still works because the reply
        // reaches setData only through the handler, whose messages run on the main looper after
        // onCreate returns.
        getDetails();

		edtCode = (EditText)findViewById(R.id.edt_code);
		edtName = (EditText)findViewById(R.id.edt_name);
		edtAddress = (EditText)findViewById(R.id.edt_address);
        edtRemark = (EditText)findViewById(R.id.edtRemark);
        edtCity = (EditText)findViewById(R.id.edt_city);
        edtState = (EditText)findViewById(R.id.edt_state);
        edtCountry = (EditText)findViewById(R.id.edt_country);
        edtFromDate = (EditText) findViewById(R.id.edtFromdate);
        edtToDate = (EditText) findViewById(R.id.edtTodate);
        imgFromDate = (ImageView) findViewById(R.id.fromdate);
        imgToDate = (ImageView) findViewById(R.id.todate);

        scrollView = (ScrollView) findViewById(R.id.scroll);

        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);

		// Defaults for a new record. In view, edit and approval modes setData later overwrites
		// them with the fetched values.
		edtFromDate.setText(getCurrentDate());
		edtToDate.setText("2999-12-31");

        // Any scroll counts as activity, so the session is checked and its context refreshed.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                session.check();
                session.setContext(context);
            }
        });

        btnNone = (Button)findViewById(R.id.btnSample);
        cSubmit = (Button)findViewById(R.id.mBtnSubmit);
        // Submit saves the record first and submits it only after the save succeeds, through
        // handler message 3.
        cSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String strCode = edtCode.getText().toString();
                String strName = edtName.getText().toString();
                String strFromdt = edtFromDate.getText().toString();
                String strTodt = edtToDate.getText().toString();
                // All four of code, name, from date and to date must be non-empty. Address, city,
                // state, country and remark may stay blank.
                if (strCode.length() > 0 && strName.length() > 0 &&
                		strFromdt.length() > 0 && strTodt.length() > 0) {
                    session.check();
                    session.setContext(context);
                    // false tells processResponse to chain a submit request after the create or
                    // update succeeds.
                    boolsave = false;
                    if (serviceManager.haveNetworkConnection(C_2030_51_Branch_Management.this)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ser_no", "2030");
                            jsonObject.put("key", CODE);
                            jsonObject.put("value", strCode);

                            // In add mode the record has no id yet, so pkey and pvalue are empty
                            // strings. In every other mode they carry brn_id and the record's id
                            // from the intent.
                            if (strOption.contentEquals(ADD)) {
                                jsonObject.put("pkey", "");
                                jsonObject.put("pvalue", "");
                            } else {
                                jsonObject.put("pkey", REF_NO);
                                jsonObject.put("pvalue", intent.getStringExtra(REF_NO));
                            }
                            pDialog.show();
                            // Only the uniqueness check is sent here. A "00" reply becomes message
                            // 90, which calls sendData; a reply whose status is not 00, 01 or 02
                            // becomes message 91, "Code already exists".
                            serviceManager.syncProcessPOST(C_2030_51_Branch_Management.this,
                                    consumer, SERVICE_UNIQUE_CODE, "RRR",
                                    CREDENTIALS.toString(),
                                    jsonObject.toString(), new HashMap<String, String>());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available", 0);
                    }
                } else {
                    // Only the first empty field is reported, checked in the order code, name,
                    // from date, to date.
                    if (strCode.length() == 0) {
                        showDialog("Enter the Code", 0);
                    } else if (strName.length() == 0) {
                        showDialog("Enter the Name", 0);
                    } else if (strFromdt.length() == 0) {
                        showDialog("Enter the From.Dt", 0);
                    } else if (strTodt.length() == 0) {
                        showDialog("Enter the To.Dt", 0);
                    }
                }
            }
        });
        cSave = (Button)findViewById(R.id.mBtnSave);
        // Same checks and uniqueness request as Submit; the only difference is that boolsave is
        // true, so the flow stops after the create or update.
        cSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode = edtCode.getText().toString();
                String strName = edtName.getText().toString();
                String strFromdt = edtFromDate.getText().toString();
                String strTodt = edtToDate.getText().toString();
                if (strCode.length() > 0 && strName.length() > 0 &&
                		strFromdt.length() > 0 && strTodt.length() > 0) {
                    session.check();
                    session.setContext(context);
                    boolsave = true;
                    if (serviceManager.haveNetworkConnection(C_2030_51_Branch_Management.this)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ser_no", "2030");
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
                            serviceManager.syncProcessPOST(C_2030_51_Branch_Management.this,
                                    consumer, SERVICE_UNIQUE_CODE, "RRR",
                                    CREDENTIALS.toString(),
                                    jsonObject.toString(), new HashMap<String, String>());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available", 0);
                    }
                } else {
                    if (strCode.length() == 0) {
                        showDialog("Enter the Code", 0);
                    } else if (strName.length() == 0) {
                        showDialog("Enter the Name", 0);
                    } else if (strFromdt.length() == 0) {
                        showDialog("Enter the From.Dt", 0);
                    } else if (strTodt.length() == 0) {
                        showDialog("Enter the To.Dt", 0);
                    }
                }
            }
        });
        cClose = (Button)findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                // Closes the screen without saving anything.
                finish();
            }
        });
        txtRefNo 	= (EditText)findViewById(R.id.txt_ref_no);
        layRefNo	= (LinearLayout)findViewById(R.id.lay_ref_no);

        edtRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for IME actions that come without a key event, so it is
                // checked before event.getKeyCode() is reached.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // toggle virtual keyboard
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    // Returning true marks the action as handled, so the default IME handling does
                    // not run for it.
                    return true;
                }
                return false;
            }
        });

        // In add mode the reference row is hidden. Every other mode shows the brn_id extra
        // formatted through getRefNo.
        if(strOption.contentEquals(ADD)){
            layRefNo.setVisibility(View.GONE);
            headerTitle.setText("Branch (New)");
        }else{
            String refno=intent.getStringExtra(REF_NO);
            txtRefNo.setText(commonUtils.getRefNo(refno));
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                headerTitle.setText("Branch (Edit)");
            }else{
                // Both view and approval modes make every field read-only and hide the two date
                // icons, so no date picker can be opened.
                edtCode.setEnabled(false);
                edtName.setEnabled(false);
                edtAddress.setEnabled(false);
                edtRemark.setEnabled(false);
                imgFromDate.setVisibility(View.GONE);
                imgToDate.setVisibility(View.GONE);
                edtCity.setEnabled(false);
                edtState.setEnabled(false);
                edtCountry.setEnabled(false);
                edtFromDate.setEnabled(false);
                edtToDate.setEnabled(false);
                if (strOption.contentEquals(VIEW)) {
                    headerTitle.setText("Branch (View)");
                    // INVISIBLE keeps Save's layout space, while GONE removes Submit entirely; the
                    // approval branch below uses GONE for all three.
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                }else{
                    headerTitle.setText("Branch-Approval (View)");
                    // Kept in a field because the Approve and Reject handlers and the messages 15
                    // and 16 all read it.
                    strAppBatchid=intent.getStringExtra(REF_NO);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }

        // Approve sends only the reference number; a "00" reply becomes message 15, which shows
        // the result and closes the screen.
        btnApprove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceManager.haveNetworkConnection(C_2030_51_Branch_Management.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // showProgressDialog shows the dialog only if it is not already up, so
                        // repeated taps do not show it twice.
                        showProgressDialog();
                        jsonObject.put(REF_NO, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });

        btnReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceManager.haveNetworkConnection(C_2030_51_Branch_Management.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        showProgressDialog();
                        jsonObject.put(REF_NO, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });

	}
    /**
     * Builds the full record payload from the form plus any hashImg entries. It sends a create in
     * add mode and an update otherwise. It is reached only from handler message 90, after the code
     * passed the uniqueness check.
     */
    private void sendData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CODE, edtCode.getText().toString());
            jsonObject.put(NAME, edtName.getText().toString());
            jsonObject.put(ADDRESS, edtAddress.getText().toString());
            jsonObject.put(CITY, edtCity.getText().toString());
            jsonObject.put(STATE, edtState.getText().toString());
            jsonObject.put(COUNTRY, edtCountry.getText().toString());
            jsonObject.put(FROM_DATE, edtFromDate.getText().toString());
            jsonObject.put(TO_DATE, edtToDate.getText().toString());
            jsonObject.put(REMARK, edtRemark.getText().toString());
            // Keys from hashImg are put last, so an entry whose key matches a form key such as
            // brn_name replaces the form value.
            if(hashImg.size()>0) {
                for (Map.Entry<String, String> entry : hashImg.entrySet()) {
                    jsonObject.put(entry.getKey(),entry.getValue());
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // strOption is read at send time, not at screen start. After a successful create it has
        // become edit, so a later save from the same screen sends an update.
        if (strOption.contentEquals(ADD)) {
            pDialog.show();
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), hashMapImgUrl);

        }else{
            pDialog.show();
            try {
                // Update identifies the record by the brn_id extra, which after a create in this
                // screen holds the id the server returned.
                jsonObject.put(REF_NO, intent.getStringExtra(REF_NO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE,
                    "RRR", CREDENTIALS.toString(), jsonObject.toString(), hashMapImgUrl);

        }

    }
    /**
     * Stores the id of the tapped view, then opens the managed dialog with id 100. Activity
     * creates it through onCreateDialog on the first call and reuses the same dialog afterwards.
     */
    @SuppressWarnings("deprecation")
    public void showDatePickerDialog(View v) {
        dateId = v.getId();
        showDialog(100);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker starts on today's date when it is created. Because the managed dialog is
        // reused, later openings keep the date last picked.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this, myDateListener, yy, mm, dd);
    }

    /**
     * DatePicker reports a zero-based month, so one is added here and removed again in showDate.
     * For example, picking March gives monthOfYear 2, showDate receives 3 and sets the Calendar
     * month back to 2.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
            showDate(year, monthOfYear + 1, dayOfMonth);
        }
    };

    /**
     * The date is formatted with commonUtils.getDateFormat. The from-date field is filled only
     * when the picker was opened from the from-date icon; any other id fills the to-date field.
     */
    private void showDate(int year, int month, int day) {

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(year, month - 1, day);
        String formatedDate = commonUtils.getDateFormat(calendar1.getTime());
        if (dateId == imgFromDate.getId()) {
            edtFromDate.setText(formatedDate);
        }
        else{
            edtToDate.setText(formatedDate);
        }
    }

	@Override
	public void processResponse(JSONObject result, String service) {
		if (result != null) {
			try {
				String strStatus = result.getString("status");
				if (strStatus.contentEquals("00")) {
					if (service.contentEquals(SERVICE_CREATE)) {
						jsonObject = result.getJSONObject("result");
						StrBatchId = jsonObject.getString(REF_NO);
						// The record now exists; a retry checks and updates it by its brn_id.
						intent.putExtra(REF_NO, StrBatchId);
						strOption = EDIT;
						// Message 1 reports the save and closes the screen; message 3 keeps the
						// progress dialog up and sends the submit request.
						if(boolsave){
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(3);
                        }
					}else if(service.contentEquals(SERVICE_UPDATE)){
                        jsonObject = result.getJSONObject("result");
                        StrBatchId = jsonObject.getString(REF_NO);
                        if(boolsave){
                            handler.sendEmptyMessage(11);
                        }else{
                            handler.sendEmptyMessage(3);
                        }
                    }else if(service.contentEquals(SERVICE_UNIQUE_CODE)){
                        // A successful uniqueness check goes on to the actual create or update.
                        handler.sendEmptyMessage(90);
                    }else if(service.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(4);
                    }else if(service.contentEquals(SERVICE_VIEW)){
                        viewResult=result.getJSONObject("result");
                        handler.sendEmptyMessage(10);
                    }else if(service.contentEquals(SERVICE_APPROVE)){
                        handler.sendEmptyMessage(15);
                    }else if(service.contentEquals(SERVICE_REJECT)){
                        handler.sendEmptyMessage(16);
                    }else if(service.contentEquals(SERVICE_REQ_FILE)) {
                        // The file reply is read according to the operation last stored in OPR.
                        // Only a copy reply carries a path in "result".
                        if (OPR.contentEquals(COPY)) {
                            path=result.getString("result");
                            handler.sendEmptyMessage(17);
                        } else {
                            handler.sendEmptyMessage(18);
                        }
                    }
                } else if (strStatus.contentEquals("01")){
                    // Message 0 shows "No response" whatever service was called.
                    handler.sendEmptyMessage(0);
                }else if(strStatus.contentEquals("02")) {
                    // The error text is put into the message's Bundle, because sendEmptyMessage
                    // can carry only a code.
                    String msg = result.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", msg);
                    Message msgObj = new Message();
                    msgObj.what = 99;
                    msgObj.setData(bundle);
                    handler.sendMessage(msgObj);
                }else if(service.contentEquals(SERVICE_SUBMIT)){
                    // Failure handling for statuses other than 00, 01 and 02. For the uniqueness
                    // check such a reply is read as a duplicate code.
                    handler.sendEmptyMessage(5);
                }else if( service.contentEquals(SERVICE_CREATE) || service.contentEquals(SERVICE_UPDATE)){
                    handler.sendEmptyMessage(2);
                }else if(service.contentEquals(SERVICE_UNIQUE_CODE)) {
                    handler.sendEmptyMessage(91);
                } else{
                    handler.sendEmptyMessage(0);
                }
			} catch (Exception e) {
				// Any failure while reading the reply, such as a missing "status" or "result" key,
				// ends in the same "No response" dialog.
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}else{
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Message codes: 0 no response; 1, 11, 4, 15 and 16 are successful save, update, submit,
	 * approve and reject, each of which closes the screen after OK; 2 and 5 are save and submit
	 * failures; 3 chains submit; 10 fills the form; 17 and 18 end file requests; 19 starts a
	 * temporary delete file request; 90 and 91 are unique and duplicate code; 99 is a server
	 * error.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response", 0);
			} else if (msg.what == 1) {
				pDialog.dismiss();
                String alertMessage="Branch Record\n Branch has been saved successfully with Ref No:"
                        +commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
                showDialog("Branch data not saved", 0);
			} else if( msg.what == 3) {
                // The progress dialog stays up here, because the submit reply, message 4 or 5,
                // dismisses it.
                sendSubmitRequest();
            } else if (msg.what == 4) {
				pDialog.dismiss();
                String alertMessage="Branch Record\n Branch has been submited successfully with Ref No:"
                        +commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
			}  else if(msg.what == 5) {
				pDialog.dismiss();
                showDialog("Branch data not submited", 0);
			} else if (msg.what==10){
                pDialog.dismiss();
                // Fills the form from viewResult, which processResponse stored before sending
                // message 10.
                setData();
            }else if (msg.what==11){
                pDialog.dismiss();
                String alertMessage="Branch Record\n Branch has been updated successfully with Ref No:"
                        +commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
            }else if(msg.what==15){
                pDialog.dismiss();
                String alertMessage="Branch Record\n Branch has been approved successfully with Ref No:"
                        +commonUtils.getRefNo(strAppBatchid);
                showDialog(alertMessage, 1);
            }else if(msg.what==16){
                pDialog.dismiss();
                String alertMessage="Branch Record\n Branch has been rejected successfully with Ref No:"
                        +commonUtils.getRefNo(strAppBatchid);
                showDialog(alertMessage, 1);
            }else if (msg.what==17) {
                pDialog.dismiss();
            }else if (msg.what==18) {
                pDialog.dismiss();
            }else if (msg.what == 19) {
               // OPR is set before the request, so processResponse sees temp delete rather than
               // copy and replies with message 18.
               pDialog.show();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(OPERATION, TEMP_DEL);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                OPR = TEMP_DEL;
                serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

            }else if(msg.what==90){
                pDialog.dismiss();
                // The dialog is dismissed here and then shown again inside sendData, once the
                // create or update request begins.
                sendData();
            }else if(msg.what==91){
                pDialog.dismiss();
                showDialog("Code already exists",0);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                String error_msg = msg.getData().getString("error");
                showDialog(error_msg, 0);
            }
		}
	};

    /**
     * getString throws on the first missing key, so every field after it keeps its current text.
     * The return value is always 0.
     */
    private int setData(){
        try {
            edtCode.setText(viewResult.getString(CODE));
            edtName.setText(viewResult.getString(NAME));
            edtAddress.setText(viewResult.getString(ADDRESS));
            edtCity.setText(viewResult.getString(CITY));
            edtState.setText(viewResult.getString(STATE));
            edtCountry.setText(viewResult.getString(COUNTRY));
            edtFromDate.setText(viewResult.getString(FROM_DATE));
            edtToDate.setText(viewResult.getString(TO_DATE));
            edtRemark.setText(viewResult.getString(REMARK));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

	 /* to send request for submit*/
    private void sendSubmitRequest() {
        // StrBatchId is the id from the create or update reply, so submit targets the record that
        // was just saved.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REF_NO, StrBatchId);
            serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Formats the current time in the device's default time zone as year-month-day, with hyphens
	 * between a four-digit year and two-digit month and day, the same form as the default to-date.
	 */
	public String getCurrentDate() {
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return  sdf.format(date);
	}
	private void showProgressDialog() {
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	/**
	 * hide keeps the dialog attached to the activity, so it can be shown again later; dismiss,
	 * used in the handler, removes it.
	 */
	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.hide();
		}
	}
    /**
     * On releases newer than HONEYCOMB_MR1 the width comes from Display.getSize; older releases
     * use the deprecated Display.getWidth. The value is in pixels.
     */
    public static int getWidth(Context context) {
        int width = 0;
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Works like getWidth, but returns the y size of the same display.
     */
    public static int getHeight(Context context) {
        int height = 0;
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

	/*to get previous data*/
	private void getDetails() {
		// Add mode needs no fetch. View, edit and approve modes request the record by brn_id; the
		// reply reaches setData through message 10. Any other option value sends no request.
		if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
			pDialog.show();
			String refNo = intent.getStringExtra(REF_NO);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(REF_NO, refNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
		}
	}
	/**
	 * Shows a message that can only be closed with OK. A result of 1 also finishes the activity
	 * when OK is tapped; 0 only closes the dialog.
	 */
	private void showDialog(String data, final int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(data).setCancelable(false)
				.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (result == 1) {
							finish();
						}
					}
				});
		AlertDialog alert = builder.show();
		// The message TextView exists only after the dialog has been shown, which is why centering
		// happens after builder.show().
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
    /**
     * Returns the position of the first map in which value appears among its values, or -1 when
     * none matches or the list is empty. For example, with [{a=x}, {b=y}] and value "y" the result
     * is 1.
     */
    public static int getIndexOfValue(String value, ArrayList<HashMap<String, String>> list) {
        int indexFound = 0;
        for (HashMap<String, String> element : list) {
            if (element.containsValue(value)) {
                return indexFound;
            }
            indexFound++;
        }
        indexFound = -1;
        return indexFound;
    }
    //To filter the number of digits
    public class DecimalDigitsInputFilter implements InputFilter
    {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // Each count written into the pattern is one less than the argument. For example,
            // arguments 5 and 3 give at most 4 digits before the point and at most 2 after it.
            mPattern = Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // The match is tested against dest, the field's text before this edit. Returning an
            // empty string drops the typed characters, and returning null keeps them.
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }

    }

    /**RecyclerTouchListener for listening to Recyclerview clicks
     *
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;
        /**
         * Reports single taps on RecyclerView rows to a ClickListener without adding a listener to
         * each row.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returns true, so the detector's onTouchEvent is true only for the up
            // event that ends a single tap; drags and scrolls give false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The row under the touch point is found first. If the touch hits no row, or no
            // listener was given, nothing is reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener !=null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always returns false so that the RecyclerView keeps handling its own scrolling and
            // child touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Receives the tapped row's view and its position as reported by
     * RecyclerView.getChildPosition.
     */
    public interface ClickListener {
        public void onClick(View view, int position);
    }
}
