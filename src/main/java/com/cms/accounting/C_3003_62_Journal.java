/*
 * Shows a scrollable list of journal records fetched from a remote service and lets the user add,
 * view, edit, submit or delete them. Each time the fragment resumes it requests the list, and
 * processResponse turns the reply's status and service code into a numeric message for handler,
 * which does the list refresh, toasts and dialogs. The inner adapter binds each row map to a
 * cLabourHolder and wires its buttons: add, view and edit open C_3003_51_Journal with an option
 * extra, while submit and delete call the service and record the row's id in strBatchId for the
 * handler to use when the reply comes back. The progress dialog is shown before each request and
 * dismissed by the handler for each message code it handles.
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

public class C_3003_62_Journal extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    Context context;
    /**
     * Service codes passed to syncProcess and compared against the serviceCode argument in
     * processResponse, so a reply is routed by the code it was sent with.
     */
    public static final String SERVICE_DELETE = "300307";
    public static final String SERVICE_SUBMIT = "300319";
    public static final String SERVICE_LIST = "300312";
    /**
     * Intent extra key for the mode that C_3003_51_Journal is opened in; the value is ADD, EDIT or
     * VIEW.
     */
    public static final String OPTION = "option";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";

    private static final String REF_NO = "ref_no";
    /**
     * JSON key of a row's id; it is sent as the only request parameter for submit and delete, and
     * passed as an extra to the detail screen.
     */
    private static final String BATCH_ID = "led_jrnl_id";
    RecyclerView recyclerView;
    private ArrayList<String> arrProject;
    /**
     * Rows of the current list, one map per JSON object from the last list reply; the adapter
     * shares this same list object, so clearing or removing rows here changes what it shows.
     */
    private ArrayList<HashMap<String, String>> hashval;
    cLabourAdapter cLabourAdapterr;

    private ProgressDialog pDialog;
    /**
     * Id of the row whose submit or delete request is pending, set on click and read by handler
     * codes 2 and 3 when the reply arrives.
     */
    private String strBatchId;
    /**
     * Last list result from processResponse, kept here because handler code 1 reads it later
     * through getJsonValues.
     */
    private JSONArray jsonArray;
    public static Activity activity;
    FloatingActionButton mBtnAddLabour;
    private C_9999_60_Service_Manager serviceManager;


    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_52_Session session;

    /**
     * JSON keys read from each row map by onBindViewHolder, one per displayed column.
     */
    private String PROJECT_NO = "led_jrnl_no";
    private String REPORTED_BY = "led_book_dt";
    private String REPORTED_DATE = "led_acc_dt";
    private String REMARK = "led_jrnl_src";
    private String LAB_STATUS = "led_status";

    C_9999_57_Common_Utils commonUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.journal_listing, container, false);
        // The dialog is created once per view and only shown or dismissed afterwards;
        // setCancelable(false) keeps the user from dismissing it while a request is in flight.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);


        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Journal (Listing)");
        context = getActivity();
        commonUtils = new C_9999_57_Common_Utils();
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);


        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with the empty hashval list, so the list is blank until the first
        // list reply is handled.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);


        serviceManager = C_9999_60_Service_Manager.getInstance();
        // The fragment itself is the result consumer handed to every syncProcess call, so all
        // replies come back through processResponse.
        consumer = C_3003_62_Journal.this;
        session = C_9999_52_Session.getInstance();
        // Session is checked and given the current activity here and again on each add, scroll and
        // back-key event below.
        session.check();
        session.setContext(getActivity());

        mBtnAddLabour = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddLabour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.check();
                session.setContext(getActivity());
                Intent in = new Intent(getActivity(), C_3003_51_Journal.class);
                // Only the mode is sent for add, with no row id, unlike the edit and view buttons
                // in the adapter.
                in.putExtra(OPTION, ADD);
                startActivity(in);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy greater than zero) hides the add button and scrolling up
                // shows it again; dy of zero leaves it unchanged.
                if (dy > 0) {
                    if (mBtnAddLabour.isShown())
                        mBtnAddLabour.hide();
                } else if (dy < 0) {
                    if (!mBtnAddLabour.isShown())
                        mBtnAddLabour.show();
                }
                session.check();
                session.setContext(getActivity());
            }

        });

        // The root view must be focusable and hold focus, otherwise its key listener would not
        // receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press (ACTION_DOWN) of the back key is handled, so the matching release
                // does not trigger a second replace.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        session.check();
                        session.setContext(getActivity());
                        android.support.v4.app.FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        // Back replaces this fragment in the container with the menu list;
                        // returning true consumes the key so the activity does not also handle it.
                        fragmentTransaction.replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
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
                // Status "00" is success, and the service code decides which message is sent; a
                // success for any other code sends nothing.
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
                    // Status "01" on the list call is treated as an empty list, so the screen
                    // clears instead of showing an error; on submit or delete it counts as no
                    // response.
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else if (status.contentEquals("02")) {
                    // Status "02" carries the server's message, passed to the handler in a bundle
                    // under "error" and shown in a dialog.
                    String error = response.getString("error");
                    Bundle msgBndl = new Bundle();
                    msgBndl.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(msgBndl);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else
            handler.sendEmptyMessage(0);
    }

    /**
     * Created on the thread that builds the fragment, so the UI work in handleMessage runs on that
     * thread's looper rather than on the caller of processResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returns early once the fragment is detached, because every branch needs the activity
            // for toasts, dialogs or resources.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                Log.e("Displaye", "Display");
                // Rebuilds the rows from jsonArray and hands the list to the adapter, which then
                // redraws.
                hashval = getJsonValues();
                cLabourAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                // Code 2 removes the submitted row by its id in strBatchId, since the list may
                // have been reloaded after the request was sent.
                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                // The adapter's list is the same object as hashval, so a plain
                // notifyDataSetChanged is enough after the row is removed.
                cLabourAdapterr.notifyDataSetChanged();

                // The reference shown to the user is derived from the row id by getRefNo, as in
                // the row's own label.
                String refNo = commonUtils.getRefNo(strBatchId);
                String message = "Journal Record\n Journal has been submitted successfully with Ref No:" + refNo;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The message view only exists once the dialog is shown, so it is looked up after
                // builder.show() to centre the text.
                AlertDialog alert = builder.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.show();
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Same flow as submit: the deleted row is removed by the id recorded when the user
                // confirmed, then the list redraws and a centred confirmation appears.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();

                String refNo = commonUtils.getRefNo(strBatchId);
                String message = "Journal Record\n Journal has been deleted successfully with Ref No:" + refNo;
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

            } else if (msg.what == 99) {
                pDialog.dismiss();
                String error = msg.getData().getString("error");

                showDialog(error);
            }
        }
    };

    /**
     * Shows an error in a non-cancelable dialog with a single Ok button, centring the text the
     * same way as the success dialogs.
     */
    private void showDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMsg)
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
     * Builds one map from an array of two-element arrays, using element 0 as key and element 1 as
     * value. For [["a","1"],["a","2"]] the result is {a=2}, since a repeated key keeps its last
     * value; an element that is not such an array is logged and skipped.
     */
    private HashMap<String, String> converthash(JSONArray jsonArrayval) {

        HashMap<String, String> hash = new HashMap<>();
        for (int i = 0; i < jsonArrayval.length(); i++) {


            try {
                JSONArray jsonpos = jsonArrayval.getJSONArray(i);

                hash.put(jsonpos.getString(0), jsonpos.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return hash;
    }

    /**
     * Converts each object in jsonArray into a map of its keys to string values, so
     * {"led_jrnl_id":5,"led_status":"NR"} becomes {led_jrnl_id=5, led_status=NR}.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {


        // Clears the existing list in place rather than making a new one, because the adapter and
        // the row-removal code hold this same list object.
        hashval.clear();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> hash = new HashMap<>();


                JSONObject jsonObj = (JSONObject) jsonArray.get(i);


                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // getString turns numbers and booleans into their text, so every map value is
                    // a string.
                    String value = jsonObj.getString(key);

                    hash.put(key, value);

                    // loop to get the dynamic key
                }


                hashval.add(hash);


            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * The check avoids calling show on a dialog that is already visible when requests overlap.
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
        showProgressDialog();
        // The list call sends no parameters (null) and uses GET; the reply arrives as SERVICE_LIST
        // in processResponse.
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Binds each row map to a holder and wires the row's delete, edit, view and submit buttons to
     * the fragment's service calls and detail screen.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {
        TextView messageText = null;
        LayoutInflater layoutInflater;
        cLabourHolder cLabourHolderClass;
        ArrayList<HashMap<String, String>> cLabourArrayList;
        Context context;
        private ProgressDialog pDialog;


        public cLabourAdapter(ArrayList<HashMap<String, String>> cLabourArrayList, Context context) {
            this.cLabourArrayList = cLabourArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list and redraws; the fragment passes hashval, which is the same
         * object it already holds.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cLabourArrayList) {
            this.cLabourArrayList = cLabourArrayList;
            cLabourAdapterr.notifyDataSetChanged();
        }

        @Override
        public cLabourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourdata, null);

            cLabourHolderClass = new cLabourHolder(itemView);


            return cLabourHolderClass;
        }

        @Override
        public void onBindViewHolder(cLabourHolder holder, final int position) {
            // Rows are read by position from the current list; the click handlers below also look
            // the row up by this position when clicked.
            HashMap<String, String> hash = cLabourArrayList.get(position);


            holder.cBatchID.setText(commonUtils.getRefNo(hash.get(BATCH_ID)));
            holder.cProject_NO.setText(hash.get(PROJECT_NO));
            holder.cVendor_Name.setText(hash.get(REPORTED_BY));
            holder.cReported_Date.setText(hash.get(REPORTED_DATE));
            holder.cRemark.setText(hash.get(REMARK));
            String status = hash.get(LAB_STATUS);

            // Status NR, ER or DR draws the row's text in black; any other status draws it in
            // white.
            if (status.contentEquals("NR") || status.contentEquals("ER") || status.contentEquals("DR")) {
                holder.cBatchID.setTextColor((getResources().getColor(R.color.black)));
                holder.cProject_NO.setTextColor((getResources().getColor(R.color.black)));
                holder.cVendor_Name.setTextColor((getResources().getColor(R.color.black)));
                holder.cReported_Date.setTextColor((getResources().getColor(R.color.black)));
                holder.cRemark.setTextColor((getResources().getColor(R.color.black)));
            } else {
                holder.cBatchID.setTextColor((getResources().getColor(R.color.white)));
                holder.cProject_NO.setTextColor((getResources().getColor(R.color.white)));
                holder.cVendor_Name.setTextColor((getResources().getColor(R.color.white)));
                holder.cReported_Date.setTextColor((getResources().getColor(R.color.white)));
                holder.cRemark.setTextColor((getResources().getColor(R.color.white)));
            }


            // Only the exact status "Approved" disables submit; each bind sets the flag both ways
            // because holders are reused for other rows.
            if(status.contentEquals("Approved")){
                holder.cSubmit.setEnabled(false);
            } else{
                holder.cSubmit.setEnabled(true);
            }



            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is recorded as soon as delete is tapped, before the user confirms, so
                    // handler code 3 can find the row when the reply arrives.
                    strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                    String batchRefNo = commonUtils.getRefNo(strBatchId);

                    String alertMessage = "Journal Record\n" + "Are you sure to delete the record" + "\n" + "Ref. No : " + batchRefNo;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(alertMessage)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject params = new JSONObject();
                                    try {
                                        // This resolves to the fragment's showProgressDialog, so
                                        // it is the fragment's dialog, the one the handler
                                        // dismisses, that appears.
                                        showProgressDialog();

                                        // The request body is a JSON object holding only the row
                                        // id, for example {"led_jrnl_id":"5"}, sent as a string
                                        // with GET.
                                        params.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), params.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Choosing No only closes the dialog; strBatchId keeps the id set on
                            // click, and no request is sent.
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
                    Intent intent = new Intent(context, C_3003_51_Journal.class);
                    // The intent is started from the adapter's context and carries the row id and
                    // its derived reference so the detail screen can load that journal.
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as edit but in VIEW mode, so the detail screen opens the row read-only
                    // by its option extra.
                    Intent intent = new Intent(context, C_3003_51_Journal.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(intent);
                }

            });


            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject params = new JSONObject();
                    try {
                        // Submit sends the request straight away with no confirmation, recording
                        // the row's id so that handler code 2 can remove it and report its
                        // reference.
                        strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        params.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                        // The submit reply is routed as SERVICE_SUBMIT to processResponse, and on
                        // success handler code 2 removes the row.
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), params.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });




        }

        @Override
        public int getItemCount() {
            // Counts the list last given to the adapter, so it matches hashval after each reload.
            return cLabourArrayList.size();
        }
    }

    /**
     * Holds the row's five text columns and its four action icons, found once when the holder is
     * created and reused on each bind.
     */
    class cLabourHolder extends RecyclerView.ViewHolder {
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cDelete, cEdit, cView, cSubmit;

        public cLabourHolder(View itemView) {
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

}
