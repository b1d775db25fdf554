/*
 * Runs a loan collection screen that can create, edit, view or approve one collection record,
 * chosen by the OPTION extra. On creation it starts a chain of requests: product list, then area
 * list, then partner list, then the record's details. Each reply reaches processResponse, which
 * posts a numbered message to handler; the handler fills a spinner and sends the next request.
 * Save and Submit both go through sendData; for Submit, a successful create or update reply
 * triggers a second request that sends the stored result. Each outcome ends in showDialog, which
 * closes the screen after success messages.
 */
package com.cms.loan_transaction;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own consumer for service replies and the TextWatcher for both the amount and
 * tenure fields, so one onTextChanged method serves both.
 */
public class C_4073_51_Loan_Collection extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, TextWatcher {
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Set to this in onCreate and passed to every service call, so every reply arrives in
     * processResponse with the service id that was requested.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private Spinner spinProduct, spinArea, spinPartner;
    private EditText edtCode, edtAmt, edtTenure, edtIntRate,
            edtUnit, edtFreq, edtPeriod, edtPrin, edtInt, edtPayAmt, edtRecvAmt, edtRecvBy, edtPaidDt;
    Button cClose, cSubmit, cSave, btnNone;
    private Button btnApprove, btnReject;
    EditText edtStartDt, edtMatDt, edtBookDt, edtDisbDt, edtDisbBy, edtProcessChg, edtServChg;
    /**
     * Id of the last date icon passed to showDatePickerDialog; onCreateDialog and showDate read it
     * later to pick the listener, the date limit and the target field.
     */
    private int iDatePicID;
    private LinearLayout layRefNo;
    private EditText txtRefNo;
    C_9999_52_Session session;
    ScrollView scrollView;
    Context context;

