/*
 * Lists document upload batches awaiting approval and lets the user approve a batch, reject it
 * after a confirmation prompt, or open it in the detail screen. Each resume shows a spinner and
 * requests the approval list. processResponse turns each reply's status and service code into a
 * numbered message for the handler. Message 1 stores the rows and then requests the project list,
 * and message 4 rebinds the adapter with project names in place of raw ids. Taps on approve or
 * reject store the batch id in a shared field, and the handler uses it to drop that row when the
 * server confirms.
 */
package com.cms.documents;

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
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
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
 * Serves as both the service-reply consumer and the custom-dialog listener, passing itself to the
 * service manager and to every dialog it opens.
 */
public class C_7000_63_Document_Upload extends Fragment implements C_9999_60_Service_Manager.IResultProcess,
        C_9999_58_Custom_Dialog.ICustomDialog {

    Context context;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    String errMsg;
    C_9999_57_Common_Utils commonUtils;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private ProgressDialog pDialog;
    TextView txtBy, txtDate;
    /**
     * Maps project id to display text. It stays empty until the project-list reply arrives, and
     * onBindViewHolder shows the raw id for any id it does not contain.
     */
    private HashMap<String, String> hashProject;
    /**
     * Holds the rows the adapter shows. getJsonValues replaces this reference, so the adapter only
     * sees the new list once setChanged hands it over.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Written by processResponse before it posts its message, and read by the handler when that
     * message runs.
     */
    private JSONArray projectJsonArray, jsonArray;
    C_9999_52_Session session;
    FloatingActionButton mBtnAddLabour;
    RecyclerView recyclerView;
    cLabourAdapter cLabourAdapterr;

    /**
     * Keys read from each row map when binding a row.
     */
    private String PROJECT_NO = "doh_prj_id";
    private String REPORTED_BY = "doh_cre_by";
    private String REPORTED_DATE = "doh_cre_dt";
    private String REMARK = "doh_remark";
    /**
     * Holds the batch last tapped for approve or reject. The click listeners,
     * dialogResponseConfirm and the handler's success branches all share it, so a second tap
     * before a reply overwrites it.
     */
    private String batchId;
    /**
     * Serves as the key in each row map and as the field name in the approve and reject request
     * bodies.
     */
    private static final String BATCH_ID = "doh_id";
    private static final String REF_NO = "ref_no";
    public static final String APPROVE = "approve";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    public static final String OPTION = "option";
    /**
     * Header captions written into the layout's column title views.
     */
    final String LABEL_REQUEST_BY = "Cre By";
    final String LABEL_REQUEST_DATE = "Cre Dt";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_labour, container, false);

        context = getActivity();

        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        commonUtils = new C_9999_57_Common_Utils();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Document Upload - Approval (Listing)");

        hashProject = new HashMap<>();
        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts the adapter on the empty list. Rows appear only after the service replies.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        session = C_9999_52_Session.getInstance();
        // Checks the session and then points it at the current activity. The back-key handler
        // repeats both steps before leaving.
        session.check();
        session.setContext(getActivity());

        txtBy = (TextView) view.findViewById(R.id.cVendor_Nam);
        txtDate = (TextView) view.findViewById(R.id.cReported_Date);

        txtBy.setText(LABEL_REQUEST_BY);
        txtDate.setText(LABEL_REQUEST_DATE);

        mBtnAddLabour = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        // Hides the add button from the shared layout, because this screen only lists records for
        // approval.
        mBtnAddLabour.setVisibility(View.GONE);

        // Makes the root view focusable and focused so that its key listener receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());

                        // Replaces this fragment with the menu list. Returning true consumes the
                        // back press so the activity does not also handle it.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    } else
                        return false;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Service codes for the requests this screen makes. SERVICE_REJECT also serves as the tag on
     * the reject confirm dialog.
     */
    public static final String SERVICE_APPROVAL_LIST = "700013";
    public static final String SERVICE_APPROVE = "700020";
    public static final String SERVICE_REJECT = "700024";
    public static final String SERVICE_LIST_PROJECT = "206001";

    @Override
    public void processResponse(JSONObject data, String serviceType) {
        if (data != null) {
            try {
                // Status "00" carries data, "01" means an empty result, and "02" carries an error
                // text. Any other status leads to the empty-list or error-dialog branches.
                String status = data.getString("status");

                if (status.contentEquals("00")) {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {

                        jsonArray = data.getJSONArray("result");

                        // Message 1 does not hide the spinner. It goes on to request the project
                        // list, and message 4 hides the spinner when that reply arrives.
                        handler.sendEmptyMessage(1);

                    } else if (serviceType.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceType.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceType.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = data.getJSONArray("result");
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {

                        // Substitutes an empty array so the usual message-1 path still runs: it
                        // builds an empty list and loads projects.
                        jsonArray = new JSONArray();

                        handler.sendEmptyMessage(1);

                    } else if (serviceType.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(4);
                    } else {
                        // Approve and reject replies with status "01" fall here and show the
                        // no-response toast.
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // The error text travels in the message bundle rather than in errMsg. A reply
                    // without an "error" key throws here and lands in the catch block.
                    String error = data.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {

                        // For either list request, an unknown status clears the table instead of
                        // showing a dialog.
                        handler.sendEmptyMessage(5);

                    } else if (serviceType.contentEquals(SERVICE_LIST_PROJECT)) {

                        handler.sendEmptyMessage(5);

                    } else {
                        // For approve or reject, the server's error text is shown when present,
                        // otherwise the word "error".
                        if (data.has("error")) {
                            errMsg = data.getString("error");
                        } else
                            errMsg = "error";
                        handler.sendEmptyMessage(6);
                    }
                }

            } catch (Exception e) {
                // Any missing key or non-string value in the reply ends up here and produces the
                // generic message through code 7.
                e.printStackTrace();
                errMsg = "Error occured due to some exception";
                handler.sendEmptyMessage(7);
            }
        } else
            handler.sendEmptyMessage(0);
    }

    // Handles the message codes posted by processResponse on the UI thread
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached, and the branches below need the
            // activity for toasts, dialogs and casts.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                hideProgressDialog();
                Toast.makeText(getActivity(), commonUtils.NO_RESPONSE, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {

                // Loads the rows but does not rebind the adapter yet. Binding waits for the
                // project names from the request below.
                hashval = getJsonValues();

                serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);

            } else if (msg.what == 2) {
                hideProgressDialog();
                // The row is found by the batch id captured when approve or reject was tapped,
                // since the list may have been reloaded between tap and reply.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, batchId);
                cLabourAdapterr.notifyDataSetChanged();
                // The reference number is derived from the same stored batchId, so the dialog
                // names the row that was just removed.
                String msgs = "Document Upload Record\n Document has been approved successfully with Ref No:" + commonUtils.getRefNo(batchId);
                customDialog.showDialogInfo(iCustomDialog, context, null, msgs, null);

            } else if (msg.what == 3) {
                hideProgressDialog();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, batchId);
                cLabourAdapterr.notifyDataSetChanged();
                String msgs = "Document Upload Record\n Document has been rejected successfully with Ref No:" + commonUtils.getRefNo(batchId);
                customDialog.showDialogInfo(iCustomDialog, context, null, msgs, null);

            } else if (msg.what == 4) {
                hideProgressDialog();
                // onBindViewHolder uses the converted map as a project-id-to-name lookup.
                hashProject = commonUtils.convertJSONArrayToHashMap(projectJsonArray);
                // Hands the adapter the list built under message 1, because getJsonValues replaced
                // the reference the adapter was holding.
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 5) {
                hideProgressDialog();
                // Clears the current list object and then rebinds it, so the table shows no rows
                // after a failed list request.
                hashval.clear();
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 6) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 7) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 99) {
                // Dismisses the spinner rather than hiding it, unlike the other branches.
                pDialog.dismiss();
                String error = msg.getData().getString("error");
                showDialog(error);
            }
        }
    };

    /**
     * Shows the server's "02" error in a non-cancelable alert with centered text and a single Ok
     * button that closes it.
     */
    private void showDialog(String error) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(error)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.show();
        // The message view exists only once the dialog is shown, so it is looked up after show().
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * Clears the old list first. The adapter still holds that list object, so it has no rows until
     * setChanged passes it the newly converted list.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        hashval = commonUtils.convertJSONArrayToArrayList(jsonArray);
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * The checks keep repeated calls from stacking or erroring. hide keeps the dialog for reuse,
     * and onDestroyView dismisses it for good.
     */
    private void showProgressDialog() {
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


        // Reloads on every resume, including a return from the detail screen, so rows processed
        // there drop out of the list.
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void dialogResponseConfirm(String msg, String confirmStatus) {
        // The confirm dialog is tagged with the reject service code, so only a "Yes" to that
        // prompt sends the reject request; the batch id was stored when the reject icon was
        // tapped.
        if (msg.contentEquals(SERVICE_REJECT)) {
            if (confirmStatus.contentEquals("Yes")) {
                JSONObject param = new JSONObject();
                try {
                    showProgressDialog();

                    // Uses the batch id captured when the reject icon was tapped, not the row the
                    // dialog is shown over.
                    param.put(BATCH_ID, batchId);

                    serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR"
                            , serviceManager.CREDENTIALS.toString(), param.toString(), Request.Method.GET);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Information dialogs need no follow-up on this screen.
     */
    @Override
    public void dialogResponseInfo(String msg) {

    }

    /**
     * Binds each pending batch to a row and wires its reject, view and approve icons. The click
     * handlers read and write the fragment's fields directly.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {

        LayoutInflater layoutInflater;
        Context context;
        TextView messageText = null;
        private ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> cLabourArrayList;
        cLabourHolder cLabourHolderClass;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the new list reference and refreshes through the fragment's adapter field,
         * which points to this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> hashValu) {
            this.cLabourArrayList = hashValu;
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            // Inflates without a parent, so layout params from the row's root element are not
            // applied against the RecyclerView.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);

            cLabourHolder labourHolderLocal = new cLabourHolder(v);
            cLabourHolderClass = labourHolderLocal;
            return labourHolderLocal;
        }

        @Override
        public void onBindViewHolder(cLabourHolder holder, final int position) {

            HashMap<String, String> hash = cLabourArrayList.get(position);

            // Shows the reference number derived from the batch id rather than the raw id.
            holder.cBatchID.setText(commonUtils.getRefNo(hash.get(BATCH_ID)));

            String projectNo = hash.get(PROJECT_NO);

            // Example: a row with doh_prj_id "12" and a map entry "12" → "Tower A" shows "Tower
            // A". If projects have not loaded or the id is absent, "12" is shown as is.
            if (hashProject.size() > 0)
                if (hashProject.containsKey(hash.get(PROJECT_NO)))
                    projectNo = hashProject.get(hash.get(PROJECT_NO));

            holder.cProject_NO.setText(projectNo);
            holder.cVendor_Name.setText(hash.get(REPORTED_BY));
            holder.cReported_Date.setText(hash.get(REPORTED_DATE));
            holder.cRemark.setText(hash.get(REMARK));

            // The delete icon acts as reject. It stores the batch id and opens a confirm dialog
            // tagged SERVICE_REJECT, and the request is sent from dialogResponseConfirm only after
            // "Yes".
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (serviceManager.haveNetworkConnection(context)) {
                        // The network check comes first, so batchId is stored only when a request
                        // can actually follow.
                        batchId = cLabourArrayList.get(position).get(BATCH_ID);

                        customDialog.showDialogConfirm(iCustomDialog, context, null,
                                "Document Upload Record\nAre you sure to reject the record\n" + "Batch Id : " + commonUtils.getRefNo(cLabourArrayList.get(position).get((BATCH_ID))), SERVICE_REJECT);
                    } else
                        customDialog.showDialogInfo(iCustomDialog, context, null, "Please check the internet connection", null);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the detail screen in approve mode, passing both the raw batch id and
                    // its reference number.
                    Intent intent = new Intent(context, C_7000_51_Document_Upload.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get((BATCH_ID))));
                    context.startActivity(intent);
                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (serviceManager.haveNetworkConnection(context)) {
                        // Unlike reject, approve sends its request at once, with no confirmation
                        // step.
                        batchId = cLabourArrayList.get(position).get(BATCH_ID);

                        JSONObject param = new JSONObject();
                        try {
                            showProgressDialog();

                            param.put(BATCH_ID, batchId);

                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR"
                                    , serviceManager.CREDENTIALS.toString(), param.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        customDialog.showDialogInfo(iCustomDialog, context, null, "Please check the internet connection", null);
                }
            });
        }


        // Total count
        @Override
        public int getItemCount() {
            // Counts the list most recently passed in, either the initial empty list or the one
            // given to setChanged.
            return cLabourArrayList.size();
        }

    }

    /**
     * Caches the row's views. The reported-by value is written into the view with id cVendor_Nam,
     * and the delete, view and submit icons map to reject, open and approve.
     */
    class cLabourHolder extends RecyclerView.ViewHolder {

        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        android.widget.ImageView cDelete, cView, cSubmit;

        public cLabourHolder(View view) {
            super(view);
            cBatchID = (TextView) view.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) view.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) view.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) view.findViewById(R.id.cReported_Date);
            cRemark = (TextView) view.findViewById(R.id.cRemark);
            cDelete = (ImageView) view.findViewById(R.id.btndelete);
            cView = (ImageView) view.findViewById(R.id.btnView);
            cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);
        }
    }

}
