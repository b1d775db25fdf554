/*
 * Shows the daily status records waiting for approval and lets the user approve, reject or open
 * each one. Each resume requests the approval list. When that reply arrives, a project list
 * request follows, so rows can show a project value in place of a raw project id. Service replies
 * come into processResponse. It stores the payload in a field (jsonArray, projectJsonArray or
 * errMsg) and posts a numbered message to handler, which updates the list, the progress dialog and
 * the popups. Row buttons record the chosen batch id in batchId before calling the approve or
 * reject service, and the reply handlers read that field back.
 */
package com.cms.progress_ud;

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

public class C_2500_63_Daily_Stat_Approve extends Fragment implements C_9999_60_Service_Manager.IResultProcess, C_9999_58_Custom_Dialog.ICustomDialog {
    /**
     * Service codes passed to syncProcess; processResponse compares the returned code against
     * these to decide which handler message to post.
     */
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_APPROVAL_LIST = "250013";
    public static final String SERVICE_APPROVE = "250020";
    public static final String SERVICE_REJECT = "250024";
    /**
     * OPTION is the intent extra key; the view button sends APPROVE as its value to the tracking
     * screen.
     */
    public static final String OPTION = "option";
    public static final String APPROVE = "approve";
    public static final String VIEW = "view";
    /**
     * BATCH_ID and REF_NO are used as row map keys, as intent extra names, and BATCH_ID also as
     * the JSON request field for approve and reject.
     */
    private static final String ADD = "add", EDIT = "edit", BATCH_ID = "sta_batch_id",
            REF_NO = "ref_no";
    RecyclerView recyclerView;
    cLabourAdapter cLabourAdapterr;
    FloatingActionButton mBtnAddLabour;

    /**
     * Row list shown by the adapter; getJsonValues replaces it with a new list, so the adapter
     * must be handed the new reference through setChanged.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Raw result array of the approval list reply, written in processResponse and converted in
     * handler message 1.
     */
    private JSONArray jsonArray;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Batch id of the row last tapped for approve or reject, shared between the click listeners,
     * dialogResponseConfirm and handler messages 2 and 3.
     */
    private String batchId;
    C_9999_57_Common_Utils commonUtils;
    Context context;
    private ProgressDialog pDialog;
    C_9999_52_Session session;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    /**
     * Message text set in processResponse just before posting handler message 6 or 7.
     */
    String errMsg;

    private JSONArray projectJsonArray;
    /**
     * Maps a project id to the value shown in the project column; it stays empty until handler
     * message 4 fills it, and rows show raw ids until then.
     */
    private HashMap<String, String> hashProject;
    /**
     * Keys read from each row map in onBindViewHolder.
     */
    private String PROJECT_NO = "sta_prj_id", REPORTED_BY = "sta_rpt_by",
            REPORTED_DATE = "sta_rpt_dt", REMARK = "sta_hdr_remark";
    TextView txtBy;
    TextView txtDate;
    final String LABEL_REQUEST_BY = "Rpt By";
    final String LABEL_REQUEST_DATE = "Rpt Dt";


    public C_2500_63_Daily_Stat_Approve() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The labour layout is reused, so its header text views are relabelled below and its add
        // button hidden.
        View v = inflater.inflate(R.layout.activity_labour, container, false);
        context = getActivity();
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog = this;
        commonUtils = new C_9999_57_Common_Utils();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Daily Status - Approval (Listing)");
        hashProject = new HashMap<>();
        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the same list object as hashval; later loads swap it through
        // setChanged.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // Session check runs before the context is set, and the back key handler repeats both
        // calls in the same order.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        txtBy = (TextView) v.findViewById(R.id.cVendor_Nam);
        txtDate = (TextView) v.findViewById(R.id.cReported_Date);
        txtBy.setText(LABEL_REQUEST_BY);
        txtDate.setText(LABEL_REQUEST_DATE);
        mBtnAddLabour = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddLabour.setVisibility(View.GONE);


