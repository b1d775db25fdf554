/*
 * Shows a scrolling list of loan product records from a remote service and lets the user add,
 * view, edit, submit or delete them. Each resume requests the list service; the service manager
 * calls processResponse, which turns the JSON status into a handler message code, and
 * handleMessage does the UI work: rebuilding the row maps, or removing one row and showing a
 * message. Rows live in hashval, which is the same list the adapter reads. The adapter's buttons
 * either open C_4060_51_Loan_Product with an OPTION extra or send submit and delete requests keyed
 * by lpd_id. strBatchId carries the acted-on row's id from the click to the handler.
 */
package com.cms.product;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IResultProcess lets the fragment pass itself as consumer to syncProcess, which
 * reports back through processResponse together with the service name.
 */
public class C_4060_62_Loan_Product extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Service names are passed to syncProcess and come back as serviceName in processResponse,
     * where they choose which handler message is sent.
     */
    public static final String SERVICE_SUBMIT ="406019";
    public static final String SERVICE_DELETE = "406007";


    public static final String SERVICE_LIST = "406012";

    /**
     * OPTION is the extra key, and VIEW, EDIT and ADD are its values, sent to
     * C_4060_51_Loan_Product.
     */
    public static final String VIEW ="view";
    private static final String EDIT ="edit";
    private static final String ADD ="add";
    public static final String OPTION ="option";
    /**
     * REF_NO and BATCH_ID are keys into the row maps, which take their keys straight from the JSON
     * fields; BATCH_ID is also the request body field and an intent extra key.
     */
    private static final String REF_NO = "ref_no";
    private static final String BATCH_ID = "lpd_id";
    /**
     * Hidden while the list scrolls one way and shown again when it scrolls back.
     */
    FloatingActionButton mBtnAddMaterial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listing layout's header text views are relabelled below to fit loan product columns.
        View v = inflater.inflate(R.layout.projects_listing, container, false);
        // Not cancelable, so it stays up until a handler message dismisses it, including on
        // failure.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Product (Listing)");


        // Starts empty and is handed to the adapter as the same object, so refilling it in
        // getJsonValues changes what the adapter shows.
        hashval = new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        // Each header text names the field onBindViewHolder puts in that column: cReported_Date
        // shows lpd_int_rate, cProject_NO lpd_code, cRemark lpd_name and cVendor_Nam lpd_status.
        TextView txtReportedDate = (TextView) v.findViewById(R.id.cReported_Date);
        txtReportedDate.setText("Int. Rate(%)");
        TextView txtProjectNo = (TextView) v.findViewById(R.id.cProject_NO);
        txtProjectNo.setText("Code");
        TextView txtRemark = (TextView) v.findViewById(R.id.cRemark);
        txtRemark.setText("Name");
        TextView txtVendorName = (TextView) v.findViewById(R.id.cVendor_Nam);
        txtVendorName.setText("Status");

        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Add mode carries no row id, unlike the edit and view clicks.
                Intent i = new Intent(getActivity(), C_4060_51_Loan_Product.class);
                i.putExtra(OPTION,ADD);
                startActivity(i);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy hides the button and a negative dy shows it; a zero dy leaves it
                // as it is.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                } else if (dy < 0) {
                    if (!mBtnAddMaterial.isShown())
                        mBtnAddMaterial.show();
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }

        });

        // The root view must be focusable and focused to receive key events, or the back key
        // listener below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so a single press replaces the fragment once rather
                // than again on ACTION_UP.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK ) {
                        // back key returns to the menu list
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.containerView, new C_2050_51_Menu_List())
                                .commit();

                        // Returning true consumes the back key; every other key returns false and
                        // keeps its default handling.
                        return true;
                    }
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void processResponse(JSONObject response, String serviceName) {
        // A null response and every unmatched case below end in message 0, so the progress dialog
        // is always dismissed.
        if (response != null) {
            try {
                String statusCode = response.getString("status");
                // "00" picks the message by service; list data is stored in jsonArray for the
                // handler to read.
                if (statusCode.contentEquals("00")) {
                    if (serviceName.contentEquals(C_4060_62_Loan_Product.SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceName.contentEquals(C_4060_62_Loan_Product.SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    }else if (serviceName.contentEquals(C_4060_62_Loan_Product.SERVICE_DELETE)){
                        handler.sendEmptyMessage(3);
                    }
                } else if (statusCode.contentEquals("01")) {
                    // For the list service "01" yields an empty array, so the list is cleared
                    // instead of an error being shown; for other services it is message 0.
                    if (serviceName.contentEquals(C_4060_62_Loan_Product.SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                } else if (statusCode.contentEquals("02")) {
                    // A missing "error" field throws, and the catch below turns it into message 0.
                    String errorString = response.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", errorString);
                    Message m = new Message();
                    m.what = 99;
                    m.setData(data);
                    handler.sendMessage(m);
                }else{
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {

                // Any exception, such as a missing "status" field, also ends in message 0.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }

        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each element must itself be an array whose items 0 and 1 become key and value; an element
     * that fails is skipped, and a repeated key keeps the last value, so [["a","1"],["a","2"]]
     * gives {a=2}.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray array = jsonArray.getJSONArray(i);
                hashMap.put(array.getString(0), array.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * The fragment's own dialog, which showProgressDialog shows and the handler dismisses.
     */
    private ProgressDialog pDialog;
    //------------------ class Properties ----------------------//
    private ArrayList<HashMap<String, String>> hashval;
    cMaterialAdapter cMaterialAdapterr;
    private JSONArray jsonArray;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    RecyclerView recyclerView;
    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;

    /**
     * Row id of the last delete or submit click, read by handler cases 2 and 3.
     */
    private String strBatchId;

    private TextView txtSupplierHead;

    /**
     * JSON field names used as row map keys; REMARK and MAT_STATUS both name lpd_status, so the
     * status column text and the row colour come from the same field.
     */
    private  String  PROJECT_NO = "lpd_code";
    private  String REPORTED_BY = "lpd_name";
    private  String REPORTED_DATE = "lpd_int_rate";
    private  String REMARK = "lpd_status";
    private  String MAT_STATUS = "lpd_status";


    /**
     * Message codes: 0 is a generic failure, 1 rebuilds rows from jsonArray, 2 and 3 drop the
     * acted-on row with id strBatchId, and 99 shows the server error from the bundle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment is detached; without an activity the
            // dialogs have no context, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // Rebuilds the shared list from jsonArray, then hands it to the adapter.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // strBatchId is set by the row click before the request is sent, so it names the
                // row this response belongs to, even if the list was reloaded meanwhile.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The message is built from the lpd_id passed through getRefNo.
                String message = "Loan Product Record\n Loan Product has been submitted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(message);

            }else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Loan Product Record\n Loan Product has been deleted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(message);

            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle data = msg.getData();
                String errorString = data.getString("error");
                showDialog(errorString);

            }
        }
    };

    /**
     * Holds a reference to the row list instead of a copy; setChanged swaps in a new list and
     * refreshes.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        TextView messageText = null;
        /**
         * The delete and submit clicks call the fragment's showProgressDialog, which shows the
         * fragment's dialog, the one the handler dismisses.
         */
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // The row's map supplies each column's text by the field keys declared on the
            // fragment.
            HashMap<String, String> currentData = cMaterialArrayList.get(position);
            holder.cBatchID.setText(currentData.get(REF_NO));
            holder.cProject_NO.setText(currentData.get(PROJECT_NO));
            holder.cVendor_Name.setText(currentData.get(REMARK));
            holder.cReported_Date.setText(currentData.get(REPORTED_DATE));
            holder.cRemark.setText(currentData.get(REPORTED_BY));
            String status = currentData.get(MAT_STATUS);
            // Rows whose status is NR, ER or DR get black text in every column; any other status
            // gets white.
            if(status.contentEquals("NR") ||  status.contentEquals("ER") || status.contentEquals("DR")) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            }else{
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set as soon as the delete icon is tapped, before the user confirms, so
                    // handler case 3 can read it.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The confirmation shows the row's ref_no through getRefNo, while the success
                    // message uses the lpd_id.
                    builder.setMessage("Loan Product Record\nAre you  sure to delete the record\nRef. No : " + commonUtils.getRefNo(cMaterialArrayList.get(position).get(REF_NO)))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        showProgressDialog();
                                        obj.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                        // The body is {"lpd_id": ...} as a string; the reply comes
                                        // back to processResponse as SERVICE_DELETE and becomes
                                        // message 3.
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    // The message view only exists once the dialog is shown, so the lookup and
                    // centring must come after show().
                    AlertDialog alert = builder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();

                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Intent i = new Intent(context, C_4060_51_Loan_Product.class);
                        // Edit and view send the same lpd_id and ref_no extras and differ only in
                        // the OPTION value.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(OPTION,EDIT);
                        i.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                        context.startActivity(i);
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, C_4060_51_Loan_Product.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION,VIEW);
                    i.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject obj = new JSONObject();
                    try {
                        // The row id is stored before the request because the submit response
                        // reads it to remove the row and build the message.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        obj.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows whichever list setChanged last installed.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Binds the row layout's five text columns and four action icons; cVendor_Name is looked up by
     * the id cVendor_Nam.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cVendor_Name;
        TextView cBatchID;
        TextView cReported_Date;
        TextView cProject_NO;
        TextView cRemark;
        ImageView cDelete;
        ImageView cEdit;
        ImageView cView;
        ImageView cSubmit;

        cMaterialHolder(View itemView) {
            super(itemView);
            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cEdit = (ImageView) itemView.findViewById(R.id.btnEdit);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);

        }
    }
    /**
     * Clears hashval in place, then copies every key of each JSON object as a string, so
     * [{"lpd_id":5,"lpd_code":"A"}] yields one map {lpd_id="5", lpd_code="A"}. If a JSONException
     * stops the loop, the rows already added stay in the list.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {

        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    hashMap.put(key, jsonObject.getString(key));
                }
                hashval.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the whole rebuilt list at error level on every reload.
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }
    /**
     * The isShowing check keeps repeated calls, such as a click during a reload, from showing the
     * dialog again.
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

    /**
     * The list is requested on every resume, so returning from the detail activity reloads it; the
     * list request sends no body.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Shows a non-cancelable message with a single Ok button and centres the text once the dialog
     * is shown.
     */
    private  void  showDialog(String text){
        // show message
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
