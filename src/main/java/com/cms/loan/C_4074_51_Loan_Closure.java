/*
 * Shows one loan record read-only and lets the user mark it for pre-closure, save or submit that
 * closure, or approve or reject it, depending on the option extra in the launching intent.
 * onCreate binds the widgets and starts a chain of service calls: product list, then area list,
 * then partner list, then the record itself for every option but add. Each reply reaches
 * processResponse, which stores the payload in a field and posts a numbered message to handler;
 * the matching branch fills a spinner or the form and fires the next call. Save and submit post a
 * JSON array built from the repayment rows in hashSelectedItem, headed by an object that carries
 * the closure type and date. boolsave decides whether a successful save goes on to the submit
 * call, and success dialogs finish the activity.
 */
package com.cms.loan;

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
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.GestureDetector;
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
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the consumer for every service call, so all replies come back through processResponse.
 * It also watches the amount and tenure fields, so one onTextChanged handles edits to both.
 */
public class C_4074_51_Loan_Closure extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess,TextWatcher {
    /**
     * Service codes are passed to syncProcess or syncProcessPOST and compared again in
     * processResponse to route each reply. A code used for a request needs a matching branch
     * there, or its success is dropped and only failures show a dialog.
     */
    public static final String SERVICE_CREATE = "407401";
    public static final String SERVICE_PRODUCT_LIST = "206037";
    public static final String SERVICE_VIEW = "407410";
    public static final String SERVICE_AREA_LIST = "206038";
    public static final String SERVICE_PARTNER_LIST = "206008";
    public static final String SERVICE_LOAN_SCHEDULE = "206039";
    private static final String SERVICE_APPROVE = "407420";
    private static final String SERVICE_REJECT = "407424";
    public static final String SERVICE_SUBMIT = "407419";

    public static final String SERVICE_UPDATE = "407404";

    // Mapping table json
    public static final String AREA_ID = "lon_are_id";
    /**
     * sendData adds TYPE_ID and CLOSE_DT to the header object of the outgoing array. setData reads
     * them, along with the other lon_* keys, from the view reply.
     */
    public static final String TYPE_ID = "close_typ";
    public static final String UNIT_ID = "lon_unit";
    public static final String FREQ_ID = "lon_coll_freq";
    /**
     * The four lrp_* keys are the fields of one repayment row. setLoanSchedule and setData copy
     * them into hashSelectedItem, setList shows them, and convertArray turns each map back into a
     * JSON object with the same keys.
     */
    public static final String INSTALLMENT_AMT = "lrp_amt";
    public static final String PERIOD = "lrp_period";
    public static final String PRINCIPAL_INT_AMT = "lrp_prin";
    public static final String INT_AMT = "lrp_int";

    /**
     * Date keys are read by setData from the first element of the view reply. The schedule request
     * sends START_DT, and setLoanSchedule reads MATURE_DT from the schedule reply.
     */
    public static final String CLOSE_DT = "lon_close_dt";
    public static final String DISB_BY = "lon_disb_by";
    public static final String DISB_DT = "lon_disb_dt";
    public static final String START_DT = "lon_start_dt";
    public static final String MATURE_DT = "lon_mat_dt";
    public static final String BOOK_DT = "lon_book_dt";
    public static final String SERVICE_CHARGE = "lon_serv_charge";
    public static final String INT_RATE = "lon_int_rate";
    public static final String TENURE = "lon_tenure";
    public static final String AMOUNT = "lon_amt";
    public static final String STATUS = "lon_status";
    public static final String PROCESS_CHARGE = "lon_pro_charge";
    public static final String CODE = "lon_code";
    /**
     * OPTION names the intent extra whose value (ADD, EDIT, VIEW or APPROVE) picks the layout in
     * onCreate and decides in getDetails whether the record is fetched. onCreate compares it with
     * contentEquals, so the launching intent must supply it.
     */
    public static final String OPTION = "option";
    /**
     * REF_NO is shown in txtRefNo for every option except add. BATCH_ID is used both as an intent
     * extra key and as the JSON key of the record id in requests and replies.
     */
    private static final String REF_NO = "ref_no";
    private static final String PART_ID = "lon_par_id";
    private static final String PRD_ID = "lon_lpd_id";
    private static final String BATCH_ID = "lon_id";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String APPROVE = "approve";
    ScrollView scrollView;
    Context context;
    C_9999_52_Session session;
    private Intent intent;
    C_9999_57_Common_Utils commonUtils;
    private C_9999_60_Service_Manager serviceManager;
    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private Spinner spinArea, spinType;
    private Spinner spinProduct,spinPartner;
    private Button btnApprove;
    private Button btnReject;
    /**
     * Each spinner list holds entries of the form "id>>name", preceded by a prompt when the server
     * returned more than one row. The matching hash maps an id to its name; for products it maps
     * to a map of the product's limits and rates.
     */
    private ArrayList<String> arrProduct;
    private HashMap<String,HashMap<String,String>> hashProduct;
    private ArrayList<String> arrArea;
    private HashMap<String,String> hashArea;
    private ArrayList<String> arrPartner;
    private HashMap<String,String> hashPartner;
    private ArrayList<String> arrType;
    /**
     * Repayment rows currently shown, one map per period keyed by the lrp_* constants. It is
     * filled by setLoanSchedule or setData, cleared when the amount, tenure or start date changes,
     * and sent by sendData.
     */
    private ArrayList<HashMap<String, String>> hashSelectedItem;
    private EditText edtTenure, edtAmt, edtIntRate, edtUnit, edtFreq,txtRefNo;

