/*
 * Shows the projects list as a RecyclerView and lets the user add, view, edit, submit or delete a
 * project. Each onResume asks the service manager for the list; replies arrive in processResponse.
 * processResponse turns each reply's status and service code into a numbered message for the
 * Handler, which updates the list and dialogs. The handler, the adapter and getJsonValues share
 * one row list (hashval). Submit and delete first store the chosen row's id in strBatchId, so the
 * handler can drop that row when the reply comes back.
 */
package com.cms.projects;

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

public class C_4000_62_Projects extends Fragment implements C_9999_60_Service_Manager.IResultProcess {

    /**
     * The single adapter for recyclerView. It is built in onCreateView and refreshed by the
     * handler after every list, submit or delete reply.
     */
    cMaterialAdapter cMaterialAdapterr;
    C_9999_52_Session session;
    /**
     * The row list shared with the adapter. Each map holds one project's JSON keys and their
     * values as strings.
     */
    private ArrayList<HashMap<String, String>> hashval;
    private ProgressDialog pDialog;
    RecyclerView recyclerView;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * Service codes sent to syncProcess. processResponse compares against them to tell which
     * request a reply belongs to.
     */
    public final static String SERVICE_LIST = "400012";
    public final static String SERVICE_DELETE = "400007";
    public static final String SERVICE_SUBMIT = "400019";
    FloatingActionButton mBtnAddMaterial;

    private TextView txtSupplierHead;

    /**
     * OPTION is the intent extra that tells C_4000_51_Projects which mode to open in: VIEW, EDIT
     * or ADD.
     */
    public static final String VIEW = "view";
    private static final String EDIT = "edit", ADD = "add";
    public static final String OPTION = "option";
    /**
     * BATCH_ID and REF_NO share the key "prj_id", so both read and write the same map entry and
     * intent extra.
     */
    private static final String BATCH_ID = "prj_id";
    private static final String REF_NO = "prj_id";
    /**
     * Row keys read in onBindViewHolder. REPORTED_BY and MAT_STATUS both read "prj_status".
     */
    private String PROJECT_NO = "prj_code";
    private String REPORTED_BY = "prj_status";
    private String REPORTED_DATE = "prj_pl_st_date";

    /**
     * Id of the row last chosen for submit or delete. It is set before the request goes out and
     * read by the handler when the reply comes back.
     */
    private String strBatchId;

    private String REMARK = "prj_remark";
    private String MAT_STATUS = "prj_status";

    /**
     * Result array from the last successful list reply. processResponse writes it and
     * getJsonValues reads it on the handler's thread.
     */
    private JSONArray jsonArray;

