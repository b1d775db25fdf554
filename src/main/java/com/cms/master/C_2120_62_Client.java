/*
 * Shows a scrollable list of client master records (par_type "CL") loaded from a remote service,
 * and lets the user add, view, edit, delete or submit each one. onResume sends the list request
 * through the shared service manager with this fragment as the result consumer. processResponse
 * maps each reply's status and service code to a numbered Handler message; the handler then
 * refills the shared hashval list, refreshes the adapter and shows result dialogs. Delete and
 * submit store the chosen par_id in strBatchId before sending, so the handler can remove that row
 * and report its formatted reference once the call succeeds.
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

public class C_2120_62_Client extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * Singleton obtained in onCreateView; every request in this fragment goes through its
     * syncProcess.
     */
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Set to this fragment in onCreateView, so replies to the list, submit and delete requests all
     * return to processResponse.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Service codes are passed to syncProcess and compared again in processResponse to decide
     * which handler message to send.
     */
    public static final String SERVICE_LIST = "212012";
    public static final String SERVICE_SUBMIT = "212019";
    public static final String SERVICE_DELETE = "212007";
    /**
     * Shown before each request and dismissed by the handler, whatever the outcome.
     */
    private ProgressDialog pDialog;
    FloatingActionButton mBtnAddMaterial;
    cMaterialAdapter cMaterialAdapterr;
    RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter. getJsonValues clears and refills it in place,
     * and removeRow edits it, so the adapter sees each change after a notify.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Holds the last "result" array from a list reply, or an empty array on status "01".
     * getJsonValues reads it.
     */
    private JSONArray jsonArray;
    /**
     * BATCH_ID and REF_NO both name the "par_id" key, which identifies a record in rows, requests
     * and intent extras.
     */
    private static final String BATCH_ID = "par_id";
    private static final String PAR_TYPE = "par_type";
    /**
     * Keys read from each row map in onBindViewHolder to fill the item text views.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";
    private String MAT_STATUS = "par_status";
    /**
     * Sent as par_type in the list, submit and delete requests.
     */
    private static final String MASTER_TYPE = "CL";
    C_9999_52_Session session;
    private TextView txtSupplierHead;
    private static final String REF_NO = "par_id";
    /**
     * Extra key and values read by C_2120_51_Client to choose add, view or edit mode.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    /**
     * par_id of the row last chosen for delete or submit. It is set before the request is sent and
     * read by the handler after success.
     */
    private String strBatchId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.client_listing, container, false);
        // Non-cancelable, so the user cannot dismiss it while a request is pending.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Client (Listing)");

        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created over the empty list now. Rows arrive only after onResume's list
        // request completes.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;


        //Session
        session = C_9999_52_Session.getInstance();
        // Every user interaction below (add, scroll, back) repeats this check and the context
        // update before acting.
        C_9999_52_Session.check();
        session.setContext(getActivity());


        // Add opens the client screen with only OPTION=add, so there is no par_id and the form
        // starts empty.
        mBtnAddMaterial = (FloatingActionButton) contentView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Session
                C_9999_52_Session.check();
                session.setContext(getActivity());


                Intent intent = new Intent(getActivity(), C_2120_51_Client.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the list scrolled toward later items, so the button is
                // hidden. A negative dy shows it again, and zero leaves it as it is.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                } else if (dy < 0) {
                    if (!mBtnAddMaterial.isShown())
                        mBtnAddMaterial.show();
                }

                //Session
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });


        //for device back button
        contentView.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive the back-key events handled
        // below.
        contentView.requestFocus();
        // Only ACTION_DOWN of the back key is consumed. It swaps this fragment for the menu list
        // in the same container, and all other keys return false to fall through.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        //Session
                        C_9999_52_Session.check();
                        session.setContext(getActivity());


                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });


        return contentView;
    }

