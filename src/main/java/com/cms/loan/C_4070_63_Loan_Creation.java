/*
 * Lists loan records awaiting approval and lets the user approve or reject each one. Each resume
 * first requests the partner list, and that reply then triggers the listing request, so the
 * partner-id-to-name map is ready before any rows are bound. Every service reply enters through
 * processResponse, which turns it into a numeric Handler message (0, 1, 2, 3, 20 or 99). The
 * handler then updates the shared row list, the adapter and the progress dialog. An approve or
 * reject tap stores the row's lon_id in a field, and the handler reads it back when the reply
 * arrives to drop the row with that id and report the result.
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
 * The service manager calls processResponse on this fragment because the fragment implements
 * IResultProcess and passes itself as the consumer on every syncProcess call.
 */
public class C_4070_63_Loan_Creation extends Fragment implements C_9999_60_Service_Manager.IResultProcess{


    C_9999_57_Common_Utils commonUtils;
    FloatingActionButton mBtnAddMaterial;
    RecyclerView recyclerView;
    /**
     * This is the same list object handed to the adapter in onCreateView. getJsonValues clears and
     * refills it in place, so the adapter and this field never point to different lists.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Set by the approve or reject tap just before the request goes out. The handler removes that
     * row by it and reads it for the Ref No in the success message.
     */
    private String strBatchId;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private ProgressDialog pDialog;

    C_4070_63_Loan_Creation.cMaterialAdapter cMaterialAdapterr;
    C_9999_52_Session session;

    /**
     * Used three ways: as the row-map key, as the request JSON key and as the intent extra key.
     */
    private static final String BATCH_ID = "lon_id";
    private static final String REF_NO = "ref_no";
    /**
     * The field names do not match what they hold. PROJECT_NO fills the Code column, REPORTED_BY
     * holds the party id shown under Client, REPORTED_DATE fills Book Dt, and REMARK holds the
     * amount shown under the Amount column.
     */
    private String PROJECT_NO = "lon_code";
    private String REPORTED_BY = "lon_par_id";
    private String REPORTED_DATE = "lon_book_dt";
    private String REMARK = "lon_amt";
    private TextView txtSupplierHead;

    public static final String OPTION = "option";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String APPROVE = "approve";

    private static final String ADD = "add";
    /**
     * Codes that processResponse compares against the serviceCode it receives, to decide which
     * handler message to send.
     */
    private static final String SERVICE_APPROVAL_LIST = "407013";
    private static final String SERVICE_APPROVE = "407020";
    private static final String SERVICE_REJECT = "407024";
    private JSONArray jsonArray;

