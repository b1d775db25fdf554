/*
 * Lists branch records awaiting approval and lets the user approve, reject or open each one.
 * onResume asks the service manager for the list, and results come back through processResponse,
 * because this fragment registers itself as the consumer. processResponse turns the status and
 * service code into a numeric message for the Handler, and the Handler updates the list and the
 * dialogs on its looper thread. When the user taps approve or reject, the row's brn_id goes into
 * a shared field, and message 2 or 3 reads it back when the reply arrives to remove the row with
 * that id. So only one approve or reject request should be pending at a time.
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
import com.cms.service.C_9999_60_Service_Manager.IResultProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_2030_63_Branch_Management extends Fragment implements IResultProcess {
    /**
     * OPTION is used as the extra name that carries APPROVE to the detail activity.
     */
    public static final String VIEW="view";
    public static final String OPTION = "option";
    /**
     * The same key is read from each row map, sent as the request field and passed as the intent
     * extra.
     */
    private static final String REF_NO = "brn_id";
    private static final String APPROVE = "approve";
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    /**
     * processResponse compares the incoming servicemode with these codes to choose the Handler
     * message.
     */
    private static final String SERVICE_APPROVE = "203020";
    private static final String SERVICE_REJECT ="203024";
    private static final String SERVICE_APPROVAL_LIST ="203013";
    FloatingActionButton mBtnAddMaterial;
    private C_9999_60_Service_Manager serviceManager;
    private IResultProcess consumer;
    private ProgressDialog pDialog;
    RecyclerView recyclerView;
    /**
     * Row data for the adapter; getJsonValues clears and refills this same list instance.
     */
    private ArrayList<HashMap<String, String>> hashval;
    C_9999_52_Session session;
    private JSONArray jsonArray;
    C_9999_57_Common_Utils commonUtils;
    private TextView txtSupplierHead;
    /**
     * strBatchId is written by a row click and read later by Handler cases 2 and 3.
     */
    private String strBatchId;

    /**
     * Row map keys: NAME reads brn_status and CITY reads brn_name, which matches the "Status" and
     * "Name" headers set in onCreateView.
     */
    private String CODE="brn_code",NAME="brn_status",CITY="brn_name",REMARK="brn_remark";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.client_approval_listing, container, false);
        // The dialog cannot be cancelled, so it stays up until a Handler message dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        commonUtils = new C_9999_57_Common_Utils();
        ((TextView) rootView.findViewById(R.id.cVendor_Nam)).setText("Status");

        ((TextView) rootView.findViewById(R.id.cReported_Date)).setText("Name");
        ((C_9999_51_Home) getActivity()).toolbar_title .setText("Branch-Approval (Listing)");


        // The adapter starts with an empty list, so no rows show until Handler case 1 fills it.
        hashval = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
        recyclerView.setAdapter(cMaterialAdapterr);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer=this;
        session = C_9999_52_Session.getInstance();
        C_9999_52_Session.check();
        session.setContext(getActivity());
        mBtnAddMaterial = (FloatingActionButton) rootView.findViewById(R.id.mBtnAddLabour);
        mBtnAddMaterial.setVisibility(View.GONE);

          // The add button stays hidden on this approval list; scrolling only refreshes the session.
          recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //check for scroll down
                if (dy > 0) {
                    if (mBtnAddMaterial.isShown()) {
                        mBtnAddMaterial.hide();
                    }
                }
                C_9999_52_Session.check();
               session.setContext(getActivity());
            }
        });

        // The root view must hold focus for the key listener below to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-down event is acted on, and returning true consumes the back press
                // so the activity does not also handle it.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {

                        C_9999_52_Session.check();
                        session.setContext(getActivity());
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replaces this fragment with the menu list directly rather than popping
                        // the back stack.
                        fragmentTransaction.replace(R.id.containerView, new C_2050_51_Menu_List()).commit();

                        return true;

                    }
                }
                return false;
            }
        } );


        return rootView;
    }

    /**
     * Status "00" maps the list, approve and reject codes to messages 1, 2 and 3; any other code
     * gives 0. Status "01" on the list call gives 1 with an empty array, which clears the screen.
     * Status "02" carries the server's error text in message 99. A null result, an unknown status
     * or any exception gives 0, "No response".
     */
    @Override
    public void processResponse(JSONObject resultobj, String serviceCode) {
        if (resultobj != null) {// Checking the result array is null or not
            try {
                String status = resultobj.getString("status");
                if (status.contentEquals("00")) {// check the status is success or
                    // failed
                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // Stored in a field because the Handler reads it later through
                        // getJsonValues.
                        jsonArray = resultobj.getJSONArray("result");
                        handler.sendEmptyMessage(1);
                    }
                    else  if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(2);
                    }

                    else  if (serviceCode.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(3);
                    }
                    else {
                        handler.sendEmptyMessage(0);
                    }

                } else if (status.contentEquals("01")) {

                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
                        // For example, if 203013 returns "01", this empty array leads
                        // getJsonValues to leave hashval empty and the list shows no rows.
                        jsonArray = new JSONArray();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                }

                else if (status.contentEquals("02")) {
                    // If "error" is missing, getString throws, and the catch below sends 0
                    // instead.
                    String  errorMsg = resultobj.getString("error");
                    Bundle data = new Bundle();
                    data.putString("error", errorMsg);
                    Message msg = new Message();
                    msg.what=99;
                    msg.setData(data);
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
     * Reads each element as a two-item array [key, value]; a later duplicate key overwrites an
     * earlier one, and an element that fails to parse is skipped.
     */
    private HashMap<String, String> converthash(JSONArray jsonarray) {

        HashMap<String, String> pairMap = new HashMap<String, String>();
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONArray obj = jsonarray.getJSONArray(i);
                pairMap.put(obj.getString(0), obj.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pairMap;
    }

    /**
     * Message codes: 0 no response, 1 list loaded, 2 approved, 3 rejected, 99 server error text.
     * Every case dismisses the shared progress dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response");

            } else if (msg.what == 1) {
                // The adapter holds the same list object, so setChanged mainly triggers the
                // redraw.
                hashval = getJsonValues();
                cMaterialAdapterr.setChanged(hashval);
                pDialog.dismiss();
            } else if (msg.what == 2) {

                pDialog.dismiss();
                // Removes the row by the brn_id saved at click time, so a list reloaded since that
                // click does not lose a different row.
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                // The reference number shown is getRefNo applied to the brn_id stored when the row
                // was tapped.
                String strRefSuccess = "Branch Record\n Branch has been approved successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strRefSuccess);
            }
            else if (msg.what == 3) {

                pDialog.dismiss();
                C_9999_57_Common_Utils.removeRow(hashval, REF_NO, strBatchId);
                cMaterialAdapterr.notifyDataSetChanged();
                String strRefSuccess = "Branch Record\n Branch has been rejected successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(strRefSuccess);
            }
            else if (msg.what==99)
            {
                pDialog.dismiss();
                String strError =msg.getData().getString("error");
                showDialog(strError);
            }
        }
    };

    /**
     * Copies every key of each JSON object into a map, reading values with getString, so numbers
     * become text. For example, [{"brn_id":"5","brn_name":"X"}] gives one map {brn_id=5,
     * brn_name=X}. A JSONException stops the loop and keeps the rows added so far.
     */
    private ArrayList<HashMap<String, String>> getJsonValues() {
        hashval.clear();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> map = new HashMap<>();
                JSONObject innerObject = (JSONObject) jsonArray.get(i);
                Iterator<String> iter = innerObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = innerObject.getString(key);
                    map.put(key, value);
                }
                hashval.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        Log.e("Jsonvalues", hashval.toString());
        return hashval;
    }

    /**
     * Field names differ from their layout ids: uName shows brn_status in the cVendor_Nam view,
     * and uCity shows brn_name in cReported_Date.
     */
    class cMaterialHolder extends RecyclerView.ViewHolder {
        TextView uBranchID,uCode,uName,uCity,uRemark;
        ImageView cDelete,cView,cSubmit;

        cMaterialHolder(View view) {
            super(view);
            uBranchID = (TextView) view.findViewById(R.id.cBatchID);
            uCode = (TextView) view.findViewById(R.id.cProject_NO);
            uName = (TextView) view.findViewById(R.id.cVendor_Nam);
            uCity = (TextView) view.findViewById(R.id.cReported_Date);
            uRemark = (TextView) view.findViewById(R.id.cRemark);
            cDelete = (ImageView) view.findViewById(R.id.btndelete);
            cView = (ImageView) view.findViewById(R.id.btnView);
            cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);
        }
    }

    cMaterialAdapter cMaterialAdapterr;

    /**
     * Binds each row map to a holder and sends approve or reject requests for the tapped row
     * through the fragment's service manager.
     */
    class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {
        Context context;
        LayoutInflater layoutInflater;
        ArrayList<HashMap<String, String>> cMaterialArrayList;
        TextView messageText = null;
        private ProgressDialog pDialog;
        cMaterialHolder cMaterialHolderClass;

        public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {
            this.cMaterialArrayList = cMaterialArrayList;
            this.context = context;
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
        }

        /**
         * Replaces the list reference and redraws all rows.
         */
        public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
            this.cMaterialArrayList = cMaterialArrayList;
            cMaterialAdapterr.notifyDataSetChanged();
        }

        @Override
        public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
            cMaterialHolderClass = new cMaterialHolder(itemView);
            return cMaterialHolderClass;
        }

        @Override
        public void onBindViewHolder(cMaterialHolder holder, final int i) {
            final HashMap<String, String> cMaterialArrayList = this.cMaterialArrayList.get(i);
            holder.uBranchID.setText(commonUtils.getRefNo(cMaterialArrayList.get(REF_NO)));
            holder.uCode.setText((cMaterialArrayList.get(CODE)));
            holder.uName.setText(cMaterialArrayList.get(NAME));
            holder.uCity.setText(cMaterialArrayList.get(CITY));
            holder.uRemark.setText(cMaterialArrayList.get(REMARK));

            // This button sends the reject service code, and the request body is just {"brn_id":
            // id}.
            holder.cDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (serviceManager.haveNetworkConnection(context)) {
                        String servicemode = "";
                        servicemode = SERVICE_REJECT;
                        JSONObject obj = new JSONObject();
                        try {
                            // The id is saved before the request so the Handler can remove the
                            // row and show its ref number.
                            strBatchId = (cMaterialAdapter.this.cMaterialArrayList.get(i).get(REF_NO));
                            showProgressDialog();
                            obj.put(REF_NO,strBatchId);
                            serviceManager.syncProcess(consumer, servicemode, "RRR", serviceManager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
                    }
                }
            });
            holder.cView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen in approve mode for this row's brn_id;
                    // FLAG_ACTIVITY_NEW_TASK lets the given context start it.
                    Intent intent = new Intent(context, C_2030_51_Branch_Management.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OPTION,APPROVE);
                    intent.putExtra(REF_NO,cMaterialAdapter.this.cMaterialArrayList.get(i).get(REF_NO));
                    context.startActivity(intent);
                }
            });
            holder.cSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The approve path mirrors the reject path but sends the approve service code.
                    if (serviceManager.haveNetworkConnection(context)) {
                        String servicemode = "";
                        servicemode = SERVICE_APPROVE;
                        JSONObject obj = new JSONObject();
                        try {
                            strBatchId =(cMaterialAdapter.this.cMaterialArrayList.get(i).get(REF_NO));
                            showProgressDialog();
                            obj.put(REF_NO,strBatchId);
                            serviceManager.syncProcess(consumer, servicemode, "RRR",serviceManager.CREDENTIALS.toString(),obj.toString(), Request.Method.GET);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialog("Network is not available");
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
     * The isShowing check keeps a second tap from showing the dialog again while a request is
     * pending.
     */
    private void showProgressDialog()
    {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog()
    {
        if(pDialog.isShowing())
            pDialog.hide();
    }


    /**
     * Reloads the list with an empty request object every time the fragment resumes, including on
     * return from the detail activity, so the list reflects decisions made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        String consumerkey = "RRR";
        String servicecode = SERVICE_APPROVAL_LIST;
            showProgressDialog();
        JSONObject ref = new JSONObject();
        serviceManager.syncProcess(consumer, servicecode, consumerkey, serviceManager.CREDENTIALS.toString(), ref.toString(), Request.Method.GET);



    }



    /**
     * The message view exists only after show(), so centring it has to happen after the dialog is
     * displayed.
     */
    private void showDialog(String message) {// view the alert dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }



}
