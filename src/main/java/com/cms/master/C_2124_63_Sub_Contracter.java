/*
 * Lists sub-contractor records waiting for approval and lets the user approve, reject or open each
 * one. Every resume sends the listing request with par_type "SC". Replies come back through
 * processResponse, which turns each outcome into a numbered message for the Handler; the Handler
 * then refreshes the list or shows a dialog. Approve and reject requests record the tapped row's id
 * in strBatchId, and the Handler removes the row with that id when the reply arrives.
 * Only one pending action is tracked at a time.
 */
package com.cms.master;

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
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
import com.cms.framework.C_9999_52_Session;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_2124_63_Sub_Contracter extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    public static final String OPTION = "option";
    private static final String APPROVE = "approve";
    /**
     * Service ids are passed to syncProcess, and processResponse matches on them to decide which
     * Handler message to send.
     */
    private static final String SERVICE_APPROVAL_LIST="212013";
    private static final String SERVICE_APPROVE="212020";
    private static final String SERVICE_REJECT="212024";
    /**
     * REF_NO has the same key text as BATCH_ID, so both read and write "par_id".
     */
    private static final String BATCH_ID = "par_id";
    private static final String REF_NO = "par_id";
    private static final String PAR_TYPE = "par_type";
    /**
     * This list is shared with the adapter: getJsonValues clears and refills this same instance,
     * and approve/reject remove rows from it.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private ProgressDialog pDialog;
    private JSONArray jsonArray;
    private C_9999_60_Service_Manager serviceManager;
    cMaterialAdapter cMaterialAdapterr;
    RecyclerView recyclerView;
    FloatingActionButton mBtnAddMaterial;
    C_9999_52_Session session;
    /**
     * These are the map keys read for each row; par_status fills the vendor name column and
     * par_dname fills the reported date column.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";
    private static final String MASTER_TYPE = "SC";
    /**
     * Set when approve or reject is tapped and read by the Handler when the reply comes; a second
     * tap before the reply overwrites it.
     */
    private String strBatchId;
    private TextView txtSupplierHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The progress dialog is not cancelable, so it stays up until a Handler branch dismisses
        // it.
        View rootView = inflater.inflate(R.layout.client_approval_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Sub. Contracter-Approval (Listing)");

        hashval = new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayooutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayooutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // The session check and session.setContext run here, on every scroll and on back, each time with the
        // current activity.
        C_9999_52_Session.check();
        session.setContext(getActivity());
        mBtnAddMaterial=(FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();
                session.setContext(getActivity());


            }
        });
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {

                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back replaces the container with the menu list instead of popping the
                        // back stack, and returning true consumes the key.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        // handle back button
                        return true;
                    }
                }

                return false;
            }
        } );

        return rootView;
    }
    /**
     * Status "00" is routed by service id, and "01" on the listing gives an empty array so the
     * list is cleared. For approve or reject, "01" counts as no response. "02" carries the server
     * error text to the Handler as message 99. Any other status, a null reply, or a missing
     * "status" or "error" key that makes getString throw ends in message 0.
     */
    @Override
    public void processResponse(JSONObject response, String service_id) {
        if (response != null) {
            try {

                String _jsonStatus = response.getString("status");

                if (_jsonStatus.contentEquals("00")) {

                    if (service_id.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // The array is kept in a field because the Handler, not this method, turns
                        // it into rows.
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);

                    } else if(service_id.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    }
                    else if(service_id.contentEquals(SERVICE_REJECT))
                    {
                        handler.sendEmptyMessage(3);
                    }

                } else if (_jsonStatus.contentEquals("01")) {
                    if (service_id.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);

                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (_jsonStatus.contentEquals("02")) {
                    String error = response.getString("error");
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(msgBundle);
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
     * Reads an array of two-element arrays into a map from the first element to the second. An
     * entry that fails to parse is skipped, and a repeated key keeps its last value; for example
     * [["a","1"],["b","2"],["a","3"]] gives {a=3, b=2}.
     */
    private HashMap<String, String> converthash(JSONArray resultSet) {
        HashMap<String, String> hashlist = new HashMap<String, String>();
        for (int i = 0; i < resultSet.length(); i++) {
            try {
                JSONArray jdata = resultSet.getJSONArray(i);
                hashlist.put(jdata.getString(0), jdata.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashlist;
    }
    /**
     * Message codes: 0 means no response, 1 means the listing arrived, 2 means approved, 3 means
     * rejected and 99 means a server error with text. Every branch dismisses the progress dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            if (getActivity() == null || getView() == null)
            {
                return;
            }
            if(msg.what==0)
            {
                pDialog.dismiss();
                showDialog("No response");
            }
            else if(msg.what == 1)
            {
                // getJsonValues returns the same list object it refilled, so the adapter and this
                // field keep pointing at one list.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            }
            else if(msg.what == 2)
            {
                pDialog.dismiss();
                // The row is removed by the par_id stored at tap time, since the list may have
                // been reloaded since.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The reference shown is formatted by getRefNo from the par_id saved at tap time.
                String aprovedMsg="Sub. Contracter Record\n"+" Sub. Contracter has been approved successfully with Ref No:"+"" +getRefNo(strBatchId);
               showDialog(aprovedMsg);
            }
            else if(msg.what == 3)
            {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String rejectMsg="Sub. Contracter Record\n"+" Sub. Contracter has been rejected successfully with Ref No:"+"" +getRefNo(strBatchId);
                showDialog(rejectMsg);
            }


            else if(msg.what == 99)
            {
                pDialog.dismiss();
                Bundle messageBundle = msg.getData();
                String messageStr = messageBundle.getString("error");
                showDialog(messageStr);
            }

            }
    };
    /**
     * Builds one map per JSON object with every key it has, and getString turns numbers into text.
     * If the loop throws a JSONException it stops there, and only the rows parsed before it are
     * kept.
     */
    private ArrayList<HashMap<String, String>> getJsonValues(){
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashlist = new HashMap<String, String>();
                JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                Iterator keys = jsonobject.keys();
                while (keys.hasNext()) {
                    String currentKey = (String) keys.next();
                    String currentvalue = jsonobject.getString(currentKey);
                    hashlist.put(currentKey, currentvalue);
                }
                hashval.add(hashlist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",hashval.toString());
        return hashval;

    }
    /**
     * The isShowing guard stops show from being called again while a request is already pending.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
    /**
     * hide keeps the dialog object so it can be shown again, while the Handler uses dismiss.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    /**
     * The list is reloaded on every resume, including the return from the client screen, so
     * records already acted on drop out of the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject jsnobject = new JSONObject();
        try {
            jsnobject.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", serviceManager.CREDENTIALS.toString(), jsnobject.toString(), Request.Method.GET);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    /**
     * Holds the row's text fields and its three action icons: delete means reject, view opens
     * details, submit means approve.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder
    {


        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;

        public cMaterialHolder(View itemView) {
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

    /**
     * The progress dialog built inside this adapter is separate from the fragment's. The row
     * buttons call the fragment's showProgressDialog, which shows the fragment's own dialog.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder>
    {
        TextView messageText = null;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);


        }
        /**
         * Replaces the adapter's list reference before redrawing; the listing path passes in the
         * same shared instance.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList){
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();         }



        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout params of the row layout are not
            // applied against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {

            // position is fixed when the row is bound, and the click handlers below capture that
            // value for lookup.
            HashMap<String, String> values = cMaterialArrayList.get(position);
            holder.cBatchID.setText(getRefNo(values.get(BATCH_ID)));
            holder.cProject_NO.setText(values.get(PROJECT_NO));
            holder.cVendor_Name.setText(values.get(REPORTED_BY));
            holder.cReported_Date.setText(values.get(REPORTED_DATE));
            holder.cRemark.setText(values.get(REMARK));
            // The delete icon sends a reject request for this row's par_id. Without a network it
            // only shows a message.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsnobject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsnobject.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", serviceManager.CREDENTIALS.toString(), jsnobject.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }

                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
                    // adapter's context. The extras pass the approve option, the par_id and type
                    // "SC".
                    Intent i=new Intent(context,C_9999_61_Client.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION,APPROVE);
                    i.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    i.putExtra(PAR_TYPE, MASTER_TYPE);
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(i);
                }
            });
            // The submit icon sends an approve request for this row's par_id, following the same
            // steps as reject.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(serviceManager.haveNetworkConnection(context)) {

                        JSONObject jsnobject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsnobject.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", serviceManager.CREDENTIALS.toString(), jsnobject.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return cMaterialArrayList.size();
        }


    }
    /**
     * builder.show creates and shows the dialog, so its message view exists before it is found and
     * centered. The one Ok button only closes the dialog.
     */
    private void showDialog(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)

                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();

    }

    /**
     * Removes every "PAR", keeps the first four characters and parses the rest as an int, which
     * drops leading zeros. For example "PARAB120045" becomes "AB120045" and then "AB12/45". Fewer
     * than four characters left, or a non-numeric remainder, throws an exception.
     */
    private String getRefNo(String bathch_id) {
        String data = bathch_id.replace("PAR", "");
        String first_four_code = data.substring(0, 4);

        String refNo =first_four_code+"/"+ String.valueOf(Integer.parseInt(data.substring(4)));


        return refNo;

    }
}
