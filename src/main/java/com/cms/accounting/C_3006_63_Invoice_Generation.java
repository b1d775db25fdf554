/*
 * Shows a list of invoice-generation journal entries waiting for approval and lets the user
 * approve, reject or open each one. onResume asks the service manager for the list, and
 * processResponse receives every reply, turning its status and service code into a numbered
 * message. The handler acts on that message by refreshing or trimming the list and showing a
 * dialog. The fragment and its adapter share one ArrayList, hashval, so refills and removals made
 * by the fragment appear once the adapter is notified. An approve or reject tap stores the row's
 * journal id in strBatchId before the request is sent, and the handler reads it back when the
 * reply arrives.
 */
package com.cms.accounting;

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
 * Registers itself as the result consumer of the service manager, so replies for all three service
 * codes below come back through processResponse.
 */
public class C_3006_63_Invoice_Generation extends Fragment implements C_9999_60_Service_Manager.IResultProcess{


    /**
     * Created once in onCreateView over hashval; later list changes reach it through setChanged or
     * notifyDataSetChanged.
     */
    cMaterialAdapter cMaterialAdapterr;
    FloatingActionButton mBtnAddMaterial;
    RecyclerView recyclerView;
    private ProgressDialog pDialog;
    private JSONArray jsonArray;
    /**
     * One map per journal entry, keyed by the response's own field names. The same instance is
     * given to the adapter and is cleared and refilled by getJsonValues rather than replaced.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Each code is sent to syncProcess and compared with the serviceCode handed back, so each
     * reply can be routed to its own handler message.
     */
    private static final String SERVICE_REJECT = "300624";
    private static final String SERVICE_APPROVE = "300620";
    private static final String SERVICE_APPROVAL_LIST = "300613";

    private static final String APPROVE = "approve";
    /**
     * Journal id of the row last tapped for approve or reject. The handler uses it to remove that
     * row and to name it in the confirmation.
     */
    private String strBatchId;

    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    /**
     * Keys into each row map. REF_NO also names the extra passed to the detail screen, and its
     * text matches the request parameter sent on approve and reject.
     */
    private static final String REF_NO="led_jrnl_id";
    private String JRNL_NO="led_jrnl_no";
    private String TRAN_DT="led_book_dt";
    private String ACC_DT="led_acc_dt";
    private String JOURNAL_SRC="led_jrnl_src";



    private TextView txtSupplierHead;

    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header views carry generic ids, so their texts are set here to name the journal
        // columns that each row shows.
        View mview = inflater.inflate(R.layout.client_approval_listing, container,false);
        // Non-cancelable, so the user can't act while a call is pending. It is shown before each
        // request and dismissed in each handler branch.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        commonUtils = new C_9999_57_Common_Utils();
        TextView title=(TextView)mview.findViewById(R.id.cProject_NO);
        title.setText("Journal No");

        TextView txnNo=(TextView)mview.findViewById(R.id.cVendor_Nam);
        txnNo.setText("Tran. Dt");

        TextView txnDt=(TextView)mview.findViewById(R.id.cReported_Date);
        txnDt.setText("Acc. Dt");

