/*
 * Runs one party master record through create, update, view and submit using the shared service
 * manager, with the record's type and title supplied by the subclass. onCreate sets up the form
 * for the given option and, for edit or view, loads the record. save validates the form and sends
 * create or update. processResponse turns each reply into a numbered message, and the Handler acts
 * on it on the UI thread. The state shared across these steps is strOption, StrBatchId, boolsave
 * and the intent's par_id extra. A submit always goes through a create or update first, and the
 * submit uses the id from that reply.
 */
package com.cms.master;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The party form shared by the client, supplier, vendor, employee and sub-contracter masters. The
 * list screens open it with the "option" extra (add, edit or view) and, for edit and view, the
 * "par_id" extra. They pass no "par_type", so each subclass gives its own type and title.
 */
public abstract class C_2120_51_Party extends AppCompatActivity implements
		C_9999_60_Service_Manager.IResultProcess {

	public static final String OPTION = "option", VIEW = "view";
	private static final String EDIT = "edit", ADD = "add";
	public static final String SERVICE_CREATE = "212001",
			SERVICE_UPDATE = "212004", SERVICE_VIEW = "212010",
			SERVICE_SUBMIT = "212019";
	/**
	 * BATCH_ID ("par_id") is both the intent extra key from the lists and the JSON key in requests
	 * and replies.
	 */
	private static final String PAR_TYPE = "par_type", BATCH_ID = "par_id",
			PAR_CODE = "par_code", PAR_DNAME = "par_dname", PAR_REMARKS = "par_remarks";

	Context context;
	ScrollView scrollView;
	private EditText edtCode, edtName, edtRemark, txtRefNo;
	private LinearLayout layRefNo;
	Button cClose, cSave, cSubmit;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	C_9999_52_Session session;
	private Intent intent;
	/**
	 * StrBatchId is set only from a create or update reply and is used by submit and the success
	 * messages; title is read once from the subclass in onCreate.
	 */
	private String strOption, StrBatchId, title;
	private JSONObject viewResult;
	/**
	 * true means a plain save; false means the save reply must chain into a submit. It is set in
	 * save() only after validation passes.
	 */
	private boolean boolsave = true;

	/** The party type sent as "par_type": CL, SU, VE, EM or SC. */
	protected abstract String getParType();

	/** The name shown in the title and the messages, such as "Client". */
	protected abstract String getTitleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party);
		intent = getIntent();
		context = this;
		// The title is taken from the subclass once, so the action bar and every message use the
		// same name.
		title = getTitleName();
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		TextView txtGenName = (TextView) findViewById(R.id.actionbartitle);
		txtGenName.setText(title + " (New)");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;
		session = C_9999_52_Session.getInstance();
		C_9999_52_Session.check();
		session.setContext(context);

		edtCode = (EditText) findViewById(R.id.edt_code);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtRemark = (EditText) findViewById(R.id.mEditRemark);
		txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
		layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);

		scrollView = (ScrollView) findViewById(R.id.scroll);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						C_9999_52_Session.check();
						session.setContext(context);
					}
				});

		cSubmit = (Button) findViewById(R.id.mBtnSubmit);
		cSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// false makes the create or update reply chain into the submit call (message 3)
				save(false);
			}
		});
		// Save and Submit run the session check inside save() rather than in the listener, so both
		// paths check it exactly once.
		cSave = (Button) findViewById(R.id.mBtnSave);
		cSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save(true);
			}
		});
		cClose = (Button) findViewById(R.id.mBtnClose);
		cClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				C_9999_52_Session.check();
				session.setContext(context);
				finish();
			}
		});

		strOption = intent.getStringExtra(OPTION);
		// ADD shows a blank form with no reference number, EDIT keeps the loaded form editable and
		// VIEW makes it read-only.
		if (strOption.contentEquals(ADD)) {
			layRefNo.setVisibility(View.GONE);
		} else {
			// The par_id extra must be present for edit and view; getRefNo turns it into the shown
			// reference number.
			txtRefNo.setText(getRefNo(intent.getStringExtra(BATCH_ID)));
			layRefNo.setVisibility(View.VISIBLE);
			if (strOption.contentEquals(EDIT)) {
				txtGenName.setText(title + " (Edit)");
			} else {
				txtGenName.setText(title + " (View)");
				edtCode.setEnabled(false);
				edtName.setEnabled(false);
				edtRemark.setEnabled(false);
				cSave.setVisibility(View.GONE);
				cSubmit.setVisibility(View.GONE);
			}
			// The progress dialog stays up until the view reply yields message 10, or a failure
			// message dismisses it.
			pDialog.show();
			getDetails();
		}
	}

	private void save(boolean plainSave) {
		C_9999_52_Session.check();
		session.setContext(context);
		// Code and name must be non-blank after trimming; remarks may be empty and are sent
		// without trimming.
		if (edtCode.getText().toString().trim().length() > 0
				&& edtName.getText().toString().trim().length() > 0) {
			// boolsave is changed only when validation passes, so a rejected tap leaves the
			// previous mode in place.
			boolsave = plainSave;
			if (serviceManager.haveNetworkConnection(C_2120_51_Party.this)) {
				sendData();
			} else {
				showDialog("Network is not available", 0);
			}
		} else {
			showDialog("Please provide complete data", 0);
		}
	}

	// Create or update data at server side
	private void sendData() {
		JSONObject ob = new JSONObject();
		try {
			// Every request carries the subclass's par_type, so the same form code serves each
			// party master.
			ob.put(PAR_TYPE, getParType());
			ob.put(PAR_CODE, edtCode.getText().toString().trim());
			ob.put(PAR_DNAME, edtName.getText().toString().trim());
			ob.put(PAR_REMARKS, edtRemark.getText().toString());
			if (!strOption.contentEquals(ADD)) {
				// For update the id comes from the intent extra, which message 3 rewrites after a
				// create so that a later update targets the new record.
				ob.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pDialog.show();
		// Create and update both use GET, with the JSON body passed alongside the credentials.
		serviceManager.syncProcess(consumer,
				strOption.contentEquals(ADD) ? SERVICE_CREATE : SERVICE_UPDATE,
				"RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
	}

	/**
	 * Fetches the record named by the par_id extra for the record's type; the reply arrives in
	 * processResponse as message 10.
	 */
	private void getDetails() {
		JSONObject ob = new JSONObject();
		try {
			ob.put(PAR_TYPE, getParType());
			ob.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
	}

	/**
	 * No progress dialog is shown here, because the one from sendData is still up while the
	 * chained submit runs.
	 */
	private void sendSubmitRequest() {
		JSONObject ob = new JSONObject();
		try {
			ob.put(PAR_TYPE, getParType());
			// StrBatchId is the id from the create or update reply that just arrived.
			ob.put(BATCH_ID, StrBatchId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
	}

	/**
	 * 1 saved, 11 updated, 3 saved and now submitting, 4 submitted, 2 and 5 failures, 10 details
	 * loaded, 99 the server's error text. Success dialogs close the form on Ok, and the list
	 * reloads in its onResume.
	 */
	Handler handler = new Handler() {
		// Created in an activity field initializer, the Handler is bound to the main thread, so
		// replies posted from processResponse update the views there.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response", 0);
			} else if (msg.what == 1) {
				pDialog.dismiss();
				showDialog(title + " Record\n " + title + " has been saved successfully with Ref. No:"
						+ getRefNo(StrBatchId), 1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
				showDialog(title + " data not saved", 0);
			} else if (msg.what == 3) {
				// The progress dialog stays up until 4 or 5 arrives.
				if (strOption.contentEquals(ADD)) {
					// The record now exists, so a later save or submit updates it.
					strOption = EDIT;
					// sendData reads the id from the intent extra, so the new id is stored there
					// as well as in StrBatchId.
					intent.putExtra(BATCH_ID, StrBatchId);
				}
				// The submit reply comes back as message 4 on success, 5 on a plain failure, or 99
				// with the server's text.
				sendSubmitRequest();
			} else if (msg.what == 4) {
				pDialog.dismiss();
				showDialog(title + " Record\n " + title + " has been submited successfully with Ref. No:"
						+ getRefNo(StrBatchId), 1);
			} else if (msg.what == 5) {
				pDialog.dismiss();
				showDialog(title + " data not submited", 0);
			} else if (msg.what == 10) {
				pDialog.dismiss();
				setData();
			} else if (msg.what == 11) {
				pDialog.dismiss();
				showDialog(title + " Record\n " + title + " has been updated successfully with Ref. No:"
						+ getRefNo(StrBatchId), 1);
			} else if (msg.what == 99) {
				pDialog.dismiss();
				showDialog(msg.getData().getString("error"), 0);
			}
		}
	};

	// Service Implementation
	@Override
	public void processResponse(JSONObject response, String key) {
		if (response != null) {
			try {
				String status = response.getString("status");
				if (status.contentEquals("00")) {
					if (key.contentEquals(SERVICE_CREATE)) {
						StrBatchId = response.getJSONObject("result").getString(BATCH_ID);
						// Example: a Submit tap on a new record sets boolsave to false, so this
						// create reply sends 3 instead of 1.
						handler.sendEmptyMessage(boolsave ? 1 : 3);
					} else if (key.contentEquals(SERVICE_UPDATE)) {
						StrBatchId = response.getJSONObject("result").getString(BATCH_ID);
						// Update chooses between 11 and 3 in the same way create chooses between 1
						// and 3.
						handler.sendEmptyMessage(boolsave ? 11 : 3);
					} else if (key.contentEquals(SERVICE_SUBMIT)) {
						handler.sendEmptyMessage(4);
					} else if (key.contentEquals(SERVICE_VIEW)) {
						viewResult = response.getJSONObject("result");
						handler.sendEmptyMessage(10);
					}
				} else if (status.contentEquals("02")) {
					Bundle b = new Bundle();
					b.putString("error", response.getString("error"));
					Message msg = new Message();
					msg.what = 99;
					msg.setData(b);
					handler.sendMessage(msg);
				} else if (key.contentEquals(SERVICE_SUBMIT)) {
					// A status other than "00" or "02" gives a per-service failure: 5 for submit,
					// 2 for create or update, and the plain "No response" (0) for view.
					handler.sendEmptyMessage(5);
				} else if (key.contentEquals(SERVICE_CREATE)
						|| key.contentEquals(SERVICE_UPDATE)) {
					// Create and update failures share one message, "data not saved".
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// Any exception, including a success reply without result or par_id, becomes
				// message 0.
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		} else {
			// A null response also shows "No response".
			handler.sendEmptyMessage(0);
		}
	}

	// Set Previous Data
	private void setData() {
		// optString gives an empty string for a missing key, so an incomplete reply clears that
		// field instead of throwing.
		edtCode.setText(viewResult.optString(PAR_CODE));
		edtName.setText(viewResult.optString(PAR_DNAME));
		edtRemark.setText(viewResult.optString(PAR_REMARKS));
	}

	/**
	 * A flag of 1 closes the form once Ok is pressed, after a successful save, update or submit.
	 * A flag of 0 only closes the dialog.
	 */
	private void showDialog(String message, final int flag) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (flag == 1) {
							finish();
						}
					}
				});
		// builder.show() already shows the dialog; its message view exists only after that, so it
		// can then be centred.
		AlertDialog alertDialog = alertDialogBuilder.show();
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	// "PAR20240007" shows as "2024/7", as in the party lists.
	private String getRefNo(String refNo) {
		// Trace: "PAR20240007" becomes "20240007"; substring(4) is "0007", which parses to 7,
		// giving "2024/7".
		refNo = refNo.replace("PAR", "");
		// The id needs four characters before a purely numeric tail, otherwise substring or
		// parseInt throws.
		int reserveNo = Integer.parseInt(refNo.substring(4));
		return refNo.substring(0, 4) + "/" + String.valueOf(reserveNo);
	}
}
