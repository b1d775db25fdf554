/*
 * Shows a read-only approval screen for the record whose id arrives in the "sup_id" intent extra,
 * and lets the user send an approve or reject request for it. Creation sends a menu-list request;
 * its reply (Handler code 20) triggers getDetails, and that reply (code 10) draws both lists, so
 * jsonArray and viewResult are filled before setData and setModule read them. Every service
 * reply enters processResponse, which turns service ID and status into a Handler message code, and
 * the Handler dismisses the progress dialog and does the UI work. The session check runs at
 * creation, on every scroll and on close.
 */
package com.cms.super_admin;

import android.annotation.SuppressLint;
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
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own service consumer, so every request it sends reports back through
 * processResponse.
 */
public class C_2020_61_Sub_Management extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess {
    private LinearLayout llDataList, linearLayout;
    /**
     * viewResult holds the detail rows from SERVICE_VIEW; jsonArray holds the menu rows from
     * SERVICE_MENU_LIST, starts empty, and is reset to an empty array when the menu reply has
     * status "01".
     */
    private JSONArray viewResult, jsonArray;
    private Button btnApprove, btnReject;
    /**
     * Used both as the intent extra name and as the JSON key in every request body.
     */
    private final static String KEY_ID = "sup_id";
    private final static String SERVICE_APPROVE = "202020";
    private final static String SERVICE_REJECT = "202024";
    C_9999_57_Common_Utils commonUtils;
    private ProgressDialog pDialog;
    private Intent intent;
    /**
     * strAppBatchid is read from the intent after getMenuList has already sent its request, which
     * is why getMenuList and getDetails read the extra directly.
     */
    private String type, strAppBatchid;
    C_9999_52_Session session;
    Context context;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    public static final String SERVICE_MENU_LIST = "202026";
    public static final String SERVICE_VIEW = "202011";
    /**
     * Prefixes the result messages, e.g. "Sub has been approved successfully for Ref No:" followed
     * by the reference number.
     */
    private String title;