        TextView journalSrcHead=(TextView)mview.findViewById(R.id.cRemark);
        journalSrcHead.setText("Journal Src");

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Invoice Generation-Approval (Listing)");
        hashval = new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView)mview.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Receives hashval itself, not a copy, which is why removals made on hashval in the
        // handler show up after notifyDataSetChanged.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // The same check and setContext pair also runs on every scroll event and on the back key.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) mview.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The add button stays hidden on this approval list, which has no add action.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });


        // The root view must be focusable and hold focus for its key listener to receive the back
        // key at all.
        mview.setFocusableInTouchMode(true);
        mview.requestFocus();
        mview.setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( android.view.View v, int keyCode, android.view.KeyEvent event ) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    // Back replaces the container with the menu list fragment instead of popping
                    // the back stack. Returning true consumes the event so the activity does not
                    // handle it as well.
                    if( keyCode == android.view.KeyEvent.KEYCODE_BACK ) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        android.support.v4.app.FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        } );


        return mview;
    }


    @Override
    public void processResponse(JSONObject respObj, String serviceCode)
    {
        // Status 00 routes by service code, and 01 means no data: for the list this becomes an
        // empty array. For example, a 01 reply to 300613 gives an empty jsonArray, then message 1,
        // then getJsonValues clears hashval and adds nothing, leaving zero rows. Status 02
        // forwards the server's error text as message 99. Any other status, a null reply, or an
        // exception while reading falls back to message 0.
        if (respObj != null)
        {
            try
            {
                String resp = respObj.getString("status");
                if (resp.contentEquals("00"))
                {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST) )
                    {
                        // Kept in a field because the handler parses it later, when message 1 is
                        // processed.
                        jsonArray = respObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else if(serviceCode.contentEquals(SERVICE_APPROVE)){
                        handler.sendEmptyMessage(2);
                    }
                    else if(serviceCode.contentEquals(SERVICE_REJECT)){
                        handler.sendEmptyMessage(3);
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (resp.contentEquals("01"))
                {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST))
                    {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (resp.contentEquals("02"))
                {
                    String msg = respObj.getString("error");

                    Bundle data = new Bundle();
                    data.putString("error", msg);
                    // The error text travels in the message's Bundle, since an empty message
                    // carries only its what code.
                    Message message = new Message();
                    message.what = 99;
                    message.setData(data);
                    handler.sendMessage(message);
                }
                else
                {
                    handler.sendEmptyMessage(0);
                }
            }
            catch (Exception ex1)
            {
                ex1.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
        else
        {

            handler.sendEmptyMessage(0);
        }
    }

    // 0: no response, 1: list loaded, 2: approved, 3: rejected, 99: server error
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A reply that arrives after the fragment has left its activity is dropped, since the
            // dialogs below need an activity to build on.
            if (getActivity() == null) {
                return;
            }

            if (message.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (message.what == 1) {
                // getJsonValues refills and returns the same list, so this assignment keeps the
                // fragment and adapter sharing one instance.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (message.what == 2) {
                pDialog.dismiss();

                // Removes by the id saved at tap time, since the list may have been reloaded
                // after the approve or reject request was sent.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String alertMessage = "Invoice Generation Record"+"\n" +
                        " Invoice Generation has been approved successfully "+  "with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(alertMessage);
            } else if (message.what == 3) {
                pDialog.dismiss();

                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String alertMessage = "Invoice Generation Record"+"\n" +
                        " Invoice Generation has been rejected successfully "+  "with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(alertMessage);
            } else if (message.what == 99) {
                pDialog.dismiss();
                String msg = message.getData().getString("error");
                showDialog(msg);
            }
        }
    };

    private HashMap<String, String> converthash(JSONArray data) {
        HashMap<String, String> map = new HashMap<>();
        JSONArray jArray;
        for (int i1 = 0; i1 < data.length(); i1++) {

            try {
                jArray = data.getJSONArray(i1);

                map.put(jArray.getString(0), jArray.getString(1));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Converts every object in jsonArray into a map of all its keys, replacing the rows in place.
     * For a result of [{"led_jrnl_id":"5","led_jrnl_no":"J1"}], the list ends up with one map
     * holding those two entries. A JSONException stops the loop and keeps only the rows added
     * before it.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        // Clearing rather than allocating keeps the adapter pointed at the same list object.
        hashval.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String,String> map = new HashMap<String,String>();
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                Iterator<String> iter = jsonObject.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    String value = jsonObject.getString(key);

                    map.put(key,value);
                }
                hashval.add(map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",hashval.toString());
        return hashval;

    }

    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }
    /**
     * Requests the list on every resume, with an empty JSON body over GET. Rows therefore reload
     * when the user comes back from the detail screen opened by the view button.
     */
    @Override
    public void onResume() {


        super.onResume();
        showProgressDialog();
        JSONObject data = new JSONObject();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(),Request.Method.GET);
    }

    /**
     * Holds one row's views, reusing generic ids. cBatchID shows the formatted journal id;
     * cProject_NO, cVendor_Nam, cReported_Date and cRemark show the journal number, transaction
     * date, accounting date and source.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView aJrnlID, aJrnlNo, aTranDt,aAccDt,aJrnlSrc;
        ImageView cDelete, cView, cSubmit;

        cMaterialHolder(View itemView) {
            super(itemView);
            aJrnlID = (TextView) itemView.findViewById(R.id.cBatchID);
            aJrnlNo = (TextView) itemView.findViewById(R.id.cProject_NO);
            aTranDt = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            aAccDt = (TextView) itemView.findViewById(R.id.cReported_Date);
            aJrnlSrc = (TextView) itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);

        }
    }

    /**
     * Its click listeners reach back into the fragment for serviceManager, consumer, strBatchId,
     * showProgressDialog and showDialog, so the adapter only works as an inner class of this
     * fragment.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        LayoutInflater layoutInflater;
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

        }
        /**
         * Swaps the list reference and redraws every row. In this fragment it is handed the same
         * list it already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();

        }


        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params declared on the row's root in XML are
            // not applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // position is final so that the listeners below can read the row at that position when
            // they are tapped.
            HashMap<String, String> hashmap = cMaterialArrayList.get(position);
            String id= commonUtils.getRefNo(hashmap.get(REF_NO));
            holder.aJrnlID.setText(id);
            holder.aJrnlNo.setText(hashmap.get(JRNL_NO));
            holder.aTranDt.setText(hashmap.get(TRAN_DT));
            holder.aAccDt.setText(hashmap.get(ACC_DT));
            holder.aJrnlSrc.setText(hashmap.get(JOURNAL_SRC));

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                // Delete and Submit both record the row's id in strBatchId before the call; the
                // handler later removes the row with that id and shows it, so a second tap before
                // the reply arrives overwrites the first row's id.
                @Override
                public void onClick(View v) {
                    // Without a connection, nothing is sent and no progress dialog appears; only a
                    // notice is shown.
                    if (serviceManager.haveNetworkConnection(context)) {



                        JSONObject data = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                            // This calls the fragment's showProgressDialog, which shows the
                            // fragment's dialog that the handler dismisses, not the adapter's own
                            // pDialog field.
                            showProgressDialog();

                            data.put("led_jrnl_id", strBatchId);

                            // The delete icon sends the reject code, so a 00 reply becomes message
                            // 3 and the row is removed as rejected.
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(), Request.Method.GET);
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
                public void onClick(View view) {
                    // Opens the detail screen in approve mode for this row, passing its raw
                    // journal id under the led_jrnl_id extra.
                    Intent intent = new Intent(context, C_3006_51_Invoice_Generation.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {



                        JSONObject data = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                            showProgressDialog();

                            data.put("led_jrnl_id", strBatchId);

                            // The submit icon sends the approve code, so a 00 reply becomes
                            // message 2 and the row is removed as approved.
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(), Request.Method.GET);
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
     * Modal alert whose single Ok button only closes it. It needs a live activity, which the
     * handler checks before calling it.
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
        // The message view exists only once the dialog is shown, so it is looked up after
        // builder.show() and then centered.
        TextView txt_msgbox = (TextView) alert.findViewById(android.R.id.message);
        txt_msgbox.setGravity(Gravity.CENTER);


        alert.show();
    }

}
