/*
 * Shows a list of profile records waiting for approval and lets the user approve, reject or open
 * each one. onResume asks the service manager for the list, and processResponse turns each reply
 * into a numbered message for the handler. The handler updates the shared list and the progress
 * dialog on the thread that built the fragment. Row buttons record the chosen row's pfm_id in a
 * field before sending an approve or reject request, and the handler reads it back when the reply
 * arrives to remove the row with that id.
 */
package com.cms.user_admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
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

//1)Display approval listing
//2)Reject Record From Profile List
//3)Submit Data
//4)Open View Page

public class C_2040_63_Profile_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess{
    /**
     * Service codes passed to syncProcess and handed back as the second argument of
     * processResponse, where they are matched as literals with the same values.
     */
    private static final String SERVICE_APPROVAL_LIST = "204013";
    private static final String SERVICE_APPROVE= "204020";
    private static final String SERVICE_REJECT= "204024";

    RecyclerView recyclerView;
    C_9999_52_Session session;
    C_9999_57_Common_Utils commonUtils;
    cMaterialAdapter cMaterialAdapterr;

    /**
     * The one list of row maps shared by the adapter, the handler and the button listeners;
     * getJsonValues refills this same instance rather than replacing it.
     */
    private ArrayList<HashMap<String,String>> hashval;
    /**
     * The last "result" array from a list reply, or an empty array when the list service answers
     * with status "01"; getJsonValues reads it.
     */
    private JSONArray jsonArray;
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    /**
     * The pfm_id of the row whose approve or reject request is in flight, kept so the handler can
     * remove that row and put its reference number in the success message.
     */
    private String strBatchId;
    private ProgressDialog pDialog;
    private final static String BATCH_ID="pfm_id";

