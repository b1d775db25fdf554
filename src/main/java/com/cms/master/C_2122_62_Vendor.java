/*
 * Lists vendor master records and lets the user add, view, edit, submit or delete them through a
 * remote service. onResume sends the list request; the service manager calls processResponse,
 * which turns the reply's status into a numbered message for the handler, and the handler updates
 * the list or shows a dialog. The hashval list and the adapter's list start as the same object,
 * and getJsonValues refills it in place. Before a submit or delete request, the row buttons store
 * the row's par_id in strBatchId so the handler can drop that row on success. Add, view and edit
 * open C_2122_51_Vendor, passing an option extra.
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
 * The fragment passes itself as the result consumer for every service call, so all three services
 * report back through processResponse.
 */
public class C_2122_62_Vendor extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    FloatingActionButton mBtnAddMaterial;
    C_9999_52_Session session;
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * These are the JSON keys read from each record. REPORTED_BY and MAT_STATUS both name the
     * par_status key, so the vendor-name column and the colour and submit rules read the same
     * value.
     */
    private String  PROJECT_NO = "par_code", REPORTED_BY = "par_status", REPORTED_DATE = "par_dname", REMARK = "par_remarks",MAT_STATUS ="par_status";
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    /**
     * BATCH_ID and REF_NO both name par_id, so the same record value is used as the request key,
     * the intent extra and the row id for removal. MASTER_TYPE is sent as par_type in every
     * request.
     */
    private static final String ADD = "add", EDIT = "edit", MASTER_TYPE = "VE",PAR_TYPE = "par_type",BATCH_ID = "par_id",REF_NO="par_id";
    /**
     * processResponse matches the service argument against these codes to decide which handler
     * message to send.
     */
    public static final String SERVICE_DELETE = "212007";
    public static final String SERVICE_LIST = "212012";
    public static final String SERVICE_SUBMIT = "212019";
    private JSONArray jsonArray;

    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private TextView txtSupplierHead;
    /**
     * Only the most recent submit or delete target is held here, so a second tap before the first
     * reply arrives overwrites it.
     */
    private String strBatchId;
    private C_9999_60_Service_Manager serviceManager;

    /**
     * Message codes: 0 means no usable response, 1 means the list arrived, 2 means submit
     * succeeded, 3 means delete succeeded, and 99 means a server error whose text is in the
     * "error" bundle entry. Each branch dismisses the progress dialog shown when the request
     * began.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached there is no activity to build dialogs on, so a late
            // reply is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {//set json value to list
                // processResponse stores jsonArray before sending this code, so getJsonValues
                // reads the reply that triggered the message.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);

                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();

                // strBatchId was stored when the request was sent; the row is found by it, since
                // the list may have been reloaded since. Only one pending submit or delete is
                // tracked at a time.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // getRefNo turns the stored id into its display form, so the success text shows
                // the same number as the row's first column.
                String Message = "Vendor Record\n Vendor has been submited successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(Message);

            } else if (msg.what == 3) {
                pDialog.dismiss();


                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String Message = "Vendor Record\n Vendor has been deleted successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(Message);
            }
            else if (msg.what == 99) {
                // The text comes from the server's "error" field, which processResponse copies
                // into the bundle for status "02".
                pDialog.dismiss();
                Bundle bData = msg.getData();
                String errorMSg = bData.getString("error");
                showDialog(errorMSg);

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(
                R.layout.client_listing, container, false);

        // The dialog cannot be cancelled, so the list stays blocked until the handler dismisses it
        // in response to a reply.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Vendor (Listing)");

        // This list object is handed to the adapter below; getJsonValues clears and refills it
        // rather than replacing it.
        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        // consumer is this fragment, the callback target passed to every syncProcess call.
        consumer = C_2122_62_Vendor.this;

        //session
        session= C_9999_52_Session.getInstance();
        // The session is checked and given the current activity again before each user action
        // below: add, scroll and back.
        session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());

                // Adding opens the editor activity with option "add" and no record id.
                Intent intent = new Intent(getActivity(), C_2122_51_Vendor.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it; dy == 0
                // leaves it as it is.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();
                    }
                } else if (dy < 0) {
                    if (!mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.show();
                    }

                }
                session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment with the menu list, and returning true
                        // consumes the key so the activity does not also handle it.
                        Fragment fragment = new C_2050_51_Menu_List();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
                        return true;
                    } else
                        return false;
                } else
                    return false;
            }
        });



        return rootView;
    }


    @Override
    public void processResponse(JSONObject successResult, String service) {

        // A null result, a missing "status" key or any exception while reading the reply all end
        // as message 0.
        if (successResult != null) {
            try {
                String status,error;
                status = successResult.getString("status");
                // With status "00", only the three known service codes send a message. Submit and
                // delete carry no data, because the handler uses strBatchId.
                if(status.contentEquals("00")){
                    if(service.contentEquals(SERVICE_LIST)){
                        jsonArray = successResult.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else if(service.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(2);
                    }
                    else if(service.contentEquals(SERVICE_DELETE)){
                        handler.sendEmptyMessage(3);
                    }
                } else if(status.contentEquals("01")){
                    // For the list service, "01" is treated as an empty result: an empty array
                    // gives the handler nothing to show, which clears the list. For submit or
                    // delete, "01" counts as no response.
                    if(service.contentEquals(SERVICE_LIST)){
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }else if (status.contentEquals("02")){
                    // Status "02" must carry an "error" string; if it is missing, getString throws
                    // and the catch below sends message 0 instead.
                    error = successResult.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message m = new Message();
                    m.what = 99;
                    m.setData(bundle);
                    handler.sendMessage(m);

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
     * Builds one map from an array of pairs, using element 0 as the key and element 1 as the
     * value. A later pair with the same key overwrites an earlier one, and an entry that is not an
     * array is logged and skipped.
     */
    private HashMap<String, String> converthash(JSONArray ja) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < ja.length(); i++) {

            try {
                JSONArray json_data = ja.getJSONArray(i);
                map.put(json_data.getString(0), json_data.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return map;
    }

    /**
     * Copies each JSON object in jsonArray into a string map, one map per row. getString
     * stringifies numbers and booleans, so every value arrives as text.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        JSONObject jsonObject;

        // Clearing and refilling in place keeps the adapter's list reference valid. If parsing
        // fails midway, the rows read before the error stay in the list.
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = (JSONObject) jsonArray.get(i);
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    map.put(key, jsonObject.getString(key));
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
     * Both helpers check isShowing first, so repeated calls from onResume or the row buttons do
     * not stack dialogs.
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
     * Holds one row's five text fields and four action icons, looked up once when the row view is
     * inflated.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder{

        TextView cBatchID,cProject_NO,cVendor_Name,cReported_Date,cRemark;
        ImageView cDelete,cEdit,cView,cSubmit;
        public cMaterialHolder(View itemView) {
            super(itemView);

            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);

            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cEdit = (ImageView) itemView.findViewById(R.id.btnEdit);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);

        }
    }
    /**
     * Binds each record map to a row and wires the delete, edit, view and submit buttons to the
     * outer fragment's service calls and editor activity.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder>{

        LayoutInflater layoutInflater;
        ArrayList<HashMap<String,String>> cMaterialArrayList;
        cMaterialHolder cMaterialHolderClass;
        Context context;
        private ProgressDialog pDialog;
        TextView messageText = null;


        public cMaterialAdapter(ArrayList<HashMap<String,String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and redraws. The handler passes hashval, which is the list the
         * adapter already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> hashval) {

            cMaterialArrayList=hashval;
            cMaterialAdapterr.notifyDataSetChanged();

        }


        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.client_list_item, null);

            cMaterialHolderClass = new cMaterialHolder(v);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Listeners below capture position and read cMaterialArrayList at click time, so they
            // act on whatever record occupies that index when tapped.
            final HashMap<String,String> currentObject = cMaterialArrayList.get(position);
            holder.cBatchID.setText(getRefNo(currentObject.get(REF_NO)));
            holder.cProject_NO.setText(currentObject.get(PROJECT_NO));
            holder.cVendor_Name.setText(currentObject.get(REPORTED_BY));
            holder.cReported_Date.setText(currentObject.get(REPORTED_DATE));
            holder.cRemark.setText(currentObject.get(REMARK));

            // Status NR, ER or DR gives black text; any other status gives white text.
            String status = currentObject.get(MAT_STATUS);
            if(status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")){
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));

            }else{
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));

            }



            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is stored as soon as delete is tapped, before the user confirms.
                    // Choosing "No" leaves it set until the next tap.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Vendor Record\nAre you  sure to delete the record\nRef. No : "+getRefNo(cMaterialArrayList.get(position).get(REF_NO)))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        showProgressDialog();
                                        jsonObject.put(PAR_TYPE, MASTER_TYPE);
                                        // The request sends par_type VE plus the row's par_id. The
                                        // handler later removes the row by strBatchId, which holds
                                        // the same par_id value.
                                        jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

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
                    // The message view exists only after the dialog is shown, which is why
                    // centring happens after builder.show().
                    messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, C_2122_51_Vendor.class);
                    // The activity is started from the adapter's context rather than the fragment,
                    // and the new-task flag is set on that intent.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, EDIT);
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);

                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, C_2122_51_Vendor.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, VIEW);
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    i.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(i);

                }
            });
            // Only the exact status "Approved" disables the submit icon; any other value leaves it
            // enabled.
            if(status.contentEquals("Approved")){
                holder.cSubmit.setEnabled(false);
            } else{
                holder.cSubmit.setEnabled(true);
            }
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The id is saved before the request, so the handler knows which row to
                        // drop on success.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        jsonObject.put(PAR_TYPE, MASTER_TYPE);
                        jsonObject.put(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return cMaterialArrayList.size();
        }
    }
    @Override
    public void onResume() {

        super.onResume();

        // The list is fetched on every resume, so records added or edited in C_2122_51_Vendor
        // appear when the user returns. The progress dialog stays up until the handler dismisses
        // it.
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    /**
     * Shows a one-button message dialog with centred text; it is used for all results and errors
     * in the handler.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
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
    /**
     * Formats a par_id for display: it removes "PAR", keeps the next four characters, adds "/",
     * then the rest as an integer without leading zeros. For example, "PAR12340042" becomes
     * "12340042" and then "1234/42". The code needs at least four characters after removal,
     * followed by digits; otherwise substring or parseInt throws.
     */
    private String getRefNo(String batchId){
        String refNo = batchId.replace("PAR","");
        int intRefNo = Integer.parseInt(refNo.substring(4));
        refNo = refNo.substring(0,4)+ '/' + String.valueOf(intRefNo);
        return refNo;
    }
}
