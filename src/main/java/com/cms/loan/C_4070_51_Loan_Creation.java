/*
 * Runs a loan entry screen that adds, edits, views or approves one loan record, choosing the mode
 * from the "option" extra of the launching intent. On start it fetches products, areas and clients
 * one after another. Each response reaches processResponse, which stores the data and posts a
 * numbered message to the handler; the handler fills a spinner and starts the next request, and
 * for an existing record it then loads that record. The repayment schedule must be generated from
 * amount, tenure and product terms before saving, and changing amount, tenure or start date
 * discards it. Save and submit both check the loan code for uniqueness first and then send a
 * create or update; submit follows with one more request that carries the create or update result.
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
 * Acts as its own service result consumer and as the text watcher of the amount and tenure fields,
 * so processResponse and onTextChanged are the entry points from outside.
 */
public class C_4070_51_Loan_Creation extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess,TextWatcher {
    private Spinner spinProduct,spinArea,spinPartner;
    private EditText edtFreq,edtUnit,
            edtTenure,edtAmt,txtRefNo,edtIntRate;
    EditText edtStartDt,edtMatDt,edtBookDt,
            edtProcessChg,edtServChg;
    private TextView btnGenerate,edtCode;
    /**
     * Spinner item lists in the form "id>>name", built by convertArray(JSONArray,String); when
     * there is more than one item, index 0 is the prompt text.
     */
    private ArrayList<String> arrProduct,arrPartner,arrArea;
    private Intent intent;
    private LinearLayout layRefNo,rowsLayout;
    ScrollView scrollView;
    private String strAppBatchid,StrBatchId;
    private ImageView imgBookDt,imgStartDt,imgMatDt;
    Context context;
    /**
     * Maps a product id to its terms (name, amount and tenure ranges, unit, frequency, interest
     * rate, process rate, service charge) as built by converthash1.
     */
    private HashMap<String,HashMap<String,String>> hashProduct;
    private HashMap<String,String> hashArea,hashPartner;
    /**
     * Id of the view that opened the date picker; both onCreateDialog and showDate branch on it
     * rather than on the dialog id.
     */
    private int iDatePicID;
    /**
     * Selected ids taken from the spinners, or null while the prompt item is selected; strOption
     * holds the screen mode read from the intent.
     */
    private String strArea,strProduct,strOption,strPartner;

    /**
     * Mode values compared with the "option" intent extra; any mode other than add, edit or view
     * is handled as approval.
     */
    private static final String APPROVE="approve";
    private static final String EDIT="edit";
    private static final String ADD="add";
    private static final String REF_NO="ref_no";
    private Button btnApprove,btnReject;
    Button cClose,cSubmit,cSave,btnNone;

    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;

    private ProgressDialog pDialog;
    /**
     * Rows of the current repayment schedule, each with period, principal, interest and instalment
     * amount; setList renders them and convertArray(JSONArray) sends them.
     */
    private ArrayList<HashMap<String,String>> hashSelectedItem;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * The field jsonObject keeps the "result" object of the last create or update response, and
     * sendSubmitRequest sends it unchanged as the submit payload.
     */
    private JSONObject    jsonObject,loanScheJson;
    private JSONArray productJsonArray,viewResult,areaJsonArray,partnerJsonArray,jsonArray;

    private static final String PRD_ID = "lon_lpd_id";

    public static final String SERVICE_VIEW = "407010";

    private static final String BATCH_ID="lon_id";

    public static final String SERVICE_CREATE = "407001";
    public static final String SERVICE_SUBMIT = "407019";
    public static final String SERVICE_UPDATE = "407004";
    private static final String SERVICE_APPROVE = "407020";
    private static final String SERVICE_REJECT = "407024";

    /**
     * Formats charges with at least one integer digit and exactly two decimals, for example 200
     * becomes "200.00".
     */
    NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Tells processResponse what to do after a successful create or update: true ends with the
     * saved or updated message, false goes on to submit through message 3.
     */
    private boolean boolsave=true;

    public static final String SERVICE_PARTNER_LIST = "206008";
    public static final String SERVICE_PRODUCT_LIST = "206037";
    public static final String SERVICE_LOAN_SCHEDULE = "206039";


    /**
     * JSON keys shared by the requests, the view response and the schedule rows; setData and
     * setList read the same names, so renaming one breaks the round trip.
     */
    public static final String UNIT_ID = "lon_unit";
    public static final String PERIOD = "lrp_period";
    public static final String INT_RATE = "lon_int_rate";
    public static final String FREQ_ID = "lon_coll_freq";
    public static final String AMOUNT = "lon_amt";
    public static final String PRINCIPAL_INT_AMT = "lrp_prin";
    public static final String INT_AMT = "lrp_int";
    public static final String INSTALLMENT_AMT = "lrp_amt";
    public static final String AREA_ID = "lon_are_id";
    private static final String PART_ID = "lon_par_id";
    public static final String SERVICE_UNIQUE_CODE = "209001";
    public static final String CODE = "lon_code";
    public static final String BOOK_DT = "lon_book_dt";
    public static final String START_DT = "lon_start_dt";
    public static final String DISB_DT = "lon_disb_dt";
    public static final String CLOSE_DT = "lon_close_dt";

    public static final String MATURE_DT = "lon_mat_dt";
    public static final String TENURE = "lon_tenure";
    public static final String SERVICE_CHARGE = "lon_serv_charge";
    public static final String PROCESS_CHARGE = "lon_pro_charge";
    public static final String OPTION= "option";
    public static final String SERVICE_AREA_LIST = "206038";


    public static final String VIEW= "view";

