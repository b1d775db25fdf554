/*
 * Lists user records awaiting approval and lets the operator approve, reject or open each one.
 * onResume asks the service manager for the list, and the service calls back processResponse.
 * processResponse turns the reply's status and service code into a numbered message for the
 * handler. The handler rebuilds the row list from the stored JSON array, or drops the acted-on
 * row, and then shows a result or error dialog. The approve and reject buttons store the row's
 * user id in strUsrId before sending a request, and the handler reads that field when the reply
 * comes back, so a later tap replaces the id of an earlier one.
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
 * The fragment is its own result consumer: this same instance is passed to every syncProcess call
 * through the consumer field.
 */
public class C_2010_63_User_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess{
	RecyclerView recyclerView;
	FloatingActionButton mBtnAddMaterial;
	C_9999_57_Common_Utils commonUtils;

	/**
	 * Holds one map per user row, keyed by the JSON field names; the adapter is built over this
	 * same list and getJsonValues refills it in place.
	 */
	private ArrayList<HashMap<String, String>> hashval;
	/**
	 * Last result array from the listing service; processResponse sets it before posting message
	 * 1, and getJsonValues reads it later on the handler's thread.
	 */
	private JSONArray jsonArray;
	cMaterialAdapter cMaterialAdapterr;
	private TextView txtSupplierHead;
	C_9999_52_Session session;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	private C_9999_60_Service_Manager serviceManager;
	public static final String OPTION = "option";
	public static final String VIEW = "view";
	private static final String ADD = "add";
	private static final String APPROVE = "approve";
	private static final String EDIT = "edit";
	private static final String USR_ID = "usr_id";
	/**
	 * Id of the row whose approve or reject button was tapped last; the handler uses it to find
	 * and remove that row and to build the reference number.
	 */
	private String strUsrId;
	/**
	 * Keys read from each row map to fill the four text cells of a row.
	 */
	private String LOGIN_NAME="usr_login_name";
	private String EMAIL = "usr_status";
	private String MOBILE = "usr_hp_1";
	private String PROFILE = "usr_pro_id";

	/**
	 * Service codes passed to syncProcess and compared against the serviceCode handed back to
	 * processResponse to choose the handler message.
	 */
	private static final String SERVICE_APPROVAL_LIST = "201013";
	private static final String SERVICE_APPROVE = "201020";
	private static final String SERVICE_REJECT = "201024";
	
