/*
 * Shows the employee master records as a scrolling list and lets the user add, view, edit, submit
 * or delete them. Each onResume posts a list request through the shared service manager. The reply
 * reaches processResponse, which only turns the status into a Handler message. The Handler then
 * rebuilds the row maps, refreshes the adapter and closes the progress dialog. The row adapter
 * starts submit and delete requests, storing the record id in a fragment field that the
 * Handler reads on reply to remove that row and report its reference number; add, view
 * and edit open another activity, passing the mode under the option extra.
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

/**
 * Implements the service manager's result callback, so the fragment itself is handed to
 * syncProcess as the consumer of every request it sends.
 */
public class C_2123_62_Employee extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * Every request body carries {"par_type": "EM"} built from these two constants, and submit and
     * delete add the record id under "par_id".
     */
    private static final String PAR_TYPE =  "par_type";
    private static final String BATCH_ID =  "par_id";
    private static final String MASTER_TYPE = "EM";

    /**
     * The value under this extra tells the opened activity whether to start in add, edit or view
     * mode.
     */
    public static  final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";

    public static final String SERVICE_SUBMIT ="212019" ;
    public static final String SERVICE_DELETE ="212007" ;
    public static final String SERVICE_LIST = "212012" ;

    private ProgressDialog pDialog;
    FloatingActionButton mBtnAddMaterial;
    private JSONArray jsonArray;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    private ArrayList<HashMap<String, String>> hashval;

    // fields
    private String PROJECT_NO ="par_code" ;
    private String REPORTED_BY ="par_status" ;
    private String REPORTED_DATE ="par_dname" ;
    private String REMARK ="par_remarks" ;
    /**
     * Same key text as BATCH_ID, so extras put under either name land on the one key "par_id".
     */
    private static final String REF_NO ="par_id" ;
    private String MAT_STATUS ="par_status" ;
    private TextView txtSupplierHead;

    private C_9999_60_Service_Manager.IResultProcess consumer ;
    private C_9999_60_Service_Manager serviceManager;
    C_9999_52_Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar cast below requires the host activity to be C_9999_51_Home.
        View view = inflater.inflate(R.layout.client_listing, container, false);


        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Employee (Listing)");

        // This one list object is shared with the adapter; getJsonValues refills it in place, so
        // row removals in the Handler are seen by the adapter without reassigning it.
        hashval = new ArrayList<HashMap<String, String>>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager recyce = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(recyce);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval,getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);


        // Service Manager
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        // Session
        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton)view.findViewById(R.id.mBtnAddLabour);

        // Opens the form activity in add mode; the list is reloaded when this fragment resumes
        // afterwards.
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());
                Intent intent = new Intent(getActivity(),C_2123_51_Employee.class);
                intent.putExtra(OPTION,ADD);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (dy > 0) hides the add button and scrolling up shows it; dy == 0
                // leaves it unchanged.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown())
                        mBtnAddMaterial.hide();
                } else if (dy < 0) {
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
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {


                        session.check();
                        session.setContext(getActivity());
                        // Back swaps the menu list fragment into the container; returning true
                        // consumes the key so the activity does not handle it too.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }

                }
                // Any other key, or the key-up half of back, is passed on unhandled.
                return false;
            }

        });
        return view;
    }

    @Override
    public void processResponse(JSONObject serviceResponse, String serviceCode) {
        if(serviceResponse != null)
        {
            try {
                String status =  serviceResponse.getString("status");
                if(status.contentEquals("00"))
                {
                    if(serviceCode.contentEquals(SERVICE_LIST))
                    {
                        // jsonArray is set here before the message is sent, because the Handler's
                        // case 1 reads it through getJsonValues.
                        jsonArray = serviceResponse.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }

                    else  if(serviceCode.contentEquals(SERVICE_SUBMIT))
                    {
                        handler.sendEmptyMessage(2);
                    }else  if(serviceCode.contentEquals(SERVICE_DELETE))
                    {
                        handler.sendEmptyMessage(3);
                    }

                }
                else if(status.contentEquals("01"))
                {
                    if(serviceCode.contentEquals(SERVICE_LIST))

                    { jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }
                    else{
                        handler.sendEmptyMessage(0);
                    }
                }
                else if(status.contentEquals("02"))
                {
                    String error = serviceResponse.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                else
                {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else{
            handler.sendEmptyMessage(0);
        }

    }

    ////convert json array of key/value pairs into a map //////
    private HashMap<String,String> converthash(JSONArray ar)
    {
        HashMap<String,String> pairMap= new HashMap<String,String>();

        for(int i=0;i<ar.length();i++)
        {
            try {

                JSONArray unit = ar.getJSONArray(i);

                pairMap.put(unit.getString(0), unit.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return pairMap;
    }

    // flaging code
    Handler handler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (getActivity() == null) {
                return;
            }
            if(msg.what==0)
            {
                pDialog.dismiss();
                showDialog("No response");
            }
            else if(msg.what==1)
            {
                // getJsonValues returns the same hashval object the adapter already holds, so
                // setChanged mainly triggers the refresh.
                hashval =getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            }
            else if(msg.what==2)
            {
                pDialog.dismiss();
                // strBatchId was stored by the row action that sent the request; the row is found
                // by it, since the list may have been reloaded since. If a second action starts
                // before the reply, it holds the later row's id.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // For example, strBatchId "PAR2019000045" is shown as Ref. No "2019/45".
                String refNo = "Employee Record\n Employee has been submited successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(refNo);
            }
            else  if(msg.what== 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String refNo = "Employee Record\n Employee has been deleted successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(refNo);
            }
            else if(msg.what== 99)
            {
                pDialog.dismiss();
                String e = msg.getData().getString("error");
                showDialog(e);
            }
        }
    };

    /**
     * Clears hashval and refills it in place, one map per JSON object with every value read as a
     * string. A JSONException stops the loop, so rows parsed before the failing one are kept and
     * the rest are dropped.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    String value = jsonObject.getString(key);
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

    /**
     * Checks isShowing first, so repeated calls from onResume and row actions do not show the
     * dialog twice.
     */
    private void showProgressDialog()
    {
        if(!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * hide() keeps the dialog object, so showProgressDialog can show it again later.
     */
    private void hideProgressDialog()
    {
        if(pDialog.isShowing()) {
            pDialog.hide();
        }
    }
    /**
     * Reloads the list on every resume, including the return from the add or edit activity. The
     * reply arrives in processResponse and ends in Handler case 1.
     */
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put(PAR_TYPE, MASTER_TYPE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);
    }
    /**
     * Shows one message in a modal box whose only button closes it.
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
        // builder.show() builds and displays the dialog, and only after that does findViewById
        // return the message view whose text is then centred.
        AlertDialog alert = builder.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
    //////Reference as year/number, dropping leading zeros //////
    private String getRefNo(String refno)
    {
        refno = refno.replace("PAR","");
        String param1 =  refno.substring(0, 4);
        String param2 = refno.substring(4);
        return param1 +"/"+ String.valueOf(Integer.parseInt(param2));
    }

    /**
     * Holds one row's five text fields and four action icons, looked up once per inflated item
     * view.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder{
        TextView cBatchID ,cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cEdit;
        ImageView cSubmit;
        ImageView cDelete;
        ImageView cView;

        cMaterialHolder (View itemView){
            super(itemView);
            cBatchID = (TextView)itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView)itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView)itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView)itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView)itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cEdit = (ImageView) itemView.findViewById(R.id.btnEdit);
            cView = (ImageView)itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView)itemView.findViewById(R.id.btnSubmit);


        }
    }

    // Adapter
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder>{
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        cMaterialHolder cMaterialHolderClass ;
        TextView messageText = null;
        private ProgressDialog pDialog;
        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList,Context context){
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }
        LayoutInflater layoutInflater;
        /**
         * Replaces the list reference and asks the fragment's adapter field, which is this same
         * adapter, to redraw every row.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList)
        {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }
        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);

            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            HashMap<String, String> rowMap = cMaterialArrayList
                    .get(position);
            // Each row map must contain "par_id" in the form getRefNo accepts, or binding throws.
            holder.cBatchID.setText(getRefNo(rowMap.get(REF_NO)));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REMARK));

            // "par_status" must be present in every row, because contentEquals on a null value
            // throws; "NR", "ER" and "DR" give black text and any other value white.
            String rowStatus = rowMap.get(MAT_STATUS);
            if( rowStatus.contentEquals("NR")  ||  rowStatus.contentEquals("ER")  ||  rowStatus.contentEquals("DR") )
            {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            }
            else
            {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The id is stored when the icon is tapped, so cancelling the dialog still
                    // leaves strBatchId changed.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Employee Record\nAre you  sure to delete the record\nRef. No : "+getRefNo(cMaterialArrayList.get(position).get(BATCH_ID)))
                            .setCancelable(false)
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject requestData = new JSONObject();
                                    try {
                                        // Handler case 3 removes this row by strBatchId once
                                        // the delete succeeds.
                                        showProgressDialog();
                                        requestData.put(PAR_TYPE, MASTER_TYPE);
                                        requestData.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.show();
                    // The message view is looked up only after builder.show() has displayed the
                    // dialog, for the same reason as in showDialog.
                    messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();

                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit and view send the same "par_id" value twice under REF_NO and BATCH_ID,
                    // which name the same key, so the second putExtra simply rewrites it.
                    Intent intent = new Intent(context, C_2123_51_Employee.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION,EDIT);
                    intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(intent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, C_2123_51_Employee.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION,VIEW);
                    intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(intent);
                }
            });

            // Only the exact status "Approved" disables the submit icon; a disabled view does not
            // fire its click listener, so no submit request is sent for that row.
            if(rowStatus.contentEquals("Approved"))
            {
                holder.cSubmit.setEnabled(false);
            }
            else
            {
                holder.cSubmit.setEnabled(true);
            }
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject requestData = new JSONObject();
                    try {

                        // strBatchId is written before the request because Handler case 2 reads
                        // it to remove this row and build the success message.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        requestData.put(PAR_TYPE, MASTER_TYPE);
                        requestData.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), requestData.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list reference last set by the constructor or setChanged, which is the
            // fragment's hashval.
            return cMaterialArrayList.size();
        }
    }
    /**
     * State shared between the adapter's click handlers and the Handler; it holds the row id of
     * the last submit or delete request sent.
     */
    private String strBatchId;

}
