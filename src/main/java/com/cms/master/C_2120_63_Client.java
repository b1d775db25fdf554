/*
 * Lists client records awaiting approval and lets the user approve, reject or open each one. Every
 * onResume sends a listing request through the shared service manager. processResponse turns each
 * reply into a numbered message for the handler, which rebuilds the shared row list, updates the
 * adapter, removes a row or shows a dialog. Approve and reject taps store the row's par_id in
 * strBatchId before sending their request, and the matching handler branch reads it back to remove
 * that row and report its formatted reference. The back key swaps this fragment for the menu list.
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

public class C_2120_63_Client extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Each service code is both sent to syncProcess and compared in processResponse to tell the
     * replies apart.
     */
    private static final String SERVICE_APPROVAL_LIST = "212013";
    private static final String SERVICE_REJECT = "212024" ;
    private static final String SERVICE_APPROVE = "212020";
    private static final String PAR_TYPE = "par_type";
    private static final String MASTER_TYPE = "CL";
    /**
     * APPROVE is passed as the option extra when the detail screen is opened.
     */
    private static final String APPROVE = "approve",
            EDIT = "edit";
    public static final String VIEW = "view";
    public static final String OPTION = "option";
    private static final String REF_NO = "par_id";
    FloatingActionButton mBtnAddMaterial;

    C_9999_52_Session session;
    private TextView txtSupplierHead;
    private static final String ADD = "add";
    /**
     * BATCH_ID holds the same string as REF_NO, so both read and write the par_id field of a row.
     */
    private static final String BATCH_ID = REF_NO;
    /**
     * Keys of each row map shown in the list; REPORTED_BY reads par_status and REPORTED_DATE reads
     * par_dname.
     */
    private String PROJECT_NO = "par_code",
            REPORTED_BY = "par_status", REPORTED_DATE = "par_dname",REMARK = "par_remarks";
    /**
     * par_id of the row last tapped for approve or reject; written in the click listener and read
     * when the reply message is handled.
     */
    private String strBatchId;
    /**
     * Set by processResponse just before message 1 is sent, then read by getJsonValues inside the
     * handler.
     */
    private JSONArray jsonArray;
    private ProgressDialog pDialog;
    /**
     * The adapter holds this same list instance; getJsonValues clears and refills it in place, and
     * removeRow shrinks it after approve or reject.
     */
    private ArrayList<HashMap<String,String>> hashval;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;

    /**
     * Message codes: 0 for no usable reply, 1 for the list being ready, 2 for approve done, 3 for
     * reject done, and 99 for a server error whose text travels in the bundle under "error".
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Messages that arrive after the fragment has lost its activity or view are dropped,
            // since the dialogs and adapter need both.
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues returns hashval itself, so setChanged points the adapter at the
                // list it already holds and then refreshes it.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2){
                pDialog.dismiss();
                // Removes the row by the par_id remembered when approve was tapped, since the list
                // may have been reloaded since; strBatchId is a shared field, so a second tap
                // before this reply arrives overwrites it.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                // The par_id is shown through getRefNo, so "PAR12340056" appears as "1234/56".
                String message = "Client Record\n Client has been approved successfully with Ref No:"+getRefNo(strBatchId);

                showDialog(message);
            } else if (msg.what == 3){
                pDialog.dismiss();
                // Same removal as the approve branch, triggered by the reject reply.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Client Record\n Client has been rejected successfully with Ref No:"+getRefNo(strBatchId);

                showDialog(message);
            } else if (msg.what == 99) {
                // The error text was copied into the bundle by processResponse for status "02".
                pDialog.dismiss();
                Bundle bundle_result = msg.getData();
                String message = bundle_result.getString("error");

                showDialog(message);
            }
        }
    };


    public C_2120_63_Client() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_approval_listing, container, false);

        // Not cancelable, so only the handler, onPause or hideProgressDialog clears it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Client-Approval (Listing)");
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the very list that getJsonValues and removeRow later change.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);



        serviceManager = C_9999_60_Service_Manager.getInstance();
        // Passed to every syncProcess call, so all replies come back to processResponse.
        consumer = this;


        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        // The session context is refreshed here, again on every scroll and again on back.
        session.setContext(getActivity());



        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        // The add button in the shared layout is hidden because this screen only lists.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                C_9999_52_Session.check();
                session.setContext(getActivity());


            }
        });


        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK ) {

                        C_9999_52_Session.check();
                        session.setContext(getActivity());

                        // Returning true consumes the back key, so the activity does not also
                        // handle it after the menu list replaces this fragment.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.containerView, new C_2050_51_Menu_List())
                                .commit();
                        return true;
                    }
                }
                return false;
            }
        });

        return v;
    }


    @Override
    public void processResponse(JSONObject resultRes, String serviceCode) {
        try {
            if(resultRes != null) {

                String status = resultRes.getString("status");
                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {

                        // Stored before the message is sent, so the handler can read it when the
                        // message is processed.
                        jsonArray = resultRes.getJSONArray("result");

                        handler.sendEmptyMessage(1);

                    }   else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }

                } else if (status.contentEquals("01")) {

                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // An empty array makes message 1 clear the list, so the screen shows no
                        // rows instead of the old ones.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else if (status.contentEquals("02")) {
                    String error = resultRes.getString("error");

                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);

                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);

                    handler.sendMessage(msg);

                } else {
                    handler.sendEmptyMessage(0);
                }
            } else{
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }

    }


    /**
     * Builds a map from an array of two-element arrays, using element 0 as key and element 1 as
     * value. A malformed pair is skipped after its stack trace is printed. With a duplicate key
     * the later pair wins, so [["a","x"],["a","y"]] gives {a=y}.
     */
    private HashMap<String,String> converthash(JSONArray a){
        HashMap<String,String> hashMap=new HashMap<String, String>();
        for(int i=0;i<a.length();i++){
            JSONArray pair;
            try {
                pair = a.getJSONArray(i);
                hashMap.put(pair.getString(0),pair.getString(1));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        return hashMap;
    }




    /**
     * Clears hashval and adds one map per JSON object, with every value read through getString so
     * numbers become text. A JSONException ends the loop, which keeps the rows already added.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = (JSONObject) jsonArray.get(i);
                Iterator<String> keysItr = json_data.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = json_data.getString(key);
                    map.put(key, value);
                }

                hashval.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }


    /**
     * The check keeps an already showing dialog from being shown a second time.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            // hide keeps the dialog object for reuse, unlike dismiss in onPause and the handler.
            pDialog.hide();
        }
    }

    /**
     * Runs on every resume, so coming back from the detail screen reloads the list from the
     * server.
     */
    @Override
    public void onResume() {
        super.onResume();

        showProgressDialog();

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The listing call sends only par_type "CL"; the reply lands in processResponse under
        // SERVICE_APPROVAL_LIST.
        serviceManager.syncProcess(consumer, C_2120_63_Client.SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestObj.toString(),Request.Method.GET);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog here keeps it from outliving the paused screen; a reply that arrives
        // later still dismisses it safely.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Caches the row's text views and its reject, view and approve icons.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cDelete, cView, cSubmit;

        cMaterialHolder(View itemView) {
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
     * The listeners below call the fragment's showProgressDialog, so the dialog they show is the
     * fragment's own, which the handler dismisses.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        TextView messageText = null;
        Context context;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        cMaterialHolder cMaterialHolderClass;
        private ProgressDialog pDialog;


        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context activity) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = activity;
            pDialog = new ProgressDialog(this.context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

        }

        /**
         * Swaps in the given list, then refreshes through the fragment's cMaterialAdapterr field,
         * which refers to this adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> listdata) {
            cMaterialArrayList = listdata;
            cMaterialAdapterr.notifyDataSetChanged();
        }


        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.clabourapprdata,null);
            cMaterialHolderClass = new cMaterialHolder(itemView);

            return cMaterialHolderClass;
        }

        /**
         * Each listener looks up its row by the position captured at bind time, at the moment it
         * is tapped.
         */
        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);

            // getRefNo expects a par_id of the form "PAR" plus four characters plus a number, and
            // throws otherwise.
            holder.cBatchID.setText(getRefNo(rowMap.get(REF_NO)));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REMARK));

                // The reject icon sends SERVICE_REJECT with only the row's par_id. Without a
                // network it shows a dialog and sends no request.
                holder.cDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(serviceManager.haveNetworkConnection(context)){
                            JSONObject requestObj = new JSONObject();
                            try {
                                // Stored in the shared field so the reject reply can remove this
                                // row and report its reference.
                                strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                                showProgressDialog();

                                requestObj.put(BATCH_ID, strBatchId);
                               serviceManager.syncProcess(consumer, C_2120_63_Client.SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestObj.toString(),Request.Method.GET);

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }else{
                            showDialog("Network is not available");
                        }


                    }
                });


                holder.cView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the detail activity in approve mode with the row's par_id and
                        // par_type "CL". Because BATCH_ID is "par_id", the later put writes the
                        // same extra again with the same value.
                        Intent intent = new Intent(context, C_9999_61_Client.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(OPTION, APPROVE);
                        intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        intent.putExtra(PAR_TYPE, MASTER_TYPE);
                        intent.putExtra("par_id", cMaterialArrayList.get(position).get(REF_NO));


                        context.startActivity(intent);
                    }
                });


                // The approve icon mirrors the reject icon but sends SERVICE_APPROVE, which leads
                // to handler message 2.
                holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(serviceManager.haveNetworkConnection(context)){

                            JSONObject requestObj = new JSONObject();
                            try {
                                // Written before the request goes out, so the approve reply can
                                // find this row by its par_id.
                                strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                                showProgressDialog();

                                requestObj.put(BATCH_ID, strBatchId);
                                serviceManager.syncProcess(consumer, C_2120_63_Client.SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestObj.toString(),Request.Method.GET);

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }else{
                            showDialog("Network is not available");
                        }


                    }
                });

        }

        @Override
        public int getItemCount() {
            // Reflects the list last passed to the constructor or setChanged.
            return cMaterialArrayList.size();
        }
    }


    /**
     * builder.show() creates and shows the dialog. The message view exists only after that, which
     * is why the centering comes after it. The later show() is called on a dialog that is already
     * showing.
     */
    private void showDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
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

    /**
     * Strips every "PAR", takes the first four characters as the prefix and parses the rest as an
     * int, which drops leading zeros. For example "PAR12340056" becomes "1234/56". A null input, a
     * remainder shorter than four characters or a non-numeric tail throws.
     */
    private String getRefNo(String refno){

        String finalValue = refno.replace("PAR", "");


        String reportPrefix,reportingYear = finalValue.substring(0, 4);
        int refNumber = Integer.parseInt(finalValue.substring(4));
        reportPrefix = reportingYear+"/"+String.valueOf(refNumber);

        return reportPrefix;



    }

}
