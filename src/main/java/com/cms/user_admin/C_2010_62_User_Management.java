/*
 * Lists user records in a fragment and lets each row be viewed, edited, submitted or deleted.
 * onResume asks the service manager for the list and shows a progress dialog. processResponse
 * turns each reply's status and service code into a numbered message for the handler. The handler
 * dismisses the dialog, then updates the list or shows a message box. Rows live in hashval as one
 * map of strings per JSON record, and the adapter holds that same list object. Row click listeners
 * store the chosen user id in strUsrId, so the handler can remove that row and name its reference
 * number after a submit or delete reply.
 */
package com.cms.user_admin;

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

/**
 * Implements IResultProcess so the fragment can pass itself as the consumer of its own service
 * calls; replies are sorted by service code in processResponse.
 */
public class C_2010_62_User_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    FloatingActionButton mBtnAddMaterial;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    private ProgressDialog pDialog;
    /**
     * User id of the row last tapped for delete or submit; handler messages 2 and 3 read it to
     * remove the row and build the reference number.
     */
    private String strUsrId;
    /**
     * One map per user record, keyed by the JSON field names; the adapter is given this same list
     * object, so changes made here show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Result array from the last list reply, kept until handler message 1 converts it; set to an
     * empty array when the list reply has status 01.
     */
    private JSONArray jsonArray;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;

    /**
     * Keys into each row map. EMAIL and USR_STATUS both read usr_status: the first fills the
     * column headed Status, and the second picks the row text colour and whether submit is
     * enabled.
     */
    private String LOGIN_NAME="usr_login_name";
    private String EMAIL="usr_status";
    private String MOBILE="usr_hp_1";
    private String PROFILE="usr_pro_id";
    private String USR_STATUS="usr_status";

    /**
     * Service codes sent to the service manager and compared with the serviceCode handed back to
     * processResponse.
     */
    public static final String SERVICE_LIST = "201012";
    public static final String SERVICE_DELETE = "201007";
    public static final String SERVICE_SUBMIT = "201019";
    /**
     * Intent extra name and values for the detail screen; ADD, EDIT or VIEW goes in the OPTION
     * extra, and EDIT and VIEW also send USR_ID.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";

    private TextView txtSupplierHead;

    private static final String USR_ID = "usr_id";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    C_9999_52_Session session;
    C_9999_57_Common_Utils cu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a general list layout, so the header texts below are overwritten with this
        // screen's column titles.
        View baseView = inflater.inflate(R.layout.client_listing, container,  false);
        // Non-cancelable dialog shown while a service call runs; every handler branch that runs
        // dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        cu = new C_9999_57_Common_Utils();
        ((TextView) baseView.findViewById(R.id.cProject_NO)).setText("Login ID");
        ((TextView) baseView.findViewById(R.id.cVendor_Nam)).setText("Status");
        ((TextView) baseView.findViewById(R.id.cReported_Date)).setText("Mobile");
        ((TextView) baseView.findViewById(R.id.cRemark)).setText("Profile");
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("User Management (Listing)");
        // Stays empty until the first list reply; the adapter keeps a reference to this same list.
        hashval = new ArrayList<HashMap<String,String>>();
        recyclerView=(RecyclerView) baseView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager=new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr=new cMaterialAdapter(hashval,getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        this.serviceManager = C_9999_60_Service_Manager.getInstance();
        // Passed to every syncProcess call as the receiver of the result.
        this.consumer = this;
        session = C_9999_52_Session.getInstance();
        // The session check and context refresh are repeated on each user action below, so the
        // session's context is set to the current activity each time.
        C_9999_52_Session.check();
        session.setContext(getActivity());
        mBtnAddMaterial = (FloatingActionButton) baseView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                // Add opens the detail screen with only the option extra and no user id.
                Intent addIntent = new Intent(getActivity(),C_2010_51_User_Management.class);
                addIntent.putExtra(OPTION, ADD);
                startActivity(addIntent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (positive dy) hides the add button and scrolling up shows it; a
                // dy of 0 changes nothing.
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();
                    }
                } else if (dy < 0) {
                    if (!mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.show();
                    }
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must be focusable and focused, or the key listener below does not receive
        // the back key.
        baseView.setFocusableInTouchMode(true);
        baseView.requestFocus();
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is acted on, so one press swaps the fragment once; the matching
                // up event falls through and returns false.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back replaces this fragment with the menu list in containerView;
                        // returning true consumes the key so it is not handled again.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });
        return baseView;
    }

    /**
     * Status 00 sends message 1, 2 or 3 for a list, submit or delete reply. Status 01 sends 1 with
     * an empty list for the list call and 0 for any other call. Status 02 sends 99 with the error
     * text. Any other status, a null response or a thrown exception sends 0. For example, a delete
     * reply with status 01 ends in the No response box.
     */
    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            try {

                String status = response.getString("status");
                if (status.contentEquals("00")) {

                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // A missing result field throws here, and the catch sends message 0.
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    }else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // A list reply with status 01 is shown as an empty list, not as an error.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // If the error field is absent, getString throws and the catch sends message 0
                    // instead.
                    String errors = response.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", errors);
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
        } else {
            handler.sendEmptyMessage(0);
        }
    }
    // 0: no response, 1: list loaded, 2: submitted, 3: deleted, 99: service error
    Handler handler = new Handler() {
        // The Handler is built with the no-argument constructor, so it runs on the looper of the
        // thread that created the fragment; replies from processResponse pass through here before
        // any view or dialog is touched.
        public void handleMessage(Message msg) {
            // Returns early once the fragment is detached, because the dialogs need getActivity();
            // the progress dialog is then left as it is.
            if (getActivity() == null) {
                return;
            }

            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if ((msg.what) == 1) {
                // getJsonValues refills hashval in place and returns it, so setChanged hands the
                // adapter the list it already holds.
                hashval=getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if((msg.what) == 2) {
                pDialog.dismiss();
                // strUsrId is set by the delete or submit click that started this call; the row is
                // found by that id, since the list may have been reloaded before this reply.
                C_9999_57_Common_Utils.removeRow(hashval, USR_ID, strUsrId);
                cMaterialAdapterr.notifyDataSetChanged();
                String submit = "User Management Record\n User Management has been submited successfully with Ref. No:" + cu.getRefNo(strUsrId);
                showDialog(submit);
            } else if ((msg.what) == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, USR_ID, strUsrId);
                cMaterialAdapterr.notifyDataSetChanged();
                String delete = "User Management Record\n User Management has been deleted successfully with Ref. No:" + cu.getRefNo(strUsrId);
                showDialog(delete);
            } else if ((msg.what) == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String errors = b.getString("error");
                showDialog(errors);
            }
        }
    };


    private HashMap<String, String> converthash(JSONArray value){
        HashMap<String, String > setValue = new HashMap<String, String>();
        for (int i = 0;i<value.length();i++){
            try{
                JSONArray x = value.getJSONArray(i);
                setValue.put(x.getString(0), x.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return setValue;
    }

    /**
     * Holds one row's views; the ids come from the shared list item layout, so cEmail sits in the
     * column headed Status.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cUsrID,cLogin_Name, cEmail, cMobile,cProfile;
        ImageView cDelete, cEdit, cView, cSubmit;
        cMaterialHolder(View itemView) {
            super(itemView);
            this.cUsrID = (TextView) itemView.findViewById(R.id.cBatchID);
            this.cLogin_Name = (TextView) itemView.findViewById(R.id.cProject_NO);
            this.cEmail = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            this.cMobile= (TextView) itemView.findViewById(R.id.cReported_Date);
            this.cProfile = (TextView) itemView.findViewById(R.id.cRemark);
            this.cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            this.cEdit = (ImageView) itemView.findViewById(R.id.btnEdit);
            this.cView = (ImageView) itemView.findViewById(R.id.btnView);
            this.cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);
        }
    }


    /**
     * Adapter over the fragment's row list; it uses the enclosing fragment's cu, serviceManager,
     * consumer and strUsrId, and its click listeners start the service calls.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String,String>> cMaterialArrayList;
        Context context;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        TextView messageText = null;
        private ProgressDialog pDialog;
        public cMaterialAdapter(ArrayList<HashMap<String,String>>  cMaterialArrayList,Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }
        /**
         * Swaps the list reference, then notifies through the fragment's adapter field, which
         * points at this instance.
         */
        public void setChanged(ArrayList<HashMap<String,String>> cMaterialArrayList){
            this.cMaterialArrayList=cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Fields are read by key, and a missing key gives null. Each row must carry
            // usr_status, because status is compared below without a null check.
            HashMap<String,String> rowMap = cMaterialArrayList.get(position);
            holder.cUsrID.setText(cu.getRefNo(rowMap.get(USR_ID)));
            holder.cLogin_Name.setText(rowMap.get(LOGIN_NAME));
            holder.cEmail.setText(rowMap.get(EMAIL));
            holder.cMobile.setText(rowMap.get(MOBILE));
            holder.cProfile.setText(rowMap.get(PROFILE));
            String status =rowMap.get(USR_STATUS);
            // Status NR, ER or DR gives black text and any other status gives white; for example,
            // Approved gives white text and also disables submit.
            if(status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")){
                holder.cUsrID.setTextColor(getResources().getColor(R.color.black));
                holder.cLogin_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cEmail.setTextColor(getResources().getColor(R.color.black));
                holder.cMobile.setTextColor(getResources().getColor(R.color.black));
                holder.cProfile.setTextColor(getResources().getColor(R.color.black));
            }else {
                holder.cUsrID.setTextColor(getResources().getColor(R.color.white));
                holder.cLogin_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cEmail.setTextColor(getResources().getColor(R.color.white));
                holder.cMobile.setTextColor(getResources().getColor(R.color.white));
                holder.cProfile.setTextColor(getResources().getColor(R.color.white));

            }
            // Approved rows cannot be submitted, and every other status enables the button again;
            // this matters because holders are reused across rows.
            if(status.contentEquals("Approved")){
                holder.cSubmit.setEnabled(false);
            }else {
                holder.cSubmit.setEnabled(true);
            }
            // Each listener keeps the position it was bound with and reads that row from
            // cMaterialArrayList when tapped.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is stored when the icon is tapped, before the Yes/No choice; No only
                    // closes the dialog and sends nothing.
                    strUsrId = cMaterialArrayList.get(position).get(USR_ID);
                    android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(context);
                    build.setMessage("User Management Record\n" + "Are you  sure to delete the record\n" + "Ref. No : "
                            + cu.getRefNo(cMaterialArrayList.get(position).get(USR_ID))).setCancelable(false).setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject valueSend = new JSONObject();
                                    try {
                                        showProgressDialog();
                                        // Sends the user id as a JSON object string, such as
                                        // {"usr_id":"12"}, using the GET method; the reply leads
                                        // to handler message 3.
                                        valueSend.put(USR_ID, cMaterialArrayList.get(position).get(USR_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                                valueSend.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog alertDialog = build.show();
                    // The message view exists only after the dialog is shown, so centring it has
                    // to follow build.show().
                    messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alertDialog.show();
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and view open the same screen and differ only in the OPTION extra; both
                    // pass the row's user id.
                    Intent intent =new Intent(context, C_2010_51_User_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(USR_ID, cMaterialArrayList.get(position).get(USR_ID));
                    context.startActivity(intent);
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(context,C_2010_51_User_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(USR_ID, cMaterialArrayList.get(position).get(USR_ID));
                    context.startActivity(intent);
                }
            });
            Log.e("AA", rowMap.toString());

            if(status.contentEquals("Approved")){
                holder.cSubmit.setEnabled(false);
            }else {
                holder.cSubmit.setEnabled(true);
            }
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject valueSend = new JSONObject();
                    try {
                        // Submit runs at once with no confirmation, unlike delete. The id is
                        // stored first so the handler can remove this row and show its reference
                        // number.
                        strUsrId = cMaterialArrayList.get(position).get(USR_ID);
                        showProgressDialog();
                        valueSend.put(USR_ID, cMaterialArrayList.get(position).get(USR_ID));
                        // Same payload and request method as delete, but with SERVICE_SUBMIT; a
                        // reply with status 00 leads to handler message 2.
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                valueSend.toString(), Request.Method.GET);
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

    /**
     * Clears hashval and rebuilds it from jsonArray, one map per JSON object, with each key's
     * value read as a string; for example, {"usr_id":"7","usr_status":"NR"} becomes {usr_id=7,
     * usr_status=NR}. A JSONException stops the loop, and the rows built before it are kept.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        JSONObject items;
        try {
            for (int i = 0; i<jsonArray.length(); i++){
                HashMap<String , String> values = new HashMap<String, String>();
                items = (JSONObject) jsonArray.get(i);
                Iterator<String> it = items.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    values.put(key, items.getString(key));
                }
                hashval.add(values);
            } }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues",hashval.toString());
        return hashval;
    }

    /**
     * Shows the fragment's dialog only when it is not already showing, so repeated calls do not
     * stack.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, so coming back from the add, edit or view screen
        // reloads it; the request body is null.
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                null, Request.Method.GET);
    }


    /**
     * Non-cancelable message box with a single Ok button; as with the delete prompt, its text is
     * centred after show because the message view exists only then.
     */
    private void showDialog(String response) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(response).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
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
