/*
 * Builds a status-tracking filter screen with project, category, activity and estimate spinners,
 * two reference-number fields and a from/to date pair. On each resume it shows a progress dialog
 * and chains three GET requests through the shared service manager: the project list, then the
 * category list, then the activity map. Each reply arrives in processResponse and becomes a
 * Handler message, whose case fills a spinner and starts the next request. Spinner listeners keep
 * the selected keys in fields, and the save button packs those keys and the dates into a JSON
 * filter for the tracker list activity. Close, back and some alert dialogs swap the container back
 * to the menu list fragment.
 */
package com.cms.progress_ud;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * Acts as its own service-result consumer, so replies to syncProcess come back to processResponse
 * here. It also implements the custom-dialog listener, whose two callbacks have empty bodies.
 */
public class C_2500_98_DS_Tracker extends Fragment implements C_9999_60_Service_Manager.IResultProcess, C_9999_58_Custom_Dialog.ICustomDialog {
    Context context;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Holds the same object as this. It is passed to each syncProcess call as the receiver of the
     * reply.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    EditText edtToDate,edtFromDate;
    ImageView imgFromDate, imgToDate;
    /**
     * Id of the calendar icon tapped last. The date picker callback reads it to choose which date
     * field to fill.
     */
    int imgCalender;
    C_9999_57_Common_Utils commonUtils;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    /**
     * Key of every "all" row. Each spinner list starts with SELECT_DEFAULT>>label, so picking the
     * first row stores "AL" as the filter value.
     */
    private String SELECT_DEFAULT = "AL";
    private String SELECT_PROJECT = "All";
    private String SELECT_CATEGORY = "All";
    private String SELECT_ACTIVITY = "All";
    private String SELECT_EST = "All";
    private EditText txtRefNo1;
    private EditText txtRefNo2;
    private Intent intent;
    /**
     * Selected keys of the four spinners. They stay null until a selection callback or the reset
     * button sets them, and save sends them as they are.
     */
    private String strProjectID, strCateg, strAct, strEst, strOption;
    private String DEFAULT = "Default";
    private JSONObject jsonObject;
    Spinner mSpinnerProjectNumber;
    /**
     * Spinner lists hold "key>>description" strings. When data arrives they are replaced, not
     * changed in place, so each replacement is followed by a new adapter.
     */
    private ArrayList<String> arrProject;
    private ArrayList<String> arrCateg;
    private ArrayList<String> arrAct;
    private ArrayList<String> arrEst;
    Spinner spinCateg,spinAct,spinEst;
    private JSONArray jsonArray;
    /**
     * Activity lists keyed by category id, each entry an array of objects with act_id and desc. It
     * starts as an empty object so that setActivity can run before the activity reply arrives.
     */
    private JSONObject activityJsonArray;
    Button cSubmit, cSave, cClose;
    /**
     * Pads date parts to two digits: 7 becomes "07" and 12 stays "12".
     */
    java.text.NumberFormat formatter = new java.text.DecimalFormat("00");
    private JSONArray projectJsonArray;
    private JSONArray categoryJsonArray;
    private ProgressDialog pDialog;
    C_9999_52_Session session;
    ScrollView scrollView;
    /**
     * Service codes passed to syncProcess and handed back as serviceCode in processResponse, which
     * branches on them.
     */
    private String SERVICE_SEARCH = "250048";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST_CATEGORY = "206013";
    public static final String SERVICE_LIST_ACTIVITY = "206017";

