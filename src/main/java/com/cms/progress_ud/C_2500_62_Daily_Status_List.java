/*
 * Shows the daily status records as a scrolling list and lets the user add, view, edit, submit or
 * delete them through remote service calls. Each resume asks the service manager for the rows.
 * processResponse receives every reply, stores any array it carries in a field and posts a
 * numbered message to the handler, which does all screen updates. A row load triggers a second
 * request for project names, and the adapter then redraws with names in place of project ids.
 * Submit and delete both record the row's batch id in strBatchId before sending, and the handler
 * uses it to drop that row and build the reference number shown to the user.
 */
package com.cms.progress_ud;

import android.app.Activity;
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
import android.widget.Toast;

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

/**
 * Implements IResultProcess so the service manager can hand each reply to processResponse; the
 * consumer field holds this same instance and is passed with every request.
 */
public class C_2500_62_Daily_Status_List extends Fragment implements C_9999_60_Service_Manager.IResultProcess{

    RecyclerView recyclerView;
    FloatingActionButton mBtnAddLabour;

    /**
     * Extra key for the mode the tracking screen opens in; its value is one of VIEW, EDIT or ADD
     * below.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String EDIT = "edit";
    private static final String ADD = "add";

    /**
     * Service codes passed to syncProcess; processResponse routes each reply by comparing its
     * serviceCode against these four values.
     */
    public static final String SERVICE_LIST = "250012";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_DELETE = "250007";
    public static final String SERVICE_SUBMIT = "250019";
    /**
     * Keys used both to read row maps and as intent extras; BATCH_ID is also the only field in the
     * submit and delete request bodies.
     */
    private static final String BATCH_ID = "sta_batch_id";
    private static final String REF_NO = "ref_no";
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;
    private ProgressDialog pDialog;
    /**
     * Row maps shown by the adapter, one per record. The adapter is built over this same list, so
     * getJsonValues refills it in place rather than replacing it.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Project id to project name, rebuilt at message 4. Until the project reply arrives it is
     * empty, and rows show raw ids.
     */
    private HashMap<String, String> hashProject;
    /**
     * Raw arrays from the last list and project replies; processResponse sets each one before
     * posting the message that reads it.
     */
    private JSONArray jsonArray;
    private JSONArray projectJsonArray;
    cLabourAdapter cLabourAdapterr;

    /**
     * Keys into each row map, matching the field names of the objects in the list reply.
     */
    private String PROJECT_NO ="sta_prj_id";
    private String REPORTED_BY ="sta_rpt_by";
    private String REPORTED_DATE ="sta_rpt_dt";
    private String REMARK ="sta_hdr_remark";
    private String LAB_STATUS ="sta_status";
    /**
     * Batch id of the submit or delete in progress, written before the request; the handler
     * removes the row by the batch id when the reply arrives.
     */
    private String strBatchId;
    public static Activity activity;

