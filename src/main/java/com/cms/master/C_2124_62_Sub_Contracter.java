/*
 * Shows the sub-contractor records of master type "SC" as a scrollable list and lets the user add,
 * view, edit, delete or submit each one. Each time the fragment resumes it asks the list service
 * for the rows. Replies arrive in processResponse, which turns the reply status and service code
 * into a message code for the handler. The handler then rebuilds the shared row list, removes a
 * row or shows a dialog, on the thread that created the fragment. The delete and submit actions
 * set strBatchId before their request goes out, and the handler reads it back when the reply comes
 * in.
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

public class C_2124_62_Sub_Contracter extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * Service codes passed to the service manager with each request; processResponse compares the
     * returned code with these to choose which handler message to send.
     */
    public final static String SERVICE_LIST = "212012";
    public final static String SERVICE_DELETE = "212007";
    public final static String SERVICE_SUBMIT = "212019";

    /**
     * Extra key and mode values read by C_2124_51_Sub_Contracter; the floating button sends ADD,
     * and the row icons send EDIT or VIEW.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    private static final String REF_NO = "par_id";
    private static final String BATCH_ID = "par_id";
    private static final String PAR_TYPE = "par_type";
    /**
     * Sent as par_type in every request body, so the list, delete and submit calls all address the
     * SC master type.
     */
    private static final String MASTER_TYPE = "SC";

    /**
     * Keys into each row map whose values fill the row's text views in onBindViewHolder;
     * MAT_STATUS also picks the text colour and whether submit is enabled.
     */
    private String PROJECT_NO = "par_code";
    private String REPORTED_BY = "par_status";
    private String REPORTED_DATE = "par_dname";
    private String REMARK = "par_remarks";
    private String MAT_STATUS = "par_status";

    /**
     * Holds the last array returned by the list service; processResponse sets it before sending
     * message 1, and getJsonValues reads it.
     */
    private JSONArray jsonArray;
    private TextView txtSupplierHead;


    FloatingActionButton mBtnAddMaterial;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private C_9999_60_Service_Manager serviceManager;
    C_9999_52_Session session;

    private ProgressDialog pDialog;
    /**
     * Row maps shown by the adapter; getJsonValues clears and refills this same object, so the
     * adapter and the row removals in the handler always work on one list.
     */
    private ArrayList<HashMap<String, String>> hashval;

    /**
     * Id of the row whose delete or submit was started last; the handler uses it to drop that row
     * and to build the reference number shown in the result dialog.
     */
    private String strBatchId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_listing, container, false);

        // One progress dialog serves the whole fragment; it cannot be cancelled by the user, so it
        // stays up until a handler branch dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        // Display Title

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Sub. Contracter (Listing)");
        hashval = new ArrayList<>();

        /**
         * Get reference to the Recyclerview
         */
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);


        /**
         * Linear Layout Manager
         */
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());


        /**
         * Setting Layout Manager to views
         */
        recyclerView.setLayoutManager(linearLayoutManager);

        /**
         * adding default item animator
         */
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter starts with the empty hashval list, so no rows show until the first list
        // reply has been handled.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        // Passing this fragment as the consumer makes the service manager deliver each reply to
        // processResponse here.
        consumer = this;

        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        // Opens the form in add mode; when the form closes, onResume runs again and reloads the
        // list.
        mBtnAddMaterial = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                Intent intent = new Intent(getActivity(), C_2124_51_Sub_Contracter.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);

            }
        });

        /**
         * To receive scroll event
         */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /**
                 * Keep the add button hidden while scrolling down,
                 * and keep it visible while scrolling up
                 */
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

        // The root view must hold focus to receive key events; without it the back-key listener
        // below would never fire.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
                // Only the key-down event is acted on; the matching key-up falls through and
                // returns false.
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());

                        // Back replaces this fragment with the menu list in the container instead
                        // of leaving the activity; returning true consumes the key so the activity
                        // does not also handle it.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();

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
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            try {
                // Status 00 routes by service code to messages 1, 2 or 3; 01 on the list service
                // installs an empty array and sends 1, so the list is cleared, while 01 on any
                // other service sends 0; 02 carries an error text; every other status sends 0.
                String status = response.getString("status");

                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // The error text travels in a Bundle because sendEmptyMessage carries only the
                    // code; message 99 shows the text as it came.
                    String error = response.getString("error");
                    Bundle bun = new Bundle();
                    bun.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bun);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // A missing status, error or result key throws JSONException, and the user then
                // sees "No response".
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A Handler built with no arguments runs its messages on the looper of the thread that created
     * it, here the thread that builds the fragment, so all dialog and adapter updates happen
     * there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // After the fragment is detached, getActivity returns null; the reply is dropped,
            // because the dialogs need an activity context.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                C_2124_62_Sub_Contracter.this.showDialog("No response");
            } else if (msg.what == 1) {

                // getJsonValues refills the same list object, and setChanged then redraws the rows
                // from it.
                hashval = getJsonValues();

                cMaterialAdapterr.setChanged(hashval);

                pDialog.dismiss();

            } else if (msg.what == 2) {

                pDialog.dismiss();
                // strBatchId was set by the row click that sent this request; the row is found by
                // it, since the list may have been reloaded since. If another request changes it
                // before the reply arrives, the wrong row is removed and the wrong number is shown.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                // hashval is the adapter's own list, so the removed row disappears once the
                // adapter is notified.
                cMaterialAdapterr.notifyDataSetChanged();

                String dialog_show = "Sub. Contracter Record\n Sub. Contracter has been submited successfully with Ref. No:" + getRefNo(strBatchId);
                C_2124_62_Sub_Contracter.this.showDialog(dialog_show);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Same removal as for submit, keyed by the id stored when the delete icon was
                // clicked.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String dialog_show = "Sub. Contracter Record\n Sub. Contracter has been deleted successfully with Ref. No:" + getRefNo(strBatchId);
                C_2124_62_Sub_Contracter.this.showDialog(dialog_show);
            } else if (msg.what == 99) {
                pDialog.dismiss();

                String result = msg.getData().getString("error");
                C_2124_62_Sub_Contracter.this.showDialog(result);
            }
        }
    };

    /**
     * Builds one map from an array of [key, value] pairs, such as [["a","1"],["b","2"]] giving
     * {a=1, b=2}. A later pair with a repeated key overwrites the earlier one, and an element that
     * is not an array or has fewer than two items is skipped after printing the stack trace.
     */
    private HashMap<String, String> converthash(JSONArray jarr) {
        HashMap<String, String> hash = new HashMap<>();

        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONArray jobj_inner = jarr.getJSONArray(i);
                hash.put(jobj_inner.getString(0), jobj_inner.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hash;
    }


    /**
     * Rebuilds hashval from jsonArray, one map per JSON object with all of its keys. Clearing
     * first keeps a reload from appending to the old rows.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            // The catch lies outside the loop, so if one element fails, that element and all after
            // it are skipped while the rows already added are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hash = new HashMap<String, String>();
                JSONObject jobj_inner = (JSONObject) jsonArray.get(i);
                Iterator iter_inner = jobj_inner.keys();
                while (iter_inner.hasNext()) {
                    String key = (String) iter_inner.next();
                    // getString turns numbers and booleans into their text, so every value in a
                    // row map is a String.
                    hash.put(key, jobj_inner.getString(key));
                }
                hashval.add(hash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    private void showProgressDialog() {
        // The isShowing check keeps a second request from showing the dialog again while it is
        // already up.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            // hide keeps the dialog for reuse, while the handler branches end it with dismiss.
            pDialog.hide();
        }
    }

    /**
     * Runs on first display and on every return to this fragment, for example after the add or
     * edit form closes, so the list is fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        showProgressDialog();

        JSONObject Jobj = new JSONObject();
        try {
            // The list request body is just {"par_type":"SC"}; a failure here only prints the
            // stack trace, and the request still goes out.
            Jobj.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), Jobj.toString(), Request.Method.GET);
    }

    /**
     * Shows a message with a single Ok button that only closes it; the dialog cannot be closed by
     * tapping outside it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
        // The message view exists only after the dialog is shown, so builder.show() must come
        // before looking it up to centre the text.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Holds the views of one client_list_item row, looked up once when the holder is created so
     * that binding does not search the layout again.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cDelete, cEdit, cView, cSubmit;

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
     * Binds the row maps to holders and wires each row's icons to the fragment's services and to
     * the form activity. As an inner class it reads and writes the fragment's strBatchId,
     * serviceManager and progress dialog directly.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * The handler passes in the same hashval object this adapter already holds, so in that
         * path only the redraw changes anything.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }


        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(itemView);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            // position is captured as final in the click listeners below, so each listener reads
            // whatever row sits at that index in the list when it is clicked.
            final HashMap<String, String> temp = cMaterialArrayList.get(position);
            //Set text to card view text views from the content of the array list
            holder.cBatchID.setText(getRefNo(temp.get(BATCH_ID)));
            holder.cProject_NO.setText(temp.get(PROJECT_NO));
            holder.cVendor_Name.setText(temp.get(REPORTED_BY));
            holder.cReported_Date.setText(temp.get(REPORTED_DATE));
            holder.cRemark.setText(temp.get(REMARK));
            // NR, ER and DR rows get black text and every other status gets white; both branches
            // set every text view, because holders are reused for other rows.
            String status = temp.get(MAT_STATUS);
            if (status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {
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

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // strBatchId is set on the first click, before the user confirms; choosing No
                    // leaves it changed but sends no request.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Sub. Contracter Record\nAre you  sure to delete the record\nRef. No : " + getRefNo(cMaterialArrayList.get(position).get(BATCH_ID))).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            JSONObject Jobj = new JSONObject();

                            try {
                                // The handler removes the row by strBatchId.
                                showProgressDialog();

                                Jobj.put(PAR_TYPE, MASTER_TYPE);
                                // The id sent is read from the list again at the moment Yes is
                                // pressed, not taken from strBatchId.
                                Jobj.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), Jobj.toString(), Request.Method.GET);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and view open the same form and differ only in the OPTION extra; both
                    // pass the row's par_id.
                    Intent mIntent = new Intent(context, C_2124_51_Sub_Contracter.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra(OPTION, EDIT);
                    mIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    mIntent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(mIntent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, C_2124_51_Sub_Contracter.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra(OPTION, VIEW);
                    mIntent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    mIntent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    context.startActivity(mIntent);
                }
            });
            // Approved rows get a disabled submit icon; the else branch turns it back on, because
            // a reused holder may have been disabled for an earlier row.
            if (status.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject Jobj = new JSONObject();
                    try {
                        // The id is set before the request is sent, because the handler reads it
                        // when code 2 arrives.
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        Jobj.put(PAR_TYPE, MASTER_TYPE);
                        Jobj.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), Jobj.toString(), Request.Method.GET);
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

    // Turns an id such as "PAR20240007" into "2024/7"
    private String getRefNo(String str) {
        // For "PAR12340056", stripping "PAR" leaves "12340056"; the first four characters give
        // "1234", "0056" parses to 56, and the result is "1234/56". Fewer than four remaining
        // characters make substring throw, and an empty or non-numeric rest makes parseInt throw
        // NumberFormatException.
        str = str.replace("PAR", "");
        String sub1 = str.substring(0, 4);
        String sub2 = str.substring(4);
        int id = Integer.parseInt(sub2);
        return sub1 + "/" + String.valueOf(id);
    }


}
