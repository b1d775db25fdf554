/*
 * Lists documents fetched from a web service in a scrolling list, showing for each row its
 * reference number, project name, creator, creation date and remark, with a button that opens that
 * document for viewing. onCreate requests the project list first, and processResponse turns each
 * service reply into a numbered message for the handler, which does all the UI work. When the
 * project list arrives, the handler stores it as an id-to-name map and only then requests the
 * document list, so project names are ready before any row is bound. The adapter reads rows from
 * the list given to setChanged and looks up project names in that shared map.
 */
package com.cms.documents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_58_Custom_Dialog;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the service callback for its own requests and as the listener for the info dialogs it
 * opens.
 */
public class C_7000_98_Document_View_List extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, C_9999_58_Custom_Dialog.ICustomDialog{
    /**
     * Rows shown in the list, each a map from response field names such as doh_id to string
     * values; it is replaced whole on each document list load.
     */
    private ArrayList<HashMap<String, String>> hashval;
    RecyclerView recyclerView;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_52_Session session;

    /**
     * Raw result arrays written by processResponse and read by the handler once the matching
     * message arrives: the project array in message 8, the document array in message 1.
     */
    private JSONArray jsonArray, projectJsonArray;
    cLabourAdapter cLabourAdapterr;
    private ProgressDialog pDialog;
    Context context;
    C_9999_57_Common_Utils commonUtils;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    /**
     * Keys of the document row maps; STATUS reads the creator field doh_cre_by, which is why its
     * column is headed Cre By.
     */
    private static final String BATCH_ID = "doh_id";
    private String  PROJECT_NO = "doh_prj_id",
            REPORTED_DATE = "doh_cre_dt", REMARK = "doh_remark", STATUS = "doh_cre_by";
    /**
     * Extra key and value passed to the upload screen so it opens the chosen document in view
     * mode.
     */
    public final static String VIEW = "track_view", OPTION = "option";
    private static final String REF_NO = "ref_no";
    /**
     * Service ids that processResponse compares against the id of each reply to decide which array
     * to fill.
     */
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST = "700048";
    String errMsg;
    private int positionIndex;
    private String batchId;
    /**
     * Project id to project name, built from the project list in message 8 before the document
     * list is even requested.
     */
    private HashMap<String, String> hashMapPrj;
    final String LABEL_REQUEST_BY = "Cre By", LABEL_REQUEST_DATE = "Cre Dt";
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour);
        intent = getIntent();
        context = this;
        customDialog = new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        commonUtils = new C_9999_57_Common_Utils();
        hashMapPrj = new HashMap<>();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        // Not cancelable, so it stays up while a request is pending and is closed only from the
        // handler.
        pDialog.setCancelable(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView paneltxt = (TextView) findViewById(R.id.actionbartitle);
        paneltxt.setText("Document View (Listing)");

        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with the same empty list object as hashval; later loads hand it new
        // lists through setChanged.
        cLabourAdapterr = new cLabourAdapter(hashval, context);
        recyclerView.setAdapter(cLabourAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        // Replies to requests made with this consumer come back to processResponse.
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);

        ((TextView)findViewById(R.id.cVendor_Nam)).setText(LABEL_REQUEST_BY);
        ((TextView)findViewById(R.id.cReported_Date)).setText(LABEL_REQUEST_DATE);
        ((FloatingActionButton)findViewById(R.id.mBtnAddLabour)).setVisibility(View.GONE);

        // the project list is loaded first; the document list is requested once it arrives
        showProgressDialog();
        // The project request sends null as its fifth argument, while the later document request
        // sends the caller's data_detail extra there.
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);

    }

    /**
     * Maps each reply to a handler message by status and service id. Status 00 stores the result.
     * Status 01 stores an empty array, so the list still refreshes or the document request still
     * goes out. Status 02 shows the server's error text, and any other status clears the list or
     * shows an error. Example: status 01 for 206001 sends 8 with an empty project map, so
     * documents still load but their rows show no project name.
     */
    @Override
    public void processResponse(JSONObject jsonObject, String serviceId) {
        if (jsonObject != null) {
            try {
                String status = jsonObject.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceId.contentEquals(SERVICE_LIST)) {
                        jsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }else if(serviceId.contentEquals(SERVICE_LIST_PROJECT)){
                        projectJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(8);
                    }else{
                        handler.sendEmptyMessage(7);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceId.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else if(serviceId.contentEquals(SERVICE_LIST_PROJECT)){
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(8);
                    }else{
                        handler.sendEmptyMessage(7);
                    }
                }else if (status.contentEquals("02")) {
                    String errorMessage = jsonObject.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", errorMessage);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    if (serviceId.contentEquals(SERVICE_LIST)) {
                        handler.sendEmptyMessage(5);
                    }else if(serviceId.contentEquals(SERVICE_LIST_PROJECT)){
                        handler.sendEmptyMessage(0);
                    }else{
                        if (jsonObject.has("error")) {
                            errMsg = jsonObject.getString("error");
                        } else {
                            errMsg = "error";
                        }
                        handler.sendEmptyMessage(6);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errMsg = "Error occured due to some exception";
                handler.sendEmptyMessage(7);
            }
        } else {
            // A null reply is treated like a missing response and only shows a toast.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds a lookup from an array of two-element arrays, using the first element as key and the
     * second as value. For example, [["12","Tower A"],["15","Block B"]] gives {12=Tower A,
     * 15=Block B}. An element that is not such an array is skipped, and a repeated key keeps the
     * last value.
     */
    private HashMap convertArray(JSONArray jsonArray){
        HashMap map= new HashMap<>();
        for(int i=0; i<jsonArray.length(); i++){
            try {
                JSONArray json = jsonArray.getJSONArray(i);
                map.put(json.getString(0), json.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("Hashvalues", map.toString());
        return map;
    }


    /**
     * Created while the activity is constructed, so its messages run on the main thread; every UI
     * change that follows a reply happens here rather than in processResponse.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // if not getting the response
                hideProgressDialog();
                Toast.makeText(context, C_9999_57_Common_Utils.NO_RESPONSE, Toast.LENGTH_SHORT).show();
            }else if (msg.what == 1) { // response is 00 and 01
                hideProgressDialog();
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
                // refreshing the adapter
            }else if (msg.what==5){ // unexpected status for the document list
                hideProgressDialog();
                // Clearing the list the adapter already holds and notifying it leaves the screen
                // with no rows.
                hashval.clear();
                cLabourAdapterr.setChanged(hashval);
            }else if (msg.what == 6) { // unexpected status for an unknown service
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context,null, errMsg, null);
            } else if (msg.what == 7) { // unknown service or exception while parsing
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog, context,null, errMsg, null);
            } else if (msg.what == 8) { // project list loaded, request the document list
                // The progress dialog stays up here because the document request follows; message
                // 1, 5, 6, 7 or 99 closes it later.
                hashMapPrj = convertArray(projectJsonArray);
                serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), intent.getStringExtra("data_detail"), Request.Method.GET);
            } else if (msg.what == 99) { // error is 02
                hideProgressDialog();
                String error = msg.getData().getString("error");
                customDialog.showDialogInfo(iCustomDialog, context,null, error, null);
            }
        }
    };

    private void showProgressDialog() {

        // The isShowing check keeps a second call from reopening a dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Empties the old list, then swaps in a new one built from jsonArray; the adapter keeps
     * pointing at the old object until setChanged hands it the new one.
     */
    private ArrayList<HashMap<String,String>> getJsonValues() {
        hashval.clear();
        hashval = commonUtils.convertJSONArrayToArrayList(jsonArray);
        return hashval;
    }

    /**
     * Holds the views of one pr_track_list_item row so binding doesn't search the layout again.
     */
    class cLabourHolder extends RecyclerView.ViewHolder {

        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cView;

        public cLabourHolder(View itemView) {
            super(itemView);
            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
        }
    }
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {

        Context context;
        LayoutInflater layoutInflater;
        cLabourHolder cLabourHolderClass;
        TextView messageText = null;
        ArrayList<HashMap<String, String>> cLabourArrayList;
        private ProgressDialog pDialog;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the new list and redraws every row; the outer field cLabourAdapterr refers to
         * this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.pr_track_list_item, null);
            cLabourHolderClass = new cLabourHolder(layout);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder cLabourHolder, final int position) {

            // The position always indexes the list last passed to setChanged.
            HashMap<String, String> map = cLabourArrayList.get(position);

            // The reference column shows doh_id formatted by the common utils rather than the raw
            // id.
            cLabourHolder.cBatchID.setText(commonUtils.getRefNo(map.get(BATCH_ID)));
            String id = map.get(PROJECT_NO);
            // Shows the project name looked up by the row's project id, not the id itself.
            cLabourHolder.cProject_NO.setText(hashMapPrj.get(id));
            cLabourHolder.cVendor_Name.setText(map.get(STATUS));
            cLabourHolder.cReported_Date.setText(map.get(REPORTED_DATE));
            cLabourHolder.cRemark.setText(map.get(REMARK));
            cLabourHolder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click, the row is read again using the position captured at bind time,
                    // and both the raw doh_id and its formatted reference number are passed along.
                    Intent i = new Intent(context, C_7000_51_Document_Upload.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, VIEW);
                    i.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the adapter's own list reference, so it changes only after
            // setChanged.
            return cLabourArrayList.size();
        }

    }

    /**
     * Neither dialog callback triggers a further step; after an error dialog closes, the screen
     * stays as it was.
     */
    @Override
    public void dialogResponseConfirm(String paramString1, String paramString2) {

    }

    @Override
    public void dialogResponseInfo(String paramString) { }
}
