/*
 * Lists loan records in a RecyclerView and lets the user add, edit, view, submit or delete them
 * through a shared service manager. Each time the fragment resumes, it first fetches the partner
 * list and turns it into an id-to-name map. Only then does it request the loan listing, so rows
 * can show a client name instead of a raw lon_par_id. Replies arrive in processResponse, which
 * reduces each service id and status to a message code for the handler; the handler then updates
 * the list, the adapter and the dialogs. strBatchId carries the lon_id of the row being submitted
 * or deleted from the tap to the handler branch that reports the result.
 */
package com.cms.loan;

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
 * The fragment acts as its own IResultProcess, so every service reply for this screen comes back
 * through processResponse.
 */
public class C_4070_62_Loan_Creation extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    private JSONArray jsonArray;
    /**
     * Row maps for the listing, one per loan object, with every JSON key copied as a string. The
     * adapter is built over this same list instance, which getJsonValues clears and refills in
     * place.
     */
    private ArrayList<HashMap<String, String>> hashval;

    RecyclerView recyclerView;
    FloatingActionButton mBtnAddMaterial;
    private ProgressDialog pDialog;
    cMaterialAdapter cMaterialAdapterr;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_57_Common_Utils commonUtils;

    private static final String REF_NO = "ref_no";
    private static final String BATCH_ID = "lon_id";
    /**
     * lon_id of the row whose submit or delete is in flight. It is set on the tap and read by
     * handler branches 2 and 3 when the reply arrives.
     */
    private String strBatchId;

    C_9999_52_Session session;
    /**
     * Map keys read by onBindViewHolder. The constant names do not match their contents, so go by
     * the values: REMARK reads lon_amt, REPORTED_BY reads lon_par_id and MAT_STATUS reads
     * lon_status.
     */
    private String PROJECT_NO = "lon_code";
    private String REPORTED_BY = "lon_par_id";
    private String REPORTED_DATE = "lon_book_dt";
    private String REMARK = "lon_amt";
    private String MAT_STATUS = "lon_status";
    private JSONArray partnerJsonArray;
    /**
     * Partner id to name, rebuilt from each partner-list reply. It is empty until the first reply,
     * and rows show the raw lon_par_id while it is empty.
     */
    private HashMap<String,String> hashPartner;

    /**
     * Service ids passed to syncProcess. processResponse compares the returned serviceId against
     * these same strings to pick a handler code.
     */
    public static final String SERVICE_LIST = "407012";
    public static final String SERVICE_DELETE = "407007";
    public static final String SERVICE_PARTNER_LIST = "206008";
    public static final String SERVICE_SUBMIT = "407019";
    /**
     * Extra key for the form activity; its value is add, edit or view depending on which button
     * started it.
     */
    public static final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";

    private TextView txtSupplierHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.projects_listing, container, false);
        // Non-cancellable, so the screen stays blocked until a handler branch dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Creation (Listing)");
        // Created before the adapter so the adapter and getJsonValues share one list instance.
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session = session.getInstance();
        session.check();
        session.setContext(getActivity());
        hashPartner = new HashMap<>();

        // Header labels for the shared layout, matching what onBindViewHolder puts in each column:
        // Book Dt over lon_book_dt, Code over lon_code, Client over the partner name and Amount
        // over lon_amt.
        TextView txtReportedDt = (TextView) view.findViewById(R.id.cReported_Date);
        txtReportedDt.setText("Book Dt");

        TextView txtProjNo = (TextView) view.findViewById(R.id.cProject_NO);
        txtProjNo.setText("Code");

        TextView txtRemark = (TextView) view.findViewById(R.id.cRemark);
        txtRemark.setText("Client");

        TextView txtVenName = (TextView) view.findViewById(R.id.cVendor_Nam);
        txtVenName.setText("Amount");

        // The add button opens the loan form with only the option extra and no lon_id or ref_no.
        mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());
                Intent mIntent = new Intent(getActivity(), C_4070_51_Loan_Creation.class);
                mIntent.putExtra(OPTION, ADD);
                startActivity(mIntent);

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the button and scrolling up shows it; a callback with dy of
                // 0 leaves it as it is.
                if (dy > 0) {
                    // Scroll Down
                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (!mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.show();
                    }
                }
                session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must take focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        // Back swaps this screen for the menu list fragment. Returning true
                        // consumes the event so the activity does not also handle it.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void processResponse(JSONObject jsonObject, String serviceId) {
        String status;
        String error;
        Message msg;

        if (jsonObject != null) {
            try {
                status = jsonObject.getString("status");

                if (status.contentEquals("00")) {
                    if (serviceId.contentEquals(SERVICE_LIST)) {

                        // Only the raw array is stored here; it is parsed into row maps on the
                        // handler thread.
                        jsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(1);

                    } else if (serviceId.contentEquals(SERVICE_SUBMIT)) {

                        handler.sendEmptyMessage(2);
                    } else if (serviceId.contentEquals(SERVICE_DELETE)) {

                        handler.sendEmptyMessage(3);
                    } else if(serviceId.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }

                } else if (status.contentEquals("01")) {
                    if (serviceId.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceId.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // The server's error text travels in the message Bundle so branch 99 can show
                    // it.
                    error = jsonObject.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", error);
                    msg = new Message();
                    msg.what = 99;
                    msg.setData(b);
                    handler.sendMessage(msg);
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
     * Runs on the thread that created the fragment, so all list and dialog updates happen on the
     * UI thread. Every branch except 20 dismisses pDialog, which is what releases the
     * non-cancellable loading dialog; 20 keeps it up for the listing reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // If a reply arrives after the fragment is detached, it is dropped rather than
            // touching dialogs or the list without an activity.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues returns the same list it refilled, so this assignment keeps the
                // field pointing at the adapter's list.
                hashval = getJsonValues();
                //notify the adapter
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the submitted row by its lon_id, so a list reloaded between the tap and
                // the response does not lose a different row.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Loan Creation Record\n" +
                        " Loan Creation has been submitted successfully with Ref. No:" +
                        commonUtils.getRefNo(strBatchId);
                showDialog(message);
            } else if (msg.what == 3) {

                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Loan Creation Record\n" +
                        " Loan Creation has been deleted successfully with Ref. No:" +
                        commonUtils.getRefNo(strBatchId);
                showDialog(message);

            }else if (msg.what == 20) {
                // The partner map is rebuilt before the listing is requested, so the rows bound
                // from that listing can find their names. showProgressDialog does nothing if the
                // dialog from onResume is still showing.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                showProgressDialog();
            } else if (msg.what == 99) {
                pDialog.dismiss();
                String error = msg.getData().getString("error");
                showDialog(error);

            }
        }
    };

    /**
     * Each element must itself be an array whose first entry becomes the key and second the value.
     * For example, [["12","North"]] gives {"12":"North"}. Elements that are not arrays or have
     * fewer than two entries are skipped, a repeated id keeps the last name, and an empty array
     * gives an empty map.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> hashConvert = new HashMap<String, String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray jsonarray = jsonArray.getJSONArray(i);
                hashConvert.put(jsonarray.getString(0), jsonarray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashConvert;
    }

    /**
     * Copies every key of each loan object into a new map. For example,
     * {"lon_id":"7","lon_amt":"500"} becomes a two-entry row. getString gives numeric values as
     * text. A JSONException stops the loop, but rows already added stay in the list.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        String jsonkey;
        String jsonValue;
        JSONObject objLoan;
        try {
            for (int valueCount = 0; valueCount < jsonArray.length(); valueCount++) {
                HashMap<String, String> jsMap = new HashMap<String, String>();
                objLoan = (JSONObject) jsonArray.get(valueCount);
                Iterator<String> iter = objLoan.keys();
                while (iter.hasNext()) {
                    jsonkey = iter.next();
                    jsonValue = objLoan.getString(jsonkey);
                    jsMap.put(jsonkey, jsonValue);
                }
                hashval.add(jsMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * The isShowing check keeps a second show from being stacked on an already visible dialog.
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
     * Runs on every resume, including when returning from the loan form, so the partner map and
     * listing are both reloaded after any change made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject data = new JSONObject();
        try {
            data.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(), Request.Method.GET);
    }

    /**
     * Sends the same partner-list request as onResume and always returns 0, whatever the reply.
     */
    private int getPartnerList() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(), Request.Method.GET);
        return 0;
    }

    private void getDetails() {

        // The listing request carries no body, unlike the partner, submit and delete requests.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Shows a single-button, non-cancellable message.
     */
    private void showDialog(String s) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(s)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.show();
        // The message view exists only after the dialog is shown, so centring it has to follow
        // builder.show().
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Binds each row map to a row, resolving the partner name, blanking empty dates, colouring by
     * status and wiring four action buttons per row.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        private ProgressDialog pDialog;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        TextView messageText = null;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> hashArrayList, Context ctx) {
            cMaterialArrayList = hashArrayList;
            context = ctx;
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and refreshes through the fragment's adapter field, which refers
         * to this adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> hashArrayList) {
            cMaterialArrayList = hashArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {

            HashMap<String, String> hashMap = cMaterialArrayList.get(position);
            holder.cBatchID.setText(hashMap.get(REF_NO));
            holder.cProject_NO.setText(hashMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(hashMap.get(REMARK));

            // A null, empty or "0000-00-00" book date is shown as blank text.
            String reportedDt = hashMap.get(REPORTED_DATE);
            if (reportedDt != null && reportedDt.length() > 0 && !reportedDt.contentEquals("0000-00-00"))
                holder.cReported_Date.setText(reportedDt);
            else
                holder.cReported_Date.setText("");

            // The row falls back to the raw lon_par_id when the partner map has no entry for it.
            String partnerId = hashMap.get(REPORTED_BY);
            String partnerName = partnerId;
            if (hashPartner.containsKey(partnerId)) {
                partnerName = hashPartner.get(partnerId);
            }

            holder.cRemark.setText(partnerName);

            String status = hashMap.get(MAT_STATUS);
            // Rows whose lon_status is NR, ER or DR get black text; any other status gets white
            // text.
            if (status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The lon_id is recorded when the delete icon is tapped, before the user
                    // confirms.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The confirmation shows the row's ref_no passed through commonUtils.getRefNo.
                    builder.setMessage("Loan Creation Record\nAre you  sure to delete the record\nRef. No : " + commonUtils.getRefNo(cMaterialArrayList.get(position).get(REF_NO)))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The handler drops this row by its lon_id (strBatchId)
                                        // when the delete succeeds.
                                        showProgressDialog();
                                        jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // Centres the message in the same way as showDialog, after the dialog has been
                    // shown.
                    AlertDialog alert = builder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Edit and view start the same form with the same lon_id and ref_no extras and
                    // differ only in the option value.
                    Intent labourIntent = new Intent(context, C_4070_51_Loan_Creation.class);
                    labourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    labourIntent.putExtra(OPTION, EDIT);
                    labourIntent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    labourIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(labourIntent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent labourIntent = new Intent(context, C_4070_51_Loan_Creation.class);
                    labourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    labourIntent.putExtra(OPTION, VIEW);
                    labourIntent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    labourIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(labourIntent);
                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The submit is sent straight away with no confirmation; strBatchId is set
                        // first because the handler removes and reports that row when the success
                        // response arrives.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list setChanged last supplied.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created. The field cVendor_Name is
     * bound to R.id.cVendor_Nam, the column that shows lon_amt.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cDelete;
        ImageView cEdit;
        ImageView cView;
        ImageView cSubmit;

        cMaterialHolder(View v) {
            super(v);
            cBatchID = (TextView) v.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) v.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) v.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) v.findViewById(R.id.cReported_Date);
            cRemark = (TextView) v.findViewById(R.id.cRemark);
            cDelete = (ImageView) v.findViewById(R.id.btndelete);
            cEdit = (ImageView) v.findViewById(R.id.btnEdit);
            cView = (ImageView) v.findViewById(R.id.btnView);
            cSubmit = (ImageView) v.findViewById(R.id.btnSubmit);
        }
    }
}
