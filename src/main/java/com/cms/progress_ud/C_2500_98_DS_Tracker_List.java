/*
 * Loads a list of status-tracking records from service "250048" when the activity starts, showing
 * a blocking progress dialog until the reply arrives, then lists the rows in a RecyclerView. The
 * service manager hands its reply to processResponse, which only stores shared fields (jsonArray,
 * errMsg) and posts a numbered message to handler. Each handler branch hides the dialog and then
 * either rebuilds the list or reports a problem in a toast or info dialog. Tapping a row's view
 * icon opens the status tracking view screen for that row's batch and reference number.
 */
package com.cms.progress_ud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import org.json.JSONObject;

/**
 * Serves as both the service result consumer and the custom dialog callback, so it passes itself
 * to both helpers.
 */
public class C_2500_98_DS_Tracker_List extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess,C_9999_58_Custom_Dialog.ICustomDialog
{

    Intent intent;
    String errMsg;
    cLabourAdapter cLabourAdapterr;
    Context context;
    RecyclerView recyclerView;
    private ProgressDialog pDialog;
    C_9999_58_Custom_Dialog customDialog;
    C_9999_58_Custom_Dialog.ICustomDialog iCustomDialog;
    C_9999_52_Session session;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_57_Common_Utils commonUtils;
    private ArrayList<HashMap<String, String>> hashval;
    private static final String BATCH_ID = "sta_batch_id";
    private static final String REF_NO = "ref_no";
    /**
     * The same id is sent with the request and compared against the serviceId of each reply, to
     * tell list replies apart from any other service.
     */
    public static final String SERVICE_LIST = "250048";
    public static final String OPTION = "option";
    public static final String VIEW = "track_view";
    /**
     * jsonArray is written by processResponse and read by getJsonValues when the handler receives
     * message 1.
     */
    private JSONArray jsonArray,projectJsonArray;

