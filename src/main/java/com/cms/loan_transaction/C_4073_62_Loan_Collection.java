/*
 * Shows a scrolling list of loan collection records that it fetches from a remote service. Each
 * time the fragment resumes, it shows a progress dialog and requests the partner list first.
 * processResponse turns each service reply into a numbered message for handler, which runs the
 * next step on the handler's thread. Partner message 20 builds an id-to-name map and then requests
 * the record list. List message 1 flattens the records into string maps and hands them to
 * cMaterialAdapter. The adapter draws each row, swaps the partner id for a name using that map,
 * and opens C_4073_51_Loan_Collection in edit or view mode for the tapped row.
 */
package com.cms.loan_transaction;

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

public class C_4073_62_Loan_Collection extends Fragment implements C_9999_60_Service_Manager.IResultProcess{
    RecyclerView recyclerView;
    FloatingActionButton mBtnAddMaterial;
    cMaterialAdapter cMaterialAdapterr;
    C_9999_57_Common_Utils commonUtils;
    C_9999_52_Session session;
    /**
     * Keys read from each record map in onBindViewHolder. Go by the values, not the names: REMARK
     * holds the amount key and fills the Amount column, and REPORTED_BY holds the partner id shown
     * under Client.
     */
    private String PROJECT_NO = "lon_code";
    private String REPORTED_BY = "lon_par_id";
    private String REPORTED_DATE = "lrp_period";
    private String REMARK = "lrp_amt";
    private String MAT_STATUS = "lrp_status";
    private int positionIndex;
    /**
     * Row keys that are also used as intent extra names, so C_4073_51_Loan_Collection receives the
     * row's lrp_id under "lrp_id" and its ref_no under "ref_no".
     */
    private static final String REF_NO = "ref_no";
    private static final String BATCH_ID = "lrp_id";
    /**
     * Values for the OPTION extra, which tell C_4073_51_Loan_Collection whether to add, edit or
     * view a record.
     */
    public static final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";


    /**
     * jsonArray holds the last record list and partnerJsonArray the last partner list.
     * processResponse writes them before it posts messages 1 and 20, which read them.
     */
    private JSONArray jsonArray, partnerJsonArray;
    /**
     * Partner id to partner name, rebuilt on each message 20 and read by the adapter when it fills
     * the Client column.
     */
    private HashMap<String, String> hashPartner;
    /**
     * The same list object is passed to the adapter in onCreateView and is refilled in place by
     * getJsonValues.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private ProgressDialog pDialog; // Progress dialog
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Service codes that processResponse compares against serviceCode to decide which handler
     * message to send.
     */
    public static final String SERVICE_LIST = "407312", SERVICE_SUBMIT = "407319",
            SERVICE_PARTNER_LIST = "206008", SERVICE_DELETE = "407307";
    private String strBatchId;

private  TextView txtSupplierHead;



    /**
     * Message codes: 0 means no usable reply, 1 means records loaded, 2 and 3 mean submit or
     * delete succeeded, 20 means partners loaded, and 99 means a server error whose text is in the
     * "error" data. Every code except 20 dismisses the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity, and showDialog needs
            // getActivity(), so such messages are dropped.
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
            }
            else if(msg.what==2){
                pDialog.dismiss();
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String message="Loan Collection Record\n Loan Collection has been submitted successfully with Ref. No:"+ commonUtils.getRefNo(strBatchId);
                showDialog(message);
            } else if(msg.what==3){
                pDialog.dismiss();
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String message="Loan Collection Record\n Loan Collection has been deleted successfully with Ref. No:"+ commonUtils.getRefNo(strBatchId);
                showDialog(message);
            } else if(msg.what == 20){
                // The partner map is built before the list request goes out, so names are ready
                // when the rows bind. The dialog stays up until message 1, 0 or 99 dismisses it.
                hashPartner = converthash(partnerJsonArray);
                getDetails();

                showProgressDialog();
            }else if(msg.what == 99){
                pDialog.dismiss();
                String error = msg.getData().getString("error");
                showDialog(error);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a shared listing layout, so the column headers are relabelled further down.
        View view = inflater.inflate(R.layout.projects_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Collection (Listing)");
        // Must exist before the adapter is built, because the adapter keeps this same list
        // reference.
        hashval = new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new C_4073_62_Loan_Collection.cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();

        session = C_9999_52_Session.getInstance();
        // The session is checked and its context reset here and again before each user action in
        // this fragment.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        hashPartner = new HashMap<>();

        ((TextView) view.findViewById(R.id.cReported_Date)).setText("Period");
        ((TextView) view.findViewById(R.id.cProject_NO)).setText("Code");
        ((TextView) view.findViewById(R.id.cRemark)).setText("Client");
        ((TextView) view.findViewById(R.id.cVendor_Nam)).setText("Amount");

        mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Session
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Opens the entry screen in add mode without a batch id or ref no.
                Intent intent = new Intent(getActivity(), C_4073_51_Loan_Collection.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);

            }
        });

        mBtnAddMaterial.hide();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Session
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });
        // The root view must be focusable and focused to receive the back key through its
        // OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled. Returning true consumes the back press so the
                // activity does not also act on it, and the menu fragment replaces this screen
                // instead.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //Session
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void processResponse(JSONObject resultSet, String serviceCode) {
        if (resultSet != null) {
            try {
                String responseCode = resultSet.getString("status");
                if (responseCode.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = resultSet.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if(serviceCode.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(2);
                    } else if(serviceCode.contentEquals(SERVICE_DELETE)){
                        handler.sendEmptyMessage(3);
                    } else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = resultSet.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (responseCode.contentEquals("01")) {

                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // An empty array makes getJsonValues clear the list, so the screen shows
                        // no rows rather than stale ones.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (responseCode.contentEquals("02")) {
                    String strError = resultSet.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", strError);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(data);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Expects each element to be a two-item array [id, name]. For example, [["P1","A"],["P2","B"]]
     * gives {P1=A, P2=B}. Malformed elements are logged and skipped, and a repeated id keeps the
     * last name seen.
     */
    private HashMap<String, String> converthash(JSONArray partnerJsonArray) {
        HashMap<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < partnerJsonArray.length(); i++) {
            try {
                JSONArray jsonArray = partnerJsonArray.getJSONArray(i);
                p.put(jsonArray.getString(0), jsonArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Clears hashval, then copies every key of each record object as a string. getString converts
     * numbers, so {"lrp_amt":500} becomes lrp_amt="500". If one element fails to parse, the loop
     * stops but the rows already added stay.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, jsonObject.getString(key));
                }

                hashval.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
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

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        getPartnerList();

    }

