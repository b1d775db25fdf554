/*
 * Runs a single form for creating, editing, viewing and approving a loan product record,
 * exchanging JSON with a remote service through C_9999_60_Service_Manager. onCreate wires the
 * views and requests the account-key list. When that list arrives, the principal and interest
 * spinners are filled and, for view, edit and approve, the stored record is fetched and copied
 * into the form. Save and Submit both validate the form, ask the server whether the code is
 * unique, then create or update the record; Submit then chains a submit request. Every reply
 * enters processResponse, which maps it to a numbered message that the Handler turns into the next
 * UI step or request.
 */
package com.cms.product;

import android.app.AlertDialog;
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
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultProcess so that every request sent with consumer set to this activity reports
 * back through processResponse.
 */
public class C_4060_51_Loan_Product extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Session singleton; check() and session.setContext(context) are invoked on creation, on every scroll of
     * the form and on every Save, Submit and Close click.
     */
    C_9999_52_Session session;

    C_9999_57_Common_Utils commonUtils;
    /**
     * Chooses what follows a successful create or update: true stops with the saved or updated
     * message, false continues with a submit request. Save sets it true and Submit sets it false
     * before the uniqueness check goes out, so the value is fixed before the chain starts.
     */
    private boolean boolsave = true;
    /**
     * Service identifiers passed to the service manager; processResponse compares the serviceName
     * it receives against these to pick a branch.
     */
    public static final String SERVICE_CREATE = "406001";
    public static final String SERVICE_ACC_KEY = "206040";
    public static final String SERVICE_UNIQUE_CODE = "209001";
    /**
     * JSON field names of a loan product, used both when building the create/update payload in
     * sendData and when reading a fetched record in setData.
     */
    public static final String CODE="lpd_code";
    public static final String NAME="lpd_name";
    public static final String PROCESS_CHARGE="lpd_process_rate";
    public static final String SERVICE_CHARGE="lpd_serv_charge";

    public static final String AMOUNT_FROM = "lpd_from_amt";
    public static final String AMOUNT_TO = "lpd_to_amt";
    public static final String TENURE_FROM = "lpd_from_tenure";
    public static final String TENURE_TO= "lpd_to_tenure";
    public static final String UNIT_ID =  "lpd_unit_tenure";
    public static final String FREQ_ID = "lpd_coll_freq";
    public static final String INT_RATE = "lpd_int_rate";
    public static final String PRIN_ACC_KEY = "lpd_prin_key";
    public static final String INT_ACC_KEY = "lpd_int_key";
    public static final String SERVICE_UPDATE = "406004";
    /**
     * Intent extra that selects the mode: add, edit, view, or any other value, which onCreate
     * treats as approval.
     */
    public static final String OPTION = "option";
    public static final String SERVICE_SUBMIT = "406019";
    public static final String SERVICE_VIEW = "406010";
    public static final String VIEW = "view";
    private static final String EDIT = "edit";
    private static final String APPROVE = "approve";
    private static final String SERVICE_APPROVE = "406020";
    private static final String SERVICE_REJECT = "406024";
    private static final String ADD = "add";
    private static final String REF_NO = "ref_no";
    /**
     * Record id key, read from the intent extra of the same name and sent as lpd_id in uniqueness,
     * update, view, approve and reject requests; also read back from create and update results.
     */
    private static final String BATCH_ID = "lpd_id";

    /**
     * Launch intent, kept so the option, ref_no and lpd_id extras can be read at different stages
     * of the request chain.
     */
    private Intent intent;

    /**
     * Record id returned by the last create or update; used to build the reference number shown in
     * the saved, updated and submitted messages.
     */
    private String StrBatchId;
    private LinearLayout layRefNo;
    private EditText txtRefNo;


    private Spinner spinCollFreq;
    private Spinner spinPrinAcc,spinIntAcc,spinUnit;
    /**
     * Selected spinner values; null while a placeholder row is selected, which the Save/Submit
     * validation rejects. The account fields hold only the key part of a key>>label row.
     */
    private String strPrinAcc,strIntAcc,strUnit;
    private EditText edtAmtFrom,edtTenureFrom;
    private EditText edtAmtTo,edtTenureTo;
    private EditText edtIntRate;
    EditText edtProcessChg,edtServChg,edtCode,edtName;
    private ArrayList<String> arrFreq;
    /**
     * Placeholder first rows; the selection listeners compare against these to map the placeholder
     * to null.
     */
    private String DEFAULT="Default";
    private String SELECT_FREQUENCY="Select Frequency";
    private String SELECT_UNIT="Select Unit";
    private String SELECT_ACC_KEY="Select Account Key";
    private String strFreq; private ArrayList<String> arrUnit;
    NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Result object of the view service; setData copies its fields into the form.
     */
    private JSONObject viewResult;
    Button cClose,cSubmit,cSave;
    private Button btnApprove,btnReject;

    /**
     * Hidden in view and approval modes together with Save and Submit.
     */
    Button btnNone;

    /**
     * Rows shared by both account spinners, each "key>>label" apart from an optional leading
     * placeholder; replaced wholesale when the account list arrives.
     */
    private ArrayList<String> arrAccKey;
    /**
     * Maps account key to label so setData can rebuild the exact "key>>label" row for a stored
     * key.
     */
    private HashMap<String,String> hashAccKey;
    /**
     * Raw rows from the account-key service, each an inner array of key and label; set to an empty
     * array when that service answers status 01.
     */
    private JSONArray areaJsonArray;


    /**
     * Shows the progress dialog and requests the account keys before most views are looked up; the
     * reply is handled by the Handler, which fills the spinners and dismisses the dialog.
     * Mode-dependent changes to the title, editable fields and visible buttons come after all
     * listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_product);
        intent = getIntent();
        context=C_4060_51_Loan_Product.this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView textView = (TextView) findViewById(R.id.actionbartitle);
        textView.setText("Loan Product (New)");
        commonUtils =new  C_9999_57_Common_Utils();
        arrFreq =new ArrayList<>();
        arrUnit =new ArrayList<>();



        // One non-cancelable dialog serves every request; it is shown when a request is sent and
        // dismissed by the Handler branch that handles the reply.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        arrAccKey =new ArrayList<>();
        hashAccKey =new HashMap<>();
        session=C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);


        // Shown before the account-key request; message 17 dismisses it after the spinners are
        // filled and getDetails has run.
        pDialog.show();
        getAccFromServer();

        edtAmtFrom =(EditText)findViewById(R.id.edt_amt_frm);
        edtTenureFrom =(EditText)findViewById(R.id.edt_ten_frm);
        edtIntRate =(EditText)findViewById(R.id.edt_cost);
        // Limits typing into the interest rate through DecimalDigitsInputFilter, built here with 5
        // integer and 2 fraction digits.
        edtIntRate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});

        btnApprove=findViewById(R.id.btn_approve);
        btnReject=findViewById(R.id.btn_reject);

        spinUnit =(Spinner)findViewById(R.id.spin_unit);
        spinPrinAcc =(Spinner)findViewById(R.id.spin_prin_acc);
        spinIntAcc =(Spinner)findViewById(R.id.spin_int_acc);
        spinCollFreq =(Spinner)findViewById(R.id.spin_coll_freq);
        edtAmtTo =(EditText)findViewById(R.id.edt_amt_to);
        edtTenureTo =(EditText)findViewById(R.id.edt_ten_to);
        arrFreq.clear();
        // Index 0 is the placeholder; setData finds a stored frequency only if its text equals one
        // of these strings exactly.
        arrFreq.add(SELECT_FREQUENCY);arrFreq.add("All Working Days");arrFreq.add("Week Days");arrFreq.add("Daily");arrFreq.add("Weekly");arrFreq.add("Monthly");

        spinCollFreq.setAdapter(new BaseAda(this,arrFreq));

        arrUnit.clear();
        // Index 0 is the placeholder; a stored unit must match one of these strings exactly for
        // setData to select it.
        arrUnit.add(SELECT_UNIT);arrUnit.add("day");arrUnit.add("week");arrUnit.add("month");arrUnit.add("year");

        spinUnit.setAdapter(new BaseAda(this,arrUnit));
        spinUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the chosen row back to its text; the placeholder becomes null so the
                // Save/Submit validation fails until a real unit is picked.
                String unit =arrUnit.get(position);
                if (unit.contentEquals(SELECT_UNIT)){

                    strUnit =null;
                }else {
                    strUnit =unit;
                }





            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinCollFreq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String freq =arrFreq.get(position);
                if (freq.contentEquals(SELECT_FREQUENCY)){

                    strFreq=null;
                }else {
                    strFreq=freq;
                }





            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinPrinAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the arrAccKey field at selection time, so it sees the list built when the
                // account keys arrived, not the empty list present when the listener was attached.
                String key =arrAccKey.get(position);
                if (key.contentEquals(SELECT_ACC_KEY)){
                    strPrinAcc=null;
                }
                else {
                    // StringTokenizer treats each '>' as a delimiter, so a row "K01>>Cash" yields
                    // "K01" then "Cash"; only the first token, the key, is kept.
                    StringTokenizer st = new StringTokenizer(key, ">>");
                    String c = st.nextToken();
                    strPrinAcc = c;
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinIntAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same key extraction as the principal spinner, over the same shared list.
                String key =arrAccKey.get(position);
                if (key.contentEquals(SELECT_ACC_KEY)){
                    strIntAcc =null;
                }
                else {
                    StringTokenizer st = new StringTokenizer(key, ">>");
                    String c = st.nextToken();
                    strIntAcc = c;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        scrollView =(ScrollView)findViewById(R.id.scroll);
        // Re-runs the session calls on every scroll change of the form.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                C_9999_52_Session.check();
                session.setContext(context);


            }
        });
        btnNone=(Button)findViewById(R.id.btnSample);

        cSubmit=(Button)findViewById(R.id.mBtnSubmit);
        // Submit path: validate, check the code is unique, create or update, then submit. It reads
        // edtCode, edtName, edtProcessChg and edtServChg, which are looked up further down in
        // onCreate; this works because a click can only arrive after onCreate has finished.
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                C_9999_52_Session.check();
                session.setContext(context);

                String code =edtCode.getText().toString();
                String name= edtName.getText().toString();
                String amtFrom =edtAmtFrom.getText().toString();
                String tenure =edtTenureFrom.getText().toString();
                String amtTo =edtAmtTo.getText().toString();
                String tenureTo = edtTenureTo.getText().toString();
                String intRate =edtIntRate.getText().toString();
                String processChg=edtProcessChg.getText().toString();
                String servChg=edtServChg.getText().toString();




                // Every text field must be non-empty and all four spinners must be off their
                // placeholder; otherwise the user gets "Please provide complete data".
                if (
                        code.length()>0&& name.length()>0&&
                                strFreq!=null&&strUnit!=null&&
                        strPrinAcc!=null&&strIntAcc!=null&&
                        amtFrom.length()>0&& tenure.length()>0&&
                        amtTo.length()>0&&tenureTo.length()>0&& intRate.length()>0&&
                        processChg.length()>0&& servChg.length()>0){


                    // The ranges are compared as ints: 500 to 1000 passes, equal values pass, 1000
                    // to 500 is refused. Integer.parseInt accepts only whole-number text and
                    // throws NumberFormatException for input such as "500.50".
                    int sign = Integer.parseInt(amtFrom);
                    int sign1 = Integer.parseInt(amtTo);

                    if (sign <= sign1){

                        int tener = Integer.parseInt(tenure);
                        int tener1 = Integer.parseInt(tenureTo);
                        if (tener <= tener1){

                            // Set before the network check so that the create/update reply is
                            // routed to message 3, which sends the submit request.
                            boolsave=false;

                            if (serviceManager.haveNetworkConnection(C_4060_51_Loan_Product.this)) {

                                JSONObject json = new JSONObject();
                                try {


                                    // Uniqueness query asking whether lpd_code already has this
                                    // value. In add mode pkey and pvalue are empty; otherwise they
                                    // carry the record's lpd_id from the intent.
                                    json.put("ser_no", "4060");
                                    json.put("key", CODE);
                                    json.put("value", edtCode.getText().toString());
                                    if (strOption.contentEquals(ADD)){
                                        json.put("pkey", "");
                                        json.put("pvalue", "");


                                    }else {
                                        json.put("pkey", BATCH_ID);
                                        json.put("pvalue", intent.getStringExtra(BATCH_ID));
                                    }

                                    pDialog.show();
                                    // Only the uniqueness check is sent here. sendData runs from
                                    // message 90 once the server answers status 00; other replies
                                    // end in message 91, 99 or 0.
                                    serviceManager.syncProcessPOST(context, consumer, SERVICE_UNIQUE_CODE, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), json.toString(), new HashMap<String, String>());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showDialog("Network is not available", 0);


                            }


                        }else {

                            showDialog("Tenure From should be less than or equal to Tenure To", 0);


                        }


                    }else {

                        showDialog("Amount From should be less than or equal to Amount To", 0);


                    }


                }else {
                    // Also shown when a spinner is still on its placeholder, since those leave the
                    // matching field null.
                    showDialog("Please provide complete data", 0);

                }



            }
        });
        cSave=(Button)findViewById(R.id.mBtnSave);
        // Same validation and uniqueness flow as Submit; the only difference is boolsave set to
        // true, so the chain ends with the saved or updated message instead of a submit.
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                C_9999_52_Session.check();
                session.setContext(context);


                String code =edtCode.getText().toString();
                String name= edtName.getText().toString();


                String amtFrom =edtAmtFrom.getText().toString();
                String tenure =edtTenureFrom.getText().toString();
                String amtTo =edtAmtTo.getText().toString();
                String tenureTo = edtTenureTo.getText().toString();
                String intRate =edtIntRate.getText().toString();
                String processChg=edtProcessChg.getText().toString();
                String servChg=edtServChg.getText().toString();




                if (
                        code.length()>0&& name.length()>0&&
                                strFreq!=null&&strUnit!=null&&
                        strPrinAcc!=null&&strIntAcc!=null&&
                        amtFrom.length()>0&& tenure.length()>0&&
                        amtTo.length()>0&&tenureTo.length()>0&& intRate.length()>0&&
                        processChg.length()>0&& servChg.length()>0){


                    int sign = Integer.parseInt(amtFrom);
                    int sign1 = Integer.parseInt(amtTo);

                    if (sign <= sign1){

                        int tener = Integer.parseInt(tenure);

                        int tener1 = Integer.parseInt(tenureTo);
                        if (tener <= tener1){

                            if (serviceManager.haveNetworkConnection(C_4060_51_Loan_Product.this)) {
                                // Set only once the network is available, but still before the
                                // request goes out, which is all processResponse needs.
                                boolsave=true;
                                JSONObject json = new JSONObject();
                                try {


                                    json.put("ser_no", "4060");
                                    json.put("key", CODE);
                                    json.put("value", edtCode.getText().toString());
                                    if (strOption.contentEquals(ADD)){
                                        json.put("pkey", "");
                                        json.put("pvalue", "");


                                    }else {
                                        json.put("pkey", BATCH_ID);
                                        json.put("pvalue",intent.getStringExtra(BATCH_ID));
                                    }

                                    pDialog.show();
                                    serviceManager.syncProcessPOST(context, consumer, SERVICE_UNIQUE_CODE, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), json.toString(), new HashMap<String, String>());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                            } else {
                                showDialog("Network is not available", 0);


                            }



                        }else {

                            showDialog("Tenure From should be less than or equal to Tenure To", 0);


                        }


                    }else {

                        showDialog("Amount From should be less than or equal to Amount To", 0);


                    }


                }else {
                    showDialog("Please provide complete data", 0);

                }


            }
        });
        cClose=(Button)findViewById(R.id.mBtnClose);
        // Runs the session calls before closing the screen.
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                C_9999_52_Session.check();
                session.setContext(context);
                finish();

            }
        });



        txtRefNo =(EditText)findViewById(R.id.txt_ref_no);
        layRefNo =(LinearLayout) findViewById(R.id.lay_ref_no);

        // The processing charge uses the mEditRemark view; its filter gets 5 integer digits while
        // the service charge filter gets 10.
        edtProcessChg=(EditText)findViewById(R.id.mEditRemark);
        edtProcessChg.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
        edtServChg=(EditText)findViewById(R.id.edt_serv_chg);
        edtServChg.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10,2)});
        edtCode=(EditText)findViewById(R.id.edt_code);

        edtName=(EditText)findViewById(R.id.edt_name);

        // Done, or Enter on key-down, toggles the soft keyboard and consumes the event; any other
        // action returns false and is handled normally.
        edtServChg.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return true;
                }
                return false;
            }
        });


        // Read after all listeners exist; the extra has to be present, because contentEquals is
        // called on it here and in the click, sendData and getDetails paths.
        strOption=intent.getStringExtra(OPTION);

        // Add hides the reference-number row; every other mode shows the ref_no extra there.
        if (strOption.contentEquals(ADD)){
            layRefNo.setVisibility(View.GONE);
            textView.setText("Loan Product (New)");



        }else {

            String strRef = intent.getStringExtra(REF_NO);
            txtRefNo.setText(strRef);
            layRefNo.setVisibility(View.VISIBLE);

            if (strOption.contentEquals(EDIT)){
                textView.setText("Loan Product (Edit)");
            }else {

                // Every mode other than add and edit makes all inputs read-only, including the
                // spinners, so their values come only from setData.
                edtCode.setEnabled(false);
                edtName.setEnabled(false);

                edtProcessChg.setEnabled(false);
                edtServChg.setEnabled(false);
                edtAmtFrom.setEnabled(false);
                edtTenureFrom.setEnabled(false);
                edtIntRate.setEnabled(false);

                spinUnit.setEnabled(false);
                spinPrinAcc.setEnabled(false);
                spinIntAcc.setEnabled(false);
                spinCollFreq.setEnabled(false);
                edtAmtTo.setEnabled(false);
                edtTenureTo.setEnabled(false);

                if (strOption.contentEquals(VIEW)){


                    textView.setText("Loan Product (View)");
                    // Save becomes INVISIBLE and keeps its space, while Submit is GONE.
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);

                }
                else {

                    textView.setText("Loan Product-Approval (View)");
                    // Approval mode keeps this id for both approve and reject requests and for
                    // their result messages.
                    strAppBatchid =intent.getStringExtra(BATCH_ID);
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
                // Approve sends only lpd_id to the approve service; success arrives as message 15.
                if (serviceManager.haveNetworkConnection(C_4060_51_Loan_Product.this)) {

                    JSONObject json = new JSONObject();
                    try {

                        showProgressDialog();
                        json.put(BATCH_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer,SERVICE_APPROVE, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), json.toString(), Request.Method.GET);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    showDialog("Network is not available", 0);


                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject sends only lpd_id to the reject service; success arrives as message 16.
                if (serviceManager.haveNetworkConnection(C_4060_51_Loan_Product.this)) {

                    JSONObject json = new JSONObject();
                    try {


                        showProgressDialog();
                        json.put(BATCH_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), json.toString(), Request.Method.GET);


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
     * Called from message 90 after the code is confirmed unique. Builds the full record from the
     * text fields and spinner values; add mode goes to the create service, and every other mode
     * adds lpd_id from the intent and goes to the update service. The spinner values are non-null
     * here because both click handlers checked them, and JSONObject.put with a null value would
     * drop the key.
     */
    private void sendData() {

        JSONObject json=new JSONObject();
        try {
            json.put(AMOUNT_FROM, edtAmtFrom.getText().toString());
            json.put(TENURE_FROM, edtTenureFrom.getText().toString());
            json.put(UNIT_ID, strUnit);
            json.put(FREQ_ID, strFreq);
            json.put(PRIN_ACC_KEY, strPrinAcc);
            json.put(INT_ACC_KEY, strIntAcc);
            json.put(AMOUNT_TO, edtAmtTo.getText().toString());
            json.put(TENURE_TO, edtTenureTo.getText().toString());
            json.put(INT_RATE, edtIntRate.getText().toString());
            json.put(CODE, edtCode.getText().toString());
            json.put(NAME, edtName.getText().toString());
            json.put(PROCESS_CHARGE, edtProcessChg.getText().toString());
            json.put(SERVICE_CHARGE, edtServChg.getText().toString());



        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (strOption.contentEquals(ADD)){

            // Shown again because message 90 dismissed it just before calling sendData.
            pDialog.show();
            serviceManager.syncProcessPOST(context, consumer,SERVICE_CREATE, serviceManager.RRR,serviceManager.CREDENTIALS.toString(),json.toString(),new HashMap<String, String>());

        }else {
            pDialog.show();
            try {
                json.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            serviceManager.syncProcessPOST(context, consumer,SERVICE_UPDATE, serviceManager.RRR,serviceManager.CREDENTIALS.toString(),json.toString(),new HashMap<String, String>());

        }

    }


    /**
     * Always this activity; passed with every request so replies come back to processResponse.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;
    Context context;

    /**
     * Result object of the last create or update; sendSubmitRequest sends it unchanged as the
     * submit payload.
     */
    private JSONObject jsonObject;
    private ProgressDialog pDialog;


    ScrollView scrollView;


    /**
     * Turns a service reply into a Handler message so the UI work runs in handleMessage. Status 00
     * selects the success message for the service; 01 gives the account spinners an empty list and
     * maps everything else to message 0; 02 forwards the server's error text as message 99. Any
     * other status maps per service to 5, 2, 91 or 0, and a null reply or any exception while
     * reading it also yields message 0.
     */
    public void processResponse(JSONObject obj, String serviceName) {

        if (obj != null) {
            try {
                String status = obj.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceName.contentEquals(SERVICE_CREATE)) {

                        jsonObject = obj.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);

                        // Save ends with message 1 and the saved text; Submit gets message 3,
                        // which sends the submit request.
                        if (boolsave){

                            handler.sendEmptyMessage(1);
                        }else {

                            handler.sendEmptyMessage(3);
                        }

                    }


                    else if (serviceName.contentEquals(SERVICE_UPDATE)) {

                        jsonObject = obj.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);
                        if (boolsave){
                            // Save ends with message 11 and the updated text; Submit continues
                            // through message 3 as for create.
                            handler.sendEmptyMessage(11);

                        }else {

                            handler.sendEmptyMessage(3);
                        }




                    }

                    else if (serviceName.contentEquals(SERVICE_UNIQUE_CODE)) {

                        // The code is free: message 90 dismisses the dialog and runs sendData.
                        handler.sendEmptyMessage(90);


                    }else if (serviceName.contentEquals(SERVICE_SUBMIT)) {


                        handler.sendEmptyMessage(4);

                    } else if (serviceName.contentEquals(SERVICE_ACC_KEY)) {

                        // Rows are kept in a field because the Handler builds the spinner lists
                        // from them.
                        areaJsonArray = obj.getJSONArray("result");

                        handler.sendEmptyMessage(17);





                    }




                    else if (serviceName.contentEquals(SERVICE_VIEW)) {

                        viewResult = obj.getJSONObject("result");

                        handler.sendEmptyMessage(10);





                    }else if (serviceName.contentEquals(SERVICE_APPROVE)) {


                        handler.sendEmptyMessage(15);

                    }
                    else if (serviceName.contentEquals(SERVICE_REJECT)) {


                        handler.sendEmptyMessage(16);

                    }

                } else if (status.contentEquals("01")) {

                    if (serviceName.contentEquals(SERVICE_ACC_KEY)){

                        // A 01 reply to the account-key request still fills the spinners, with no
                        // rows, and still goes on to getDetails.
                        areaJsonArray = new JSONArray();

                        handler.sendEmptyMessage(17);

                    }else {

                        handler.sendEmptyMessage(0);
                    }



                }else if (status.contentEquals("02")) {

                    // The error text is carried in the message bundle and shown exactly as
                    // received.
                    String isid_err = obj.getString("error");

                    Bundle bundle = new Bundle();
                    bundle.putString("error", isid_err);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                }
                else if (serviceName.contentEquals(SERVICE_SUBMIT)){

                    handler.sendEmptyMessage(5);
                }

                else if (serviceName.contentEquals(SERVICE_CREATE)||serviceName.contentEquals(SERVICE_UPDATE)) {

                    handler.sendEmptyMessage(2);
                }

                else if (serviceName.contentEquals(SERVICE_UNIQUE_CODE)) {

                    handler.sendEmptyMessage(91);
                }





                else {
                    handler.sendEmptyMessage(0);
                }



            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }

        }
        else {
            handler.sendEmptyMessage(0);
        }



    }
    /**
     * Created with the activity, so it runs on that thread. Messages: 0 no response; 1, 11 and 4
     * saved, updated and submitted; 2 and 5 save or submit failed; 3 submit after create/update;
     * 10 fill the form; 17 fill the account spinners; 15 and 16 approved or rejected; 90 code
     * free; 91 code taken; 99 server error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {



                pDialog.dismiss();

                showDialog("No response", 0);

            } else if (msg.what == 1) {


                pDialog.dismiss();
                // Ref. No is derived from the returned lpd_id by commonUtils.getRefNo; dialog code
                // 1 closes the screen once Ok is pressed.
                String meg = "Loan Product Record\n Loan Product has been saved successfully with Ref. No:" + ""+commonUtils.getRefNo(StrBatchId);
                showDialog(meg, 1);




            }

            else if (msg.what == 2) {



                pDialog.dismiss();
                showDialog("Loan Product data not saved", 0);



            }

            else  if (msg.what == 3) {

                // Leaves the progress dialog showing, because the submit request continues the
                // same operation and message 4 or 5 dismisses it.
                sendSubmitRequest();




            }else  if (msg.what == 4) {

                pDialog.dismiss();
                String meg = "Loan Product Record\n Loan Product has been submited successfully with Ref. No:" + ""+commonUtils.getRefNo(StrBatchId);
                showDialog(meg, 1);




            }

            else if (msg.what == 5) {



                pDialog.dismiss();
                showDialog("Loan Product data not submited", 0);



            }else if (msg.what == 10) {

                // setData runs before the dismiss, so the form is already filled when the dialog
                // goes away.
                setData();



                pDialog.dismiss();



            }
            else if (msg.what == 11) {


                pDialog.dismiss();
                String meg = "Loan Product Record\n Loan Product has been updated successfully with Ref. No:" + ""+commonUtils.getRefNo(StrBatchId);
                showDialog(meg, 1);




            }
            else if (msg.what == 17) {

                // Both spinners get a fresh adapter over the same new list. The list must be in
                // place before getDetails, because setData later looks up stored account keys in
                // it.
                arrAccKey =convertArray(areaJsonArray,SELECT_ACC_KEY);
                hashAccKey =converthash(areaJsonArray);
                spinPrinAcc.setAdapter(new BaseAda(C_4060_51_Loan_Product.this,arrAccKey));
                spinIntAcc.setAdapter(new BaseAda(C_4060_51_Loan_Product.this,arrAccKey));


                // For view, edit and approve this requests the stored record, whose reply as
                // message 10 fills the form.
                getDetails();
                pDialog.dismiss();






            }
            else if (msg.what == 15) {



                pDialog.dismiss();
                // Uses the approval id from the intent, not StrBatchId, because approve and reject
                // return no record id.
                String meg = "Loan Product Record\n Loan Product has been approved successfully with Ref. No:" + ""+commonUtils.getRefNo(strAppBatchid);
                showDialog(meg, 1);



            }

            else if (msg.what == 16) {



                pDialog.dismiss();
                String meg = "Loan Product Record\n Loan Product has been rejected successfully with Ref. No:" + ""+commonUtils.getRefNo(strAppBatchid);
                showDialog(meg, 1);
            }


            else if (msg.what == 90) {

                pDialog.dismiss();
                // The dialog is dismissed first and sendData shows it again for the create or
                // update request.
                sendData();

            }
            else if (msg.what == 91) {


                pDialog.dismiss();
                showDialog("Code already exists",0);

            }
            else if (msg.what == 99) {


                pDialog.dismiss();
                Bundle bundle = msg.getData();
                String obj_err = bundle.getString("error");
                showDialog(obj_err,0);

            }

        }
    };



    /**
     * Copies the fetched record into the form, then positions each spinner by looking up the
     * stored text. Unit and frequency must match a list entry exactly, and account keys are turned
     * back into "key>>label" through hashAccKey. A missing field throws JSONException, which is
     * logged and leaves the remaining fields unset. Always returns 0.
     */
    private int setData() {
        try {


            edtCode.setText(viewResult.getString(CODE));
            edtName.setText(viewResult.getString(NAME));


            edtProcessChg.setText(viewResult.getString(PROCESS_CHARGE));
            edtServChg.setText((viewResult.getString(SERVICE_CHARGE)));
            edtAmtFrom.setText(viewResult.getString(AMOUNT_FROM));
            edtIntRate.setText(viewResult.getString(INT_RATE));
            edtTenureFrom.setText(viewResult.getString(TENURE_FROM));
            // The string fields are assigned directly, so they hold the stored values even before
            // the spinners report a selection.
            strUnit =viewResult.getString(UNIT_ID);
            // indexOf gives -1 when the stored text is not one of the list entries.
            int posFreq = arrUnit.indexOf(strUnit);

            spinUnit.setSelection(posFreq);

            strFreq =viewResult.getString(FREQ_ID);
            int posUnit = arrFreq.indexOf(strFreq);

            spinCollFreq.setSelection(posUnit);
            strPrinAcc =viewResult.getString(PRIN_ACC_KEY);



            // Example: stored key K01 with hashAccKey mapping K01 to Cash looks up "K01>>Cash". A
            // key absent from the account list builds "K01>>null", which is not found.
            int posPrinAcc = arrAccKey.indexOf(strPrinAcc +">>"+ hashAccKey.get(strPrinAcc));
            spinPrinAcc.setSelection(posPrinAcc);



            strIntAcc =viewResult.getString(INT_ACC_KEY);
            int posIntAcc = arrAccKey.indexOf(strIntAcc +">>"+ hashAccKey.get(strIntAcc));
            spinIntAcc.setSelection(posIntAcc);
            edtAmtTo.setText(viewResult.getString(AMOUNT_TO));
            edtTenureTo.setText(viewResult.getString(TENURE_TO));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;

    }



    /**
     * Turns rows of key and label into "key>>label" strings. The placeholder is added only when
     * there are at least two rows: with one row that account sits at position 0 and is selected
     * directly, and with none the list is empty. A row that is not an array holding a key and a
     * label is logged and skipped.
     */
    private ArrayList<String> convertArray(JSONArray array,String strValue){
        ArrayList<String> arr =new ArrayList<String>();
        if (array.length()>1) {
            arr.add(strValue);
        }


        for(int i =0;i<array.length();i++){

            JSONArray localJSONArray = null;
            try {
                localJSONArray = array.getJSONArray(i);
                String value=localJSONArray.getString(0)+">>"+localJSONArray.getString(1);
                arr.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",arr.toString());

        return arr;
    }
    /**
     * Same rows as convertArray, keyed by account key with the label as value; a repeated key
     * keeps its last label.
     */
    private HashMap<String,String> converthash(JSONArray area) {

        HashMap<String,String> hash =new HashMap<String,String>();
        for(int i =0;i<area.length();i++){

            JSONArray localJSONArray = null;
            try {
                localJSONArray = area.getJSONArray(i);
                hash.put(localJSONArray.getString(0),localJSONArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",hash.toString());

        return hash;




    }
    private HashMap<String,HashMap<String,String>> converthash1(JSONArray area) {


        HashMap<String,HashMap<String,String>> hash =new HashMap<String,HashMap<String,String>>();
        for(int i =0;i<area.length();i++){

            JSONArray localJSONArray = null;
            try {
                localJSONArray = area.getJSONArray(i);
                String key =localJSONArray.getString(0);


                HashMap<String,String> value =new HashMap<String,String>();
                value.put("prdName",localJSONArray.getString(1));
                value.put("fromAmt",localJSONArray.getString(2));
                value.put("toAmt",localJSONArray.getString(3));
                value.put("fromTen",localJSONArray.getString(4));
                value.put("toTen",localJSONArray.getString(5));
                value.put("unit",localJSONArray.getString(6));
                value.put("freq",localJSONArray.getString(7));
                value.put("intRate",localJSONArray.getString(8));
                value.put("processRate",localJSONArray.getString(9));
                value.put("servChg",localJSONArray.getString(10));





                hash.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",hash.toString());

        return hash;




    }
    /**
     * Sends the create or update result object that processResponse stored in jsonObject to the
     * submit service; success arrives as message 4.
     */
    private void sendSubmitRequest() {
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);


    }


    private int iDatePicID;

    /**
     * Shows a non-cancelable message with a single Ok button. Code 1 finishes the activity after
     * Ok and follows successful operations; code 0 leaves the form open for correction.
     */
    private void showDialog(String action, final int code) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(action)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        if (code == 1)
                            finish();


                    }
                });
        AlertDialog alert = builder.show();
        // The message view is looked up after show, because the dialog's views exist only once it
        // has been shown; its text is then centered.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();

    }

    public void showDatePickerDialog(View v) {

        iDatePicID = v.getId();
        if (iDatePicID == R.id.img_sign_date) {
            showDialog(100);
        } else {
            showDialog(101);
        }

    }



    /**
     * Guarded so that approve and reject do not show an already visible dialog a second time.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }




    private String strOption;

    private String strAppBatchid;

    /**
     * Any implementing class will be able to receive the events from the RecyclerView
     * using this simple interface
     */
    public interface ClickListener {
        void onClick(View view, int position);

    }

    /**
     * Reports single taps on RecyclerView items to a ClickListener, with the tapped child and its
     * adapter position, without consuming any touch.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener callback) {
            this.clickListener = callback;

            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only on the finger-up that ends a tap, so scroll gestures never trigger the
            // callback.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }


            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
                clickListener.onClick(child, recyclerView.getChildPosition(child));

            // Returning false leaves every event to the RecyclerView and its children, so
            // scrolling and child clicks still work.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }


    /**
     * Width in pixels of the default display. API levels above 12 use Display.getSize; older
     * levels fall back to the deprecated getWidth.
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
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    /**
     * Height in pixels of the default display, using the same API-level split as getWidth.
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
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    /**
     * Requests the account-key list with no payload; the reply arrives as message 17, for status
     * 00 and also for 01. Always returns 0.
     */
    private int getAccFromServer() {


        serviceManager.syncProcess(consumer, SERVICE_ACC_KEY, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }



    /**
     * Only view, edit and approve fetch an existing record; add sends nothing, so the form stays
     * empty. The id comes from the lpd_id intent extra.
     */
    private void getDetails() {

        if (strOption.contentEquals(VIEW)||strOption.contentEquals(EDIT)||strOption.contentEquals(APPROVE)) {
            String outletid = intent.getStringExtra(BATCH_ID);
            JSONObject isidObj = new JSONObject();
            try {
                isidObj.put(BATCH_ID, outletid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, serviceManager.RRR, serviceManager.CREDENTIALS.toString(), isidObj.toString(), Request.Method.GET);


        }
    }





    /**
     * Spinner adapter over a list of strings. It keeps a reference to the caller's list, so the
     * selection listeners and this adapter index the same rows.
     */
    class BaseAda extends BaseAdapter {
        LayoutInflater layoutInflater;
        private Context context;
        private ArrayList<String> arr;

        public BaseAda(Context c, ArrayList<String> arr) {
            this.context = c;
            this.arr = new ArrayList<String>();
            this.arr = arr;
            layoutInflater = LayoutInflater.from(context);


        }


        @Override
        public int getCount() {
            return this.arr.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the string; the listeners in this class read the
            // lists directly by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when the spinner passes no view to reuse.
            if (convertView == null)
                convertView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
            TextView t1 = (TextView) convertView.findViewById(R.id.text1);
            String ab = arr.get(position);
            // "key>>label" entries show only the label
            if(ab.contains(">>")) {
                StringTokenizer st = new StringTokenizer(ab, ">>");
                st.nextToken();
                ab =st.nextToken();
            }
            t1.setText(ab);
            return convertView;
        }
    }

    /**
     * Linear search returning the index of the first map that holds item among its values. For
     * item "A" in [{x=B}, {y=A}] it returns 1, and it returns -1 when no map contains the item.
     */
    public static int getIndexOfValue(String item, ArrayList<HashMap<String, String>> itemList)

    {
        int pos = 0;

        for (HashMap<String, String> labour : itemList) {
            if (labour.containsValue(item)) {
                return pos;
            }
            pos++;
        }

        return -1;

    }
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        /**
         * Builds the pattern from each count: (5, 2) gives
         * "[0-9]{0,5}+((\.[0-9]{0,2})?)||(\.)?".
         */
        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0,"+digitsBeforeZero+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Matches the text the field would hold after this change against the pattern. On a
            // mismatch the empty string replaces the incoming characters, so they are dropped;
            // returning null keeps them as typed.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher=mPattern.matcher(result);
            if(!matcher.matches())
                return "";
            return null;
        }

    }
}
