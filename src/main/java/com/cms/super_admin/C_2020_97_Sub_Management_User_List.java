/*
 * Shows a list of user accounts fetched for the id passed in the launch intent, and lets the
 * operator reset a chosen user's password. onCreate sets up the list and a progress dialog, then
 * asks the service manager for SERVICE_LIST. The manager's reply arrives in processResponse, which
 * turns each status and service number into a message code for the handler. The handler hides the
 * progress dialog and then refreshes the adapter or shows an info dialog. Tapping a row's icon
 * saves that row's user id in strUserId and opens CustomDialogClass, whose Add button sends
 * SERVICE_RESET_PASSWORD_REQUEST; the fields jsonArray, errMsg, strUserId and customDialogClass
 * carry state between these steps.
 */
package com.cms.super_admin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_58_Custom_Dialog;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultProcess so that the service manager reports both requests back through
 * processResponse, and ICustomDialog so it can be passed to showDialogInfo.
 */
public class C_2020_97_Sub_Management_User_List extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, C_9999_58_Custom_Dialog.ICustomDialog {

    C_9999_52_Session session;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_57_Common_Utils commonUtils;
    Context context;
    /**
     * The two service numbers are passed to syncProcess and compared with serviceNo in
     * processResponse to tell which request a response belongs to.
     */
    public static final String SERVICE_LIST = "202047", VIEW = "track_view";
    public static final String SERVICE_RESET_PASSWORD_REQUEST = "202048";
    public static final String PASSWORD = "usr_pwd";
    public static final String PASSWORD1 = "usr_pwd_1";
    public static final String OPTION = "option";
    private JSONArray projectJsonArray;
    RecyclerView recyclerView;
    cLabourAdapter cLabourAdapterr;
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * BATCH_ID is the user id key: a row's ref number is built from it, and it is sent in the
     * reset request. The id is read from the intent extra named SUP_ID and sent in requests under
     * SUB_ID.
     */
    private static final String BATCH_ID = "usr_id", SUP_ID = "sup_id", SUB_ID = "sub_id", REF_NO = "ref_no";
    /**
     * Row keys bound by onBindViewHolder: login name under the "Login ID" header, usr_hp_1 under
     * "Mobile", usr_pro_id under "Profile", usr_status under "Status".
     */
    private String PROJECT_NO = "usr_login_name", REPORTED_DATE = "usr_hp_1", REMARK = "usr_pro_id", STATUS = "usr_status";
    /**
     * Holds the text that messages 6 and 7 display, so it is assigned in processResponse before
     * those messages are sent.
     */
    String errMsg;
    private int positionIndex;
    private String batchId;
    Intent intent;
    private C_9999_60_Service_Manager serviceManager;
    private ProgressDialog pDialog;