//--------------------------------------------------------//

    @Override
    public void processResponse(JSONObject resp, String serviceCode) {
        // Any parsing exception, such as a missing "status" or "result", ends as message 0 and the
        // "No response" dialog.
        try {
            if (resp != null) {
                String status = resp.getString("status");
                // "00" is success: a list reply stores its result array (message 1), while submit
                // and delete send 2 and 3.
                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = resp.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }

                } else if (status.contentEquals("01")) {
                    // "01" on a list reply means no records, so an empty array is stored and the
                    // list is cleared. For other services it is treated as a failure.
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // "02" carries a server message. It is passed in the Message bundle so the
                    // handler can show it verbatim under code 99.
                    String errorstring = resp.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", errorstring);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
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

//--------------------------------------------------------//


    /**
     * create hashmap from jsonarray
     *
     * @param jsonArray jsonarray contains data
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        // Builds one map from an array of pairs, using element 0 as the key and element 1 as the
        // value. A malformed pair is logged and skipped, and later duplicates of a key overwrite
        // earlier ones.
        HashMap<String, String> map = new HashMap<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray newjsonArray;
            try {
                newjsonArray = jsonArray.getJSONArray(i);
                map.put(newjsonArray.getString(0), newjsonArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

//--------------------------------------------------------//

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached. Without an activity there is
            // nothing to show dialogs on, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            // Codes match processResponse: 0 generic failure, 1 list loaded, 2 submitted, 3
            // deleted, 99 server error text.
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {  // list all data

                // Rebuilds the rows from jsonArray. setChanged then points the adapter at the list
                // and notifies it.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();

            } else if (msg.what == 2) {  // Submit
                pDialog.dismiss();
                // Removes the row by the par_id saved when the request was sent, since the list
                // may have been reloaded (e.g. from onResume) in between.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                // Since the row was removed from the adapter's own list, a plain notify is enough.
                cMaterialAdapterr.notifyDataSetChanged();
                String msgtxt = "Client Record\n Client has been submited successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(msgtxt);
            } else if (msg.what == 3) { // delete
                pDialog.dismiss();
                // Same removal as for submit, keyed by the par_id saved when the delete was
                // confirmed.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String msgtxt = "Client Record\n Client has been deleted successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(msgtxt);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                String errorString = msg.getData().getString("error");
                showDialog(errorString);
            }
        }
    };

    /**
     * fill hashval with one map per object of jsonArray
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        JSONObject jsonObject;
        // Clearing first means an empty jsonArray (status "01") leaves the list empty rather than
        // stale.
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> row = new HashMap<>();
                // Each element is expected to be an object, and every key becomes a string entry
                // of the row. A JSONException stops the loop, so rows parsed before the failure
                // remain.
                jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<String> TitleIterator = jsonObject.keys();
                while (TitleIterator.hasNext()) {
                    String currentTitle = TitleIterator.next();
                    row.put(currentTitle, jsonObject.getString(currentTitle));
                }
                hashval.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Jsonvalues", "" + hashval.toString());
        return hashval;
    }

    /**
     * show progressdialog
     */
    private void showProgressDialog() {
        // Guarded so repeated calls do not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * hide progressdialog
     */
    private void hideProgressDialog() {
        // Uses hide, which keeps the dialog instance, unlike dismiss in the handler.
        if (pDialog.isShowing())
            pDialog.hide();
    }

//--------------------------------------------------------//

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded every time the fragment resumes, including on return from the add,
        // view or edit screens, so their changes appear.
        showProgressDialog();
        JSONObject object = new JSONObject();
        try {

            // The list request carries only par_type, so the server returns all client records.
            object.put(PAR_TYPE, MASTER_TYPE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back through consumer, which is this fragment's processResponse, then
        // through message 1 or an error code.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), object.toString(), Request.Method.GET);
    }

//--------------------------------------------------------//

    class cMaterialHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the text and icon views of one client_list_item row so binding avoids repeated
         * lookups.
         */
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

//--------------------------------------------------------//

    class cMaterialAdapter extends RecyclerView.Adapter<C_2120_62_Client.cMaterialHolder> {
        /**
         * Binds row maps to item views and attaches delete, edit, view and submit actions that
         * reach back into the fragment's service manager, strBatchId and dialogs.
         */
        C_2120_62_Client.cMaterialHolder cMaterialHolderClass;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        LayoutInflater layoutInflater;
        Context context;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context applicationContext) {


            this.cMaterialArrayList = cMaterialArrayList;
            this.context = applicationContext;

            // Built from the context passed in. The row actions use the fragment's own dialog
            // through showProgressDialog.
            pDialog = new ProgressDialog(applicationContext);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

        }

        /**
         * Swaps in the given list and redraws all rows. With getJsonValues this is the same object
         * the adapter already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> hashval) {
            this.cMaterialArrayList = hashval;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public C_2120_62_Client.cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new C_2120_62_Client.cMaterialHolder(v);
            return cMaterialHolderClass;
        }


        TextView messageText = null;

        @Override
        public void onBindViewHolder(final C_2120_62_Client.cMaterialHolder holder, final int position) {
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);
            // The par_id is shown in the formatted form from getRefNo, for example "PAR12340056"
            // appears as "1234/56".
            holder.cBatchID.setText(getRefNo(rowMap.get(REF_NO)));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REMARK));
            String rowStatus = rowMap.get(MAT_STATUS);

            // Rows whose status is NR, ER or DR get black text, and every other status gets white.
            // Both branches set colours, so recycled views never keep an earlier row's colour.
            if (rowStatus.contentEquals("NR") || rowStatus.contentEquals("ER") || rowStatus.contentEquals("DR")) {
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
                public void onClick(View v) {
                    // Saved when the dialog opens, before confirmation. Choosing "No" leaves this
                    // value set until the next delete or submit.
                    strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Client Record\nAre you  sure to delete the record\nRef. No : "+getRefNo(cMaterialArrayList.get(position).get(REF_NO)))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The handler removes this row by its par_id once
                                        // deletion is confirmed.
                                        showProgressDialog();
                                        // The delete request names the record by par_type and
                                        // par_id, and the reply reaches processResponse under
                                        // SERVICE_DELETE.
                                        jsonObject.put(PAR_TYPE, MASTER_TYPE);
                                        jsonObject.put(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.show();
                    // The message view exists only after show(), so it is looked up afterwards to
                    // center its text.
                    messageText = (TextView) alert11.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert11.show();
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit and view differ only in the OPTION value; both pass the row's par_id
                    // for the client screen to load.
                    Intent ik = new Intent(context, C_2120_51_Client.class);
                    ik.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ik.putExtra(OPTION, EDIT);
                    ik.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                    ik.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(ik);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ik = new Intent(context, C_2120_51_Client.class);
                    ik.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ik.putExtra(OPTION, VIEW);
                    ik.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                    ik.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(ik);
                }
            });
            Log.e("AA", "" + rowMap.toString());

            // Only the exact status "Approved" disables submit. The else branch re-enables it for
            // recycled views.
            if (rowStatus.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Set before sending so the handler's message 2 can remove this row and
                        // show its reference.
                        strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                        showProgressDialog();
                        jsonObject.put(PAR_TYPE, MASTER_TYPE);
                        jsonObject.put(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the adapter's current list, which setChanged may have replaced.
            return cMaterialArrayList.size();
        }
    }

//--------------------------------------------------------//

    private void showDialog(String message) {

        // Shows a non-cancelable alert with one "Ok" button, with its message centered like the
        // delete confirmation.
        int gravity = Gravity.CENTER;
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());

        build.setMessage(message).setCancelable(false).setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The message view is only available after show(), which is why the gravity is set after
        // this call.
        AlertDialog alert = build.show();

        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(gravity);
        alert.show();
    }

//--------------------------------------------------------//

    private String getRefNo(String refNo) {

        // Removes every "PAR" from the id, then splits the rest after four characters. The tail is
        // parsed as an integer, which drops leading zeros. For example "PAR12340056" becomes
        // "12340056", its tail "0056" parses to 56, and the result is "1234/56".
        refNo=refNo.replace("PAR","");
        // If the tail is empty or not numeric, parseInt throws NumberFormatException, and a string
        // shorter than four characters throws in substring.
        int reserveNo=Integer.parseInt(refNo.substring(4));
        return refNo.substring(0, 4) + "/" + String.valueOf(reserveNo);

    }
}
