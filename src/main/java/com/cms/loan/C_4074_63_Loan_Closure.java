/*
 * Lists loan closure records waiting for approval and lets the user approve, reject or open each
 * one. On every resume it first requests the partner list, builds a partner id to name map from
 * it, and only then requests the listing, so the client column can show names. Every service reply
 * comes into processResponse, which turns the status and service type into a message code for
 * handler; handler refreshes the shared row list, the adapter and the dialogs. The approve and
 * reject icons store the clicked row's lon_id in a field that handler reads when the reply
 * arrives, to remove the row with that id and report its reference number.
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
import android.support.v4.app.FragmentManager;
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

public class C_4074_63_Loan_Closure extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Service codes are passed to syncProcess and compared with serviceType in processResponse to
     * route each reply to its handler branch.
     */
    private static final String SERVICE_APPROVAL_LIST = "407413";

    private static final String SERVICE_APPROVE = "407420";
    private static final String SERVICE_REJECT = "407424";

    public static final String SERVICE_PARTNER_LIST = "206008";

    /**
     * Used as the key read from each row, as the request field sent with approve and reject, and
     * as the extra passed to the detail screen.
     */
    private static final String BATCH_ID = "lon_id";
    private static final String REF_NO = "ref_no";

    public static final String OPTION = "option";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String APPROVE = "approve";

    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;


    private TextView txtSupplierHead;

    private JSONArray jsonArray, partnerJsonArray;
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * These field names are reused for loan keys: PROJECT_NO holds lon_code, REPORTED_BY holds
     * lon_par_id, REPORTED_DATE holds lon_status and REMARK holds lon_amt, matching the header
     * labels set in onCreateView.
     */
    private String PROJECT_NO = "lon_code";
    private String REPORTED_BY = "lon_par_id";
    private String REPORTED_DATE = "lon_status";
    private String REMARK = "lon_amt";

    RecyclerView recyclerView;

    cMaterialAdapter cMaterialAdapterr;
    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;

    FloatingActionButton mBtnAddMaterial;
    /**
     * Maps partner id to display name; it stays empty until the partner list reply has been
     * handled.
     */
    private HashMap<String, String> hashPartner;
    private String strBatchId;
    private ProgressDialog pDialog;


    public C_4074_63_Loan_Closure() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.project_approval_listing, container, false);

        // Cannot be cancelled by the user, so every handler branch dismisses it once a reply or
        // failure arrives.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Closure-Approval (Listing)");

        // The same list object is handed to the adapter, and getJsonValues clears and refills it
        // in place, so the fragment and the adapter see one list.
        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();

        consumer = this;

        commonUtils = new C_9999_57_Common_Utils();

        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());



        hashPartner = new HashMap<String, String>();

        // The shared layout's column headers are relabelled to match the loan fields bound in
        // onBindViewHolder.
        TextView txtHead = (TextView) rootView.findViewById(R.id.cReported_Date);
        txtHead.setText("Loan Status");

        txtHead = (TextView) rootView.findViewById(R.id.cProject_NO);
        txtHead.setText("Code");

        txtHead = (TextView) rootView.findViewById(R.id.cRemark);
        txtHead.setText("Client");

        txtHead = (TextView) rootView.findViewById(R.id.cVendor_Nam);
        txtHead.setText("Amount");

        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        // This listing offers no add action.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must be focusable and focused to receive the key events that the back key
        // listener below relies on.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed; the matching key-up and all other keys
                // fall through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment with the menu list instead of popping the
                        // back stack.
                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        fm.beginTransaction()
                                .replace(R.id.containerView,
                                        new C_2050_51_Menu_List()).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void processResponse(JSONObject response, String serviceType) {
        if (response != null) {
            try {
                String strStatus = response.getString("status");
                if (strStatus.contentEquals("00")) {


                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        // Results are posted to handler rather than applied here, so list and
                        // dialog changes run on handler's looper, the one of the thread that
                        // constructed the fragment.
                        handler.sendEmptyMessage(1);
                    } else if (serviceType.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceType.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceType.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (strStatus.contentEquals("01")) {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // An empty result on the listing still goes through code 1, so the visible
                        // rows are cleared instead of left stale.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceType.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        // For approve or reject, "01" is treated like a failure and shows "No
                        // response".
                        handler.sendEmptyMessage(0);
                    }
                } else if (strStatus.contentEquals("02")) {
                    // The server's error text travels in the message bundle because
                    // sendEmptyMessage can carry only a code.
                    String strErr = response.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", strErr);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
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
     * Message codes: 0 failure, 1 listing loaded, 2 approved, 3 rejected, 20 partners loaded, 99
     * server error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();

            } else if (msg.what == 2) {
                pDialog.dismiss();
                // The row removed is the one whose lon_id was stored at click time, even if the
                // list was reloaded since; the full rebind refreshes the positions captured by
                // every row's listeners.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                // The reference number in the message is derived by commonUtils from the lon_id
                // stored at click time.
                String message = "Loan Closure Record\n Loan Closure has been approved successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(message);


            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String message = "Loan Closure Record\n Loan Closure has been rejected successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(message);


            } else if (msg.what == 20) {
                // The listing request is made only after the partner map is built, so rows bound
                // later can resolve client names.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                showProgressDialog();

            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle bundle = msg.getData();
                String err = bundle.getString("error");
                showDialog(err);
            }
        }
    };


    /**
     * Each element is expected to be an inner array of id then name, for example ["5","Name"]
     * becomes "5" to "Name"; malformed elements are skipped, and a repeated id keeps the last
     * name.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray itemArray = jsonArray.getJSONArray(i);
                map.put(itemArray.getString(0), itemArray.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Turns every object of the listing reply into a string map holding all its keys, with
     * getString converting numbers to text; a parse error stops the loop, keeping the rows read so
     * far.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> hashmap = new HashMap<String, String>();

                JSONObject json_data = (JSONObject) jsonArray.get(i);

                Iterator<?> keys = json_data.keys();

                while (keys.hasNext()) {

                    String key = (String) keys.next();

                    String value = json_data.getString(key);

                    hashmap.put(key, value);
                }

                hashval.add(hashmap);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // The guard keeps an already visible dialog from being shown again when several requests
        // start in a row.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including a return from the detail screen, refetches both lists, so
        // records approved elsewhere drop out.
        showProgressDialog();

        getPartnerList();
    }

    private void getDetails() {
        // The listing request sends no body, unlike the partner request.
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);

    }

    /**
     * Asks for all partners; the returned value is always 0.
     */
    private int getPartnerList() {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("type", "All");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
        return 0;
    }

    private void showDialog(String content) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(content);
        builder1.setCancelable(false);

        builder1.setNegativeButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The message view can be looked up and centred only after the dialog has been shown.
        AlertDialog alert11 = builder1.show();
        TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();

    }

    /**
     * Holds the row views; cBatchID shows ref_no, not lon_id.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;


        public cMaterialHolder(View rootView) {
            super(rootView);

            cBatchID = (TextView) rootView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) rootView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) rootView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) rootView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) rootView.findViewById(R.id.cRemark);
            cDelete = (ImageView) rootView.findViewById(R.id.btndelete);
            cView = (ImageView) rootView.findViewById(R.id.btnView);
            cSubmit = (ImageView) rootView.findViewById(R.id.btnSubmit);

        }

    }

    /**
     * Binds rows from the shared list and wires the reject, view and approve icons of each row to
     * service calls or the detail screen.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        TextView messageText = null;
        ArrayList<HashMap<String, String>> cMaterialArrayList;

        Context context;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Replaces the adapter's list reference; after getJsonValues it is usually the same
         * object, refilled in place.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without a parent, so the layout's own root layout parameters are
            // not applied against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Position is captured as final here, and the listeners read the list at click time,
            // so the data shown is the one at the row's current index after the last rebind.
            HashMap<String, String> item = cMaterialArrayList.get(position);

            holder.cBatchID.setText(item.get(REF_NO));
            holder.cProject_NO.setText(item.get(PROJECT_NO));
            holder.cVendor_Name.setText(item.get(REMARK));

            String strReportedDate = item.get(REPORTED_DATE);
            // Empty, missing or "0000-00-00" values show as blank; this column holds lon_status.
            if (strReportedDate != null && strReportedDate.length() > 0 && !strReportedDate.contentEquals("0000-00-00"))
                holder.cReported_Date.setText(strReportedDate);
            else
                holder.cReported_Date.setText("");


            String strReportedBy = item.get(REPORTED_BY);
            // An id with no partner entry, for example before the partner list has loaded, is
            // shown as the raw id.
            if (hashPartner.containsKey(strReportedBy)) {
                strReportedBy = hashPartner.get(strReportedBy);
            }

            holder.cRemark.setText(strReportedBy);

            // The delete icon rejects the record; the request carries only lon_id.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection no request is made and the stored id is left
                    // unchanged.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject reqObj = new JSONObject();

                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                            showProgressDialog();
                            reqObj.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });


            // Opens C_4074_51_Loan_Closure in approve mode with the row's lon_id and ref_no as
            // extras.
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    Intent intent = new Intent(context, C_4074_51_Loan_Closure.class);
                    // NEW_TASK is set because the activity is started through a plain Context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));

                    context.startActivity(intent);

                }
            });

            // The submit icon approves the record, following the same store-then-request steps as
            // reject, with the result handled by code 2.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject reqObj = new JSONObject();

                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            reqObj.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the adapter's current list reference, which setChanged replaces.
            return cMaterialArrayList.size();
        }
    }
}