    /**
     * JSON keys of the filter object that save sends to the list screen. act_id and desc are read
     * from activity entries instead.
     */
    private static final String REF_NO = "ref_no";
    public static final String PROJECT_ID = "prj_id";
    public static final String ACTIVITY_ID = "acti";
    public static final String FROM_DATE = "from_dt";
    private static final String TO_DATE = "to_dt";
    public static final String ACT_ID = "act_id";
    public static final String EST_FLAG_ID = "esti";
    public static final String DESCRIPTION = "desc";
    private static final String CATEGORY_ID = "cate";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.ds_tracking, container, false);
        context = getActivity();
        commonUtils = new C_9999_57_Common_Utils();
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        // Non-cancellable progress dialog. It stays up from onResume until the activity step
        // (message 8) or an error message hides it.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Status Tracking");
        arrProject = new ArrayList<String>();
        arrAct = new ArrayList<String>();
        arrEst = new ArrayList<String>();
        arrCateg = new ArrayList<String>();
        activityJsonArray = new JSONObject();
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        // Every scroll repeats the session check and context update that the buttons and the back
        // key also run before acting.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
            }
        });
        // Fixed estimate choices "AL>>All", "Y>>Yes" and "N>>No". The first row keeps the all key
        // like the other spinners.
        arrEst.add(SELECT_DEFAULT+">>"+SELECT_EST);
        arrEst.add("Y>>" + "Yes");
        arrEst.add("N>>" + "No");
        mSpinnerProjectNumber = (Spinner) view.findViewById(R.id.spin_proj);
        spinCateg = (Spinner) view.findViewById(R.id.spin_categ);
        spinAct = (Spinner) view.findViewById(R.id.spin_act);
        spinEst = (Spinner) view.findViewById(R.id.spin_est);
        // Adapters are set on the still-empty lists, so the spinners are usable before the service
        // chain fills them.
        spinAct.setAdapter(new BaseAda(context, arrAct));
        spinEst.setAdapter(new BaseAda(context, arrEst));
        spinCateg.setAdapter(new BaseAda(context, arrCateg));
        mSpinnerProjectNumber.setAdapter(new BaseAda(context, arrProject));
        mSpinnerProjectNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // StringTokenizer treats each '>' character as a delimiter, so "P12>>Main" yields
                // "P12" first. Only that key is kept.
                String strProj = arrProject.get(position);
                StringTokenizer tokens = new StringTokenizer(strProj, ">>");
                strProjectID = tokens.nextToken();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinCateg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strCate = arrCateg.get(position);
                StringTokenizer tokens = new StringTokenizer(strCate, ">>");
                strCateg = tokens.nextToken();
                // A category change rebuilds the activity list from the stored map for the new key
                // and replaces the activity spinner's adapter.
                setActivity();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strActi = arrAct.get(position);
                StringTokenizer tokens = new StringTokenizer(strActi, ">>");
                strAct = tokens.nextToken();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinEst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strActi = arrEst.get(position);
                StringTokenizer tokens = new StringTokenizer(strActi, ">>");
                // Stores Y, N or the all key AL as the estimate filter.
                strEst = tokens.nextToken();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cSubmit = (Button) view.findViewById(R.id.mBtnSubmit);
        // Clears both reference fields and puts each spinner on row 0 and each stored key back to
        // "AL". The date fields keep their text.
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                txtRefNo1.setText(null);
                txtRefNo2.setText(null);
                mSpinnerProjectNumber.setSelection(0);
                // Keys are set directly as well as through setSelection, so the filter holds "AL"
                // even if no selection callback follows.
                strProjectID = String.valueOf(SELECT_DEFAULT);
                spinCateg.setSelection(0);
                strCateg = String.valueOf(SELECT_DEFAULT);
                spinAct.setSelection(0);
                strAct = String.valueOf(SELECT_DEFAULT);
                spinEst.setSelection(0);
                strEst = String.valueOf(SELECT_DEFAULT);
            }
        });
        cSave = (Button) view.findViewById(R.id.mBtnSave);
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Without a connection only an alert is shown, and no screen is started.
                if (serviceManager.haveNetworkConnection(context)) {
                    JSONObject jsonparam = new JSONObject();
                    try {
                        String txtRef1 = txtRefNo1.getText().toString();
                        String txtRef2 = txtRefNo2.getText().toString();
                        // The reference number is sent only when both halves are filled, joined by
                        // a slash: "AB" and "17" give "AB/17". If either half is empty, ref_no is
                        // left out.
                        if (txtRef1.length() > 0 && txtRef2.length() > 0) {
                            String txtref = txtRef1 + "/" + txtRef2;
                            jsonparam.put(REF_NO, txtref);
                        }
                        String toDate = edtToDate.getText().toString();
                        String fromDate = edtFromDate.getText().toString();
                        // Android's JSONObject.put removes the key when the value is null, so a
                        // spinner key that was never set is left out of the filter.
                        jsonparam.put(PROJECT_ID, strProjectID);
                        jsonparam.put(ACTIVITY_ID, strAct);
                        jsonparam.put(EST_FLAG_ID, strEst);
                        // The from_dt key takes edtFromDate, which starts 8 days back, and
                        // to_dt takes edtToDate, which starts at today. An empty field leaves
                        // its key out.
                        if (fromDate.length() > 0) {
                            jsonparam.put(FROM_DATE,fromDate);
                        }
                        if (toDate.length() > 0) {
                            jsonparam.put(TO_DATE, toDate);
                        }
                        jsonparam.put(CATEGORY_ID, strCateg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The filter travels to the list activity as a JSON string in the data_detail
                    // extra.
                    Intent intent = new Intent(getActivity(),
                            C_2500_98_DS_Tracker_List.class);
                    intent.putExtra("data_detail", jsonparam.toString());
                    startActivity(intent);

                } else {
                    showDialog("Network is not available", 0);
                }
            }

        });
        cClose = (Button) view.findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Returns to the menu list by replacing this fragment in containerView. No
                // back-stack entry is added.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
            }
        });




        // These lookups run after the button listeners are created. That works because the
        // listeners read the views only when clicked, by which time the lookups are done.
        imgFromDate = (ImageView) view.findViewById(R.id.edtPicdate);
        imgToDate = (ImageView) view.findViewById(R.id.img_ms_start_date);
        txtRefNo1 = (EditText) view.findViewById(R.id.txt_ref_no1);
        txtRefNo2 = (EditText) view.findViewById(R.id.txt_ref_no2);
        edtToDate = (EditText) view.findViewById(R.id.edt_to_date);
        edtFromDate = (EditText) view.findViewById(R.id.edtReportedate);

        // Default range: the to-date is today and the from-date is eight days earlier, both as
        // yyyy-MM-dd.
        String presentDate = getCurrentDate();
        edtToDate.setText(presentDate);
        String dateNow = getCurrentDateDiff(-8);
        edtFromDate.setText(dateNow);
        imgFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons open the same picker, so the tapped icon's id is kept for
                // populateSetDate to choose the target field.
                imgCalender = v.getId();
                SelectDateFragment dialog = new SelectDateFragment();
                // SelectDateFragment extends the framework DialogFragment, so it is shown with the
                // activity's framework FragmentManager, not the support one.
                dialog.show(getActivity().getFragmentManager(), "DatePicker");
            }
        });

        imgToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCalender = v.getId();
                SelectDateFragment dialog = new SelectDateFragment();
                dialog.show(getActivity().getFragmentManager(), "DatePicker");
            }
        });
        // The root view must be focusable in touch mode and focused to receive key events, which
        // the back-key listener below depends on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    // A back press on key down goes to the menu list and returns true, so the
                    // press is consumed. Other keys and key-up events return false.
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        FragmentManager fm=getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction=fm.beginTransaction();
                        fragmentTransaction.replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        } );

        return view;
    }

    /**
     * Rebuilds arrAct from activityJsonArray for the current strCateg: the all row first, then one
     * "act_id>>desc" row per entry. A category with no entry, including "AL", leaves only the all
     * row, and a parse error keeps the rows added so far. The result is always 0.
     */
    private int setActivity() {
        arrAct = new ArrayList<String>();
        try {
            arrAct.add(SELECT_DEFAULT+">>"+SELECT_ACTIVITY);
            if (activityJsonArray != null && activityJsonArray.has(strCateg)) {
                JSONArray actJSONArray = activityJsonArray.getJSONArray(strCateg);
                if (actJSONArray != null) {
                    for (int j = 0; j < actJSONArray.length(); j++) {
                        JSONObject actObj = actJSONArray.getJSONObject(j);
                        arrAct.add(actObj.getString(ACT_ID) + ">>" + actObj.getString(DESCRIPTION));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // A new adapter is needed because arrAct now points to a new list object.
        spinAct.setAdapter(new BaseAda(context, arrAct));
        return 0;
    }

    /**
     * Declared as an inner class so that its callback can write into the outer fragment's date
     * fields. The picker always opens on today's date, whatever the field holds.
     */
    public class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months run from 0 to 11, so 1 is added: a picked month index of 2 is
            // written as "03".
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Only the start-date icon fills edtToDate. Any other icon id fills
            // edtFromDate.
            if (imgCalender==R.id.img_ms_start_date) {
                // Writes the same yyyy-MM-dd shape as the defaults: month 3 and day 7 give
                // "-03-07" after the year.
                edtToDate.setText(year + "-" + formatter.format(month) + "-"
                        + formatter.format(day));
            }else{
                edtFromDate.setText(year + "-" + formatter.format(month) + "-"
                        + formatter.format(day));
            }
        }
    }

    /**
     * Shifts the current time by whole 24-hour blocks and formats it in the default time zone: -8
     * gives -8*86,400,000 = -691,200,000 ms. Because nbOfDays is long, the product is computed in
     * long arithmetic and cannot overflow int.
     */
    public String getCurrentDateDiff(long nbOfDays){
        long curTime = System.currentTimeMillis();
        long addTime = curTime + nbOfDays*24*3600*1000;
        Date newDate = new Date(addTime);
        return new SimpleDateFormat("yyyy-MM-dd").format(newDate);
    }

    @Override
    public void processResponse(JSONObject result, String serviceCode) {
        if(result!=null) {
            try {
                String status = result.getString("status");
                Log.e("Success values",status);
                if(status.contentEquals("00")){
                    if(serviceCode.contentEquals(SERVICE_SEARCH)){
                        jsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(6);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY)) {
                        categoryJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(7);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)) {
                        // The activity result is read as an object keyed by category, unlike the
                        // project and category results, which are arrays of [key, description]
                        // arrays.
                        activityJsonArray = result.getJSONObject("result");
                        handler.sendEmptyMessage(8);

                    }else{
                        handler.sendEmptyMessage(0);
                    }

                } else if(status.contentEquals("01")){
                    if (serviceCode.contentEquals(SERVICE_SEARCH)) {
                        // An empty reply still sends the normal message for its code, so the
                        // request chain goes on with empty lists.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(6);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY)) {
                        categoryJsonArray = new JSONArray();
                        handler.sendEmptyMessage(7);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)) {
                        activityJsonArray = new JSONObject();
                        handler.sendEmptyMessage(8);

                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }
                else if(status.contentEquals("02")){
                    // A "02" reply without an error field throws here and falls to the catch,
                    // which sends message 0.
                    String error = result.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", error);
                    Message msgObj = new Message();
                    msgObj.what = 99;
                    msgObj.setData(data);
                    handler.sendMessage(msgObj);

                }else{
                    // Only the search code has its own failure message (2). Every other code gets
                    // the "No response" alert.
                    if(serviceCode.contentEquals(SERVICE_SEARCH)){
                        handler.sendEmptyMessage(2);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        handler.sendEmptyMessage(0);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY)) {
                        handler.sendEmptyMessage(0);

                    }else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)) {
                        handler.sendEmptyMessage(0);

                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }else{
            handler.sendEmptyMessage(0);
        }
    }

    private HashMap<String,String> convertCategoryHash(JSONArray jsonArray) {
        HashMap<String,String> catHashMap = new HashMap<String,String>();
        for(int i=0; i<jsonArray.length(); i++){
            JSONArray cateJSONArr = null;
            try {
                cateJSONArr = jsonArray.getJSONArray(i);
                catHashMap.put(cateJSONArr.getString(0),cateJSONArr.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",catHashMap.toString());
        return catHashMap;
    }
    private HashMap<String,HashMap<String,String>> convertProductHash(JSONArray jsonArray) {
        HashMap<String,HashMap<String,String>> productHash = new HashMap<String,HashMap<String,String>>();
        for(int i=0; i<jsonArray.length(); i++){
            JSONArray cateJSONArr = null;
            try {
                HashMap<String,String> catHashMap = new HashMap<String,String>();
                cateJSONArr = jsonArray.getJSONArray(i);
                String key = cateJSONArr.getString(0);
                cateJSONArr.getString(1);
                cateJSONArr.getString(2);
                cateJSONArr.getString(3);
                productHash.put(key,catHashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",productHash.toString());
        return productHash;
    }
    private HashMap<String,ArrayList<HashMap<String,String>>> convertProductArray(JSONArray jsonArray) {
        HashMap<String,ArrayList<HashMap<String,String>>> productHash = new HashMap<String,ArrayList<HashMap<String,String>>>();
        ArrayList<HashMap<String,String>> productList = new ArrayList<HashMap<String,String>>();
        for(int i=0; i<jsonArray.length(); i++){
            JSONArray cateJSONArr = null;
            try {
                cateJSONArr = jsonArray.getJSONArray(i);
                cateJSONArr.getString(0);
                cateJSONArr.getString(1);
                cateJSONArr.getString(2);
                String key = cateJSONArr.getString(3);
                HashMap<String,String> catHashMap = new HashMap<String,String>();
                if (productHash.containsKey(key)) {
                    productList = productHash.get(key);
                } else {
                    productList = new ArrayList<HashMap<String, String>>();
                }
                productList.add(catHashMap);
                productHash.put(key,productList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",productHash.toString());
        return productHash;
    }
    /**
     * Turns an array of [key, description] arrays into "key>>description" strings, with an all row
     * first when value is not null. For example, [["P1","North"]] with "All" gives ["AL>>All",
     * "P1>>North"]. A malformed entry is logged and skipped.
     */
    private ArrayList<String> convertArray(JSONArray jsonArray, String value) {
        ArrayList<String> strArr = new ArrayList<String>();
        if (value!=null){
            strArr.add(SELECT_DEFAULT+">>"+value);
        }
        for(int i=0; i<jsonArray.length(); i++){
            JSONArray cateJSONArr = null;

            try {
                cateJSONArr = jsonArray.getJSONArray(i);
                strArr.add(cateJSONArr.getString(0)+">>"+cateJSONArr.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e("Hashvalues",strArr.toString());
        return strArr;
    }

    /**
     * Formats the current time as yyyy-MM-dd. SimpleDateFormat.format accepts the boxed Long as a
     * Number of epoch milliseconds.
     */
    public String getCurrentDate(){
        long curTime = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(curTime));
    }

    @SuppressWarnings("deprecation")
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // Deprecated
        }
        return width;
    }

    @SuppressWarnings("deprecation")
    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight(); // Deprecated
        }
        return height;
    }

    /**
     * Shows a one-button alert that cannot be cancelled from outside. With ival 1, pressing Ok
     * also returns to the menu list; with 0 it only closes the alert.
     */
    private void showDialog(String msg, final int ival) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        if(ival == 1){
                            FragmentManager fm=getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction=fm.beginTransaction();
                            fragmentTransaction.replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
                        }
                    }
                });
        // builder.show() creates the dialog, so the message TextView can be found and centred
        // afterwards.
        AlertDialog alert = builder.show();
        TextView messageView = (TextView) alert.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        alert.show();
    }


    /**
     * Does the UI side of each service reply by message code. Codes 6 and 7 fill a spinner and
     * start the next request, so the progress dialog stays up until code 8 or a code that shows an
     * alert (0, 2 or 99).
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideProgressDialog();
                showDialog("No response", 0);
            }

            else if (msg.what == 1) {
                hideProgressDialog();
            }
            else if (msg.what == 2) {
                hideProgressDialog();
                showDialog("PO Tracking data not saved", 0);
            }else if (msg.what == 4) {
                hideProgressDialog();
                showDialog("PO Tracking Record\n PO Tracking" +
                        " has been submited successfully with Ref No:", 1);
            }
            else if (msg.what == 5) {
                hideProgressDialog();
                showDialog("PO Tracking data not submited", 0);
            }
            else if (msg.what == 6) {
                arrProject = convertArray(projectJsonArray, SELECT_PROJECT);
                mSpinnerProjectNumber.setAdapter(new BaseAda(context, arrProject));
                // The category request carries type ACTCAT as its parameter JSON, while the
                // project and activity requests send null.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("type","ACTCAT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                serviceManager.syncProcess(consumer, SERVICE_LIST_CATEGORY, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
            }
            else if (msg.what == 7) {
                arrCateg = convertArray(categoryJsonArray, SELECT_CATEGORY);
                spinCateg.setAdapter(new BaseAda(context, arrCateg));
                serviceManager.syncProcess(consumer, SERVICE_LIST_ACTIVITY, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
            }
            else if (msg.what == 8) {
                // Builds the activity spinner from an empty array, so it holds only the all row
                // until a category selection calls setActivity with the stored map.
                arrAct = convertArray(new JSONArray(), SELECT_ACTIVITY);
                spinAct.setAdapter(new BaseAda(context, arrAct));
                hideProgressDialog();
            }
            else if (msg.what == 11) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been updated successfully with Ref No:", 1);
            }
            else if (msg.what == 12) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been approved successfully with Ref No:", 1);
            }
            else if (msg.what == 13) {
                hideProgressDialog();
                showDialog("Status Tracking Record\n Status Tracking has been rejected successfully with Ref No:", 1);
            }
            else if (msg.what == 14) {
                hideProgressDialog();
            }
            else if (msg.what == 15) {
                hideProgressDialog();
            }  else if (msg.what == 99) {
                hideProgressDialog();
                Bundle data = msg.getData();
                String error = data.getString("error");
                showDialog(error,0);
            }
        }
    };

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the list screen reloads all three lists and
        // replaces the spinner adapters.
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    private void showProgressDialog() {
        // The guard keeps a repeated resume from showing the dialog a second time.
        if (!pDialog.isShowing()){
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()){
            // hide keeps the dialog so that showProgressDialog can reuse it. onDestroyView
            // dismisses it for good.
            pDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here removes the dialog window together with the fragment's view.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    @Override
    public void dialogResponseConfirm(String tag, String button) {

    }

    @Override
    public void dialogResponseInfo(String buttonTxt) {

    }

    /**
     * Spinner adapter over "key>>description" strings that shows only the description. It keeps
     * the list passed in, not a copy. getItem returns the position, not the string, so the
     * listeners read the backing list by position.
     */
    class BaseAda extends BaseAdapter {
        private Context context;
        byte[] byteimgvw;
        String strtxtvw;
        private ArrayList<String> arr;
        LayoutInflater inflater;

        public BaseAda(Context applicationContext, ArrayList<String> arrCate) {
            this.context = applicationContext;
            arr = new ArrayList<String>();
            arr = arrCate;
            inflater = (LayoutInflater.from(applicationContext));
        }


        @Override
        public int getCount() {
            return arr.size();
        }
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. BaseAdapter's default getDropDownView calls
            // getView, so dropdown rows show the same text.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView txtvw = (TextView) convertView.findViewById(R.id.text1);
            String val = arr.get(position);
            // "Y>>Yes" shows "Yes" and "Y>>" shows an empty label. A string without ">>" is shown
            // whole.
            if (val.contains(">>")){
                StringTokenizer tokens = new StringTokenizer(val, ">>");

                // skip the key, show the description
                tokens.nextToken();

                val = tokens.hasMoreTokens() ? tokens.nextToken() : "";
            }
            txtvw.setText(val);
            return convertView;
        }
    }

}
