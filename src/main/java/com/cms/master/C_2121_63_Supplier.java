/*
 * Shows supplier records waiting for approval and lets the user approve or reject each one, or
 * open it in a detail screen. Each onResume requests the listing through the shared service
 * manager, and results come back to processResponse. processResponse turns the status and service
 * code into a numbered message for the handler, which does all the UI work. On a successful
 * listing the handler rebuilds hashval, the list the adapter holds, from jsonArray. After an
 * approve or reject it removes the row matching strBatchId, which the click listener saved before
 * sending the request.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class C_2121_63_Supplier extends Fragment
        implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * Each service code is used twice: once to send the request and once in processResponse to
     * decide which handler message the response becomes.
     */
    private static final String SERVICE_APPROVAL_LIST = "212013";
    private static final String SERVICE_REJECT = "212024";
    private static final String SERVICE_APPROVE = "212020";
    private static final String MASTER_TYPE = "SU";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    private static final String APPROVE = "approve";
    private static final String REF_NO = "par_id";
    private static final String PAR_TYPE = "par_type";
    /**
     * Shares the value "par_id" with REF_NO, so the reject and approve requests send the same
     * field the row shows as its reference.
     */
    private static final String BATCH_ID = "par_id";
    public static final String OPTION = "option";

    RecyclerView recyclerView;
    C_9999_52_Session session;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private ProgressDialog pDialog;
    /**
     * The same list instance is handed to the adapter in onCreateView and later cleared and
     * refilled by getJsonValues, so the adapter sees the new rows after a notify.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Set by processResponse just before message 1 is sent, so getJsonValues always reads the
     * array from the latest listing response.
     */
    private JSONArray jsonArray;
    FloatingActionButton mBtnAddMaterial;

    cMaterialAdapter adapter;

    /**
     * The row id of the last approve or reject tap, read back by the handler once the response
     * arrives.
     */
    private String strBatchId;
    /**
     * JSON keys read from each listing row to fill the holder's text views.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";
    private TextView txtSupplierHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_approval_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) this.getActivity()).toolbar_title.setText("Supplier-Approval (Listing)");
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(adapter);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());
        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                session.check();
                session.setContext(getActivity());
            }
        });
        // The root view has to be focusable and focused, or the key listener below never receives
        // the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the matching key-up of the same press does not
                // replace the fragment a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        Fragment menuList = new C_2050_51_Menu_List();
                        FragmentManager mFragmentManager =
                                getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction =
                                mFragmentManager.beginTransaction();
                        // Swaps this fragment for the menu list in containerView, and returning
                        // true stops the activity's own back handling.
                        mFragmentTransaction.replace(R.id.containerView, menuList).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void processResponse(JSONObject resultObject, String serviceCode) {
        if (resultObject != null) {
            try {
                String strStatus = resultObject.getString("status");
                if (strStatus.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = resultObject.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (strStatus.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (strStatus.contentEquals("02")) {
                    String strMessage = resultObject.getString
                            ("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", strMessage);
                    // The server's error text travels in the message bundle because the handler,
                    // not this method, shows the dialog.
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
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
     * Holds one row's views: cDelete sends a rejection, cSubmit sends an approval and cView opens
     * the record's detail screen.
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

    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        LayoutInflater layoutInflater;
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        /**
         * Separate from the fragment's pDialog; the click listeners call the fragment's
         * showProgressDialog, which shows the fragment's dialog, not this one.
         */
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>>
                                            cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Notifies through the fragment's adapter field, which refers to this same instance.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            adapter.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder cMaterialHolder, final int position) {
            // position is captured by the listeners below; after a row is removed,
            // notifyDataSetChanged rebinds the visible rows, so the listeners get the new
            // positions.
            final HashMap<String, String> hashMap = cMaterialArrayList.get(position);

            // The reference shown is formatted by getRefNo, so every row's par_id must match the
            // format that method expects.
            cMaterialHolder.cBatchID.setText(getRefNo(hashMap.get(REF_NO)));
            cMaterialHolder.cProject_NO.setText(hashMap.get(PROJECT_NO));
            cMaterialHolder.cVendor_Name.setText(hashMap.get(REPORTED_BY));
            cMaterialHolder.cReported_Date.setText(hashMap.get(REPORTED_DATE));

            cMaterialHolder.cRemark.setText(hashMap.get(REMARK));

            cMaterialHolder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The batch id is stored on the fragment, not sent with the callback,
                            // because the handler reads it later to remove the row and build the
                            // message.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            // The fragment's dialog stays up until the handler dismisses it on
                            // whichever message the response produces.
                            showProgressDialog();
                            jsonObject.put(REF_NO, strBatchId);
                            // The response comes back to processResponse under SERVICE_REJECT and
                            // ends up as handler message 3.
                            serviceManager.syncProcess(consumer, SERVICE_REJECT,
                                    "RRR", serviceManager.CREDENTIALS.toString(),
                                    jsonObject.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });

            cMaterialHolder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mNextScreen = new Intent(context, C_9999_61_Client.class);
                    mNextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mNextScreen.putExtra(OPTION, APPROVE);
                    // REF_NO and BATCH_ID are both "par_id", so the second putExtra writes the
                    // same key again with the same value.
                    mNextScreen.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    mNextScreen.putExtra(PAR_TYPE, MASTER_TYPE);
                    mNextScreen.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(mNextScreen);
                }
            });

            cMaterialHolder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Same flow as the reject button, but under SERVICE_APPROVE, which
                            // ends as handler message 2.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                            showProgressDialog();
                            jsonObject.put(REF_NO, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE,
                                    "RRR", serviceManager.CREDENTIALS.toString(),
                                    jsonObject.toString(), Request.Method.GET);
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
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * fragment, and the UI updates run there whatever thread calls processResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the fragment is no longer attached or has no view, since the
            // dialogs below need the activity.
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues refills hashval in place and returns it, so setChanged gets the
                // same list the adapter already holds.
                hashval = getJsonValues();
                adapter.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row that was tapped by the par_id saved at click time, since the
                // list may have been reloaded in between.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                // The success message uses strBatchId, the id saved at tap time, formatted the
                // same way as the row label.
                adapter.notifyDataSetChanged();
                 String strRefNo = getRefNo(strBatchId);
                String strSuccessMsg = "Supplier Record\n Supplier " +
                        "has been approved successfully with Ref No:" +
                        strRefNo ;
                showDialog(strSuccessMsg);

            } else if (msg.what == 3) {
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                adapter.notifyDataSetChanged();
                String strRefNo = getRefNo(strBatchId);
                String strSuccessMsg = "Supplier Record\n Supplier has " +
                        "been rejected successfully with Ref No:" + strRefNo;
                showDialog(strSuccessMsg);

            } else if (msg.what == 99) {
                // Shows the server's "error" text unchanged, as put in the bundle by
                // processResponse.
                pDialog.dismiss();
                String errormsg = msg.getData().getString("error");
                showDialog(errormsg);
            }
        }
    };

    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> datahash = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray jsonarraydata = jsonArray.getJSONArray(i);
                datahash.put(jsonarraydata.getString(0), jsonarraydata.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datahash;
    }

    /**
     * Turns each object in jsonArray into a map from every key to its value as a string, so each
     * row keeps all fields the server sent. The list is cleared first, so rows from an earlier
     * load never remain. A JSONException ends the loop early and keeps the rows parsed before it.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The cast expects every array element to be a JSON object.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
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
     * The check keeps a second request, for example a tap while the listing loads, from showing
     * the dialog again while it is already up.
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
     * The listing is requested on every resume, so coming back from the detail screen reloads the
     * pending records.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // Asks only for records of par_type "SU"; the same value is passed to the detail
            // screen.
            jsonObject.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR",
                serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog when the fragment leaves the screen; a response arriving later is
        // still handled if the fragment has a view.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable message whose only button closes it.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage
                (message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // builder.show() already displays the dialog; the message view exists only after that, so
        // the centering has to come after it.
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    // Drops the "PAR" prefix and formats the id as "<first four chars>/<remaining number>"
    private String getRefNo(String strBatchID) {
        // replace drops every "PAR" in the id, not just a leading one. Example: "PARAB120042"
        // becomes "AB120042", then "AB12" plus "/" plus Integer.parseInt("0042"), giving
        // "AB12/42". A null id, fewer than four characters after removal, or a non-numeric
        // remainder makes replace, substring or parseInt throw.
        String strRefNo = strBatchID.replace("PAR", "");
        strRefNo = strRefNo.substring(0, 4) + "/" +
                String.valueOf(Integer.parseInt(strRefNo.substring(4)));
        return strRefNo;
    }
}
