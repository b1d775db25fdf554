/*
 * Lists branch records in a fragment and lets the user add, view, edit, submit or delete them.
 * onResume asks the service manager for the list, and replies come back through processResponse,
 * which turns the status code into a handler message. The handler then refills or trims the shared
 * row list and refreshes the adapter, or shows a dialog. Row buttons either open the branch detail
 * activity with an option extra or send a submit or delete request keyed by the row's Ref. No.
 * That Ref. No is kept in strBatchId so the handler can remove the matching row once the reply
 * succeeds.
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
 * Implements the service manager's result callback, so every request sent with consumer reports
 * back to processResponse on this fragment.
 */
public class C_2030_62_Branch_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess {


    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    FloatingActionButton mBtnAddMaterial;
    C_9999_52_Session session;

    /**
     * The one row list the adapter also holds; it is created once in onCreateView and only
     * cleared, refilled or trimmed after that, so changes to it show up in the adapter.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Holds the last list result; processResponse writes it and getJsonValues reads it once the
     * handler runs message 1.
     */
    private JSONArray jsonArray;
    private ProgressDialog pDialog;
    C_9999_57_Common_Utils commonUtils;

    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Ref. No of the row whose submit or delete is pending; set by the row click and read by
     * handler messages 2 and 3 for removal and the success text.
     */
    private String strBatchId;
    private TextView txtSupplierHead;


    /**
     * Intent extra key; its value is ADD, EDIT or VIEW and tells the detail activity which mode to
     * open in.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    /**
     * Used as the row map key, the intent extra key for edit and view, and the request field for
     * submit and delete.
     */
    private static final String REF_NO = "brn_id";
    /**
     * processResponse compares these codes with the servicecode it is given to decide which
     * handler message to send.
     */
    public static final String SERVICE_SUBMIT = "203019";
    public static final String SERVICE_DELETE = "203007";
    public static final String SERVICE_LIST = "203012";

