/*
 * Shows one pending master record (client, supplier, vendor, subcontractor or employee) field by
 * field, with old and new values, and lets the user approve or reject it. onCreate reads par_type
 * and par_id from the launching intent, sets the title and requests the record with code 212011;
 * the approve and reject buttons send the same par_id under their own codes. The service manager
 * calls processResponse, which stores the rows and posts a code to handler, and handler then
 * dismisses the progress dialog and fills the list, shows an error, or shows a success dialog
 * whose Ok closes the screen. Session check and setContext run on create, on every scroll and on
 * close.
 */
package com.cms.master;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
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
 * The service manager reports results through processResponse; consumer holds this same instance
 * so the button listeners can pass it.
 */
public class C_9999_61_Client extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess {

    private Intent intent;
    /**
     * Used both as the request code and to recognise the matching response in processResponse.
     */
    public static final String SERVICE_VIEW = "212011";

    private static final String SERVICE_APPROVE = "212020";
    private static final String SERVICE_REJECT = "212024";
    private Button btnApprove, btnReject;
    private static final String REF_NO = "ref_no";
    /**
     * The same key names the intent extra and the field of the JSON request body.
     */
    private static final String BATCH_ID = "par_id";
    private static final String PAR_TYPE = "par_type";
    private String type;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private String strAppBatchid;
    /**
     * Written by processResponse on a successful view response and read by setData once handler
     * receives code 10.
     */
    private JSONArray viewResult;

    Button cClose;
    C_9999_52_Session session;

    private String title;

    Context context;
    private ProgressDialog pDialog;
    ScrollView scrollView;
    private LinearLayout llDataList;

