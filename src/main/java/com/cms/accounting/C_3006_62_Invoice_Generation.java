/*
 * Shows a list of invoice generation records from a remote service, where the user can add, view,
 * edit, submit or delete rows. onResume requests the list, and the service manager passes each
 * result to processResponse. processResponse turns the status and service code into a handler
 * message number, and the handler rebuilds the shared row list or drops one row and shows a result
 * dialog. The row buttons store the chosen record id in strBatchId, so the success handler can
 * name and remove that record. Add, view and edit open the invoice generation activity, passing an
 * option extra.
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
 * The fragment is its own result consumer: every syncProcess call passes the consumer field, which
 * holds this, so all three services report back through processResponse.
 */
public class C_3006_62_Invoice_Generation extends Fragment implements
        C_9999_60_Service_Manager.IResultProcess {

    public static Activity activity;

    /**
     * OPTION is the intent extra key, and VIEW, ADD and EDIT are its values; the detail activity
     * receives one of them.
     */
    public static final String OPTION = "option";
    public static final String VIEW = "view";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    /**
     * One key serves three roles: it reads the record id from each row map, it is the id field in
     * delete and submit requests, and it is the extra key passed to the detail activity.
     */
    private static final String BATCH_ID = "led_jrnl_id";
    private static final String REF_NO = "ref_no";


    /**
     * This is the fragment's progress dialog. It is shown before each request and dismissed by the
     * handler branch that handles the result.
     */
    private ProgressDialog pDialog;

    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * processResponse compares these codes with the serviceCode it receives, to decide which
     * handler message to send.
     */
    public static final String SERVICE_LIST = "300612";
    public static final String SERVICE_DELETE = "300607";
    public static final String SERVICE_SUBMIT = "300619";

    C_9999_52_Session session;

    /**
     * These are the JSON keys read from each row map in onBindViewHolder: four text columns, then
     * the status that sets colours and whether submit is enabled.
     */
    private String PROJECT_NO = "led_jrnl_no";
    private String REPORTED_BY = "led_book_dt";
    private String REPORTED_DATE = "led_acc_dt";
    private String REMARK = "led_jrnl_src";
    private String LAB_STATUS = "led_status";

    /**
     * This holds the last list result. processResponse sets it before sending message 1, and
     * getJsonValues reads it.
     */
    private JSONArray jsonArray;
    private ArrayList<String> arrProject;

    cLabourAdapter cLabourAdapterr;

    RecyclerView recyclerView;

    FloatingActionButton mBtnAddLabour;

    /**
     * This row list is shared with the adapter. getJsonValues clears and refills this same list,
     * and removeRow receives it too, so notifying the adapter is enough to redraw the list.
     */
    private ArrayList<HashMap<String, String>> hashval = null;
    /**
     * This is the id of the row last chosen for delete or submit. Handler messages 2 and 3 read it
     * to build the confirmation text and to pick the row to remove.
     */
    private String strBatchId;

    C_9999_57_Common_Utils commonUtils;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.journal_listing, container, false);

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        // The dialog cannot be cancelled, so only a handler branch can close it once a result
        // arrives.
        pDialog.setCancelable(false);

        ((C_9999_51_Home)getActivity()).toolbar_title.setText("Invoice Generation "+"(Listing)");

        commonUtils = new C_9999_57_Common_Utils();

        hashval = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the same list instance as hashval, so later in-place changes to hashval
        // reach it.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;

        // The session is checked and given the current activity here and again before each user
        // action: add, scroll and back.
        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(getActivity());

        mBtnAddLabour = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        mBtnAddLabour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());

                Intent intent = new Intent(getActivity(), C_3006_51_Invoice_Generation.class);
                // Add passes only the option and no record id. Edit and view also pass the id and
                // reference number.
                intent.putExtra(OPTION,ADD);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy hides the add button and negative dy shows it again. Zero changes
                // nothing.
                if (dy > 0) {
                    if (mBtnAddLabour.isShown()) {
                        mBtnAddLabour.hide();
                    }
                } else if (dy < 0) {
                    if (!mBtnAddLabour.isShown()) {
                        mBtnAddLabour.show();
                    }
                }

                session.check();
                session.setContext(getActivity());
            }
        });

        // go to previous screen when pressing the back button

        view.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled. The matching key-up therefore returns false
                // and does not replace the fragment a second time.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                else if (keyCode == KeyEvent.KEYCODE_BACK) {

                    session.check();
                    session.setContext(getActivity());

                    // Back replaces this listing with the menu list fragment. Returning true
                    // consumes the key, so the activity's default back handling does not also run.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.containerView,
                                    new C_2050_51_Menu_List()).commit();

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Message numbers: 0 means no usable response, 1 list loaded, 2 submit done, 3 delete done, 99
     * server error text. For example, status "01" for the delete service sends 0, while "01" for
     * the list service sends an empty list.
     */
    @Override
    public void processResponse(JSONObject resultObj, String serviceCode) {
        if (resultObj != null) {
            try {
                // If "status" is missing, getString throws. The catch below then sends message 0,
                // as it does for a null result.
                String strResponseStatus = resultObj.getString("status");
                if (strResponseStatus.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = resultObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }else if(serviceCode.contentEquals(SERVICE_SUBMIT)){
                        handler.sendEmptyMessage(2);
                    }
                    else if(serviceCode.contentEquals(SERVICE_DELETE)){
                        handler.sendEmptyMessage(3);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (strResponseStatus.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // An empty array makes message 1 clear the rows instead of leaving the
                        // previous list on screen.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (strResponseStatus.contentEquals("02")) {
                    String strMessage = resultObj.getString("error");
                    // The error text goes into a Bundle on the Message, because a plain message
                    // number cannot carry the string to the handler.
                    Bundle bundle = new Bundle();
                    bundle.putString("error", strMessage);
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
     * The handler is where results update the UI. It returns early when the fragment has no
     * activity, because the toasts and dialogs need one as their context.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }

            if (msg.what == 0) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                Log.e("Displaye", "Display");
                // getJsonValues refills hashval in place. setChanged then points the adapter at it
                // and redraws.
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
                pDialog.dismiss();
            }
            else if(msg.what==2){
                pDialog.dismiss();
                // The saved id, with the key it is matched on, goes to the common utility together
                // with the shared list. The adapter is then notified so the list redraws.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String responseText="Invoice Generation Record\n Invoice Generation has been submitted successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(responseText)
                        .setCancelable(false)
                        .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The dialog's message view can only be found after show(). That is why the dialog
                // is shown first and its text is centred afterwards.
                AlertDialog alert = builder.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.show();
            }
            else if(msg.what==3){
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String responseText="Invoice Generation Record\n Invoice Generation has been deleted successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(responseText)
                        .setCancelable(false)
                        .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.show();
            }
            else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle errBundle = msg.getData();
                String strErrMsg = errBundle.getString("error");
                showDialog(strErrMsg);
            }
        }

    };

    /**
     * This shows the server's error text in a dialog with a single Ok button, centring the text
     * the same way as the handler's dialogs.
     */
    private void showDialog(String errMsg) {
        String message = errMsg;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }


    /**
     * This builds one map from an array of two-element arrays, using element 0 as the key and
     * element 1 as the value. A repeated key keeps its last value: [["a","1"],["a","2"]] gives
     * {a=2}. A malformed entry is skipped and the loop continues.
     */
    private HashMap<String, String> converthash(JSONArray jsontoconvert) {

        HashMap<String, String> hashval = new HashMap<String, String>();

        for (int i = 0; i < jsontoconvert.length(); i++) {
            try {

                JSONArray arrindexbase = jsontoconvert.getJSONArray(i);

                hashval.put(arrindexbase.getString(0), arrindexbase.getString(1));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashval;
    }


    /**
     * Each JSON object in jsonArray becomes one map of all its keys to string values. getString
     * turns numbers into text, so 12 becomes "12".
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {

        // The list is cleared first, so reloading in each onResume does not append duplicates.
        hashval.clear();


        // A JSONException stops the loop, but rows already added stay in the list and are
        // returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> object = new HashMap<String, String>();

                String key = null;
                JSONObject obj = (JSONObject) jsonArray.get(i);
                Iterator i1 = obj.keys();

                while (i1.hasNext()) {
                    key = (String) i1.next();

                    object.put(key, obj.getString(key));


                }

                hashval.add(object);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Jsonvalues", hashval.toString());

        // This returns the same hashval instance the adapter already holds, not a new list.
        return hashval;
    }


    private void showProgressDialog() {
        // The guard stops a second request from calling show() on a dialog that is already open.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    // adapter
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {
        /**
         * context is the activity passed in by the fragment. It is used to build dialogs and to
         * start the detail activity.
         */
        Context context;
        TextView messageText = null;
        /**
         * This starts as the fragment's hashval list and is replaced by each setChanged call.
         */
        ArrayList<HashMap<String, String>> cLabourArrayList;
        LayoutInflater layoutInflater;
        private ProgressDialog pDialog;
        cLabourHolder cLabourHolderClass;

        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            // Notifying through the fragment's adapter field reaches this same adapter, since that
            // field holds the only instance created.
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cLabourLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourdata, null);
            cLabourHolderClass = new cLabourHolder(cLabourLayoutView);
            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(final cLabourHolder holder, final int position) {
            // Each row map comes from getJsonValues, so every value is a string keyed by the
            // service's field names.
            final HashMap<String, String> rowMap = cLabourArrayList.get(position);

            // The id column shows commonUtils.getRefNo of the record id. The delete, edit and view
            // actions use that same form for the reference number.
            holder.cBatchID.setText(commonUtils.getRefNo(rowMap.get(BATCH_ID)));
            holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
            holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
            holder.cReported_Date.setText(rowMap.get(REPORTED_DATE));
            holder.cRemark.setText(rowMap.get(REMARK));

            String rowStatus=rowMap.get(LAB_STATUS);
            // Statuses NR, ER and DR get black text and any other status gets white. Both branches
            // set every column, because a recycled holder would otherwise keep the previous row's
            // colours.
            if(rowStatus.contentEquals("NR")||rowStatus.contentEquals("ER")||rowStatus.contentEquals("DR")){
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

            // Only a status of exactly "Approved" disables submit, and every other value enables
            // it. Both branches are needed because holders are reused across rows.
            if(rowStatus.contentEquals("Approved")){
                holder.cSubmit.setEnabled(false);
            }else{
                holder.cSubmit.setEnabled(true);
            }

            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is saved when the dialog opens, before the user confirms. Pressing No
                    // leaves it set but sends no request.
                    strBatchId=cLabourArrayList.get(position).get(BATCH_ID);
                    final String responseText = "Invoice Generation Record"+"\nAre you sure to delete the record"+"\nRef. No : "+commonUtils.getRefNo(strBatchId);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(responseText)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    final JSONObject jsonreq;
                                    jsonreq = new JSONObject();
                                    try {
                                        // set progress var
                                        showProgressDialog();

                                        // The request reads the id again from the position
                                        // captured when the row was bound. It is the only field
                                        // sent to the delete service.
                                        jsonreq.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));

                                        // The result comes back through processResponse with the
                                        // delete code. On success, message 3 removes the row
                                        // matching strBatchId.
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", serviceManager.CREDENTIALS.toString(), jsonreq.toString(), Request.Method.GET);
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
                    // The dialog is already showing here, so its message view exists and can be
                    // centred.
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });


            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_3006_51_Invoice_Generation.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION,EDIT);
                    // Edit passes the option, the raw record id and the formatted reference
                    // number, so the detail activity has both forms.
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    // ref_no
                    intent.putExtra(REF_NO,commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_3006_51_Invoice_Generation.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // View differs from edit only in the option value it passes.
                    intent.putExtra(OPTION,VIEW);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    // ref_no
                    intent.putExtra(REF_NO,commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }
            });

            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final JSONObject jsonreq;
                    jsonreq = new JSONObject();
                    try {
                        // Submit has no confirmation step. The id is saved first so the success
                        // handler can report and remove the right row.
                        strBatchId=cLabourArrayList.get(position).get(BATCH_ID);
                        // set progress var
                        showProgressDialog();

                        // The submit request carries just the record id, and its success is
                        // handled by message 2.
                        jsonreq.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));

                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", serviceManager.CREDENTIALS.toString(), jsonreq.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the adapter's current list, which is the same instance the
            // fragment clears and refills.
            return cLabourArrayList.size();
        }
    }

    // holderClass
    class cLabourHolder extends RecyclerView.ViewHolder {

        /**
         * The name column is bound to the view with id cVendor_Nam, and these five text views are
         * filled in onBindViewHolder.
         */
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        /**
         * These four icons are the delete, edit, view and submit actions of a row, each given its
         * listener in onBindViewHolder.
         */
        ImageView cDelete, cEdit, cView, cSubmit;


        public cLabourHolder(View view) {
            super(view);
            cBatchID = (TextView) view.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) view.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) view.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) view.findViewById(R.id.cReported_Date);
            cRemark = (TextView) view.findViewById(R.id.cRemark);

            cDelete = (ImageView) view.findViewById(R.id.btndelete);
            cEdit = (ImageView) view.findViewById(R.id.btnEdit);
            cView = (ImageView) view.findViewById(R.id.btnView);
            cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The list is requested on every resume, including a return from the add or edit activity,
        // so changes made there reach the list. The list request sends no body.
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);
    }
}