    /**
     * Collects the codes of menu rows flagged "Y"; the checkbox listener keeps it free of
     * duplicates.
     */
    ArrayList<String> formArr;
    Button cClose;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_mgmt_approval);
        intent = getIntent();
        this.context = this;
        jsonArray = new JSONArray();
        formArr = new ArrayList<String>();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView actionbarTitle = (TextView) findViewById(R.id.actionbartitle);
        title = "Sub";
        actionbarTitle.setText("Sub Management-Approval (View)");
        commonUtils = new C_9999_57_Common_Utils();
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // Handler dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        llDataList = (LinearLayout) findViewById(R.id.ll_data_list);
        linearLayout = (LinearLayout) findViewById(R.id.details);
        // Session
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);
        // Starts the request chain: menu list, then details through Handler code 20.
        getMenuList();
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);
        this.scrollView = (ScrollView) findViewById(R.id.scroll);
        // Each scroll reruns the session check.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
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
        strAppBatchid = intent.getStringExtra(KEY_ID);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends {"sup_id": id} only when a network is available; a successful reply
                // becomes Handler code 15.
                if (serviceManager.haveNetworkConnection(C_2020_61_Sub_Management.this)) {
                    JSONObject input = new JSONObject();
                    try {
                        showProgressDialog();
                        input.put(KEY_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), input.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Result 0 keeps the activity open after OK.
                    showDialog("Network is not available", 0);
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors approve with SERVICE_REJECT; a successful reply becomes Handler code 16.
                if (serviceManager.haveNetworkConnection(C_2020_61_Sub_Management.this)) {
                    JSONObject input = new JSONObject();
                    try {
                        showProgressDialog();
                        input.put(KEY_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), input.toString(), Request.Method.GET);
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
     * Created on the main thread with the activity, so handleMessage runs UI work on that thread
     * whichever thread calls processResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Code 0 is the generic failure: the dialog stays on this screen.
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response",0);
            }
            else if (msg.what == 10) {
                pDialog.dismiss();
                setData();
                setModule();
            }
            else if (msg.what == 15) {
                pDialog.dismiss();
                String appRefNo = commonUtils.getRefNo(strAppBatchid);
                String msg1 = title+ " has been approved successfully for Ref No:" + appRefNo;
                showDialog(msg1,1);
            }
            else if (msg.what == 16){
                pDialog.dismiss();
                String appRefNo = commonUtils.getRefNo(strAppBatchid);
                String msg1 = title+ " has been rejected successfully for Ref No:" + appRefNo;
                showDialog(msg1,1);
            }
            else if (msg.what == 18) {
                pDialog.dismiss();
            }
            else if(msg.what == 20) {
                pDialog.dismiss();
                getDetails();
            }
            else if (msg.what == 99) {
                pDialog.dismiss();
                String str = msg.getData().getString("error");
                showDialog(str,0);
            }
        }
    };

    @Override
    public void processResponse(JSONObject response, String strServiceID) {
        if (response != null) {
            try {
                String strStatus = response.getString("status");
                if (strStatus.contentEquals("00")) {
                    if(strServiceID.contentEquals( SERVICE_VIEW )){
                        viewResult = response.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    } else if (strServiceID.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);
                    } else if(strServiceID.contentEquals(SERVICE_REJECT)){
                        handler.sendEmptyMessage(16);
                    }
                    else if (strServiceID.contentEquals(SERVICE_MENU_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                }
                else if(strStatus.contentEquals("01")){
                    // E.g. menu reply with status "01": jsonArray becomes empty, code 20 still
                    // loads details, and setModule later adds no rows.
                    if (strServiceID.contentEquals(SERVICE_MENU_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (strStatus.contentEquals("02")) {
                    // A missing "error" key throws here and is caught below as code 0.
                    String message = response.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", message);
                    Message processMessage = new Message();
                    processMessage.what = 99;
                    processMessage.setData(bundle);
                    handler.sendMessage(processMessage);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Always returns 0; the reply is handled asynchronously through processResponse.
     */
    private int getMenuList() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_ID, intent.getStringExtra(KEY_ID));
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        serviceManager.syncProcess(consumer, SERVICE_MENU_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
        return 0;
    }

    /**
     * Each menu row is an array [level, code, description, flag]. The level indents the
     * description through getSpace, e.g. level 2 gives ten leading spaces. Flag "Y" checks the box
     * and records the code in formArr. A row that fails to parse is logged and skipped, so the
     * remaining rows still appear.
     */
    private void setModule() {
        for ( int i  = 0; i < jsonArray.length() ; i++) {
            try {
                JSONArray dataArr = jsonArray.getJSONArray(i);
                View child = View.inflate(C_2020_61_Sub_Management.this, R.layout.profile_management_list_data, null);
                TextView txtSubDesc = (TextView) child.findViewById(R.id.txt_desc);
                CheckBox txtSubCode = (CheckBox) child.findViewById(R.id.txtNoOfLabour);
                TextView txtHidden = (TextView) child.findViewById(R.id.txt_code);
                int txthiddenVal = dataArr.getInt(0);
                // The code is kept in a hidden text view so the checkbox listener can find it from
                // the row.
                txtHidden.setText(dataArr.getString(1));
                txtSubDesc.setText(getSpace(txthiddenVal) + dataArr.getString(2));
                if (dataArr.getString(3).contentEquals("Y")) {
                    txtSubCode.setChecked(true);
                    formArr.add(dataArr.getString(1));
                }
                else{
                    txtSubCode.setChecked(false);
                }
                linearLayout.addView(child);
                // The box is disabled so the user cannot toggle it; the screen is view-only.
                txtSubCode.setEnabled(false);

                // Attached after setChecked, so the initial state set above does not fire it.
                txtSubCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Relies on the checkbox and txt_code sharing the same LinearLayout parent
                        // in the row layout.
                        LinearLayout linearLayout = (LinearLayout) compoundButton.getParent();
                        TextView txtVal = (TextView) linearLayout.findViewById(R.id.txt_code);
                        String value = txtVal.getText().toString();
                        if (checked) {
                            if (!formArr.contains(value)) {
                                formArr.add(value);
                            }
                        } else {
                            if (formArr.contains(value)) {
                                formArr.remove(value);
                            }
                        }
                        Log.e("FormArr",formArr.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("CheckError",e.toString());
            }
        }
    }

    /**
     * Builds an indent of five spaces per level.
     */
    private String getSpace (int count) {
        // A count of 0 or less gives an empty string; 3 gives fifteen spaces.
        String space = "";
        for ( int i = 0 ; i < ( count * 5 ) ; i++ ) {
            space = space + " ";
        }
        return space;
    }


    /**
     * Each detail row is [code, label, old value, new value, edited flag]; the label and both
     * values are shown, and a row that fails to parse is skipped. Always returns 0.
     */
    private int setData() {
        for (int i = 0; i < viewResult.length(); i++) {
            try {
                JSONArray dataArr = viewResult.getJSONArray(i);
                HashMap<String, String> map = new HashMap<>();
                String lblName = dataArr.getString(1);
                String lblCode = dataArr.getString(0);
                String oldValue = dataArr.getString(2);
                String newValue = dataArr.getString(3);
                String isEdited = dataArr.getString(4);

                View child = View.inflate(C_2020_61_Sub_Management.this, R.layout.client_item_list, null);
                TextView txtLbl = (TextView) child.findViewById(R.id.txt_label);
                TextView txtOldVal = (TextView) child.findViewById(R.id.txt_old);
                TextView txtNewVal = (TextView) child.findViewById(R.id.txt_new);

                txtLbl.setText(lblName);

                // org.json's getString returns the text "null" for a JSON null; turning it into a
                // real null shows an empty field instead of the word.
                if(oldValue.contentEquals("null")){
                    oldValue = null;
                }
                if(newValue.contentEquals("null")){
                    newValue = null;
                }

                txtOldVal.setText(oldValue);
                txtNewVal.setText(newValue);
                // Edited fields show their new value in red so the change stands out.
                if(isEdited.contentEquals("Y")){
                    txtNewVal.setTextColor(getResources().getColor(R.color.red));
                }

                llDataList.addView(child);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Forwards single taps on a RecyclerView item to a ClickListener with the item's position,
     * without consuming the touch.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true only for a
                    // completed single tap, not for scrolls or long presses.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Null when the touch falls between items, in which case no click is reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false lets the RecyclerView keep handling scrolling and its own touch
            // events.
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
     * Callback for RecyclerTouchListener taps, given the tapped view and its position.
     */
    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Return date in specified format.
     *
     * @return Date in yyyy-MM-dd format
     */
    public String getCurrentDate() {
        // Formatted in the device's default time zone.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Checks the field's current text, not the incoming characters: returning "" drops the
     * inserted text when the current text does not match, and null accepts it unchanged.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // E.g. (5, 3) builds "[0-9]{0,4}+((\.[0-9]{0,2})?)||(\.)?".
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }
    }

    private void showProgressDialog() {
        // The check keeps repeated taps from calling show on a dialog that is already showing.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Hides the progress dialog.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            // hide keeps the dialog object so pDialog can be shown again later.
            pDialog.hide();
        }
    }

    @SuppressLint("NewApi")
    public static int getWidth(Context context) {
        int width = 0;
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > 12) {
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // Deprecated
        }
        return width;
    }

    @SuppressLint("NewApi")
    public static int getHeight(Context context) {
        int height = 0;
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > 12) {
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight(); // Deprecated
        }
        return height;
    }

    private void getDetails() {
        // Shown again because the Handler dismissed it on code 20; the reply arrives as code 10.
        pDialog.show();
        String key = intent.getStringExtra(KEY_ID);
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ID, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), object.toString(), Request.Method.GET);
    }
    /**
     * A result of 1 finishes the activity when OK is pressed; any other value just closes the
     * dialog. Not cancelable, so the user must press OK.
     */
    private void showDialog(String msg, final int result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(C_2020_61_Sub_Management.this);
        builder.setMessage(msg).setCancelable(
                false).setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (result == 1) {
                            finish();
                        }
                    }
                });

        AlertDialog alert = builder.show();
        // The message view exists only once the dialog has been shown, so it is looked up after
        // builder.show.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Returns the index of the first map that holds the value under any key, or -1 when none does
     * or the list is empty; e.g. [{a=x}, {b=y}] with "y" gives 1.
     */
    public static int getIndexOfValue(String value, ArrayList<HashMap<String, String>> list) {
        int index = -1;
        int i = 0;

        for (HashMap<String, String> product : list) {
            if (product.containsValue(value)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }
}
