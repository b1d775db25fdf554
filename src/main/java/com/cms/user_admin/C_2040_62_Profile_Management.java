/*
 * Lists profile records fetched from a remote service and lets the user add, edit, view, submit or
 * delete them. onResume shows the progress dialog and requests the list; the service manager
 * answers through processResponse, which turns the reply status and service id into a message code
 * for the handler. The handler rebuilds the row list, updates the adapter, dismisses the progress
 * dialog and shows any result dialog. Submit and delete taps store the row's pfm_id in strBatchId
 * before their request, so the handler can drop that row and report its reference number when the
 * reply arrives. Add, edit and view open C_2040_51_Profile_Management with an OPTION extra, and
 * Back swaps in the menu list fragment.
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
 * A simple {@link Fragment} subclass.
 */
public class C_2040_62_Profile_Management extends Fragment
        implements C_9999_60_Service_Manager.IResultProcess {

    //VALUE CONSTANTS
    public static final String OPTION = "option";
    /**
     * ADD, EDIT and VIEW are the values sent under the OPTION extra to tell the detail activity
     * which mode to open in.
     */
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";


    // Services
    public static final String SERVICE_LIST = "204012";
    /**
     * Like SERVICE_LIST, these ids are passed to syncProcess and come back as service_id in
     * processResponse, which branches on them to pick the handler message.
     */
    public static final String SERVICE_DELETE = "204007";
    public static final String SERVICE_SUBMIT = "204019";


    //DECLARATION
    private static final String MASTER_TYPE = "CL";
    /**
     * BATCH_ID and REF_NO hold the same key, so the row lookups and both intent extras all use the
     * "pfm_id" entry.
     */
    private static final String BATCH_ID = "pfm_id";
    private static final String REF_NO = "pfm_id";
    /**
     * PAR_TYPE paired with MASTER_TYPE forms the par_type field sent in every request body, for
     * list, submit and delete alike.
     */
    private static final String PAR_TYPE = "par_type";
    /**
     * Keys into each row map read by onBindViewHolder; REPORTED_BY and MAT_STATUS both hold
     * "pfm_status", so the vendor column and the colour and submit-enable choice read the same
     * value.
     */
    private String PROJECT_NO ="pfm_code";
    private String REPORTED_BY = "pfm_status";
    private String REPORTED_DATE = "pfm_descr";
    private String REMARK = "pfm_remarks";
    private String MAT_STATUS ="pfm_status";


    // Views and state
    private ProgressDialog pDialog;
    private TextView txtSupplierHead;
    C_9999_57_Common_Utils commonUtils;
    private C_9999_60_Service_Manager serviceManager;
    /**
     * The fragment passes itself as the callback to syncProcess, so every reply comes back to
     * processResponse.
     */
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_52_Session session;
    RecyclerView recyclerView;
    cMaterialAdapter cMaterialAdapterr;
    FloatingActionButton mBtnAddMaterial;
    /**
     * Last "result" array from a list reply; processResponse sets it before sending message 1 and
     * getJsonValues reads it.
     */
    private JSONArray jsonArray;
    /**
     * Row list shown by the adapter; getJsonValues refills this same list object, so fragment and
     * adapter keep sharing one list.
     */
    private ArrayList<HashMap<String, String>> hashval;
    /**
     * pfm_id of the row last tapped for submit or delete, read by the handler when that reply
     * arrives.
     */
    private String strBatchId;




    public C_2040_62_Profile_Management() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.profile_management_listing, container, false);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // handler dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Profile Management (Listing)");


        // Created empty before the adapter so the adapter holds this exact list reference from the
        // start.
        hashval = new ArrayList<HashMap<String, String>>();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(C_2040_62_Profile_Management.this.getActivity().getApplicationContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);




        // The session check and setContext pair here is repeated before each user action below.
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        session = C_9999_52_Session.getInstance();
        session.check();
        commonUtils = new C_9999_57_Common_Utils();
        session.setContext(getActivity());

        /*Button for adding a new profile*/
        this.mBtnAddMaterial = (FloatingActionButton) view.findViewById(R.id.mBtnAddLabour);
        // Opening with OPTION set to add passes no pfm_id, unlike edit and view.
        this.mBtnAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(getActivity());

                Intent intent = new Intent(getActivity(), C_2040_51_Profile_Management.class);
                intent.putExtra(OPTION, ADD);
                startActivity(intent);
            }
        });



        // Positive dy (scrolling down) hides the add button and negative dy shows it, so dy of 12
        // hides it, dy of -5 shows it again, and dy of 0 leaves it as is.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scroll Down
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

        // The root view must be focusable and hold focus, or its key listener never receives the
        // Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Back is handled and consumed by returning true; every other
                // key returns false and keeps its default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                }
                return false;
            }
        });


        return view;
    }

    /**
     * Maps the reply to a handler message: status "00" gives 1 for the list (after storing
     * "result"), 2 for submit and 3 for delete. Status "01" gives 1 with an empty array for the
     * list, so the rows are cleared, and 0 otherwise. Status "02" gives 99 carrying the "error"
     * text. Any other status, a null reply or a thrown exception gives 0.
     */
    @Override
    public void processResponse(JSONObject jsonResponse, String service_id) {
        if (jsonResponse != null) {
            try {

                String status = jsonResponse.getString("status");
                if (status.contentEquals("00")) {

                    if (service_id.contentEquals(SERVICE_LIST)) {
                        jsonArray = jsonResponse.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    } else if (service_id.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(2);
                    } else if (service_id.contentEquals(SERVICE_DELETE)) {
                        handler.sendEmptyMessage(3);
                    }
                } else if (status.contentEquals("01")) {
                    if (service_id.contentEquals(SERVICE_LIST)) {
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else
                        handler.sendEmptyMessage(0);

                } else if (status.contentEquals("02")) {
                    String messString = jsonResponse.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", messString);
                    // A plain Message with a Bundle is built because sendEmptyMessage cannot carry
                    // the error text.
                    Message message = new Message();
                    message.what = 99;
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                // Any exception, including a missing "status", "result" or "error" key, ends up as
                // the generic no-response message 0.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else
            handler.sendEmptyMessage(0);
    }

    /**
     * Handler built with no Looper argument, so it binds to the thread that creates the fragment
     * and runs the dialog and adapter work there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity; dialogs need an
            // activity, so the message is dropped then.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {

                pDialog.dismiss();
                showDialog("No response");
            } else if (msg.what == 1) {
                // getJsonValues refills the shared list in place, and setChanged makes the adapter
                // redraw it.
                hashval = getJsonValues();

                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {
                pDialog.dismiss();
                // Removes the row by the pfm_id stored when submit or delete was tapped, so a list
                // reloaded before this reply does not lose a different row.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String msgString = "Profile Management Record\n Profile Management has been submited successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(msgString);
            } else if (msg.what == 3) {
                pDialog.dismiss();
                // Delete follows the same path as submit: it drops the stored row, redraws and
                // reports the reference number.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String msgString = "Profile Management Record\n Profile Management has been deleted successfully with Ref. No:" + commonUtils.getRefNo(strBatchId);
                showDialog(msgString);
            } else if (msg.what == 99) {

                pDialog.dismiss();
                String messagee = msg.getData().getString("error");
                showDialog(messagee);
            }
        }
    };


    //Convert json to Hash

    private HashMap<String, String> converthash(JSONArray jsonArray) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                hashMap.put(jsonArray1.getString(0), jsonArray1.getString(1));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Clears the list, then turns each object in jsonArray into a map of its keys to string
     * values. For example, [{"pfm_id":"7","pfm_status":"NR"}] yields one map {pfm_id=7,
     * pfm_status=NR}. A JSONException stops the loop and keeps the rows built so far.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {

                    String key = (String) keys.next();
                    // getString turns non-string values into text, so a numeric 7 is stored as
                    // "7".
                    hashMap.put(key, jsonObject.getString(key));
                }

                hashval.add(hashMap);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;


    }


    /**
     * The isShowing guard keeps repeated taps or reloads from showing the dialog twice.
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
     * Runs each time the fragment resumes, so coming back from the detail activity reloads the
     * list. The body is {"par_type":"CL"}, sent with GET.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        JSONObject obj = new JSONObject();
        try {
            obj.put(PAR_TYPE, MASTER_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
    }

    /**
     * The result dialog has a single Ok button and cannot be dismissed with Back or an outside
     * tap.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set dialog message
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.show();

        // The message TextView can only be found once the dialog has been shown, which
        // builder.show() has just done.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);


        alertDialog.show();



    }


    /**
     * Caches the row views and the four action icons so binding does not repeat the lookups.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder

    {
        TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
        ImageView cEdit, cView, cDelete, cSubmit;

        cMaterialHolder(View View) {
            super(View);

            this.cBatchID = (TextView) View.findViewById(R.id.cBatchID);
            this.cProject_NO = (TextView) View.findViewById(R.id.cProject_NO);
            this.cVendor_Name = (TextView) View.findViewById(R.id.cVendor_Nam);
            this.cReported_Date = (TextView) View.findViewById(R.id.cReported_Date);
            this.cRemark = (TextView) View.findViewById(R.id.cRemark);
            this.cDelete = (ImageView) View.findViewById(R.id.btndelete);
            this.cEdit = (ImageView) View.findViewById(R.id.btnEdit);
            this.cView = (ImageView) View.findViewById(R.id.btnView);
            this.cSubmit = (ImageView) View.findViewById(R.id.btnSubmit);


        }
    }

    /**
     * Binds each row map to a list item and wires its delete, edit, view and submit icons to
     * service calls or detail screens.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        TextView messageText = null;
        cMaterialHolder cMaterialHolderClass;
        private ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        Context context;
        LayoutInflater layoutInflater;

        /**
         * The context is the hosting activity; it is used for dialogs and for starting the detail
         * activity.
         */
        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Swaps in the given list; the handler passes the shared hashval, so later removeRow calls
         * on it show after notifyDataSetChanged.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View View = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item, null);
            cMaterialHolderClass = new cMaterialHolder(View);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int position) {
            final HashMap<String, String> mapview = cMaterialArrayList.get(position);
            // The first column shows getRefNo applied to pfm_id, the same form used in the result
            // and confirm dialogs.
            holder.cBatchID.setText(commonUtils.getRefNo(mapview.get(BATCH_ID)));
            holder.cProject_NO.setText(mapview.get(PROJECT_NO));
            holder.cVendor_Name.setText(mapview.get(REPORTED_BY));
            holder.cReported_Date.setText(mapview.get(REPORTED_DATE));

            // Status NR, ER or DR gives black text on all five columns; any other status, for
            // example "Approved", gives white.
            String mat_code = mapview.get(MAT_STATUS);
            if (mat_code.contentEquals("NR") || mat_code.contentEquals("ER") || mat_code.contentEquals("DR")) {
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
            // Submit is disabled only for status "Approved"; every other status leaves it enabled.
            if (mat_code.contentEquals("Approved")) {

                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored before the confirm dialog, so the reply handler knows which
                    // row to drop; tapping No leaves it set but sends nothing.
                    strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // set dialog message
                    alertDialogBuilder.setMessage("Profile Management Record\nAre you  sure to delete the record\nRef. No : " + commonUtils.getRefNo(cMaterialArrayList.get(position).get(BATCH_ID)))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    JSONObject delete = new JSONObject();
                                    try {
                                        // This calls the fragment's showProgressDialog, so the
                                        // fragment's dialog is shown and later dismissed by the
                                        // handler.
                                        showProgressDialog();

                                        // Delete body has the form {"par_type":"CL","pfm_id":<row
                                        // id>}, and the reply comes back as SERVICE_DELETE.
                                        delete.put(PAR_TYPE, MASTER_TYPE);
                                        delete.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                                        serviceManager.syncProcess(consumer, SERVICE_DELETE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), delete.toString(), Request.Method.GET);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.show();
                    // The confirm text is centred in the same way as in showDialog.
                    messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);

                    alertDialog.show();


                }
            });

            holder.cEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2040_51_Profile_Management.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a plain Context rather
                    // than needing an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, EDIT);
                    // Both extras read the "pfm_id" entry under the same key, so the detail
                    // activity receives that id once.
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(REF_NO));

                    context.startActivity(intent);
                }
            });

            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, C_2040_51_Profile_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, VIEW);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(REF_NO));

                    context.startActivity(intent);
                    Log.e("Batch", cMaterialArrayList.get(position).get(BATCH_ID));
                }
            });

            // rowStatus reads the same "pfm_status" value as mat_code above.
            Log.e("AA", mapview.toString());
            String rowStatus = mapview.get(MAT_STATUS);
            if (rowStatus.contentEquals("Approved")) {
                holder.cSubmit.setEnabled(false);
            } else {
                holder.cSubmit.setEnabled(true);
            }

            // Submit sends at once with no confirm step, unlike delete; its body has the same
            // par_type and pfm_id shape.
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject obj = new JSONObject();
                    try {
                        strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                        showProgressDialog();
                        obj.put(PAR_TYPE, MASTER_TYPE);
                        obj.put(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });

        }

        /**
         * The count follows whatever list setChanged last installed.
         */
        @Override
        public int getItemCount() {
            return cMaterialArrayList.size();
        }
    }


}
