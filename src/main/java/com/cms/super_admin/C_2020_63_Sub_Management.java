/*
 * Lists pending sub records in a fragment and lets the user approve, reject or open each one.
 * Every onResume shows the progress dialog and asks the service manager for the list. The service
 * manager calls back processResponse, which turns the reply status and service code into a
 * numbered message for the handler. The handler dismisses the dialog, then refills or trims the
 * shared hashval list that the inner adapter draws, or shows an alert. The approve and reject
 * buttons store the row's sup_id in strBatchId before sending, and the handler later uses that
 * field to remove the row and build the confirmation text.
 */
package com.cms.super_admin;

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

public class C_2020_63_Sub_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess 
 {
	RecyclerView recyclerView;
	cMaterialAdapter cMaterialAdapterr;
	
	/**
	 * These four keys pick map entries for the row views in onBindViewHolder: sup_code goes to
	 * cProject_NO, sup_status to cVendor_Name, sup_name to cReported_Date and sup_open_date to
	 * cRemark.
	 */
	private String PROJECT_NO = "sup_code";
	private String REPORTED_BY = "sup_status";
	private String REPORTED_DATE = "sup_name";
	private String REMARK = "sup_open_date";
	/**
	 * sup_id is both the row key and the single field in the approve and reject request bodies,
	 * while ref_no is only forwarded as an extra to the detail screen.
	 */
	private static final String BATCH_ID = "sup_id";
	private static final String REF_NO = "ref_no";
	
	  /**
	   * These codes are passed to syncProcess and come back as serviceCode, so processResponse
	   * matches on them to choose the handler message.
	   */
	  private  final static String SERVICE_APPROVAL_LIST = "202013";
	private final static String SERVICE_APPROVE = "202020";
	private final static String SERVICE_REJECT = "202024";
	private ProgressDialog pDialog;

	/**
	 * OPTION is the extra key and APPROVE its value when the detail activity is opened.
	 */
	public static final String OPTION = "option";
	private static final String APPROVE = "approve";
	public static final String VIEW = "view";
	/**
	 * Holds the last list result between processResponse and handler message 1; a status 01 list
	 * reply replaces it with an empty array so the list clears.
	 */
	private JSONArray jsonArray;
	
	/**
	 * The same list instance is handed to the adapter, and getJsonValues clears and refills it in
	 * place, so the adapter and this field stay in step.
	 */
	private ArrayList<HashMap<String, String>> hashval;
    /**
     * Only one id is kept, so an approve or reject reply is reported against whichever button set
     * it last.
     */
    private  String strBatchId;
    C_9999_52_Session session; 
   
	private TextView txtSupplierHead;
	C_9999_57_Common_Utils commonUtils;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sub_approval_listing,
				container, false);
		// Shared by list loading, approve and reject; it is not cancelable, so it stays up until a
		// handler message dismisses it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		
		((C_9999_51_Home) getActivity()).toolbar_title
				.setText("Sub-Approval (Listing)");
		commonUtils = new C_9999_57_Common_Utils();
		hashval = new ArrayList<HashMap<String, String>>();

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		recyclerView.setLayoutManager(linearLayoutManager);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		cMaterialAdapterr = new cMaterialAdapter(hashval,getActivity());
		recyclerView.setAdapter(cMaterialAdapterr);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;
		session = C_9999_52_Session.getInstance();
		// The session is checked and given the current activity here, again on each scroll, and
		// again before the back key navigates.
		C_9999_52_Session.check();		
		session.setContext(getActivity());
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);	
				C_9999_52_Session.check();
			session.setContext(getActivity());
			}
		});
		// The root view must be focusable and focused, or the key listener below never receives
		// the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();

		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acting only on ACTION_DOWN keeps one back press from running the replace twice;
				// the menu list replaces this fragment in containerView rather than popping a back
				// stack.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					Fragment fragment;
				C_9999_52_Session.check();
					session.setContext(getActivity());
					fragment = new C_2050_51_Menu_List();
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.containerView, fragment)
							.commit();
					return true;
				}
				return false;
			}
		});

		return rootView;
	}
	// 0: no response, 1: list loaded, 2: approved, 3: rejected, 99: server error
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, when there is no activity to
			// show dialogs in, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response");
			} else if (msg.what == 1) {
				// getJsonValues returns the same hashval instance it refilled, so setChanged here
				// only triggers a redraw.
				hashval = getJsonValues();
				cMaterialAdapterr.setChanged(hashval);
				pDialog.dismiss();
			}
			else if(msg.what==2){
				pDialog.dismiss();
				// The row is found by its sup_id (strBatchId), since the list may have been
				// reloaded after the request was sent and its index may no longer match.
				C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
				cMaterialAdapterr.notifyDataSetChanged();

				String message = "Sub Record\n Sub has been approved successfully with Ref No:"
						+ commonUtils.getRefNo(strBatchId);
				showDialog(message);
		}
		
		else if(msg.what==3){
            pDialog.dismiss();
            C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
            cMaterialAdapterr.notifyDataSetChanged();

            String message = "Sub Record\n Sub has been rejected successfully with Ref No:"
                    + commonUtils.getRefNo(strBatchId);
            showDialog(message);
    }
		else if (msg.what==99){
			pDialog.dismiss();
			// The text comes from the reply's error field, which processResponse packed into the
			// bundle for status 02.
			Bundle b=msg.getData();
			String error_msg=b.getString("error");
			showDialog(error_msg);
			
		}
		}
	};
	@Override
	public  void processResponse(JSONObject response, String serviceCode) {
		String status_code;
		String error_msg;
		if(response!=null) {
			try {
				status_code = response.getString("status");
				if (status_code.contentEquals("00")) {
					if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
						jsonArray = response.getJSONArray("result");
						handler.sendEmptyMessage(1);

					}
					else if (serviceCode.contentEquals(SERVICE_APPROVE)
							) {
						handler.sendEmptyMessage(2);

					} else if (serviceCode.contentEquals(SERVICE_REJECT)) {
						handler.sendEmptyMessage(3);

					}
					
				} else if (status_code.contentEquals("01")) {
					
	                    if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
	                        jsonArray = new JSONArray();
	                        handler.sendEmptyMessage(1);

	                    } else {
	                        handler.sendEmptyMessage(0);
	                    }				
					
			

				} else if (status_code.contentEquals("02")) {
					error_msg = response.getString("error");
					Bundle b = new Bundle();
					b.putString("error", error_msg);
					android.os.Message msg = new android.os.Message();
					msg.what=99;
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
		else {
			handler.sendEmptyMessage(0);

		}
	}
	private  HashMap<String,String> converthash(JSONArray jsonarray){
		HashMap<String,String> hash=new HashMap<>();
		for(int i=0;i<jsonarray.length();i++){
			try {
				JSONArray array1=jsonarray.getJSONArray(i);
				hash.put(array1.getString(0),array1.getString(1));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hash;

	}
	/**
	 * Builds one map per object in jsonArray, copying every key through getString so numbers
	 * become text, e.g. {"sup_id":5} becomes sup_id -> "5". A JSONException stops the loop and
	 * keeps the rows read so far.
	 */
	private ArrayList<HashMap<String, String>> getJsonValues() {

		hashval.clear();
		try {
			for(int i=0;i<jsonArray.length();i++) {
				HashMap<String,String> hash=new HashMap<>();
				JSONObject j=(JSONObject) jsonArray.get(i);
				Iterator<String> keys=j.keys();
				while (keys.hasNext()){
					String str=keys.next();
					hash.put(str,j.getString(str));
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
	 * The isShowing check matters because the list, approve and reject paths all call this, and
	 * the dialog may already be up.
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
		// Runs on every resume, including the return from the detail activity, so the list reloads
		// each time; it is a GET with no body.
		serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null,Request.Method.GET);
	}
	/**
	 * builder.show() already displays the dialog, and the message view is looked up after that
	 * call so its text can be centered.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.show();
		final TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}

	class cMaterialHolder extends RecyclerView.ViewHolder {
		TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date,cRemark ;
		 ImageView cDelete,cView,cSubmit;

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

	/**
	 * Draws rows from cMaterialArrayList, which starts as the fragment's hashval, and wires each
	 * row's three buttons to the fragment's shared fields and service manager.
	 */
	class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

		ArrayList<HashMap<String, String>> cMaterialArrayList;
		Context context;

		TextView messageText = null;
		private ProgressDialog pDialog;
		LayoutInflater li;
		cMaterialHolder cMaterialHolderClass;

		public cMaterialAdapter(ArrayList<HashMap<String, String>> cMaterialArrayList, Context context) {

			this.cMaterialArrayList = cMaterialArrayList;
			this.context = context;

			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			
	

		}

		/**
		 * Swaps the list reference and redraws through the fragment's adapter field, which points
		 * to this same adapter.
		 */
		public void setChanged(ArrayList<HashMap<String, String>> cMaterialArrayList) {
			this.cMaterialArrayList = cMaterialArrayList;
			cMaterialAdapterr.notifyDataSetChanged();
		}

		@Override
		public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.clabourapprdata, null);
			cMaterialHolderClass = new cMaterialHolder(v);
			return cMaterialHolderClass;
		}

		@Override
		public void onBindViewHolder(cMaterialHolder holder, final int position) {
			HashMap<String, String> hash = cMaterialArrayList.get(position);
			// The first column shows sup_id passed through getRefNo, the same form used in the
			// approve and reject confirmation text.
			holder.cBatchID.setText(commonUtils.getRefNo(hash.get(BATCH_ID)));
			holder.cProject_NO.setText(hash.get(PROJECT_NO));
			holder.cVendor_Name.setText(hash.get(REPORTED_BY));
			holder.cReported_Date.setText(hash.get(REPORTED_DATE));
			holder.cRemark.setText(hash.get(REMARK));


			// Listeners are replaced on every bind and capture the bound position, so a click acts
			// on whichever row sat at that index when it was bound.
			holder.cDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Without a network the request is not sent and the progress dialog is not
                    // shown.
                    if (serviceManager.haveNetworkConnection(context))
					{
						JSONObject obj = new JSONObject();
						try {
							// The row is read by the position captured at bind time, and this id
							// is what message 3 removes and reports.
							strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
							showProgressDialog();
							// The body is a one-key JSON string such as {"sup_id":"12"}, sent with
							// Request.Method.GET.
							obj.put(BATCH_ID, strBatchId);
							serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),obj.toString(),Request.Method.GET);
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
				public void onClick(View v) {

					// Opens the detail activity with option=approve and the row's sup_id and
					// ref_no; the list reloads when this fragment resumes.
					Intent	 intent = new Intent(context,
							com.cms.super_admin.C_2020_61_Sub_Management.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(OPTION, APPROVE);

					intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(BATCH_ID));
					intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(REF_NO));
					context.startActivity(intent);
			
					
				}

			});
			
			// Approve mirrors reject: same body shape and same captured id, with the result
			// handled by message 2.
			holder.cSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (serviceManager.haveNetworkConnection(context))
					{
						JSONObject obj = new JSONObject();
						try {
							strBatchId = cMaterialArrayList.get(position).get(BATCH_ID);
							showProgressDialog();
							obj.put(BATCH_ID, strBatchId);
							serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(),obj.toString(),Request.Method.GET);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showDialog("Network is not available");
					}
					
					
				}

			});

			
		}

		
		/**
		 * Reads the current list reference, so it follows setChanged and the in-place clear in
		 * getJsonValues.
		 */
		@Override
		
		public int getItemCount() {
			return cMaterialArrayList.size();
		}

		
	}



}
