/*
 * Lists sub-management records from a remote service in a RecyclerView and lets the user add,
 * edit, view, submit or delete them. onResume sends the list request through the service manager,
 * with this fragment as the callback consumer. processResponse turns each reply's status and
 * service code into a numbered message for the handler, which refreshes the shared row list or
 * shows a dialog. The adapter's buttons either open other screens with an id extra, or store the
 * row id in strBatchId and send a submit or delete request, whose reply later uses that id to
 * remove the row.
 */
package com.cms.super_admin;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * Implements IResultProcess so it can pass itself as the consumer that receives every service
 * reply in processResponse.
 */
public class C_2020_62_Sub_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess{
    /**
     * Used only as the request key for a delete; the value sent under it is the row's "sup_id".
     */
    private static final String KEY_ID        = "sup_id";
    /**
     * REF_NO and BATCH_ID read the same "sup_id" column, so the id shown, sent in intents and
     * payloads, and matched for row removal is always the same value.
     */
    private static final String REF_NO        = "sup_id";
    private static final String BATCH_ID        = "sup_id";
    private static final String EDIT          = "edit";
    public static final String VIEW          = "view";
    /**
     * processResponse compares the reply's service code against these three codes to choose which
     * handler message to send.
     */
    public static final String SERVICE_LIST  = "202012";
    public static final String SERVICE_SUBMIT = "202019";
    public static final String SERVICE_DELETE  = "202007";
    private static final String ADD            = "add";
    /**
     * Intent extra key; its value is ADD, EDIT or VIEW depending on which button opened the detail
     * screen.
     */
    public static final  String  OPTION       = "option";
    C_9999_57_Common_Utils commonUtils;
    /*
    *Header Declarations
    * */
    private TextView txtSupplierHead;
    /*
    *RecyclerView Declarations
    * */
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    /**
     * Row keys bound in onBindViewHolder: cProject_NO shows sup_code, cVendor_Name shows
     * sup_status, cReported_Date shows sup_name and cRemark shows sup_open_date.
     */
    private String PROJECT_NO    = "sup_code";
    private String REPORTED_BY     = "sup_status";
    private String REPORTED_DATE    = "sup_name";
    private String REMARK           = "sup_open_date";
    private String MAT_STATUS    = "sup_status";
    /**
     * The value under this key picks the row text color and whether the submit button is enabled.
     */
    private String REC_STATUS= "rec_status";
    /*Floating Button*/
    FloatingActionButton mBtnAddMaterial;
    /*Common Declarations*/
    C_9999_52_Session session;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Latest list result. processResponse sets it before sending message 1, and getJsonValues
     * reads it.
     */
    private JSONArray jsonArray;
    /**
     * The same list instance is handed to the adapter. getJsonValues clears and refills it in
     * place, so the adapter and the handler always see one list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private ProgressDialog    pDialog;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Holds only the id from the most recent submit or delete click. The handler reads it when the
     * reply arrives to find the row to remove and to build the success text.
     */
    private String strBatchId;
    /*
    *OnCreateView of the Sub Management listing fragment
    * */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view             = inflater.inflate ( R.layout.sub_management_listing, container, false);
        // Not cancelable, so the user cannot close the spinner while a request is pending. Every
        // handler branch dismisses it.
        pDialog               = new ProgressDialog(getActivity());
        pDialog               .setMessage("Loading...");
        pDialog               .setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Sub Management (Listing)");
        hashval           = new ArrayList<>();
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager    = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Built around hashval itself, so later in-place refills of that list show up after a
        // notify.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager        = C_9999_60_Service_Manager.getInstance();
        consumer              = this;
        session            = C_9999_52_Session.getInstance();
        session.check();
        commonUtils = new C_9999_57_Common_Utils();
        session.setContext(getActivity());
        mBtnAddMaterial = view.findViewById(R.id.mBtnAddLabour);
        // Opens the detail screen in add mode. No id extra is passed.
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());
                Intent i=new Intent(getActivity(),C_2020_51_Sub_Management.class);
                i.putExtra(OPTION, ADD);
                startActivity(i);
            }
        });
        // A positive dy (scrolling down) hides the add button and a negative dy shows it. A dy of
        // 0 leaves it unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scrolling down: hide the button
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                } else if (dy < 0) {
                    // Scrolling up: show the button
                    if (!mBtnAddMaterial.isShown())
                        mBtnAddMaterial.show();
                }
                session.check();
                session.setContext(getActivity());
            }
        });
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-down of Back is consumed. It swaps the container to the menu list
                // instead of the default back navigation. Every other key and action returns false
                // and is handled normally.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        session.check();
                        session.setContext(getActivity());
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction trans = manager.beginTransaction();
                        trans.replace(R.id.containerView, new C_2050_51_Menu_List());
                        trans.commit();
                        return true;
                    }
                }
                return false;
            }
        } );
        return view;
    }
    /**
     * Maps replies to handler messages. Status "00" sends 1 for the list (after storing "result"),
     * 2 for submit and 3 for delete. "01" sends 1 with an empty list for the list request and 0
     * otherwise. "02" sends 99 carrying the "error" text. Any other status, a null reply, or an
     * exception such as a missing "status" key sends 0. A "00" reply for an unknown service code
     * sends nothing.
     */
    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if(response != null)
        {
            try {
                String Status = response.getString("status");
                if (Status.contentEquals("00")) {
                    if(serviceCode.contentEquals(SERVICE_LIST))
                    {
                        jsonArray = response.getJSONArray("result");
                        // UI work is deferred to the handler, so this method only stores data and
                        // posts a message.
                        handler.sendEmptyMessage(1);
                    }
                    else if(serviceCode.contentEquals(SERVICE_SUBMIT))
                    {
                        handler.sendEmptyMessage(2);
                    }
                    else if(serviceCode.contentEquals(SERVICE_DELETE))
                    {
                        handler.sendEmptyMessage(3);
                    }
                } else if (Status.contentEquals("01")) {
                    if(serviceCode.contentEquals(SERVICE_LIST))
                    {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if(Status.contentEquals("02")) {
                    String error = response.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", error);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(data);
                    handler.sendMessage( message );
                }
                else
                {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
        else
        {
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there. It returns early once the fragment is detached, because the
     * dialogs and resources below need an activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues refills hashval in place and returns it, so setChanged receives
                // the same reference and then notifies the adapter.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // The row is found by its id, since the list may have been reloaded after the
                // request was sent and its index may no longer match.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String mess="Sub Management Record\n Sub Management has been submited successfully with Ref. No:"+commonUtils.getRefNo(strBatchId);
                showDialog(mess);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String mess="Sub Management Record\n Sub Management has been deleted successfully with Ref. No:"+commonUtils.getRefNo(strBatchId);
                showDialog(mess);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle data = msg.getData();
                String errorMsg = data.getString("error");
                showDialog(errorMsg);
            }
        }
    };
    /**
     * Builds one map from an array of two-element arrays, using element 0 as the key and element 1
     * as the value. For example, [["a","1"],["b","2"]] gives {a=1, b=2}. A later duplicate key
     * overwrites an earlier one. An entry that is not an array, or has fewer than two items, is
     * skipped after its stack trace is printed.
     */
    private HashMap<String, String> converthash(JSONArray jsonarray) {   // Populating Hashmap
        HashMap<String, String> keys = new HashMap<String, String>();
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONArray jsonarr = jsonarray.getJSONArray(i);
                keys.put(jsonarr.getString(0), jsonarr.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keys;
    }
    /**
     * Turns each object in jsonArray into a map of its keys to string values. getString converts
     * numbers to text, so {"sup_id":5,"rec_status":"NR"} becomes {sup_id=5, rec_status=NR}. If a
     * JSONException is thrown, the loop stops and the rows parsed so far are kept. jsonArray must
     * be set before this call, which message 1 guarantees.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }
    /**
     * The isShowing check keeps a second request from calling show on a dialog that is already
     * visible.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }
    /**
     * Runs on every resume, including the return from the add, edit or view screen, so the list
     * reloads each time. The reply arrives through processResponse as message 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }
    /**
     * Builds a non-cancelable alert whose only button is Ok. The message view exists only after
     * the dialog is shown, so adb.show() must come before it is looked up and centered.
     */
    private void showDialog(String message) {
        String errorMsg = message;
        final AlertDialog.Builder adb=new AlertDialog.Builder( getActivity());
        adb.setMessage(errorMsg)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = adb.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        alert.show();
    }
    /*
   Adapter for the RecyclerView
    *

     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder > {
        /**
         * Rows currently displayed. setChanged replaces the reference, and getItemCount reports
         * its size.
         */
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        TextView messageText = null;
        private ProgressDialog pDialog;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        public cMaterialAdapter( ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList    = cMaterialArrayList;
            this.context                = context;
            pDialog               = new ProgressDialog(context);
            pDialog               .setMessage("Loading...");
            pDialog               .setCancelable(false);
        }
        /**
         * Notifies through the fragment's adapter field, which holds this same adapter instance.
         */
        public void setChanged( ArrayList<HashMap<String, String>> cMaterialArrayList){
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }
        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View itemView                 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sub_mgmt_list_item,null);
            cMaterialHolderClass               = new cMaterialHolder (itemView);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(final cMaterialHolder cMaterialHolder, final int position) {
            // Click listeners below capture this bind-time position and read the row at that index
            // when clicked.
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);
            cMaterialHolder.cBatchID    .setText( commonUtils.getRefNo(rowMap.get(BATCH_ID)));
            cMaterialHolder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            cMaterialHolder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            cMaterialHolder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            cMaterialHolder.cRemark.setText(rowMap.get(REMARK));
            String status= rowMap.get(REC_STATUS);
            // Every row must contain rec_status, because status is dereferenced here. "NR", "ER"
            // and "DR" give black text and any other value gives white.
            if(status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR"))
            {
                cMaterialHolder.cBatchID    .setTextColor(getResources().getColor(R.color.black));
                cMaterialHolder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                cMaterialHolder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                cMaterialHolder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                cMaterialHolder.cRemark.setTextColor(getResources().getColor(R.color.black));
            }
            else
            {
                cMaterialHolder.cBatchID    .setTextColor(getResources().getColor(R.color.white));
                cMaterialHolder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                cMaterialHolder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                cMaterialHolder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                cMaterialHolder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }
            // Submit is disabled only when rec_status is exactly "Approved". Any other value,
            // including a different letter case, leaves it enabled.
            if(status.contentEquals("Approved"))
            {
                cMaterialHolder.cSubmit.setEnabled( false);
            }
            else
            {
                cMaterialHolder.cSubmit.setEnabled( true);
            }
            // Delete stores the row id first, then asks for confirmation. Yes sends the delete
            // request and No only closes the dialog, leaving strBatchId set but unused.
            cMaterialHolder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                    final AlertDialog.Builder adb=new AlertDialog.Builder(context);
                    adb.setMessage("Sub Management Record\nAre you  sure to delete the record\nRef. No : "+commonUtils.getRefNo(cMaterialArrayList.get(position).get(BATCH_ID) ))
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            JSONObject jsonObject = new JSONObject();
                                            try
                                            {
                                                showProgressDialog();
                                                // Sends the payload {"sup_id": <row id>}. The
                                                // reply's message 3 then removes the matching row.
                                                jsonObject.put(KEY_ID, cMaterialArrayList.get(position).get(REF_NO));
                                                serviceManager.syncProcess( consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    // Shown before the message view is looked up, since it does not exist until
                    // the dialog is displayed.
                    AlertDialog alert = adb.show();
                    messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });
            // Opens the detail screen in edit mode, with the row id passed under the "sup_id"
            // extra key.
            cMaterialHolder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2020_51_Sub_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            // Opens the same detail screen in view mode with the same id extra. The second
            // putExtra stores the same value under the same key.
            cMaterialHolder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2020_51_Sub_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                    Log.e("Batch",cMaterialArrayList.get(position).get(BATCH_ID));
                }
            });
            // Opens the user list screen for this row, passing only the id under "sup_id" and no
            // OPTION extra.
            cMaterialHolder.imgUsers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2020_97_Sub_Management_User_List.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                    Log.e("Batch",cMaterialArrayList.get(position).get(BATCH_ID));
                }
            });
            Log.e("AA",rowMap.toString());
            if(status.contentEquals("Approved"))
            {
                cMaterialHolder.cSubmit.setEnabled( false);
            }
            else
            {
                cMaterialHolder.cSubmit.setEnabled( true);
            }
            // Submits without asking for confirmation. The payload key is "sup_id", as for delete.
            cMaterialHolder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        // The batch id must be set before the request, because the reply handler
                        // reads it.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        // Payload is {"sup_id": <row id>}. A "00" reply sends message 2, which
                        // removes the row and shows the success text.
                        jsonObject.put(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                        serviceManager.syncProcess( consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }
        @Override
        public int getItemCount() {
            // Reads the list last given to the adapter, so the count matches whatever setChanged
            // supplied.
            return cMaterialArrayList.size();
        }
    }
    /*
    *Holder Class To Hold Views
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is looked up once per inflated item view. onBindViewHolder then fills these
         * views and attaches the listeners for each row.
         */
        TextView cBatchID, cProject_NO,  cVendor_Name, cReported_Date, cRemark;
        ImageView cSubmit, cEdit, cDelete, cView, imgUsers;
        cMaterialHolder(View view) {
            super(view);
            cBatchID              = (TextView) view.findViewById(R.id.cBatchID);
            cProject_NO           = (TextView) view.findViewById(R.id.cProject_NO);
            cVendor_Name          = (TextView) view.findViewById(R.id.cVendor_Nam);
            cReported_Date        = (TextView) view.findViewById(R.id.cReported_Date);
            cRemark               = (TextView) view.findViewById(R.id.cRemark);
            cDelete                 = (ImageView)view.findViewById(R.id.btndelete);
            cEdit                   = (ImageView)view.findViewById(R.id.btnEdit);
            cView                   = (ImageView)view.findViewById(R.id.btnView);
            cSubmit                 = (ImageView)view.findViewById(R.id.btnSubmit);
            imgUsers                = view.findViewById(R.id.img_users);

        }
    }
}