    /**
     * These keys, with REF_NO, pick the values that onBindViewHolder shows in each row.
     */
    private String PROJECT_NO = "sta_prj_id";
    private String REPORTED_DATE = "sta_rpt_dt";
    private String REMARK = "sta_hdr_remark";
    private String STATUS = "sta_status";
    private String batchId;
    private int positionIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.po_tracking_list);
        intent = getIntent();
        context=this;
        customDialog=new C_9999_58_Custom_Dialog();
        iCustomDialog=this;
        commonUtils = new C_9999_57_Common_Utils();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        getSupportActionBar().setDisplayOptions(0x10);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView textView =(TextView)findViewById(R.id.actionbartitle);
        textView.setText("Status Tracking (Listing)");
        hashval=new ArrayList<>();
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the empty hashval, so it shows no rows until the first reply is
        // handled.
        cLabourAdapterr=new cLabourAdapter(hashval,context);
        recyclerView.setAdapter(cLabourAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session= C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(context);
        // The dialog is shown before the request is sent, and each handler branch hides it again.
        showProgressDialog();
        // Sends a GET request whose payload is the "data_detail" extra of the intent that started
        // this screen, together with the service manager's credentials.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), intent.getStringExtra("data_detail"), Request.Method.GET);
    }

    @Override
    public void processResponse(JSONObject result, String serviceId) {
        if(result!=null){
            try {
                String status=result.getString("status");
                if(status.contentEquals("00")){  //SUCCESS
                    if(serviceId.contentEquals(SERVICE_LIST)){
                        jsonArray=result.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(7);
                    }

                }else  if(status.contentEquals("01")){ //NO RECORDS
                    if(serviceId.contentEquals(SERVICE_LIST)){
                        jsonArray=new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(7);
                    }
                }else if(status.contentEquals("02")){
                    // For "02" the text travels in the Message bundle instead of the shared errMsg
                    // field.
                    String msg = result.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", msg);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(b);
                    handler.sendMessage(message);
                }else{
                    // An unknown status for the list service just empties the list without showing
                    // a message.
                    if(serviceId.contentEquals(SERVICE_LIST)){
                        handler.sendEmptyMessage(5);
                    }else{
                        if(result.has("error"))
                            errMsg=result.getString("error");
                        else{
                            errMsg="error";
                        }
                        handler.sendEmptyMessage(6);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                errMsg="Error occured due to some exception";
                handler.sendEmptyMessage(7);
            }
        }else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity, so
     * the UI work in handleMessage runs on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            if(msg.what==0){
                hideProgressDialog();
                Toast.makeText(context, C_9999_57_Common_Utils.NO_RESPONSE, Toast.LENGTH_SHORT).show();
            }else if(msg.what==1){
                hideProgressDialog();
                // getJsonValues returns a new list, and setChanged points the adapter at it,
                // because the adapter keeps its own reference.
                hashval=getJsonValues();
                cLabourAdapterr.setChanged(hashval);
            }else if(msg.what==5){
                hideProgressDialog();
                // After setChanged, hashval and the adapter's list are the same object, so
                // clearing it also empties the rows on screen.
                hashval.clear();
                cLabourAdapterr.setChanged(hashval);
            }else if(msg.what==6){
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog,context,null,errMsg,null);
            }else if(msg.what==7){
                hideProgressDialog();
                customDialog.showDialogInfo(iCustomDialog,context,null,errMsg,null);
            } else if (msg.what == 99) {
                hideProgressDialog();
                String errorText = msg.getData().getString("error");
                customDialog.showDialogInfo(iCustomDialog, context, null, errorText, null);
            }
        }
    };

    /**
     * Clears the old list first, which also empties whatever the adapter currently holds, then
     * replaces hashval with one map per JSON object converted from jsonArray.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        hashval = commonUtils.convertJSONArrayToArrayList(jsonArray);
        return hashval;
    }
    private void showProgressDialog() {
        // The isShowing guard keeps a second call from showing the dialog again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Hide progress dialog
    private void hideProgressDialog() {
        // hide keeps the dialog window so it can be shown again; it is only dismissed in
        // onDestroy.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @Override
    protected void onDestroy() {
        // Detach the dialog window, whether showing or hidden, so it does not outlive the activity.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Closing the info or confirm dialogs triggers no further action on this screen.
     */
    @Override
    public void dialogResponseConfirm(String type, String msg) {
    }

    @Override
    public void dialogResponseInfo(String msg) {
    }

    /**
     * Binds one row per map in cLabourArrayList, and setChanged swaps the whole list.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder>{
        ArrayList<HashMap<String, String>> cLabourArrayList;
        Context context;
        LayoutInflater layoutInflater;
        cLabourHolder cLabourHolderClass;
        TextView messageText = null;
        private ProgressDialog pDialog;


        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }
        public void setChanged(ArrayList<HashMap<String, String>> modifiedList) {
            cLabourArrayList = modifiedList;
            // cLabourAdapterr is the instance created in onCreate, which is this adapter, so this
            // refreshes every row.
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.pr_track_list_item, null);
            cLabourHolderClass =new cLabourHolder(root);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder holder, final int position) {
            // position indexes the list current at bind time; in the click handler, position is
            // looked up again in whatever list the adapter holds when the tap happens.
            HashMap<String, String> hashMap=cLabourArrayList.get(position);
            holder.cBatchID.setText(hashMap.get(REF_NO));
            final String projectNo=hashMap.get(PROJECT_NO);
            holder.cProject_NO.setText(projectNo);
            // The STATUS value is shown in the view stored as cVendor_Name.
            holder.cVendor_Name.setText(hashMap.get(STATUS));
            holder.cReported_Date.setText(hashMap.get(REPORTED_DATE));
            holder.cRemark.setText(hashMap.get(REMARK));
            // A new listener is set on each bind, so a recycled holder always opens the row it
            // currently shows.
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,C_2500_98_Status_Tracking_View.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // OPTION set to VIEW is passed to the view activity along with the row's keys.
                    intent.putExtra(OPTION,VIEW);
                    // BATCH_ID ("sta_batch_id") is used both as the key read from the row map and
                    // as the extra's name.
                    intent.putExtra(BATCH_ID,cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cLabourArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first reply and after a clear.
            return cLabourArrayList.size();
        }
    }

    /**
     * Looks up a row's views once, when the row is inflated, so binding only sets text and the
     * click listener.
     */
    class cLabourHolder extends RecyclerView.ViewHolder{
        TextView cBatchID,cProject_NO,cVendor_Name,cReported_Date, cRemark;
        ImageView cView;
        public cLabourHolder(View itemView) {
            super(itemView);
            cBatchID=(TextView)itemView.findViewById(R.id.cBatchID);
            cProject_NO=(TextView)itemView.findViewById(R.id.cProject_NO);
            // The layout id here is cVendor_Nam, which differs from the field name.
            cVendor_Name=(TextView)itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date=(TextView)itemView.findViewById(R.id.cReported_Date);
            cRemark=(TextView)itemView.findViewById(R.id.cRemark);
            cView=(ImageView)itemView.findViewById(R.id.btnView);
        }
    }
}