        // The root view must be focusable and focused, or the key listener never receives the back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment with the menu list rather than popping the
                        // back stack, and returns true so the activity does not handle the key
                        // again.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Runs the UI side of each service reply; what codes are 0 no response, 1 list loaded, 2
     * approved, 3 rejected, 4 projects loaded, 5 list cleared, 6 and 7 error popup, 99 server
     * error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, since
            // every branch needs a context.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                hideProgressDialog();
                Toast.makeText(getActivity(), commonUtils.NO_RESPONSE, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                // The progress dialog is left showing here, because the project request chained
                // below hides it when message 4 or 5 comes back.
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
                serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
            } else if (msg.what == 2) {
                hideProgressDialog();

                // batchId holds the row picked by the last Approve or Reject tap; the row is found
                // by that id, since the list may have been reloaded before this reply arrived.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, batchId);
                cLabourAdapterr.notifyDataSetChanged();
                String message = "Daily Status Record\n Daily Status has been approved successfully with Ref No:" + commonUtils.getRefNo(batchId);
                customDialog.showDialogInfo(iCustomDialog, context, null, message, null);

            } else if (msg.what == 3) {
                hideProgressDialog();

                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, batchId);
                cLabourAdapterr.notifyDataSetChanged();
                String message = "Daily Status Record\n Daily Status has been rejected successfully with Ref No:" + commonUtils.getRefNo(batchId);
                customDialog.showDialogInfo(iCustomDialog, context, null, message, null);
            } else if (msg.what == 4) {
                hideProgressDialog();
                // Rebinding after the project map is filled makes visible rows switch from project
                // ids to mapped values.
                hashProject = commonUtils.convertJSONArrayToHashMap(projectJsonArray);
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 5) {
                hideProgressDialog();
                // Message 5 is posted when the list or project call fails with an unknown status,
                // so either failure empties the list.
                hashval.clear();
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 6) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 7) {
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context, null, errMsg, null);
            } else if (msg.what == 99) {
                // Unlike the other branches, this one dismisses the dialog instead of hiding it;
                // showProgressDialog can still show it again later.
                pDialog.dismiss();
                String errorMsg = msg.getData().getString("error");
                showDialog(errorMsg);
            }
        }
    };

    /**
     * Shows a modal message with one Ok button and centred text.
     */
    private void showDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.show();

        // The message view can only be found after the dialog is shown, which is why
        // builder.show() comes first.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    @Override
    public void processResponse(JSONObject jObj, String serviceCode) {
        if (jObj != null) {
            try {
                String responceStatus = jObj.getString("status");
                // A reply with no "status" field makes getString throw, which the catch below
                // turns into message 7.
                if (responceStatus.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = jObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = jObj.getJSONArray("result");
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (responceStatus.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // "01" on the list call is treated as an empty result, so message 1 still
                        // runs and the project list is still requested.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (responceStatus.contentEquals("02")) {
                    // The error text travels in the message bundle rather than in errMsg.
                    String message = jObj.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", message);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                    handler.sendEmptyMessage(5);
                } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                    handler.sendEmptyMessage(5);
                } else {
                    if (jObj.has("error")) {
                        errMsg = jObj.getString("error");
                    } else {
                        errMsg = "error";
                    }
                    handler.sendEmptyMessage(6);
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
     * Clears the old list first, which also empties the adapter's current list, then builds a new
     * list from jsonArray.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        hashval = commonUtils.convertJSONArrayToArrayList(jsonArray);
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // Guarded so repeated calls, such as a tap during loading, do not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // Hides rather than dismisses, so the same dialog object can be shown again.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Inner adapter that reads fragment state directly (hashProject, serviceManager, batchId,
     * customDialog), so it only works inside this fragment.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {
        ArrayList<HashMap<String, String>> cLabourArrayList;
        Context context;
        LayoutInflater layoutInflater;
        cLabourHolder cLabourHolderClass;
        TextView messageText = null;
        private ProgressDialog pDialog;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Takes the new list reference and redraws all rows.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            cLabourAdapterr.notifyDataSetChanged();

        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with no parent, so layout parameters from the row root are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clabourapprdata, null);
            cLabourHolderClass = new cLabourHolder(view);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder cLabourHolder, final int position) {
            // The click listeners below read the row again through the captured position at click
            // time, not through this map.
            final HashMap<String, String> map = cLabourArrayList.get(position);
            cLabourHolder.cBatchID.setText(map.get(REF_NO));
            String prjId = map.get(PROJECT_NO);
            // If the project map has the row's project id, that value is shown; otherwise the raw
            // id is shown. For example, id P1 with map {P1 → name} shows the name, and an empty
            // map shows P1.
            if (hashProject.size() > 0) {
                if (hashProject.containsKey(map.get(PROJECT_NO))) {
                    prjId = hashProject.get(map.get(PROJECT_NO));
                }
            }
            cLabourHolder.cProject_NO.setText(prjId);
            cLabourHolder.cVendor_Name.setText(map.get(REPORTED_BY));
            cLabourHolder.cReported_Date.setText(map.get(REPORTED_DATE));
            cLabourHolder.cRemark.setText(map.get(REMARK));

            cLabourHolder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        // The batch id is stored on the fragment because the reject call is only
                        // sent later, from dialogResponseConfirm, after the user confirms.
                        batchId = cLabourArrayList.get(position).get(BATCH_ID);
                        // SERVICE_REJECT is passed as the dialog's service code so
                        // dialogResponseConfirm can tell which confirmation was answered.
                        customDialog.showDialogConfirm(iCustomDialog, context, null, "Daily Status Record" + "\nAre you sure to reject the record" + "\nBatch Id : " + cLabourArrayList.get(position).get(REF_NO), SERVICE_REJECT);
                    } else {
                        customDialog.showDialogInfo(iCustomDialog, context, null, "Please check the internet connection", null);
                    }
                }
            });
            cLabourHolder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tracking screen in approve mode for this row, passing both batch
                    // id and reference number.
                    Intent intent = new Intent(context, C_2500_98_Status_Tracking_View.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cLabourArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            cLabourHolder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Approve is sent at once with no confirmation step; the request body is JSON
                    // holding only the batch id.
                    if (serviceManager.haveNetworkConnection(context)) {
                        batchId = cLabourArrayList.get(position).get(BATCH_ID);
                        JSONObject inputJson = new JSONObject();
                        try {

                            showProgressDialog();

                            inputJson.put(BATCH_ID, batchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", serviceManager.CREDENTIALS.toString(), inputJson.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        customDialog.showDialogInfo(iCustomDialog, context, null, "Please check the internet connection", null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cLabourArrayList.size();
        }
    }

    class cLabourHolder extends RecyclerView.ViewHolder {
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cDelete, cView, cSubmit;

        /**
         * Binds the row layout's text fields and its reject, view and approve icons.
         */
        public cLabourHolder(View itemView) {
            super(itemView);
            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so returning from the tracking screen shows
        // current records.
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void dialogResponseInfo(String serviceCode) {

    }

    @Override
    public void dialogResponseConfirm(String serviceCode, String option) {
        // Only a "Yes" answer to the reject confirmation sends the request, using the batch id
        // saved when the reject icon was tapped.
        if (serviceCode.contentEquals(SERVICE_REJECT) && option.contentEquals("Yes")) {
            JSONObject inputJson = new JSONObject();
            try {
                showProgressDialog();

                inputJson.put(BATCH_ID, batchId);
                serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", serviceManager.CREDENTIALS.toString(), inputJson.toString(), Request.Method.GET);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
