/*
 * Shows a list of loan disbursement records and lets the user open one to view or edit it. On each
 * resume it first fetches the partner list and builds an id-to-name map from it. Only then does it
 * fetch the listing, so the Client column can show names instead of ids. Service replies arrive in
 * processResponse, which only sorts them by service code and status and posts a numbered message.
 * The Handler then updates the shared row list, the adapter and the dialogs, and the adapter binds
 * each row, colors it by status and opens the disbursement form with a mode extra and the record
 * keys.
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
 * Passes itself as the consumer of every service call it makes, so all replies come back through
 * processResponse.
 */
public class C_4072_62_Disbursement extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Values for the OPTION intent extra; the form screen receives OPTION to know whether it is
     * adding, editing or viewing a record.
     */
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    public static final String VIEW = "view";
    public static final String OPTION = "option";

    /**
     * Listing rows, one map per record keyed by the JSON field names of the reply; the adapter is
     * built on this same list object, and getJsonValues refills it in place.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private JSONArray jsonArray;
    private JSONArray partnerJsonArray;
    /**
     * Partner id to partner name, used to show a name in the Client column; it stays empty until
     * message 20, so rows bound earlier show the raw id.
     */
    private HashMap<String, String> hashPartner;

    /**
     * Service codes handed to the service manager and handed back to processResponse as
     * serviceCode, which picks the branch for each reply.
     */
    public final static String SERVICE_SUBMIT = "407219";
    public final static String SERVICE_LIST = "407212";
    public final static String SERVICE_DELETE = "407207";
    public final static String SERVICE_PARTNER_LIST = "206008";

    /**
     * Keys into each row map, whose names differ from what they show: lon_par_id fills the Client
     * column, lon_amt the Amount column and lon_book_dt the Book Dt column.
     */
    private String REPORTED_BY = "lon_par_id";
    private String PROJECT_NO = "lon_code";
    private String REPORTED_DATE = "lon_book_dt";
    private String REMARK = "lon_amt";
    private String MAT_STATUS = "lon_status";
    /**
     * Used both as row map keys and as the extra names on the intent to the form screen.
     */
    private static final String BATCH_ID = "lon_id";
    private static final String REF_NO = "ref_no";
    RecyclerView recyclerView; // Declaring RecyclerView
    FloatingActionButton mBtnAddMaterial;

    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Row index and record id read by message 2 and 3 to drop the row and build the confirmation
     * text.
     */
    private int positionIndex;
    private String strBatchId;
    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;
    private TextView txtSupplierHead;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.projects_listing, container, false);
        // Not cancelable, so the user cannot touch the list while a request runs; onResume shows
        // it and the Handler dismisses it.
        pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Disbursement (Listing)");


        // Created before the adapter so the adapter and getJsonValues work on the same list.
        hashval = new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session = C_9999_52_Session.getInstance();
        // Each user action below repeats this check-and-set-context pair before doing its own
        // work.
        session.check();

        session.setContext(getActivity());
        hashPartner = new HashMap<String, String>();


        // Relabels the header row through the same view ids that onBindViewHolder fills per row,
        // so cVendor_Nam carries Amount and cRemark carries Client.
        TextView txtheadBatchId = (TextView) view.findViewById(R.id.cReported_Date);
        txtheadBatchId.setText("Book Dt");

        TextView txtProjectNo = (TextView) view.findViewById(R.id.cProject_NO);
        txtProjectNo.setText("Code");

        TextView txtReportedBy = (TextView) view.findViewById(R.id.cRemark);
        txtReportedBy.setText("Client");

        TextView txtreportedDate = (TextView) view.findViewById(R.id.cVendor_Nam);
        txtreportedDate.setText("Amount");


        mBtnAddMaterial=(FloatingActionButton)view.findViewById(R.id.mBtnAddLabour);
        // Opens the form in ADD mode with no record keys attached.
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());
                Intent i = new Intent(getActivity(),C_4072_51_Disbursement.class);
                i.putExtra(C_4072_62_Disbursement.OPTION, C_4072_62_Disbursement.ADD);
                startActivity(i);
            }
        });
        mBtnAddMaterial.hide();

        // Add the scroll listener


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                session.check();
                session.setContext(getActivity());
            }
        });



        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on ACTION_DOWN so one press does not replace the fragment twice, and
                // returns true so the activity does not also handle it.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    session.check();
                    session.setContext(getActivity());
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();                  return true;
                }
                return false;
            }
        } );



        return view;
    }

    /**
     * Sorts replies by status: "00" stores the result array and posts a message per service; "01"
     * means no data, and for listing and partner requests an empty array is stored so the normal
     * path runs with zero rows. For example, an empty partner reply still reaches message 20 and
     * so still triggers the listing request. "02" forwards the server's error text as message 99,
     * and any other status, a null reply or a parse exception posts 0.
     */
    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            try {
                String statusCode = response.getString("status");
                if (statusCode.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals((SERVICE_SUBMIT))) {

                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals((SERVICE_DELETE))) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceCode.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (statusCode.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // An empty array makes message 1 clear the list instead of keeping old
                        // rows.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals((SERVICE_PARTNER_LIST))) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (statusCode.contentEquals("02")) {
                    String msg = response.getString("error");
                    Bundle errBun = new Bundle();
                    errBun.putString("error", msg);
                    // A Bundle is needed because an empty message can carry only its code, not the
                    // error text.
                    Message msgObj = new Message();
                    msgObj.what = 99;
                    msgObj.setData(errBun);
                    handler.sendMessage(msgObj);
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
     * Message codes: 0 no response, 1 list loaded, 2 submitted, 3 deleted, 20 partners loaded, 99
     * server error text. Every branch except 20, which keeps it up for the listing reply, dismisses
     * the progress dialog, so a failed call does not leave the screen blocked behind it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, since the
            // dialogs and resources need the activity.
            if (getActivity() == null) {
                return;
            }

            if (msg.what == 0) {

                pDialog.dismiss();
                String mess = "No response";
                showDialog(mess);
            } else if (msg.what == 1) {

                // Rebuilds the shared row list from jsonArray, then hands it to the adapter so the
                // RecyclerView redraws.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row at positionIndex before notifying, so the list shrinks without a
                // new listing request.
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String strMSG = "Disbursement Record\n Disbursement has been submitted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strMSG);
            } else if (msg.what == 3) {

                pDialog.dismiss();
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String strMSG = "Disbursement Record\n Disbursement has been deleted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strMSG);
            } else if (msg.what == 20) {
                // Second step of the load chain: build the name map, request the listing and keep
                // the progress dialog up until message 1 or an error arrives.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                showProgressDialog();
            } else if (msg.what == 99) {

                pDialog.dismiss();
                String strErr = msg.getData().getString("error");
                showDialog(strErr);
            }
        }
    };

    /**
     * Each partner entry is an inner array of id then name, e.g. an entry ["12","Alpha"] maps "12"
     * to "Alpha". An entry that fails to parse is skipped, and a repeated id keeps the later name.
     */
    private HashMap<String, String> converthash(JSONArray partnerJsonArray2) {
        HashMap<String, String> hashVal = new HashMap<String, String>();

        for (int i = 0; i < partnerJsonArray2.length(); i++) {
            JSONArray jsonValData;

            try {
                jsonValData = partnerJsonArray2.getJSONArray(i);
                hashVal.put(jsonValData.getString(0), jsonValData.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return hashVal;
    }

    /**
     * Clears and refills the shared list in place, turning each JSON object into a map with every
     * key's value as a string. A JSONException stops the loop, so rows parsed before the bad one
     * are kept.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            for (int index = 0; index < jsonArray.length(); index++) {
                HashMap<String, String> rowData = new HashMap<String, String>();
                JSONObject j = (JSONObject) jsonArray.get(index);

                Iterator x = j.keys();
                while (x.hasNext()) {
                    String key = (String) x.next();
                    rowData.put(key, j.getString(key));


                }
                hashval.add(rowData);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Shows the dialog only when it is hidden, so the calls from onResume and message 20 do not
     * stack.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Runs on every return to this fragment, e.g. after the form screen closes, so the listing is
     * reloaded each time, partners first.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        getPartnerList();
    }

    private void getDetails() {

        // Listing request sent as GET with no body; the reply is handled under SERVICE_LIST.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Requests all partners with the body {"type":"All"}; the return value is always 0.
     */
    private int getPartnerList() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
        return 0;
    }

    /**
     * Holds the views of one list item, looked up once when the item view is created.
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

    cMaterialAdapter cMaterialAdapterr;

    /**
     * Binds each row map of cMaterialArrayList to one list item and wires its action buttons.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        ArrayList<HashMap<String, String>> cMaterialArrayList;

        Context context;

        LayoutInflater layoutInflater;
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        private ProgressDialog pDialog;

        public cMaterialAdapter(
                ArrayList<HashMap<String, String>> cMaterialArrayList,
                Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);

        }

        /**
         * Replaces the backing list and redraws; message 1 passes the same list the adapter
         * already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> rowList) {
            this.cMaterialArrayList = rowList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }






        /**
         * Fills one item from its row map, translating the partner id and choosing text colors by
         * status.
         */
        @Override
        public void onBindViewHolder(cMaterialHolder holder,
                                     final int position) {
            final HashMap<String, String> rowMap = cMaterialArrayList
                    .get(position);

            holder.cBatchID.setText(rowMap
                    .get(REF_NO));
            holder.cProject_NO.setText(rowMap
                    .get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap
                    .get(REMARK));
            String strReportedDate = rowMap
                    .get(REPORTED_DATE);
            // A missing, empty or "0000-00-00" booking date is shown as blank text.
            if (strReportedDate != null && strReportedDate.length() > 0 && !strReportedDate.contentEquals("0000-00-00")) {
                holder.cReported_Date.setText(strReportedDate);
            } else {
                holder.cReported_Date.setText("");
            }

            String strReportedBy = rowMap
                    .get(REPORTED_BY);
            // When the id is not in hashPartner, e.g. before partners have loaded, the raw id is
            // shown.
            if (hashPartner.containsKey(strReportedBy)) {
                strReportedBy = hashPartner.get(strReportedBy);
            }
            holder.cRemark.setText(strReportedBy);

            String strBatchStatus= rowMap
                    .get(MAT_STATUS);

            // Rows with status NR, ER or DR get black text; any other status gets white. Every
            // bind sets the color explicitly, so recycled views do not keep the previous row's
            // color.
            if (strBatchStatus.contentEquals("NR") || strBatchStatus.contentEquals("ER") || strBatchStatus.contentEquals("DR")) {
                holder.cBatchID.setTextColor(getResources()
                        .getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources()
                        .getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources()
                        .getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources()
                        .getColor(R.color.black));
                holder.cRemark.setTextColor(getResources()
                        .getColor(R.color.black));
            } else {
                holder.cBatchID.setTextColor(getResources()
                        .getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources()
                        .getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources()
                        .getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources()
                        .getColor(R.color.white));
                holder.cRemark.setTextColor(getResources()
                        .getColor(R.color.white));
            }





            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strMSG = "Will be enabled in future";
                    showDialog(strMSG);
                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the form in EDIT mode with lon_id and ref_no as extras under the same
                    // names. The row is read by the position captured at bind time.
                    Intent i = new Intent(context, C_4072_51_Disbursement.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(C_4072_62_Disbursement.OPTION, C_4072_62_Disbursement.EDIT);
                    i.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);
                }

            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the edit action, but the form opens in VIEW mode.
                    Intent i = new Intent(context, C_4072_51_Disbursement.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(C_4072_62_Disbursement.OPTION, C_4072_62_Disbursement.VIEW);
                    i.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strMSG = "Will be enabled in future";
                    showDialog(strMSG);
                }
            });


        }


        @Override
        public int getItemCount() {
            // Counts the list held now, which setChanged may have replaced.
            return cMaterialArrayList.size();
        }


    }



    /**
     * Shows a modal message with a single Ok button that closes it.
     */
    private void showDialog(String messgae){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(messgae)
                .setCancelable(false)
                .setNegativeButton("Ok", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

        // builder.show() creates and shows the dialog; the message TextView exists only after
        // that, so the centering must come after this call.
        AlertDialog alert = builder.show();
        TextView message = (TextView)alert
                .findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        alert.show();
    }



}