    public static final String SERVICE_PARTNER_LIST = "206008";
    /**
     * Filled from the partner-list reply. converthash expects each element to be a two-item array
     * of id and name.
     */
    private JSONArray partnerJsonArray;
    private HashMap<String, String> hashPartner;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shared approval-listing layout is reused here. Its header captions are relabelled
        // further down to suit loan fields.
        View view = inflater.inflate(R.layout.project_approval_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Loan Creation-Approval (Listing)");

        // This list must exist before the adapter is built, because the adapter keeps a reference
        // to this exact list.
        hashval = new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager =  C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils =new C_9999_57_Common_Utils();

        // The session check runs here and again on every scroll and on the back key.
        session=C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        hashPartner = new HashMap<>();

        ((TextView)view.findViewById(R.id.cReported_Date)).setText("Book Dt");
        ((TextView)view.findViewById(R.id.cProject_NO)).setText("Code");
        ((TextView)view.findViewById(R.id.cRemark)).setText("Client");
        ((TextView)view.findViewById(R.id.cVendor_Nam)).setText("Amount");

        mBtnAddMaterial=(FloatingActionButton)view.findViewById(R.id.mBtnAddLabour);
        // The add button is hidden because this screen only approves or rejects existing records.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back is consumed here and replaces this fragment with the menu list, not
                        // the previous screen.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });

        return view;

    }
    /**
     * Routes each reply by its status. "00" is success. For the two list services, "01" means an
     * empty result and is stored as an empty array; for other services it means no response. "02"
     * carries server error text. Any other status, a null reply or any exception (such as a
     * missing status key) sends message 0. Example: status "01" for 407013 stores an empty
     * jsonArray and sends message 1. getJsonValues then clears hashval and the list shows zero
     * rows.
     */
    @Override
    public void processResponse(JSONObject resultObj, String serviceCode) {
        if (resultObj != null) {
            try {
                String str_status = resultObj.getString("status");
                if (str_status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = resultObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceCode.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = resultObj.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (str_status.contentEquals("01")) {

                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);

                    } else if (serviceCode.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);

                    } else
                        handler.sendEmptyMessage(0);
                } else if (str_status.contentEquals("02")) {

                    String errormsg = resultObj.getString("error");
                    Bundle msg = new Bundle();
                    msg.putString("error", errormsg);

                    // The error text travels in the message's Bundle so that case 99 can show it.
                    Message message = new Message();
                    message.what = 99;
                    message.setData(msg);
                    handler.sendMessage(message);
                }
                else
                    handler.sendEmptyMessage(0);
            } catch (Exception je) {
                je.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }

    }



    /**
     * Every branch except 20 dismisses the shared progress dialog, which stays up for the listing
     * reply. 0 shows "No response", 1 rebuilds the
     * rows, 2 and 3 remove the acted-on row, 20 stores partners and requests the listing, and 99
     * shows the server error.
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
                // getJsonValues returns hashval itself, so the reassignment keeps the same list
                // object.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            }else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row by the lon_id stored by the tap, since the list may have been
                // reloaded since. notifyDataSetChanged rebinds every row, so the positions
                // captured in each row's listeners match the shortened list again.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The Ref No is derived from the stored lon_id, not taken from the reply.
                String message = "Loan Creation Record\n Loan Creation has been approved successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
                showDialog(message);
            }
            else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Loan Creation Record\n Loan Creation has been rejected successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
                showDialog(message);

            }else if (msg.what == 20) {

                // The map must be built before getDetails runs, so that rows bound from the
                // listing reply can show partner names instead of ids.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                showProgressDialog();

            }  else if (msg.what == 99) {
                pDialog.dismiss();
                String message = msg.getData().getString("error");
                showDialog(message);
            }
            }
    };

    /**
     * Element i must be an array whose items 0 and 1 become key and value. An element that fails
     * to parse is skipped, and a repeated key keeps the later value. Example: [["P1","Partner
     * A"],["P2","Partner B"]] becomes {P1=Partner A, P2=Partner B}.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray respon = null;
            try {
                respon = jsonArray.getJSONArray(i);
                hashMap.put(respon.getString(0), respon.getString(1));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }


        return hashMap;

    }


    /**
     * Flattens each reply object into a string map with every key and value read through
     * getString. A JSONException stops the loop, so the rows parsed before the bad element are
     * kept. The method both mutates and returns hashval.
     */
    private ArrayList<HashMap<String, String>> getJsonValues()
    {


        // Clearing first means a repeated listing reply replaces the old rows instead of adding to
        // them.
        hashval.clear();
        HashMap<String, String> catMap;

        JSONObject rowMap;
        Iterator<String> iter;
        String key;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                catMap = new HashMap<String, String>();
                rowMap = (JSONObject) jsonArray.get(i);
                iter = rowMap.keys();
                while (iter.hasNext()) {
                    key = iter.next();
                    catMap.put(key, rowMap.getString(key));
                }
                hashval.add(catMap);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }


    private void showProgressDialog() {

        // This guard stops show from being called again when a second request starts while the
        // dialog is still up.
        if (pDialog.isShowing())
            return;

        pDialog.show();
    }


    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Runs on every resume, so returning from the detail screen reloads both partners and listing.
     * The request body is {"type":"All"}, and the chain continues through handler case 20.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject partnerRequest = new JSONObject();
        try {
            partnerRequest.put("type","All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), partnerRequest.toString(),Request.Method.GET);

    }

    /**
     * The listing request sends a null body. Its reply arrives as handler message 1.
     */
    private void getDetails() {

        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), null,Request.Method.GET);
    }

    /**
     * Sends the same partner-list request as onResume and always returns 0.
     */
    private int getPartnerList() {
        JSONObject partnerRequest = new JSONObject();
        try {
            partnerRequest.put("type","All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), partnerRequest.toString(),Request.Method.GET);

        return 0;
    }

    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        });
        // The message TextView exists only after the dialog is shown, so it is looked up after
        // builder.show() and then centred.
        AlertDialog alert11 = builder.show();
        TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();
    }

    /**
     * Holds the row's text fields and its three action icons: reject (btndelete), view (btnView)
     * and approve (btnSubmit).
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

        cMaterialHolder(View view) {
            super(view);

            cBatchID = (TextView) view.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) view.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) view.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) view.findViewById(R.id.cReported_Date);
            cRemark=(TextView)view.findViewById(R.id.cRemark);
            cDelete=(ImageView)view.findViewById(R.id.btndelete);
            cView=(ImageView)view.findViewById(R.id.btnView);
            cSubmit=(ImageView)view.findViewById(R.id.btnSubmit);


        }
    }

    /**
     * Binds rows from cMaterialArrayList and wires each row's action icons to the outer fragment's
     * service calls and shared fields.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<C_4070_63_Loan_Creation.cMaterialHolder> {

        TextView messageText = null;
        C_4070_63_Loan_Creation.cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        private ProgressDialog pDialog;


        public cMaterialAdapter(ArrayList<HashMap<String, String>> Materialarraylist, Context ctx) {
            cMaterialArrayList = Materialarraylist;
            context = ctx;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }


        /**
         * Swaps in the new list, then notifies through the outer cMaterialAdapterr field, which
         * refers to this adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> Labourarraylist) {
            cMaterialArrayList = Labourarraylist;
            cMaterialAdapterr.notifyDataSetChanged();
        }


        @Override
        public C_4070_63_Loan_Creation.cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row layout is inflated without a parent.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new C_4070_63_Loan_Creation.cMaterialHolder(itemView);
            return cMaterialHolderClass;

        }

        @Override
        public void onBindViewHolder(final C_4070_63_Loan_Creation.cMaterialHolder holder, final int position) {

            // The position is captured per bind. Each click looks up the row at that position only
            // when the tap happens, which relies on the rebinds that follow each data change.
            final HashMap<String, String> hash = cMaterialArrayList.get(position);

            holder.cBatchID.setText(hash.get(REF_NO));

            holder.cProject_NO.setText(hash.get(PROJECT_NO));

            holder.cVendor_Name.setText(hash.get(REMARK));

            String date = hash.get(REPORTED_DATE);
            // A null, empty or "0000-00-00" booking date is shown as blank text. Any other value
            // is shown as it arrives.
            if (date != null && date.length() > 0 && !date.contentEquals("0000-00-00")) {
                holder.cReported_Date.setText(date);
            } else {
                holder.cReported_Date.setText("");
            }

            String reportedBy = hash.get(REPORTED_BY);

            // Replaces the party id with its partner name when the map has it; otherwise the raw
            // id is shown. Example: lon_par_id "P1" with P1 mapped to "Partner A" shows "Partner
            // A".
            if (hashPartner.containsKey(reportedBy)) {
                reportedBy = hashPartner.get(reportedBy);

            }
            holder.cRemark.setText(reportedBy);

//      ############## Delete ##############################################

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection no request is sent and only a notice is shown.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject requestData = new JSONObject();
                        try {
                            // The id must be stored before the request is sent, because the
                            // handler removes that row by it when the reply arrives.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            requestData.put(BATCH_ID,strBatchId);

                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR",
                                    C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });

//            ##################### View ######################################

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the loan creation screen in approve mode, passing this row's lon_id
                    // and ref_no under the same keys used in the row map.
                    Intent i = new Intent(context, C_4070_51_Loan_Creation.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, APPROVE);
                    i.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO,cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);
                }
            });

//            #################### Submit ##########################################

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject requestData = new JSONObject();
                        try {
                            // Same order as reject: store the id, show the dialog, then send.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            requestData.put(BATCH_ID,strBatchId);

                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR",
                                    C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);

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
}