    /**
     * Row map keys. NAME and BRN_STATUS both read brn_status, so the uName column shows the status
     * and uCity shows brn_name, which matches the "Status" and "Name" headers set in onCreateView.
     */
    private String CODE = "brn_code";
    private String NAME = "brn_status";
    private String CITY = "brn_name";
    private String REMARK = "brn_remark";
    private String BRN_STATUS = "brn_status";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_listing, container, false);
        // Not cancelable, so it stays up until a handler message dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        commonUtils = new C_9999_57_Common_Utils();
        // Relabels the shared listing header so its columns line up with the fields shown in each
        // row.
        TextView text = v.findViewById(R.id.cVendor_Nam);
        text.setText("Status");
        TextView text1 = v.findViewById(R.id.cReported_Date);
        text1.setText("Name");

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Branch Management (Listing)");

        // Starts empty; rows arrive only after the list request made in onResume gets its reply.
        hashval = new ArrayList<>();


        recyclerView = v.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // creating an instance of the cMaterialAdapter
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        // The adapter gets the same list object as hashval, so later in-place changes reach it
        // without a new list.
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        // Passed to every syncProcess call so replies reach processResponse.
        consumer = this;

        session = C_9999_52_Session.getInstance();
        // Repeats the session check and points the session at the current activity, as each click,
        // scroll and back-key handler here also does.
        C_9999_52_Session.check();
        session.setContext(getActivity());

        // The add button opens the detail activity in ADD mode with no Ref. No; when the user
        // comes back, onResume requests the list again.
        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());

                Intent add = new Intent(getActivity(), C_2030_51_Branch_Management.class);
                add.putExtra(OPTION, ADD);
                startActivity(add);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means scrolling down, which hides the add button; negative dy brings
                // it back, and dy of 0 leaves it as it is.
                if (dy > 0) {
                    // Scroll Down
                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();

                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (!mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.show();
                    }
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });


        // The root view must be focusable and focused, or its key listener never gets the back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of back is handled; returning true consumes it, so the
                // activity's own back handling does not run as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());

                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        C_2050_51_Menu_List menuList = new C_2050_51_Menu_List();
                        // Swaps this listing for the menu list fragment in the activity's
                        // container.
                        transaction.replace(R.id.containerView, menuList).commit();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        return v;
    }

    // the method to be called on successful completion of web service method
    @Override
    public void processResponse(JSONObject resultJson, String servicecode) {
        // A null result, an unknown status or any parse error all end in message 0, which shows
        // "No response".
        if (resultJson != null) {
            //parsing the required variables

            String status = null;
            try {
                status = resultJson.getString("status");
                // Status "00" is success: a list reply stores the result array and sends 1, submit
                // sends 2 and delete sends 3. Any other service code sends nothing.
                if (status.contentEquals("00")) {
                    if (servicecode.contentEquals(SERVICE_LIST)) {
                        jsonArray = resultJson.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (servicecode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (servicecode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (status.contentEquals("01")) {
                    if (servicecode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String strErr = resultJson.getString("error");
                    Bundle resBundle = new Bundle();
                    resBundle.putString("error", strErr);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(resBundle);
                    handler.sendMessage(msg);

                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {

                // Also catches a missing "status" or "result" field, which getString or
                // getJSONArray throws as JSONException.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    // the handler class on the main thread
    Handler handler = new Handler() {
        // Moves UI work off processResponse onto the thread that built this fragment; message
        // codes are 0 no response, 1 list loaded, 2 submitted, 3 deleted, 99 server error.
        @Override
        public void handleMessage(Message msg) {
            // Drops replies that arrive after the fragment has left its activity, since the
            // dialogs and resources below need one.
            if (getActivity() == null) {
                return;
            }
            String Message;
            if (msg.what == 0) {
                pDialog.dismiss();
                Message = "No response";
                showDialog(Message);

            } else if (msg.what == 1) {
                // Rebuilds the rows from jsonArray; getJsonValues returns hashval itself, so
                // setChanged only needs to notify.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // The row is removed by the Ref. No stored when the button was pressed, so a list
                // reloaded before the reply arrives does not lose a different row.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                Message = "Branch Record\n Branch has been submited successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(Message);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Same path as submit: the deleted row is found by the stored Ref. No, not by
                // position, then the list view refreshes.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                Message = "Branch Record\n Branch has been deleted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(Message);
            } else if (msg.what == 6) {
                pDialog.dismiss();
                Message = "Error Message:\n " + msg;
                showDialog(Message);
            } else if (msg.what == 99) {
                // Shows the server's own error text with no prefix.
                pDialog.dismiss();
                String strErr = msg.getData().getString("error");
                showDialog(strErr);
            }
        }
    };


    //method to parse JSON response
    private HashMap<String, String> converthash(JSONArray jsonValues) {
        // Turns an array of two-item arrays into a map, first item as key and second as value;
        // e.g. [["a","1"],["b","2"]] gives {a=1, b=2}. An entry that fails to parse is skipped,
        // and a repeated key keeps the last value.
        HashMap<String, String> hashValues = new HashMap<String, String>();

        for (int i = 0; i < jsonValues.length(); i++) {
            try {
                JSONArray keyPairValues = jsonValues.getJSONArray(i);
                String keyStr = keyPairValues.getString(0);
                String valueStr = keyPairValues.getString(1);
                hashValues.put(keyStr, valueStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashValues;
    }

    /**
     * Refills hashval from jsonArray, one map per object, with every field stored under its own
     * JSON name.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {

        // Cleared in place instead of replaced, so the adapter's reference stays the same list.
        hashval.clear();
        try {
            // Parsing json array response
            for (int i = 0; i < jsonArray.length(); i++) {


                HashMap<String, String> hash = new HashMap<String, String>();
                JSONObject obj = (JSONObject) jsonArray.get(i);

                Iterator<?> keys = obj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getString turns any value into text, so a numeric id like 12 is stored as
                    // "12".
                    hash.put(key, obj.getString(key));

                }

                // If any element fails, the catch stops the loop, so rows before the failure stay
                // and later ones are lost.
                hashval.add(hash);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        Log.e("Jsonvalues",hashval.toString());


        return hashval;
    }

    private void showProgressDialog() {
        // Checking isShowing keeps overlapping requests from calling show on the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Runs on every resume, including the return from the add or edit activity, so the list always
     * reloads after changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();

        showProgressDialog();
        JSONObject jDataObject = new JSONObject();
        // The list request sends an empty JSON object as its body, so no filter is applied.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jDataObject.toString(), Request.Method.GET);
    }

    /**
     * Holds one row's text fields and its four action buttons.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView uBranchID, uCode, uName, uCity,uRemark;
        ImageView cDelete, cEdit, cView,cSubmit;

        cMaterialHolder(View v) {
            super(v);
            uBranchID = v.findViewById(R.id.cBatchID);
            uCode = v.findViewById(R.id.cProject_NO);
            uName = v.findViewById(R.id.cVendor_Nam);
            uCity = v.findViewById(R.id.cReported_Date);
            uRemark = v.findViewById(R.id.cRemark);
            cDelete = v.findViewById(R.id.btndelete);
            cEdit = v.findViewById(R.id.btnEdit);
            cView = v.findViewById(R.id.btnView);
            cSubmit = v.findViewById(R.id.btnSubmit);
        } //constructor to hold views here
    }


    /**
     * Binds row maps to list items and wires each row's delete, edit, view and submit buttons.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        LayoutInflater layoutInflater;
        TextView messageText = null;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        private ProgressDialog pDialog;
        cMaterialHolder cMaterialHolderClass;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {

            // Keeps the caller's list itself, not a copy, so changes made through hashval show
            // here.
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        //for update data
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            // Replaces the adapter's list and notifies, which redraws every row.
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(mView);

            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(final cMaterialHolder holder, final int position) {

            // Reads the row at this position; the listeners below capture the same position to
            // find their Ref. No.
            HashMap<String, String> hashMap = cMaterialArrayList
                    .get(position);

            // Passing values
            holder.uBranchID.setText(commonUtils.getRefNo(hashMap.get(REF_NO)));
            // Each text field comes from its mapped key; a missing key yields null, which sets
            // empty text.
            holder.uCode.setText(hashMap.get(CODE));
            holder.uName.setText(hashMap.get(NAME));
            holder.uCity.setText(hashMap.get(CITY));
            holder.uRemark.setText(hashMap.get(REMARK));
            String status = hashMap.get(BRN_STATUS);
            // Rows with status NR, ER or DR get black text and every other status gets white,
            // applied to all five fields so a reused view never keeps the old colour.
            if (status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {

                holder.uBranchID.setTextColor(getResources().getColor(R.color.black));
                holder.uCode.setTextColor(getResources().getColor(R.color.black));
                holder.uName.setTextColor(getResources().getColor(R.color.black));
                holder.uCity.setTextColor(getResources().getColor(R.color.black));
                holder.uRemark.setTextColor(getResources().getColor(R.color.black));

            } else {

                holder.uBranchID.setTextColor(getResources().getColor(R.color.white));
                holder.uCode.setTextColor(getResources().getColor(R.color.white));
                holder.uName.setTextColor(getResources().getColor(R.color.white));
                holder.uCity.setTextColor(getResources().getColor(R.color.white));
                holder.uRemark.setTextColor(getResources().getColor(R.color.white));

            }

            // Submit is disabled only for status "Approved"; every other status re-enables it,
            // which matters when views are reused.
            if (status.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }


            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The Ref. No is saved before the confirmation, so the handler knows which row
                    // to remove once the delete reply arrives.
                    strBatchId = cMaterialArrayList.get(position).get(REF_NO);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Branch Record" + "\n" + "Are you  sure to delete the record" + "\n" + "Ref. No : " + commonUtils.getRefNo(cMaterialArrayList.get(position).get(REF_NO)))
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            JSONObject jDataObject = new JSONObject();

                                            try {
                                                // The handler removes this row by its Ref. No when
                                                // the delete succeeds (message 3).
                                                showProgressDialog();
                                                // The request body is a single field, e.g.
                                                // {"brn_id":"17"}.
                                                jDataObject.put(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                                                serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jDataObject.toString(), Request.Method.GET);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).
                                setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // No leaves the list and strBatchId as they are and sends
                                        // nothing.
                                        dialog.cancel();
                                    }
                                });


                    AlertDialog alert = builder.show();
                    // Centres the built-in message text of the confirmation.
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });


            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit opens the detail activity in EDIT mode with this row's Ref. No, so it
                    // can load that branch.
                    Intent add = new Intent(context, C_2030_51_Branch_Management.class);
                    add.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    add.putExtra(OPTION, EDIT);
                    add.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(add);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // View passes the same Ref. No but in VIEW mode.
                    Intent viewIntent = new Intent(context, C_2030_51_Branch_Management.class);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewIntent.putExtra(OPTION, VIEW);
                    viewIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(viewIntent);
                }
            });
            Log.e("AA",hashMap.toString());

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    JSONObject jDataObject = new JSONObject();

                    try {
                        // The Ref. No is stored on the fragment, so only one submit or delete can
                        // be in flight at a time. A second click overwrites it before the first
                        // reply arrives.
                        strBatchId = cMaterialArrayList.get(position).get(REF_NO);
                        // This resolves to the fragment's showProgressDialog, so the dialog shown
                        // is the one the handler later dismisses.
                        showProgressDialog();
                        jDataObject.put(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                        // Sends a submit with the same one-field body as delete; a "00" reply
                        // leads to message 2, which removes the row.
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jDataObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The size of the current list, which is zero until the first list reply.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Shows a modal message with a single Ok button that can't be dismissed by tapping outside. It
     * shows nothing once the fragment is detached.
     */
    private void showDialog(String msg) {

        // Built on the fragment's current activity; handler messages reach here only after the
        // getActivity check has passed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.show();
        // Centres the message text of the Ok dialog, as the delete confirmation does.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        alert.show();
    }

}
