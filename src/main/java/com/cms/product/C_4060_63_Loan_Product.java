/*
 * Lists loan product records awaiting approval, fetched from a remote service, and lets the user
 * approve, reject or open each one. onResume shows the progress dialog and requests the list.
 * processResponse turns the reply status and service code into a handler message number.
 * handleMessage then fills the shared hashval list, refreshes the adapter and shows result
 * dialogs. Row buttons store the chosen lpd_id in strBatchId before sending an approve or reject
 * request, and the handler reads that same field when the reply arrives. The back key swaps this
 * fragment for the menu list.
 */
package com.cms.product;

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

public class C_4060_63_Loan_Product extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * Row-map key for the reference number, which is shown in the first column and passed to the
     * detail screen.
     */
    private static final String REF_NO = "ref_no";
    /**
     * Key that identifies a record. It serves as the row-map key, the single field of the approve
     * and reject request body, and an intent extra.
     */
    private static final String BATCH_ID = "lpd_id";
    private ArrayList<HashMap<String, String>> hashval;
    private JSONArray jsonArray;
    public static final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String APPROVE = "approve";
    /**
     * Service codes are passed to syncProcess and come back as serviceType, which is how
     * processResponse tells the three replies apart.
     */
    private static final String SERVICE_APPROVAL_LIST = "406013";
    private static final String SERVICE_APPROVE = "406020";
    private static final String SERVICE_REJECT = "406024";
    /**
     * Go by the string values, not the constant names: these four keys hold a product's code,
     * name, interest rate and status.
     */
    private String PROJECT_NO = "lpd_code";
    private String REPORTED_BY = "lpd_name";
    private String REPORTED_DATE = "lpd_int_rate";
    private String REMARK = "lpd_status";//status
    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    RecyclerView recyclerView;
    private TextView txtSupplierHead;
    cMaterialAdapter cMaterialAdapterr;
    C_9999_52_Session session;
    FloatingActionButton mBtnAddMaterial;
    /**
     * Id of the record whose approve or reject request is in flight. It is set in the row click
     * listeners and read by handler messages 2 and 3.
     */
    private String strBatchId;
    C_9999_57_Common_Utils commonUtils;

    public C_4060_63_Loan_Product() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_approval_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        // Non-cancelable, so the user cannot tap another row while a request is pending.
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Product-Approval (Listing)");
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session = C_9999_52_Session.getInstance();
        // The session check is repeated on create, on every scroll and on back press.
        C_9999_52_Session.check();
        session.setContext(getActivity());//Check for session Calculation
        ((TextView) view.findViewById(R.id.cReported_Date)).setText("Int. Rate(%)");
        ((TextView) view.findViewById(R.id.cProject_NO)).setText("Code");
        ((TextView) view.findViewById(R.id.cRemark)).setText("Name");
        ((TextView) view.findViewById(R.id.cVendor_Nam)).setText("Status");
        mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        // This screen only approves or rejects, so the add button from the shared layout is
        // hidden.
        mBtnAddMaterial.setVisibility(View.GONE);
// addOnScrollListener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();//Check for session Calculation
                session.setContext(getActivity());
            }
        });
