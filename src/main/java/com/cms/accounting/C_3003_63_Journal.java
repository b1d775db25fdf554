/*
 * Lists journal entries awaiting approval in a RecyclerView and lets the user approve, reject or
 * open each one. onResume shows a progress dialog and asks the service manager for the listing,
 * passing this fragment as the consumer. The service manager then calls processResponse, which
 * turns the status and service id into a message code and sends it to handler. The handler either
 * rebuilds the shared row list or removes the row that was acted on, found by the strBatchId set
 * by the row click listeners. It then dismisses the dialog and shows any result
 * text.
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

public class C_3003_63_Journal extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Service ids passed to syncProcess and compared with the serviceId handed back to
     * processResponse to pick the handler branch; the reject id is declared further down.
     */
    private static final String SERVICE_APPROVAL_LIST = "300313";
    private static final String SERVICE_APPROVE = "300320";
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Row list shared by the adapter and the handler, one map per JSON object. getJsonValues
     * clears and refills this same instance, so the adapter and the handler always refer to one
     * list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    cMaterialAdapter cMaterialAdapterr;
    /**
     * Last "result" array from the listing service, or an empty array when it answers status "01";
     * read by getJsonValues when the handler gets code 1.
     */
    private JSONArray jsonArray;
    RecyclerView recyclerView;

    /**
     * Journal id of the row last approved or rejected, stored before the request so the handler
     * can quote it in the confirmation once the response arrives.
     */
    private String strBatchId;
    C_9999_52_Session session;
    FloatingActionButton mBtnAddMaterial;
    private static final String SERVICE_REJECT = "300324";

    /**
     * Intent extra key for the detail screen; of the option values below only APPROVE is sent from
     * here.
     */
    public static  final String OPTION = "option";
    private static  final       String ADD = "add";

    public static  final       String VIEW = "view";
    private static  final      String EDIT = "edit";

    private static  final      String APPROVE = "approve";

    /**
     * Serves both as the map key for the id column and as the Intent extra key carrying that id to
     * the detail screen.
     */
    private static  final      String REF_NO = "led_jrnl_id";
    private String JRNL_NO = "led_jrnl_no";
    private String TRAN_DT = "led_book_dt";
    private String ACC_DT = "led_acc_dt";
    private String JOURNAL_SRC = "led_jrnl_src";

    C_9999_57_Common_Utils commonUtils;
    /**
     * Shown before each request and dismissed by the handler whatever the outcome.
     */
    private ProgressDialog pDialog;
    private TextView txtSupplierHead;


    public C_3003_63_Journal() {
        // Required empty public constructor
    }

    /**
     * Set to this fragment and passed to every syncProcess call so that responses come back to
     * processResponse.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses a generic approval listing layout; the header labels set below relabel its
        // columns for journal fields.
        View view = inflater.inflate(
                R.layout.client_approval_listing, container,
                false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        commonUtils =  new C_9999_57_Common_Utils();

        TextView txtRefNoHead = (TextView) view.findViewById(R.id.cProject_NO);
        txtRefNoHead.setText("Journal No");

        TextView txtTrnDtHead = (TextView) view.findViewById(R.id.cVendor_Nam);
        txtTrnDtHead.setText("Tran. Dt");

        TextView txtAccDtHead = (TextView) view.findViewById(R.id.cReported_Date);
        txtAccDtHead.setText("Acc. Dt");

        TextView txtJournalSrc = (TextView) view.findViewById(R.id.cRemark);
        txtJournalSrc.setText("Journal Src");

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Journal-Approval (Listing)");
        hashval =new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the very list held in hashval, so later changes to hashval are what
        // it displays.
        cMaterialAdapterr =new cMaterialAdapter(hashval,getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session =  C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        // The add button in the shared layout is hidden because this screen only approves, rejects
        // or views existing entries.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {

                super.onScrolled(recyclerView, dx, dy);
                session.check();
                session.setContext(getActivity());
            }
        });
        // Capture Back Button in Fragment
        view.setFocusableInTouchMode(true);
        // The view must be focusable and hold focus to receive key events, otherwise the back-key
        // listener below never fires.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of BACK is consumed; returning true stops the activity from
                // also handling it, and the fragment is replaced by the menu list in
                // containerView.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        return view;
    }



    /**
     * Maps each response to a handler code: "00" gives 1 for the listing (after storing "result"),
     * 2 for approve and 3 for reject. "01" on the listing stores an empty array and gives 1. "02"
     * gives 99 with the server's error text. Any other status, any other service id, a null
     * response, or an exception such as a missing "status" key gives 0. UI work is left to the
     * handler rather than done here.
     */
    @Override
    public void processResponse(JSONObject response, String serviceId) {
        if (response != null) {
            try {
                String status = response.getString("status");
                if(status.contentEquals("00")) {
                    if (serviceId.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if(serviceId.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    }else if(serviceId.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }
                }  else if (status.contentEquals("01")) {
                    if (serviceId.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // Using an empty array lets getJsonValues clear the list, so a listing
                        // with no entries shows no rows instead of keeping the previous ones.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }else if (status.contentEquals("02")) {
                    // If "error" is absent, getString throws, the catch below runs and code 0
                    // shows "No response" instead.
                    String strMessage = response.getString("error");
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("error", strMessage);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(msgBundle);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);                }
    }

    /**
     * Builds one map from rows shaped as [key, value] arrays, e.g. [["a","1"],["b","2"]] gives
     * {a=1, b=2}. A later duplicate key overwrites an earlier one, and a row that is not an array
     * or has fewer than two entries is skipped with its stack trace printed.
     */
    private HashMap<String, String> converthash(JSONArray array) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray row = array.getJSONArray(i);
                map.put(row.getString(0), row.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment. Codes: 0 no response, 1 listing loaded, 2 approved, 3 rejected, 99 server error
     * text in the "error" bundle entry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (getActivity() == null) {
                return;
            }
            if (message.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (message.what == 1) {
                // getJsonValues refills and returns the same instance, so setChanged hands the
                // adapter the list it already holds and then refreshes every row.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (message.what == 2) {
                pDialog.dismiss();
                // The row is found by its id, since the list may have been reloaded after the
                // request was sent; notifyDataSetChanged then rebinds every row, so the positions
                // captured by each row's listeners match the shorter list.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The id is formatted with commonUtils.getRefNo, the same formatting the rows use
                // for their id column.
                String strMessage = "Journal Record\n Journal has been approved successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strMessage);
            }
            else if (message.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String strMessage = "Journal Record\n Journal has been rejected successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strMessage);
            } else if (message.what == 99) {
                pDialog.dismiss();
                String msg = message.getData().getString("error");
                showDialog(msg);
            }
        }
    };

    /**
     * Clears the list before parsing, so each load replaces the rows instead of appending to them.
     * Each element is read as a JSON object and every key becomes a map entry holding getString of
     * its value. A JSONException ends the loop and keeps the rows parsed up to that point.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = (JSONObject) jsonArray.get(i);
                Iterator<String> keysItr = json_data.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = json_data.getString(key);
                    map.put(key, value);
                }
                hashval.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",hashval.toString());
        return hashval;
    }

    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        private ProgressDialog pDialog;

        /**
         * Keeps the caller's list reference rather than a copy, so the list passed in here is the
         * one displayed until setChanged swaps it.
         */
        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps the displayed list and refreshes through the fragment's adapter field, which
         * refers to this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Each row reads its texts by the led_* keys held in the fragment; a key missing from
            // the server object yields null for that field.
            HashMap<String, String> map = cMaterialArrayList.get(position);
            holder.aJrnlID.setText(commonUtils.getRefNo(map.get(REF_NO)));
            holder.aJrnlNo.setText(map.get(JRNL_NO));
            holder.aTranDt.setText(map.get(TRAN_DT));
            holder.aAccDt.setText(map.get(ACC_DT));
            holder.aJrnlSrc.setText(map.get(JOURNAL_SRC));

            // Reject: saves the row's id before sending so the handler can remove that row and
            // name the id when code 3 arrives. Without a network connection it only shows a
            // message and sends nothing.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {

                        JSONObject reqObject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get("led_jrnl_id");
                            showProgressDialog();
                            reqObject.put("led_jrnl_id", strBatchId);
                            // The request body is a JSON object holding only led_jrnl_id, and this
                            // fragment is named as consumer so the answer goes to processResponse.
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObject.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        showDialog("Network is not available");
                    }

                }

            });
            // Opens C_3003_51_Journal for this entry with option set to approve and the journal id
            // under REF_NO; no request is sent from here.
            holder.cView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    Intent mIntent1 = new Intent(context,
                            C_3003_51_Journal.class);
                    mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent1.putExtra(OPTION, APPROVE);
                    mIntent1.putExtra(REF_NO, cMaterialArrayList.get(position).get("led_jrnl_id"));
                    context.startActivity(mIntent1);

                }

            });
            // Approve: same payload and ordering as reject, but uses the approve service id, so a
            // success arrives as code 2.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (serviceManager.haveNetworkConnection(context)) {

                        JSONObject reqObject = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get("led_jrnl_id");
                            showProgressDialog();
                            reqObject.put("led_jrnl_id", strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObject.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        showDialog("Network is not available");
                    }

                }

            });
        }


        @Override
        public int getItemCount() {
            // Counts whichever list setChanged last supplied, so removals in the handler shrink
            // the row count at the next refresh.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Caches the row views once per holder so binding only sets texts and listeners; the formatted
     * id goes to cBatchID and the three image views act as reject, view and approve.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {

        TextView aJrnlID;
        TextView aJrnlNo;
        TextView aTranDt;
        TextView aAccDt;
        TextView aJrnlSrc;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;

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
     * Shows the dialog only when it is not already showing, so the load in onResume and a row
     * click never stack a second dialog.
     */
    private void showProgressDialog(){
        if(!pDialog.isShowing()){
            pDialog.show();
        }
    }

    private void hideProgressDialog(){
        if(pDialog.isShowing()){
            pDialog.hide();
        }
    }
    /**
     * Runs on every resume, including a return from the detail screen, and requests the listing
     * with an empty JSON object as body; the response arrives as code 1, 0 or 99.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject reqObject = new JSONObject();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObject.toString(), Request.Method.GET);

    }
    /**
     * The message TextView exists only after the dialog is shown, which is why centring happens
     * after builder.show(); the dialog ends with its single Ok button, which cancels it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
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
