/*
 * Shows a list of payment records fetched from a service and lets the user add, view, edit, submit
 * or delete them. onResume shows the progress dialog and requests the list. The service manager
 * then calls processResponse, which turns the reply's status and service code into a message
 * number for the handler. The handler runs on the thread that built the fragment. It rebuilds the
 * shared hashval list from jsonArray, removes the row named by strBatchId after a submit or
 * delete, or shows a no-response toast or the service's error text. The adapter holds the same
 * list object that getJsonValues refills in place, and its row buttons set strBatchId and send the
 * submit and delete requests.
 */
package com.cms.accounting;

import android.app.Activity;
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
import android.widget.Toast;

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
 * Implements IResultProcess so the fragment can pass itself as consumer to syncProcess and get
 * every reply in processResponse.
 */
public class C_3005_62_Payment extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    RecyclerView recyclerView;
    FloatingActionButton mBtnAddLabour;
    private ArrayList<HashMap<String, String>> hashval;
    private ProgressDialog pDialog;
    cLabourAdapter cLabourAdapterr;
    public static Activity activity;

    /**
     * Row-map key for the record id; the same string is also the request body field and the intent
     * extra name, so all three stay in step.
     */
    private static final String BATCH_ID = "led_jrnl_id";
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Row-map keys for the shown columns; each must equal a field name in the objects of the list
     * reply's result array, because getJsonValues copies those names as keys.
     */
    private String PROJECT_NO = "led_jrnl_no";
    private String REPORTED_BY = "led_book_dt";
    private String REPORTED_DATE = "led_acc_dt";
    private String REMARK = "led_jrnl_src";
    private String LAB_STATUS = "led_status";

    /**
     * Result array of the latest list reply, written by processResponse and read by getJsonValues
     * when the handler gets code 1; set to an empty array for status 01.
     */
    private JSONArray jsonArray;
    private ArrayList<String> arrProject;
    private static final String REF_NO = "ref_no";
    /**
     * Extra name and mode values read by C_3005_51_Payment; the add button uses the literal
     * strings "option" and "add", which equal OPTION and ADD.
     */
    public static final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    /**
     * Id of the row whose submit or delete was last started; the handler's codes 2 and 3 read it
     * to remove that row and build the success text.
     */
    private String strBatchId;

    C_9999_57_Common_Utils commonUtils;

    /**
     * Service codes passed to syncProcess and compared in processResponse to tell which request a
     * reply belongs to.
     */
    public static final String SERVICE_LIST = "300512";
    public static final String SERVICE_DELETE = "300507";
    public static final String SERVICE_SUBMIT = "300519";
    C_9999_52_Session session;

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment;
     * processResponse posts here so list and dialog changes run on that thread. Codes: 0 no
     * response, 1 list ready, 2 submit done, 3 delete done, 99 service error text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached; with no activity there is nothing
            // to show, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                Log.e("Displaye", "Display");
                // getJsonValues refills hashval in place from jsonArray and returns that same
                // object, so setChanged hands the adapter the list it already holds and redraws
                // all rows.
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // strBatchId was set by the submit tap. The row is found by that id, since the
                // list may have been reloaded before this reply.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String str = "Payment Record\n Payment has been submitted successfully" + " with Ref No:" + commonUtils.getRefNo(strBatchId);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(str).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.show();

            } else if (msg.what == 3) {
                pDialog.dismiss();
                // This is the row whose delete was confirmed, found by its id.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String str = "Payment Record\n Payment has been deleted successfully" + " with Ref No:" + commonUtils.getRefNo(strBatchId);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(str).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.show();
            }
            else if (msg.what == 99) {
                pDialog.dismiss();

                // processResponse stores the service's error text under the key "error" for status
                // 02.
                Bundle bundle = msg.getData();
                String message = bundle.getString("error");
                showDialog(message);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.journal_listing, container, false);

        // Not cancelable, so the user cannot start a second submit or delete while one is pending.
        // The handler relies on strBatchId staying unchanged until the reply.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Payment (Listing)");
        commonUtils = new C_9999_57_Common_Utils();
        // Created empty and handed to the adapter below; later loads fill this same object rather
        // than replacing it.
        hashval = new ArrayList<>();


        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);
        // consumer is this fragment; the list, delete and submit requests all pass it so their
        // replies reach processResponse.
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        //--Add new payment
        mBtnAddLabour = (FloatingActionButton) v.findViewById(R.id.mBtnAddLabour);
        // Opens C_3005_51_Payment in add mode; when the user comes back, onResume reloads the
        // list, so a new record shows up.
        mBtnAddLabour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                Intent it = new Intent(getActivity(), C_3005_51_Payment.class);
                it.putExtra("option", "add");
                startActivity(it);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical scroll change: positive while scrolling down the list hides
                // the button, negative shows it again, and zero leaves it as it is.
                if (dy > 0) {
                    if (mBtnAddLabour.isShown()) {
                        mBtnAddLabour.hide();
                    }
                } else if (dy < 0) {
                    if (!mBtnAddLabour.isShown()) {
                        mBtnAddLabour.show();
                    }
                }
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });
        // The key listener only receives events while this view has focus, so it is made focusable
        // and given focus first.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only ACTION_DOWN of the back key is acted on, so one press replaces the listing
                // with C_2050_51_Menu_List once; returning true consumes that event.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        } );

        return v;
    }