    public EditText edtPwd, edtConPwd;
    public Button Cancle, Add;
    /**
     * Recreated on every row tap; message 2 dismisses it after a successful reset.
     */
    private CustomDialogClass customDialogClass = null;
    private JSONArray jsonArray;
    /**
     * User id of the row tapped last; the reset request and the success text both read it.
     */
    private String strUserId = null;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.po_tracking_list);

        intent = getIntent();
        context = C_2020_97_Sub_Management_User_List.this;
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = C_2020_97_Sub_Management_User_List.this;
        commonUtils = new C_9999_57_Common_Utils();

        // Not cancelable, so the screen stays blocked from the moment a request is sent until the
        // handler hides the dialog.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);


        // To remove action bar icon -- Start
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // To remove action bar icon -- End
        final TextView dashBoardTitle = (TextView) findViewById(R.id.actionbartitle);
        dashBoardTitle.setText("User Management (Listing)");

        // The header reuses the row layout's column ids, so these labels line up with the values
        // bound in onBindViewHolder.
        final TextView projectNo = (TextView) findViewById(R.id.cProject_NO);
        projectNo.setText("Login ID");

        final TextView vendorName = (TextView) findViewById(R.id.cVendor_Nam);
        vendorName.setText("Status");

        final TextView reportDate = (TextView) findViewById(R.id.cReported_Date);
        reportDate.setText("Mobile");

        final TextView remark = (TextView) findViewById(R.id.cRemark);
        remark.setText("Profile");

        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with this empty list; each list response replaces it through
        // setChanged.
        cLabourAdapterr = new cLabourAdapter(hashval, context);
        recyclerView.setAdapter(cLabourAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = C_2020_97_Sub_Management_User_List.this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);


        showProgressDialog();
        // The request carries only sub_id, taken from the sup_id extra; if that extra is absent,
        // getStringExtra returns null and org.json's put removes the key, so the body is sent
        // without it.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put(SUB_ID, intent.getStringExtra(SUP_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent last, after the adapter, handler and consumer exist, because the reply drives the
        // handler, which touches cLabourAdapterr.
        serviceManager.syncProcess(consumer,
                SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                requestObject.toString(), Request.Method.GET);


    }


    /**
     * Maps each reply to a handler code. Null gives 0. Status "00" gives 1 for the list (after
     * storing result), 2 for a reset and 7 otherwise. Status "01" gives 1 with an empty array for
     * the list and 7 otherwise. Status "02" gives 99, with the error text in a Bundle. Any other
     * status gives 5 for the list, or 6 with errMsg set. Any exception, for example a missing
     * "status" key, sets errMsg and gives 7. The UI work is left to the handler.
     */
    public void processResponse(JSONObject response, final String serviceNo) {

        if (response != null) {
            try {
                String status = response.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceNo.contentEquals(SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceNo.contentEquals(SERVICE_RESET_PASSWORD_REQUEST)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceNo.contentEquals(SERVICE_LIST)) {
                        // "01" on the list request means no rows: an empty array sends message 1
                        // down the same rebuild path as a full result, so the list ends up empty.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } else if (status.contentEquals("02")) {
                    // getString throws if "error" is missing, so that case falls into the catch
                    // and ends as message 7.
                    String error = response.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", error);
                    // The error text travels inside the message itself, not in the shared errMsg
                    // field.
                    Message message = new Message();
                    message.what = 99;
                    message.setData(data);
                    handler.sendMessage(message);
                } else {
                    if (serviceNo.contentEquals(SERVICE_LIST)) {
                        handler.sendEmptyMessage(5);
                    } else {
                        if (response.has("error")) {
                            errMsg = response.getString("error");
                        } else {
                            errMsg = "error";
                        }
                        handler.sendEmptyMessage(6);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg = "Error occured due to some exception";
                handler.sendEmptyMessage(7);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Created while the activity is constructed, so messages are handled on that thread's looper.
     * Every handled code hides the progress dialog first; a code not listed here leaves it
     * showing.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideProgressDialog();
                Toast.makeText(context, C_9999_57_Common_Utils.NO_RESPONSE, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                hideProgressDialog();
                // Rebuilds the rows from the stored jsonArray, then hands the new list to the
                // adapter so the adapter and hashval share it again.
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 2) {
                hideProgressDialog();
                // Code 2 only follows a reset sent from the dialog's Add button, so
                // customDialogClass is already set when this runs.
                customDialogClass.dismiss();
                // Uses the same getRefNo formatting as the row's id column, applied to the id that
                // was reset.
                String msg1 = "User has been updated successfully with Ref. No:" + commonUtils.getRefNo(strUserId);
                customDialog.showDialogInfo(iCustomDialog, context, null, msg1, null);
            } else if (msg.what == 5) {
                hideProgressDialog();
                // Clearing in place also empties the adapter's list, because after code 1 both
                // fields point to the same list.
                hashval.clear();
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 6) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 7) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 99) {
                hideProgressDialog();
                String error = msg.getData().getString("error");
                customDialog.showDialogInfo(iCustomDialog, context, null, error, null);
            }
        }
    };

    /**
     * The clear empties the list the adapter still holds; the caller passes the returned list to
     * setChanged straight away so the adapter is notified before the next layout.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        hashval = commonUtils.convertJSONArrayToArrayList(jsonArray);
        return hashval;
    }

    /**
     * The isShowing checks make repeated show and hide calls harmless. hide() keeps the dialog so
     * it can be shown again, and onDestroy dismisses it.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the progress window from outliving the activity.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Closing an info dialog triggers no further action on this screen.
     */
    @Override
    public void dialogResponseInfo(String mode) {
    }

    @Override
    public void dialogResponseConfirm(String mode, String CONFIRMED) {
    }


    /**
     * Holds the views of one user_list_item row, found by the same ids that label the header
     * columns.
     */
    class cLabourHolder extends RecyclerView.ViewHolder {
        TextView cBatchID,cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cView;

        public cLabourHolder(View v) {
            super(v);
            cBatchID = (TextView) v.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) v.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) v.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) v.findViewById(R.id.cReported_Date);
            cRemark = (TextView) v.findViewById(R.id.cRemark);
            cView = (ImageView) v.findViewById(R.id.btnView);

        }
    }

    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {
        Context context;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cLabourArrayList;
        cLabourHolder cLabourHolderClass;
        TextView messageText = null;
        private ProgressDialog pDialog;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayListt, Context contextt) {
            cLabourArrayList = cLabourArrayListt;
            context = contextt;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and refreshes every row; an empty list simply shows no rows.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            C_2020_97_Sub_Management_User_List.this.cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_list_item, null);
            cLabourHolderClass = new cLabourHolder(view);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder cLabourHolder, final int position) {

            HashMap<String, String> userRow = cLabourArrayList.get(position);
            // Only the id column goes through getRefNo; the other columns show the raw map values.
            cLabourHolder.cBatchID.setText(commonUtils.getRefNo(userRow.get(BATCH_ID)));
            String data = userRow.get(PROJECT_NO);
            cLabourHolder.cProject_NO.setText(data);
            cLabourHolder.cVendor_Name.setText(userRow.get(STATUS));
            cLabourHolder.cReported_Date.setText(userRow.get(REPORTED_DATE));
            cLabourHolder.cRemark.setText(userRow.get(REMARK));
            // The listener keeps the bind-time position and reads the row from the current list
            // when tapped. It stores the row's user id before opening the dialog, because Add
            // reads strUserId.
            cLabourHolder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> rowMap = cLabourArrayList.get(position);
                    strUserId = rowMap.get(BATCH_ID);
                    customDialogClass = new CustomDialogClass(C_2020_97_Sub_Management_User_List.this);
                    customDialogClass.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cLabourArrayList.size();
        }

    }


    /**
     * A password-reset dialog. Its onCreate writes the activity's edtPwd, edtConPwd, Cancle and
     * Add fields, so those fields always refer to the dialog opened last.
     */
    public class CustomDialogClass extends Dialog implements
            android.view.View.OnClickListener {

        public Activity activity;

        public CustomDialogClass(Activity activityy) {
            super(activityy);
            this.activity = activityy;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.reset_password);
            Cancle = (Button) findViewById(R.id.btncancle);
            Add = (Button) findViewById(R.id.btnAdd);

            // Sets the window to the full display width and lets its height follow the content;
            // this runs after setContentView so that getWindow's attributes apply to the inflated
            // layout.
            int width = getWidth(getApplicationContext());
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = width;
            getWindow().setAttributes(params);

            edtPwd  = (EditText) findViewById(R.id.edt_pwd);
            edtConPwd  = (EditText) findViewById(R.id.edt_con_pwd);


            Cancle.setOnClickListener(this);
            Add.setOnClickListener(this);
        }

        @Override
        public void onClick(View viewSetup) {
            switch (viewSetup.getId()) {

                case R.id.btncancle:
                    // When a view has focus, toggles the soft keyboard's state before dismissing.
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputManager = ((InputMethodManager) C_2020_97_Sub_Management_User_List.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    dismiss();
                    break;

                case R.id.btnAdd:

                    String password = edtPwd.getText().toString();
                    String ConPassword = edtConPwd.getText().toString();

                    // Checks that both fields are filled before checking that they match: "" with
                    // "abc" gives "Please provide complete data", and "abc" with "abd" gives
                    // "Password mismatch". Only input that passes both checks shows progress and
                    // sends the request.
                    if (password.length() > 0 && ConPassword.length() > 0) {
                        if (password.contentEquals(ConPassword)) {
                            showProgressDialog();
                            JSONObject requestObject = new JSONObject();
                            try {
                                // Sends the tapped row's user id, the same sub_id as the list
                                // request, and both password fields.
                                requestObject.put(BATCH_ID, strUserId);
                                requestObject.put(SUB_ID, intent.getStringExtra(SUP_ID));
                                requestObject.put(PASSWORD, edtPwd.getText().toString());
                                requestObject.put(PASSWORD1, edtConPwd.getText().toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The reply returns through processResponse as
                            // SERVICE_RESET_PASSWORD_REQUEST. On success, code 2 dismisses this
                            // dialog; on failure it stays open under the info dialog.
                            serviceManager.syncProcess(consumer,
                                    SERVICE_RESET_PASSWORD_REQUEST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                    requestObject.toString(), Request.Method.GET);
                        } else {
                            customDialog.showDialogInfo(iCustomDialog, context, null, "Password mismatch", null);
                        }
                    } else {
                        customDialog.showDialogInfo(iCustomDialog, context, null, "Please provide complete data", null);
                    }
                    break;

                default:
                    break;
            }

        }
    }


    /**
     * Returns the default display's width in pixels. API levels above 12 use getSize, and older
     * ones use the deprecated getWidth.
     */
    public static int getWidth(Context ctx) {
        int width;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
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
     * Same as getWidth, but returns the y size.
     */
    public static int getHeight(Context ctx) {
        int height;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }
        return height;
    }

}