//onKeyListener
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so a single back press acts once rather than again
                // on ACTION_UP.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button
                        C_9999_52_Session.check();//Check for session Calculation
                        session.setContext(getActivity());
                        // Returning true consumes the back key, so the menu list replaces this
                        // screen instead of the activity handling the press.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }

                return false;
            }
        });
        return view;
    }

    @Override
    public void processResponse(JSONObject json, String serviceType) {

        try {
            if (json != null) {
                String strStatus = json.getString("status");
                // Status "00" is success. Status "01" means no data: for the list it becomes an
                // empty array, so the table clears, and for approve or reject it is reported as no
                // response. For example, {"status":"01"} on the list service gives an empty
                // jsonArray, then message 1, then zero rows.
                if (strStatus.contentEquals("00")) {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = json.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceType.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceType.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }

                } else if (strStatus.contentEquals("01")) {
                    if (serviceType.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else if (strStatus.contentEquals("02")) {
                    // A "02" reply must carry an "error" text. If it is missing, getString throws
                    // and the catch below sends message 0.
                    String strErrMsg = json.getString("error");

                    Bundle bundle = new Bundle();
                    bundle.putString("error", strErrMsg);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    // Any other status, a null reply or any exception ends in message 0, which
                    // shows "No response".
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    //Hash Map Convertion
    private HashMap<String, String> converthash(JSONArray array) {
        HashMap<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray row = array.getJSONArray(i);
                param.put(row.getString(0), row.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param;


    }

    //Convert the JSON array into a list of maps
    private ArrayList<HashMap<String, String>> getJsonValues() {
        // The same hashval instance that the adapter already holds is cleared and refilled. Each
        // JSON object becomes one map of its keys to string values. For example,
        // {"lpd_id":"7","lpd_code":"LP1"} becomes lpd_id→"7", lpd_code→"LP1".
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> param = new HashMap<>();
                JSONObject c = (JSONObject) jsonArray.get(i);
                Iterator<String> iter = c.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = c.getString(key);
                    param.put(key, value);
                }
                hashval.add(param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Replies can arrive after the fragment is detached. Returning here avoids building
            // dialogs with no activity.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues returns the same list the adapter holds, so setChanged mainly
                // triggers the redraw.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // strBatchId holds the single action in progress; the non-cancelable progress
                // dialog blocks another tap until the reply arrives, after which the row with that
                // id is removed, since the list may have been reloaded meanwhile.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String strKey = commonUtils.getRefNo(strBatchId);
                String message = "Loan Product Record\n" +
                        " Loan Product has been approved successfully with Ref No:" + strKey;
                showDialog(message);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Rejection follows the same path as approval: the row is removed by its stored
                // id, then a confirmation is shown.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String strKey = commonUtils.getRefNo(strBatchId);
                String message = "Loan Product Record\n" +
                        " Loan Product has been rejected successfully with Ref No:" + strKey;
                showDialog(message);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                // The error text came from the "02" reply's "error" field.
                String strErr = msg.getData().getString("error");
                showDialog(strErr);
            }
        }
    };

    private void showProgressDialog() {
        // The show is skipped when the dialog is already visible, so repeated calls (for example
        // onResume during a pending request) do not stack.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

//RecyclerView Adapter
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        cMaterialHolder cMaterialHolderClass;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;
        TextView messageText = null;
        Context context;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context c) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = c;
            this.pDialog = new ProgressDialog(context);
            this.pDialog.setMessage("Loading...");
            this.pDialog.setCancelable(false);
        }
        //Replaces the list and refreshes the adapter
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            // cMaterialAdapterr is the fragment's single adapter, which is this same instance.
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }



        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // A key missing from the row map yields null, which the TextView shows as empty.
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);
            holder.cBatchID.setText(rowMap.get(REF_NO));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            // Status goes to the cVendor_Nam column and name to cRemark, matching the header
            // labels set in onCreateView.
            holder.cVendor_Name.setText(rowMap.get(REMARK));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REPORTED_BY));
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The network check comes first. Without a connection only a dialog is shown
                    // and strBatchId is left unchanged.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // position was fixed when the row was bound. The id is read from the
                            // current list when the click happens.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsonObject.put(BATCH_ID, strBatchId);
                            // The body holds only lpd_id. The reply reaches processResponse as
                            // SERVICE_REJECT and ends in handler message 3.
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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

                    // Opens the loan product detail screen in approve mode with the row's lpd_id
                    // and ref_no as extras.
                    Intent intent = new Intent(context, C_4060_51_Loan_Product.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Mirrors the reject listener, but sends SERVICE_APPROVE, whose success reply
                    // ends in handler message 2.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsonObject.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
            //Returns number of items currently available in Adapter
            return cMaterialArrayList.size();
        }
    }
//RecyclerView Holder

    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;

        /**
         * Child views are looked up once per holder, so binding only sets text and listeners.
         */
        cMaterialHolder(View view) {
            super(view);
            cBatchID = (TextView) view.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) view.findViewById(R.id.cProject_NO);
            // The status column's view id is cVendor_Nam, the same id whose header onCreateView
            // sets to "Status".
            cVendor_Name = (TextView) view.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) view.findViewById(R.id.cReported_Date);
            cRemark = (TextView) view.findViewById(R.id.cRemark);
            cDelete = (ImageView) view.findViewById(R.id.btndelete);
            cView = (ImageView) view.findViewById(R.id.btnView);
            cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including after returning from the detail screen,
        // so records handled there drop out.
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }
//AlertDialog
    private void showDialog(String message) {
        // Callers reach this only while attached: the handler returns early without an activity,
        // and click listeners run on a live view.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message)

                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.show();
        // The message view is fetched after show() because the dialog's views exist only once it
        // has been shown.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