	/**
	 * Handles the outcomes posted by processResponse on the thread that created the fragment: 0 is
	 * no response, 1 is list loaded, 2 is approved, 3 is rejected, and 99 is a server error whose
	 * text is in the data bundle.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached; without an activity the dialogs
			// below cannot be built, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response");
			}else if (msg.what == 1) {
				// Rebuilds hashval from jsonArray; for status 01 the array is empty, so the list
				// shows no rows.
				hashval = getJsonValues();
				cMaterialAdapterr.setChanged(hashval);
				pDialog.dismiss();
			}else if(msg.what == 2) {
				pDialog.dismiss();
				// strUsrId was set by the tapped row before the request went out; the row is found
				// by that id, since the list may have been reloaded before this reply arrives.
				C_9999_57_Common_Utils.removeRow(hashval, USR_ID, strUsrId);
				cMaterialAdapterr.notifyDataSetChanged();
				// getRefNo formats the stored user id for display, the same way the id column is
				// shown in each row.
				String strText = "User Record\n User has been approved successfully with Ref No:"+ commonUtils.getRefNo(strUsrId);
				showDialog(strText);
			}
			else if(msg.what == 3)
			{
				pDialog.dismiss();
				C_9999_57_Common_Utils.removeRow(hashval, USR_ID, strUsrId);
				cMaterialAdapterr.notifyDataSetChanged();
				String strText = "User Record\n User has been rejected successfully with Ref No:"+ commonUtils.getRefNo(strUsrId);
				showDialog(strText);
			}
			else if (msg.what == 99) {
				pDialog.dismiss();
				// The text comes from the server's error field, which processResponse puts under
				// the key error.
				String errorMsg=msg.getData().getString("error");
				showDialog(errorMsg);
			}
		}
	};
	/**
	 * Builds the listing screen and its adapter; the list itself is loaded in onResume, so the
	 * adapter starts over an empty hashval.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.client_approval_listing, container, false);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		commonUtils = new C_9999_57_Common_Utils();
		((C_9999_51_Home)getActivity()).toolbar_title.setText("User-Approval (Listing)");
		((TextView) rootView.findViewById(R.id.cProject_NO)).setText("Login ID");
		((TextView) rootView.findViewById(R.id.cVendor_Nam)).setText("Status");
		((TextView) rootView.findViewById(R.id.cReported_Date)).setText("Mobile");
		((TextView) rootView.findViewById(R.id.cRemark)).setText("Profile");
	
		// Created before the adapter, so the adapter and getJsonValues share one list object.
		hashval = new ArrayList<>();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
		recyclerView.setAdapter(cMaterialAdapterr);

		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;
		
		session = C_9999_52_Session.getInstance();
		// The session is checked and given the current activity here, on every scroll and on a
		// back press.
		session.check();
		session.setContext(getActivity());
		
		mBtnAddMaterial = (FloatingActionButton)rootView.findViewById(R.id.mBtnAddLabour);
		// The add button in the shared layout is hidden, since this screen has no add action.
		mBtnAddMaterial.setVisibility(View.GONE);
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				session.check();
				session.setContext(getActivity());
			}
		});
		
		// The root view must be focusable and hold focus to receive the back key through its key
		// listener.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on key down, so the matching key up does not trigger a second
				// navigation; returning true consumes back so the activity does not also handle
				// it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						session.check();
						session.setContext(getActivity());
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.containerView, new C_2050_51_Menu_List()).commit();
						return true;
					}
				}
				return false;
			}
		});
		return rootView;

	}

	/**
	 * Maps the reply to a handler message. Status 00 sends 1, 2 or 3 by service code, and a status
	 * 00 reply for any other service code sends nothing. Status 01 sends 1 with an empty array for
	 * the listing and 0 for anything else. Status 02 sends 99 with the error text. Any other
	 * status, a null reply or an exception sends 0. For example, a reply with status 00 for
	 * service 201020 sends 2.
	 */
	@Override
	public void processResponse(JSONObject jsonObject, String serviceCode) {
		if(jsonObject!=null)
		{
			try {
				String statusCode = jsonObject.getString("status");
				if(statusCode.contentEquals("00"))
				{
					if(serviceCode.contentEquals(SERVICE_APPROVAL_LIST))
					{
						// Stored in the field because the handler reads it later; a missing result
						// key throws, and the catch turns that into message 0.
						jsonArray = jsonObject.getJSONArray("result");
						handler.sendEmptyMessage(1);
					}
					else if(serviceCode.contentEquals(SERVICE_APPROVE))
					{
						handler.sendEmptyMessage(2);
					}else if(serviceCode.contentEquals(SERVICE_REJECT))
					{
						handler.sendEmptyMessage(3);
					}
				}
				else if(statusCode.contentEquals("01"))
				{
					if(serviceCode.contentEquals(SERVICE_APPROVAL_LIST))
					{
						jsonArray = new JSONArray();
						handler.sendEmptyMessage(1);
					}else
					{
						handler.sendEmptyMessage(0);
					}
				}
				else if(statusCode.contentEquals("02"))
				{
					// If the reply has no error key this throws, and the catch sends message 0
					// instead of 99.
					String strErrorMsg = jsonObject.getString("error");
					// Send Failure Message.
					Bundle b=new Bundle();
					b.putString("error", strErrorMsg);
					Message msg=new Message();
					msg.what=99;
					msg.setData(b);
					handler.sendMessage(msg);
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Turns an array of two-element arrays into a map from the first element to the second. An
	 * entry that is not such an array is skipped after its exception is printed, and a repeated
	 * key keeps the later value.
	 */
	private HashMap<String, String> converthash(JSONArray val) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < val.length(); i++) {
			try {
				JSONArray json = val.getJSONArray(i);
				map.put(json.getString(0), json.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}


	/**
	 * Clears hashval and refills it with one map per JSON object in jsonArray, copying every key
	 * as a string. A JSONException stops the loop, so rows read before it stay and the rest are
	 * lost. It returns the same list object the adapter holds.
	 */
	private ArrayList<HashMap<String, String>> getJsonValues() {
		hashval.clear();
		JSONObject jsonResponse;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				jsonResponse = (JSONObject) jsonArray.get(i);
				Iterator<?> keys = jsonResponse.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					map.put(key,
							jsonResponse.getString(key));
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
	 * Binds each row map to a row view and wires its three buttons; it reads the fragment's
	 * serviceManager, consumer and strUsrId fields directly.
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
		 * The method is to reload the changes in the list adapter.
		 * @param rowList the rows to show.
		 */
		public void setChanged(ArrayList<HashMap<String, String>> rowList) {

			// Swaps in the given list; from the handler this is hashval itself, so the reference
			// is unchanged and the notify call redraws all rows.
			this.cMaterialArrayList = rowList;
			cMaterialAdapterr.notifyDataSetChanged();

		}

		/**
		 * The method is to inflate the layout and set the holder.
		 */
		@Override
		public cMaterialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with no parent, so the inflater applies no layout parameters from the row's
			// root.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clabourapprdata, null);
			cMaterialHolderClass = new cMaterialHolder(v);
			return cMaterialHolderClass;
		}
		
		/**
		 * The method updates the view in the recycler view based on the bind holder.
		 * position The position of the current view in the list.
		 */
		@Override
		public void onBindViewHolder(cMaterialHolder cMaterialHolder, final int position) {
			// position is the value captured at bind time; the click listeners use it to read the
			// list when tapped.
			HashMap<String, String> dataHash = cMaterialArrayList.get(position);
			cMaterialHolder.cUsrID.setText(commonUtils.getRefNo(dataHash.get(USR_ID)));
			cMaterialHolder.cLogin_Name.setText(dataHash.get(LOGIN_NAME));
			cMaterialHolder.cEmail.setText(dataHash.get(EMAIL));
			cMaterialHolder.cMobile.setText(dataHash.get(MOBILE));
			cMaterialHolder.cProfile.setText(dataHash.get(PROFILE));

			cMaterialHolder.cDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a connection no request is sent and no id is recorded.
					if (serviceManager.haveNetworkConnection(context)) {
						JSONObject strings = new JSONObject();
						try {
							// The id is stored before the request so the handler knows, on reply,
							// which row to drop.
							strUsrId = cMaterialArrayList.get(position)
									.get(USR_ID);
							showProgressDialog();
							strings.put(USR_ID, strUsrId);
							// The request carries only the user id. The handler removes the row by
							// that id once the reply arrives.
							serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), strings.toString(), Request.Method.GET);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showDialog("Network is not available");
					}
				}
			});

			cMaterialHolder.cView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens C_2010_51_User_Management with the option extra set to approve and
					// this row's user id under usr_id.
					Intent intent = new Intent(context,C_2010_51_User_Management.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(OPTION,APPROVE);
					intent.putExtra(USR_ID, cMaterialArrayList.get(position).get(USR_ID));
					context.startActivity(intent);
				}
			});

