/*
 * Lists loan collection records that are waiting for approval and lets the user approve, reject or
 * open each one. Each resume shows the progress dialog and asks for the partner list. When that
 * reply arrives, the handler builds an id-to-name map and only then asks for the approval list, so
 * partner names are known before rows are bound. processResponse stores each result array in a
 * field and posts a message code to the handler, which updates the shared row list hashval and the
 * adapter. Approve and reject keep the row's lrp_id in strBatchId, so the handler can remove that
 * row when the reply comes back.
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

public class C_4073_63_Loan_Collection extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    private static final String REF_NO = "ref_no";
    public static final String SERVICE_PARTNER_LIST = "206008";
    C_9999_57_Common_Utils commonUtils;
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    /**
     * Row key that identifies a record. It is sent as the body of approve and reject requests,
     * passed to the detail screen, and used to find the row to remove.
     */
    private static final String BATCH_ID = "lrp_id";
    /**
     * Option value passed to the detail activity when a row is opened from this approval list.
     */
    private static final String APPROVE = "approve";
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    private static final String SERVICE_APPROVE = "407320";
    private static final String SERVICE_APPROVAL_LIST = "407313";
    private static final String SERVICE_REJECT = "407324";

    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Latest "result" array of the approval list. processResponse writes it and getJsonValues
     * reads it when the handler gets code 1.
     */
    private JSONArray jsonArray;
    /**
     * Latest partner "result" array. converthash turns it into hashPartner when the handler gets
     * code 20.
     */
    private JSONArray partnerJsonArray;
    /**
     * The same list instance is handed to the adapter, and getJsonValues clears and refills it in
     * place, so the handler and the adapter always work on one list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Maps a partner id to a name. It stays empty until code 20, so rows bound before then show
     * the raw id.
     */
    private HashMap<String, String> hashPartner;
    /**
     * Holds the id of the most recent approve or reject click only. A second click before the
     * reply replaces it, and the handler then removes the row with the newer id.
     */
    private String strBatchId;
    private TextView txtSupplierHead;

    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    /**
     * Row keys for the columns, matched by the headers set in onCreateView: lon_code under Code,
     * lon_par_id under Client (shown as a partner name), lrp_period under Period and lrp_amt under
     * Amount.
     */
    private String PROJECT_NO ="lon_code";
    private String REPORTED_BY ="lon_par_id";
    private String REPORTED_DATE ="lrp_period";
    private String REMARK ="lrp_amt";
    C_9999_52_Session session;
    FloatingActionButton mBtnAddMaterial;

    /**
     * Builds the list UI and the shared helpers, and wires the back key. It loads no data;
     * onResume starts the requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.project_approval_listing, container, false);


        // Non-cancelable dialog shared by onResume and the row buttons. Each handler branch except
        // 20 dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((com.cms.framework.C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Collection-Approval (Listing)");
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets hashval itself, so later in-place refills show up after a notify.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session= C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());
        hashPartner = new HashMap<String, String>();
        ((TextView)v.findViewById(R.id.cReported_Date)).setText("Period");
        ((TextView)v.findViewById(R.id.cProject_NO)).setText("Code");
        ((TextView)v.findViewById(R.id.cRemark)).setText("Client");
        ((TextView)v.findViewById(R.id.cVendor_Nam)).setText("Amount");
        // The add button in the shared layout is hidden, so this screen offers no add action.
        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setVisibility(View.GONE);
        // Each scroll event runs the session check again and hands it the current activity.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                session.check();
                session.setContext(getActivity());
            }
        });
        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment in containerView with the menu list.
                        // Returning true consumes the event, so the activity does not handle back
                        // as well.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
                        return true;
                    }

                }
                // Key-up events and every other key fall through to default handling.
                return false;
            }
        } );
        return v;

    }


    /**
     * Binds each row map to a holder and attaches the reject, view and approve actions. The
     * listeners capture the bound position and read the list at click time.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        cMaterialHolder cMaterialHolderClass;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;
        TextView messageText = null;
        Context context;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cVendorArrayList, Context context) {
            this.cMaterialArrayList = cVendorArrayList;
            this.context=context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and notifies through the fragment's adapter field, which refers
         * to this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> hashval) {
            this.cMaterialArrayList = hashval;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder( cMaterialHolder holder, final int position) {
            // position is final because the click listeners below capture it.
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);
            holder.cBatchID.setText(rowMap.get(REF_NO));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REMARK));

            String reportedDate = rowMap.get(REPORTED_DATE);
            // The period cell is left blank for null, an empty string or 0000-00-00; any other
            // value is shown unchanged.
            if (reportedDate != null && reportedDate.length() > 0 && !reportedDate.contentEquals("0000-00-00")) {
                holder.cReported_Date.setText(reportedDate);
            } else {
                holder.cReported_Date.setText("");
            }

            // Show the partner name when known, otherwise the raw partner id
            String s = rowMap.get(REPORTED_BY);
            if (hashPartner.containsKey(s)) {
                s = hashPartner.get(s);
            }
            holder.cRemark.setText(s);
            // Reject sends {"lrp_id": id} to the reject service. On success the handler gets code
            // 3 and removes that row.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The batch id is kept in a field because the response arrives
                            // later, through processResponse and the handler, which removes
                            // that row by it.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsonObject.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no connection no request is made and no progress dialog is opened.
                        showDialog("Network is not available");
                    }
                }
            });
            // Opens C_4073_51_Loan_Collection with option approve plus the row's lrp_id and
            // ref_no. The list is reloaded when this fragment resumes.
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_4073_51_Loan_Collection.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            // Approve sends the same body as reject, but to the approve service. Success comes
            // back as code 2.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsonObject.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
     * Looks up a row's views once when the holder is created. The amount column is the view with
     * id cVendor_Nam.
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
            cRemark = (TextView) view.findViewById(R.id.cRemark);
            cDelete = (ImageView) view.findViewById(R.id.btndelete);
            cView = (ImageView) view.findViewById(R.id.btnView);
            cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);

        }
    }

    /**
     * Runs on the UI thread. Codes: 0 no response, 1 list loaded, 2 approved, 3 rejected, 20
     * partners loaded, 99 server error. Each branch except 20, which keeps it up for the list
     * reply, dismisses the dialog that onResume or a row click opened.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment has left its activity. Without this check, the
            // dialogs and the getActivity() casts would have no activity to use.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // Rebuilds the rows from jsonArray. An empty array from a "01" reply clears the
                // list.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // The row is found by its lrp_id (strBatchId), since the list may have been
                // reloaded after the request was sent and its index may no longer match.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The message text comes from commonUtils.getRefNo applied to the stored lrp_id,
                // not from the server reply.
                String message  = "Loan Collection Record\n Loan Collection has been approved successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(message);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message  = "Loan Collection Record\n Loan Collection has been rejected successfully with Ref No:" +commonUtils.getRefNo(strBatchId);
                showDialog(message);
            } else if(msg.what==20){
                // Builds the name map, then asks for the approval list. The dialog opened in
                // onResume stays up, and showProgressDialog does nothing while it is already
                // showing, so the dialog closes only with the list reply.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                showProgressDialog();
            }  else if (msg.what == 99) {
                pDialog.dismiss();
                // Shows the server's own error text from the "02" reply.
                String errorString = msg.getData().getString("error");
                showDialog(errorString);
            }

        }
    };

    /**
     * Maps a reply to a handler code so UI work runs on the handler's thread. "00" is success.
     * "01" gives an empty result for the list and partner services, and code 0 for others. "02"
     * passes on the error text as 99. A null reply, any other status or any exception gives 0. A
     * "00" reply for an unlisted service posts nothing.
     */
    public void processResponse(JSONObject resultset, String serviceCode) {
        if (resultset != null) {
            try {
                String status = resultset.getString("status");
                // Each branch compares with contentEquals, so a missing status throws before this
                // point and falls to the catch, which sends 0.
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = resultset.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }
                   else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = resultset.getJSONArray("result");
                        handler.sendEmptyMessage(20);

                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }
                    else if(serviceCode.contentEquals(SERVICE_PARTNER_LIST)){
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String errorString = resultset.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", errorString);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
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
     * Each element must be a two-item array [id, name]. For example, [["7","North"],["9","South"]]
     * gives {7=North, 9=South}. An element that is not such an array is skipped, and a repeated id
     * keeps the last name.
     */
    private HashMap<String, String> converthash(JSONArray jarray) {
        HashMap<String, String> list = new HashMap<String, String>();
        for (int i = 0; i < jarray.length(); i++) {
            try {
                JSONArray js = jarray.getJSONArray(i);
                list.put(js.getString(0), js.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * Each object becomes a map of every key to its value as a string; getString turns numbers
     * into text, so 1500 becomes "1500". A JSONException stops the loop and keeps the rows read so
     * far. The returned list is hashval itself.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();

                JSONObject jo = (JSONObject) jsonArray.get(i);
                Iterator<String> iter = jo.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jo.getString(key);
                    map.put(key, value);
                }
                hashval.add(map);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * The check keeps the dialog from being shown twice when a request starts while it is already
     * up.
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
     * Every resume reloads partners and then the list, including a return from the detail activity
     * after a record was approved there.
     */
    public void onResume() {
        super.onResume();
        showProgressDialog();
        getPartnerList();
    }

    /**
     * The list request sends a null body and is answered in processResponse under
     * SERVICE_APPROVAL_LIST.
     */
    private void getDetails() {
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
    }
    /**
     * Asks for partners of type "All". The return value is always 0.
     */
    private int getPartnerList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type","All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer,SERVICE_PARTNER_LIST,"RRR",serviceManager.CREDENTIALS.toString(),jsonObject.toString(),Request.Method.GET);
        return 0;
    }

    /**
     * The dialog must be shown before its message view can be found and centered; builder.show()
     * creates and shows it, so the second show() finds it already visible.
     */
    private void showDialog(String message) {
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

}
