/*
 * Lists area records fetched from a remote service and lets the user add, view, edit, submit or
 * delete them. Each onResume sends the list request. Replies reach processResponse, which turns
 * the status and service code into a Handler message code. The Handler then updates the row list,
 * closes the progress dialog and shows any result dialog. The row list hashval is one ArrayList,
 * shared with the adapter and refilled in place from jsonArray. Submit and delete store the tapped
 * row's id in strBatchId so that the success message can remove that row.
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
 * Implements IResultProcess so the fragment itself can be passed as the consumer to every
 * syncProcess call it makes.
 */
public class C_4050_62_Area extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * processResponse tells replies apart by comparing serviceName with these three codes.
     */
    public static final String SERVICE_DELETE = "405007";
    public static final String SERVICE_LIST = "405012";
    public static final String OPTION = "option";
    public static final String SERVICE_SUBMIT = "405019";
    /**
     * BATCH_ID and REF_NO are the same key, "are_id", which each row uses as its record id.
     */
    private static final String BATCH_ID = "are_id";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    private static final String REF_NO = "are_id";
    private ProgressDialog pDialog;
    private TextView txtSupplierHead;
    /**
     * Holds the result array from the last list reply; processResponse sets it before sending
     * message 1, and getJsonValues reads it.
     */
    private JSONArray jsonArray;
    /**
     * The same list object is handed to the adapter and refilled in place, so clearing or removing
     * here changes what the RecyclerView shows.
     */
    private ArrayList<HashMap<String, String>> hashval;
    RecyclerView recyclerView;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_52_Session session;
    private C_9999_57_Common_Utils commonUtils;
    FloatingActionButton mBtnAddMaterial;
    /**
     * Id of the row last tapped for delete or submit; messages 2 and 3 use it to remove that row
     * and to build the confirmation text.
     */
    private String strBatchId;
    /**
     * Map keys read by onBindViewHolder for each column; REPORTED_BY and MAT_STATUS both read
     * "are_status".
     */
    private String PROJECT_NO = "are_type";
    private String REPORTED_BY = "are_status";
    private String REPORTED_DATE = "are_name";
    private String REMARK = "are_desc";
    private String MAT_STATUS = "are_status";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.area_listing, container, false);
        // The progress dialog cannot be cancelled by the user, so only a Handler message closes it
        // once a request has started.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        commonUtils=new C_9999_57_Common_Utils();
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Area (Listing)");
        hashval=new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the hashval instance itself, so later in-place changes to hashval
        // reach it without passing a new list.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        mBtnAddMaterial = (FloatingActionButton) mView.findViewById(R.id.mBtnAddLabour);
        // The add button opens C_4050_51_Area with OPTION set to "add" and no record id; the list
        // reloads in onResume when the fragment comes back.
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                Intent intent = new Intent(getActivity(), C_4050_51_Area.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy (scrolling down the list) hides the button, and a negative dy
                // shows it again; dy of zero leaves it as it is.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown()) { mBtnAddMaterial.hide(); }
                } else if (dy < 0) { if (!mBtnAddMaterial.isShown()) { mBtnAddMaterial.show(); } }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });
        // The root view must hold focus for its key listener to receive the back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // The back press swaps this fragment for the menu list in containerView
                        // and returns true, so the activity does not handle the same press again.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.containerView,new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });
        return mView;
    }

    @Override
    public void processResponse(JSONObject object, String serviceName) {
        // A null reply, an unknown status or a JSON error all map to message 0. For example,
        // {"status":"00","result":[...]} for SERVICE_LIST stores the array and sends 1. A success
        // reply for any other service code sends no message.
        if (object != null) {
            try {
                String returnedStatus = object.getString("status");
                if (returnedStatus.contentEquals("00")) {
                    if (serviceName.contentEquals(SERVICE_LIST)) {
                        jsonArray = object.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceName.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceName.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                }else if (returnedStatus.contentEquals("01")){
                    if (serviceName.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }else if (returnedStatus.contentEquals("02")){
                    String error = object.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                else {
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
     * A Handler made with the no-argument constructor runs handleMessage on the looper of the
     * thread that created the fragment, so the UI is changed there. Codes: 0 failure, 1 list
     * loaded, 2 submitted, 3 deleted, 99 server error text.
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
                // getJsonValues returns the same hashval instance, so setChanged keeps the adapter
                // on that list and refreshes it.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row by the are_id saved when submit was tapped, since the list may
                // have been reloaded in between (every onResume reloads it).
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The ref. no. is built from strBatchId, the id stored at tap time, because the
                // row has just been removed from the list.
                String MESSAGE = "Area Record\n Area has been submited successfully with Ref. No:"+commonUtils.getRefNo(strBatchId);
                showDialog(MESSAGE);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String MESSAGE = "Area Record\n Area has been deleted successfully with Ref. No:"+commonUtils.getRefNo(strBatchId);
                showDialog(MESSAGE);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String error = b.getString("error");
                showDialog(error);
            }
        }
    };
    /**
     * Turns an array of two-element arrays into a map, using the first element as key and the
     * second as value. For example, [["a","1"],["a","2"]] gives {a=2}, since a later duplicate key
     * overwrites an earlier one. An element that is not such an array is skipped.
     */
    private HashMap<String,String> converthash(JSONArray ja){
        HashMap<String, String> hash1 = new HashMap<String, String>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONArray ja1=ja.getJSONArray(i);
                hash1.put(ja1.getString(0), ja1.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hash1;
    }
    /**
     * Rebuilds hashval from jsonArray: each JSON object becomes one map of key to getString(key),
     * in array order.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        // The try wraps the whole loop, so a JSONException at element i stops the rebuild there
        // and keeps rows 0 to i-1.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashmap = new HashMap<String, String>();
                JSONObject json_data = (JSONObject) jsonArray.get(i);
                Iterator iterator = json_data.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = json_data.getString(key);
                    hashmap.put(key, value);
                }
                hashval.add(hashmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }
    /**
     * Checking isShowing first keeps a second request from calling show on a dialog that is
     * already open.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
    /**
     * This hides the dialog rather than dismissing it, so a later showProgressDialog can reuse the
     * same instance.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer,SERVICE_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), null,Request.Method.GET);
    }
    /**
     * This is shown from the handler; a reply that arrives after the fragment detached shows
     * nothing.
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
        // The message TextView exists only after the dialog is shown, which is why builder.show()
        // comes before the lookup that centers the text.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    cMaterialAdapter cMaterialAdapterr;
    /**
     * Binds each row map to a client_list_item view and wires its delete, edit, view and submit
     * buttons to this fragment's fields and service calls.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder>{
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;
        /**
         * The context is used to build the confirmation dialogs and to start the edit and view
         * activities.
         */
        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog =new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }
        /**
         * Replaces the adapter's list reference and redraws every row; with the list from
         * getJsonValues the reference stays the same hashval.
         */
        public void setChanged(ArrayList<HashMap<String, String>> data1) {
            cMaterialArrayList=data1;
            cMaterialAdapterr.notifyDataSetChanged();
        }
        @Override
        public cMaterialHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Each click listener captures this position, so it reads whatever row sits at that
            // index in the list when tapped.
            HashMap<String, String> hashMap = cMaterialArrayList.get(position);
            holder.cBatchID.setText(commonUtils.getRefNo(hashMap.get(BATCH_ID)));
            holder.cProject_NO.setText(hashMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(hashMap.get(REPORTED_BY));
            String dateString=(hashMap.get(REPORTED_DATE));
            // Shows the value under REPORTED_DATE unless it is null, empty or "0000-00-00"; for
            // example "0000-00-00" is shown as blank text.
            if (dateString != null && dateString.length() > 0 && !dateString.contentEquals("0000-00-00") ) {
                holder.cReported_Date.setText(dateString);
            } else {
                holder.cReported_Date.setText("");
            }
            holder.cRemark.setText(hashMap.get(REMARK));
            String dynColor = (hashMap.get(MAT_STATUS));
            // A row whose "are_status" is "NR", "ER" or "DR" gets black text in every column; any
            // other value, for example "XX", gets white text.
            if(!dynColor.contentEquals("NR")&&(!dynColor.contentEquals("ER")&&(!dynColor.contentEquals("DR")))) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }else{
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            }
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // strBatchId is set when the delete icon is tapped, before the Yes/No choice,
                    // so choosing No still leaves it pointing at this row.
                    strBatchId=cMaterialArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String Message = "Area Record\nAre you  sure to delete the record\nRef. No : " + commonUtils.getRefNo(cMaterialArrayList.get(position).get(BATCH_ID));
                    builder.setMessage(Message)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject jObject = new JSONObject();
                                    try {
                                        // The success branch in the handler drops the row by
                                        // strBatchId. Only one delete or submit can be tracked at
                                        // a time.
                                        showProgressDialog();
                                        // Only the record id is sent. The server reply is routed
                                        // back through processResponse under
                                        // SERVICE_DELETE.
                                        jObject.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR",
                                                C_9999_60_Service_Manager.CREDENTIALS.toString(), jObject.toString(),Request.Method.GET);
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
                    AlertDialog alert = builder.show();
                    messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and view open the same activity and differ only in the OPTION extra,
                    // "edit" or "view".
                    Intent intent = new Intent(context, C_4050_51_Area.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    // REF_NO is the same key as BATCH_ID, so this writes the same id to the extra
                    // again.
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(intent);
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_4050_51_Area.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(intent);
                }
            });
            // Submit sends the request at once with no confirmation dialog; on success, message 2
            // removes the row whose id was stored here.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jObject = new JSONObject();
                    try {
                        strBatchId=cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        jObject.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
                                C_9999_60_Service_Manager.CREDENTIALS.toString(), jObject.toString(),Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list the adapter holds at the moment, which after setChanged is the list
            // passed in.
            return cMaterialArrayList.size();
        }
    }
    /**
     * Looks up the five text views and four action icons once when the holder is created, so
     * onBindViewHolder can fill them without repeated findViewById calls.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder{
        TextView cBatchID,cProject_NO,cVendor_Name,cReported_Date,cRemark;
        ImageView cDelete, cEdit,cView,cSubmit;
        public cMaterialHolder(View itemView) {
            super(itemView);
            cBatchID= (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name= (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cEdit = (ImageView) itemView.findViewById(R.id.btnEdit);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);
        }
    }
}
