package com.cms.master;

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

public class C_4050_63_Area extends Fragment implements
		C_9999_60_Service_Manager.IResultProcess {
	/**
	 * OPTION is the intent extra key that the view button fills with APPROVE when it opens
	 * C_4050_51_Area.
	 */
	public static final String OPTION = "option";
	public static final String VIEW = "view";
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVE = "approve";
	/**
	 * BATCH_ID and REF_NO hold the same key, are_id, so the view intent puts that extra twice with
	 * the same row value.
	 */
	private static final String BATCH_ID = "are_id";
	/**
	 * These service codes are passed to syncProcess and matched again in processResponse to pick
	 * which handler message to send.
	 */
	private static final String SERVICE_APPROVAL_LIST = "405013";
	private static final String SERVICE_APPROVE = "405020";
	private static final String REF_NO = "are_id";
	private static final String SERVICE_REJECT = "405024";
	FloatingActionButton mBtnAddMaterial;
	C_9999_52_Session session;
	private ProgressDialog pDialog;
	RecyclerView recyclerView;
	cMaterialAdapter cMaterialAdapterr;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	private JSONArray jsonArray;
	/**
	 * The adapter keeps a reference to this same list, and getJsonValues clears and refills it in
	 * place, so the adapter and this field always point at one list.
	 */
	private ArrayList<HashMap<String, String>> hashval;

	private C_9999_57_Common_Utils commonUtils;
	/**
	 * These hold the row keys that onBindViewHolder reads, so each field is named differently from
	 * the key it holds: are_type, are_status, are_name and are_desc.
	 */
	private String PROJECT_NO = "are_type";
	private String REPORTED_BY = "are_status";
	private String REPORTED_DATE = "are_name";
	private String REMARK = "are_desc";
	/**
	 * strBatchId is set by the approve or reject click just before the request, and read back by
	 * the handler to remove the row with that id and build the result message.
	 */
	private String strBatchId;
	private TextView txtSupplierHead;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseLayout = inflater.inflate(R.layout.area_approval_listing, container,
				false);

		// The progress dialog cannot be cancelled by the user, so it stays up until a handler
		// branch dismisses it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		commonUtils = new C_9999_57_Common_Utils();
		((C_9999_51_Home) getActivity()).toolbar_title
				.setText("Area-Approval (Listing)");
		hashval = new ArrayList<HashMap<String, String>>();

		recyclerView = (RecyclerView) baseLayout
				.findViewById(R.id.recyclerview);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity().getApplicationContext());

		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The adapter is built over the empty hashval list, and rows appear once the list request
		// in onResume is answered.
		cMaterialAdapterr = new cMaterialAdapter(hashval, getActivity());
		recyclerView.setAdapter(cMaterialAdapterr);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		// Registering this fragment as the consumer routes every service reply to processResponse.
		consumer = this;
		session = C_9999_52_Session.getInstance();
		session.check();
		session.setContext(getActivity());

		mBtnAddMaterial = (FloatingActionButton) baseLayout
				.findViewById(R.id.mBtnAddLabour);
		// The add button is hidden, so this screen only approves, rejects or views existing rows.
		mBtnAddMaterial.setVisibility(View.GONE);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				session.check();
				session.setContext(getActivity());
			}
		});

		// The root view must be focusable and hold focus, or it never receives key events and the
		// back-key listener below would not fire.
		baseLayout.setFocusableInTouchMode(true);
		baseLayout.requestFocus();
		baseLayout.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so each back press swaps in the menu once.
				// Returning true consumes the event, so the activity's own back handling does not
				// run.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) ) {

					session.check();
					session.setContext(getActivity());
					Fragment fragment = new C_2050_51_Menu_List();
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).commit();
					return true;
				}
				else {
					return false;
				}
			}
		});
		return baseLayout;
	}

	/**
	 * processResponse sends integer codes here so that dialog and list updates run on this
	 * Handler's looper thread. The codes are 0 for no or unusable response, 1 for list loaded, 2
	 * for approved, 3 for rejected and 99 for server error text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}

			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response");

			} else if (msg.what == 1) {
				// getJsonValues rebuilds hashval from jsonArray, which processResponse set before
				// sending code 1.
				hashval = getJsonValues();
				cMaterialAdapterr.setChanged(hashval);

				pDialog.dismiss();
			} else if (msg.what == 2) {
				pDialog.dismiss();

				// The id was saved by the click that started this request; the row is found by it,
				// since the list may have been reloaded since, and dropped locally.
				C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
				cMaterialAdapterr.notifyDataSetChanged();

				String msgDisplay = "Area Record\n Area has been approved successfully with Ref No:"
						+ commonUtils
						.getRefNo(strBatchId);
				showDialog(msgDisplay);

			} else if (msg.what == 3) {
				pDialog.dismiss();

				C_9999_57_Common_Utils.removeRow(hashval, BATCH_ID, strBatchId);
				cMaterialAdapterr.notifyDataSetChanged();

				String msgDisplay = "Area Record\n Area has been rejected successfully with Ref No:"
						+ commonUtils
						.getRefNo(strBatchId);
				showDialog(msgDisplay);

			} else if (msg.what == 99) {
				pDialog.dismiss();
				// For code 99, the error text travels in the message bundle under "error", put
				// there by processResponse for status "02".
				String strErrorMsg = msg.getData().getString("error");
				showDialog(strErrorMsg);

			}

		}
	};

	class cMaterialAdapter extends RecyclerView.Adapter<cMaterialHolder> {

		ArrayList<HashMap<String, String>> cMaterialArrayList;

		LayoutInflater layoutInflater;
		cMaterialHolder cMaterialHolderClass;
		Context context;
		TextView messageText = null;
		private ProgressDialog pDialog;

		public cMaterialAdapter(
				ArrayList<HashMap<String, String>> cMaterialArrayList,
				Context context) {
			super();
			this.cMaterialArrayList = cMaterialArrayList;
			this.context = context;
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);

		}

		/**
		 * Replaces the list the adapter reads and refreshes through the outer cMaterialAdapterr
		 * field, which is this same adapter instance.
		 */
		public void setChanged(
				ArrayList<HashMap<String, String>> cMaterialArrayList) {
			this.cMaterialArrayList = cMaterialArrayList;
			cMaterialAdapterr.notifyDataSetChanged();
		}

		@Override
		public cMaterialHolder onCreateViewHolder(ViewGroup parent, int position) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.clabourapprdata, null);
			cMaterialHolderClass = new cMaterialHolder(itemView);
			return cMaterialHolderClass;
		}

		@Override
		public void onBindViewHolder(cMaterialHolder holder, final int position) {
			HashMap<String, String> rowMap = cMaterialArrayList
					.get(position);
			// The first column shows commonUtils.getRefNo applied to the row's are_id.
			holder.cBatchID.setText(commonUtils.getRefNo(rowMap
					.get("are_id")));
			holder.cProject_NO.setText(rowMap.get(PROJECT_NO));
			holder.cVendor_Name.setText(rowMap.get(REPORTED_BY));
			String REPORTED_DATE1 = rowMap.get(REPORTED_DATE);

			// A missing, empty or "0000-00-00" value shows as blank. For example, "0000-00-00"
			// gives "", and any other non-empty string is shown as is.
			if (REPORTED_DATE1 != null && REPORTED_DATE1.length() > 0
					&& !REPORTED_DATE1.contentEquals("0000-00-00")) {
				holder.cReported_Date.setText(REPORTED_DATE1);
			} else {
				holder.cReported_Date.setText("");
			}

			holder.cRemark.setText(rowMap.get(REMARK));
			// The cDelete icon sends the reject service, and cSubmit below sends the approve
			// service with the same payload shape.
			holder.cDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (serviceManager.haveNetworkConnection(context)) {

						JSONObject jsonObject = new JSONObject();
						try {

							// The id is stored in an outer field before the call because the
							// reply reaches processResponse later, with no link back to the row.
							strBatchId = cMaterialArrayList
									.get(position).get(BATCH_ID);
							showProgressDialog();
							// The request body is a single-key object, {"are_id": id}.
							jsonObject.put(BATCH_ID, strBatchId);

							serviceManager.syncProcess(consumer,
									SERVICE_REJECT, "RRR",
									serviceManager.CREDENTIALS.toString(),
									jsonObject.toString(), Request.Method.GET);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else {

						showDialog("Network is not available");

					}

				}
			});

			// Opens C_4050_51_Area with option "approve" and the row's are_id, and makes no
			// service call here.
			holder.cView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, C_4050_51_Area.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(OPTION,APPROVE);
					intent.putExtra(REF_NO,cMaterialArrayList.get(position).get(
							REF_NO));

					intent.putExtra(BATCH_ID,cMaterialArrayList.get(position).get(
							BATCH_ID));
					context.startActivity(intent);

				}
			});

			holder.cSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (serviceManager.haveNetworkConnection(context)) {

						JSONObject jsonObject = new JSONObject();
						try {

							strBatchId = cMaterialArrayList
									.get(position).get(BATCH_ID);
							showProgressDialog();
							jsonObject.put(BATCH_ID, strBatchId);

							serviceManager.syncProcess(consumer,
									SERVICE_APPROVE, "RRR",
									serviceManager.CREDENTIALS.toString(),
									jsonObject.toString(), Request.Method.GET);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else {

						showDialog("Network is not available");

					}

				}
			});

		}

		@Override
		public int getItemCount() {
			// The count follows whichever list setChanged last installed.
			return cMaterialArrayList.size();
		}
	}

	/**
	 * Holds the row's text fields and the three action icons, looked up once per inflated row so
	 * binding only sets text and listeners.
	 */
	class cMaterialHolder extends RecyclerView.ViewHolder {

		TextView cBatchID, cProject_NO, cVendor_Name, cReported_Date, cRemark;
		ImageView cDelete, cView, cSubmit;

		cMaterialHolder(View itemView) {
			super(itemView);

			cBatchID = (TextView) itemView.findViewById(R.id.cBatchID);
			cProject_NO = (TextView) itemView.findViewById(R.id.cProject_NO);
			cVendor_Name = (TextView) itemView.findViewById(R.id.cVendor_Nam);
			cReported_Date = (TextView) itemView
					.findViewById(R.id.cReported_Date);
			cRemark = (TextView) itemView.findViewById(R.id.cRemark);
			cDelete = (ImageView) itemView.findViewById(R.id.btndelete);
			cView = (ImageView) itemView.findViewById(R.id.btnView);
			cSubmit = (ImageView) itemView.findViewById(R.id.btnSubmit);
		}
	}

	@Override
	public void processResponse(JSONObject jsonObject, String serviceCode) {

		String status;
		String strErrorMsg;
		Bundle bundle;
		Message message;
		// A null reply is treated as no response and sends code 0.
		if (jsonObject != null) {

			try {
				// A missing "status" key throws JSONException, which the catch below turns into
				// code 0.
				status = jsonObject.getString("status");
				if (status.contentEquals("00")) {

					// Status "00" is success, and the service code decides whether to load the
					// list, confirm an approve or confirm a reject.
					if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {
						jsonArray = jsonObject.getJSONArray("result");
						handler.sendEmptyMessage(1);
					} else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
						handler.sendEmptyMessage(2);

					} else if (serviceCode.contentEquals(SERVICE_REJECT)) {
						handler.sendEmptyMessage(3);

					}
				} else if (status.contentEquals("01")) {

					// Status "01" on the list service means no rows, so an empty array is loaded
					// with code 1 and the list shows empty. On approve or reject it is reported as
					// no response.
					if (serviceCode.contentEquals(SERVICE_APPROVAL_LIST)) {

						jsonArray = new JSONArray();
						handler.sendEmptyMessage(1);

					} else {

						handler.sendEmptyMessage(0);

					}

				} else if (status.contentEquals("02")) {

					// Status "02" passes the server's "error" text to the handler for display.
					strErrorMsg = jsonObject.getString("error");
					bundle = new Bundle();
					bundle.putString("error", strErrorMsg);
					message = new Message();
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
	 * Turns an array of two-element arrays into one map, taking index 0 as key and index 1 as
	 * value. For example, [["a","1"],["b","2"]] gives {a=1, b=2}. A malformed entry is skipped,
	 * and a repeated key keeps the last value.
	 */
	private HashMap<String, String> converthash(JSONArray jsonarray) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int i = 0; i < jsonarray.length(); i++) {

			try {
				JSONArray temp = jsonarray.getJSONArray(i);
				hashMap.put(temp.getString(0), temp.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return hashMap;
	}

	/**
	 * Builds one map per object in jsonArray, copying every key with its value read as a string.
	 * It refills and returns the shared hashval list, so the adapter's reference stays valid.
	 */
	private ArrayList<HashMap<String, String>> getJsonValues() {

		hashval.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jobject = (JSONObject) jsonArray.get(i);

				Iterator iterator = jobject.keys();
				String key = null;
				while (iterator.hasNext()) {
					key = (String) iterator.next();
					map.put(key, jobject.getString(key));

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
	 * Showing only when hidden keeps repeated calls from the click handlers and onResume from
	 * stacking dialogs.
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
	 * The list is fetched on every resume with a null payload, so it reloads after returning from
	 * the view activity as well as on first display.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showProgressDialog();
		serviceManager.syncProcess(consumer,
				SERVICE_APPROVAL_LIST, "RRR",
				serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);

	}

	/**
	 * The message box cannot be cancelled by the user and closes only with its Ok button.
	 */
	private void showDialog(String msgDisplay) {

		AlertDialog.Builder msgBox = new AlertDialog.Builder(getActivity());

		msgBox.setMessage(msgDisplay).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int id) {

						dialog.cancel();
					}
				});
		AlertDialog alert = msgBox.show();

		// The message TextView can be looked up only after show() has built the dialog's views.
		// Its text is then centred.
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		alert.show();
	}

}
