/*
 * Shows a list of loan-closure records in a RecyclerView and refreshes it from a remote service
 * each time the fragment resumes. onResume shows a progress dialog and asks for the partner list.
 * processResponse turns each reply into a numbered message for the handler, and the partner reply
 * (message 20) builds an id-to-name map before the record list is requested. The list reply
 * (message 1) rebuilds the shared hashval rows, which the adapter binds, resolving each partner id
 * through that map. Edit and view taps open C_4074_51_Loan_Closure with an option extra, and the
 * back key swaps this fragment for the menu list.
 */
package com.cms.loan;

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

public class C_4074_62_Loan_Closure extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * Service codes passed to syncProcess and matched against the serviceCode handed back to
     * processResponse, which picks the handler message from them.
     */
    public static final String SERVICE_DELETE = "407407";
    public static final String SERVICE_LIST = "407412";
    public static final String SERVICE_SUBMIT = "407419";
    public static final String OPTION = "option";
    public static final String SERVICE_PARTNER_LIST = "206008";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    private static final String REF_NO = "ref_no";
    private static final String BATCH_ID = "lon_id";
    FloatingActionButton mBtnAddMaterial;
    RecyclerView recyclerView;
    C_9999_57_Common_Utils commonUtils;
    cMaterialAdapter cMaterialAdapterr;
    private String strBatchId;
    /**
     * Keys read from each record row. The constant names do not match their columns: code, partner
     * id, status and amount; REPORTED_DATE and MAT_STATUS both read lon_status.
     */
    private String PROJECT_NO = "lon_code";
    private String REPORTED_BY = "lon_par_id";
    private String REPORTED_DATE = "lon_status";
    private String REMARK = "lon_amt";
    /**
     * Row index that messages 2 and 3 remove from hashval after a submit or delete succeeds.
     */
    private int positionIndex;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Row list shared with the adapter: it is passed in at construction, and getJsonValues clears
     * and refills this same list on each load.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private C_9999_60_Service_Manager serviceManager;
    private JSONArray jsonArray;
    private JSONArray partnerJsonArray;
    private ProgressDialog pDialog;
    private TextView txtSupplierHead;
    C_9999_52_Session session;
    private String MAT_STATUS="lon_status";

    /**
     * Partner id to partner name, rebuilt from each partner reply and read when rows are bound.
     */
    private HashMap<String, String> hashPartner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.projects_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Loan Closure (Listing)");
        hashval = new ArrayList<HashMap<String, String>>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        @SuppressWarnings("deprecation") LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        commonUtils = new C_9999_57_Common_Utils();
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        hashPartner = new HashMap<>();

        // Column headers are relabelled to match what onBindViewHolder puts in each view:
        // cVendor_Nam holds the amount and cRemark holds the partner name.
        TextView h1 = (TextView) rootView.findViewById(R.id.cReported_Date);
        h1.setText("Loan Status");
        TextView h2 = (TextView) rootView.findViewById(R.id.cProject_NO);
        h2.setText("Code");
        TextView h3 = (TextView) rootView.findViewById(R.id.cRemark);
        h3.setText("Partner");
        TextView h4 = (TextView) rootView.findViewById(R.id.cVendor_Nam);
        h4.setText("Amount");

        // Each user action below first runs the session check and resets the session context to
        // the current activity.
        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                Intent iObj = new Intent(getActivity(), C_4074_51_Loan_Closure.class);
                iObj.putExtra(OPTION, ADD);
                startActivity(iObj);
            }
        });
        // The add button is hidden right after its listener is set, so that listener fires only if
        // the button is shown again.
        mBtnAddMaterial.hide();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        // The root view must be focusable and hold focus, or the back-key listener below receives
        // no key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Returning true consumes the back press, so the activity does not also
                        // handle it after the menu fragment replaces this one.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            try {
                String status = response.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceCode.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_PARTNER_LIST)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // The server's error text travels in the message Bundle, so message 99 can
                    // show it in a dialog.
                    String error = response.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error", error);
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

    /**
     * Expects an array of two-item arrays: item 0 becomes the key and item 1 the value. For
     * example [["7","North"],["9","South"]] gives {"7":"North","9":"South"}. An element that is
     * not an array or has fewer than two items throws, is logged and skipped. A repeated key keeps
     * the later value.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> contentHashMap = new HashMap();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray labourArray = null;
            try {
                labourArray = jsonArray.getJSONArray(i);
                contentHashMap.put(labourArray.getString(0),
                        labourArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return contentHashMap;
    }

    // 0: no response, 1: list loaded, 2: submitted, 3: deleted, 20: partners loaded, 99: server error
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Once the fragment is detached there is no activity for dialogs or resources, so the
            // message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues refills the list the adapter already holds, and setChanged then
                // makes the adapter redraw it.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // The row at positionIndex is removed from the list the adapter shares, and the
                // view is redrawn before the confirmation dialog.
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String strHead = "Loan Closure Record\n";
                String refno = commonUtils.getRefNo(strBatchId);
                String textString = " Loan Closure has been submitted successfully with Ref. No:" + refno;
                strHead += textString;
                showDialog(strHead);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                hashval.remove(positionIndex);
                cMaterialAdapterr.notifyDataSetChanged();
                String strHead = "Loan Closure Record\n";
                String refno = commonUtils.getRefNo(strBatchId);
                String textString = " Loan Closure has been deleted successfully with Ref. No:" + refno;
                strHead += textString;
                showDialog(strHead);
            }  else if (msg.what == 20) {
                // The partner map must be ready before the records arrive, because binding looks
                // up names in it. For that reason the list request goes out only from here.
                hashPartner = converthash(partnerJsonArray);
                getDetails();
                // The dialog stays up until the list reply dismisses it.
                showProgressDialog();
            }   else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String error = b.getString("error");
                showDialog(error);
            }

        }

    };

    /**
     * Caches the views of one client_list_item row so binding does not search the layout again.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        ImageView cEdit;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;
        TextView cReported_Date;
        TextView cProject_NO;
        TextView cRemark;
        TextView cVendor_Name;
        TextView cBatchID;

        cMaterialHolder(View itemView) {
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

    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        cMaterialHolder cMaterialHolderClass;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        LayoutInflater layoutInflater;
        Context context;
        TextView messageText = null;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Replaces the adapter's list reference, then redraws through the fragment's adapter
         * field, which is this same instance.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row layout does not take layout parameters from
            // the RecyclerView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(itemView);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // Each row is a map keyed by the JSON field names copied in getJsonValues.
            HashMap<String, String> result = cMaterialArrayList.get(position);
            holder.cBatchID.setText(result.get(REF_NO));
            holder.cProject_NO.setText(result.get(PROJECT_NO));
            holder.cVendor_Name.setText(result.get(REMARK));
            String reported_date = result.get(REPORTED_DATE);
            // The status cell is left blank when the value is null, empty or equal to
            // "0000-00-00". Otherwise it shows the raw value.
            if (reported_date != null && reported_date.length() > 0 && !reported_date.contentEquals("0000-00-00")) {
                holder.cReported_Date.setText(reported_date);
            } else {
                holder.cReported_Date.setText("");
            }
            String txtReportedBy = result.get(REPORTED_BY);
            String partnerName = "";
            // Falls back to the raw partner id when the map has no name. For example, lon_par_id
            // "12" shows the mapped name if "12" is in hashPartner, and shows "12" if it is not.
            if (hashPartner.containsKey(txtReportedBy)) {
                partnerName = hashPartner.get(txtReportedBy);
            } else {
                partnerName = txtReportedBy;
            }
            holder.cRemark.setText(partnerName);
            String rowStatus=result.get(MAT_STATUS);
            // A row without lon_status makes rowStatus null, and this call would then
            // throw.
            if (rowStatus.contentEquals("NR") || rowStatus.contentEquals("ER") || rowStatus.contentEquals("DR") || rowStatus.contentEquals("CR")) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));
            }

            // The delete and submit buttons only show a message dialog, so the handler paths for
            // messages 2 and 3 are never started from this screen.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog("Will be enabled in future");
                }
            });
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the detail activity in edit mode with the row's lon_id and ref_no. The
                    // row is read from the adapter's current list when the tap happens, using the
                    // position bound here.
                    Intent iObj = new Intent(context, C_4074_51_Loan_Closure.class);
                    iObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iObj.putExtra(OPTION, EDIT);
                    iObj.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    iObj.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(iObj);
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as edit but passes the view option.
                    Intent iObj = new Intent(context, C_4074_51_Loan_Closure.class);
                    iObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iObj.putExtra(OPTION, VIEW);
                    iObj.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    iObj.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(iObj);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog("Will be enabled in future");
                }
            });
        }
        @Override
        public int getItemCount() {
            return cMaterialArrayList.size();
        }
    }

    /**
     * Copies every key of each JSON object into a row map as a string. A JSONException stops the
     * loop, leaving the rows added so far. The result is hashval itself, not a copy.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> rowMap = new HashMap<String, String>();
                JSONObject c = (JSONObject) jsonArray.get(i);
                Iterator<String> keys = c.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    rowMap.put(key, c.getString(key));
                }
                hashval.add(rowMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // The isShowing guard means repeated calls, for example from onResume and then message 20,
        // do not show the dialog twice.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads both the partners and the records, so changes made in the detail
        // activity appear on return. The dialog is dismissed by the handler after the list reply
        // or an error.
        showProgressDialog();
        getPartnerList();
    }

    private void getDetails() {
        // Plain GET with no body for the record list.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    private int getPartnerList() {
        JSONObject params = new JSONObject();
        try {
            // Asks for every partner type. The params are sent as a JSON string with the GET
            // request.
            params.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceManager.syncProcess(consumer, SERVICE_PARTNER_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), params.toString(), Request.Method.GET);
        // The return value is always 0, and onResume ignores it.
        return 0;
    }

    private void showDialog(String strData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(strData).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.show();
        // The message TextView exists only after the dialog is shown, so it is centred after
        // builder.show().
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }
}