    Handler handler = new Handler() {
        // Message codes: 0 is no or unusable response, 1 is list loaded, 2 is submit done, 3 is
        // delete done, 99 is a server error whose text is in the "error" extra.
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity; dialogs need the
            // activity, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {

                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {

                // getJsonValues refills the same list instance, so setChanged only needs to notify
                // the adapter.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();

            } else if (msg.what == 2) {

                pDialog.dismiss();
                // strBatchId holds the row picked for the last submit or delete; the row is found
                // by that id, since the list may have been reloaded before this reply.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                // getRefNo formats the stored id for display, e.g. "PRJ20230045" becomes
                // "2023/45".
                String msge="Project Record\n Project has been submited successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(msge);

            } else if (msg.what == 3)

            {
                pDialog.dismiss();
                // Same removal by strBatchId as for submit, so the deleted row leaves the list
                // without another list request.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String msge="Project Record\n Project has been deleted successfully with Ref. No:"+getRefNo(strBatchId);
                showDialog(msge);

            }
            else if (msg.what == 99) {

                pDialog.dismiss();

                // processResponse puts the server's error text under "error" when status is "02".
                Bundle bd = msg.getData();
                String errormessage = bd.getString("error");
                showDialog(errormessage);
            }
        }

    };

    /**
     * Builds the list screen, the adapter and the listeners. The list itself is not fetched here;
     * onResume does that, which also covers the first display.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.projects_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Project (Listing)");
        // Starts empty; the adapter keeps this same instance, and later loads refill it in place.
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        // The fragment is passed to syncProcess as the callback, so replies come back through
        // processResponse.
        consumer = this;

        session= C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());

        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                C_9999_52_Session.check();
                session.setContext(getActivity());


                // Opens the project screen in ADD mode; no id is passed.
                Intent intent = new Intent(getActivity(), C_4000_51_Projects.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });

        // Hides the add button while scrolling down (dy > 0) and shows it again when scrolling up
        // (dy < 0). When dy is 0 the button is left as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    //check for scroll down
                {

                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();
                    }

                } else if (dy < 0) {
                    if (!mBtnAddMaterial.isShown())
                        mBtnAddMaterial.show();
                }

                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });

        // The root view has to be focusable and focused, or it never receives the back key handled
        // below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        // Back swaps this fragment for the menu list inside containerView instead
                        // of leaving the activity.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView,
                                new C_2050_51_Menu_List()).commit();
                        // Returning true consumes the back press, so the default back handling
                        // does not run as well.
                        return true;
                    }

                }

                return false;
            }
        });
        return rootView;
    }


    /**
     * Called by the service manager with the reply to a list, submit or delete request. Any thrown
     * exception, including a missing "status" key, is reported as message 0. The UI is not touched
     * here; each outcome is sent to the handler, which works on the thread that created the
     * fragment.
     */
    @Override
    public void processResponse(JSONObject responceObj, String serviceCode) {

        if (responceObj != null) {
            try {
                String status = responceObj.getString("status");
                // Status "00" is success, and the service code picks the message. A success for
                // any other service code sends no message.
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_LIST)) {
                        // The array is stored before message 1 is sent, because the handler reads
                        // it in getJsonValues.
                        jsonArray = responceObj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else  if (serviceCode.contentEquals(SERVICE_SUBMIT)) {

                        handler.sendEmptyMessage(2);
                    }
                    else  if (serviceCode.contentEquals(SERVICE_DELETE)) {

                        handler.sendEmptyMessage(3);
                    }

                } else if (status.contentEquals("01")) {
                    // For the list service, status "01" means no projects: an empty array is
                    // loaded, which clears the list. For submit or delete, "01" becomes message 0.
                    if (serviceCode.contentEquals(SERVICE_LIST))
                    {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }

                    else {
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (status.contentEquals("02")) {
                    // Status "02" carries its own error text, which is passed to the handler in a
                    // Bundle and shown as is.
                    String msg = responceObj.getString("error");
                    Bundle bd = new Bundle();
                    bd.putString("error", msg);
                    Message msg2 = new Message();
                    msg2.what = 99;
                    msg2.setData(bd);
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
     * Holds the row's text fields and its four action icons, found by id in client_list_item.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID, cProject_NO,cVendor_Name, cReported_Date,cRemark;
        ImageView cDelete,cEdit,cView,cSubmit;


        cMaterialHolder(View v) {
            super(v);
            cBatchID = (TextView) v.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) v.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) v.findViewById(R.id.cVendor_Nam);

            cReported_Date = (TextView) v.findViewById(R.id.cReported_Date);
            cRemark=(TextView)v.findViewById(R.id.cRemark);
            cDelete = (ImageView)v.findViewById(R.id.btndelete);
            cEdit=(ImageView)v.findViewById(R.id.btnEdit);
            cView=(ImageView)v.findViewById(R.id.btnView);
            cSubmit=(ImageView)v.findViewById(R.id.btnSubmit);

        }
    }

    /**
     * Binds each project map to a row and wires the delete, edit, view and submit icons. The icons
     * use the fragment's service manager, progress dialog and strBatchId.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        cMaterialHolder cMaterialHolderClass;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        LayoutInflater layoutInflater;

        private ProgressDialog pDialog;
        TextView messageText = null;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> laboursdata, Context context) {
            this.cMaterialArrayList = laboursdata;
            this.context = context;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Replaces the list reference and redraws. The handler passes the same instance that
         * getJsonValues filled.
         */
        public void setChanged(ArrayList<HashMap<String, String>> laboursdata) {
            this.cMaterialArrayList = laboursdata;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(cardView);
            return cMaterialHolderClass;

        }

        /**
         * Fills one row. The click handlers close over position, so they act on whatever map sits
         * at that index when clicked.
         */
        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            HashMap<String, String> data = cMaterialArrayList.get(position);
            // The id is shown through getRefNo, so a malformed id throws here while the row is
            // bound.
            holder.cBatchID.setText("" + getRefNo(data.get(BATCH_ID)));
            holder.cProject_NO.setText(data.get(PROJECT_NO));
            holder.cVendor_Name.setText(data.get(REPORTED_BY));
            String repdate=data.get(REPORTED_DATE);

            // Empty, missing or all-zero dates ("0000-00-00") show as blank text.
            if(repdate!=null && repdate.length()>0 && !repdate.contentEquals("0000-00-00"))
                holder.cReported_Date.setText(repdate);
            else
                holder.cReported_Date.setText("");

            holder.cRemark.setText(data.get(REMARK));
            String rstatus= data.get(MAT_STATUS);

            // Status NR, ER or DR gives black text on every field; any other status gives white.
            if(rstatus.contentEquals("NR") || rstatus.contentEquals("ER") || rstatus.contentEquals("DR") ) {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.black));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.black));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.black));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.black));
                holder.cRemark.setTextColor(getResources().getColor(R.color.black));

            }
            else {
                holder.cBatchID.setTextColor(getResources().getColor(R.color.white));
                holder.cProject_NO.setTextColor(getResources().getColor(R.color.white));
                holder.cVendor_Name.setTextColor(getResources().getColor(R.color.white));
                holder.cReported_Date.setTextColor(getResources().getColor(R.color.white));
                holder.cRemark.setTextColor(getResources().getColor(R.color.white));

            }
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is stored before the confirm dialog opens. The handler needs it for
                    // the delete reply; the request itself reads the id again in the Yes handler.
                    strBatchId = cMaterialArrayList
                            .get(position).get(BATCH_ID);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    String msg = "Project Record\nAre you  sure to delete the record\nRef. No : "+getRefNo(cMaterialArrayList
                            .get(position).get(BATCH_ID));
                    builder.setMessage(msg)
                            .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The delete request body is a single field, {"prj_id": id}. It is
                            // sent only after Yes is pressed; No just closes the dialog.
                            JSONObject jsondata = new JSONObject();
                            try {

                                showProgressDialog();
                                jsondata.put(BATCH_ID, cMaterialArrayList
                                        .get(position).get(BATCH_ID));
                                serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsondata.toString(), Request.Method.GET);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // The message view exists only once the dialog has been shown, so it is looked
                    // up after show() and then centred.
                    AlertDialog alert = builder.show();
                    messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the project screen in EDIT mode with the row id. Both putExtra calls
                    // write the "prj_id" extra.
                    Intent intent = new Intent(context,C_4000_51_Projects.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    intent.putExtra(REF_NO, "" + cMaterialArrayList.get(position).get(BATCH_ID));

                    intent.putExtra(BATCH_ID, cMaterialArrayList
                            .get(position).get(BATCH_ID));

                    context.startActivity(intent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same as edit but in VIEW mode.
                    Intent intent = new Intent(context, C_4000_51_Projects.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(REF_NO, "" + cMaterialArrayList.get(position).get(BATCH_ID));

                    intent.putExtra(BATCH_ID, cMaterialArrayList
                            .get(position).get(BATCH_ID));

                    context.startActivity(intent);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jsondata = new JSONObject();
                    try {

                        // Submit has no confirmation step. It stores the id, shows the progress
                        // dialog and sends {"prj_id": id} at once.
                        strBatchId = cMaterialArrayList
                                .get(position).get(BATCH_ID);
                        showProgressDialog();
                        jsondata.put(BATCH_ID, cMaterialArrayList
                                .get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsondata.toString(), Request.Method.GET);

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
     * Turns an array of [key, value] pairs into one map, e.g. [["a","1"],["b","2"]] gives {a=1,
     * b=2}. A malformed pair is skipped, and a repeated key keeps its last value.
     */
    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> hashval = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray pair = jsonArray.getJSONArray(i);
                hashval.put(pair.getString(0), pair.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashval;
    }

    /**
     * Rebuilds the row list from jsonArray. The list is cleared in place, so it stays the same
     * instance the adapter refers to. Every key of each object is copied as a string.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {

        hashval.clear();

        try {
            for (int val = 0; val < jsonArray.length(); val++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Each result element must be a JSON object; if not, the cast fails with an
                // exception, not the JSONException caught below.
                JSONObject json = (JSONObject) jsonArray.get(val);
                Iterator i = json.keys();
                while (i.hasNext()) {
                    String key = i.next().toString();
                    // getString turns non-string values such as numbers into their text, so each
                    // map value is a string.
                    String value = json.getString(key);
                    map.put(key, value);
                }
                hashval.add(map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", "" + hashval.toString());
        return hashval;
    }

    /**
     * Shows the fragment's progress dialog only if it is not already up, so back-to-back requests
     * do not stack it.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Hides the dialog without dismissing it, so the same instance can be shown again.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Reloads the list every time the fragment resumes, so returning from the add, edit or view
     * screen shows current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    /**
     * Shows msg in a non-cancelable, centred alert that has a single Ok button.
     */
    private void showDialog(final String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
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
     * Strips every "PRJ", takes the first four characters as the year and parses the rest as an
     * int, which drops leading zeros. For example, "PRJ20230045" gives "2023" and 45, so the
     * result is "2023/45".
     */
    private String getRefNo(String refNo)
    {
        String refwithoutPrefix=refNo.replace("PRJ","");
        String year=refwithoutPrefix.substring(0,4);
        // An id shorter than four characters after stripping, or with a non-numeric tail, throws
        // here.
        int number=Integer.parseInt(refwithoutPrefix.substring(4));
        return year+"/"+number;
    }
}
