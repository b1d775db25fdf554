/*
 * Shows vendor master records (par_type "VE") awaiting approval in a list and lets the user
 * approve, reject or open each one. onResume asks the service manager for the list, and replies
 * come back through processResponse, which turns the reply status and service code into a message
 * code for handler. handler then refreshes the rows, removes a handled row or shows a dialog on
 * the fragment's looper thread. The jsonArray field carries the fetched rows from processResponse
 * to handler, and strBatchId carries the id of the row last approved or rejected. hashval holds
 * the rows and is the same list the adapter reads.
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

public class C_2122_63_Vendor extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    private C_9999_60_Service_Manager serviceManager;
    C_9999_52_Session session;
    /**
     * Points at this fragment, so every syncProcess call delivers its reply to processResponse
     * below.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;

    FloatingActionButton mBtnAddMaterial;
    private ArrayList<HashMap<String, String>> hashval;
    private JSONArray jsonArray;

    RecyclerView recyclerView;
    private ProgressDialog pDialog;
    /**
     * Sent as par_type when loading the list, and passed to the detail screen so it opens the same
     * record type.
     */
    private static final String MASTER_TYPE = "VE";

    /**
     * Each row's id key; it is also the request field for approve and reject, and the extra name
     * given to the detail screen.
     */
    private static final String BATCH_ID = "par_id";
    private static final String REF_NO = "par_id";
    private static final String PAR_TYPE = "par_type";
    /**
     * Row keys shown in each list item: par_code, par_status, par_dname and par_remarks fill the
     * project, vendor name, date and remark views in that order.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";

    /**
     * Passed to syncProcess and matched against the serviceCode of each reply to decide which
     * handler message to send.
     */
    private static final String SERVICE_APPROVAL_LIST = "212013";
    private static final String SERVICE_APPROVE = "212020";
    private static final String SERVICE_REJECT = "212024";
    /**
     * Set by the approve or reject click just before the request is sent, and read by handler when
     * the reply arrives.
     */
    private String strBatchId;

    cMaterialAdapter cMaterialAdapterr;

    private TextView txtSupplierHead;

    // Intent
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    private static final String APPROVE = "approve";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.client_approval_listing, container, false);

        // One non-cancelable dialog covers the list load and each approve or reject request. Every
        // handler branch dismisses it, so the modal dialog blocks taps on other rows while a
        // request is outstanding.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Vendor-Approval (Listing)");

        // Starts empty and is handed to the adapter below, so the first render shows no rows until
        // the list reply arrives.
        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        final LinearLayoutManager lLayout = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        // Create Session
        session = C_9999_52_Session.getInstance();
        // Each entry point here, including scrolling and the back key, re-runs the session check
        // and points the session at the current activity.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) root.findViewById(R.id.mBtnAddLabour);
        // The layout's floating action button is hidden, so this listing offers no add action.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                C_9999_52_Session.check();
                session.setContext(getActivity());

            }
        });

        // Keyboard event
        root.setFocusableInTouchMode(true);
        // The root must be focusable and focused, or its key listener never receives the back key.
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only ACTION_DOWN acts, so one press swaps the fragment once; the matching
                    // ACTION_UP falls through and returns false.
                    if( event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());

                        // The menu fragment replaces this one without a back-stack entry, so this
                        // listing is not restored by a later back press.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }

                }
                return false;
            }
        } );

        return root;
    }

    /**
     * A null result, an unknown status or any exception while reading the reply becomes message 0.
     * Status "00" picks message 1, 2 or 3 by service code, and any other service code with "00"
     * sends no message. Status "02" sends message 99 with the server's error text.
     */
    @Override
    public void processResponse(JSONObject result, String serviceCode) {
        try {
            if (result != null) {
                String status = result.getString("status");
                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // The array is stored before the message is sent, so the handler always
                        // reads the rows of this reply.
                        jsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }

                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // Status "01" on the list request means no records, so an empty array
                        // makes the handler clear the rows instead of reporting a failure.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {

                    // The error text travels in a Bundle under "error" because a plain empty
                    // message carries no data.
                    String errorMsg = result.getString("error");

                    Bundle b = new Bundle();
                    b.putString("error", errorMsg);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // A missing "status", "result" or "error" key lands here and is reported as no
            // response.
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment. UI updates therefore happen there, whichever thread delivers processResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment has left its activity or lost its view are
            // dropped, since the dialogs and views below need both.
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues refills hashval in place and returns it. setChanged then points
                // the adapter at that same list and notifies it.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                // Approve
                pDialog.dismiss();
                // The row is found by strBatchId, the last row tapped, since the list may have
                // been reloaded since; a second approve or reject sent before this reply arrives
                // overwrites it, so the row removed and the ref no shown follow the latest tap.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                showDialog("Vendor Record\n Vendor has been approved successfully with Ref No:" + getRefNo(strBatchId));
            } else if (msg.what == 3) {
                // Reject
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                showDialog("Vendor Record\n Vendor has been rejected successfully with Ref No:" + getRefNo(strBatchId));
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String error = b.getString("error");
                showDialog(error);
            }
        }
    };

    private HashMap<String, String> converthash(JSONArray js) {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        for (int j = 0; j < js.length(); j++) {
            JSONArray j2;
            try {
                j2 = js.getJSONArray(j);
                stringStringHashMap.put(j2.getString(0), j2.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringStringHashMap;
    }

    /**
     * Turns each JSONObject in jsonArray into a map of its keys to string values. The list is
     * cleared first, so a reload replaces the old rows rather than appending to them.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();

        JSONObject jsonObject;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> stringStringHashMaphash = new HashMap<>();
                jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<String> iterators = jsonObject.keys();

                while (iterators.hasNext()) {
                    String key = iterators.next();
                    // getString turns numbers and booleans into their text, so every value is
                    // stored as a String.
                    String value = jsonObject.getString(key);
                    stringStringHashMaphash.put(key, value);
                }
                hashval.add(stringStringHashMaphash);
            }
        } catch (JSONException e) {
            // A bad element stops the loop, keeping only the rows read before it.
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Binds each row map to a list item whose buttons reject, open or approve that record.
     * Requests go through the enclosing fragment's serviceManager and consumer, so replies reach
     * processResponse.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        TextView messageText = null;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        cMaterialHolder cMaterialHolderClass;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> list, Context context) {
            cMaterialArrayList = list;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Replaces the list the adapter reads. The notify goes through the fragment's field, which
         * holds this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> oslist) {
            cMaterialArrayList = oslist;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout parameters are not applied
            // against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            HashMap<String, String> mas = cMaterialArrayList.get(position);
            // The raw par_id is shown as a reference number, for example "PAR12340007" becomes
            // "1234/7".
            holder.cBatchID.setText(getRefNo(mas.get("par_id")));
            holder.cProject_NO.setText(mas.get(PROJECT_NO));
            holder.cVendor_Name.setText(mas.get(REPORTED_BY));
            holder.cReported_Date.setText(mas.get(REPORTED_DATE));
            holder.cRemark.setText(mas.get(REMARK));

            // Reject
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection, nothing is sent and strBatchId keeps its old value.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject data = new JSONObject();
                        try {
                            // Read from the adapter's list at the bound position; the row is
                            // removed by this id only after the server answers.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            data.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer,
                                    SERVICE_REJECT,
                                    "RRR",
                                    C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                    data.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });

            // View
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ii = new Intent(context, C_9999_61_Client.class);
                    ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ii.putExtra(OPTION, APPROVE);
                    // Opens the client screen in approve mode for this record, passing its id and
                    // par_type "VE". Returning to this fragment runs onResume again, which reloads
                    // the list.
                    ii.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    ii.putExtra("par_type", MASTER_TYPE);
                    ii.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(ii);
                }
            });

            // Approve
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject data = new JSONObject();
                        try {
                            // Same flow as reject, but SERVICE_APPROVE makes a successful reply
                            // arrive as message 2.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            data.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer,
                                    SERVICE_APPROVE,
                                    "RRR",
                                    C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                    data.toString(), Request.Method.GET);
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
     * Caches the item's views once per created holder, so binding only sets text and click
     * listeners.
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

        cMaterialHolder(View itemView) {
            super(itemView);

            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);

            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);

            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);
        }
    }

    /**
     * show progress dialog
     */
    private void showProgressDialog() {
        // The check stops a second show when approve or reject is tapped while a load is still
        // running.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * hide progress dialog
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    /**
     * Reloads the list on every resume, including the first display and each return from the
     * detail screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        showProgressDialog();

        JSONObject data = new JSONObject();
        try {
            data.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), data.toString(), Request.Method.GET);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog's window does not outlive the pause. A reply arriving later
        // is still checked by handler's activity and view guard.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Alert Dialog
     *
     * @param content
     */
    private void showDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(content).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        // builder.show() creates and shows the dialog. The message TextView can only be found
        // after that, which is why the centering comes next.
        final AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Strips every "PAR", keeps the first four characters, and prints the rest as an integer
     * without leading zeros, for example "PAR12340007" gives "1234" + "/" + "7". An id shorter
     * than four characters after stripping throws StringIndexOutOfBoundsException. An empty or
     * non-numeric remainder, such as "PAR1234", throws NumberFormatException.
     */
    private String getRefNo(String par_id) {
        String ref_no = par_id.replace("PAR", "");
        return ref_no.substring(0, 4) + "/" + String.valueOf(Integer.parseInt(ref_no.substring(4)));
    }
}