    /**
     * Created while the activity is constructed, so it posts to the main thread; processResponse
     * only sends codes here and all view changes happen in these branches.
     */
    Handler handler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Code 0 covers a null result, an unexpected status and any exception while reading a
            // response.
            if(msg.what==0)
            {
                pDialog.dismiss();
                showDialog("No response",0);
            }
            else if (msg.what==1) {
                pDialog.dismiss();
                String refNo="Loan Creation Record\n Loan Creation has been saved successfully with Ref. No:"+commonUtils.getRefNo(StrBatchId);
                showDialog(refNo,1);
            }
            else if (msg.what==2) {
                pDialog.dismiss();
                showDialog("Loan Creation data not saved",0);
            }
            else if (msg.what==3) {
                sendSubmitRequest();

            }
            else if (msg.what==4) {
                pDialog.dismiss();
                String refNo="Loan Creation Record\n Loan Creation has been submited successfully with Ref. No:"+commonUtils.getRefNo(StrBatchId);
                showDialog(refNo,1);

            }
            else if (msg.what==5) {
                pDialog.dismiss();
                showDialog("Loan Creation data not submited",0);
            }
            else if (msg.what==10) {
                setData();
                setList();
                pDialog.dismiss();

            }
            else if(msg.what==11)
            {
                pDialog.dismiss();
                String refNo="Loan Creation Record\n Loan Creation has been updated successfully with Ref. No:"+commonUtils.getRefNo(StrBatchId);
                showDialog(refNo,1);
            }
            else if (msg.what==13)
            {
                arrProduct= convertArray(productJsonArray,SELECT_PRODUCT);
                hashProduct=converthash1(productJsonArray);
                spinProduct.setAdapter(new BaseAda(C_4070_51_Loan_Creation.this, arrProduct));
                getAreaFromServer();
                pDialog.dismiss();
            }
            else if (msg.what==17)
            {
                arrArea=convertArray(areaJsonArray,SELECT_AREA);
                hashArea=converthash(areaJsonArray);
                spinArea.setAdapter(new BaseAda(C_4070_51_Loan_Creation.this,arrArea));
                getPartnerList();
                pDialog.dismiss();
            }
            else if (msg.what==20)
            {
                arrPartner=convertArray(partnerJsonArray,SELECT_PARTNER);
                hashPartner=converthash(partnerJsonArray);
                spinPartner.setAdapter(new BaseAda(C_4070_51_Loan_Creation.this,arrPartner));
                getDetails();
                pDialog.dismiss();
            }
            else if (msg.what==21)
            {
                setLoanSchedule();
                setList();
                pDialog.dismiss();
            }
            else if(msg.what==15)
            {
                pDialog.dismiss();
                String refNo="Loan Creation Record\n Loan Creation has been approved successfully with Ref. No:"+commonUtils.getRefNo(strAppBatchid);
                showDialog(refNo,1);
            }
            else if (msg.what==16)
            {
                pDialog.dismiss();
                String refNo="Loan Creation Record\n Loan Creation has been rejected successfully with Ref. No:"+commonUtils.getRefNo(strAppBatchid);
                showDialog(refNo,1);
            }
            else if(msg.what==90)
            {
                pDialog.dismiss();
                sendData();
            }
            else if(msg.what==91)
            {
                pDialog.dismiss();
                showDialog("Code already exists",0);
            }
            else if(msg.what==99)
            {

                pDialog.dismiss();
                Bundle b=msg.getData();
                String error=b.getString("error");
                showDialog(error,0);
            }
        }
    };

    /**
     * True only after setList has drawn a schedule; save and submit refuse to run while it is
     * false.
     */
    private boolean isGenerate=false;
    private String DEFAULT="Default";
    /**
     * Prompt items put first in each spinner list; selecting one sets the matching id to null.
     */
    private String SELECT_PRODUCT="Select Product";
    private String SELECT_AREA="Select Area";
    private String SELECT_PARTNER="Select Client";




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_creation);
        intent = getIntent();

        context=this;


        // The title is set on a custom action bar view, and the mode branch further down replaces
        // it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView txtActLogout = (TextView) findViewById(R.id.actionbartitle);
        txtActLogout.setText("Loan Creation (New)");

        commonUtils=new C_9999_57_Common_Utils();

        arrProduct=new ArrayList<>();
        hashProduct=new HashMap<>();
        arrArea=new ArrayList<>();
        hashArea=new HashMap<>();
        arrPartner=new ArrayList<>();
        hashPartner =new HashMap<>();

        hashSelectedItem=new ArrayList<>();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        jsonArray=new JSONArray();

        session= C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);

        // Displays a progress dialog while the product, area and client lists load
        pDialog.show();

        // Starts the product, area, client and record chain; its steps run through the handler
        // only after onCreate returns, so strOption, read further down, is already set when
        // getDetails needs it.
        getProductFromServer();

        edtCode=(EditText)findViewById(R.id.edt_code);

        edtAmt=(EditText)findViewById(R.id.edt_inv_no);

        edtTenure=(EditText)findViewById(R.id.edt_name);


        edtIntRate =(EditText)findViewById(R.id.edt_cost);
        // The filter tests the text already in the field, not the typed characters; see
        // DecimalDigitsInputFilter for the limits this gives.
        edtIntRate.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

        btnApprove=(Button)findViewById(R.id.btn_approve);
        btnReject=(Button)findViewById(R.id.btn_reject);


        spinPartner=(Spinner)findViewById(R.id.spin_client);

        spinProduct=(Spinner)findViewById(R.id.spin_prd);

        spinArea=(Spinner)findViewById(R.id.spin_area);

        edtUnit=(EditText)findViewById(R.id.edt_unit);

        edtFreq=(EditText)findViewById(R.id.edt_freq);

        btnGenerate=(TextView)findViewById(R.id.txtaddDetail);

        btnGenerate.setClickable(true);

        // Both fields share this activity as watcher, so any edit of amount or tenure throws away
        // a generated schedule.
        edtAmt.addTextChangedListener(this);
        edtTenure.addTextChangedListener(this);


        // Generate button click requests the repayment schedule over the tenure of the loan
        btnGenerate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);

                String strAmt=edtAmt.getText().toString();
                String strTenure=edtTenure.getText().toString();
                // A product must be chosen and amount and tenure must not be empty; both are
                // parsed as int, so whole numbers are expected.
                if(strProduct!=null&&strAmt.length()>0&&strTenure.length()>0) {

                    // Limits come from the product terms in hashProduct, all parsed as int.
                    int IfromAmt=Integer.parseInt(hashProduct.get(strProduct).get("fromAmt"));
                    int IToAmt=Integer.parseInt(hashProduct.get(strProduct).get("toAmt"));
                    int IFromTenure=Integer.parseInt(hashProduct.get(strProduct).get("fromTen"));
                    int IToTenure=Integer.parseInt(hashProduct.get(strProduct).get("toTen"));

                    int iAmt=Integer.parseInt(strAmt);
                    int iTenure=Integer.parseInt(strTenure);

                    // Both bounds are inclusive: with a range 5000 to 50000, 50000 passes and
                    // 60000 shows the message and sends nothing.
                    if(!(iAmt>=IfromAmt&&iAmt<=IToAmt))
                    {
                        showDialog("Enter amount between "+IfromAmt+" and "+IToAmt,0);
                       return;
                    }
                    if(!(iTenure>=IFromTenure&&iTenure<=IToTenure))
                    {
                        showDialog("Enter tenure between "+IFromTenure+" and "+IToTenure,0);
                        return;
                    }

                    if (serviceManager.haveNetworkConnection(C_4070_51_Loan_Creation.this)) {


                        JSONObject paramObj = new JSONObject();
                        try {
                            showProgressDialog();
                            paramObj.put(AMOUNT,strAmt);
                            paramObj.put(TENURE,strTenure);
                            paramObj.put(UNIT_ID,edtUnit.getText().toString());

                            paramObj.put(FREQ_ID,edtFreq.getText().toString());
                            paramObj.put(INT_RATE,edtIntRate.getText().toString());
                            // edtStartDt is looked up further down in onCreate, which has already
                            // returned by the time a click arrives.
                            paramObj.put(START_DT,edtStartDt .getText().toString());

                            serviceManager.syncProcess(consumer,SERVICE_LOAN_SCHEDULE,"RRR",
                                    C_9999_60_Service_Manager.CREDENTIALS.toString(),paramObj.toString(),Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showDialog( "Network is not available",0);
                    }
                }
                else {
                    showDialog( "Please provide complete data",0);
                }

            }
        });




        // Item selected event of partner selection spinner resides all partner details
        spinPartner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are "id>>name"; StringTokenizer treats each '>' as a delimiter, so
                // "12>>North" gives "12" as the first token.
                String strItem=arrPartner.get(position);
                if(strItem.contentEquals(SELECT_PARTNER))
                    strPartner=null;
                else {
                    StringTokenizer stringTokenizer = new StringTokenizer(strItem, ">>");
                    strPartner = stringTokenizer.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Item selected event of Product selection spinner resides all product details
        spinProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strItem=arrProduct.get(position);
                // With the prompt selected, the fields filled from product terms are cleared as
                // well.
                if(strItem.contentEquals(SELECT_PRODUCT)) {
                    strProduct = null;
                    edtFreq.setText(null);
                    edtUnit.setText(null);
                    edtIntRate.setText(null);
                    edtProcessChg.setText(null);
                    edtServChg.setText(null);
                }
                else {
                    // The first token is the product id and the key into hashProduct; frequency,
                    // unit, interest rate and service charge are copied from its terms.
                    StringTokenizer stringTokenizer = new StringTokenizer(strItem, ">>");
                    String strPrdId = stringTokenizer.nextToken();
                    if (strPrdId.equals(strProduct))
                        return;
                    strProduct = strPrdId;
                    edtFreq.setText(hashProduct.get(strProduct).get("freq"));
                    edtUnit.setText(hashProduct.get(strProduct).get("unit"));
                    edtIntRate.setText(hashProduct.get(strProduct).get("intRate"));
                    edtServChg.setText(hashProduct.get(strProduct).get("servChg"));
                    // The old process charge is cleared first, so it stays empty when the amount
                    // is empty or cannot be parsed.
                    edtProcessChg.setText(null);
                    setProcessChg();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Item selected event of Area selection spinner resides all Area details
        spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strItem=arrArea.get(position);
                if(strItem.contentEquals(SELECT_AREA))
                    strArea=null;
                else {
                    StringTokenizer stringTokenizer = new StringTokenizer(strItem, ">>");
                    strArea = stringTokenizer.nextToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Scroll view of all details of loan
        scrollView=(ScrollView)findViewById(R.id.scroll);
        // The session calls run on every scroll, as they do on every button click.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
            }
        });

        btnNone=(Button)findViewById(R.id.btnSample);

        cSubmit=(Button)findViewById(R.id.mBtnSubmit);

        // Submit button click
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Submit follows the same path as save but with boolsave false, so a successful
                // create or update goes on to the submit request.
                if(isGenerate)
                {
                    String code = edtCode.getText().toString();
                    String amt = edtAmt.getText().toString();
                    String tenure = edtTenure.getText().toString();
                    String intRate = edtIntRate.getText().toString();
                    String procChg = edtProcessChg.getText().toString();
                    String servChg = edtServChg.getText().toString();

                    if (code.length() > 0 && strProduct != null && strPartner != null && strArea != null &&
                            amt.length() > 0 && tenure.length() > 0 && intRate.length() > 0 &&
                            procChg.length() > 0 && servChg.length() > 0)
                    {

                        // Set before the network check, so it also holds when the network is
                        // missing and no request is sent.
                        boolsave=false;
                        if (serviceManager.haveNetworkConnection(C_4070_51_Loan_Creation.this))
                        {
                            JSONObject paramObject=new JSONObject();
                            try
                            {
                                paramObject.put("ser_no","4070");
                                paramObject.put("key",CODE);
                                paramObject.put("value",edtCode.getText().toString());
                                // The uniqueness check sends the code under lon_code; outside add
                                // mode it also passes the record's lon_id, presumably so the
                                // record is not counted against itself.
                                if(strOption.contentEquals(ADD))
                                {
                                    paramObject.put("pkey","");
                                    paramObject.put("pvalue","");
                                }
                                else
                                {
                                    paramObject.put("pkey",BATCH_ID);
                                    paramObject.put("pvalue",intent.getStringExtra(BATCH_ID));
                                }

                                pDialog.show();
                                // The result arrives in processResponse: status "00" leads to
                                // message 90 and sendData, any status other than "00", "01" or
                                // "02" to message 91.
                                serviceManager.syncProcessPOST(context,consumer,SERVICE_UNIQUE_CODE,"RRR",
                                        C_9999_60_Service_Manager.CREDENTIALS.toString(),paramObject.toString(),new HashMap<String, String>());
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else {
                            showDialog("Network is not available",0);
                        }
                    } else {
                        showDialog("Please provide complete data",0);
                    }
                }
                else
                {
                    showDialog("Please click generate button to show the schedule",0);
                }
            }
        });

        cSave=(Button)findViewById(R.id.mBtnSave);
        // Save button click
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);
                if(isGenerate) {
                    String code = edtCode.getText().toString();
                    String amt = edtAmt.getText().toString();
                    String tenure = edtTenure.getText().toString();
                    String intRate = edtIntRate.getText().toString();
                    String procChg = edtProcessChg.getText().toString();
                    String servChg = edtServChg.getText().toString();

                    if (code.length() > 0 && strProduct != null && strPartner != null && strArea != null &&
                            amt.length() > 0 && tenure.length() > 0 && intRate.length() > 0 &&
                            procChg.length() > 0 && servChg.length() > 0) {

                        if (serviceManager.haveNetworkConnection(C_4070_51_Loan_Creation.this))
                        {
                            // Set only once the network is available, unlike submit, which sets
                            // its flag before checking.
                            boolsave=true;

                            JSONObject paramObject = new JSONObject();
                            try {
                                paramObject.put("ser_no", "4070");
                                paramObject.put("key", CODE);
                                paramObject.put("value", edtCode.getText().toString());
                                if (strOption.contentEquals(ADD)) {
                                    paramObject.put("pkey", "");
                                    paramObject.put("pvalue", "");
                                } else {
                                    paramObject.put("pkey", BATCH_ID);
                                    paramObject.put("pvalue", intent.getStringExtra(BATCH_ID));
                                }

                                pDialog.show();
                                serviceManager.syncProcessPOST(context, consumer, SERVICE_UNIQUE_CODE, "RRR",
                                        C_9999_60_Service_Manager.CREDENTIALS.toString(), paramObject.toString(), new HashMap<String, String>());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            showDialog("Network is not available",0);
                        }
                    }
                    else {
                        showDialog("Please provide complete data",0);
                    }
                }
                else
                 {
                     showDialog("Please click generate button to show the schedule",0);
                }
            }
        });

        cClose=(Button)findViewById(R.id.mBtnClose);

        // Close button click
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Closes without saving; nothing entered is kept.
                finish();
            }
        });


        // Linear layout to show all repayment schedule
        rowsLayout=(LinearLayout)findViewById(R.id.recyclerview1);

        txtRefNo=(EditText)findViewById(R.id.txt_ref_no);
        layRefNo=(LinearLayout)findViewById(R.id.lay_ref_no);

        edtProcessChg =(EditText)findViewById(R.id.mEditRemark);
        edtProcessChg.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });
        edtServChg =(EditText)findViewById(R.id.edt_serv_chg);
        edtServChg.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(10,2) });

        edtBookDt=(EditText)findViewById(R.id.edtReportedate);
        edtStartDt=(EditText)findViewById(R.id.edt_st_dt);
        edtMatDt=(EditText)findViewById(R.id.edt_mat_dt);

        // Book and start dates default to today as yyyy-MM-dd; setData overwrites them for a
        // stored record.
        edtBookDt.setText(getCurrentDate());
        edtStartDt.setText(getCurrentDate());

        imgBookDt=(ImageView)findViewById(R.id.edtPicdate);
        imgStartDt=(ImageView)findViewById(R.id.img_st_dt);
        imgMatDt=(ImageView)findViewById(R.id.img_mat_dt);

        // Done or Enter on the service charge field is consumed here and toggles the soft keyboard
        // instead of moving focus.
        edtServChg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER  && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                    }
                    return true;
                }
                return false;
            }
        });




        // The mode comes only from the launching intent; the mode branch below, getDetails, save,
        // submit and sendData all read it.
        strOption=intent.getStringExtra(OPTION);

        // Adjusts the title, editable fields and buttons for the selected option
        if(strOption.contentEquals(ADD))
        {
            layRefNo.setVisibility(View.GONE);
            txtActLogout.setText("Loan Creation (New)");
        }
        else {
            // Outside add mode the reference number comes from the intent extra and is shown
            // read-only in its own row.
            String strRefNo=intent.getStringExtra(REF_NO);
            txtRefNo.setText(strRefNo);
            layRefNo.setVisibility(View.VISIBLE);
            if(strOption.contentEquals(EDIT))
                txtActLogout.setText("Loan Creation (Edit)");
            else {

                // View and approval modes disable every input and hide the date icons and the
                // Generate button, so the schedule shown is the stored one from setData.
                btnGenerate.setVisibility(View.GONE);

                edtBookDt.setEnabled(false);
                edtStartDt.setEnabled(false);
                edtMatDt.setEnabled(false);
                edtProcessChg.setEnabled(false);
                edtServChg.setEnabled(false);
                edtAmt.setEnabled(false);

                edtCode.setEnabled(false);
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

                if(strOption.contentEquals(VIEW)) {
                    txtActLogout.setText("Loan Creation (View)");

                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);

                }
               else
                {
                    txtActLogout.setText("Loan Creation-Approval (View)");
                    // The batch id is read here only in approval mode; approve, reject and their
                    // success messages use this value.
                    strAppBatchid=intent.getStringExtra(BATCH_ID);

                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.GONE);

                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }

        // Approve button click
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceManager.haveNetworkConnection(C_4070_51_Loan_Creation.this)) {


                    JSONObject paramObj = new JSONObject();
                    try {
                        showProgressDialog();

                        // Approve and reject send only the record id; the result codes 15 and 16
                        // come back through processResponse.
                        paramObj.put(BATCH_ID,strAppBatchid);

                        serviceManager.syncProcess(consumer,SERVICE_APPROVE,"RRR",
                                C_9999_60_Service_Manager.CREDENTIALS.toString(),paramObj.toString(),Request.Method.GET);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showDialog( "Network is not available",0);
                }
            }
        });

        // Reject button click
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceManager.haveNetworkConnection(C_4070_51_Loan_Creation.this)) {


                    JSONObject paramObj = new JSONObject();
                    try {
                        showProgressDialog();

                        paramObj.put(BATCH_ID,strAppBatchid);

                        serviceManager.syncProcess(consumer,SERVICE_REJECT,"RRR",
                                C_9999_60_Service_Manager.CREDENTIALS.toString(),paramObj.toString(),Request.Method.GET);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showDialog( "Network is not available",0);
                }
            }
        });
    }
    /**
     * Always returns 0; the product list is handled in processResponse and then handler message
     * 13.
     */
    private int  getProductFromServer()
    {
        serviceManager.syncProcess(consumer,SERVICE_PRODUCT_LIST,"RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(),null,Request.Method.GET);
        return 0;
    }

    private int getAreaFromServer()
    {
        serviceManager.syncProcess(consumer,SERVICE_AREA_LIST,"RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(),null,Request.Method.GET);
        return 0;
    }

    /**
     * The client list request always asks for type "All"; a JSON error here is only logged and the
     * request is still sent.
     */
    private int getPartnerList()
    {
        JSONObject parmObject=new JSONObject();
        try
        {
            parmObject.put("type","All");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        serviceManager.syncProcess(consumer,SERVICE_PARTNER_LIST,"RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(),parmObject.toString(),Request.Method.GET);
        return 0;
    }

    // Set process charges
    private void setProcessChg()
    {
        // Computes the process charge as the product's processRate percent of the amount.
        if(strProduct!=null) {
            String strAmt = edtAmt.getText().toString();
            if (strAmt.length() > 0) {
                try {
                    double dProcRate = Double.parseDouble(hashProduct.get(strProduct).get("processRate"));
                    double dAmt = Double.parseDouble(strAmt);

                    // For example, processRate 2 and amount 10000 give 2 * 10000 / 100 = 200,
                    // shown as "200.00"; any parse failure is swallowed and leaves the field as it
                    // was.
                    edtProcessChg.setText(formatter.format(dProcRate * dAmt / 100.0));
                }catch (Exception r){}
            }
        }
    }

    private void getDetails()
    {
        // Runs as the last step of the start-up chain; in add mode nothing is requested and the
        // form stays blank.
        if(strOption.contentEquals(VIEW)||strOption.contentEquals(EDIT)||strOption.contentEquals(APPROVE)) {
            String strBatchId=intent.getStringExtra(BATCH_ID);
            JSONObject paramObject=new JSONObject();
            try
            {
                paramObject.put(BATCH_ID,strBatchId);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
                    C_9999_60_Service_Manager.CREDENTIALS.toString(), paramObject.toString(), Request.Method.GET);

        }
    }

    // Send save request to the server if add option is selected while taking data from the fields and if the edit option is selected then it will update the record
    private void sendData()
    {

        // Rebuilds the array from the current schedule: element 0 is an empty object that becomes
        // the loan header, and the schedule rows follow.
        jsonArray=convertArray(jsonArray);


        JSONObject jsonObject=new JSONObject();
        try {
            // This local jsonObject hides the field of the same name, so building the request
            // leaves the stored create or update result untouched.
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
            // Close date is sent as the maturity date and disbursement date as the start date; no
            // separate fields exist for them.
            jsonObject.put(CLOSE_DT,edtMatDt.getText().toString());
            jsonObject.put(DISB_DT,edtStartDt.getText().toString());

            jsonObject.put(PROCESS_CHARGE,edtProcessChg.getText().toString());
            jsonObject.put(SERVICE_CHARGE,edtServChg.getText().toString());

            jsonArray.put(0,jsonObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Add mode creates a record; every other mode updates, and the header then also gets
        // lon_id from the intent.
        if(strOption.contentEquals(ADD))
        {
            pDialog.show();
            serviceManager.syncProcessPOST(context,consumer,SERVICE_CREATE,"RRR",
                    C_9999_60_Service_Manager.CREDENTIALS.toString(),jsonArray.toString(),new HashMap<String, String>());
        }
        else
        {
            pDialog.show();
            jsonObject = new JSONObject();
            try {
                jsonObject=jsonArray.getJSONObject(0);

                jsonObject.put(BATCH_ID,intent.getStringExtra(BATCH_ID));

                jsonArray.put(0,jsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            serviceManager.syncProcessPOST(context,consumer,SERVICE_UPDATE,"RRR",
                    C_9999_60_Service_Manager.CREDENTIALS.toString(),jsonArray.toString(),new HashMap<String, String>());
        }

    }

    // Services response will return here and on basis of the service it will perform the task
    @Override
    public void processResponse(JSONObject result, String serviceType)
    {
        // Branches first on the status, then on the service code; every path ends by sending one
        // handler message, so the progress dialog is always dismissed by some branch.
        if (result != null) {
            try {
                String status = result.getString("status");
                // Status "00" is success; list responses store their "result" array in a field
                // before posting, so the handler reads the data from that field.
                if (status.contentEquals("00")) {
                    if (serviceType.contentEquals(SERVICE_CREATE)) {
                        jsonObject = result.getJSONObject("result");
                        StrBatchId=jsonObject.getString(BATCH_ID);
                        // Create and update both store the returned object and lon_id; the lon_id
                        // feeds the reference number in the success message.
                        if(boolsave)
                            handler.sendEmptyMessage(1);
                        else
                            handler.sendEmptyMessage(3);

                    }
                    else if (serviceType.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = result.getJSONObject("result");
                        StrBatchId=jsonObject.getString(BATCH_ID);
                        if(boolsave)
                            handler.sendEmptyMessage(11);
                        else
                            handler.sendEmptyMessage(3);
                    }
                    else if(serviceType.contentEquals(SERVICE_UNIQUE_CODE))
                    {
                        handler.sendEmptyMessage(90);
                    }
                    else if (serviceType.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(4);

                    }
                    else if (serviceType.contentEquals(SERVICE_PRODUCT_LIST)) {
                        productJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(13);
                    }
                    else if(serviceType.contentEquals(SERVICE_AREA_LIST))
                    {
                        areaJsonArray=result.getJSONArray("result");
                        handler.sendEmptyMessage(17);
                    }
                    else if(serviceType.contentEquals(SERVICE_PARTNER_LIST))
                    {
                        partnerJsonArray=result.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                    else if(serviceType.contentEquals(SERVICE_VIEW))
                    {
                        viewResult=result.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    }
                    else if(serviceType.contentEquals(SERVICE_LOAN_SCHEDULE))
                    {
                        loanScheJson=result.getJSONObject("result");
                        handler.sendEmptyMessage(21);
                    }
                    else if (serviceType.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);

                    }
                    else if (serviceType.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(16);

                    }

                }
                else if (status.contentEquals("01"))
                {
                    // Status "01" for a list service stands in an empty array, so the start-up
                    // chain still goes on to the next step; for other services it shows "No
                    // response".
                    if(serviceType.contentEquals(SERVICE_PRODUCT_LIST))
                    {
                        productJsonArray = new JSONArray();
                        handler.sendEmptyMessage(13);
                    }
                    else if(serviceType.contentEquals(SERVICE_AREA_LIST))
                    {
                        areaJsonArray = new JSONArray();
                        handler.sendEmptyMessage(17);
                    }
                    else if(serviceType.contentEquals(SERVICE_PARTNER_LIST))
                    {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    }
                    else
                        handler.sendEmptyMessage(0);
                }
                else if (status.contentEquals("02")) {
                    // The error text goes through a Bundle because the message is handled on the
                    // handler's thread.
                    String error=result.getString("error");
                    Bundle bundle=new Bundle();
                    bundle.putString("error",error);

                    Message msg=new Message();
                    msg.what=99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else if (serviceType.contentEquals(SERVICE_SUBMIT)) {
                    // For any other status the failure message depends on the service: submit,
                    // create or update, or the uniqueness check, which is reported as an existing
                    // code.
                    handler.sendEmptyMessage(5);

                }
                else if(serviceType.contentEquals(SERVICE_CREATE)||serviceType.contentEquals(SERVICE_UPDATE))
                {
                    handler.sendEmptyMessage(2);
                }
                else if(serviceType.contentEquals(SERVICE_UNIQUE_CODE))
                {
                    handler.sendEmptyMessage(91);
                }
                else
                    handler.sendEmptyMessage(0);
            } catch (Exception e) {
                // A missing key or any other exception while reading the result ends in the
                // generic "No response" message.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
        else {
            handler.sendEmptyMessage(0);
        }
    }

    // Set data of the loan schedule in the array list
    private int setLoanSchedule() {

        try {
            // The maturity date comes from the schedule result, so changing the start date clears
            // it until the schedule is generated again.
            edtMatDt.setText(loanScheJson.getString(MATURE_DT));

            JSONObject jsonObject=new JSONObject();
            JSONArray jsonArray=loanScheJson.getJSONArray("repay_data");
            // Cleared before filling so a regenerated schedule replaces the previous rows instead
            // of adding to them.
            hashSelectedItem.clear();
            for(int i=0;i<jsonArray.length();i++)
            {
                jsonObject=jsonArray.getJSONObject(i);
                HashMap<String,String> hashList=new HashMap<>();

                hashList.put(INT_AMT,jsonObject.getString(INT_AMT));
                hashList.put(PRINCIPAL_INT_AMT,jsonObject.getString(PRINCIPAL_INT_AMT));
                hashList.put(INSTALLMENT_AMT,jsonObject.getString(INSTALLMENT_AMT));
                hashList.put(PERIOD,jsonObject.getString(PERIOD));

                hashSelectedItem.add(hashList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // set data fetch form server to the field
    private int setData()
    {

        // Element 0 of the view result holds the loan header and each further element one schedule
        // row, matching the layout sendData builds.
        for(int i=0;i<viewResult.length();i++)
        {
            JSONObject detailObject= null;
            try
            {
                detailObject = viewResult.getJSONObject(i);
                if(i==0)
                {

                    String strBookDt=detailObject.getString(BOOK_DT);
                    // An empty date or "0000-00-00" is shown as a blank field.
                    if(strBookDt!=null&&strBookDt.length()>0&&!strBookDt.contentEquals("0000-00-00"))
                        edtBookDt.setText(strBookDt);
                    else
                        edtBookDt.setText("");

                    String strStartDt=detailObject.getString(START_DT);
                    if(strStartDt!=null&&strStartDt.length()>0&&!strStartDt.contentEquals("0000-00-00"))
                        edtStartDt.setText(strStartDt);
                    else
                        edtStartDt.setText("");

                    String strMatDt=detailObject.getString(MATURE_DT);
                    if(strMatDt!=null&&strMatDt.length()>0&&!strMatDt.contentEquals("0000-00-00"))
                        edtMatDt.setText(strMatDt);
                    else
                        edtMatDt.setText("");

                    edtServChg.setText(detailObject.getString(SERVICE_CHARGE));

                    edtCode.setText(detailObject.getString(CODE));
                    edtAmt.setText(detailObject.getString(AMOUNT));
                    // Set after the amount, whose watcher recomputes the charge from the product.
                    edtProcessChg.setText(detailObject.getString(PROCESS_CHARGE));
                    edtIntRate.setText(detailObject.getString(INT_RATE));

                    edtTenure.setText(detailObject.getString(TENURE));

                    strPartner=detailObject.getString(PART_ID);
                    // Spinner positions are found by rebuilding the "id>>name" text from the id
                    // and the name maps, so the lists must already be loaded, which the start-up
                    // chain ensures.
                    int iSelectedIndex = arrPartner.indexOf(strPartner + ">>"+hashPartner.get(strPartner));
                    spinPartner.setSelection(iSelectedIndex);

                    strProduct=detailObject.getString(PRD_ID);

                    iSelectedIndex = hashProduct.containsKey(strProduct) ? arrProduct.indexOf(strProduct + ">>"+hashProduct.get(strProduct).get("prdName")) : -1;


                    spinProduct.setSelection(iSelectedIndex);

                    strArea=detailObject.getString(AREA_ID);
                    iSelectedIndex = arrArea.indexOf(strArea + ">>"+hashArea.get(strArea));
                    spinArea.setSelection(iSelectedIndex);

                    edtUnit.setText(detailObject.getString(UNIT_ID));

                    edtFreq.setText(detailObject.getString(FREQ_ID));
                }
                else {
                    // Rows are appended, not cleared first; setData runs once per loaded record.
                    HashMap<String,String> hashList=new HashMap<>();
                    hashList.put(INT_AMT,detailObject.getString(INT_AMT));
                    hashList.put(PRINCIPAL_INT_AMT,detailObject.getString(PRINCIPAL_INT_AMT));
                    hashList.put(INSTALLMENT_AMT,detailObject.getString(INSTALLMENT_AMT));
                    hashList.put(PERIOD,detailObject.getString(PERIOD));

                    hashSelectedItem.add(hashList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    // submit request to the server
    private void sendSubmitRequest()
    {
        // Sends the result of the preceding create or update as the submit payload, so it must
        // only run after that response has been stored.
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    // Converts the given JSONArray into a list of "id>>name" entries
    private ArrayList<String> convertArray(JSONArray data,String selectItem)
    {
        ArrayList<String> arr = new ArrayList<>();
        // With one item or none, no prompt is added: a single product, area or client is selected
        // at once, and an empty response gives an empty spinner.
        if(data.length()>1)
            arr.add(selectItem);

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONArray jsonArray=data.getJSONArray(i);

                // Each element is an array whose first value is the id and second the name, for
                // example ["12","North"] becomes "12>>North".
                String strVal = jsonArray.getString(0)+">>"+jsonArray.getString(1);
                arr.add(strVal);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("Hashvalues", arr.toString());
        return arr;
    }

    /**
     * Maps id to name using the same two leading values as convertArray; a later duplicate id
     * overwrites the earlier one.
     */
    private HashMap<String,String> converthash(JSONArray data)
    {
        HashMap<String,String> arr = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONArray jsonArray=data.getJSONArray(i);

                String strVal = jsonArray.getString(1);
                arr.put(jsonArray.getString(0),strVal);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("Hashvalues", arr.toString());
        return arr;
    }



    /**
     * Expects eleven values per product in fixed order: id, name, amount from and to, tenure from
     * and to, unit, frequency, interest rate, process rate, service charge; a short row throws, is
     * logged and is left out.
     */
    private HashMap<String,HashMap<String,String>> converthash1(JSONArray data)
    {
        HashMap<String,HashMap<String,String>> arr = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONArray jsonArray=data.getJSONArray(i);

                String strKey = jsonArray.getString(0);
                HashMap<String,String> hashProdutArr=new HashMap<>();
                hashProdutArr.put("prdName",jsonArray.getString(1));
                hashProdutArr.put("fromAmt",jsonArray.getString(2));
                hashProdutArr.put("toAmt",jsonArray.getString(3));
                hashProdutArr.put("fromTen",jsonArray.getString(4));
                hashProdutArr.put("toTen",jsonArray.getString(5));
                hashProdutArr.put("unit",jsonArray.getString(6));
                hashProdutArr.put("freq",jsonArray.getString(7));
                hashProdutArr.put("intRate",jsonArray.getString(8));
                hashProdutArr.put("processRate",jsonArray.getString(9));
                hashProdutArr.put("servChg",jsonArray.getString(10));

                arr.put(strKey,hashProdutArr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("Hashvalues", arr.toString());
        return arr;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    // Clears the generated schedule on any change and recalculates the process charge when the amount changes
    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2)
    {
        // Any change to amount or tenure throws away the drawn schedule, so save and submit demand
        // a new Generate.
        if (isGenerate) {
            isGenerate = false;
            rowsLayout.removeAllViews();
            hashSelectedItem.clear();
        }
        // The amount field is recognised by comparing hash codes of the changed text and the
        // amount field's text; on a match the process charge is recomputed.
        if (s.hashCode() == edtAmt.getText().hashCode()) {
            setProcessChg();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Fills the schedule rows with the repayment items and marks the schedule as generated
    private int setList()
    {
        // Rebuilds the schedule rows from scratch, one inflated row per entry of hashSelectedItem.
        rowsLayout.removeAllViews();
        int i=0;
        while (i<hashSelectedItem.size())
        {
            View view=View.inflate(this,R.layout.loan_create_detail_list,null);
            TextView txtPeriod=(TextView)view.findViewById(R.id.txtdescription);
            TextView txtAmt=(TextView)view.findViewById(R.id.txt_unit);
            TextView txtSrNo=(TextView)view.findViewById(R.id.txtsr_no);
            TextView txtPrin=(TextView)view.findViewById(R.id.txt_prin);
            TextView txtInt=(TextView)view.findViewById(R.id.txt_int);

            HashMap<String,String> hashItem=hashSelectedItem.get(i);
            txtPeriod.setText(hashItem.get(PERIOD));
            txtAmt.setText(hashItem.get(INSTALLMENT_AMT));
            txtPrin.setText(hashItem.get(PRINCIPAL_INT_AMT));
            txtInt.setText(hashItem.get(INT_AMT));
            i++;
            // The serial number is shown after the increment, so rows are numbered from 1.
            txtSrNo.setText(""+i);
            rowsLayout.addView(view);
        }
        // Set even when there are no rows, so an empty schedule response still lets the user save.
        isGenerate=true;
        return 0;
    }

    // Builds the request array: an empty header object followed by one object per schedule row
    private JSONArray convertArray(JSONArray jsonArray)
    {
        // The jsonArray parameter is ignored and replaced; with rows A and B the result is [{}, A,
        // B].
        List<JSONObject> list = new ArrayList<>();
        int i=0;
        for (HashMap<String, String> hashItem: hashSelectedItem)
        {
            if(i==0)
                list.add(new JSONObject());

            i++;
            list.add(new JSONObject(hashItem));
        }

        // With no schedule rows the array still holds one empty object, so sendData can always
        // read element 0.
        if(list.size()==0)
            list.add(new JSONObject());

        jsonArray = new JSONArray(list);

        return jsonArray;
    }

    /**
     * Limits numeric input by matching the field's current text before each edit against a pattern
     * built from the digit counts.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter)
        {

            // With (5,2) the pattern allows up to 4 digits, then optionally a point and at most 1
            // digit, or empty text or a lone point. Since the text before the edit is tested,
            // "1234" still accepts a fifth digit, giving "12345", and "12.3" accepts "12.34";
            // after that, further input is refused.
            mPattern=Pattern.compile("[0-9]{0,"+(digitsBefore-1)+"}+((\\.[0-9]{0,"+(digitsAfter-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Returning "" replaces the typed text with nothing; returning null keeps the input as
            // typed.
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }

    }

    // Compares maps by the value stored under the given key
    class MapComparator implements Comparator<Map<String, String>> {
        /**
         * Key whose value decides the order of two maps.
         */
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // Values compare as strings, so "10" sorts before "9".
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * Dialog id 100 is used for the sign date view and 101 for any other; onCreateDialog decides
     * by iDatePicID, not by the id passed in.
     */
    public void showDatePickerDialog(View v) {
        iDatePicID = v.getId();
        if (iDatePicID == R.id.img_sign_date) {
            showDialog(100);

        } else {
            showDialog(101);
        }
    }

    // Returns today's date as yyyy-MM-dd
    public String getCurrentDate() {
        // Uses the device clock with the default time zone and locale.
        Long tsLong = System.currentTimeMillis();


        // The format is yyyy-MM-dd, the same form setData checks against "0000-00-00".
        SimpleDateFormat cal = new SimpleDateFormat("yyyy-MM-dd");
        String datetime = cal.format(tsLong);

        return datetime;
    }

    // create the array list view of the selected items
    class cAddMaterialDetailAdapter extends RecyclerView.Adapter<cAddMaterialDetailHolder>{
        /**
         * Binds each map's period value and a serial number starting from 1 into rows of the
         * caddlabourdetail layout, inflated with the activity's context field.
         */
        LayoutInflater layoutInflater;
        cAddMaterialDetailHolder cAddMaterialDetailHolder;
        ArrayList<HashMap<String,String>> cAddDetailModelArray;

        public cAddMaterialDetailAdapter(ArrayList<HashMap<String,String>> cAddDetailModelArray)
        {
            this.cAddDetailModelArray=cAddDetailModelArray;
            layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public cAddMaterialDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=layoutInflater.inflate(R.layout.caddlabourdetail,null);
            cAddMaterialDetailHolder=new cAddMaterialDetailHolder(view);
            return cAddMaterialDetailHolder;
        }

        @Override
        public void onBindViewHolder(cAddMaterialDetailHolder holder, int position) {

            // Only the period value is shown; other keys of the row map are not displayed.
            String strName=cAddDetailModelArray.get(position).get(PERIOD);

            holder.cNoOfMaterial.setText(strName);
            holder.cSrNo.setText(""+(position+1));
        }

        @Override
        public int getItemCount() {
            return cAddDetailModelArray.size();
        }
    }

    /**
     * Looks up the row's text views once so binding does not search the layout again.
     */
    class cAddMaterialDetailHolder extends RecyclerView.ViewHolder{
        TextView cSrNo,cNoOfMaterial,cRemark,cDescription;
        public cAddMaterialDetailHolder(View itemView) {
            super(itemView);
            cDescription=(TextView)itemView.findViewById(R.id.txtdescription);
            cNoOfMaterial=(TextView)itemView.findViewById(R.id.txtNoOfLabour);
            cSrNo=(TextView)itemView.findViewById(R.id.txtsr_no);
        }
    }

    /**
     * Turns single taps on RecyclerView children into ClickListener calls with the child's
     * position; it is static, so context and listener are passed in.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private C_4070_51_Loan_Creation.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final C_4070_51_Loan_Creation.ClickListener clickListener) {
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

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The gesture detector reports true only on a single tap up, so scrolls and long
            // presses do not fire the listener.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves the touch to the RecyclerView, so scrolling and child views
            // still work.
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
     * Callback for a tapped row, given the row view and its adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);
    }
    /**
     * Spinner adapter over maps; a schedule row shows its instalment amount, any other map its
     * "Default" value.
     */
    class BaseAda1 extends BaseAdapter
    {
        private ArrayList<HashMap<String,String>> arr;
        private Context context;
        LayoutInflater layoutInflater;
        String strtxtvw;
        byte[] byteimgvw;
        public BaseAda1 (Context context,ArrayList<HashMap<String,String>> arr)
        {
            this.context=context;
            this.arr=new ArrayList<HashMap<String,String>>();
            this.arr=arr;
            layoutInflater=LayoutInflater.from(context);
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView==null)
            {
                convertView=layoutInflater.inflate(R.layout.spinner_item,parent,false);
            }
            TextView text1=(TextView)convertView.findViewById(R.id.text1);

            HashMap<String,String> map=arr.get(position);

            // Maps with a principal amount are treated as schedule rows.
            if(map.containsKey(PRINCIPAL_INT_AMT))
                strtxtvw=map.get(INSTALLMENT_AMT);
            else
                strtxtvw=map.get(DEFAULT);

            text1.setText(strtxtvw);
            return convertView;
        }

    }

    /**
     * Spinner adapter over the "id>>name" lists and the plain prompt text.
     */
    class BaseAda extends BaseAdapter
    {
        private ArrayList<String> arr;
        private Context context;
        LayoutInflater layoutInflater;
        public BaseAda (Context context,ArrayList<String> arr)
        {
            this.context=context;
            this.arr=new ArrayList<String>();
            this.arr=arr;
            layoutInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; the selection listeners read the item
            // from the matching list by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView==null)
            {
                convertView=layoutInflater.inflate(R.layout.spinner_item,parent,false);
            }
            TextView text1=(TextView)convertView.findViewById(R.id.text1);

            String strtxtvw=arr.get(position);

            // Show only the name part of "id>>name" entries
            if(strtxtvw.contains(">>"))
            {
                // The first token is the id and is skipped; the second, the name, is shown, and a
                // name containing '>' is cut at it.
                StringTokenizer stringTokenizer=new StringTokenizer(strtxtvw,">>");
                stringTokenizer.nextToken();
                strtxtvw=stringTokenizer.nextToken();
            }

            text1.setText(strtxtvw);
            return convertView;
        }

    }
    // Date Picker Dialog.
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, so one is added here and taken off again in showDate.
            showDate(year, month+1, day);
        }
    };

    // Date Picker Dialog.
    private DatePickerDialog.OnDateSetListener myDateListenerSt = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same handling as myDateListener; showDate decides from iDatePicID which field to
            // fill.
            showDate(year, month+1, day);
        }
    };
    /**
     * The id argument is ignored and iDatePicID decides the dialog type; the picker opens at
     * today's date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        final Calendar calendar = Calendar.getInstance();
        int year =calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (iDatePicID == R.id.img_sign_date) {


            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this, myDateListener, year, month, day);
            // The sign date cannot be later than today.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            return datePickerDialog;

        } else {
            return new DatePickerDialog(this, myDateListenerSt, year, month,
                    day);
        }

    }

    private void showDate(int year, int month, int day)
    {
        Calendar calendar=Calendar.getInstance();
        // Turns the 1-based month back into Calendar's 0-based month before formatting.
        calendar.set(year, month- 1, day);

        String strDate=commonUtils.getDateFormat(calendar.getTime());

        // A new start date clears the maturity date and the schedule, since both depend on it;
        // choosing the same date keeps them.
        if (iDatePicID == R.id.img_st_dt)
        {
            if(!strDate.contentEquals(edtStartDt.getText().toString()))
            {
                edtStartDt.setText(strDate);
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
     * Shows the dialog only if it is hidden, so repeated calls do not show it twice.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Hides the dialog only if it is showing, so it can be shown again later.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }

    }

    /**
     * The second argument picks what Ok does: 1 closes the screen after a success message, any
     * other value just closes the dialog.
     */
    private void showDialog(String message,int ival) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.cancel();
                        // ival is captured from the parameter, so each dialog keeps the behaviour
                        // it was shown with.
                        if (ival == 1) {
                            finish();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

        alertDialog.show();
    }

    /**
     * From API 13 on the size comes from Display.getSize; older releases use the deprecated
     * getWidth, and getHeight below does the same for height.
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }
    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight(); // deprecated
        }
        return height;
    }
    /**
     * Returns the index of the first map holding strKey as a value under any key, or -1 when none
     * does; matching is by equals on values.
     */
    public static int getIndexOfValue(String strKey,ArrayList<HashMap<String,String>> arrList)
    {
        int i=0;
        for (HashMap<String,String> map:arrList)
        {
            if(map.containsValue(strKey))
                return i;
            i++;

        }
        return -1;
    }
}
