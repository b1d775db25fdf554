/*
 * Runs one loan disbursement screen that creates, edits, views, approves or rejects a loan record
 * through numbered remote services. onCreate starts a chain of lookups: products, then areas, then
 * partners, then the stored loan outside add mode. Each reply reaches processResponse, which
 * raises a Handler message. That message's branch fills the UI and starts the next request. The
 * repayment schedule is fetched on Generate, kept in hashSelectedItem and drawn into rowsLayout by
 * setList. Submit posts a create or update, and on success the returned result object is sent on
 * to the submit service.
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
 * to show the disbursement screen
 */

public class C_4072_51_Disbursement extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess,TextWatcher {

    /**
     * Codes of the remote services this screen calls. Each request passes one to syncProcess, and
     * processResponse branches on the same code to choose which Handler message to raise.
     */
    public static final String SERVICE_AREA_LIST = "206038";

    public static final String SERVICE_LOAN_SCHEDULE = "206039";


    Context context;
    EditText edtBookDt,edtStartDt,edtMatDt,edtDisbDt,edtDisbBy;
    private ImageView imgBookDt;
    private ImageView imgStartDt,imgDisbDt,imgMatDt;
    private Button btnApprove;
    private Button btnReject;

    private EditText txtRefNo;
    private String strOption;
    private LinearLayout layRefNo;

    private ProgressDialog pDialog;
    C_9999_57_Common_Utils commonUtils;
    C_9999_52_Session session;
    private Spinner spinProduct, spinArea, spinPartner;
    private EditText edtAmt, edtTenure,edtIntRate,edtUnit,edtFreq;
    private TextView edtCode;
    /**
     * Spinner entries of the form id>>name, with an optional leading placeholder. A spinner
     * position indexes this list directly in onItemSelected, so the list and the adapter must be
     * replaced together, as the handler does.
     */
    private ArrayList<String> arrProduct;
    private ArrayList<String> arrPartner;
    /**
     * Maps a product id to its attributes (prdName, fromAmt, toAmt, fromTen, toTen, unit, freq,
     * intRate, processRate, servChg). converthash1 fills it; the Generate range check, product
     * selection and setProcessChg read it.
     */
    private HashMap<String, HashMap<String, String>> hashProduct;
    private ArrayList<String> arrArea;
    /**
     * Maps an area id to its name. setData uses it to rebuild the id>>name entry and so find the
     * stored area's spinner position; hashPartner does the same for partners.
     */
    private HashMap<String, String> hashArea;
    private HashMap<String, String> hashPartner;
    /**
     * Ids of the chosen product, area and partner, or null while a placeholder is selected. Submit
     * refuses to send while any of them is null, and Generate needs strProduct.
     */
    private String strProduct, strArea, strPartner;
    /**
     * Key that BaseAda1 reads for rows that carry no principal amount.
     */
    private String DEFAULT = "Default";
    private String SELECT_PRODUCT = "Select Product";
    private String SELECT_AREA = "Select Area";
    private String SELECT_PARTNER = "Select Partner";

    /**
     * Loan id read from the intent in approval mode. Approve and reject send it, and their success
     * messages format it as the reference number.
     */
    private String strAppBatchid;

    /**
     * JSON keys of the loan header. The same keys build request bodies in sendData and read the
     * stored loan back in setData.
     */
    public static final String CODE = "lon_code";
    public static final String AMOUNT = "lon_amt";
    public static final String TENURE = "lon_tenure";
    public static final String INT_RATE = "lon_int_rate";
    private static final String PART_ID = "lon_par_id";
    private static final String PRD_ID = "lon_lpd_id";
    public static final String AREA_ID = "lon_are_id";
    public static final String UNIT_ID = "lon_unit";
    public static final String FREQ_ID = "lon_coll_freq";
    public static final String BOOK_DT = "lon_book_dt";
    public static final String START_DT = "lon_start_dt";
    public static final String MATURE_DT = "lon_mat_dt";
    public static final String CLOSE_DT = "lon_close_dt";
    public static final String PROCESS_CHARGE = "lon_pro_charge";
    public static final String SERVICE_CHARGE = "lon_serv_charge";
    public static final String DISB_DT = "lon_disb_dt";
    public static final String DISB_BY = "lon_disb_by";
    private static final String BATCH_ID = "lon_id";
    public static final String SERVICE_VIEW = "407210";
    /**
     * Keys of one repayment schedule row. The schedule reply, the stored loan rows, the
     * hashSelectedItem maps and the submitted array all use them.
     */
    public static final String PERIOD = "lrp_period";
    public static final String INT_AMT = "lrp_int";
    public static final String INSTALLMENT_AMT = "lrp_amt";
    public static final String PRINCIPAL_INT_AMT = "lrp_prin";
    public static final String SERVICE_PRODUCT_LIST = "206037";
    public static final String SERVICE_PARTNER_LIST = "206008";
    public static final String SERVICE_CREATE = "407201";
    public static final String SERVICE_UPDATE = "407204";
    public static final String SERVICE_SUBMIT = "407219";
    private static final String SERVICE_APPROVE = "407220";
    private static final String SERVICE_REJECT = "407224";


    Button cSave,cSubmit,btnNone,cClose;
    ScrollView scrollView;
    /**
     * Id of the view that opened the date picker. onCreateDialog and showDate both branch on it,
     * to pick the listener and the field to fill.
     */
    private int iDatePicID;
    /**
     * Request body for create and update. It is rebuilt from hashSelectedItem on every submit, so
     * earlier contents do not carry over.
     */
    private JSONArray jsonArray;
    /**
     * Starts true. The Submit button sets it false before sending, so a successful create or
     * update then raises message 3 and goes on to the submit service instead of ending with a
     * saved message.
     */
    private boolean boolsave = true;
    private String StrBatchId;

    /**
     * Values of the option extra that set the screen mode in onCreate: add, edit, view, or any
     * other value, which takes the approval branch.
     */
    public static final String OPTION = "option";
    private static final String REF_NO = "ref_no";
    public static final String VIEW = "view";
    private static final String EDIT = "edit";
    private static final String APPROVE = "approve";
    private static final String ADD = "add";

    private LinearLayout rowsLayout;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;

    private Intent intent;
    private JSONArray productJsonArray;
    private JSONArray areaJsonArray;
    private JSONArray partnerJsonArray;
    /**
     * Stored loan rows from the view service. Element 0 holds the header fields and each later
     * element one schedule row, as setData expects.
     */
    private JSONArray viewResult;
    private JSONObject loanScheJson;