    /**
     * Requests the record list with no data payload. The reply comes back through processResponse
     * as SERVICE_LIST.
     */
    private void getDetails() {
        int iKey = 0;
        String strCommandId = "RRR";
        String strCredentials = C_9999_60_Service_Manager.CREDENTIALS.toString();
        String strData = null;
        serviceManager.syncProcess(consumer, SERVICE_LIST, strCommandId, strCredentials, strData, iKey);
    }

    /**
     * Requests every partner by sending {"type":"All"} as a GET. The returned 0 is constant and
     * the caller ignores it.
     */
    private int getPartnerList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strData = jsonObject.toString();
        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), strData, Request.Method.GET);

        return 0;
    }

    /**
     * Builds a modal dialog with a single Ok button that closes it. Callers include handler
     * messages 0, 2, 3 and 99 and the placeholder row buttons.
     */
    private void showDialog(String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        AlertDialog alertDialog = alertDialogBuilder
                .setMessage(str)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close the dialog
                                dialog.cancel();
                            }
                        }).show();
        // The message TextView can only be looked up after show(), because the dialog builds its
        // content view then. That is why centring comes after the first show().
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        // show it
        alertDialog.show();
    }


    /**
     * Holds the five text columns and four action icons of one row from client_list_item.
     * cVendor_Name is bound to the view with id cVendor_Nam.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {

        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cDelete, cEdit, cView, cSubmit;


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
     * Adapts the list of record maps to rows. It reads the outer fragment's hashPartner and key
     * constants and calls its showDialog.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<C_4073_62_Loan_Collection.cMaterialHolder> {

        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        TextView messageText = null;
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
         * Swaps in the new list and redraws through the outer cMaterialAdapterr field, which is
         * this same adapter instance.
         */
        public void setChanged(ArrayList<HashMap<String, String>> rowList) {
            this.cMaterialArrayList = rowList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public C_4073_62_Loan_Collection.cMaterialHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(final cMaterialHolder holder, final int position) {
            // Columns are filled as follows: ref_no goes to cBatchID, lon_code to Code, lrp_amt to
            // Amount, lrp_period to Period, and the partner to Client.
            HashMap<String, String> resultp = cMaterialArrayList.get(position);
            holder.cBatchID.setText(resultp.get(REF_NO));
            holder.cProject_NO.setText(resultp.get(PROJECT_NO));
            holder.cVendor_Name.setText(resultp.get(REMARK));
            String strDate = resultp.get(REPORTED_DATE);
            // Missing, empty or "0000-00-00" periods show as blank, so a zero date never appears
            // in the Period column.
            if (strDate != null && strDate.length() > 0 && !strDate.contentEquals("0000-00-00")) {
                holder.cReported_Date.setText(strDate);
            } else {
                holder.cReported_Date.setText("");
            }
            String strReportedBy = resultp.get(REPORTED_BY);
            // The partner id is shown as is when the map has no entry for it, for example when the
            // partner list came back empty under status "01".
            if (hashPartner.containsKey(strReportedBy)) {
                strReportedBy = hashPartner.get(strReportedBy);
            }
            holder.cRemark.setText(strReportedBy);
            // Every row must carry lrp_status, because contentEquals is called on it directly.
            // Statuses NR, ER, DR and PR get black text, and any other status gets white.
            String strStatus = resultp.get(MAT_STATUS);
            if (strStatus.contentEquals("NR") || strStatus.contentEquals("ER") || strStatus.contentEquals("DR") || strStatus.contentEquals("PR")) {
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
            // Delete and submit show only an informational message and send no request.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("Will be enabled in future");
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the entry screen in edit mode with the row's lrp_id and ref_no.
                    // position is the one captured when this row was bound.
                    Intent intent = new Intent(context, C_4073_51_Loan_Collection.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as edit but in view mode.
                    Intent intent = new Intent(context, C_4073_51_Loan_Collection.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("Will be enabled in future");
                }
            });
        }

        @Override
        public int getItemCount() {

            return (cMaterialArrayList.size());

        }
    }

}
