/*
 * Shows employee records waiting for approval in a list, with buttons on each row to approve,
 * reject or open the record. Each onResume sends the listing request through the shared service
 * manager. processResponse turns each reply into a handler message code, and the handler refreshes
 * the list, removes the handled row, dismisses the progress dialog or shows an alert. Three pieces
 * of state are shared: jsonArray holds the last listing result, hashval holds the row maps the
 * adapter reads, and strBatchId holds the par_id of the latest approve or reject click.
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

public class C_2123_63_Employee extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * processResponse compares its serviceCode argument with these three codes to tell which
     * request a reply answers.
     */
    private static final String SERVICE_APPROVAL_LIST = "212013";
    private static final String SERVICE_APPROVE = "212020";
    private static final String SERVICE_REJECT = "212024";

    /**
     * REF_NO and BATCH_ID hold the same key, par_id, so removing, displaying and passing a row all
     * use the same row id.
     */
    private static final String REF_NO = "par_id";
    private static final String MASTER_TYPE = "EM";
    /**
     * Public key for the option extra that the view button puts on the detail intent.
     */
    public static final String OPTION = "option";


    private static final String BATCH_ID = "par_id";
    private static final String PAR_TYPE = "par_type";

    private static final String APPROVE = "approve";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";

    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Set by the approve and reject clicks just before their request, and read by the handler on
     * reply to remove that row and build the reference text.
     */
    private String strBatchId;
    /**
     * Raw rows from the last listing reply, or an empty array when the server answers 01;
     * getJsonValues reads it on message 1.
     */
    private JSONArray jsonArray;
    C_9999_52_Session session;
    /**
     * The adapter gets this same list object, and getJsonValues clears and refills it in place, so
     * the adapter and this field keep pointing at one list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private ProgressDialog pDialog;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    FloatingActionButton mBtnAddMaterial;

    private TextView txtSupplierHead;

    private C_9999_60_Service_Manager serviceManager;

    /**
     * JSON keys read from each row map: PROJECT_NO reads par_code, REPORTED_BY reads par_status,
     * REPORTED_DATE reads par_dname and REMARK reads par_remarks.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.client_approval_listing, container, false);

        // Not cancelable, so it stays up until the handler dismisses it on a reply or onPause
        // dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Employee-Approval (Listing)");
        hashval = new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager cMaterialLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(cMaterialLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        // This check and setContext pair runs again on every scroll callback and on the back key,
        // so the session keeps being handed the current activity.
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        // This listing gives no way to add records, so the shared layout's floating button is
        // hidden.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                session.check();
                session.setContext(getActivity());
            }

        });

        // The root view has to be focusable and focused to receive key events; without this the
        // back key listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the back key acts once per press. It swaps in
                // the menu list fragment and returns true to consume the key, and all other keys
                // are passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }

                    return false;
                }
                return false;

            }
        });
        return rootView;
    }

    @Override
    public void processResponse(JSONObject resultObj, String serviceCode) {
        // A null reply object counts as no response (message 0).
        if (resultObj != null) {
            String result;
            try {
                result = resultObj.getString("status");

                // Status "00" means success, and serviceCode says which of the three service calls is
                // answering. "01" on the listing call means no rows, so an empty array is shown
                // instead of an error. "02" passes on the server's "error" text, and anything else
                // counts as no response.
                if (result.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = resultObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (result.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (result.contentEquals("02")) {
                    String error = resultObj.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", error);
                    // Message 99 carries the server's error text in its data bundle, and the
                    // handler reads it back under the same "error" key.
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(data);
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
     * Created with no looper, so it runs on the thread that constructs this fragment. Codes: 0 no
     * response, 1 listing loaded, 2 approved, 3 rejected, 99 server error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A reply can arrive after the fragment has left its activity; without this guard,
            // showDialog would build a dialog with a null activity.
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // Rebuilds hashval from jsonArray and hands it to the adapter, which then redraws.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row whose button started the request, by the par_id in strBatchId,
                // since the list may have been reloaded since. Only the last click is kept, so a
                // second click before the reply arrives changes which row this removes.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The reference shown is derived from strBatchId by getRefNo, the same format the
                // row showed.
                String alertMessage = "Employee Record\n Employee has been approved successfully with Ref No:" + getRefNo(strBatchId);
                showDialog(alertMessage);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String alertMessage = "Employee Record\n Employee has been rejected successfully with Ref No:" + getRefNo(strBatchId);
                showDialog(alertMessage);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                String textInfo = msg.getData().getString("error");
                showDialog(textInfo);
            }
        }
    };

    /**
     * Turns an array of two-element arrays into a map of element 0 to element 1. An entry that is
     * not such a pair is skipped, and on a duplicate key the later pair wins.
     */
    private HashMap<String, String> converthash(JSONArray jsonObj) {
        HashMap<String, String> hash = new HashMap<String, String>();

        for (int i = 0; i < jsonObj.length(); i++) {
            try {
                JSONArray jj = jsonObj.getJSONArray(i);
                hash.put(jj.getString(0), jj.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    /**
     * Clears hashval first so a reload replaces rows instead of appending. Each JSONObject becomes
     * one map of all its keys to getString values, with numbers stored as their text. A
     * JSONException stops the loop but keeps the rows already added.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> tempdata = new HashMap<String, String>();
                JSONObject jb = (JSONObject) jsonArray.get(i);
                Iterator keys = jb.keys();
                String currentDynamicKey = null;
                while (keys.hasNext()) {
                    currentDynamicKey = (String) keys.next();
                    tempdata.put(currentDynamicKey, (jb.getString(currentDynamicKey)));
                }
                hashval.add(tempdata);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Guarded so that onResume and a button click can both call it without showing the dialog
     * twice.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Uses hide rather than dismiss, so the dialog stays attached and can be shown again.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Reloads on every resume, so returning from the detail activity opened by the view button
     * refreshes the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("par_type", "EM");

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The listing request sends par_type EM by GET; its reply reaches processResponse with
        // SERVICE_APPROVAL_LIST.
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

    }

    @Override
    public void onPause() {
        // Dismissed so no dialog stays on screen while the fragment is paused; onResume shows it
        // again for the next reload.
        super.onPause();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Builds a non-cancelable alert with a single Ok button. Centering the message text only works
     * after show, because the dialog creates its message view when it is shown.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertdialogB = alertDialogBuilder.show();
        alertdialogB.show();
        TextView messageText = (TextView) alertdialogB.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Removes every PAR, keeps the first four characters, then adds a slash and the rest parsed as
     * an int to drop leading zeros: PAR12340056 becomes 1234/56. A null id, fewer than four
     * remaining characters or a non-numeric rest throws.
     */
    private String getRefNo(String batchId) {
        String refno, tempStr;
        tempStr = batchId.replace("PAR", "");
        refno = tempStr.substring(0, 4) + "/" + String.valueOf(Integer.parseInt(tempStr.substring(4)));
        return refno;
    }
    /**
     * Draws one row per map in cMaterialArrayList and wires each row's three buttons back to the
     * fragment's service manager, consumer and strBatchId.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        TextView messageText = null;
        /**
         * The clicks call the fragment's showProgressDialog, which shows the fragment's dialog and
         * not this one.
         */
        private ProgressDialog pDialog;
        Context context;

        ArrayList<HashMap<String, String>> cMaterialArrayList;
        LayoutInflater layoutInflater;
        cMaterialHolder cMaterialHolderClass;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }


        /**
         * Replaces the list reference and redraws through cMaterialAdapterr, which is this same
         * adapter instance.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList1) {
            this.cMaterialArrayList = cMaterialArrayList1;
            cMaterialAdapterr.notifyDataSetChanged();

        }

        @Override
        public cMaterialHolder onCreateViewHolder(final ViewGroup parent,final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            HashMap<String, String> rowMap = cMaterialArrayList.get(position);

            // The row id is shown in its reference form, so every listed row needs a par_id that
            // getRefNo can parse.
            holder.cBatchID.setText(getRefNo(rowMap.get(REF_NO)));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REMARK));

            // Reject: sends par_id with SERVICE_REJECT, and the handler removes the row on message
            // 3.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network, no request is sent and no progress dialog is shown, only an
                    // alert.
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // position is captured when the row is bound. strBatchId is written
                            // before the request so the handler knows which row to remove.
                            strBatchId = cMaterialArrayList.get(position).get("par_id");
                            showProgressDialog();
                            jsonObject.put("par_id", strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showDialog("Network is not available");
                    }

                }
            });
            // Opens the detail screen in approve mode. BATCH_ID and REF_NO are both par_id, so the
            // second putExtra overwrites the first with the same value.
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent approvalIntent=new Intent(context, C_9999_61_Client.class);
                    approvalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    approvalIntent.putExtra(OPTION, APPROVE);
                    approvalIntent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get("par_id"));
                    approvalIntent.putExtra(PAR_TYPE, MASTER_TYPE);
                    approvalIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get("par_id"));
                    context.startActivity(approvalIntent);
                }
            });

            // Approve: same flow as reject, but with SERVICE_APPROVE and message 2.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            strBatchId = cMaterialArrayList.get(position).get("par_id");
                            showProgressDialog();
                            jsonObject.put("par_id", strBatchId);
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
            // Counts the list last given to the adapter by its constructor or setChanged.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Caches the row's views once per created holder. The text view for par_status (REPORTED_BY)
     * is found under R.id.cVendor_Nam.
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

}