			cMaterialHolder.cSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceManager.haveNetworkConnection(context)) {
						JSONObject strings = new JSONObject();
						try {
							strUsrId = cMaterialArrayList.get(position)
									.get(USR_ID);
							showProgressDialog();
							strings.put(USR_ID, strUsrId);
							// Approve sends the same one-field body as reject and differs only in
							// service code, which processResponse uses to choose message 2 rather
							// than 3.
							serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), strings.toString(), Request.Method.GET);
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
		 * The below method is used to get the size of the list.
		 * @return  the count of the items in the list.
		 */
		@Override
		public int getItemCount() {
			return cMaterialArrayList.size();
		}
	}
	
	/**
	 * Looks up the row's five text cells and three buttons once per inflated view, so binding only
	 * sets text and listeners.
	 */
	class cMaterialHolder extends RecyclerView.ViewHolder {
		TextView cUsrID, cLogin_Name,cEmail,cMobile,cProfile;
		ImageView cView, cSubmit,cDelete;
		cMaterialHolder(View view) {
			super(view);
			cUsrID = (TextView) view.findViewById(R.id.cBatchID);
			cLogin_Name = (TextView) view.findViewById(R.id.cProject_NO);
			cEmail = (TextView) view.findViewById(R.id.cVendor_Nam);
			cMobile = (TextView) view.findViewById(R.id.cReported_Date);
			cProfile = (TextView) view.findViewById(R.id.cRemark);

			cDelete = (ImageView) view.findViewById(R.id.btndelete);
			cView = (ImageView) view.findViewById(R.id.btnView);
			cSubmit = (ImageView) view.findViewById(R.id.btnSubmit);

		}
	}
	
	/**
	 * Shows the shared dialog only if it is hidden, so a second request while one is pending does
	 * not show it twice.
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
	 * Reloads the list each time the fragment resumes, including on return from the detail screen,
	 * and sends no request body.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showProgressDialog();
		JSONObject jsonObject = new JSONObject();
		serviceManager.syncProcess(consumer, SERVICE_APPROVAL_LIST, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
	}
	
	/**
	 * Shows a non-cancelable message with one Ok button and centers the message text, which can
	 * only be found after the dialog is shown.
	 */
	private void showDialog(String strMsg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setMessage(strMsg)
				.setCancelable(false)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.show();
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}

}