    C_9999_57_Common_Utils commonUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_approval);
        intent = this.getIntent();
        context = this;
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView title1 = (TextView) this.findViewById(R.id.actionbartitle);
        type = intent.getStringExtra(PAR_TYPE);
        // Codes are matched exactly and case-sensitively; title is reused in the approve and
        // reject success messages.
        if (type.contentEquals("CL")) {
            title = "Client";
        } else if (type.contentEquals("SU")) {
            title = "Supplier";
        } else if (type.contentEquals("VE")) {
            title = "Vender";
        } else if (type.contentEquals("SC")) {
            title = "Sub. Contract";
        } else if (type.contentEquals("EM")) {
            title = "Employee";
        }

        title1.setText(title + "-Approval (View)");

        commonUtils = new C_9999_57_Common_Utils();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Not cancelable, so only handler dismisses it once a response or error has been handled.
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        llDataList = (LinearLayout) findViewById(R.id.ll_data_list);

        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(context);

        // getDetails shows the blocking progress dialog and sends the view request before the
        // buttons are wired.
        getDetails();

        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);

        scrollView = (ScrollView) findViewById(R.id.scroll);

        /*
         * register scroll listener
         */
        scrollView.getViewTreeObserver().
                addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Each scroll refreshes the session and hands it this activity as its
                        // context.
                        session.check();
                        session.setContext(context);
                    }
                });

        cClose = (Button) findViewById(R.id.mBtnClose);
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                finish();
            }
        });

        // Read from the same extra that getDetails sends; getRefNo later formats it for the
        // success messages.
        strAppBatchid = intent.getStringExtra(BATCH_ID);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection nothing is sent and an error dialog in mode 0 leaves the
                // screen open.
                if (serviceManager.haveNetworkConnection(C_9999_61_Client.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID, strAppBatchid);
                        // A status 00 reply for SERVICE_APPROVE makes processResponse post code 15
                        // to handler.
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
            public void onClick(View v) {
                if (serviceManager.haveNetworkConnection(C_9999_61_Client.this)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        showProgressDialog();
                        jsonObject.put(BATCH_ID, strAppBatchid);
                        // A status 00 reply for SERVICE_REJECT makes processResponse post code 16
                        // to handler.
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
     * Created while the activity is constructed, so handleMessage runs on the main thread and may
     * touch views; codes are 0 no usable response, 10 view data ready, 15 approved, 16 rejected,
     * 18 dismiss only, 99 server error text under "error".
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (msg.what == 10) {
                pDialog.dismiss();
                setData();
            } else if (msg.what == 15) {
                pDialog.dismiss();
                // For example, a batch id of "PAR12340000056" gives the Ref No "1234/56".
                String refno = getRefNo(strAppBatchid);
                String message = title + " Record\n " + title + " has been approved successfully with Ref No:" + refno;
                // Mode 1 closes this screen when Ok is pressed.
                showDialog(message, 1);
            } else if (msg.what == 16) {
                pDialog.dismiss();
                String refno1 = getRefNo(strAppBatchid);
                String message1 = title + " Record\n " + title + " has been rejected successfully with Ref No:" + refno1;
                showDialog(message1, 1);
            } else if (msg.what == 18) {
                pDialog.dismiss();
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String msg1 = b.getString("error");
                showDialog(msg1, 0);
            }
        }
    };


    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            try {
                String status = response.getString("status");
                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_VIEW)) {
                        // Only stored here; the rows are built later on the main thread through
                        // handler code 10.
                        viewResult = response.getJSONArray("result");

                        handler.sendEmptyMessage(10);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(15);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(16);
                    }
                } else if (status.contentEquals("02")) {
                    String msg = response.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", msg);
                    Message msg1 = new Message();
                    msg1.what = 99;
                    msg1.setData(b);
                    handler.sendMessage(msg1);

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
     * Each element of viewResult is itself an array whose positions 1 to 4 hold the label, old
     * value, new value and change flag. A row that throws while parsing is skipped and the
     * remaining rows are still added; rows appear in the order received.
     */
    private int setData() {

        String old, cur;
        for (int i = 0; i < viewResult.length(); i++) {
            try {
                JSONArray labourJsonobj = viewResult.getJSONArray(i);
                HashMap<String, String> employeeMap = new HashMap<String, String>();
                String label = labourJsonobj.getString(1);
                labourJsonobj.getString(0);
                old = labourJsonobj.getString(2);
                cur = labourJsonobj.getString(3);
                String chgSt = labourJsonobj.getString(4);
                View child = View.inflate(C_9999_61_Client.this, R.layout.client_item_list, null);
                TextView txtLabel = (TextView) child.findViewById(R.id.txt_label);
                TextView txtOld = (TextView) child.findViewById(R.id.txt_old);
                TextView txtNew = (TextView) child.findViewById(R.id.txt_new);
                txtLabel.setText(label);
                // JSONArray.getString turns a JSON null into the text "null"; mapping it to null
                // makes setText show an empty field.
                if (old.contentEquals("null")) old = null;
                if (cur.contentEquals("null")) cur = null;
                txtOld.setText(old);
                txtNew.setText(cur);
                // A "Y" flag marks a changed field, so its new value is shown in red.
                if(chgSt.contentEquals("Y")) {
                    txtNew.setTextColor(getResources().getColor(R.color.red));
                }
                llDataList.addView(child);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Formats the current time as year-month-day with a four-digit year, using the device's
     * default time zone.
     */
    public String getCurrentDate() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);

        return dateString;
    }

    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With arguments 5 and 2 the pattern is "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?", so up
            // to four digits and at most one decimal digit; the empty alternative between the two
            // bars also matches empty text.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole current text dest is matched, not the text after the edit; returning ""
            // drops the inserted source, while null keeps the edit as typed.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }

    private void showProgressDialog() {
        // Guarded so a second request while one is in flight does not show the dialog again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @SuppressWarnings("unused")
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // Display.getSize exists from API 13; older devices use the deprecated direct getter.
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    @SuppressWarnings("deprecation")
    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }


    private void getDetails() {
        pDialog.show();

        // If put fails, the request is still sent with an empty JSON object.
        String batchId = intent.getStringExtra(BATCH_ID);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BATCH_ID, batchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /**
         * Request the record details; the result arrives in processResponse
         */
        serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

    }


    /**
     * Mode 1 finishes the activity after Ok and any other value only closes the dialog; the dialog
     * is not cancelable, so Ok is the only way out.
     */
    private void showDialog(String message, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(C_9999_61_Client.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                if (i == 1) {
                                    finish();
                                }
                            }
                        });

        AlertDialog alert11 = builder.show();
        // The message view exists only after the dialog is shown, which is why centering follows
        // builder.show().
        TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();
    }

    /**
     * The gesture detector returns true only for a single tap, so clickListener fires on taps, not
     * on scrolls or flings; onInterceptTouchEvent always returns false, so the RecyclerView keeps
     * handling every touch itself.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private C_9999_61_Client.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final C_9999_61_Client.ClickListener clickListener) {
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
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // Passes the tapped row view and its position in the list.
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


    /**
     * Callback that RecyclerTouchListener invokes with the tapped row view and its position.
     */
    public interface ClickListener {
        public abstract void onClick(View view, int position);
    }


    //index search
    public static int getIndexOfValue(String value, ArrayList<HashMap<String, String>> arrayList) {
        // Returns the index of the first map holding value among its values, or -1 if none does or
        // the list is empty; for example, "B" in [{k=A}, {k=B}] gives 1.
        int i = 0;
        for (HashMap<String, String> list : arrayList) {
            if (list.containsValue(value))
                return i;
            i++;
        }
        return -1;
    }

    private String getRefNo(String refno) {

        // Removes every "PAR", then needs at least four characters, with the remainder all digits,
        // or substring or parseInt throws; parseInt strips leading zeros, so "12340000056" becomes
        // "1234/56".
        String ref = refno.replace("PAR", "");
        ref = ref.substring(0, 4) + "/" + String.valueOf(Integer.parseInt(ref.substring(4)));
        return ref;
    }


}
