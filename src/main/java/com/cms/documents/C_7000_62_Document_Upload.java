/*
 * Lists document-upload batches and lets the user add, edit, view, submit or delete them. onResume
 * shows a progress dialog and requests the list service. processResponse turns each reply's status
 * and service code into a message number, and the handler does the view work for that number. Once
 * the list loads, a second request fetches project id-to-name pairs so the adapter can show names
 * in place of ids. Row buttons either open C_7000_51_Document_Upload with an option extra, or send
 * submit and delete requests after storing the row's batch id in strBatchId for the handler to use
 * when the reply arrives.
 */
package com.cms.documents;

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
 * Implements IResultProcess so the service manager hands every reply back to processResponse; the
 * consumer field holds this same instance.
 */
public class C_7000_62_Document_Upload extends Fragment implements C_9999_60_Service_Manager.IResultProcess {
    /**
     * ADD, EDIT and VIEW are the values sent under the OPTION extra, telling the form screen which
     * mode to open in.
     */
    private static final String ADD = "add";
    public static final String OPTION = "option";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    /**
     * Each service code both selects the request and routes its reply in processResponse; a code
     * not checked there gets no message on status 00.
     */
    public static final String SERVICE_LIST = "700012";
    public static final String SERVICE_SUBMIT = "700019";
    RecyclerView recyclerView;
    C_9999_52_Session session;
    FloatingActionButton mBtnAddLabour;
    C_9999_57_Common_Utils commonUtils;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * Row maps built from the list reply. The adapter holds this same list object, which is why
     * getJsonValues clears and refills it in place rather than making a new one.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * Written by processResponse and read by the handler for messages 1 and 4; on status 01 each
     * becomes an empty array so the handler still runs.
     */
    private JSONArray jsonArray, projectJsonArray;
    public static Activity activity;
    public static final String SERVICE_DELETE = "700007";
    /**
     * Keys read from each row map. The map keys come straight from the reply objects, so these
     * must match the server's field names.
     */
    private static final String BATCH_ID = "doh_id";
    private static final String REF_NO = "ref_no";
    private String PROJECT_NO = "doh_prj_id";
    private String REPORTED_BY = "doh_cre_by";
    private String REPORTED_DATE = "doh_cre_dt";
    private String REMARK = "doh_remark";
    private String LAB_STATUS = "doh_status";
    /**
     * Header texts set on the listing's column labels in onCreateView.
     */
    final String LABEL_REQUEST_BY = "Cre By";
    final String LABEL_REQUEST_DATE = "Cre Dt";
    private ProgressDialog pDialog;
    /**
     * Batch id of the row last chosen for submit or delete, shared between the click handlers and
     * the handler messages 2 and 3.
     */
    private String strBatchId;

    private C_9999_60_Service_Manager.IResultProcess consumer;

    public C_7000_62_Document_Upload() {
    }