//============================================================================================================================
//  Adapter for the payment listing. Binds each row and handles its delete, edit, view and submit actions.----------------
//============================================================================================================================

    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {

        LayoutInflater layoutInflater;
        cLabourHolder cLabourHolderClass;
        ArrayList<HashMap<String, String>> cLabourArrayList;
        private ProgressDialog pDialog;
        Context context;
        TextView messageText = null;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and redraws every row; called with hashval, it receives the
         * object the adapter already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourdata, null);
            cLabourHolderClass = new cLabourHolder(v);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(final cLabourHolder holder, final int position) {
            // position is captured when the row is bound; the click handlers below read the list
            // at that index when tapped.
            final HashMap<String, String> hashMap = cLabourArrayList.get(position);
            // The id column shows the ref number that commonUtils.getRefNo derives from the id,
            // not the raw id.
            holder.cBatchID.setText(commonUtils.getRefNo(hashMap.get(BATCH_ID)));
            holder.cProject_NO.setText(hashMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(hashMap.get(REPORTED_BY));
            holder.cReported_Date.setText(hashMap.get(REPORTED_DATE));
            holder.cRemark.setText(hashMap.get(REMARK));
            // Status drives both the text colour and the submit button: NR, ER or DR give black
            // text, and any other status gives white.
            String strStatus = hashMap.get(LAB_STATUS);

            if (strStatus.contentEquals("NR") || strStatus.contentEquals("ER") || strStatus.contentEquals("DR")) {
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

            // Only the exact, case-sensitive status "Approved" disables submit; every other status
            // leaves it enabled.
            if (strStatus.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }

            //Delete button
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Set before the confirm dialog so that, after a successful delete reply, the
                    // handler's code 3 branch removes and names this row.
                    strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Payment Record\n" + "Are you sure to delete the record\n"
                            + "Ref. No : " + commonUtils.getRefNo(strBatchId))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {

                                    // The body is a JSON object holding only the record id under
                                    // BATCH_ID; if "No" is chosen, nothing is sent.
                                    JSONObject object1 = new JSONObject();
                                    try {
                                        // The progress dialog shows before sending and is
                                        // dismissed by the handler on whichever reply code
                                        // arrives, since codes 0, 1, 2, 3 and 99 all dismiss it.
                                        showProgressDialog();
                                        object1.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                                        // The reply comes back through processResponse with
                                        // SERVICE_DELETE as its service code.
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), object1.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });

            //Edit button
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and view open the same activity and differ only in the OPTION extra;
                    // both pass the record id and its ref number.
                    final Intent intent = new Intent(context, C_3005_51_Payment.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }
            });

            //View button
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, C_3005_51_Payment.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }
            });

            //Submit button
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit sends the same one-field body as delete, but to SERVICE_SUBMIT, so a
                    // success reply becomes handler code 2.
                    JSONObject object = new JSONObject();
                    try {
                        // The batch id is saved before sending, for the handler's code 2 branch to
                        // use.
                        strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        object.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), object.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the adapter's own list reference, so the count follows whatever list
            // setChanged last gave it.
            return cLabourArrayList.size();
        }
    }

//============================================================================================================================
//  Holder for a listing row: its TextViews and the delete, edit, view and submit buttons.----------------
//============================================================================================================================

    class cLabourHolder extends RecyclerView.ViewHolder {

        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cEdit;
        ImageView cDelete;
        ImageView cView;
        ImageView cSubmit;

        public cLabourHolder(View itemView) {
            super(itemView);
            // Each id must exist in the clabourdata layout; a missing one leaves the field null
            // and binding that row throws.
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

    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        // A null reply is treated as no response and maps to code 0.
        if (response != null) {
            try {
                // Status 00 means success and is routed by service code; 01 is an empty list for
                // SERVICE_LIST and no response for the others; 02 carries an error text; any other
                // status maps to 0.
                String status = response.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = response.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // For example, a list reply {"status":"01"} sets jsonArray to an empty
                        // array and sends 1, so getJsonValues clears the list and the screen shows
                        // no rows.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String errorMsg = response.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", errorMsg);
                    // The error text travels in the message's data bundle because sendEmptyMessage
                    // carries only a code.
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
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
     * Shows msg in a dialog with centred text that cannot be cancelled and closes only through its
     * Ok button.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Builds one map from an array of pairs, where each element is an array with the key at index
     * 0 and the value at index 1. For example, [["a","1"],["b","2"]] gives {a=1, b=2}. A malformed
     * element is skipped, and a repeated key keeps its last value.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> sucode = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                sucode.put(jsonArray1.getString(0), jsonArray1.getString(1));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return sucode;
    }

    //--------------------------------------------------------GET ALL VALUE FROM JSONARRAY-----------------------------
    private ArrayList<HashMap<String, String>> getJsonValues() {
        // The shared list is cleared first so rows from an earlier load do not remain; the adapter
        // sees the change because it holds this same object.
        hashval.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> stringStringHashMap = new HashMap<>();
                // Every field of each result object is copied as a string, so a row map carries
                // all reply fields, not only the shown columns.
                JSONObject object = ((JSONObject) jsonArray.get(i));
                Iterator<?> keys = object.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    stringStringHashMap.put(key, object.getString(key));
                }
                hashval.add(stringStringHashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Showing only when not already shown keeps a second request from calling show on a visible
     * dialog.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Uses hide rather than dismiss, so the dialog object can be shown again later.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        // The list request sends no body. Results arrive in processResponse under
        // SERVICE_LIST.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

}