    /**
     * DEFAULT is the fallback key that BaseAda1 shows when a row has no principal amount.
     */
    private String DEFAULT ="Default";
    /**
     * The prompt strings are inserted by convertArray as the first spinner entry. The item
     * listeners compare against them to reset the selected id to null.
     */
    private String SELECT_PRODUCT="Select Product";
    private String SELECT_AREA = "Select Area";
    private String SELECT_PARTNER = "Select Partner";
    private String SELECT_TYPE = "Select Type";
    /**
     * strArea, strProduct and strPartner hold the id (the text before ">>") of the current spinner
     * choice, or null while the prompt is chosen; strType holds "Pre" or "Partial" or null.
     * strAppBatchid is read from the intent only in the approval layout and is sent by approve and
     * reject.
     */
    private String strOption,strArea,strProduct,strPartner,strType,strAppBatchid;
    private LinearLayout rowsLayout,layRefNo;
    /**
     * isGenerate becomes true once setList has drawn rows. The next edit of amount or tenure then
     * clears the rows and resets it.
     */
    private boolean isGenerate = false;
    /**
     * Record id from the last create or update reply, shown through getRefNo in the saved, updated
     * and submitted messages.
     */
    private String StrBatchId;
    /**
     * Outgoing payload, rebuilt from hashSelectedItem on every sendData call.
     */
    private JSONArray jsonArray;
    /**
     * Holds the "result" object of the last successful create or update. sendSubmitRequest sends
     * it as the submit body, so submit only works after a save reply has set it.
     */
    private JSONObject jsonObject;
    Button cSave;
    EditText edtCloseDt;
    EditText edtDisbDt;
    EditText edtDisbBy;
    EditText edtMatDt;
    EditText edtStartDt;
    EditText edtBookDt;
    EditText edtProcessChg;
    EditText edtServChg;
    Button  cClose,btnNone,cSubmit;
    /**
     * Raw list and record payloads. processResponse stores them before posting a message, and the
     * handler branches convert them on the main thread.
     */
    private JSONArray productJsonArray;
    private JSONObject loanScheJson;
    private JSONArray areaJsonArray,viewResult,partnerJsonArray;
    private ImageView imgBookDt,imgStartDt,imgMatDt,imgDisbDt,imgCloseDt;
    /**
     * Id of the view that opened the date picker, set by showDatePickerDialog and read later by
     * onCreateDialog and showDate to pick the target field.
     */
    private int iDatePicID;
    private TextView edtCode;
    private TextView btnGenerate;
    /**
     * True for Save, false for Submit. processResponse reads it after a create or update succeeds
     * to choose between the saved message (1 or 11) and the submit request (3).
     */
    private boolean boolsave=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_creation);
        intent = getIntent();
        context = this;

        // Replaces the default action bar with a custom layout whose title view is set below and
        // changed again per option.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        TextView txtActionTitle = (TextView) findViewById(R.id.actionbartitle);
        txtActionTitle.setText("Loan Closure (New)");

        commonUtils = new C_9999_57_Common_Utils();
        arrProduct = new ArrayList<>();
        hashProduct = new HashMap<>();
        arrArea = new ArrayList<>();
        hashArea = new HashMap<>();
        arrPartner = new ArrayList<>();
        hashPartner = new HashMap<>();
        arrType = new ArrayList<>();
        hashSelectedItem = new ArrayList<>();
        // One non-cancelable progress dialog is shared by all requests. It is shown before the
        // first request here and dismissed by the handler branches.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        jsonArray = new JSONArray();
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();

        session.setContext(context);

        // Index order matters: the prompt sits at 0 and "Pre" at 1, and setData selects index 1
        // when a record's status marks it as closed.
        arrType.clear();
        arrType.add(SELECT_TYPE);
        arrType.add("Pre");
        arrType.add("Partial");
        // The reply is delivered through handler on the main thread, so it can only be processed
        // after onCreate returns and every view below is bound.
        pDialog.show();
        getProductFromServer();

        edtCode = (EditText) findViewById(R.id.edt_code);
        edtAmt = (EditText) findViewById(R.id.edt_inv_no);
        edtTenure = (EditText) findViewById(R.id.edt_name);
        edtIntRate = (EditText) findViewById(R.id.edt_cost);
        // With (5,2) the filter's pattern allows up to four digits before an optional point and
        // one digit after it, checked against the field's current text.
        edtIntRate.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,2)});


        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);

        spinPartner = (Spinner) findViewById(R.id.spin_client);
        spinType = (Spinner) findViewById(R.id.spin_typ);
        spinProduct = (Spinner) findViewById(R.id.spin_prd);
        spinArea = (Spinner) findViewById(R.id.spin_area);
        edtUnit = (EditText) findViewById(R.id.edt_unit);
        edtFreq = (EditText) findViewById(R.id.edt_freq);
        btnGenerate = (TextView) findViewById(R.id.txtaddDetail);
        btnGenerate.setClickable(true);
        // Both fields report to this activity's onTextChanged, which clears any drawn schedule and
        // recomputes the process charge.
        edtAmt.addTextChangedListener(this);
        edtTenure.addTextChangedListener(this);


       // Before asking for a schedule, the amount and tenure are checked against the chosen
       // product's inclusive limits. For example, with fromAmt 1000 and toAmt 50000, an amount of
       // 60000 shows "Enter amount between 1000 and 50000" and sends nothing. The button is hidden
       // further down for every option.
       btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);

                String amt = edtAmt.getText().toString();
                String tenure = edtTenure.getText().toString();
                if(strProduct!=null && amt.length()>0 && tenure.length()>0){
                    // The limits come from converthash1 as strings and must parse as whole
                    // numbers, like the typed amount and tenure.
                    int minAmt = Integer.parseInt(hashProduct.get(strProduct).get("fromAmt"));
                    int maxAmt = Integer.parseInt(hashProduct.get(strProduct).get("toAmt"));
                    int minTenure = Integer.parseInt(hashProduct.get(strProduct).get("fromTen"));
                    int maxTenure = Integer.parseInt(hashProduct.get(strProduct).get("toTen"));

                    int iAmt = Integer.parseInt(amt);
                    int iTenure = Integer.parseInt(tenure);

                    if(iAmt>=minAmt && iAmt<=maxAmt){
                        if(iTenure>=minTenure && iTenure<=maxTenure){
                            if (serviceManager.haveNetworkConnection(C_4074_51_Loan_Closure.this)) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    showProgressDialog();
                                    jsonObject.put(AMOUNT,amt);
                                    jsonObject.put(TENURE,tenure);
                                    jsonObject.put(UNIT_ID,edtUnit.getText().toString());
                                    jsonObject.put(FREQ_ID,edtFreq.getText().toString());
                                    jsonObject.put(INT_RATE,edtIntRate.getText().toString());
                                    jsonObject.put(START_DT,edtStartDt.getText().toString());
                                    // The reply comes back as SERVICE_LOAN_SCHEDULE; handler
                                    // message 21 then fills the maturity date and draws the rows.
                                    serviceManager.syncProcess(consumer, SERVICE_LOAN_SCHEDULE, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showDialog("Network is not available", 0);
                            }
                        }
                        else{
                            showDialog("Enter tenure between " + minTenure + " and " + maxTenure, 0);
                        }
                    }
                    else{
                        showDialog("Enter amount between " + minAmt + " and " + maxAmt, 0);
                    }
                }
                else{
                    showDialog("Please provide complete data",0);
                }

            }
        });


        spinType.setAdapter(new BaseAda(this, arrType));

        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrType, the same list the adapter was built from, so the
                // two must stay in step.
                String strselectedItem = arrType.get(position);
                if(strselectedItem.contentEquals(SELECT_TYPE)){
                    strType = null;
                }
                else {
                    strType = strselectedItem;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinPartner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strselectedItem = arrPartner.get(position);
                if(strselectedItem.contentEquals(SELECT_PARTNER)){
                    strPartner = null;
                }
                else{
                    // StringTokenizer treats each '>' as a delimiter, so "12>>North" yields "12"
                    // as the first token, which is the id used as the map key.
                    StringTokenizer st1 = new StringTokenizer(strselectedItem, ">>");
                    strPartner = st1.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a product copies its frequency, unit, interest rate and service charge
                // into the form and recomputes the process charge from the current amount.
                // Choosing the prompt clears all five fields.
                String strselectedItem = arrProduct.get(position);
                if(strselectedItem.contentEquals(SELECT_PRODUCT)){
                    strProduct = null;
                    edtFreq.setText(null);
                    edtUnit.setText(null);
                    edtIntRate.setText(null);
                    edtProcessChg.setText(null);
                    edtServChg.setText(null);
                }
                else{
                    StringTokenizer st1 = new StringTokenizer(strselectedItem, ">>");
                    String strSelId = st1.nextToken();
                    if(strSelId.equals(strProduct))
                        return;
                    strProduct = strSelId;
                    edtFreq.setText(hashProduct.get(strProduct).get("freq"));
                    edtUnit.setText(hashProduct.get(strProduct).get("unit"));
                    edtIntRate.setText(hashProduct.get(strProduct).get("intRate"));
                    edtServChg.setText(hashProduct.get(strProduct).get("servChg"));
                    edtProcessChg.setText(null);
                    setProcessChg();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strselectedItem = arrArea.get(position);
                if(strselectedItem.contentEquals(SELECT_AREA)){
                    strArea = null;
                }
                else{
                    StringTokenizer st1 = new StringTokenizer(strselectedItem, ">>");
                    strArea = st1.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll);
        // Every scroll repeats the same session calls that the click handlers make.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
            }
        });
        btnNone = (Button) findViewById(R.id.btnSample);

        cSubmit= (Button)findViewById(R.id.mBtnSubmit);
        // Submit needs a type. "Partial" only shows a notice, while "Pre" with a network sets
        // boolsave to false so that the save reply triggers the submit request.
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                if(strType!=null){
                    if(strType.contentEquals("Partial")){
                        showDialog("Partial Closure will be enabled in future",0);
                    }
                    else {
                        if (serviceManager.haveNetworkConnection(C_4074_51_Loan_Closure.this)) {
                            boolsave = false;
                            sendData();

                        } else {
                            showDialog("Network is not available", 0);
                        }
                    }
                }
                else{
                    showDialog("Please provide complete data",0);
                }

            }
        });
        // Save follows the same checks as submit but sets boolsave to true, so the flow stops
        // after the create or update reply.
        cSave = (Button) findViewById(R.id.mBtnSave);
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                if(strType!=null){
                    if(strType.contentEquals("Partial")){
                        showDialog("Partial Closure will be enabled in future",0);
                    }
                    else {
                        if (serviceManager.haveNetworkConnection(C_4074_51_Loan_Closure.this)) {
                            boolsave = true;
                            sendData();

                        } else {
                            showDialog("Network is not available", 0);
                        }
                    }
                }
                else{
                    showDialog("Please provide complete data",0);
                }
            }
        });
        cClose = (Button) findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                finish();
            }
        });

        rowsLayout = (LinearLayout)findViewById(R.id.recyclerview1);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout)findViewById(R.id.lay_ref_no);
        edtProcessChg = (EditText)findViewById(R.id.mEditRemark);
        edtProcessChg.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,2)});
        edtServChg = (EditText)findViewById(R.id.edt_serv_chg);
        edtServChg.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10,2)});
        // All date fields start at today in yyyy-MM-dd form; setData overwrites them when a stored
        // record loads.
        edtBookDt = (EditText)findViewById(R.id.edtReportedate);
        edtStartDt = (EditText)findViewById(R.id.edt_st_dt);
        edtMatDt = (EditText)findViewById(R.id.edt_mat_dt);
        edtDisbDt = (EditText)findViewById(R.id.edt_disb_dt);
        edtCloseDt = (EditText)findViewById(R.id.edt_cl_dt);
        edtDisbBy = (EditText) findViewById(R.id.edt_disb_by);
        edtBookDt.setText(getCurrentDate());
        edtStartDt.setText(getCurrentDate());
        edtDisbDt.setText(getCurrentDate());
        edtCloseDt.setText(getCurrentDate());
        imgBookDt = (ImageView)findViewById(R.id.edtPicdate);
        imgStartDt = (ImageView) findViewById(R.id.img_st_dt);
        imgMatDt = (ImageView) findViewById(R.id.img_mat_dt);
        imgDisbDt = (ImageView) findViewById(R.id.img_disb_dt);
        imgCloseDt = (ImageView) findViewById(R.id.img_cl_dt);

        // On Done, or on an Enter key-down, the soft keyboard is toggled and the event is consumed
        // by returning true; other actions pass through.
        edtServChg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // strOption drives the layout below and later getDetails. The disbursement, closure-date
        // and type rows are shown for every option.
        strOption = intent.getStringExtra(OPTION);
        ((LinearLayout)findViewById(R.id.ll_disb_dt)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.ll_disb_by)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.ll_close_dt)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.ll_type)).setVisibility(View.VISIBLE);

        // Every field and the partner, product and area spinners are disabled for all options,
        // leaving the type spinner and the close-date icon as the only inputs in add and edit.
        C_4074_51_Loan_Closure.this.edtBookDt.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtStartDt.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtDisbDt.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtCloseDt.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtDisbBy.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtMatDt.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtProcessChg.setEnabled(false);
        C_4074_51_Loan_Closure.this.edtServChg.setEnabled(false);
        edtCode.setEnabled(false);
        edtAmt.setEnabled(false);
        edtTenure.setEnabled(false);
        edtIntRate.setEnabled(false);
        spinPartner.setEnabled(false);
        spinProduct.setEnabled(false);
        spinArea.setEnabled(false);
        edtUnit.setEnabled(false);
        edtFreq.setEnabled(false);

        // The date icons are hidden, except the close-date icon, which stays visible in add and
        // edit.
        imgBookDt.setVisibility(View.GONE);
        imgStartDt.setVisibility(View.GONE);
        imgMatDt.setVisibility(View.GONE);
        imgDisbDt.setVisibility(View.GONE);
        btnGenerate.setVisibility(View.GONE);

        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);

            txtActionTitle.setText("Loan Closure (New)");

        } else {
            // For edit, view and approval the reference number passed by the caller is shown
            // read-only.
            String strRefNo = intent.getStringExtra(REF_NO);
            txtRefNo.setText(strRefNo);
            layRefNo.setVisibility(View.VISIBLE);



            if(strOption.contentEquals(EDIT)){
                txtActionTitle.setText("Loan Closure (Edit)");
            }
            else{
                // Any option other than add or edit lands here: the type spinner and close-date
                // icon are also locked. VIEW hides the save controls, and every other value gets
                // the approval layout.
                btnGenerate.setVisibility(View.GONE);
                C_4074_51_Loan_Closure.this.edtBookDt.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtStartDt.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtDisbDt.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtCloseDt.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtDisbBy.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtMatDt.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtProcessChg.setEnabled(false);
                C_4074_51_Loan_Closure.this.edtServChg.setEnabled(false);
                edtAmt.setEnabled(false);
                edtTenure.setEnabled(false);
                edtIntRate.setEnabled(false);
                spinPartner.setEnabled(false);
                spinProduct.setEnabled(false);
                spinArea.setEnabled(false);
                spinType.setEnabled(false);
                edtUnit.setEnabled(false);
                edtFreq.setEnabled(false);

                imgBookDt.setVisibility(View.GONE);
                imgStartDt.setVisibility(View.GONE);
                imgMatDt.setVisibility(View.GONE);
                imgDisbDt.setVisibility(View.GONE);
                 imgCloseDt.setVisibility(View.GONE);
                if(strOption.contentEquals(VIEW)){
                    txtActionTitle.setText("Loan Closure (View)");
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                }
                else{
                    txtActionTitle.setText("Loan Closure-Approval (View)");
                    // Only the approval layout reads the batch id that approve and reject send.
                    strAppBatchid = intent.getStringExtra(BATCH_ID);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }

        }

        // Approve sends only the record id; on success handler message 15 shows the result and
        // finishes the screen.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceManager.haveNetworkConnection(C_4074_51_Loan_Closure.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID,strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });

        // Reject mirrors approve with its own service code; success posts message 16.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceManager.haveNetworkConnection(C_4074_51_Loan_Closure.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID,strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
     * Formats with at least one integer digit and exactly two decimals, so 0.5 becomes "0.50".
     */
    NumberFormat formatter = new DecimalFormat("#0.00");

    /**
     * The process charge is processRate percent of the amount. For example, rate 2 and amount
     * 25000 give 2 × 25000 / 100 = 500, shown as "500.00". Parse failures are swallowed, leaving
     * the field as the caller left it, which is empty when called from the product listener.
     */
    private void setProcessChg(){
        if(strProduct!=null){
            String amt = edtAmt.getText().toString();
            if(amt.length()>0) {
                try {
                    double servRate = Double.parseDouble(hashProduct.get(strProduct).get("processRate"));
                    double iAmt = Double.parseDouble(amt);
                    double cal = servRate * iAmt / 100;
                    edtProcessChg.setText(formatter.format(cal));
                }
                catch (Exception e){

                }
            }
        }
    }

    /**
     * The payload is a header object followed by one object per repayment row, so three rows give
     * four elements and no rows give just the header. The header receives the closure type and
     * date, plus the record id for anything but add.
     */
    private void sendData(){
        jsonArray = convertArray(jsonArray);
        JSONObject jsonObject = new JSONObject();

        try {
            // Index 0 always exists because convertArray adds an empty header first, even when
            // there are no rows.
            jsonObject = jsonArray.getJSONObject(0);
            jsonObject.put(TYPE_ID,strType);
            jsonObject.put(CLOSE_DT,edtCloseDt.getText().toString());
            jsonArray.put(0,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Add posts to the create service. Every other option posts to the update service, with
        // the record id from the intent added to the header.
        if (strOption.contentEquals(ADD)){
            pDialog.show();
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", serviceManager.CREDENTIALS.toString(), jsonArray.toString(), new HashMap<String, String>());
        }
        else {
            pDialog.show();
            JSONObject jsonObject1 = new JSONObject();

            try {
                jsonObject1 = jsonArray.getJSONObject(0);
                jsonObject1.put(BATCH_ID,intent.getStringExtra(BATCH_ID));
                jsonArray.put(0,jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE, "RRR", serviceManager.CREDENTIALS.toString(), jsonArray.toString(), new HashMap<String, String>());

        }
    }

    /**
     * All UI work triggered by replies runs here on the main thread; msg.what is the code posted
     * by processResponse or by this handler's own chain.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 0 covers null replies, parse errors and unexpected statuses for services
            // without a dedicated failure code.
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response",0);
            }
            else if (msg.what == 1) {
                pDialog.dismiss();
                // Codes 1, 11 and 4 end a successful save, update or submit; passing 1 to
                // showDialog finishes the activity when Ok is pressed.
                String strText = "Loan Closure Record\n Loan Closure has been saved successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(strText,1);
            }
            else if (msg.what == 2) {
                pDialog.dismiss();
                showDialog("Loan Closure data not saved",0);
            }
            else if (msg.what == 3) {
                // Code 3 follows a successful save when Submit was pressed; the progress dialog
                // stays up until the submit reply posts 4 or 5.
                sendSubmitRequest();
            }
            else if (msg.what == 4) {
                pDialog.dismiss();
                String strText = "Loan Closure Record\n Loan Closure has been submited successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(strText,1);
            }
            else if (msg.what == 5) {
                pDialog.dismiss();
                showDialog("Loan Closure data not submited",0);
            }
            else if (msg.what == 10) {
                // Code 10: the record has loaded, so the form and its stored rows are filled, then
                // drawn.
                setData();
                setList();
                pDialog.dismiss();
            }
            else if (msg.what == 11) {
                pDialog.dismiss();
                String strText = "Loan Closure Record\n Loan Closure has been updated successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(strText,1);
            }

            else if (msg.what == 13) {
                // Code 13 fills the product spinner and requests the area list. The dialog is
                // dismissed right after that request is sent, not when its reply arrives.
                arrProduct = convertArray(productJsonArray,SELECT_PRODUCT);
                hashProduct = converthash1(productJsonArray);
                spinProduct.setAdapter(new BaseAda(C_4074_51_Loan_Closure.this, arrProduct));
                getAreaFromServer();
                pDialog.dismiss();

            }
            else if (msg.what == 17) {
                // Code 17 fills the area spinner and requests the partner list.
                arrArea = convertArray(areaJsonArray,SELECT_AREA);
                hashArea = converthash(areaJsonArray);
                spinArea.setAdapter(new BaseAda(C_4074_51_Loan_Closure.this, arrArea));
                getPartnerList();
                pDialog.dismiss();

            }
            else if (msg.what == 20) {
                // Code 20 fills the partner spinner and then fetches the record itself. Because
                // the lists are loaded first, setData can look up names to select the stored ids.
                arrPartner = convertArray(partnerJsonArray,SELECT_PARTNER);
                hashPartner = converthash(partnerJsonArray);
                spinPartner.setAdapter(new BaseAda(C_4074_51_Loan_Closure.this, arrPartner));
                getDetails();
                pDialog.dismiss();

            }
            else if (msg.what == 21) {
                // Code 21 applies a freshly generated schedule.
                setLoanSchedule();
                setList();
                pDialog.dismiss();
            }



            else if (msg.what == 15) {
                pDialog.dismiss();
                // Codes 15 and 16 report approve and reject using the batch id that came in the
                // intent.
                String strText = "Loan Closure Record\n Loan Closure has been approved successfully with Ref. No:"+ commonUtils.getRefNo(strAppBatchid);
                showDialog(strText,1);
            }
            else if (msg.what == 16) {
                pDialog.dismiss();
                String strText = "Loan Closure Record\n Loan Closure has been rejected successfully with Ref. No:"+ commonUtils.getRefNo(strAppBatchid);
                showDialog(strText,1);
            }

            else if (msg.what == 99) {
                // Code 99 shows the server's own error text, which processResponse passes in the
                // message bundle.
                pDialog.dismiss();
                Bundle bundle = msg.getData();
                String strText = bundle.getString("error");
                showDialog(strText,0);
            }
        }
    };

    @Override
    public void processResponse(JSONObject response, String Servicecode) {
        if (response != null) {
            String status = null;
            try {
                status = response.getString("status");


                if (status.contentEquals("00")) {
                    if(Servicecode.contentEquals(SERVICE_CREATE)){
                        // The create and update result is kept in jsonObject because
                        // sendSubmitRequest sends it unchanged when boolsave is false.
                        jsonObject = response.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);
                        if(boolsave)
                            handler.sendEmptyMessage(1);
                        else
                            handler.sendEmptyMessage(3);
                    }
                    else if(Servicecode.contentEquals(SERVICE_UPDATE)){
                        jsonObject = response.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);
                        if(boolsave)
                            handler.sendEmptyMessage(11);
                        else
                            handler.sendEmptyMessage(3);
                    }
                    else if(Servicecode.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(4);
                    }
                    else if(Servicecode.contentEquals(SERVICE_PRODUCT_LIST)){
                        productJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(13);
                    }
                    else if(Servicecode.contentEquals(SERVICE_AREA_LIST)){
                        areaJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(17);
                    }
                    else if(Servicecode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }

                    else if(Servicecode.contentEquals(SERVICE_VIEW)){
                        viewResult = response.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    }
                    else if(Servicecode.contentEquals(SERVICE_LOAN_SCHEDULE)){
                        loanScheJson = response.getJSONObject("result");
                        handler.sendEmptyMessage(21);
                    }

                    else if(Servicecode.contentEquals(SERVICE_APPROVE)){
                        handler.sendEmptyMessage(15);
                    }
                    else if(Servicecode.contentEquals(SERVICE_REJECT)){
                        handler.sendEmptyMessage(16);
                    }

                } else if(status.contentEquals("01")){
                    // An empty array means convertArray adds no prompt, so the spinner shows no
                    // entries, while the next request in the chain still fires.
                    if(Servicecode.contentEquals(SERVICE_PRODUCT_LIST)){
                        productJsonArray = new JSONArray();
                        handler.sendEmptyMessage(13);
                    }
                    else if(Servicecode.contentEquals(SERVICE_AREA_LIST)){
                        areaJsonArray = new JSONArray();
                        handler.sendEmptyMessage(17);
                    }
                    else if(Servicecode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    }
                    else{
                        handler.sendEmptyMessage(0);
                    }
                }
                else if( status.contentEquals("02")){
                    // The server's message is carried in a Bundle because sendEmptyMessage cannot
                    // hold data.
                    String strMsg = response.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error",strMsg);
                    Message msgObj = new Message();
                    msgObj.what = 99;
                    msgObj.setData(bundle);
                    handler.sendMessage(msgObj);
                }
                else {

                    if(Servicecode.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(5);
                    }
                    else if(Servicecode.contentEquals(SERVICE_CREATE) || Servicecode.contentEquals(SERVICE_UPDATE)){
                        handler.sendEmptyMessage(2);
                    }
                    else{
                        handler.sendEmptyMessage(0);
                    }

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
     * Puts the returned maturity date in the form and replaces hashSelectedItem with the returned
     * repay_data rows. A JSON error stops the copy part-way, keeping the rows read so far. Always
     * returns 0.
     */
    private int setLoanSchedule(){
        try {
            edtMatDt.setText(loanScheJson.getString(MATURE_DT));
            JSONArray repayArray = loanScheJson.getJSONArray("repay_data");
            hashSelectedItem.clear();
            for(int j=0;j<repayArray.length();j++){
                JSONObject jsonObject1 = repayArray.getJSONObject(j);
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put(INT_AMT, jsonObject1.getString(INT_AMT));
                hashMap.put(PRINCIPAL_INT_AMT, jsonObject1.getString(PRINCIPAL_INT_AMT));
                hashMap.put(INSTALLMENT_AMT, jsonObject1.getString(INSTALLMENT_AMT));
                hashMap.put(PERIOD, jsonObject1.getString(PERIOD));
                hashSelectedItem.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Element 0 of the view reply holds the record's header fields; each later element is one
     * repayment row and is appended to hashSelectedItem. A JSON error in one element skips the
     * rest of that element only.
     */
    private int setData(){
        for(int i=0;i<viewResult.length();i++) {
            try {
                JSONObject jsonObject = viewResult.getJSONObject(i);
                if(i==0){
                    String strBookDt = jsonObject.getString(BOOK_DT);
                    // A stored "0000-00-00" or empty date is shown as an empty field rather than
                    // as today's default.
                    if(strBookDt!=null && strBookDt.length()>0 && !strBookDt.contentEquals("0000-00-00"))
                        edtBookDt.setText(strBookDt);
                    else
                        edtBookDt.setText("");

                    String strStartDt = jsonObject.getString(START_DT);
                    if(strStartDt!=null && strStartDt.length()>0 && !strStartDt.contentEquals("0000-00-00"))
                        edtStartDt.setText(strStartDt);
                    else
                        edtStartDt.setText("");

                    String strMatDt = jsonObject.getString(MATURE_DT);
                    if(strMatDt!=null && strMatDt.length()>0 && !strMatDt.contentEquals("0000-00-00"))
                        edtMatDt.setText(strMatDt);
                    else
                        edtMatDt.setText("");

                    String strDisbDt = jsonObject.getString(DISB_DT);
                    if(strDisbDt!=null && strDisbDt.length()>0 && !strDisbDt.contentEquals("0000-00-00"))
                        edtDisbDt.setText(strDisbDt);
                    else
                        edtDisbDt.setText("");

                    String strCloseDt = jsonObject.getString(CLOSE_DT);
                    // The close date is also blanked when it arrives as the text "null".
                    if(strCloseDt!=null && strCloseDt.length()>0 && !strCloseDt.contentEquals("0000-00-00") && !strCloseDt.contentEquals("null"))
                        edtCloseDt.setText(strCloseDt);
                    else
                        edtCloseDt.setText("");


                    edtCode.setText(jsonObject.getString(CODE));
                    edtServChg.setText(jsonObject.getString(SERVICE_CHARGE));
                    edtAmt.setText(jsonObject.getString(AMOUNT));
                    // Set after the amount, whose watcher recomputes the charge from the product.
                    edtProcessChg.setText(jsonObject.getString(PROCESS_CHARGE));
                    edtIntRate.setText(jsonObject.getString(INT_RATE));
                    edtTenure.setText(jsonObject.getString(TENURE));
                    strPartner = jsonObject.getString(PART_ID);
                    // The spinner entry is rebuilt as "id>>name" from the loaded lists and located
                    // with indexOf. For example, area "3" with name "East" selects the entry
                    // "3>>East"; an id absent from the list gives -1.
                    int id = arrPartner.indexOf(strPartner + ">>" + hashPartner.get(strPartner));
                    spinPartner.setSelection(id);
                    strProduct = jsonObject.getString(PRD_ID);
                    id = arrProduct.indexOf(strProduct + ">>" + (hashProduct.get(strProduct) != null ? hashProduct.get(strProduct).get("prdName") : null));
                    spinProduct.setSelection(id);
                    strArea = jsonObject.getString(AREA_ID);
                    id = arrArea.indexOf(strArea + ">>" + hashArea.get(strArea));
                    spinArea.setSelection(id);
                    edtUnit.setText(jsonObject.getString(UNIT_ID));
                    edtFreq.setText(jsonObject.getString(FREQ_ID));
                    edtDisbBy.setText(jsonObject.getString(DISB_BY));
                    String strStatus = jsonObject.getString(STATUS);
                    // These three status values mark the record as a pre-closure, so the type is
                    // forced to "Pre", which is index 1 of arrType.
                    if (strStatus.contentEquals("CL") || strStatus.contentEquals("CR") || strStatus.contentEquals("CS")) {
                        strType = "Pre";
                        spinType.setSelection(1);
                    }

                }
                else{
                    HashMap<String, String> hashMap = new HashMap<>();

                    hashMap.put(INT_AMT, jsonObject.getString(INT_AMT));
                    hashMap.put(PRINCIPAL_INT_AMT, jsonObject.getString(PRINCIPAL_INT_AMT));
                    hashMap.put(INSTALLMENT_AMT, jsonObject.getString(INSTALLMENT_AMT));
                    hashMap.put(PERIOD, jsonObject.getString(PERIOD));
                    hashSelectedItem.add(hashMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Each element must be an inner array whose first two values are id and name. For example,
     * [["3","A"],["5","B"]] gives ["Select Area","3>>A","5>>B"]. A single row gets no prompt, so
     * it is selected by default; a malformed element is skipped.
     */
    private ArrayList<String> convertArray( JSONArray jsonArray,String strSelect)  {
        ArrayList<String> returnArray = new ArrayList<String>();
        if(jsonArray.length()>1)
            returnArray.add(strSelect);
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                String listData = jsonArray1.getString(0) + ">>" + jsonArray1.getString(1);
                returnArray.add(listData);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues", returnArray.toString());
        return returnArray;
    }


    /**
     * Maps the first value of each inner array to the second, for looking up the name of an
     * already known id.
     */
    private HashMap<String,String>converthash( JSONArray jsonArray)  {
        HashMap<String,String> returnHash = new HashMap<String,String>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                returnHash.put(jsonArray1.getString(0) , jsonArray1.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues", returnHash.toString());
        return returnHash;

    }


    /**
     * Reads the product fields by position: 0 is the code, then name, amount range, tenure range,
     * unit, frequency, interest rate, process rate and service charge at 1 to 10. A row shorter
     * than eleven values throws inside the try and is left out of the map.
     */
    private HashMap<String,HashMap<String,String>> converthash1( JSONArray jsonArray)  {
        HashMap<String,HashMap<String,String>> returnHash = new HashMap<String,HashMap<String,String>>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                String strCode = jsonArray1.getString(0);

                HashMap<String,String> returnHash1 = new HashMap<String,String>();
                returnHash1.put("prdName",jsonArray1.getString(1));
                returnHash1.put("fromAmt",jsonArray1.getString(2));
                returnHash1.put("toAmt",jsonArray1.getString(3));
                returnHash1.put("fromTen",jsonArray1.getString(4));
                returnHash1.put("toTen",jsonArray1.getString(5));
                returnHash1.put("unit",jsonArray1.getString(6));
                returnHash1.put("freq",jsonArray1.getString(7));
                returnHash1.put("intRate",jsonArray1.getString(8));
                returnHash1.put("processRate",jsonArray1.getString(9));
                returnHash1.put("servChg",jsonArray1.getString(10));



                returnHash.put(strCode,returnHash1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues", returnHash.toString());
        return returnHash;

    }


    /**
     * Sends the stored create or update result as the submit body. Its reply posts 4 or 5.
     */
    private void sendSubmitRequest(){
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any edit after a schedule is drawn removes the rows, so a stale schedule is never saved. The
     * hash comparison picks out changes to the amount field, so only those recompute the process
     * charge.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(isGenerate){
            isGenerate = false;
            rowsLayout.removeAllViews();
            hashSelectedItem.clear();
        }

        if(s.hashCode()==edtAmt.getText().hashCode()){
            setProcessChg();

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Reports single taps on RecyclerView rows to a ClickListener. The gesture detector returns
     * true only on a single tap up, so scrolls and long presses are ignored.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private C_4074_51_Loan_Closure.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final C_4074_51_Loan_Closure.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Returning false keeps the touch stream flowing to the list and its children, so
            // scrolling still works after a tap is reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }


    /**
     * Remembers which view was tapped and opens a numbered dialog. Activity.showDialog(int) builds
     * each numbered dialog once through onCreateDialog and reuses it afterwards, so iDatePicID is
     * consulted only on the first opening of each number.
     */
    public void showDatePickerDialog(View v) {

        iDatePicID = v.getId();

        if(iDatePicID ==R.id.img_sign_date){
            showDialog(100);
        }
        else if(iDatePicID ==R.id.img_disb_dt) {
            showDialog(101);
        }
        else if(iDatePicID ==R.id.img_cl_dt) {
            showDialog(102);
        }
        else{
            showDialog(103);
        }
    }

    /**
     * Every picker opens on today's date. The picker for the sign-date and disbursement icons
     * cannot go past today; all others have no upper limit.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        if(iDatePicID ==R.id.img_sign_date){
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, year, month, day);
            final Calendar c = Calendar.getInstance();
            //set the maximum date to be selected as the current date

            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }
        else if(iDatePicID ==R.id.img_disb_dt) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, year, month, day);
            final Calendar c = Calendar.getInstance();
            //set the maximum date to be selected as the current date

            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }
        else {
            return new DatePickerDialog(this, myDateListenerSt, year, month, day);
        }
    }

    /**
     * DatePicker months count from 0, so both listeners add 1 and showDate subtracts it again
     * before setting the Calendar.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            showDate(year, month+1, day);
        }
    };

    private DatePickerDialog.OnDateSetListener myDateListenerSt = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            showDate(year, month+1, day);
        }
    };


    /**
     * Writes the picked date to the field chosen by iDatePicID, and any id not matched below
     * writes the booking date. A changed start date clears the maturity date and the drawn
     * schedule, since both depend on it.
     */
    private void showDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month-1,day);
        String strDate = commonUtils.getDateFormat(calendar.getTime());
        if(iDatePicID ==R.id.img_st_dt) {

            if(!strDate.contentEquals(edtStartDt.getText().toString())) {
                edtStartDt.setText(strDate);
                edtMatDt.setText(null);
                isGenerate = false;
                rowsLayout.removeAllViews();
                hashSelectedItem.clear();
            }
        }

        else if(iDatePicID ==R.id.img_disb_dt) {

            edtDisbDt.setText(strDate);

        }
        else if(iDatePicID ==R.id.img_cl_dt) {

            edtCloseDt.setText(strDate);

        }
        else{
            edtBookDt.setText(strDate);
        }

    }


    /**
     * Today's date in yyyy-MM-dd form, using the device's default time zone.
     */
    public String getCurrentDate() {
        java.util.Date date = new java.util.Date();
        long longTime = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(longTime);

        return currentDate;
    }

    /**
     * Showing only when hidden keeps repeated calls harmless. hideProgressDialog hides rather than
     * dismisses, so the dialog object stays attached.
     */
    private void showProgressDialog(){
        if(!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog(){
        if(pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Binds each repayment row's period and its 1-based position into a RecyclerView item.
     */
    class cAddMaterialDetailAdapter extends RecyclerView.Adapter<C_4074_51_Loan_Closure.cAddMaterialDetailHolder> {
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cAddDetailModelArray;
        cAddMaterialDetailHolder cAddMaterialDetailHolder;

        public cAddMaterialDetailAdapter(ArrayList<HashMap<String, String>> clist) {
            cAddDetailModelArray = clist;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public cAddMaterialDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.caddlabourdetail, null);
            cAddMaterialDetailHolder = new cAddMaterialDetailHolder(view);
            return cAddMaterialDetailHolder;
        }

        @Override
        public void onBindViewHolder(cAddMaterialDetailHolder holder, int position) {
            String strPeriod = cAddDetailModelArray.get(position).get("lrp_period");

            holder.cNoOfMaterial.setText(strPeriod);
            holder.cSrNo.setText((position + 1) + "");
        }

        @Override
        public int getItemCount() {
            return cAddDetailModelArray.size();
        }
    }

    class cAddMaterialDetailHolder extends RecyclerView.ViewHolder {
        TextView cDescription, cNoOfMaterial, cSrNo,cRemark;

        public cAddMaterialDetailHolder(View itemView) {
            super(itemView);
            cDescription = (TextView) itemView.findViewById(R.id.txtdescription);

            cNoOfMaterial = (TextView) itemView.findViewById(R.id.txtNoOfLabour);
            cSrNo = (TextView) itemView.findViewById(R.id.txtsr_no);
        }
    }

    /**
     * Shows the name part of an "id>>name" entry and prompt text as it is. getItem returns the
     * position, not the entry.
     */
    class BaseAda extends BaseAdapter {
        LayoutInflater layoutInflater;
        private ArrayList<String> arr;
        private Context context;

        public BaseAda(Context context, ArrayList<String> arr) {
            this.context = context;
            this.arr = new ArrayList<String>();
            this.arr = arr;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = layoutInflater.inflate(R.layout.spinner_item, viewGroup, false);
            }

            TextView cText = (TextView) view.findViewById(R.id.text1);
            String strText = arr.get(i);
            if(strText.contains(">>")){
                StringTokenizer st1 = new StringTokenizer(strText,">>");
                st1.nextToken();
                cText.setText(st1.nextToken());
            }
            else{
                cText.setText(strText);
            }

            return view;
        }
    }

    /**
     * Shows a row's installment amount when it carries a principal amount, otherwise the value
     * stored under DEFAULT.
     */
    class BaseAda1 extends BaseAdapter {
        LayoutInflater layoutInflater;
        byte[] byteimgvw;
        String strtxtvw;
        private Context context;
        private ArrayList<HashMap<String, String>> arr;

        public BaseAda1(Context context, ArrayList<HashMap<String, String>> arr) {
            this.context = context;
            this.arr = new ArrayList<HashMap<String, String>>();
            this.arr = arr;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = layoutInflater.inflate(R.layout.spinner_item, viewGroup, false);
            }

            TextView cText = (TextView) view.findViewById(R.id.text1);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap = arr.get(i);
            if(hashMap.containsKey(PRINCIPAL_INT_AMT))
                cText.setText(hashMap.get(INSTALLMENT_AMT));
            else
                cText.setText(hashMap.get(DEFAULT));

            return view;
        }
    }

    /**
     * Orders maps by the string value under one key. The comparison is by text, so "10" sorts
     * before "9".
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            // TODO: Null checking, both for maps and values
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Returns the index of the first map holding the value under any key, or -1 when none does.
     */
    public static int getIndexOfValue(String value, ArrayList<HashMap<String, String>> array) {
        int i = 0;
        for (HashMap<String, String> map : array) {
            if (map.containsValue(value)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Screen size in pixels. Newer API levels fill a Point through getSize, while older ones use
     * the deprecated direct getters.
     */
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);

            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    /**
     * The product list request has no body. The reply posts 13, which starts the area request.
     */
    private int getProductFromServer(){
        serviceManager.syncProcess(consumer, SERVICE_PRODUCT_LIST, "RRR",serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private int getAreaFromServer(){
        serviceManager.syncProcess(consumer, SERVICE_AREA_LIST, "RRR",serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    /**
     * The partner list is requested with type "All"; the reply posts 20, which leads to
     * getDetails.
     */
    private int getPartnerList(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type","All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        return 0;
    }

    /**
     * Only existing records are fetched. With add, the loading chain ends after the partner list
     * and the form keeps its defaults.
     */
    private void getDetails(){
        if(strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
            String strBatchid = intent.getStringExtra(BATCH_ID);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(BATCH_ID, strBatchid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        }
    }

    /**
     * Redraws hashSelectedItem as inflated rows in the LinearLayout, numbered from 1. Setting
     * isGenerate lets the next amount or tenure edit clear them.
     */
    private int setList(){
        rowsLayout.removeAllViews();
        for(int i=0;i< hashSelectedItem.size();i++){
            View view = View.inflate(C_4074_51_Loan_Closure.this, R.layout.loan_create_detail_list, null);
            TextView txtSrNo = (TextView)view.findViewById(R.id.txtsr_no);
            TextView txtDescription = (TextView)view.findViewById(R.id.txtdescription);
            TextView txt_int = (TextView) view.findViewById(R.id.txt_int);
            TextView txt_unit = (TextView)view.findViewById(R.id.txt_unit);
            TextView txt_prin = (TextView)view.findViewById(R.id.txt_prin);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap = hashSelectedItem.get(i);

            txtDescription.setText(hashMap.get(PERIOD));
            txt_unit.setText(hashMap.get(INSTALLMENT_AMT));
            txt_prin.setText(hashMap.get(PRINCIPAL_INT_AMT));
            txt_int.setText(hashMap.get(INT_AMT));
            txtSrNo.setText((i + 1)+"");

            rowsLayout.addView(view);
        }
        isGenerate = true;
        return 0;
    }

    /**
     * Builds the payload from hashSelectedItem alone: an empty header object first, then one
     * object per row map. Two rows give three elements, and no rows give a single empty header.
     */
    private JSONArray convertArray( JSONArray jsonArray)  {

        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        int k=0;
        for (HashMap<String, String> map : hashSelectedItem) {
            if(k==0){
                JSONObject jsonObject1 = new JSONObject();
                jsonList.add(jsonObject1);
            }
            k++;
            JSONObject jsonObject = new JSONObject(map);
            jsonList.add(jsonObject);
        }

        if(jsonList.size()==0){
            JSONObject jsonObject1 = new JSONObject();
            jsonList.add(jsonObject1);
        }
        return new JSONArray(jsonList);
    }

    /**
     * Shows a centered, non-cancelable message. iVal 1 finishes the activity when Ok is pressed
     * and 0 only closes the dialog.
     */
    private void showDialog(String strText, final int iVal){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(C_4074_51_Loan_Closure.this);
        alertDialogBuilder.setMessage(strText)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if(iVal==1){
                            finish();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.show();


        TextView myMsg = (TextView) alertDialog.findViewById(android.R.id.message);

        myMsg.setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * Limits decimal input through a regex built from the two widths. Each width is reduced by one
     * in the pattern, so (10,2) allows up to nine digits before the point and one after.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            mPattern= Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {

            // The pattern is matched against the field's current text (dest) rather than the
            // incoming characters. Returning "" drops the insertion, and null accepts it
            // unchanged.
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }

    }



}