    /**
     * REF_NO, OPTION and BATCH_ID are intent extra keys, and ADD, EDIT, APPROVE and VIEW are the
     * values OPTION can hold; BATCH_ID is also the JSON key for the batch id in requests and
     * replies.
     */
    private static final String REF_NO = "ref_no", ADD = "add", EDIT = "edit", APPROVE = "approve",
            BATCH_ID = "lrp_id", PRD_ID = "lon_lpd_id";
    public static final String OPTION = "option", VIEW = "view";
    private Intent intent;
    /**
     * strOption is the mode read from the intent; StrBatchId is taken from a create or update
     * reply and shown in those success messages; strAppBatchid comes from the intent in approval
     * mode and is sent with approve or reject.
     */
    private String strOption, StrBatchId, strAppBatchid;
    public static final String SERVICE_CREATE = "407301",
            SERVICE_SUBMIT = "407319",
            SERVICE_UPDATE = "407304", SERVICE_VIEW = "407310", SERVICE_AREA_LIST = "206038",
            SERVICE_PARTNER_LIST = "206008", SERVICE_PRODUCT_LIST = "206037";
    private static final String SERVICE_APPROVE = "407320", SERVICE_REJECT = "407324";
    /**
     * Holds the "result" object of the last successful create or update reply; sendSubmitRequest
     * sends it unchanged as the body of the submit request.
     */
    private JSONObject jsonObject;
    /**
     * Each list holds "id>>name" strings in reply order, with the matching SELECT_ prompt first
     * when the reply has more than one row; spinner positions index straight into these lists.
     */
    private ArrayList<String> arrProduct, arrArea, arrPartner;
    private HashMap<String, String> hashArea, hashPartner;
    /**
     * Maps a product id to its attribute map built by converthash1; setProcessChg reads
     * "processRate" from it and setData reads "prdName".
     */
    private HashMap<String, HashMap<String, String>> hashProduct;
    private JSONArray productJsonArray, areaJsonArray, partnerJsonArray, viewResult;
    /**
     * The SELECT_ strings are prompt entries; strPartner, strProduct and strArea hold the id part
     * of the selected spinner entry, or null while a prompt entry is selected.
     */
    private String SELECT_PRODUCT = "Select Product", SELECT_AREA = "Select Area", SELECT_PARTNER = "Select Partner",
            strPartner, strProduct, DEFAULT = "Default", strArea;
    private ProgressDialog pDialog;
    /**
     * JSON keys for the record's fields, used both when reading the view reply in setData and when
     * building the request body in sendData.
     */
    public static final String AREA_ID = "lon_are_id", AMOUNT = "lon_amt", TENURE = "lon_tenure", CODE = "lon_code",
            INT_RATE = "lon_int_rate", CLOSE_DT = "lon_close_dt", START_DT = "lon_start_dt",
            DISB_BY = "lon_disb_by", DISB_DT = "lon_disb_dt", BOOK_DT = "lon_book_dt", MATURE_DT = "lon_mat_dt",
            PROCESS_CHARGE = "lon_pro_charge", SERVICE_CHARGE = "lon_serv_charge", UNIT_ID = "lon_unit", FREQ_ID = "lon_coll_freq",
            PERIOD = "lrp_period", PAY_DT = "lrp_paid_dt", PRINCIPAL_INT_AMT = "lrp_prin", INT_AMT = "lrp_int",
            INSTALLMENT_AMT = "lrp_amt", RECV_AMT = "lrp_paid_amt", RECV_BY = "lpr_received_by";
    private static final String PART_ID = "lon_par_id";
    /**
     * Created in a field initializer on the main thread, so messages posted from processResponse
     * are handled on the main thread, where views can be changed. Codes: 0 unusable reply, 1
     * saved, 2 save failed, 3 start submit, 4 submitted, 5 submit failed, 10 fill the form, 11
     * updated, 13, 17 and 20 list replies, 15 approved, 16 rejected, 99 server error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                pDialog.dismiss();
                String failure = "No response";
                showDialog(failure, 0);
            } else if (msg.what == 1) {
                pDialog.dismiss();
                String alertMessage = "Loan Collection Record" + "\n" + " Loan Collection has been saved successfully with Ref. No:"
                        + commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
            } else if (msg.what == 2) {
                pDialog.dismiss();
                String failure = "Loan Collection data not saved";
                showDialog(failure, 0);
            } else if (msg.what == 3) {
                // The progress dialog stays up here; it is dismissed once the submit reply arrives
                // as message 4, 5, 0 or 99.
                sendSubmitRequest();
            } else if (msg.what == 4) {
                pDialog.dismiss();
                String alertMessage = "Loan Collection Record" + "\n" + " Loan Collection has been submited successfully with Ref. No:"
                        + commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
            } else if (msg.what == 5) {
                pDialog.dismiss();
                String failure = "Loan Collection data not submited";
                showDialog(failure, 0);
            } else if (msg.what == 10) {
                setData();
                pDialog.dismiss();
            } else if (msg.what == 11) {
                pDialog.dismiss();
                String alertMessage = "Loan Collection Record" + "\n" + " Loan Collection has been updated successfully with Ref. No:"
                        + commonUtils.getRefNo(StrBatchId);
                showDialog(alertMessage, 1);
            } else if (msg.what == 13) {
                // First step of the list chain: the product adapter is set from the stored reply
                // before the area request is sent, so spinners fill in the order product, area,
                // partner.
                arrProduct = convertArray(productJsonArray, SELECT_PRODUCT);
                hashProduct = converthash1(productJsonArray);
                spinProduct.setAdapter(new BaseAda(C_4073_51_Loan_Collection.this, arrProduct));
                getAreaFromServer();
                pDialog.dismiss();
            } else if (msg.what == 17) {
                arrArea = convertArray(areaJsonArray, SELECT_AREA);
                hashArea = converthash(areaJsonArray);
                spinArea.setAdapter(new BaseAda(C_4073_51_Loan_Collection.this, arrArea));
                // The partner request goes out only after the areas are in place, so setData later
                // finds all three lists filled.
                getPartnerList();
                pDialog.dismiss();
            } else if (msg.what == 20) {
                arrPartner = convertArray(partnerJsonArray, SELECT_PARTNER);
                hashPartner = converthash(partnerJsonArray);
                spinPartner.setAdapter(new BaseAda(C_4073_51_Loan_Collection.this, arrPartner));
                // getDetails sends a request only in view, edit and approve modes; in add mode the
                // chain stops after the partners are loaded.
                getDetails();
                pDialog.dismiss();
            }else if (msg.what == 15) {
                pDialog.dismiss();
                String alertMessage = "Loan Collection Record" + "\n" + " Loan Collection has been approved successfully with Ref. No:"
                        + commonUtils.getRefNo(strAppBatchid);
                showDialog(alertMessage, 1);
            }  else if (msg.what == 16) {
                pDialog.dismiss();
                String alertMessage = "Loan Collection Record" + "\n" + " Loan Collection has been rejected successfully with Ref. No:"
                        + commonUtils.getRefNo(strAppBatchid);
                showDialog(alertMessage, 1);
            }else if (msg.what == 99) {
                pDialog.dismiss();
                // Message 99 carries the server's error text under the "error" key, put there by
                // processResponse.
                Bundle b = msg.getData();
                String message = b.getString("error");
                showDialog(message, 0);
            }
        }
    };
    C_9999_57_Common_Utils commonUtils;
    /**
     * Formats the computed processing charge with two decimals; for example 250 becomes "250.00"
     * and 12.5 becomes "12.50".
     */
    NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Set by the Save button (true) and the Submit button (false) before sendData; processResponse
     * reads it to choose between showing the saved or updated message and going on to submit with
     * message 3.
     */
    private boolean boolsave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_collection);
        intent = getIntent();
        this.context = this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView actionBarTV = (TextView) findViewById(R.id.actionbartitle);
        actionBarTV.setText("Loan Collection (New)");

        commonUtils = new C_9999_57_Common_Utils();
        arrProduct = new ArrayList<>();
        hashProduct = new HashMap<>();
        arrArea = new ArrayList<>();
        hashArea = new HashMap<>();
        arrPartner = new ArrayList<>();
        hashPartner = new HashMap<>();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // The session check and the context update are repeated on every button tap and every
        // scroll, keeping the session's context pointed at this activity.
        C_9999_52_Session.check();
        session.setContext(context);
        pDialog.show();
        getProductFromServer();          // getting from server

        edtCode = (EditText) findViewById(R.id.edt_code);
        // Several layout ids do not match the field names: amount uses edt_inv_no, tenure
        // edt_name, interest rate edt_cost and the partner spinner spin_client.
        edtAmt = (EditText) findViewById(R.id.edt_inv_no);
        edtTenure = (EditText) findViewById(R.id.edt_name);
        edtIntRate = (EditText) findViewById(R.id.edt_cost);
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);
        spinPartner = (Spinner) findViewById(R.id.spin_client);
        spinProduct = (Spinner) findViewById(R.id.spin_prd);
        spinArea = (Spinner) findViewById(R.id.spin_area);
        edtUnit = (EditText) findViewById(R.id.edt_unit);
        edtFreq = (EditText) findViewById(R.id.edt_freq);
        edtPeriod = (EditText) findViewById(R.id.edt_period);
        edtPaidDt = (EditText) findViewById(R.id.edt_paid_dt);
        edtPrin = (EditText) findViewById(R.id.edt_prin);
        edtInt = (EditText) findViewById(R.id.edt_int);
        edtPayAmt = (EditText) findViewById(R.id.edt_amt);

        edtRecvAmt = (EditText) findViewById(R.id.edt_recv_amt);
        // Limits the received amount to at most 12 digits before the point and 2 after it; see
        // DecimalDigitsInputFilter.
        edtRecvAmt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});

        edtRecvBy = (EditText) findViewById(R.id.edt_recv_by);

        // Both fields report to this activity; onTextChanged tells them apart and only amount
        // changes recompute the processing charge.
        edtAmt.addTextChangedListener(this);
        edtTenure.addTextChangedListener(this);

        spinPartner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Entries are "id>>name"; StringTokenizer treats each '>' as a delimiter, so the
                // first token is the id, for example "7>>North" gives "7". Choosing the prompt
                // entry clears the id to null.
                String val = arrPartner.get(position);
                if (val.contentEquals(SELECT_PARTNER)) strPartner = null;
                else {
                    StringTokenizer stringTokenizer = new StringTokenizer(val, ">>");
                    strPartner = stringTokenizer.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String val = arrProduct.get(position);
                if (val.contentEquals(SELECT_PRODUCT)) strProduct = null;
                else {
                    StringTokenizer stringTokenizer = new StringTokenizer(val, ">>");
                    strProduct = stringTokenizer.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String val = arrArea.get(position);
                if (val.contentEquals(SELECT_AREA)) strArea = null;
                else {
                    StringTokenizer stringTokenizer = new StringTokenizer(val, ">>");
                    strArea = stringTokenizer.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll);
        SrollTouched stouched = new SrollTouched();
        // Every scroll of the form runs SrollTouched, which repeats the session check.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(stouched);

        btnNone = (Button) findViewById(R.id.btnSample);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Submit needs a non-empty received amount and clears boolsave so that a
                // successful create or update reply continues to the submit request.
                if (edtRecvAmt.getText().toString().length() > 0) {
                    boolsave = false;
                    if (serviceManager.haveNetworkConnection(C_4073_51_Loan_Collection.this)) {
                        sendData();
                    } else {
                        String failure1 = "Network is not available";
                        showDialog(failure1, 0);
                    }
                } else {
                    String failure1 = "Please provide complete data";
                    showDialog(failure1, 0);
                }
            }
        });
        cSave = (Button) findViewById(R.id.mBtnSave);
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Save makes the same check as Submit but sets boolsave, so the reply ends with
                // the saved or updated message and no submit request.
                if (edtRecvAmt.getText().toString().length() > 0) {
                    boolsave = true;
                    if (serviceManager.haveNetworkConnection(C_4073_51_Loan_Collection.this)) {
                        sendData();
                    } else {
                        String failure1 = "Network is not available";
                        showDialog(failure1, 0);
                    }
                } else {
                    String failure1 = "Please provide complete data";
                    showDialog(failure1, 0);
                }
            }
        });
        cClose = (Button) findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);
                finish();
            }
        });

        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        edtProcessChg = (EditText) findViewById(R.id.mEditRemark);
        edtServChg = (EditText) findViewById(R.id.edt_serv_chg);
        edtBookDt = (EditText) findViewById(R.id.edtReportedate);
        edtStartDt = (EditText) findViewById(R.id.edt_st_dt);
        edtMatDt = (EditText) findViewById(R.id.edt_mat_dt);
        edtDisbDt = (EditText) findViewById(R.id.edt_disb_dt);
        edtDisbBy = (EditText) findViewById(R.id.edt_disb_by);


        // On Done or Enter in the service charge field the soft keyboard is toggled and the event
        // is consumed by returning true; other actions return false and keep their default
        // handling.
        edtServChg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (textView != null) {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // The OPTION extra must be present, because strOption is dereferenced right below and in
        // sendData and getDetails.
        strOption = intent.getStringExtra(OPTION);

        LinearLayout llPay = (LinearLayout) findViewById(R.id.ll_recv_amt);
        llPay.setVisibility(View.VISIBLE);

        // The three spinners are disabled here and are not enabled again anywhere in this class;
        // their selection is set by setData from the loaded record.
        spinPartner.setEnabled(false);
        spinProduct.setEnabled(false);
        spinArea.setEnabled(false);

        // Add mode hides the reference number. Edit shows it and fills the receiver from the
        // logged-in user. Any other option disables the inputs and hides the paid-date icon, then
        // view hides Save and Submit while the remaining case shows Approve and Reject.
        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);
            actionBarTV.setText("Loan Collection (New)");
        } else {
            String refNo = intent.getStringExtra(REF_NO);
            txtRefNo.setText(refNo);
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                actionBarTV.setText("Loan Collection (Edit)");
                try {
                    // The user name from the stored credentials becomes the receiver; setData
                    // skips RECV_BY in edit mode so this value is not overwritten.
                    edtRecvBy.setText(C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                edtBookDt.setEnabled(false);
                edtStartDt.setEnabled(false);
                edtDisbDt.setEnabled(false);
                edtDisbBy.setEnabled(false);
                edtMatDt.setEnabled(false);
                edtProcessChg.setEnabled(false);
                edtServChg.setEnabled(false);
                edtAmt.setEnabled(false);
                edtTenure.setEnabled(false);
                edtIntRate.setEnabled(false);
                spinPartner.setEnabled(false);
                spinProduct.setEnabled(false);
                spinArea.setEnabled(false);
                edtUnit.setEnabled(false);
                edtFreq.setEnabled(false);
                edtRecvAmt.setEnabled(false);
                edtRecvBy.setEnabled(false);
                ImageView img = (ImageView) findViewById(R.id.img_paid_dt);
                img.setVisibility(View.GONE);

                if (strOption.contentEquals(VIEW)) {
                    actionBarTV.setText("Loan Collection (View)");
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                } else {
                    actionBarTV.setText("Loan Collection-Approval (View)");
                    // The approval batch id is read once here and used both for the approve or
                    // reject request and in the result message.
                    strAppBatchid = intent.getStringExtra(BATCH_ID);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the batch id; the reply is matched by its service id in
                // processResponse, which turns a "00" status into message 15.
                if (serviceManager.haveNetworkConnection(C_4073_51_Loan_Collection.this)) {          //checking network connection
                    JSONObject obj = new JSONObject();
                    try {
                        showProgressDialog();
                        obj.put(BATCH_ID, strAppBatchid);
                        // The reply arrives in processResponse as SERVICE_APPROVE and
                        // leads to message 15 on success.
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String failure1 = "Network is not available";
                    showDialog(failure1, 0);
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as approve but with SERVICE_REJECT; a "00" reply becomes message 16.
                if (serviceManager.haveNetworkConnection(C_4073_51_Loan_Collection.this)) {          //checking network connection
                    JSONObject obj = new JSONObject();
                    try {
                        showProgressDialog();
                        obj.put(BATCH_ID, strAppBatchid);
                        // The reply arrives in processResponse as SERVICE_REJECT and
                        // leads to message 16 on success.
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String failure1 = "Network is not available";
                    showDialog(failure1, 0);
                }
            }
        });
    }

    /**
     * Computes the processing charge as amount times the product's processRate divided by 100; for
     * example amount 10000 and rate 2.5 give "250.00". A non-numeric amount, an unknown product or
     * a missing rate throws inside the try and the field keeps its old text. Nothing happens while
     * no product is selected or the amount is empty.
     */
    private void setProcessChg() {
        if (strProduct != null) {
            String amt = edtAmt.getText().toString();
            if (amt.length() > 0) {
                try {
                    double rate = Double.parseDouble(hashProduct.get(strProduct).get("processRate"));
                    double value = Double.parseDouble(amt);
                    double result = value * rate / 100;
                    edtProcessChg.setText(formatter.format(result));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the request body from the six payment fields as plain text. Add mode posts it to
     * SERVICE_CREATE; every other mode adds the batch id from the intent and posts to
     * SERVICE_UPDATE. The reply comes back through processResponse.
     */
    private void sendData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(INSTALLMENT_AMT, edtPayAmt.getText().toString());
            obj.put(INT_AMT, edtInt.getText().toString());
            obj.put(PRINCIPAL_INT_AMT, edtPrin.getText().toString());
            obj.put(PAY_DT, edtPaidDt.getText().toString());
            obj.put(RECV_AMT, edtRecvAmt.getText().toString());
            obj.put(RECV_BY, edtRecvBy.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (strOption.contentEquals(ADD)) {
            pDialog.show();
            HashMap<String, String> header = new HashMap<>();
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), header);
        } else {
            pDialog.show();
            try {
                // Update needs the batch id so the server can tell which record to change; a
                // create request has none yet and gets it back in the reply.
                obj.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> header = new HashMap<>();
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), header);
        }
    }

    @Override
    public void processResponse(final JSONObject response, String serviceId) {
        if (response != null) {
            try {
                String status = response.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceId.contentEquals(SERVICE_CREATE)) {
                        // The result object is kept for sendSubmitRequest and its batch id for the
                        // success message, so both are set before the handler runs.
                        jsonObject = response.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);
                        if (boolsave) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (serviceId.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = response.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);
                        if (boolsave) {
                            handler.sendEmptyMessage(11);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (serviceId.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(4);
                    } else if (serviceId.contentEquals(SERVICE_PRODUCT_LIST)) {
                        productJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(13);
                    } else if (serviceId.contentEquals(SERVICE_AREA_LIST)) {
                        areaJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(17);
                    } else if (serviceId.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    } else if (serviceId.contentEquals(SERVICE_VIEW)) {
                        viewResult = response.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    } else if (serviceId.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);
                    }else if (serviceId.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(16);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceId.contentEquals(SERVICE_PRODUCT_LIST)) {
                        // An empty array lets the chain continue: convertArray returns an empty
                        // list, the spinner stays empty and the next list request is still sent.
                        productJsonArray = new JSONArray();
                        handler.sendEmptyMessage(13);
                    } else if (serviceId.contentEquals(SERVICE_AREA_LIST)) {
                        areaJsonArray = new JSONArray();
                        handler.sendEmptyMessage(17);
                    } else if (serviceId.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // A "02" reply without an "error" key throws here and is reported as message 0
                    // by the catch below.
                    String message = response.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", message);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (serviceId.contentEquals(SERVICE_SUBMIT)) {
                    handler.sendEmptyMessage(5);
                } else if (serviceId.contentEquals(SERVICE_CREATE) || serviceId.contentEquals(SERVICE_UPDATE)) {
                    handler.sendEmptyMessage(2);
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
     * Fills the form from the first row of the view reply; the loop goes over every row but only k
     * == 0 is used. Empty values, "0000-00-00" and, for some fields, the text "null" become empty
     * fields. Spinner positions are found by rebuilding "id>>name" and searching the lists. The
     * return value is always 0.
     */
    private int setData() {
        for (int k = 0; k < viewResult.length(); k++) {
            try {
                JSONObject jsonObject = viewResult.getJSONObject(k);
                if (k == 0) {
                    String date = jsonObject.getString(BOOK_DT);
                    if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00")) {
                        edtBookDt.setText(date);
                    } else edtBookDt.setText("");

                    date = jsonObject.getString(START_DT);
                    if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00")) {
                        edtStartDt.setText(date);
                    } else edtStartDt.setText("");

                    date = jsonObject.getString(MATURE_DT);
                    if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00")) {
                        edtMatDt.setText(date);
                    } else edtMatDt.setText("");

                    date = jsonObject.getString(DISB_DT);
                    if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00") && !date.contentEquals("null")) {
                        edtDisbDt.setText(date);
                    } else edtDisbDt.setText("");

                    String intInst = jsonObject.getString(PERIOD);
                    // The period goes through the same empty, "0000-00-00" and "null" checks as
                    // the date fields before it is shown.
                    if (intInst != null && intInst.length() > 0 && !intInst.contentEquals("0000-00-00") && !intInst.contentEquals("null")) {
                        edtPeriod.setText(intInst);
                    } else edtPeriod.setText("");

                    String totalInst = jsonObject.getString(RECV_AMT);
                    // A received amount of "0.00" is shown as an empty field, so the Save and
                    // Submit checks need a value to be entered.
                    if (totalInst != null && totalInst.length() > 0 && !totalInst.contentEquals("0.00") && !totalInst.contentEquals("null")) {
                        edtRecvAmt.setText(totalInst);
                    } else edtRecvAmt.setText("");

                    if(!strOption.contentEquals(EDIT)) {
                        date = jsonObject.getString(RECV_BY);
                        if (date != null && date.length() > 0 && !date.contentEquals("null")) {
                            edtRecvBy.setText(date);
                        } else edtRecvBy.setText("");
                    }

                    date = jsonObject.getString(PAY_DT);
                    if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00")) {
                        edtPaidDt.setText(date);
                    } else edtPaidDt.setText(getCurrentDate());
                    edtCode.setText(jsonObject.getString(CODE));
                    edtProcessChg.setText(jsonObject.getString(PROCESS_CHARGE));
                    edtServChg.setText(jsonObject.getString(SERVICE_CHARGE));
                    // Setting the amount fires onTextChanged, which recomputes the processing
                    // charge from whatever strProduct holds at this point and may replace the
                    // value loaded two lines above.
                    edtAmt.setText(jsonObject.getString(AMOUNT));
                    edtIntRate.setText(jsonObject.getString(INT_RATE));
                    edtTenure.setText(jsonObject.getString(TENURE));
                    strPartner = jsonObject.getString(PART_ID);
                    // The partner name is looked up by id to rebuild the list entry; an unknown id
                    // gives "id>>null", indexOf returns -1 and that value is passed to
                    // setSelection.
                    String hashVal = strPartner + ">>" + hashPartner.get(strPartner);
                    int pos = arrPartner.indexOf(hashVal);
                    spinPartner.setSelection(pos);
                    strProduct = jsonObject.getString(PRD_ID);
                    // If the product id is not present in hashProduct, the name part is null and
                    // indexOf gives -1, as for the partner.
                    HashMap<String, String> prdMap = hashProduct.get(strProduct);
                    hashVal = strProduct + ">>" + (prdMap != null ? prdMap.get("prdName") : null);
                    pos = arrProduct.indexOf(hashVal);
                    spinProduct.setSelection(pos);
                    strArea = jsonObject.getString(AREA_ID);
                    hashVal = strArea + ">>" + hashArea.get(strArea);
                    pos = arrArea.indexOf(hashVal);
                    spinArea.setSelection(pos);
                    edtUnit.setText(jsonObject.getString(UNIT_ID));
                    edtFreq.setText(jsonObject.getString(FREQ_ID));

                    date = jsonObject.getString(DISB_BY);
                    // Disbursed-by is only written when the reply has a value other than "null";
                    // otherwise the field keeps its text.
                    if (date != null && !date.contentEquals("null"))
                        edtDisbBy.setText(date);

                    edtPayAmt.setText(jsonObject.getString(INSTALLMENT_AMT));
                    edtPrin.setText(jsonObject.getString(PRINCIPAL_INT_AMT));
                    edtInt.setText(jsonObject.getString(INT_AMT));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Each row must be an array whose first two elements are id and name; they become "id>>name".
     * The prompt comes first only with two or more rows, so a single row is selected directly and
     * its id is taken at once. A row that cannot be read is logged and skipped.
     */
    private ArrayList<String> convertArray(JSONArray arr, String defValue) {
        ArrayList<String> lst = new ArrayList<String>();
        if (arr.length() > 1)
            lst.add(defValue);
        for (int k = 0; k < arr.length(); k++) {
            try {
                JSONArray jsonArr = arr.getJSONArray(k);
                lst.add(jsonArr.getString(0) + ">>" + jsonArr.getString(1));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        Log.e("Hashvalues", lst.toString());
        return lst;
    }

    /**
     * Builds an id-to-name map from the same rows convertArray uses; a later row with the same id
     * replaces the earlier name.
     */
    private HashMap<String, String> converthash(JSONArray arr) {
        HashMap<String, String> lst = new HashMap<String, String>();
        for (int k = 0; k < arr.length(); k++) {
            try {
                JSONArray jsonArr = arr.getJSONArray(k);
                lst.put(jsonArr.getString(0), jsonArr.getString(1));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        Log.e("Hashvalues", lst.toString());
        return lst;
    }

    /**
     * Reads eleven columns per product row, from id at index 0 to servChg at index 10. A row with
     * fewer elements throws before its map is added, so the whole product is left out rather than
     * stored half-filled. A later row with the same id replaces the earlier one.
     */
    private HashMap<String, HashMap<String, String>> converthash1(JSONArray arr) {
        HashMap<String, HashMap<String, String>> lst = new HashMap<String, HashMap<String, String>>();
        for (int k = 0; k < arr.length(); k++) {
            try {
                JSONArray jsonArr = arr.getJSONArray(k);
                String id = jsonArr.getString(0);
                HashMap<String, String> hashName = new HashMap<String, String>();
                hashName.put("prdName", jsonArr.getString(1));
                hashName.put("fromAmt", jsonArr.getString(2));
                hashName.put("toAmt", jsonArr.getString(3));
                hashName.put("fromTen", jsonArr.getString(4));
                hashName.put("toTen", jsonArr.getString(5));
                hashName.put("unit", jsonArr.getString(6));
                hashName.put("freq", jsonArr.getString(7));
                hashName.put("intRate", jsonArr.getString(8));
                hashName.put("processRate", jsonArr.getString(9));
                hashName.put("servChg", jsonArr.getString(10));
                lst.put(id, hashName);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        Log.e("Hashvalues", lst.toString());
        return lst;
    }

    /**
     * Needs jsonObject from a successful create or update; it is only called from message 3, which
     * processResponse posts right after storing that object.
     */
    private void sendSubmitRequest() {
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    /**
     * Adapter over row maps that shows INSTALLMENT_AMT when a row has a PRINCIPAL_INT_AMT key and
     * the DEFAULT value otherwise.
     */
    class BaseAda1 extends BaseAdapter {
        LayoutInflater inflater;
        byte[] byteimgvw;
        String strtxtvw;
        private ArrayList<HashMap<String, String>> arr;
        private Context context;

        public BaseAda1(Context context, ArrayList<HashMap<String, String>> arr) {
            this.context = context;
            this.arr = new ArrayList<HashMap<String, String>>();
            // The adapter keeps a reference to the caller's list, so it shows that list as it is
            // when the spinner draws.
            this.arr = arr;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, not the map at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView txtview = (TextView) convertView.findViewById(R.id.text1);
            HashMap<String, String> map = new HashMap<String, String>();
            map = arr.get(position);
            String value;
            if (map.containsKey(PRINCIPAL_INT_AMT))
                value = map.get(INSTALLMENT_AMT);
            else value = map.get(DEFAULT);
            txtview.setText(value);
            return convertView;
        }
    }

    /**
     * Spinner adapter over "id>>name" strings that shows only the name part; prompt entries
     * without ">>" are shown as they are. For example "7>>North" shows "North".
     */
    class BaseAda extends BaseAdapter {
        LayoutInflater inflater;
        private ArrayList<String> arr;
        private Context context;

        public BaseAda(Context context, ArrayList<String> arr) {
            this.context = context;
            this.arr = new ArrayList<String>();
            this.arr = arr;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView txtview = (TextView) convertView.findViewById(R.id.text1);
            String value = arr.get(position);
            // Because each '>' is a delimiter, a name that itself contains '>' is shown only up to
            // that character.
            if (value.contains(">>")) {
                StringTokenizer stringTokenizer = new StringTokenizer(value, ">>");
                stringTokenizer.nextToken();
                value = stringTokenizer.nextToken();
            }
            txtview.setText(value);
            return convertView;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int id = s.hashCode();
        if (id == edtAmt.getText().hashCode()) {
            setProcessChg();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Records which date icon was tapped before opening the dialog, because onCreateDialog and
     * showDate read iDatePicID rather than the dialog id. Activity.showDialog keeps a created
     * dialog per id, so each of the ids 100 to 103 gets its picker built once and reused.
     */
    public void showDatePickerDialog(View view) {
        iDatePicID = view.getId();
        if (iDatePicID == R.id.img_sign_date) {
            showDialog(100);
        } else if (iDatePicID == R.id.img_disb_dt) {
            showDialog(101);
        } else if (iDatePicID == R.id.img_paid_dt) {
            showDialog(102);
        } else {
            showDialog(103);
        }
    }

    /**
     * Every picker opens on today's date. The sign-date and disbursement-date pickers cannot go
     * past today, the paid-date picker has no limit, and any other icon gets the start-date
     * listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // create a new DatePickerDialog with values you want to show
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (iDatePicID == R.id.img_sign_date) {
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, year, month, day);
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            return dialog;
        } else if (iDatePicID == R.id.img_disb_dt) {
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, year, month, day);
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            return dialog;
        } else if (iDatePicID == R.id.img_paid_dt) {
            return new DatePickerDialog(this, myDateListenerPayDt, year, month, day);
        }
        return new DatePickerDialog(this, myDateListenerSt, year, month, day);
    }

    // listener to catch event
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            // DatePicker months count from 0; adding 1 here and subtracting it again in showDate
            // gives Calendar its 0-based month back, so March arrives as 2, becomes 3 and is set
            // as 2.
            showDate(year, month + 1, day);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListenerSt = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            showDate(year, month + 1, day);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListenerPayDt = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            showDate(year, month + 1, day);
        }
    };

    // method to show a date
    private void showDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        String str = commonUtils.getDateFormat(cal.getTime());
        if (iDatePicID == R.id.img_st_dt) {
            if (!str.contentEquals(edtStartDt.getText().toString())) {
                edtStartDt.setText(str);
                edtMatDt.setText(null);
            }
        } else if (iDatePicID == R.id.img_disb_dt) {
            edtDisbDt.setText(str);
        } else if (iDatePicID == R.id.img_paid_dt) {
            edtPaidDt.setText(str);
        } else {
            edtBookDt.setText(str);
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd, the same form as the dates checked against
     * "0000-00-00" in setData.
     */
    public String getCurrentDate() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Checking isShowing first keeps a second show call off a dialog that is already open.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * From API level 13 the width comes from Display.getSize; older levels fall back to
     * Display.getWidth.
     */
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // Deprecated
        }
        return width;
    }

    /**
     * Same API level split as getWidth, returning the height.
     */
    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // Deprecated
        }
        return height;
    }

    /**
     * Runs on every scroll change of the form and repeats the session check with this activity as
     * context.
     */
    class SrollTouched implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            C_9999_52_Session.check();
            session.setContext(context);
        }
    }

    /**
     * First request of the load chain; it has no body, and its reply leads through message 13 to
     * the area request. The return value is always 0.
     */
    private int getProductFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_PRODUCT_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private int getAreaFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_AREA_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    /**
     * The partner request asks for type "All"; its reply leads through message 20 to getDetails.
     */
    private int getPartnerList() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), object.toString(), Request.Method.GET);
        return 0;
    }

    /**
     * Requests the record for the batch id in the intent; in add mode nothing is sent, so message
     * 10 and setData never run.
     */
    private void getDetails() {
        if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
            String batchId = intent.getStringExtra(BATCH_ID);
            JSONObject obj = new JSONObject();
            try {
                obj.put(BATCH_ID, batchId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
        }
    }


    /**
     * Shows a message in a dialog that cannot be dismissed without tapping Ok; with n == 1 Ok also
     * finishes the activity, which is how every success message closes the screen. The message
     * view is looked up after show, because the dialog builds its views when shown.
     */
    private void showDialog(String str, final int n) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(str).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (n == 1) {
                            finish();
                        }
                    }

                });

        AlertDialog alert11 = builder1.show();
        TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();
    }

    /**
     * Orders maps by the value stored under one key using String.compareTo; if the first map lacks
     * the key its value is null and compareTo throws.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Returns the position of the first map that holds the value under any key, or -1 for an empty
     * list or no match; for example with "B" only in the second map it returns 1.
     */
    public static int getIndexOfValue(String against, ArrayList<HashMap<String, String>> arr) {

        int k = 0;
        if (arr.size() == 0) {
            return -1;
        } else {
            for (HashMap<String, String> map : arr) {
                if (map.containsValue(against)) {
                    return k;
                } else {
                    k++;

                }
            }
        }

        return -1;
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        /**
         * For (12, 2) the pattern becomes "[0-9]{0,12}+((\.[0-9]{0,2})?)||(\.)?". The empty middle
         * alternative also matches an empty text.
         */
        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The match is run on the text the edit would produce. Returning "" drops the typed
            // input. Returning null accepts it.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // The digit that makes "12.34" into "12.345" fails the pattern and is dropped, as is a
            // 13th digit before the point; "12." and "." are accepted.
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