    /**
     * Current repayment schedule, one map per period. setLoanSchedule or setData fill it;
     * onTextChanged and showDate empty it when the amount, tenure or disbursement date change.
     */
    private ArrayList<HashMap<String, String>> hashSelectedItem;
    /**
     * Two fixed decimals for the computed processing charge, e.g. 200 is shown as 200.00.
     */
    NumberFormat formatter = new DecimalFormat("#0.00");
    private TextView btnGenerate;
    /**
     * True only while the schedule shown in rowsLayout matches the current amount, tenure and
     * disbursement date. setList sets it; onTextChanged and showDate clear it. Submit is refused
     * while it is false.
     */
    private boolean isGenerate = false;
    EditText edtServChg;
    EditText edtProcessChg;

    /**
     * Result object of the last successful create or update, assigned in processResponse.
     * sendSubmitRequest sends it as the submit body, so it must be set before message 3 is
     * handled.
     */
    private JSONObject jsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_creation);
        intent = getIntent();
        context = this;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView mTextView = (TextView) findViewById(R.id.actionbartitle);
        mTextView.setText("Disbursement (New)");
        commonUtils= new C_9999_57_Common_Utils();
        arrProduct = new ArrayList<String>();
        hashProduct = new HashMap<String, HashMap<String, String>>();
        arrArea = new ArrayList<String>();
        hashArea = new HashMap<String, String>();
        arrPartner = new ArrayList<String>();
        hashPartner = new HashMap<String, String>();
        hashSelectedItem = new ArrayList<HashMap<String, String>>();


        // Not cancelable, so the dialog stays up until a Handler branch dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        jsonArray = new JSONArray();
         session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);
        // The dialog is shown before the first lookup. Each reply's Handler branch dismisses it.
        pDialog.show();
        // Starts the lookup chain. Replies are queued to the Handler on this thread, so the views
        // bound below are ready before any reply is handled.
        getProductFromServer();

        edtCode = (EditText) findViewById(R.id.edt_code);
        edtAmt = (EditText) findViewById(R.id.edt_inv_no);
        edtTenure = (EditText) findViewById(R.id.edt_name);
        edtIntRate = (EditText) findViewById(R.id.edt_cost);
        // Allows at most five digits before the point and two after, as traced in
        // DecimalDigitsInputFilter.
        edtIntRate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);

        spinPartner = (Spinner) findViewById(R.id.spin_client);
        spinProduct = (Spinner) findViewById(R.id.spin_prd);
        spinArea = (Spinner) findViewById(R.id.spin_area);
        edtUnit = (EditText) findViewById(R.id.edt_unit);
        edtFreq = (EditText) findViewById(R.id.edt_freq);
        btnGenerate = (TextView) findViewById(R.id.txtaddDetail);
        btnGenerate.setClickable(true);
        // Amount and tenure share this activity as their watcher. Any edit to either drops a
        // generated schedule in onTextChanged.
        edtAmt.addTextChangedListener(this);
        edtTenure.addTextChangedListener(this);
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                String strAmt=edtAmt.getText().toString();
                String  strTenure=edtTenure.getText().toString();

                // Generate needs a product, an amount and a tenure. Otherwise the user is asked
                // for complete data and no request is sent.
                if(strProduct!=null&&strAmt.length()>0&&strTenure.length()>0) {


                    // The limits come from the chosen product's attributes and are parsed as int,
                    // so the checks below compare whole numbers.
                    int prdAmtFrom = Integer.parseInt(hashProduct.get(strProduct).get("fromAmt"));
                    int prdAmtTo = Integer.parseInt(hashProduct.get(strProduct).get("toAmt"));
                    int prdTenFrom = Integer.parseInt(hashProduct.get(strProduct).get("fromTen"));
                    int prdTenTo = Integer.parseInt(hashProduct.get(strProduct).get("toTen"));


                    int atm = Integer.parseInt(strAmt);
                    int ten = Integer.parseInt(strTenure);

                   // Both bounds are inclusive. For example, with a product range of 5000 to
                   // 50000, an amount of 5000 passes and 4999 gets the "Enter amount between 5000
                   // and 50000" dialog. Tenure is checked only after the amount passes.
                   if (atm >= prdAmtFrom && atm <= prdAmtTo) {

                       if (ten >= prdTenFrom && ten <= prdTenTo) {

                           if (serviceManager.haveNetworkConnection(C_4072_51_Disbursement.this)) {
                               JSONObject jsonObject = new JSONObject();

                               try {
                                   showProgressDialog();
                                   jsonObject.put(AMOUNT, strAmt);
                                   jsonObject.put(TENURE, strTenure);
                                   jsonObject.put(UNIT_ID, edtUnit.getText().toString());
                                   jsonObject.put(FREQ_ID, edtFreq.getText().toString());
                                   jsonObject.put(INT_RATE, edtIntRate.getText().toString());
                                   // The schedule is computed from the disbursement date field,
                                   // not the start date field. Changing the disbursement date in
                                   // showDate therefore drops the shown schedule.
                                   jsonObject.put(START_DT, edtDisbDt.getText().toString());
                                   // The reply comes back under SERVICE_LOAN_SCHEDULE, and message
                                   // 21 fills hashSelectedItem and draws the rows.
                                   serviceManager.syncProcess(consumer, SERVICE_LOAN_SCHEDULE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           } else {
                               showDialog("Network is not available", 0);
                           }
                       } else {
                           showDialog("Enter tenure between " + prdTenFrom + " and " + prdTenTo, 0);
                       }
                   }else{
                       showDialog("Enter amount between "+prdAmtFrom+" and "+prdAmtTo,0);
                   }
                   }else{
                    showDialog("Please provide complete data",0);
                    }
            }
        });
        spinPartner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // The position indexes arrPartner. The placeholder clears the choice; any other
               // entry keeps the text before the first '>' as the id, e.g. 7>>North gives 7.
               // StringTokenizer treats each '>' as a delimiter, not the pair.
               String strTemp = arrPartner.get(i);
                if(strTemp.contentEquals(SELECT_PARTNER)){
                    strPartner=null;
                }
                else {
                    StringTokenizer tokens = new StringTokenizer(strTemp, ">>");
                    strPartner = tokens.nextToken();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        spinProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                String strTemp = arrProduct.get(i);
                // Choosing the placeholder clears every field derived from a product, so no stale
                // rate or charges remain.
                if(strTemp.contentEquals(SELECT_PRODUCT)){
                    strProduct=null;
                    edtFreq.setText(null);
                    edtUnit.setText(null);
                    edtIntRate.setText(null);
                    edtProcessChg.setText(null);
                    edtServChg.setText(null);
                }
                else {
                    StringTokenizer tokens = new StringTokenizer(strTemp, ">>");
                    String strSelected = tokens.nextToken();
                    // Re-selecting the current product returns early, so values already on screen
                    // are kept. setData relies on this: it assigns strProduct before setSelection,
                    // so the stored loan's rate and charges are not replaced by the product's
                    // defaults.
                    if(strSelected.equals(strProduct))
                        return;
                    strProduct = strSelected;
                    // Frequency, unit, interest rate and service charge are copied from the
                    // product's attributes.
                    edtFreq.setText(hashProduct.get(strProduct).get("freq"));
                    edtUnit.setText(hashProduct.get(strProduct).get("unit"));
                    edtIntRate.setText(hashProduct.get(strProduct).get("intRate"));
                    edtServChg.setText(hashProduct.get(strProduct).get("servChg"));
                    // Cleared first, so if setProcessChg cannot compute a charge (no amount yet,
                    // or a rate that does not parse) the field ends up empty rather than holding
                    // the previous product's charge.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Same id extraction as for partners: the text before the first '>' becomes
                // strArea, and the placeholder clears it.
                String strTemp = arrArea.get(i);
                if(strTemp.contentEquals(SELECT_AREA)){
                    strArea=null;
                }
                else {
                    StringTokenizer tokens = new StringTokenizer(strTemp, ">>");
                    strArea = tokens.nextToken();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll);
        // Each scroll, like each button press here, runs the session check and binds the session
        // to this context again.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
            }
        });

        btnNone = (Button) findViewById(R.id.btnSample);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Submit is allowed only while the shown schedule still matches the current
                // inputs. Any edit of the amount, tenure or disbursement date clears isGenerate.
                if(isGenerate) {
                    String strAmt = edtAmt.getText().toString();
                    String strTenure = edtTenure.getText().toString();
                    String strInter = edtIntRate.getText().toString();
                    String strProChr = edtProcessChg.getText().toString();
                    String strSerChr = edtServChg.getText().toString();

                    // Every field sendData needs must be present. The charges count as present
                    // even when they are only product defaults.
                    if (strProduct != null && strPartner != null && strArea != null && strAmt.length() > 0 && strTenure.length() > 0 && strInter.length() > 0 && strProChr.length() > 0 && strSerChr.length() > 0) {

                        // Set before sending, so the create or update reply continues into the
                        // submit service through message 3.
                        boolsave = false;
                        if (serviceManager.haveNetworkConnection(C_4072_51_Disbursement.this)) {
                            sendData();
                        } else {
                            showDialog("Network is not available", 0);
                        }
                    } else {
                        showDialog("Please provide complete data", 0);
                    }
                }else {
                    showDialog("Please click generate button to show the schedule",0);
                }

            }
        });

        cSave = (Button) findViewById(R.id.mBtnSave);
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Save only shows a notice; it sends nothing.
                showDialog("Will be enabled in future",0);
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
        rowsLayout= (LinearLayout) findViewById(R.id.recyclerview1);

        txtRefNo= (EditText) findViewById(R.id.txt_ref_no);
        layRefNo=(LinearLayout)findViewById(R.id.lay_ref_no);

        edtProcessChg= (EditText) findViewById(R.id.mEditRemark);
        edtProcessChg.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        edtServChg= (EditText) findViewById(R.id.edt_serv_chg);
        // The service charge allows up to ten digits before the point, unlike the five allowed for
        // the processing charge.
        edtServChg.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});


        edtBookDt =(EditText) findViewById(R.id.edtReportedate);
        edtStartDt =(EditText) findViewById(R.id.edt_st_dt);
        edtMatDt =(EditText) findViewById(R.id.edt_mat_dt);
        edtDisbDt =(EditText) findViewById(R.id.edt_disb_dt);
        edtDisbBy =(EditText) findViewById(R.id.edt_disb_by);

        // Book, start and disbursement dates default to today as yyyy-MM-dd. The maturity date
        // stays empty until a schedule arrives.
        edtBookDt.setText(getCurrentDate());
        edtStartDt.setText(getCurrentDate());
        edtDisbDt.setText(getCurrentDate());

        imgBookDt =(ImageView)findViewById(R.id.edtPicdate);
        imgStartDt =(ImageView)findViewById(R.id.img_st_dt);
        imgMatDt =(ImageView)findViewById(R.id.img_mat_dt);
        imgDisbDt =(ImageView)findViewById(R.id.img_disb_dt);

        edtServChg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // On Done, or on an Enter key press, the soft keyboard is toggled. Returning true
                // consumes the action; any other action returns false and keeps its default
                // handling.
                if (id == EditorInfo.IME_ACTION_DONE || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (textView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return true;
                }
                return false;
            }
        });

         // The mode extra chooses which branch below runs and, later in getDetails, whether the
         // stored loan is fetched.
         strOption=intent.getStringExtra(OPTION);


        ((LinearLayout)findViewById(R.id.ll_disb_dt)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.ll_disb_by)).setVisibility(View.VISIBLE);

        // Every input starts disabled in all modes. In add and edit, only Generate, the start and
        // disbursement date pickers and the bottom buttons stay usable, so the loan data itself
        // comes from the product and the stored record.
        edtBookDt.setEnabled(false);
        edtStartDt.setEnabled(false);
        edtDisbDt.setEnabled(false);
        edtDisbBy.setEnabled(false);
        edtCode.setEnabled(false);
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


        imgBookDt.setVisibility(View.GONE);
        imgMatDt.setVisibility(View.GONE);
        // Add mode has no reference number yet, so its row is hidden.
        if(strOption.contentEquals(ADD)){
            layRefNo.setVisibility(View.GONE);
            mTextView.setText("Disbursement (New)");



        }
        else {
            String ref_no=intent.getStringExtra(REF_NO);
            txtRefNo.setText(ref_no);
            layRefNo.setVisibility(View.VISIBLE);
            // In edit mode the disbursed-by field shows the logged-in user's name from the
            // credentials. setData skips the stored value in this mode so this name is kept.
            if(strOption.contentEquals(EDIT)) {
                mTextView.setText("Disbursement (Edit)");
                try {
                    edtDisbBy.setText(C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            else {
                // View and approval modes hide Generate and all date pickers, so the stored
                // schedule can only be read.
                btnGenerate.setVisibility(View.GONE);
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

                imgBookDt.setVisibility(View.GONE);
                imgStartDt.setVisibility(View.GONE);
                imgMatDt.setVisibility(View.GONE);
                imgDisbDt.setVisibility(View.GONE);
                if(strOption.contentEquals(VIEW)){
                    mTextView.setText("Disbursement (View)");
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);

                }
                else{
                    mTextView.setText("Disbursement-Approval (View)");
                    // Approval mode swaps save and submit for approve and reject, both of which
                    // act on the loan id read here.
                    strAppBatchid= intent.getStringExtra(BATCH_ID);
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
            public void onClick(View v) {

                // Approve sends only the loan id. Its reply raises message 15, whose dialog closes
                // the screen on OK.
                if(serviceManager.haveNetworkConnection(C_4072_51_Disbursement.this)) {

                    JSONObject jsonObject = new JSONObject();

                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID, strAppBatchid);

                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showDialog("Network is not available",0);
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(serviceManager.haveNetworkConnection(C_4072_51_Disbursement.this)) {

                    JSONObject jsonObject = new JSONObject();

                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID, strAppBatchid);

                        // Reject mirrors approve with its own service code, and its reply raises
                        // message 16.
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showDialog("Network is not available",0);
                }
            }
        });

    }

    /**
     * Recomputes the processing charge as processRate percent of the amount, e.g. rate 2 and
     * amount 10000 give 200.00. With no product or an empty amount it does nothing, and any parse
     * failure is caught, leaving the field as it was.
     */
    private void setProcessChg() {

        if(strProduct!=null)
        {
            String strAmount=edtAmt.getText().toString();
            if(strAmount.length()>0){
                try{
                    double processRate=Double.parseDouble(hashProduct.get(strProduct).get("processRate"));
                    double amount=Double.parseDouble(strAmount);
                    double preocessChg=(processRate*amount)/100.0;
                    edtProcessChg.setText(formatter.format(preocessChg));

                }catch (Exception e){

                }
            }
        }


    }


    /**
     * Builds the body from hashSelectedItem: element 0 is an empty object, followed by one object
     * per schedule row. The header fields are then written into element 0. For three rows the body
     * is [header, row1, row2, row3].
     */
    private void sendData() {
        jsonArray=  convertArray(jsonArray);
        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject=jsonArray.getJSONObject(0);
            jsonObject.put(CODE,edtCode.getText().toString());
            jsonObject.put(AMOUNT,edtAmt.getText().toString());
            jsonObject.put(TENURE,edtTenure.getText().toString());
            jsonObject.put(PART_ID,strPartner);
            jsonObject.put(PRD_ID,strProduct);
            jsonObject.put(AREA_ID,strArea);
            jsonObject.put(UNIT_ID,edtUnit.getText().toString());
            jsonObject.put(FREQ_ID,edtFreq.getText().toString());
            jsonObject.put(INT_RATE,edtIntRate.getText().toString());
            jsonObject.put(BOOK_DT,edtBookDt.getText().toString());
            jsonObject.put(START_DT,edtStartDt.getText().toString());
            jsonObject.put(MATURE_DT,edtMatDt.getText().toString());
            // The close date is sent equal to the maturity date.
            jsonObject.put(CLOSE_DT, edtMatDt.getText().toString());
            jsonObject.put(PROCESS_CHARGE,edtProcessChg.getText().toString());
            jsonObject.put(SERVICE_CHARGE,edtServChg.getText().toString());
            jsonObject.put(DISB_DT,edtDisbDt.getText().toString());
            jsonObject.put(DISB_BY,edtDisbBy.getText().toString());
            jsonArray.put(0,jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Add mode creates a new record. Every other mode that reaches submit updates the record
        // named by the intent's loan id, which is added to the header just below.
        if(strOption.contentEquals(ADD)) {
            pDialog.show();
            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), new HashMap<String, String>());
        }else{
            pDialog.show();

            jsonObject=new JSONObject();
            try {
                jsonObject=jsonArray.getJSONObject(0);
                // The intent's loan id goes into the header, so the update service knows which
                // record to replace.
                jsonObject.put(BATCH_ID,intent.getStringExtra(BATCH_ID));
                jsonArray.put(0,jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), new HashMap<String, String>());
        }
    }

    /**
     * Routes replies by status. 00 stores the payload and raises the success message for the
     * service code. 01 gives empty lookup lists or a no-response dialog. 02 carries a server error
     * text. Any other status reports a failed submit, save or request. A null result or any
     * exception ends in message 0.
     */
    @Override
    public void processResponse(JSONObject result, String serviceCode) {

        if(result!=null){
            try {

                String status=result.getString("status");
                if(status.contentEquals("00")){
                    if(serviceCode.contentEquals(SERVICE_CREATE)) {

                        // Assigns the field, not a local variable, so a submit that follows sends
                        // this same result object.
                        jsonObject = result.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);

                        if (boolsave)
                            handler.sendEmptyMessage(1);
                        else
                            handler.sendEmptyMessage(3);

                    }else if(serviceCode.contentEquals(SERVICE_UPDATE)) {

                        jsonObject = result.getJSONObject("result");
                        StrBatchId = jsonObject.getString(BATCH_ID);

                        if (boolsave)
                            handler.sendEmptyMessage(11);
                        else
                            handler.sendEmptyMessage(3);
                    }

                        else if(serviceCode.contentEquals(SERVICE_SUBMIT)) {
                            handler.sendEmptyMessage(4);
                        }


                        else if(serviceCode.contentEquals(SERVICE_PRODUCT_LIST)){
                            productJsonArray= result.getJSONArray("result");
                            handler.sendEmptyMessage(13);
                        }

                        else if(serviceCode.contentEquals(SERVICE_AREA_LIST)){
                            areaJsonArray= result.getJSONArray("result");
                            handler.sendEmptyMessage(17);
                        }

                        else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                            partnerJsonArray= result.getJSONArray("result");
                            handler.sendEmptyMessage(20);
                        }


                        else if(serviceCode.contentEquals(SERVICE_VIEW)){
                            viewResult= result.getJSONArray("result");
                            handler.sendEmptyMessage(10);
                        }

                        else if(serviceCode.contentEquals(SERVICE_LOAN_SCHEDULE)){
                            loanScheJson= result.getJSONObject("result");
                            handler.sendEmptyMessage(21);
                        }

                        else if(serviceCode.contentEquals(SERVICE_APPROVE)) {
                            handler.sendEmptyMessage(15);
                        }
                        else if(serviceCode.contentEquals(SERVICE_REJECT)) {
                            handler.sendEmptyMessage(16);
                        }




                }
                else if(status.contentEquals("01")){
                    // An empty list still raises the list's message, so the lookup chain goes on
                    // to the next service and the spinner keeps only its entries, with no
                    // placeholder.
                    if(serviceCode.contentEquals(SERVICE_PRODUCT_LIST)){
                        productJsonArray= new JSONArray();
                        handler.sendEmptyMessage(13);
                    }else if(serviceCode.contentEquals(SERVICE_AREA_LIST)){
                        areaJsonArray= new JSONArray();
                        handler.sendEmptyMessage(17);
                    }else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray= new JSONArray();
                        handler.sendEmptyMessage(20);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }
                }else if(status.contentEquals("02")){
                    // The server's error text travels in the message bundle, and message 99 shows
                    // it as is.
                    String error = result.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error",error);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                else if(serviceCode.contentEquals(SERVICE_SUBMIT)) {
                    handler.sendEmptyMessage(5);
                }
                else  if(serviceCode.contentEquals(SERVICE_CREATE) ||  serviceCode.contentEquals(SERVICE_UPDATE)){
                    handler.sendEmptyMessage(2);
                }
                else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // Parsing errors, such as a missing result or loan id, are reported the same way
                // as a missing response.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }else {
            handler.sendEmptyMessage(0);
        }
    }



    /**
     * Copies the schedule reply into hashSelectedItem, replacing earlier rows, and shows its
     * maturity date. A JSON error stops filling at the failing row and keeps the rows already
     * added.
     */
    private int setLoanSchedule() {

        try {
            edtMatDt.setText(loanScheJson.getString(MATURE_DT));


            JSONArray labourJArr = loanScheJson.getJSONArray("repay_data");
            hashSelectedItem.clear();
            for (int i = 0; i < labourJArr.length(); i++) {

                JSONObject itemObject = labourJArr.getJSONObject(i);
                HashMap<String, String> labList = new HashMap<String, String>();
                labList.put(INT_AMT,itemObject.getString(INT_AMT));
                labList.put(PRINCIPAL_INT_AMT,itemObject.getString(PRINCIPAL_INT_AMT));
                labList.put(INSTALLMENT_AMT,itemObject.getString(INSTALLMENT_AMT));
                labList.put(PERIOD,itemObject.getString(PERIOD));

                hashSelectedItem.add(labList);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }



    /**
     * Element 0 of viewResult fills the header fields and spinner selections; each later element
     * is appended to hashSelectedItem as a schedule row. Each element is parsed in its own try, so
     * one bad row does not stop the others.
     */
    private int setData() {

        for (int i = 0; i < viewResult.length(); i++) {
            try {

                JSONObject jsonObject = viewResult.getJSONObject(i);
                if(i==0) {
                    String bookDt=jsonObject.getString(BOOK_DT);
                    // An empty value or 0000-00-00 is shown as an empty field instead of a date.
                    if(bookDt!=null&&bookDt.length()>0&&!bookDt.contentEquals("0000-00-00"))
                        edtBookDt.setText(bookDt);
                    else
                        edtBookDt.setText("");

                    String startDt=jsonObject.getString(START_DT);
                    if(startDt!=null&&startDt.length()>0&&!startDt.contentEquals("0000-00-00"))
                        edtStartDt.setText(startDt);
                    else
                        edtStartDt.setText("");

                    String matDt=jsonObject.getString(MATURE_DT);
                    if(matDt!=null&&matDt.length()>0&&!matDt.contentEquals("0000-00-00"))
                        edtMatDt.setText(matDt);
                    else
                        edtMatDt.setText("");

                    String disbDt=jsonObject.getString(DISB_DT);
                    // The disbursement date also treats the text null as absent, since a stored
                    // loan may not have been disbursed yet.
                    if(disbDt!=null&&disbDt.length()>0&&!disbDt.contentEquals("0000-00-00")&&!disbDt.contentEquals("null"))
                        edtDisbDt.setText(disbDt);
                    else
                        edtDisbDt.setText("");



                    edtCode.setText(jsonObject.getString(CODE));
                    edtServChg.setText(jsonObject.getString(SERVICE_CHARGE));
                    edtAmt.setText(jsonObject.getString(AMOUNT));
                    // Set after the amount, whose watcher recomputes the charge from the product.
                    edtProcessChg.setText(jsonObject.getString(PROCESS_CHARGE));
                    edtIntRate.setText(jsonObject.getString(INT_RATE));
                    edtTenure.setText(jsonObject.getString(TENURE));


                    strPartner = jsonObject.getString(PART_ID);
                    // The spinner entry is rebuilt as id>>name from the lookup map, because
                    // arrPartner holds entries in that form.
                    int select_pos=arrPartner.indexOf(strPartner+">>"+hashPartner.get(strPartner));
                    spinPartner.setSelection(select_pos);

                    strProduct = jsonObject.getString(PRD_ID);
                    // indexOf returns -1 for a product id that is not in the list, as for the
                    // partner above.
                    int select_pos1=arrProduct.indexOf(strProduct+">>"+(hashProduct.containsKey(strProduct)?hashProduct.get(strProduct).get("prdName"):null));
                    spinProduct.setSelection(select_pos1);


                    strArea = jsonObject.getString(AREA_ID);
                    int select_pos2=arrArea.indexOf(strArea+">>"+hashArea.get(strArea));
                    spinArea.setSelection(select_pos2);

                    edtUnit.setText(jsonObject.getString(UNIT_ID));
                    edtFreq.setText(jsonObject.getString(FREQ_ID));
                    // Outside edit mode, the stored disbursed-by value is shown unless it is the
                    // text null.
                    if(!strOption.contentEquals(EDIT)) {

                        String disbBy=jsonObject.getString(DISB_BY);
                        if(disbBy!=null&&!disbBy.contentEquals("null"))
                            edtDisbBy.setText(disbBy);

                    }

                }
                else{

                    // Rows after the header hold one schedule period each, in the same map shape
                    // setLoanSchedule builds.
                    HashMap<String, String> labList = new HashMap<String, String>();
                    labList.put(INT_AMT,jsonObject.getString(INT_AMT));
                    labList.put(PRINCIPAL_INT_AMT,jsonObject.getString(PRINCIPAL_INT_AMT));
                    labList.put(INSTALLMENT_AMT,jsonObject.getString(INSTALLMENT_AMT));
                    labList.put(PERIOD,jsonObject.getString(PERIOD));

                    hashSelectedItem.add(labList);

                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }




        return 0;
    }


    /**
     * Turns [[id, name], ...] into id>>name strings for a spinner. The placeholder is added only
     * when there are two or more entries: one product gives just [12>>Gold], which is selected at
     * once, while two give [Select Product, 12>>Gold, 13>>Silver].
     */
    private ArrayList<String> convertArray(JSONArray jsonArray, String strInitialText) {
        ArrayList<String> arrData = new ArrayList<String>();
        if(jsonArray.length()>1)
            arrData.add(strInitialText);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray itemObject = jsonArray.getJSONArray(i);
                arrData.add(itemObject.getString(0)+">>"+itemObject.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",arrData.toString());
        return arrData;
    }

    /**
     * Builds an id-to-name map from the same [[id, name], ...] rows. A repeated id keeps the name
     * of its last row.
     */
    private HashMap<String,String> converthash(JSONArray jsonArray) {
        HashMap<String, String> arrData = new HashMap<String,String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray itemObject = jsonArray.getJSONArray(i);
                arrData.put(itemObject.getString(0),itemObject.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",arrData.toString());
        return arrData;
    }



    /**
     * Each product row is read by position: index 0 is the id, and indexes 1 to 10 fill the named
     * attributes in the order below. A row with fewer columns throws, and that product is skipped.
     */
    private HashMap<String,HashMap<String, String>> converthash1(JSONArray jsonArray) {
        HashMap<String,HashMap<String, String>> arrData = new HashMap<String,HashMap<String, String>>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray itemObject = jsonArray.getJSONArray(i);
                String code=itemObject.getString(0);
                HashMap<String, String> itemlist = new HashMap<String, String>();
                itemlist.put("prdName",itemObject.getString(1));
                itemlist.put("fromAmt",itemObject.getString(2));
                itemlist.put("toAmt",itemObject.getString(3));
                itemlist.put("fromTen",itemObject.getString(4));
                itemlist.put("toTen",itemObject.getString(5));
                itemlist.put("unit",itemObject.getString(6));
                itemlist.put("freq",itemObject.getString(7));
                itemlist.put("intRate",itemObject.getString(8));
                itemlist.put("processRate",itemObject.getString(9));
                itemlist.put("servChg",itemObject.getString(10));
                arrData.put(code,itemlist);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",arrData.toString());
        return arrData;
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. Every service
     * result reaches the views only through these message codes, sent from processResponse.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what== 0) {
                pDialog.dismiss();
                showDialog("No response",0);
            }
            else if(msg.what== 1) {
                pDialog.dismiss();
                // Message 1 is a plain save. Mode 1 of showDialog closes the screen when OK is
                // pressed.
                String successMessage = "Disbursement Record" + "\n Disbursement has been saved successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(successMessage, 1);
            }
            else if(msg.what== 2) {
                pDialog.dismiss();
                showDialog("Disbursement data not saved",0);
            }
            else if(msg.what== 3) {
                // Message 3 chains a successful create or update into the submit service. The
                // progress dialog stays up until message 4 or 5 dismisses it.
                sendSubmitRequest();
            }
            else if(msg.what== 4) {
                pDialog.dismiss();
                String successMessage = "Disbursement Record" + "\n Disbursement has been submited successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(successMessage,1);
            }
            else if(msg.what== 5) {
                pDialog.dismiss();
                showDialog("Disbursement data not submited",0);
            }

            else if(msg.what== 10) {
                // setData runs before setList so the header and the stored schedule rows are in
                // place, and setList then marks that schedule as generated.
                setData();
                setList();
                pDialog.dismiss();
            }



            else if(msg.what== 11) {
                pDialog.dismiss();
                String successMessage = "Disbursement Record" + "\n Disbursement has been updated successfully with Ref. No:"+ commonUtils.getRefNo(StrBatchId);
                showDialog(successMessage,1);
            }
            else if(msg.what== 13) {
                // Lookup step 1: products fill their spinner, then the area lookup starts.
                arrProduct=convertArray(productJsonArray,SELECT_PRODUCT);
                hashProduct=converthash1(productJsonArray);
                spinProduct.setAdapter(new BaseAda(C_4072_51_Disbursement.this, arrProduct));
                getAreaFromServer();
                pDialog.dismiss();

            }


            else if(msg.what== 17) {
                arrArea=convertArray(areaJsonArray,SELECT_AREA);
                hashArea=converthash(areaJsonArray);
                spinArea.setAdapter(new BaseAda(C_4072_51_Disbursement.this, arrArea));
                getPartnerList();
                pDialog.dismiss();
            }

            else if(msg.what== 20) {
                // Last lookup step: once partners are loaded, getDetails fetches the stored loan.
                // In add mode it sends nothing.
                arrPartner=convertArray(partnerJsonArray,SELECT_PARTNER);
                hashPartner=converthash(partnerJsonArray);
                spinPartner.setAdapter(new BaseAda(C_4072_51_Disbursement.this, arrPartner));
                getDetails();
                pDialog.dismiss();
            }


            else if(msg.what== 21) {
                // A new schedule replaces the shown rows, and setList sets isGenerate so Submit is
                // allowed.
                setLoanSchedule();
                setList();
                pDialog.dismiss();
            }

            else if(msg.what== 15) {
                pDialog.dismiss();
                String successMessage = "Disbursement Record" + "\n Disbursement has been approved successfully with Ref. No:"+commonUtils.getRefNo(strAppBatchid);
                showDialog(successMessage,1);
            }
            else if(msg.what== 16) {
                pDialog.dismiss();
                String successMessage = "Disbursement Record" + "\n Disbursement has been rejected successfully with Ref. No:"+commonUtils.getRefNo(strAppBatchid);
                showDialog(successMessage,1);
            }




            else if(msg.what== 99) {
                pDialog.dismiss();
                Bundle bundle = msg.getData();
                String error = bundle.getString("error");
                showDialog(error,0);
            }

        }};

    /**
     * Sends the create or update result held in jsonObject to the submit service. Its reply raises
     * message 4 on status 00, or message 5 for a status other than 00, 01 or 02.
     */
    private void sendSubmitRequest() {
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),jsonObject.toString(),Request.Method.GET);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any edit of amount or tenure while a schedule is shown drops that schedule and clears
     * isGenerate, so Generate must be pressed again before Submit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(isGenerate){
            isGenerate=false;
            rowsLayout.removeAllViews();
            hashSelectedItem.clear();
        }
        // Tells amount edits from tenure edits by comparing hash codes with the amount field's
        // text. Only amount edits recompute the processing charge.
        if(s.hashCode()==edtAmt.getText().hashCode()){
            setProcessChg();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Limits the digits of a decimal field by matching a regular expression against the text
     * already in the field.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // For (5, 2) the pattern is [0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?, which allows up to
            // four digits, then optionally a point and at most one more digit. The empty
            // alternative also lets an empty field match.
            mPattern= Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The match runs on dest, the text before this edit. A dest that does not match makes
            // the inserted text empty, and null keeps the edit as typed. So 1234 still accepts a
            // fifth digit, giving 12345, after which insertions are dropped; 12.3 accepts one more
            // decimal, giving 12.34.
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }

    }


    /**
     * Records which view asked for a picker, then opens dialog 100, 101 or 102 through the
     * activity's dialog ids.
     */
    public void showDatePickerDialog(View v) {
        iDatePicID = v.getId();
        if(iDatePicID == R.id.img_sign_date) {
            showDialog(100);
        } else if(iDatePicID == R.id.img_disb_dt) {
            showDialog(101);
        }
        else{
            showDialog(102);
        }

}

    /**
     * Activity calls this only the first time each dialog id is shown and reuses that dialog
     * afterwards. The listener is chosen from iDatePicID at that first call. All three start on
     * today's date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar cal = Calendar.getInstance();
        int cyear = cal.get(Calendar.YEAR);
        int cmonth = cal.get(Calendar.MONTH);
        int cday = cal.get(Calendar.DAY_OF_MONTH);

        // A picker opened from img_sign_date has today as its maximum date.
        if(iDatePicID==R.id.img_sign_date) {
            DatePickerDialog d=new DatePickerDialog(this, myDateListener, cyear, cmonth, cday);
            d.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            return d;
        }else if(iDatePicID==R.id.img_disb_dt)
            return new DatePickerDialog(this, myDateListenerDisb, cyear, cmonth, cday);
        else
            return new DatePickerDialog(this, myDateListenerSt, cyear, cmonth, cday);
    }


    /**
     * DatePicker months are zero-based, so one is added here and subtracted again in showDate.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(android.widget.DatePicker arg0, int arg1, int arg2, int arg3) {
            showDate(arg1, arg2 + 1, arg3);
        }

    };

    private DatePickerDialog.OnDateSetListener myDateListenerSt = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(android.widget.DatePicker arg0, int arg1, int arg2, int arg3) {
            showDate(arg1, arg2 + 1, arg3);
        }

    };

    private DatePickerDialog.OnDateSetListener myDateListenerDisb = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(android.widget.DatePicker arg0, int arg1, int arg2, int arg3) {
            showDate(arg1, arg2 + 1, arg3);
        }

    };

    /**
     * Writes the chosen date to the field that matches iDatePicID: the start date, the
     * disbursement date, or otherwise the book date.
     */
    private void showDate(int year, int month, int day) {
        Calendar mCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so March arrives as month 3 and is set as 2.
        mCalendar.set(year,month-1,day);
        String strDate=commonUtils.getDateFormat(mCalendar.getTime());
        if(iDatePicID==R.id.img_st_dt) {
            edtStartDt.setText(strDate);
        }
        else if(iDatePicID==R.id.img_disb_dt)
        {
            // Choosing a different disbursement date clears the maturity date and the schedule,
            // because the schedule was computed from the old date. Picking the same date again
            // keeps them.
            if(!strDate.contentEquals(edtDisbDt.getText().toString())) {
                edtDisbDt.setText(strDate);
                edtMatDt.setText(null);
                isGenerate=false;
                rowsLayout.removeAllViews();
                hashSelectedItem.clear();
            }
        }
        else {
            edtBookDt.setText(strDate);
        }

    }



    /**
     * Today's date as yyyy-MM-dd, e.g. the seventh of March of some year gives YYYY-03-07, the
     * format the date fields are filled with.
     */
    public String getCurrentDate(){

        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);

        return dateString;
    }




    /**
     * Spinner adapter over schedule-style maps. A row that has a principal key shows its
     * installment amount; any other row shows the value under Default.
     */
    class BaseAda1 extends BaseAdapter {

        private Context context;
        private ArrayList<HashMap<String, String>> arr;

        LayoutInflater Inflater;
        byte[] byteimgvw;
        String strtxtvw;

        public BaseAda1(Context context, ArrayList<HashMap<String, String>> arr) {
            this.context = context;
            // The list passed in is kept by reference, so later changes to it show up in the
            // adapter.
            this.arr = new ArrayList<HashMap<String, String>>();
            this.arr = arr;
            Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View vw, ViewGroup par) {

            if (vw == null) {
                vw = Inflater.inflate(R.layout.spinner_item, par, false);
            }
            TextView tv = (TextView) vw.findViewById(R.id.text1);

            HashMap<String, String> it = new HashMap<String, String>();
            it = arr.get(pos);
            if(it.containsKey(PRINCIPAL_INT_AMT))
                tv.setText(it.get(INSTALLMENT_AMT));
            else
                tv.setText(it.get(DEFAULT));

            return vw;
        }
    }

    /**
     * Spinner adapter over the id>>name strings from convertArray. Each row shows the name part; a
     * placeholder shows as is.
     */
    class BaseAda extends BaseAdapter {

        private Context context;
        private ArrayList<String> arr;

        LayoutInflater Inflater;

        public BaseAda(Context context, ArrayList<String> arr) {
            this.context = context;
            this.arr = new ArrayList<String>();
            this.arr = arr;
            Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View vw, ViewGroup par) {

            if (vw == null) {
                vw = Inflater.inflate(R.layout.spinner_item, par, false);
            }
            TextView tv = (TextView) vw.findViewById(R.id.text1);

            // For example, 12>>Gold shows Gold. Text without >> is shown as given.
            String it = arr.get(pos);
            if(it.contains(">>")) {
                // show only the part after the id
                StringTokenizer tokens = new StringTokenizer(it, ">>");
                tokens.nextToken();
                it = tokens.nextToken();
            }
           tv.setText(it);

            return vw;
        }
    }


    /**
     * Shows the progress dialog only if it is not already up, so overlapping requests do not stack
     * it.
     */
    private void showProgressDialog() {
        if(!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Hides rather than dismisses, and only when it is showing.
     */
    private void hideProgressDialog() {
        if(pDialog.isShowing())
            pDialog.hide();
    }





    /**
     * Screen width in pixels. API 13 and later read it through Display.getSize; older versions use
     * the older getter.
     */
    public static int getWidth(Context context){

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        // HONEYCOMB_MR1 is API 12, so this branch covers API 13 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        {Point size = new Point();
            display.getSize(size);
            width = size.x;}
        else
        {width = display.getWidth();  // Deprecated
        }return width;
    }



    /**
     * Screen height in pixels, chosen by API level exactly as in getWidth.
     */
    public static int getHeight(Context context){

        Display display1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        {Point size = new Point();
            display1.getSize(size);
            height = size.y;}
        else
        {height = display1.getHeight();  // Deprecated
        }return height;
    }

    /**
     * First lookup of the chain, sent with no body. Its reply raises message 13.
     */
    private int getProductFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_PRODUCT_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),null,Request.Method.GET);
        return 0;
    }


    private int getAreaFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_AREA_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),null,Request.Method.GET);
        return 0;
    }


    /**
     * Requests partners with type All. Its reply raises message 20, which ends the lookup chain.
     */
    private int getPartnerList() {

        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("type","All");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),jsonObject.toString(),Request.Method.GET);
        return 0;
    }

    /**
     * Fetches the stored loan only in view, edit and approve modes, using the intent's loan id.
     * Its reply raises message 10, which fills the screen.
     */
    private void getDetails() {
        if(strOption.contentEquals(VIEW)||strOption.contentEquals(EDIT)||strOption.contentEquals(APPROVE)){
            String bLabId= intent.getStringExtra(BATCH_ID);
            JSONObject obj = new JSONObject();
            try {
                obj.put(BATCH_ID, bLabId);
            }catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),obj.toString(),Request.Method.GET);
        }

    }

    /**
     * Rebuilds rowsLayout from hashSelectedItem with one inflated row per period, numbered from 1.
     * It then sets isGenerate, so it must run only after hashSelectedItem matches the inputs on
     * screen.
     */
    private int setList() {
        rowsLayout.removeAllViews();

        for (int i = 0; i < hashSelectedItem.size(); i++) {
            View addDetailView = View.inflate(this, R.layout.loan_create_detail_list, null);
            TextView cDescription = (TextView) addDetailView.findViewById(R.id.txtdescription);
            TextView cNoOflbr = (TextView) addDetailView.findViewById(R.id.txt_unit);
            TextView cSrNo = (TextView) addDetailView.findViewById(R.id.txtsr_no);
            TextView cInstallAmt = (TextView) addDetailView.findViewById(R.id.txt_prin);
            TextView cInt = (TextView) addDetailView.findViewById(R.id.txt_int);
            HashMap<String, String> tempProduct = new HashMap<String, String>();
            tempProduct = hashSelectedItem.get(i);
            String strDescriptiom = tempProduct.get(PERIOD);
            String strNoOfLabour = tempProduct.get(INSTALLMENT_AMT);
            String strPrinAmt = tempProduct.get(PRINCIPAL_INT_AMT);
            String intAmt = tempProduct.get(INT_AMT);
            cDescription.setText(strDescriptiom);
            cNoOflbr.setText(strNoOfLabour);
            cInstallAmt.setText(strPrinAmt);
            cInt.setText(intAmt);
            cSrNo.setText(""+(i + 1));
            rowsLayout.addView(addDetailView);
        }
        isGenerate=true;
        return 0;
    }



    /**
     * Builds the submit array from hashSelectedItem: a leading empty object for the header, then
     * one object per row. For no rows it still returns one empty object, so sendData can always
     * write the header into element 0.
     */
    private JSONArray convertArray(JSONArray jsonArray) {
        List itemsList = new ArrayList();
        int i=0;
        for(HashMap<String, String> mList : hashSelectedItem){
            if(i==0)
                itemsList.add(new JSONObject());
            i++;
            itemsList.add(new JSONObject(mList));

        }
        if(itemsList.size()==0)
            itemsList.add(new JSONObject());
        return new JSONArray(itemsList);
    }


    /**
     * Shows a modal alert with one OK button. With iId 1, pressing OK also closes the activity,
     * which ends each success flow.
     */
    private void showDialog(String msg, final int iId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(
                        false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                if (iId == 1)
                                    finish();

                            }
                        });
        AlertDialog alert = builder.show();
        // To align the message in the center
        TextView messageText = (TextView) alert
                .findViewById(android.R.id.message);
        // The message view is found after the dialog is shown and centred.
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Returns the position of the first map holding value under any key, or -1 when none does. For
     * example, 200 in [{a=100}, {b=200}] gives 1.
     */
    public static int getIndexOfValue(String value, ArrayList<HashMap<String, String>> list) {
        int idx=0;
        for(HashMap<String, String> mList : list){
            if(mList.containsValue(value))
                return idx;
            idx++;
        }
        return -1;
    }



    /**
     * Turns single taps on RecyclerView items into ClickListener calls with the tapped child and
     * its position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private C_4072_51_Disbursement.ClickListener clicklistener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final C_4072_51_Disbursement.ClickListener clicklistener) {

            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The gesture detector reports true only for a single tap's up event, so scrolls and
            // long presses do not call onClick.
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves every touch for the RecyclerView, so scrolling still works.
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
     * Receives the tapped view and its adapter position from RecyclerTouchListener.
     */
    public interface ClickListener {
        public void onClick(View view, int position);
    }
    /**
     * Holds the description, count and serial number views of one caddlabourdetail row.
     */
    class cAddMaterialDetailHolder extends RecyclerView.ViewHolder {

        TextView cRemark,cDescription,cNoOfMaterial,cSrNo;

        public cAddMaterialDetailHolder(View cAddMaterialDetailViewHolder) {
            super(cAddMaterialDetailViewHolder);
            cDescription = (TextView) cAddMaterialDetailViewHolder.findViewById(R.id.txtdescription);
            cNoOfMaterial = (TextView) cAddMaterialDetailViewHolder.findViewById(R.id.txtNoOfLabour);
            cSrNo= (TextView) cAddMaterialDetailViewHolder.findViewById(R.id.txtsr_no);
        }}


    /**
     * RecyclerView adapter over schedule-style maps. Each row shows its period in the count view
     * and a serial number from 1.
     */
    class cAddMaterialDetailAdapter extends RecyclerView.Adapter<C_4072_51_Disbursement.cAddMaterialDetailHolder> {
        cAddMaterialDetailHolder cAddMaterialDetailHolder;
        ArrayList<HashMap<String,String>> cAddDetailModelArray;
        LayoutInflater inflter;

        public cAddMaterialDetailAdapter(ArrayList<HashMap<String,String>> cAddDetailModelArray){
            this.cAddDetailModelArray=cAddDetailModelArray;
            inflter = LayoutInflater.from(context);
        }

        @Override
        public C_4072_51_Disbursement.cAddMaterialDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = inflter.inflate(R.layout.caddlabourdetail, null);
            cAddMaterialDetailHolder = new C_4072_51_Disbursement.cAddMaterialDetailHolder(v);
            return cAddMaterialDetailHolder;
        }

        @Override
        public void onBindViewHolder(C_4072_51_Disbursement.cAddMaterialDetailHolder holder, int position) {

            String strDescription=cAddDetailModelArray.get(position).get(PERIOD);
            holder.cNoOfMaterial.setText(strDescription);
            holder.cSrNo.setText(""+(position+1));


        }

        @Override
        public int getItemCount() {
            return cAddDetailModelArray.size();
        }

    }

    /**
     * Orders maps by the string stored under key, using String.compareTo, so numbers compare as
     * text: 10 sorts before 9.
     */
    class MapComparator implements Comparator<Map<String, String>>
    {
        private final String key;
        public MapComparator(String key)
        {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second)
        {
            // TODO: Null checking, both for maps and values
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }
}
