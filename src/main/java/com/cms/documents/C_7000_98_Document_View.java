/*
 * Builds a document search form and hands the chosen filters to a list activity. Each time the
 * fragment resumes, it loads three lists in a chain: projects, then categories, then activities.
 * processResponse turns each reply into handler message 6, 7 or 8, and that message fills a
 * spinner and sends the next request. Spinner rows are "id>>label" strings, and the selection
 * listeners keep only the id part, with the "All" row mapped to "". The save button packs those
 * ids, the text fields and the date range into one JSON object and starts
 * C_7000_98_Document_View_List with it.
 */
package com.cms.documents;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_58_Custom_Dialog;
import com.cms.service.C_9999_60_Service_Manager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultProcess so the service manager can return each list response to
 * processResponse, which passes it to the UI through the handler.
 */
public class C_7000_98_Document_View extends Fragment implements C_9999_60_Service_Manager.IResultProcess,
        C_9999_58_Custom_Dialog.ICustomDialog {

    private android.content.Intent intent;
    private EditText txtRefNo1;
    private EditText txtRefNo2;
    Context context;
    /**
     * Rebuilt from scratch on every save click, then serialised into the intent extra.
     */
    private JSONObject jsonObject;
    private ProgressDialog pDialog;
    C_9999_57_Common_Utils commonUtils;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    public static final String SERVICE_LIST_PROJECT = "206001"; // Project List
    public static final String SERVICE_LIST_CATEGORY = "206013";// Category List
    public static final String SERVICE_LIST_ACTIVITY = "206008"; // Activity List
    /**
     * Selected filter ids, where "" means no filter (the All row). They stay null until a spinner
     * listener or the reset button assigns them.
     */
    private String strProjectID,strCateg,strAct,strEst;
    /**
     * Rows for the project, category and activity spinners are "id>>label" strings; arrEst instead
     * holds plain file-type names with "All" at index 0.
     */
    private ArrayList<String> arrProject;
    private ArrayList<String> arrCateg;
    private ArrayList<String> arrAct;
    private ArrayList<String> arrEst;
    private JSONArray jsonArray;
    /**
     * Raw result arrays from the list services; processResponse stores each one before posting the
     * message that reads it.
     */
    private JSONArray projectJsonArray;
    private JSONArray categoryJsonArray;
    private JSONArray activityJsonArray;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * JSON keys of the search filter built by the save button.
     */
    public  static final String ACTIVITY_ID = "doh_par_id";
    public  static final String PROJECT_ID = "doh_prj_id";
    public  static final String FROM_DATE = "cre_dt_from";
    public  static final String ACT_ID = "act_id";
    public  static final String DESCRIPTION = "desc";
    public  static final String EST_FLAG_ID = "doc_type"; // Document type
    private static final String CATEGORY_ID = "doh_cat_id";
    private static final String REF_NO = "ref_no";
    private static final String REMARK = "doh_remark";
    private static final String DOC_NAME = "doc_name";
    private static final String TO_DATE = "cre_dt_to";

    /**
     * SELECT_DEFAULT is the id that the listeners compare against; the other "All" values are
     * labels. convertArray joins them, so each list's first row is "All>>All".
     */
    private String SELECT_DEFAULT = "All";
    private String SELECT_PROJECT = "All";
    private String SELECT_CATEGORY= "All";
    private String SELECT_ACTIVITY= "All";
    private String SELECT_EST= "All";
    private String DEFAULT = "Default";
    Button cSubmit,cSave,cClose;
    C_9999_52_Session session;
    private String strOption;
    ImageView imgFromDate,imgToDate;
    static EditText edtToDate,edtFromDate;
    ScrollView scrollView;
    Spinner mSpinnerProjectNumber;
    private EditText edtRemark;
    private EditText edtDocName;
    Spinner spinCateg,spinAct,spinEst;


    /**
     * A response with this code stores its result in jsonArray and posts message 1, which only
     * hides the progress dialog.
     */
    private String SERVICE_SEARCH = "700048";


    /**
     * Id of the calendar icon tapped last. It is static so the static SelectDateFragment can read
     * it to choose which date field to fill.
     */
    static int imgCalender;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so view
     * updates made from responses run there. Message 0 means no usable response, 99 carries a
     * server error text, and 6 to 8 drive the list chain.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                hideProgressDialog();
                showDialog("No response", 0);
            } else if (msg.what == 1) {
                hideProgressDialog();


            } else if (msg.what == 2) {
                hideProgressDialog();
                showDialog("PO Tracking data not saved", 0);

            } else if (msg.what == 4) {
                hideProgressDialog();
                showDialog("PO Tracking Record\n PO Tracking has been submited successfully with Ref No:", 1);

            } else if (msg.what == 5) {
                hideProgressDialog();
                showDialog("PO Tracking data not submited", 0);

            } else if (msg.what == 6) {
                // Rebuilds the project rows and sets a new adapter, because convertArray returns a
                // new list that the old adapter does not hold. It then asks for the category list
                // with type DOCCAT while the progress dialog stays up.
                arrProject = convertArray(projectJsonArray,SELECT_PROJECT);
                
                mSpinnerProjectNumber.setAdapter(new BaseAda(context,arrProject));
                JSONObject serviceParam = new JSONObject();
                try {
                    serviceParam.put("type", "DOCCAT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The category reply comes back through processResponse as message 7.
                serviceManager.syncProcess(consumer, SERVICE_LIST_CATEGORY, "RRR", serviceManager.CREDENTIALS.toString(), serviceParam.toString(), Request.Method.GET);

            } else if (msg.what == 7) {
                // Same step for categories; the activity list is then requested with type "All"
                // and returns as message 8.
                arrCateg = convertArray(categoryJsonArray,SELECT_CATEGORY);
            
                spinCateg.setAdapter(new BaseAda(context,arrCateg));
                JSONObject serviceParam = new JSONObject();
                try {
                    serviceParam.put("type", "All");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                serviceManager.syncProcess(consumer, SERVICE_LIST_ACTIVITY, "RRR", serviceManager.CREDENTIALS.toString(), serviceParam.toString(), Request.Method.GET);

            } else if (msg.what == 8) {
                arrAct = convertArray(activityJsonArray,SELECT_ACTIVITY);
                
                spinAct.setAdapter(new BaseAda(context,arrAct));
                // This is the last step of the chain, so a successful load hides the progress
                // dialog only here. A failure at any step posts 0 or 99 instead, which hides the
                // dialog and stops the chain.
                hideProgressDialog();

            } else if (msg.what == 11) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been updated successfully with Ref No:", 1);

            } else if (msg.what == 12) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been approved successfully with Ref No:", 1);

            } else if (msg.what == 13) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been rejected successfully with Ref No:", 1);

            } else if (msg.what == 14) {
                hideProgressDialog();

            } else if (msg.what == 15) {
                hideProgressDialog();

            } else if (msg.what == 99) {
                hideProgressDialog();
                // The error text was put in the bundle by processResponse for status "02".
                Bundle b = msg.getData();
                String strMessage = b.getString("error");
                showDialog(strMessage, 0);


            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Spinners first get adapters over empty lists, so they are bound before the list requests
        // in onResume fill them.
        View contentView = inflater.inflate(R.layout.document_view, container, false);
        context = getActivity();
        commonUtils = new C_9999_57_Common_Utils();
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Document View");
        arrProject = new ArrayList<>();
        arrAct = new ArrayList<>();
        // Inserting "All" at index 0 makes row 0 mean no file-type filter.
        arrEst = commonUtils.getFileTypes();
        arrEst.add(0,SELECT_EST);
        arrCateg = new ArrayList<>();
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // The same check-then-setContext pair runs before every user action handled here.
        C_9999_52_Session.check();
        session.setContext(getActivity());
        scrollView = contentView.findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scrolling counts as user activity for the session
                C_9999_52_Session.check();
                session.setContext(context);


            }
        });

        mSpinnerProjectNumber = contentView.findViewById(R.id.spin_proj);
        spinCateg = contentView.findViewById(R.id.spin_categ);
        spinAct = contentView.findViewById(R.id.spin_act);
        spinEst = contentView.findViewById(R.id.spin_est);
        spinAct.setAdapter(new BaseAda(context,arrAct));
        spinEst.setAdapter(new BaseAda(context, arrEst));
        spinCateg.setAdapter(new BaseAda(context,arrCateg));
        mSpinnerProjectNumber.setAdapter(new BaseAda(context,arrProject));
        mSpinnerProjectNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The first token is the id. StringTokenizer treats each '>' as a delimiter, so
                // ">>" splits the same way as ">". For example, "All>>All" yields "All", which
                // equals SELECT_DEFAULT and becomes "", meaning no project filter.
                String name = arrProject.get(position);
                
                StringTokenizer st = new StringTokenizer(name,">>");
                strProjectID =  st.nextToken();
                if(strProjectID.contentEquals(SELECT_DEFAULT))
                    strProjectID =  "";
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinCateg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same id extraction as for projects, applied to the category row.
                String name= arrCateg.get(position);
               
                StringTokenizer st = new StringTokenizer(name,">>");
                strCateg =  st.nextToken();
                if(strCateg.contentEquals(SELECT_DEFAULT))
                    strCateg =  "";
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same id extraction, applied to the activity row.
                String name= arrAct.get(position);
               
                StringTokenizer st = new StringTokenizer(name,">>");
                strAct =  st.nextToken();
                if(strAct.contentEquals(SELECT_DEFAULT))
                    strAct =  "";
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinEst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // File-type rows have no ">>", so the whole name is the value.
                strEst = arrEst.get(position);
            
                if(strEst.contentEquals(SELECT_DEFAULT))
                    strEst =  "";
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        cSubmit = (Button) contentView.findViewById(R.id.mBtnSubmit);
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text fields and returns every spinner to its All row; the two date
                // fields keep their values. txtRefNo1 and the other fields are bound later in
                // onCreateView, which works because this listener only runs after that method has
                // returned.
                C_9999_52_Session.check();
                session.setContext(getActivity());
                txtRefNo1.setText(null);
                txtRefNo2.setText(null);
                edtRemark.setText(null);
                edtDocName.setText(null);
                mSpinnerProjectNumber.setSelection(0);
                // The IDs are set to "" here as well, since setSelection(0) does not fire the
                // listeners when row 0 is already selected.
                strProjectID = "";
                spinCateg.setSelection(0);
                strCateg = "";
                spinAct.setSelection(0);
                strAct = "";
                spinEst.setSelection(0);
                strEst = "";
            }
        });
        cSave = (Button)contentView.findViewById(R.id.mBtnSave);
        cSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // The filter is built only when a network connection exists; otherwise a dialog is
                // shown and nothing starts.
                if(serviceManager.haveNetworkConnection(context)) {

                    jsonObject = new JSONObject();
                    try {
                        String refNo1 = txtRefNo1.getText().toString();
                        String refNo2 = txtRefNo2.getText().toString();
                        String remark  = edtRemark.getText().toString();
                        String docName = edtDocName.getText().toString();
                        // The reference number is sent only when both parts are filled, joined
                        // with "/". For example, "AB" and "17" give "AB/17"; if either part is
                        // empty, the key is left out.
                        if(refNo1.length() > 0 && refNo2.length() > 0)
                        jsonObject.put(REF_NO,refNo1+"/"+refNo2);
                        String toDate = edtToDate.getText().toString();
                        String fromDate = edtFromDate.getText().toString();

                        // The ids are always put, and "" stands for the All row.
                        jsonObject.put(PROJECT_ID, strProjectID);
                        jsonObject.put(ACTIVITY_ID, strAct); // activity ID
                        jsonObject.put(EST_FLAG_ID,strEst);

                        // Dates are yyyy-MM-dd strings from the defaults or the picker, sent only
                        // when non-empty.
                        if (fromDate.length() > 0)
                            jsonObject.put(FROM_DATE,fromDate);
                        if (toDate.length() > 0)
                            jsonObject.put(TO_DATE, toDate);

                        if (remark.length() > 0)
                            jsonObject.put(REMARK, remark);
                        if (docName.length() > 0)
                            jsonObject.put(DOC_NAME, docName);
                        jsonObject.put(CATEGORY_ID,strCateg);

                    } catch (JSONException e) {
                        // If a put fails, the partly filled object is still sent below.
                        e.printStackTrace();
                    }
                    // The search itself runs in the list activity, which receives the filter as a
                    // JSON string under "data_detail".
                    android.content.Intent intent = new Intent(getActivity(), C_7000_98_Document_View_List.class);
                    intent.putExtra("data_detail",jsonObject.toString());
                    startActivity(intent);
                }
                else{
                    showDialog("Network is not available",0);
                }
            }
        });

        cClose = (Button)contentView.findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Close swaps this fragment for the menu list in containerView.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();

            }
        });

        imgFromDate = (ImageView)contentView.findViewById(R.id.edtPicdate);
        // img_ms_start_date is the id that populateSetDate checks, so this icon sets the to date
        // and any other icon sets the from date.
        imgToDate = (ImageView)contentView.findViewById(R.id.img_ms_start_date);
        txtRefNo1 = (EditText)contentView.findViewById(R.id.txt_ref_no1);
        txtRefNo2 = (EditText)contentView.findViewById(R.id.txt_ref_no2);
        edtRemark = (EditText)contentView.findViewById(R.id.edt_remark);
        edtDocName = (EditText)contentView.findViewById(R.id.edt_doc_name);
        edtToDate = (EditText)contentView.findViewById(R.id.edt_to_date);
        edtFromDate = (EditText)contentView.findViewById(R.id.edtReportedate);
        // The default range runs from eight days back to today.
        edtToDate.setText(getCurrentDate());
        // The default range is eight days back to today: this field is the from date, and
        // edtToDate holds the to date.
        edtFromDate.setText(getCurrentDateDiff(-8));

        imgFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgCalender = view.getId();
                // The picker extends android.app.DialogFragment, so it is shown with the platform
                // fragment manager, not the support one.
                com.cms.documents.C_7000_98_Document_View.SelectDateFragment date = new com.cms.documents.C_7000_98_Document_View.SelectDateFragment();
                date.show(getActivity().getFragmentManager(), "DatePicker");
            }
        });
        imgToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgCalender = view.getId();
                com.cms.documents.C_7000_98_Document_View.SelectDateFragment date = new com.cms.documents.C_7000_98_Document_View.SelectDateFragment();
                date.show(getActivity().getFragmentManager(), "DatePicker");
            }
        });

        // The root view must be focusable and focused to receive key events. Back on key-down
        // returns to the menu and consumes the event; key-up and other keys pass through.
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        return contentView;
    }

    /**
     * Shifts the current time by whole days of 86,400,000 ms and formats the result as yyyy-MM-dd
     * in the default time zone. For example, -8 gives -691,200,000 ms, eight days back. The
     * parameter is a long, so the product is computed in long arithmetic.
     */
    public String getCurrentDateDiff(long subtractDay) {
        long currentTimeMillis = System.currentTimeMillis();
        long subtractDays = subtractDay * 24 * 60 * 60 * 1000; // offset in days converted to milliseconds
        currentTimeMillis += subtractDays;

        Date date=new Date(currentTimeMillis);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String dateNeeded=sdf.format(date);
        return  dateNeeded;
    }

    @Override
    public void processResponse(JSONObject jsonObject, String serviceCode) {


        // Routing depends first on the "status" field, then on the service code. "00" takes the
        // "result" array, "01" uses an empty array, "02" forwards the server's error text, and any
        // other status posts 2 for a search or 0 for anything else.
        if(jsonObject != null){
            try {
                String strStatus = jsonObject.getString("status");
                Log.e("Success values",strStatus);
                if(strStatus.contentEquals("00"))
                {

                    if (serviceCode.contentEquals(SERVICE_SEARCH)) {
                        jsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        // The handler reads this field after receiving message 6.
                        projectJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(6);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY)){
                        categoryJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(7);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)){
                        activityJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(8);
                    }
                    else{

                        handler.sendEmptyMessage(0);
                    }
                }
                else if(strStatus.contentEquals("01"))
                {
                    if (serviceCode.contentEquals(SERVICE_SEARCH)) {
                        // With "01", the chain still moves on with an empty list, so the spinner
                        // shows only its All row and the next request is still sent.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(6);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY)){
                        categoryJsonArray = new JSONArray();
                        handler.sendEmptyMessage(7);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)){
                        activityJsonArray = new JSONArray();
                        handler.sendEmptyMessage(8);
                    } else{
                        handler.sendEmptyMessage(0);
                    }
                }
                else if(strStatus.contentEquals("02"))
                {
                    // If "error" is missing, getString throws and the catch below posts 0.
                    String strErrorMessage = jsonObject.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", strErrorMessage);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);


                }
                else if(serviceCode.contentEquals(SERVICE_SEARCH))
                {
                    handler.sendEmptyMessage(2);
                }
                else if(serviceCode.contentEquals(SERVICE_LIST_PROJECT))
                {

                    handler.sendEmptyMessage(0);
                }
                else if(serviceCode.contentEquals(SERVICE_LIST_CATEGORY))
                {
                    handler.sendEmptyMessage(0);
                }
                else if(serviceCode.contentEquals(SERVICE_LIST_ACTIVITY))
                {
                    handler.sendEmptyMessage(0);
                }
                else{
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                // Any exception, such as a missing "status" or "result", ends as message 0, which
                // hides the progress dialog and stops the list chain.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }

        }
        else{
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each entry is an inner array whose first two values become key and value. Entries that fail
     * to parse are skipped, and a repeated key keeps the last value.
     */
    private HashMap<String, String> convertCategoryHash(JSONArray categoryJsonArray) {
        HashMap<String,String> hash = new HashMap<>();

        for(int i=0;i<categoryJsonArray.length();i++)
        {
            try {
                JSONArray jsonArray2 = categoryJsonArray.getJSONArray(i);
                hash.put(jsonArray2.getString(0),jsonArray2.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues",hash.toString());
        return hash;
    }

    private HashMap<String,HashMap<String,String>> convertProductHash(JSONArray productJsonArray) {

        HashMap<String,HashMap<String,String>> hash = new HashMap<>();

        for(int i=0;i<productJsonArray.length();i++)
        {
            try {
                HashMap<String,String> hash1 = new HashMap<>();
                JSONArray jsonArray3 = productJsonArray.getJSONArray(i);
                String strCateg = jsonArray3.getString(0);
                String strID = jsonArray3.getString(1);
                String strSerial = jsonArray3.getString(2);
                String strDescription = jsonArray3.getString(3);
                hash.put(strCateg,hash1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues",hash.toString());
        return hash;
    }
    private HashMap<String, ArrayList<HashMap<String,String>>> convertProductArray(JSONArray productJsonArray) {
        HashMap<String, ArrayList<HashMap<String,String>>> arrProd = new HashMap<>();
        ArrayList<HashMap<String,String>> pDescription = new ArrayList<>();
        HashMap<String,String> hash1 = new HashMap<>();
        for(int i=0;i<productJsonArray.length();i++)
        {
            try {
                JSONArray jsonArray3 = productJsonArray.getJSONArray(i);
                String strID = jsonArray3.getString(0);
                String strSerial = jsonArray3.getString(1);
                String strDescription = jsonArray3.getString(2);
                String strCategory = jsonArray3.getString(3);
                if(arrProd.containsKey(strCategory))
                {
                    pDescription = arrProd.get(strCategory);
                }
                else{
                    pDescription = new ArrayList<>();

                }
                pDescription.add(hash1);
                arrProd.put(strCategory,pDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues",arrProd.toString());
        return arrProd;
    }
    /**
     * Builds spinner rows from inner arrays whose first two values are id and label. When strTitle
     * is not null, an "All>>title" row comes first. For example, [["P1","Tower"]] with "All" gives
     * ["All>>All","P1>>Tower"]. Entries that fail to parse are skipped.
     */
    private ArrayList<String> convertArray(JSONArray productJsonArray,String strTitle) {

        ArrayList<String> arrLis = new ArrayList<>();
        String strHashJsonArray1;
        if(strTitle != null)
        {
            strHashJsonArray1 = SELECT_DEFAULT +">>"+strTitle;
            arrLis.add(strHashJsonArray1);
        }
        for(int i=0;i<productJsonArray.length();i++)
        {
            try {


                JSONArray jsonArray3 = productJsonArray.getJSONArray(i);
                String strID = jsonArray3.getString(0);
                String strDescription = jsonArray3.getString(1);
                strHashJsonArray1 = strID +">>"+strDescription;
                arrLis.add(strHashJsonArray1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("Hashvalues",arrLis.toString());
        return arrLis;
    }

    /**
     * DateFormat.format accepts a Long of epoch milliseconds, so today is formatted as yyyy-MM-dd
     * without building a Date.
     */
    public String getCurrentDate(){

        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String dateNeeded=sdf.format(currentTimeMillis);
        
        return dateNeeded;
    }

    /**
     * Spinner adapter that shows the label after ">>" and shows plain rows as they are. getItem
     * returns the position, so the listeners read the row text from the backing list by index.
     */
    class BaseAda extends BaseAdapter{
        private Context context;
        private ArrayList<String> arr;
        LayoutInflater inflater;
        String strtxtvw;
        byte[] byteimgvw;

        /**
         * Keeps the caller's list itself, so the spinner reads whatever that list holds when it
         * redraws.
         */
        public BaseAda(Context context, ArrayList<String> arr) {
            this.context = context;
            this.arr = new ArrayList<>();
            this.arr = arr;
            inflater = LayoutInflater.from(context);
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
            // A recycled row view is reused; only its text is replaced.
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_item, viewGroup, false);
            }
            TextView text3 = view.findViewById(R.id.text1);
            String strTxt = arr.get(i);
            // For example, "P1>>Tower" shows "Tower" and "All>>All" shows "All". A row "P1>>"
            // yields one token, so it shows "". BaseAdapter's drop-down view calls this same
            // getView.
            if(strTxt.contains(">>")){
                StringTokenizer st1 = new StringTokenizer(strTxt,">>");
                String strID = st1.nextToken();
                strTxt = st1.hasMoreTokens() ? st1.nextToken() : "";
            }
            text3.setText(strTxt);
            
            return view;
        }
    }
    /**
     * On SDK levels above 12, the size comes from getSize into a Point; older levels use the
     * deprecated getter. getHeight follows the same pattern.
     */
    public static int getWidth(Context mContext) {
        int width=0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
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
    public static int getHeight(Context mContext) {
        int height=0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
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
     * With b equal to 1, the OK button also returns to the menu list; with 0 it only closes. The
     * platform message TextView exists only after the dialog is shown, so the dialog is shown
     * before it is looked up and centred.
     */
    private void showDialog(String strMessage, int b) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(strMessage)


                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        if(b ==1)
                        {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        }

                    }

                });
        android.app.AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        // Runs on every resume, so coming back from the list activity reloads all three lists. The
        // project request carries no parameters.
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
    }
    private void showProgressDialog() {
        // The guards keep repeated calls harmless. Hiding keeps the dialog object for the next
        // load.
        if(!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog() {
        if(pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dismiss, unlike hide, removes the dialog's window once the view is gone.
        if (pDialog != null)
            pDialog.dismiss();
    }

    /* Two-digit zero-padded format for month and day. */
    static NumberFormat formatter = new DecimalFormat("00");

    @Override
    public void dialogResponseConfirm(String strTag, String strStatus) {

    }

    @Override
    public void dialogResponseInfo(String strStatus) {

    }

    /**
     * Static nested picker that talks to the fragment only through the static fields imgCalender,
     * edtToDate, edtFromDate and formatter.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based
            month = month+1;
            populateSetDate(year,month, day);
        }

        public void populateSetDate(int year, int month, int day) {

            // The formatter pads to two digits, so month 3 becomes "03" and day 7 becomes "07",
            // matching the yyyy-MM-dd defaults.
            if(imgCalender ==R.id.img_ms_start_date) {
                edtToDate.setText(year + "-" + formatter.format(month) + "-" + formatter.format(day));
            }
            else
                edtFromDate.setText(year + "-" + formatter.format(month) + "-" + formatter.format(day));
        }
    }
    /**
     * Click callback that receives the tapped view and its position.
     */
    public  interface ClickListener {
        void onClick(View view, final int position);

    }

}