    /**
     * Builds the view, the non-cancelable progress dialog and the adapter, and fetches the service
     * manager and session, all of which onResume and the handler depend on. It requests no data,
     * since the list is loaded in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_approval_listing, container, false);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        ((C_9999_51_Home) getActivity()).toolbar_title.setText("Profile-Approval (Listing)");
        commonUtils=new C_9999_57_Common_Utils();

        hashval = new ArrayList <HashMap<String, String>>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list object as hashval, so filling hashval in place is what
        // later puts rows on screen.
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        // The fragment passes itself as the callback target, so every service reply, whatever its
        // code, arrives in processResponse.
        consumer = this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        // Runs the same session check and session.setContext calls as view creation on every scroll
        // event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                C_9999_52_Session.check();
                session.setContext(getActivity());
            }
        });
        // The view must be focusable and hold focus, or the key listener below never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // On a back key press, swaps this fragment for the menu list and returns true to consume
        // the press; the matching key release and all other keys return false and are left to the
        // system.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    /**
     * Maps a reply to a handler message: 1 for a list, 2 for approved, 3 for rejected, 99 for a
     * server error text and 0 for anything else. Replies with a null object, unknown status or
     * unreadable JSON all end as 0, so the progress dialog is always dismissed.
     */
    @Override
    public void processResponse(JSONObject jsonObject, String serviceCode) {
        if (jsonObject != null) {
            try {
                String status = jsonObject.getString("status");
                // Status "00" is success; the service code then decides which handler message
                // follows, and an unmatched code sends nothing.
                if (status.contentEquals("00")) {

                    if ((serviceCode.contentEquals(SERVICE_APPROVAL_LIST))) {

                        jsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else if((serviceCode.contentEquals(SERVICE_APPROVE)))
                        handler.sendEmptyMessage(2);
                    else if((serviceCode.contentEquals(SERVICE_REJECT)))
                        handler.sendEmptyMessage(3);

                } else if (status.contentEquals("01")) {
                    // Status "01" on the list request is read as an empty list, so the screen
                    // clears and the dialog closes without an error; on approve or reject it is
                    // shown as "No response".
                    if ((serviceCode.contentEquals(SERVICE_APPROVAL_LIST))) {

                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    }else
                        handler.sendEmptyMessage(0);

                } else if (status.contentEquals("02")) {
                    // Status "02" carries the server's own error text, passed to the handler in a
                    // Bundle under "error" with message code 99.
                    String error = jsonObject.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            catch (Exception e) {
                // A missing "status", "result" or "error" key throws here and falls back to
                // message 0.
                e.printStackTrace();

                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and all dialog and list changes below run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            // Code 0 closes the progress dialog and shows a generic "No response" alert.
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");

            } else if (msg.what == 1) {

                // Code 1 rebuilds the row maps from jsonArray and hands them to the adapter, which
                // redraws every row.
                hashval= getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();

            } else if (msg.what == 2) {

               pDialog.dismiss();
                // Code 2 removes the approved row by its pfm_id (strBatchId), since the list may
                // have been reloaded since the tap, and shows its reference number.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String message="Profile Record"+"\n"+  " Profile has been approved successfully with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(message);
            } else if (msg.what == 3) {

                pDialog.dismiss();
                // Code 3 handles a reject reply the same way as code 2, removing the row by
                // strBatchId and reporting its reference number.
                C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();

                String message="Profile Record"+"\n"+  " Profile has been rejected successfully with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(message);
            }

            else if (msg.what == 99) {
                // Code 99 shows the server's error text from the message bundle.
                pDialog.dismiss();
                String error_msg = msg.getData().getString("error");

                showDialog(error_msg);


            }
        }


    };
    private HashMap<String, String> converthash(JSONArray jsonarray) {

        HashMap<String, String> pairMap = new HashMap <String, String>();
        JSONArray ara = null;
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                ara = jsonarray.getJSONArray(i);
                pairMap.put(ara.getString(0), ara.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pairMap;
    }

    private TextView txtSupplierHead;
    /**
     * Clears hashval and adds one map per object in jsonArray, copying every key with its value as
     * a string; for two objects each holding pfm_id and pfm_code it yields two maps of two
     * entries. A JSON error stops the loop, keeping the rows already added.
     */
    private ArrayList <HashMap <String, String>> getJsonValues() {
        hashval.clear();
        try {
            for (int j = 0; j < jsonArray.length(); j++){
                HashMap <String, String> hash = new HashMap<String, String>();
                JSONObject obj = (JSONObject) jsonArray.get(j);
                Iterator<String> itr = obj.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    hash.put(key,obj.getString(key));
                }
                hashval.add(hash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }
    /**
     * Shows the shared progress dialog only when it is not already showing, so a second request
     * does not stack dialogs.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    private final static String REF_NO="ref_no";
    /**
     * Reloads the list each time the fragment resumes, so records approved or rejected from the
     * detail page disappear when the user comes back; the dialog stays up until the handler
     * dismisses it.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
    }

    public final static String OPTION = "option";
    private final static String ADD = "add";
    public final static String VIEW = "view";
    private final static String EDIT = "edit";
    private final static String APPROVE = "approve";

    private final static String PROJECT_NO="pfm_code";
    private final static String REPORTED_BY="pfm_status";
    private final static String REPORTED_DATE="pfm_descr";
    private final static String REMARK="pfm_hdr_remark";

    /**
     * Binds one row per map and sends approve and reject requests for a row through the fragment's
     * service manager and callback.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

        ArrayList <HashMap <String, String>> cMaterialArrayList;
        cMaterialHolder cMaterialHolderClass;
        Context context;
        TextView messageText = null;
        LayoutInflater layoutInflater;

        private ProgressDialog pDialog;

        public cMaterialAdapter(ArrayList <HashMap <String,String>> cMaterialArrayList, Context context) {

            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

        }

        /**
         * Swaps in the given list and redraws; when called from the handler this is the same
         * object already held, so the effect is a full refresh.
         */
        public void setChanged(ArrayList <HashMap <String, String>> hashval) {
            this.cMaterialArrayList = hashval;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_apr_data, null);
            cMaterialHolderClass = new cMaterialHolder(view);
            return cMaterialHolderClass;
        }


        /**
         * Fills the row from its map using the key constants above; a key missing from the map
         * leaves that text view empty.
         */
        @Override
        public void onBindViewHolder(final cMaterialHolder holder, final int position) {
            HashMap <String, String> hash = cMaterialArrayList.get(position);

            // The row's pfm_id is shown through getRefNo, the same form used in the success
            // message.
            holder.cBatchID.setText(commonUtils.getRefNo(hash.get(BATCH_ID)));
            holder.cProject_NO.setText(hash.get(PROJECT_NO));
            holder.cVendor_Name.setText(hash.get(REPORTED_BY));
            holder.cReported_Date.setText(hash.get(REPORTED_DATE));
            holder.cRemark.setText(hash.get(REMARK));

            // Reject button: with a network connection, records this row's pfm_id, then sends
            // {"pfm_id": id} to the reject service; without one it only shows an alert and changes
            // nothing.
            holder.cDelete.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject inputjson=new JSONObject();
                        try {
                            // strBatchId must be set before the request goes out, since the
                            // handler reads it when the reply arrives.
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                            showProgressDialog();
                            inputjson.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), inputjson.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String message="Network is not available";
                        showDialog(message);
                    }
                }
            });
            // Opens the profile page in approve mode, passing the row's pfm_id and ref_no as
            // extras under the same key strings.
            holder.cView.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, C_2040_51_Profile_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION, APPROVE);
                    intent.putExtra(BATCH_ID, cMaterialArrayList.get(position).get(BATCH_ID));
                    intent.putExtra(REF_NO, cMaterialArrayList.get(position).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            // Approve button: the same steps as reject, but sent to the approve service, so a
            // success reply becomes handler message 2.
            holder.cSubmit.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {

                    if (serviceManager.haveNetworkConnection(context)) {
                        JSONObject inputjson = new JSONObject();
                        try {
                            strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);

                            showProgressDialog();
                            inputjson.put(BATCH_ID, strBatchId);
                            serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), inputjson.toString(), Request.Method.GET);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String message="Network is not available";
                        showDialog(message);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the list currently held, which setChanged may have replaced.
            return cMaterialArrayList.size();
        }
    }

    /**
     * Shows a non-cancelable alert with centered text and a single Ok button that dismisses it;
     * each success, error and network message goes through here.
     */
    private void showDialog(String message) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder.setMessage(message).setCancelable(false)
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alertDialog.show();
        }

    /**
     * Holds one row's five text fields and three image buttons, looked up once when the row is
     * created so binding reuses them.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView cBatchID;
        TextView cProject_NO;
        TextView cVendor_Name;
        TextView cReported_Date;
        TextView cRemark;
        ImageView cView,cDelete, cSubmit;

        public cMaterialHolder(View itemView) {
            super(itemView);

            cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
            cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
            cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
            cReported_Date = (TextView) itemView.findViewById(R.id.cReported_Date);
            cRemark = (TextView) itemView.findViewById(R.id.cRemark);
            cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
            cView = (ImageView) itemView.findViewById(R.id.btnView);
            cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);


        }
    }

}