    C_9999_52_Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_labour, container, false);

        // One blocking dialog for the fragment's requests; the handler branches dismiss it when a
        // reply arrives.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        // The cast requires the fragment to be hosted by the home activity, which owns the toolbar
        // title view.
        C_9999_51_Home activity = (C_9999_51_Home) getActivity();
        activity.toolbar_title.setText("Daily status (Listing)");

        hashProject = new HashMap<>();
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);


        RecyclerView.LayoutManager rcLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(rcLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps a reference to hashval, so later in-place changes to that list appear
        // after notifyDataSetChanged.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;


        session = C_9999_52_Session.getInstance();
        // The session check and context refresh are repeated on each user action in this screen:
        // add, scroll and back.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        mBtnAddLabour = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        mBtnAddLabour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Opens the tracking screen in ADD mode with no batch id.
                Intent intent = new Intent(getActivity(), C_2500_98_Status_Tracking_View.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the list moved toward later rows, so the button hides;
                // scrolling back toward the top shows it again. A dy of zero leaves it as it is.
                if (dy > 0) {
                    if (mBtnAddLabour.isShown()) {
                        mBtnAddLabour.hide();
                    }
                } else if (dy < 0) {
                    if (!mBtnAddLabour.isShown()) {
                        mBtnAddLabour.show();
                    }
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }

        });

        // The root view must be focusable and focused to receive key events; otherwise the
        // back-key listener below never runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View paramView, int pos, KeyEvent keyEvent) {
                // Only the key-down of BACK is consumed; it swaps this screen for the menu list
                // instead of leaving the activity. Other keys return false and pass through.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (pos == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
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
    public void processResponse(JSONObject result, String serviceCode) {
        if(result != null) {
            try {
                String status = result.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else if (serviceCode.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(2);
                    }
                    else if (serviceCode.contentEquals(SERVICE_DELETE)){
                        handler.sendEmptyMessage(3);
                    }
                    else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(4);
                    }
                }
                else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // An empty array still goes through message 1, so the list is cleared and
                        // projects are still requested.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // The server's error text travels in the message bundle so the handler can
                    // show it.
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
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }else{
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that constructs
     * the fragment; every view and list change in this screen goes through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached. With no activity there is no
            // context for dialogs or toasts, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 1) {
                Log.e("Displaye", "Display");
                // Rows are parsed and redrawn at once, then projects are requested. The rows are
                // redrawn again at message 4, once project names are known. If the project request
                // fails, message 0 is shown and the rows keep their raw project ids.
                hashval = getJsonValues();
                cLabourAdapterr.notifyDataSetChanged();
                getProjectFromServer();
                pDialog.dismiss();
            }
            else if (msg.what == 2){
                pDialog.dismiss();
                // The confirmed row is found by the batch id saved when the button was pressed,
                // since the list may have been reloaded. The reference number comes from that id.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String refNo = getRefNo(strBatchId);
                String strtxt =  "Daily status Record\n Daily status has been submitted successfully with Ref No:" + refNo;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(strtxt)
                        .setCancelable(false)
                        .setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                // The message view is only found after show() has built the dialog's content, so
                // the text is centred after the first show.
                AlertDialog alert11 = builder.show();
                TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert11.show();
            }
            else if (msg.what == 3){
                // Same steps as message 2, for a delete; strBatchId was set when the delete icon
                // was tapped, before the confirmation.
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String refNo = getRefNo(strBatchId);
                String strtxt =  "Daily status Record\n Daily status has been deleted successfully with Ref No:" + refNo;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(strtxt)
                        .setCancelable(false)
                        .setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert11 = builder.show();
                TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert11.show();
            }else if (msg.what == 4) {
                Log.e("Onresume", "onResume");
                // Names are looked up at bind time, so setChanged redraws every row against the
                // new map.
                hashProject = converthash(projectJsonArray);
                cLabourAdapterr.setChanged(hashval);
            }
            else if (msg.what == 99) {
                // The error text from a status "02" reply is shown in a modal dialog.
                pDialog.dismiss();
                String errorMessage = msg.getData().getString("error");
                showDialog(errorMessage);

            }
        }
    };

    /**
     * Modal dialog whose single Ok button only closes it; the text is centred after show for the
     * same reason as in the handler.
     */
    private void showDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert11 = builder.show();
        TextView messageText = (TextView) alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();
    }

    /**
     * Each element of the project array must itself be an array of id then name, e.g. ["P1","Site
     * A"] maps P1 to Site A. An element that fails to parse is skipped, and a repeated id keeps
     * the last name.
     */
    private HashMap<String, String> converthash(JSONArray projectJsonArray) {
        HashMap<String,String> projectHash = new HashMap<>();
        for (int i = 0; i < projectJsonArray.length(); i++) {
            try {
                JSONArray array = projectJsonArray.getJSONArray(i);
                projectHash.put(array.getString(0),array.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return projectHash;
    }

    /**
     * Copies every key of each row object as a string into a new map. Clearing first keeps the
     * same list instance the adapter holds. A JSONException stops the loop and leaves the rows
     * parsed so far; an empty array leaves the list empty.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {


        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<String> keysToCopyIterator = jsonObject.keys();
                while (keysToCopyIterator.hasNext()) {
                    String key = keysToCopyIterator.next();
                    map.put(key, jsonObject.getString(key));
                }
                hashval.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",hashval.toString());
        return hashval;
    }





    /**
     * Adapter over the row maps. It uses the fragment's fields for project names, the service
     * manager and the pending batch id.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {

        /**
         * Starts as the fragment's hashval; setChanged may point it at another list.
         */
        ArrayList<HashMap<String, String>> cLabourArrayList;
        Context context;
        LayoutInflater layoutInflater;
        TextView messageText = null;
        cLabourHolder cLabourHolderClass;
        private ProgressDialog pDialog;


        public cLabourAdapter(final ArrayList<HashMap<String, String>> cLabourArrayList, Context activity) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = activity;

            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);


        }

        /**
         * Swaps the backing list and redraws all rows; message 4 calls it with hashval.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList){
            this.cLabourArrayList=cLabourArrayList;
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.clabourdata, null);

            cLabourHolderClass = new cLabourHolder(itemView);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder holder, final int position) {

            // The position is fixed at bind time and captured by the click listeners below.
            final HashMap<String, String> cMap = cLabourArrayList.get(position);
            holder.cBatchID.setText(cMap.get(REF_NO));
            String projectNo = cMap.get(PROJECT_NO);
            // Falls back to the raw project id when the name map is empty or lacks that id.
            if(hashProject.size() > 0 && hashProject.containsKey(cMap.get(PROJECT_NO))){
                projectNo = hashProject.get(cMap.get(PROJECT_NO));
            }
            holder.cProject_NO.setText(projectNo);
            holder.cVendor_Name.setText(cMap.get(REPORTED_BY));
            holder.cReported_Date.setText(cMap.get(REPORTED_DATE));
            holder.cRemark.setText(cMap.get(REMARK));
            // Statuses NR, ER and DR draw the row text in black; any other status uses white.
            // Every bind sets the colour because holders are reused across rows.
            String status = cMap.get(LAB_STATUS);
            if(status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            }
            else{
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saved before the confirmation appears. Only Yes sends the request; No just
                    // closes the dialog.
                    strBatchId = cLabourArrayList.get(position).get(BATCH_ID);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Daily status Record\nAre you  sure to delete the record" +"\n" +"Batch Id : "+cLabourArrayList.get(position).get(REF_NO))
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            JSONObject json = new JSONObject();
                                            try {
                                                // The handler removes this row by its batch id on
                                                // success.
                                                showProgressDialog();
                                                // showProgressDialog resolves to the fragment's
                                                // method, so the dialog shown is the fragment's one,
                                                // which the handler dismisses.
                                                json.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                                                // The reply comes back through processResponse under
                                                // SERVICE_DELETE and reaches the handler as message
                                                // 3.
                                                serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), json.toString(), Request.Method.GET);
                                            } catch (JSONException e) {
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
                    AlertDialog alert11 = builder.show();
                    messageText = (TextView) alert11.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert11.show();
                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit and view open the same tracking screen with the row's batch id and
                    // reference number; only the OPTION extra differs.
                    Intent in = new Intent(context, C_2500_98_Status_Tracking_View.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra(OPTION,EDIT);
                    in.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    in.putExtra(REF_NO, cLabourArrayList.get(position).get(REF_NO));
                    context.startActivity(in);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(context, C_2500_98_Status_Tracking_View.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra(OPTION,VIEW);
                    in.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    in.putExtra(REF_NO, cLabourArrayList.get(position).get(REF_NO));
                    context.startActivity(in);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submit sends at once with no confirmation; a successful reply reaches the
                    // handler as message 2.
                    JSONObject json = new JSONObject();
                    try {
                        strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        json.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), json.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return cLabourArrayList.size();
        }
    }












    /**
     * Holds the text fields and the four action icons of one row layout.
     */
    class cLabourHolder extends RecyclerView.ViewHolder{

        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cSubmit;
        ImageView cDelete;
        ImageView cEdit;
        ImageView cView;


        public cLabourHolder(View itemView) {
            super(itemView);

            cBatchID = (TextView)itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView)itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView)itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView)itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView)itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView)itemView.findViewById(R.id.btndelete);
            cEdit = (ImageView)itemView.findViewById(R.id.btnEdit);
            cView = (ImageView)itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView)itemView.findViewById(R.id.btnSubmit);

        }
    }

    /**
     * Shows the dialog only when it is hidden, so overlapping requests keep a single visible
     * dialog.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    /**
     * Reloads the rows on every resume, including the return from the tracking screen after an add
     * or edit, so the list reflects those changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Requests the project list; its reply arrives as message 4 and fills hashProject. The return
     * value is always 0.
     */
    private int getProjectFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    // Drops the "STB" prefix and formats the rest as "<first four chars>/<remaining digits as a number>".
    private  String getRefNo(String stBatchId){
        // Worked example: STBABCD0042 becomes ABCD0042, split into ABCD and 0042, giving ABCD/42
        // because parsing drops leading zeros. replace removes every occurrence of STB, and the
        // part after the first four characters must parse as an int.
        String batchRefNo = stBatchId.replace("STB","");
        String strRefNo1 = batchRefNo.substring(0,4);
        String stRefNo2 = batchRefNo.substring(4);
        int test2 = Integer.parseInt(stRefNo2);
        return strRefNo1 + "/" + test2;
    }


}
