/*
 * Lists projects waiting for approval and lets the user approve or reject each one through the
 * service manager. onResume shows a progress dialog and requests the list, and processResponse
 * turns every reply into a numbered message for handler, which refreshes the list, removes handled
 * rows and shows result dialogs. The adapter and the fragment share the hashval list, and approve
 * or reject taps store the row id in strBatchId so the reply handling can find that row. The back
 * key replaces this fragment with the menu list.
 */
package com.cms.projects;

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

public class C_4000_63_Projects extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Service codes passed to syncProcess; processResponse compares its service argument against
     * them to route each reply.
     */
    private static final String SERVICE_APPROVAL_LIST 	    = "400013";
    private static final String SERVICE_APPROVE 	        = "400020";
    private static final String SERVICE_REJECT 		    = "400024";

    public static final String OPTION = "option";

    /**
     * BATCH_ID and REF_NO are the same key, "prj_id"; BATCH_ID is used for requests, intents and
     * row removal, REF_NO for the displayed reference number.
     */
    private static final String BATCH_ID = "prj_id";
    private static final String APPROVE = "approve";

    private static final String EDIT = "edit";
    private static final String ADD = "add";
    public static final String VIEW = "view";

    /**
     * Keys onBindViewHolder uses to read each row map.
     */
    private String PROJECT_NO           = "prj_code";
    private String REPORTED_BY          = "prj_status";
    private String REPORTED_DATE 	    = "prj_pl_st_date";
    private String REMARK		  	    = "prj_remark";
    private static final String REF_NO= "prj_id";

    /**
     * Holds the same list instance as hashval, since setChanged is only ever given hashval.
     */
    cMaterialAdapter cMaterialAdapterr;

    private String strBatchId;

    RecyclerView recyclerView;

    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;

    /**
     * Refilled in place by getJsonValues rather than replaced, so the adapter's reference keeps
     * pointing at the current rows.
     */
    private ArrayList<HashMap<String,String>> hashval;
    /**
     * Latest "result" array from the list service; processResponse sets it before sending message
     * 1, and getJsonValues reads it.
     */
    private JSONArray jsonArray;

    C_9999_52_Session session;
    private ProgressDialog pDialog;
    private TextView txtSupplierHead;

    FloatingActionButton mBtnAddMaterial;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView 				= inflater.inflate(R.layout.project_approval_listing,container,false);

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Project-Approval (Listing)");

        // Created empty before the adapter so getItemCount returns 0 until the first reply
        // arrives.
        hashval =  new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cMaterialAdapterr = new cMaterialAdapter(hashval,getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager=C_9999_60_Service_Manager.getInstance();
        // Every syncProcess call passes this fragment as the consumer, so all replies come back
        // through processResponse.
        consumer=this;



        //Session check the user
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        // The add button from the shared layout is hidden; this listing only approves and rejects.
        mBtnAddMaterial.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            	/*Session check the user*/
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        //Handling Backkey
        rootView.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events; otherwise the
        // back-key listener below would never be called.
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_DOWN replaces the fragment once per press, and returning
                // true consumes the key so the activity does not also handle it.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        fm.beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Views are never touched here; each outcome becomes a handler message. Status "00" sends 1, 2
     * or 3 for the list, approve and reject services; "01" gives an empty list for the list
     * service and code 0 otherwise; "02" passes the server's error text as code 99; any other
     * status, a null reply or an exception sends 0.
     */
    @Override
    public void processResponse(JSONObject res, String service) {
        if(res!=null)
        {
            try {

                String Status=res.getString("status");
                if(Status.contentEquals("00")){
                    if(service.contentEquals(SERVICE_APPROVAL_LIST)){
                        jsonArray=res.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }else if(service.contentEquals(SERVICE_APPROVE)){

                        handler.sendEmptyMessage(2);
                    }else if(service.contentEquals(SERVICE_REJECT)){

                        handler.sendEmptyMessage(3);
                    }

                }else if(Status.contentEquals("01")){
                    if(service.contentEquals(SERVICE_APPROVAL_LIST)){
                        // An empty array makes message 1 clear the list instead of showing "No
                        // response".
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(0);
                    }

                }else if(Status.contentEquals("02")){
                    // getString throws if "error" is absent, which drops into the catch and sends
                    // code 0.
                    String error=res.getString("error");

                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message msg = new Message();
                    msg.what=99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                }else{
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

    Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            // Returns when the fragment is no longer attached, because showDialog builds its
            // dialog from getActivity().
            if (getActivity() == null) {
                return;
            }

            if(msg.what==0){
                pDialog.dismiss();
                showDialog("No response");
            }else if(msg.what==1){

                // Rebuilds hashval from jsonArray and rebinds the adapter; for a one-object result
                // the list ends with a single row map.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            }else if(msg.what==2){
                pDialog.dismiss();
                // strBatchId was set when the approve or reject was sent; the row is found by that
                // id, since the list may have been reloaded since.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                showDialog("Project Record\n Project has been approved successfully with Ref No:"+getRefNo(strBatchId));
            }else if(msg.what==3){
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                showDialog("Project Record\n Project has been rejected successfully with Ref No:"+getRefNo(strBatchId));
            }
            else if(msg.what==99){
                pDialog.dismiss();
                Bundle b = msg.getData();
                String error = b.getString("error");
                showDialog(error);
            }
        }
    };

    /**
     * Caches the text and icon views of one list row so binding does not search the layout again.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder
    {
        TextView cBatchID,cProject_NO,cVendor_Name,cReported_Date, cRemark;
        ImageView cDelete,cView,cSubmit;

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

    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder>
    {

        TextView messageText = null;
        ArrayList<HashMap<String,String>> cMaterialArrayList = null;
        Context context;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;

        /**
         * Swaps the backing list and notifies through the fragment's adapter field, which refers
         * to this same adapter.
         */
        public void setChanged(ArrayList<HashMap<String,String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;

            cMaterialAdapterr.notifyDataSetChanged();
        }

        public cMaterialAdapter(ArrayList<HashMap<String,String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // The row layout is inflated without a parent.
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            // create ViewHolder
            cMaterialHolderClass = new cMaterialHolder(itemLayoutView);

            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {

            final HashMap<String, String> mapdata 	= cMaterialArrayList.get(position);

            // Shows the id reformatted by getRefNo rather than the raw value.
            holder.cBatchID.setText(getRefNo(mapdata.get(REF_NO)));
            holder.cProject_NO.setText(mapdata.get(PROJECT_NO));
            holder.cVendor_Name.setText(mapdata.get(REPORTED_BY));

            String reportedDate = mapdata.get(REPORTED_DATE);
            // A missing value, an empty string or the all-zero date "0000-00-00" is shown as a
            // blank field.
            if (reportedDate != null && reportedDate.length() > 0 && !reportedDate.contentEquals("0000-00-00"))
                holder.cReported_Date.setText(reportedDate);
            else
                holder.cReported_Date.setText("");

            holder.cRemark.setText(mapdata.get(REMARK));

            // This icon sends the reject request for the row; cSubmit below sends the approve
            // request in the same way.
            holder.cDelete.setOnClickListener(new View.OnClickListener()
            {
                @SuppressWarnings("static-access")
                @Override
                public void onClick(View v)
                {
                    // Without a network only a dialog appears; no request is sent and no progress
                    // dialog is shown.
                    if(serviceManager.haveNetworkConnection(context))
                    {
                        JSONObject dataToSend=new JSONObject();

                        try {

                            // strBatchId is a shared field, so a second tap before the first
                            // reply comes back overwrites it and the reply is applied to the later
                            // row.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                            // showProgressDialog is the fragment's method, so it shows the
                            // fragment's dialog, which handleMessage dismisses when the reply
                            // arrives.
                            showProgressDialog();

                            // The request body is a single-field object, {"prj_id": id}.
                            dataToSend.put(BATCH_ID,strBatchId);

                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), dataToSend.toString(),Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        showDialog("Network is not available");
                    }
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the project detail screen in approve mode for this row's id.
                    Intent intent = new Intent(context, C_4000_51_Projects.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(intent);

                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener()
            {
                @SuppressWarnings("static-access")
                @Override
                public void onClick(View v)
                {
                    if(serviceManager.haveNetworkConnection(context))
                    {
                        JSONObject dataToSend=new JSONObject();

                        try {

                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                            showProgressDialog();

                            dataToSend.put(BATCH_ID,strBatchId);


                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), dataToSend.toString(),Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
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
     * Builds one map from an array of two-element arrays, first element as key and second as
     * value; for [["a","1"],["b","2"]] it returns {a=1, b=2}. An entry that is not such an array
     * is skipped, and a repeated key keeps its last value.
     */
    private HashMap<String, String>converthash(JSONArray fjsonvalarry)
    {
        HashMap<String, String> jSonval = new HashMap<String, String>();
        for (int i = 0; i < fjsonvalarry.length(); i++)
        {
            try {
                JSONArray jsonArray = fjsonvalarry.getJSONArray(i);

                jSonval.put(jsonArray.getString(0), jsonArray.getString(1));

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return jSonval;
    }

    /**
     * Clears hashval and adds one map per object in jsonArray, reading every value through
     * getString so numbers arrive as strings; {"prj_id":"PRJ00120005","prj_code":"P-7"} becomes
     * one map with those two entries. A JSONException stops the loop, leaving the rows already
     * added.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int j = 0; j < jsonArray.length(); j++) {

                HashMap<String, String> jSonval = new HashMap<String, String>();
                JSONObject jsonobj = (JSONObject) jsonArray.get(j);
                for (Iterator<String> iter = jsonobj.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    String value = jsonobj.getString(key);

                    jSonval.put(key, value);
                }
                hashval.add(jSonval);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",""+hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // The check prevents a second show when a tap and onResume overlap.
        if(!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // hide keeps the dialog object so showProgressDialog can show it again.
        if(pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * The list is requested on every resume, so returning from the detail screen reloads it; this
     * request sends no body.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();

        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null,Request.Method.GET);
    }

    /**
     * Shows a single-button message with its text centred.
     */
    private void showDialog(String msg)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // builder.show() creates and shows the dialog, so the message view exists by now; looking
        // it up before showing would return null.
        AlertDialog alert = builder.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
    /**
     * Drops "PRJ", keeps the first four characters, then parses the rest as an integer, so leading
     * zeros disappear: "PRJ00120005" becomes "00120005" and then "0012/5". The id must be
     * non-null, with at least five characters left after removal and only digits after the fourth,
     * or the method throws.
     */
    private String getRefNo(String refno)
    {
        refno = refno.replace("PRJ","");
        return refno.substring(0,4)+"/"+Integer.parseInt(refno.substring(4));
    }
}
