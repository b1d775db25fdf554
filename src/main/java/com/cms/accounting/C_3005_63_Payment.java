/*
 * Lists payment journal entries that are waiting for approval, and lets the user approve, reject
 * or open each one. onResume shows the progress dialog and requests the listing through the shared
 * service manager. processResponse receives the replies for all three service names and turns each
 * one into a numbered message for the Handler, which updates the list and the dialogs. A listing
 * reply is kept in jsonArray and flattened into hashval, the same list object the adapter reads.
 * Approve and reject taps store the row id in strBatchId before sending, and the handler uses it
 * once the reply comes back.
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
 * Implements IResultProcess so the fragment can pass itself, through the consumer field, as the
 * receiver of every service reply.
 */
public class C_3005_63_Payment extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String APPROVE = "approve";
    /**
     * setChanged notifies through this field, so it must be assigned before the first listing
     * reply arrives.
     */
    cMaterialAdapter cMaterialAdapterr;
    /**
     * processResponse compares the incoming nameOfService with these three values to decide which
     * handler message to send.
     */
    private static final String SERVICE_APPROVAL_LIST = "300513";
    private static final String SERVICE_APPROVE = "300520";
    private static final String SERVICE_REJECT = "300524";
    /**
     * Row key for the raw journal id. It is read when binding rows, sent as an intent extra, and
     * used to find the row to remove after approval or rejection.
     */
    private static final String REF_NO = "led_jrnl_id";
    /**
     * Keys into each row map that onBindViewHolder reads; they line up with the four header labels
     * set in onCreateView.
     */
    private String JRNL_NO = "led_jrnl_no";
    private String TRAN_DT = "led_book_dt";
    private String ACC_DT = "led_acc_dt";
    private String JOURNAL_SRC = "led_jrnl_src";
    RecyclerView recyclerView;
    private TextView txtSupplierHead;
    C_9999_57_Common_Utils commonUtils;
    private ProgressDialog pDialog;
    C_9999_52_Session session;
    FloatingActionButton mBtnAddMaterial;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * This one instance is handed to the adapter. getJsonValues clears and refills it in place, so
     * the adapter and removeRow work on the same list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Holds the last listing result; processResponse writes it just before sending message 1, and
     * getJsonValues reads it.
     */
    private JSONArray jsonArray;
    private String strBatchId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        View v = inflater.inflate(R.layout.client_approval_listing, container,
                false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        // Not cancelable, so the spinner stays until a handler branch dismisses it after a reply.
        pDialog.setCancelable(false);

        commonUtils = new C_9999_57_Common_Utils();
        ((TextView) v.findViewById(R.id.cProject_NO)).setText("Journal No");
        ((TextView) v.findViewById(R.id.cVendor_Nam)).setText("Tran. Dt");
        ((TextView) v.findViewById(R.id.cReported_Date)).setText("Acc. Dt");
        ((TextView) v.findViewById(R.id.cRemark)).setText("Journal Src");

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Payment-Approval (Listing)");
        // Created before the adapter so the adapter starts with an empty, non-null list and
        // getItemCount returns 0.
        hashval = new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        // The add button is hidden, so the hide() call in the scroll listener only acts if
        // something else shows it.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && mBtnAddMaterial.isShown()) {
                    mBtnAddMaterial.hide();
                }
                session.check();
                session.setContext(getActivity());
            }
        });
        // for system's back button
        v.setFocusableInTouchMode(true);
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press of back replaces the fragment once
                // rather than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        case KeyEvent.KEYCODE_BACK:
                            session.check();
                            session.setContext(getActivity());
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                            // Returning true consumes the back key so the activity does not also
                            // handle it.
                            return true;


                    }

                }
                return false;
            }

        });

        return v;
    }

    /**
     * Message codes: 0 shows "No response", 1 rebuilds the list, 2 and 3 report approval or
     * rejection, and 99 shows server error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the fragment is no longer attached there is no activity to build dialogs with, so
            // the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues returns the same list object, so this assignment keeps hashval
                // pointing at the list the adapter already holds.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // strBatchId was stored when the approve or reject tap sent the request. The row
                // is found by that id, since the list may have been reloaded before this reply.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String refNo = commonUtils.getRefNo(strBatchId);
                String strAlertMsg = "Payment Record\n Payment has been approved successfully with Ref No:"+refNo;
                showDialog(strAlertMsg);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String refNo = commonUtils.getRefNo(strBatchId);
                String strAlertMsg = "Payment Record\n Payment has been rejected successfully with Ref No:"+refNo;
                showDialog(strAlertMsg);
            }
            else if (msg.what == 99) {
                pDialog.dismiss();
                String error = msg.getData().getString("error");
                showDialog(error);
            }
        }
    };

    @Override
    public void processResponse(JSONObject response, String nameOfService) {
        // A null reply is handled the same as a failed one: message 0.
        if (response != null) {
            try {
                String status = response.getString("status");
                // Example: {"status":"00","result":[...]} for the listing service stores the array
                // and sends 1; a "00" reply from an approve or reject call sends 2 or 3.
                if (status.contentEquals("00")) {

                    if (nameOfService.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (nameOfService.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    }  else if (nameOfService.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("01")) {
                    if (nameOfService.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String error = response.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(b);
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
     * Each element must be a two-item array [key, value]. For example, [["a","1"],["b","2"]] gives
     * {a=1, b=2}. An element that fails to parse is skipped, and a repeated key keeps its last
     * value.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray jArray = jsonArray.getJSONArray(i);

                map.put(jArray.getString(0), jArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Each object in jsonArray becomes one map, with every value copied through getString. For
     * example, [{"led_jrnl_id":7,"led_jrnl_no":"J1"}] gives one row {led_jrnl_id=7,
     * led_jrnl_no=J1}, with 7 stored as the string "7".
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        // Cleared in place rather than replaced, so the adapter's reference stays valid.
        hashval.clear();
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                final HashMap<String, String> hash = new HashMap<String, String>();

                JSONObject json_data = (JSONObject) jsonArray.get(j);
                Iterator keys0 = json_data.keys();
                while (keys0.hasNext()) {
                    String currentDynamicKey = (String) keys0.next();
                    hash.put(currentDynamicKey, json_data.getString(currentDynamicKey));
                }

                hashval.add(hash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    //for complete default item layout
    class cMaterialHolder extends RecyclerView.ViewHolder {

        /**
         * The view ids come from a shared row layout; the journal fields are mapped onto them in
         * this order.
         */
        TextView aJrnlID, aJrnlNo, aTranDt, aAccDt, aJrnlSrc;

        ImageView cDelete,cView, cSubmit;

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
     * Keeps a reference to the row list passed in; setChanged swaps it for a new one.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        cMaterialHolder cMaterialHolderClass;
        TextView messageText = null;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        /**
         * This spinner belongs to the adapter. The click handlers call the fragment's
         * showProgressDialog, which shows the fragment's pDialog, and that is the one the handler
         * dismisses.
         */
        private ProgressDialog pDialog;
        LayoutInflater layoutInflater;


        public cMaterialAdapter(ArrayList<HashMap<String, String>> rowList, Context c) {
            cMaterialArrayList = rowList;
            context=c;

            pDialog = new ProgressDialog(c);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

        }

        public void setChanged(ArrayList<HashMap<String, String>> Itemlist) {
            cMaterialArrayList = Itemlist;

            // Calls notify through the fragment's field, which refers to this same adapter once
            // onCreateView has assigned it.
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Inflated with a null parent, so layout parameters set on the row's root element in
            // XML are not applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);


            cMaterialHolderClass = new cMaterialHolder(v);

            return cMaterialHolderClass;

        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, int i) {
            HashMap<String, String> holderMap = cMaterialArrayList.get(i);
            // The raw id stays in the map for requests; only the displayed text goes through
            // getRefNo.
            holder.aJrnlID.setText(commonUtils.getRefNo(holderMap.get(C_3005_63_Payment.REF_NO)));
            holder.aJrnlNo.setText(holderMap.get(JRNL_NO));
            holder.aTranDt.setText(holderMap.get(TRAN_DT));
            holder.aAccDt.setText(holderMap.get(ACC_DT));
            holder.aJrnlSrc.setText(holderMap.get(JOURNAL_SRC));
            // The position is captured at bind time, and every listener in this row uses it to
            // index the list when tapped.
            final int position = i;
            // This button sends the reject service, whose success reply becomes message 3.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection nothing is sent and no spinner is shown; only the alert
                    // appears.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonRootObject = new JSONObject();
                        try {
                            // The id is saved before the request because the reply handler needs
                            // it to drop the row and show the reference. It is shared, so a second
                            // tap before the reply overwrites it.
                            strBatchId = cMaterialArrayList.get(position).get("led_jrnl_id");
                            showProgressDialog();
                            jsonRootObject.put("led_jrnl_id", strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT,
                                    "RRR",
                                    serviceManager.CREDENTIALS.toString(),
                                    jsonRootObject.toString(), Request.Method.GET);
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
                    // Opens the detail screen in approve mode and passes the raw journal id under
                    // the REF_NO key.
                    Intent intent = new Intent(context, C_3005_51_Payment.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            // This button sends the approve service, whose success reply becomes message 2.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonRootObject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get("led_jrnl_id");
                            showProgressDialog();
                            jsonRootObject.put("led_jrnl_id", strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE,
                                    "RRR",
                                    serviceManager.CREDENTIALS.toString(),
                                    jsonRootObject.toString(), Request.Method.GET);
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

    private void showProgressDialog() {
        // The check keeps repeated calls from calling show() again while the dialog is already up.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listing is requested on every resume, including the return from the detail screen,
        // so rows handled there are refreshed. The request body is an empty JSON object.
        showProgressDialog();
        JSONObject jsonRootObject = new JSONObject();

        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST,
                "RRR",
                serviceManager.CREDENTIALS.toString(),
                jsonRootObject.toString(), Request.Method.GET);

    }


    private void showDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // The message view exists only after the dialog is shown, so it is centred after show()
        // returns.
        AlertDialog dialog = alertDialogBuilder.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        dialog.show();
    }
}