    /**
     * Project id to name map. It is empty until message 4 arrives, and rows bound before then show
     * the raw project id.
     */
    private HashMap<String, String> hashProject;
    public static final String SERVICE_LIST_PROJECT = "206001";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflating the layout
        View view = inflater.inflate(R.layout.activity_labour, container, false);
        // Not cancelable, so it stays up until a handler message dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        commonUtils = new C_9999_57_Common_Utils();
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Document Upload (Listing)");
        hashProject = new HashMap<>();
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets hashval itself, not a copy, so later in-place refills appear after
        // notifyDataSetChanged.
        cLabourAdapterr = new cLabourAdapter(hashval, getActivity());
        recyclerView.setAdapter(cLabourAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        // Passed to every syncProcess call so all replies come back to processResponse.
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        TextView mVendor_Name = (TextView) view.findViewById(R.id.cVendor_Nam);
        mVendor_Name.setText(LABEL_REQUEST_BY);
        TextView mReported_Date = (TextView) view.findViewById(R.id.cReported_Date);
        mReported_Date.setText(LABEL_REQUEST_DATE);
        mBtnAddLabour = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        // Opens the form screen in add mode; unlike edit and view, no batch id or reference number
        // is sent.
        mBtnAddLabour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(getActivity());
                Intent i = new Intent(getActivity(), C_7000_51_Document_Upload.class);
                i.putExtra(OPTION, ADD);
                startActivity(i);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it again; a
                // dy of 0 leaves it as it is.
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
//---------------Back Button Press ------------------
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and focused, or it receives no key events and the back
        // listener below never fires.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press swaps fragments once instead of
                // again on ACTION_UP; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
// handle back button's click listener
                    C_9999_52_Session.check();
                    session.setContext(getActivity());
                    // Replaces this listing with the menu list fragment in the shared container.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                    return true;
                }
                // Other keys return false so they are passed on as usual.
                return false;
            }
        });
        return view;
    }

    @Override
    public void processResponse(JSONObject response, String serviceCode) {
        if (response != null) {
            JSONObject jObj = null;
            try {
                jObj = response;
                String status = "";
                status = jObj.getString("status");
                // The status code decides the path. "00" is success, and is routed further by
                // service code. "01" on the list or project service means no rows, so an empty
                // array is used; on any other service "01" counts as no response. "02" carries a server
                // message that is shown to the user. Any other code, or a reply that fails to
                // parse, ends in message 0.
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = jObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (serviceCode.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = jObj.getJSONArray("result");
                        handler.sendEmptyMessage(4);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    // A 02 reply without an error field throws here and falls to the catch, giving
                    // message 0 instead of 99.
                    String errorMsg = jObj.getString("error");
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("error", errorMsg);
                    Message msg2 = new Message();
                    msg2.what = 99;
                    msg2.setData(bundle1);
                    handler.sendMessage(msg2);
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
     * Message numbers: 0 no response, 1 list loaded, 2 submitted, 3 deleted, 4 project names
     * loaded, 99 server error text in the bundle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached; with no activity there is no
            // context for toasts or dialogs, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "No response", Toast.LENGTH_SHORT).show();

            } else if (msg.what == 1) {
                Log.e("Displaye", "Display");
                // getJsonValues refills the list the adapter already holds, so after this
                // assignment both still point at one object.
                hashval = getJsonValues();
                cLabourAdapterr.notifyDataSetChanged();
                // Project names are requested only after the rows are shown. The progress dialog
                // is dismissed right away, so names replace ids later without a spinner.
                getProjectFromServer();
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // strBatchId was stored when submit was tapped. A submitted batch leaves this
                // listing, so its row is found by that id, since the list may have been reloaded.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                // The reference number is commonUtils.getRefNo of the stored id, the same value
                // rows show in their batch column.
                String message = "Document Upload Record\n Document has been submitted successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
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
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Same as submit: the stored batch id belongs to the row whose delete was
                // confirmed.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cLabourAdapterr.notifyDataSetChanged();
                String message = "Document Upload Record\n Document has been deleted successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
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
            } else if (msg.what == 4) {
                Log.e("Onresume", "onResume");
                // Builds the id-to-name map, then setChanged rebinds every row with hashval so
                // project ids are replaced by names.
                hashProject = converthash(projectJsonArray);
                cLabourAdapterr.setChanged(hashval);
            } else if (msg.what == 99) {
                pDialog.dismiss();
                String errorMsg = msg.getData().getString("error");
                // The server's own error text is shown in a centered dialog.
                showDialog(errorMsg);
            }
        }
    };

    /**
     * Shows the message in a non-cancelable dialog with a single Ok button; the message view is
     * looked up after the dialog is shown and then centered.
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
     * Each element must be a two-entry array of id and name. For example, [["12","Site A"]] gives
     * {"12":"Site A"}, and a repeated id keeps the last name.
     */
    private HashMap<String, String> converthash(JSONArray projectJsonArray) {
        HashMap<String, String> hmProjects = new HashMap<>();
        JSONArray jTemp;
        for (int i = 0; i < projectJsonArray.length(); i++) {
            try {
                // An element that is not an array, or has fewer than two entries, throws and is
                // skipped while the loop carries on.
                jTemp = projectJsonArray.getJSONArray(i);
                hmProjects.put(jTemp.getString(0), jTemp.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hmProjects;
    }


    /**
     * Turns each object in jsonArray into a map of its keys to string values and appends it to
     * hashval, which is cleared first so rows from a previous load do not remain.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        HashMap<String, String> mapArrays;
        try {
            // A JSONException ends the whole loop and keeps the rows added before it. jsonArray is
            // always set before message 1 is sent.
            for (int i = 0; i < jsonArray.length(); i++) { /** Get Object for each JSON node. */
                mapArrays = new HashMap<>();
                JSONObject jsonobject = (JSONObject) jsonArray.get(i); /** Fetch node values */
                Iterator<String> keys = jsonobject.keys();
                String myKey;
                String keyVal;
                while (keys.hasNext()) {
                    myKey = keys.next();
                    // getString turns non-string values into text, so a number 5 becomes "5" and
                    // every map value is a String.
                    keyVal = jsonobject.getString(myKey);
                    mapArrays.put(myKey, keyVal);
                }
                hashval.add(mapArrays);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Shown only when not already visible, so rapid repeat requests don't stack dialogs.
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

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * The reply arrives later through processResponse under SERVICE_LIST_PROJECT and is handled as
     * message 4.
     */
    private int getProjectFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    cLabourAdapter cLabourAdapterr;

    /**
     * Binds row maps to row views and wires each row's delete, edit, view and submit icons.
     * Positions are captured when the row is bound.
     */
    class cLabourAdapter extends RecyclerView.Adapter<cLabourHolder> {
        ArrayList<HashMap<String, String>> cLabourArrayList;
        cLabourHolder cLabourHolderClass;
        LayoutInflater layoutInflater;
        TextView messageText = null;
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
         * Swaps in a new list reference and redraws every row through the fragment's adapter
         * field.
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
        public void onBindViewHolder(cLabourHolder holder, final int position) {
            // The batch column shows getRefNo of doh_id rather than the raw id.
            HashMap<String, String> hashMap = cLabourArrayList.get(position);
            holder.cBatchID.setText(commonUtils.getRefNo(hashMap.get(BATCH_ID)));
            String strPrjNo = hashMap.get(PROJECT_NO);
            // The project id is looked up in hashProject. With {"12":"Site A"}, id "12" shows
            // "Site A"; an unknown id, or any id before the map loads, shows as is.
            if ((hashProject.size() > 0 && hashProject.containsKey(hashMap.get(PROJECT_NO)))) {
                strPrjNo = hashProject.get(hashMap.get(PROJECT_NO));
            }
            holder.cProject_NO.setText(strPrjNo);
            holder.cVendor_Name.setText(hashMap.get(REPORTED_BY));
            holder.cReported_Date.setText(hashMap.get(REPORTED_DATE));
            holder.cRemark.setText(hashMap.get(REMARK));
            String strLabStatus = hashMap.get(LAB_STATUS);
            // Rows with status NR, ER or DR use black text; any other status uses white.
            if (strLabStatus.contentEquals("NR")
                    || strLabStatus.contentEquals("ER") || strLabStatus.contentEquals("DR")) {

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
                    // The batch id is stored as soon as the delete icon is tapped, before the user
                    // answers the confirmation.
                    strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Document Upload Record" + "\n" + "Are you  sure to delete the record" + "\n"
                            + "Batch Id : " + commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)))
                            .setCancelable(false)

                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The handler removes this row by its batch id when the
                                        // delete reply arrives.
                                        showProgressDialog();
                                        // The body holds only the batch id under doh_id, for
                                        // example {"doh_id":"17"}.
                                        jsonObject.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE,
                                                "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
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
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });
            // Opens the form screen in edit mode, passing the batch id and its reference number.
            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, C_7000_51_Document_Upload.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, EDIT);
                    i.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(i);
                }
            });
            // Same extras as edit, but with the view option.
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, C_7000_51_Document_Upload.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(OPTION, VIEW);
                    i.putExtra(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                    i.putExtra(REF_NO, commonUtils.getRefNo(cLabourArrayList.get(position).get(BATCH_ID)));
                    context.startActivity(i);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The batch id is stored before the request. Message 2 uses it to show the
                        // reference number and remove the row.
                        strBatchId = cLabourArrayList.get(position).get(BATCH_ID);
                        showProgressDialog();
                        // Same single-field body as delete, sent under the submit service code.
                        jsonObject.put(BATCH_ID, cLabourArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),
                                jsonObject.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list the adapter holds, which setChanged may have swapped.
            return cLabourArrayList.size();
        }


    }

    /**
     * Looks up the row's text and icon views once when the row is inflated, so binding only sets
     * values and listeners.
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
