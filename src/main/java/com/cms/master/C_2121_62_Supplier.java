/*
 * Lists supplier records fetched from a remote service and lets each row be viewed, edited,
 * submitted or deleted. The flow runs in this order: onResume sends a list request,
 * processResponse turns the reply's status and service code into a message number, and the handler
 * acts on that number on its looper thread. The handler rebuilds the rows, removes a row, or shows
 * a dialog. strBatchId is shared state: submit and delete taps write it, and the handler reads it
 * when their replies arrive. hashval is refilled in place, so the adapter, which holds the same
 * list object, always sees current rows.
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

public class C_2121_62_Supplier extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Sent as par_type in every list, submit and delete request made here.
     */
    private final static String MASTER_TYPE = "SU";
    /**
     * REF_NO and BATCH_ID are the same key "par_id", so reading a row with either one returns the
     * same value.
     */
    private static final String REF_NO = "par_id";
    private static final String PAR_TYPE = "par_type";
    private static final String BATCH_ID = "par_id";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    public static final String OPTION = "option";
    /**
     * These codes are passed to syncProcess and compared again in processResponse to route each
     * reply.
     */
    public static final String SERVICE_LIST = "212012";
    public static final String SERVICE_SUBMIT = "212019";
    public static final String SERVICE_DELETE = "212007";
    RecyclerView recyclerView;
    C_9999_52_Session session;
    private String strBatchId;
    private TextView txtSupplierHead;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private JSONArray jsonArray;
    private ArrayList<HashMap<String, String>> hashval;
    cMaterialAdapter cMaterialAdapterr;
    private ProgressDialog pDialog;
    FloatingActionButton mBtnAddMaterial;
    /**
     * Row map keys read by onBindViewHolder. REPORTED_BY and MAT_STATUS are both "par_status", so
     * the vendor-name column and the colour choice read the same value.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";
    private String MAT_STATUS = "par_status";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_listing, container, false);

        // One dialog serves every request: showProgressDialog opens it before a call, and each
        // handler branch dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Supplier (Listing)");

        // Starts empty and is handed to the adapter below; getJsonValues later clears and refills
        // this same object.
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // The check and setContext pair is repeated before each user action, scroll and back
        // press.
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                Intent intent = new Intent(getActivity(), C_2121_51_Supplier.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides the add button and scrolling up shows it again; dy of 0
                // changes nothing.
                if (dy > 0) {

                    // Scrolling down
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                } else if (dy < 0) {

                    if (!mBtnAddMaterial.isShown())
                        mBtnAddMaterial.show();
                }
                session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the matching ACTION_UP falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment with the menu list, and returning true
                        // consumes the key.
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
    public void processResponse(JSONObject responseObj, String serviceCode) {

        // Status "00" routes by service code: list to 1, submit to 2, delete to 3. Status "01" on
        // a list is treated as an empty list; on other services it becomes 0. Status "02" becomes
        // 99 with the error text. Any other status, a null reply or a parse exception becomes 0.
        String status = "";
        if (responseObj != null) {
            try {
                status = responseObj.getString("status");

                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_LIST)) {

                        // Kept in a field because getJsonValues reads it later, when the handler
                        // runs message 1.
                        jsonArray = responseObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {

                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // An empty array lets message 1 clear the rows instead of leaving stale
                        // ones.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String mssgs = responseObj.getString("error");
                    Bundle mBundle = new Bundle();
                    mBundle.putString("error", mssgs);

                    // The error text travels in the message's Bundle under "error", which branch
                    // 99 reads back.
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(mBundle);

                    handler.sendMessage(msg);

                } else
                    handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; UI work in processResponse's replies happens here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached; without an activity, dialogs and
            // resources cannot be used, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {

                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues returns hashval itself, so setChanged only triggers a redraw of
                // the list the adapter already holds.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row by the par_id of the last submit or delete tap, since the list
                // may have been reloaded before the reply arrives.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // getRefNo formats the stored par_id. For example, "PAR12340042" is shown as
                // "1234/42".
                String message = "Supplier Record\n Supplier has been submited successfully with Ref. No:" + getRefNo(strBatchId);
                showDialog(message);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String message = "Supplier Record\n Supplier has been deleted successfully with Ref. No:" + getRefNo(strBatchId);
                showDialog(message);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle mBundle = msg.getData();
                String error = mBundle.getString("error");
                showDialog(error);
            }
        }
    };

    /**
     * Turns an array of two-element arrays into a map of first element to second element. For
     * example, [["a","1"],["b","2"]] gives {a=1, b=2}. A later pair with the same key overwrites
     * an earlier one, and a pair that fails to parse is skipped.
     */
    private HashMap<String, String> converthash(JSONArray obj) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < obj.length(); i++) {
            try {
                JSONArray jsonArray = obj.getJSONArray(i);
                map.put(jsonArray.getString(0), jsonArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Clearing first keeps the list object the adapter holds. Each JSON object becomes one map of
     * key to string value. If an element fails to parse, the loop stops and the rows added so far
     * remain.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject json = (JSONObject) jsonArray.get(i);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    hashMap.put(key, json.getString(key));
                }
                hashval.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // The isShowing guard stops a second show while a request is still pending.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // hide keeps the dialog object for reuse, unlike the dismiss calls in the handler.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Binds each row map to a holder and wires that row's buttons. Submit and delete send requests
     * through the outer serviceManager, with the fragment as consumer.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        cMaterialHolder cMaterialHolderClass;
        TextView messageText = null;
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
         * Replaces the held list and redraws through the outer cMaterialAdapterr field, which
         * refers to this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the row layout's own root layout parameters are not
            // applied against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, int position) {

            HashMap<String, String> hashMap = cMaterialArrayList.get(position);
            holder.cBatchID.setText(getRefNo(hashMap.get(REF_NO)));
            holder.cProject_NO.setText(hashMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(hashMap.get(REPORTED_BY));
            holder.cReported_Date.setText(hashMap.get(REPORTED_DATE));
            holder.cRemark.setText(hashMap.get(REMARK));

            // NR, ER and DR rows get black text and every other status gets white. A row without
            // par_status would throw on contentEquals.
            String status = hashMap.get(MAT_STATUS);

            if (status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored when the delete icon is tapped, before the confirmation, so a "No"
                    // answer still leaves this row's id in strBatchId.
                    strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage("Supplier Record\nAre you  sure to delete the record\nRef. No : " + getRefNo(cMaterialArrayList.get(position).get(BATCH_ID))).setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                showProgressDialog();
                                                jsonObject.put(PAR_TYPE, MASTER_TYPE);
                                                jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                                                // Passing consumer, the fragment itself, routes the
                                                // reply to processResponse with SERVICE_DELETE,
                                                // which becomes message 3.
                                                serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });
                    // The message view exists only after the dialog is shown, so it is centred
                    // after show(), and show() is then called again on the same dialog.
                    AlertDialog alert = alertDialogBuilder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }

            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both extras use the key "par_id", so the target activity receives one id
                    // along with the edit option.
                    Intent intent = new Intent(context, C_2121_51_Supplier.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });


            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2121_51_Supplier.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });

            // An "Approved" row keeps its submit icon disabled. Recycled holders need the explicit
            // else branch to enable it again.
            if (status.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else
                holder.cSubmit.setEnabled(true);

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Set before the request so that message 2 can remove this row and show
                        // its reference number.
                        strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                        showProgressDialog();
                        jsonObject.put(PAR_TYPE, MASTER_TYPE);
                        jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                        // The reply returns to processResponse with SERVICE_SUBMIT, which maps to
                        // message 2 on success.
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the currently held list, which setChanged may have swapped.
            return cMaterialArrayList.size();
        }
    }

    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cEdit;
        ImageView cView;
        ImageView cDelete;
        ImageView cSubmit;

        /**
         * The IDs refer to client_list_item, which is the layout inflated in onCreateViewHolder.
         */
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
     * Reloads on every resume, including the return from the add, edit or view activity, so
     * changes made there show up in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // If the put fails, the request still goes out with an empty JSON object.
            jsonObject.put("par_type", MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    /**
     * A shared one-button message dialog with centred text. It needs an attached activity, which
     * the handler checks before calling it.
     */
    private void showDialog(String message) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = alertDialogBuilder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Removes every "PAR", keeps the first four remaining characters, and parses the rest as an
     * int so leading zeros drop. For example, "PAR12340042" gives "12340042", which becomes
     * "1234/42". A remainder that is not numeric throws NumberFormatException, and fewer than four
     * characters throws StringIndexOutOfBoundsException.
     */
    private String getRefNo(String strbatchId) {
        String strValue = strbatchId.replace("PAR", "");
        String str = strValue.substring(4);
        int value = Integer.parseInt(str);
        return strValue.substring(0, 4) + "/" + String.valueOf(value);
    }
}
