/*
 * Journal form opened from the journal list (option add, edit or view) and from the journal
 * approval list (option approve). A journal carries its number, transaction (book) date, accounting
 * date and source, the same fields the lists show. Save creates or updates it; Submit saves and then
 * submits it; the approval view approves or rejects it. Every reply reaches processResponse and is
 * turned into a numbered message for the Handler.
 */
package com.cms.accounting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the journal add, edit, view and approve screens, and the result consumer for
 * every service call it starts.
 */
public class C_3003_51_Journal extends AppCompatActivity implements
		C_9999_60_Service_Manager.IResultProcess {

	/**
	 * processResponse compares the reply key against these codes to choose which Handler message
	 * to send.
	 */
	public static final String SERVICE_CREATE = "300301";
	public static final String SERVICE_UPDATE = "300304";
	public static final String SERVICE_VIEW = "300310";
	public static final String SERVICE_SUBMIT = "300319";
	public static final String SERVICE_APPROVE = "300320";
	public static final String SERVICE_REJECT = "300324";

	/**
	 * The option extra selects the screen mode; any value other than add or edit is handled as
	 * read-only.
	 */
	public static final String OPTION = "option", VIEW = "view";
	private static final String ADD = "add", EDIT = "edit", APPROVE = "approve";
	/**
	 * BATCH_ID ("led_jrnl_id") is both the intent extra key and the JSON key in requests and
	 * replies.
	 */
	private static final String BATCH_ID = "led_jrnl_id", REF_NO = "ref_no";

	/** Journal keys, the same the list screens read. */
	public static final String JRNL_NO = "led_jrnl_no", BOOK_DATE = "led_book_dt",
			ACC_DATE = "led_acc_dt", JRNL_SRC = "led_jrnl_src";

	Context context;
	C_9999_52_Session session;
	C_9999_57_Common_Utils commonUtils;
	private Intent intent;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;

	ScrollView scrollView;
	private LinearLayout layRefNo;
	private EditText txtRefNo, edtJrnlNo, edtBookDate, edtAccDate, edtJrnlSrc;
	private ImageView imgBookDate, imgAccDate;
	Button cClose, cSave, cSubmit;
	private Button btnApprove, btnReject;

	private String strOption;
	/** Id of the journal just saved (from the create/update reply) or opened for editing. */
	private String strBatchId;
	/** Id of the journal opened for approval. */
	private String strAppBatchid;
	/**
	 * Set from the view reply's "result" object and read by setData when message 10 arrives.
	 */
	private JSONObject viewResult;
	/**
	 * true means a plain save; false means a successful create or update goes on to submit. It is
	 * set only by save() after validation passes.
	 */
	private boolean boolsave = true;
	/**
	 * Holds the id of the tapped date icon; showDate fills the book date for R.id.bookdate and the
	 * accounting date for any other id.
	 */
	int dateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal);
		intent = getIntent();
		context = this;
		commonUtils = new C_9999_57_Common_Utils();
		// A custom action bar is used so the title text can be changed below for each option.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		TextView tView = (TextView) findViewById(R.id.actionbartitle);
		tView.setText("Journal (New)");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;
		session = C_9999_52_Session.getInstance();
		// Every user action on this screen repeats this session check and the context reset.
		C_9999_52_Session.check();
		session.setContext(context);

		layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
		txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
		edtJrnlNo = (EditText) findViewById(R.id.edt_jrnl_no);
		edtBookDate = (EditText) findViewById(R.id.edtBookdate);
		edtAccDate = (EditText) findViewById(R.id.edtAccdate);
		edtJrnlSrc = (EditText) findViewById(R.id.edt_jrnl_src);
		imgBookDate = (ImageView) findViewById(R.id.bookdate);
		imgAccDate = (ImageView) findViewById(R.id.accdate);
		cClose = (Button) findViewById(R.id.mBtnClose);
		cSave = (Button) findViewById(R.id.mBtnSave);
		cSubmit = (Button) findViewById(R.id.mBtnSubmit);
		btnApprove = (Button) findViewById(R.id.btn_approve);
		btnReject = (Button) findViewById(R.id.btn_reject);

		// Both dates start as today, as the payment date does on the payment screen.
		edtBookDate.setText(commonUtils.getCurrentDate());
		edtAccDate.setText(commonUtils.getCurrentDate());

		scrollView = (ScrollView) findViewById(R.id.scroll);
		// Scrolling also runs the session check and points the session back at this activity.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				C_9999_52_Session.check();
				session.setContext(context);
			}
		});

		cSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				// true keeps boolsave set, so a successful reply ends with message 1 or 11 and
				// submits nothing.
				save(true);
			}
		});

		cSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				// A false boolsave makes the create or update reply go on to the submit call
				// (message 3).
				save(false);
			}
		});

		cClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				// Close finishes without saving; anything typed is discarded.
				finish();
			}
		});

		// The journal list sends led_jrnl_id and its formatted ref_no; the approval list sends
		// led_jrnl_id only, so the ref no is formatted here when it is missing.
		strOption = intent.getStringExtra(OPTION);
		// The option extra must be present; contentEquals on a null option throws here.
		if (strOption.contentEquals(ADD)) {
			layRefNo.setVisibility(View.GONE);
		} else {
			strBatchId = intent.getStringExtra(BATCH_ID);
			String strRefNo = intent.getStringExtra(REF_NO);
			// The passed ref no is shown as given; only the id is formatted locally.
			txtRefNo.setText(strRefNo != null ? strRefNo : commonUtils.getRefNo(strBatchId));
			layRefNo.setVisibility(View.VISIBLE);
			if (strOption.contentEquals(EDIT)) {
				tView.setText("Journal (Edit)");
			} else {
				// View and approve share this read-only setup; only approve goes on to show the
				// approve and reject buttons.
				edtJrnlNo.setEnabled(false);
				edtBookDate.setEnabled(false);
				edtAccDate.setEnabled(false);
				edtJrnlSrc.setEnabled(false);
				imgBookDate.setVisibility(View.GONE);
				imgAccDate.setVisibility(View.GONE);
				cSave.setVisibility(View.GONE);
				cSubmit.setVisibility(View.GONE);
				if (strOption.contentEquals(VIEW)) {
					tView.setText("Journal (View)");
				} else {
					tView.setText("Journal-Approval (View)");
					// Approve and reject send strAppBatchid, which is set only in approve mode.
					strAppBatchid = strBatchId;
					btnApprove.setVisibility(View.VISIBLE);
					btnReject.setVisibility(View.VISIBLE);
				}
			}
		}

		// The listeners are attached in every mode, but the buttons are made visible only in
		// approve mode.
		btnApprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				sendApproval(SERVICE_APPROVE);
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				sendApproval(SERVICE_REJECT);
			}
		});

		// For add this does nothing, and the form stays blank apart from today's dates.
		getDetails();
	}

	/**
	 * The journal number and both dates are required; the source may be left empty.
	 */
	private void save(boolean save) {
		// The journal number is checked after trimming, but the dates are not; they start as
		// today, so they pass unless cleared.
		if (edtJrnlNo.getText().toString().trim().length() > 0
				&& edtBookDate.getText().toString().length() > 0
				&& edtAccDate.getText().toString().length() > 0) {
			boolsave = save;
			// The network is checked only after validation, so incomplete data is reported even
			// when offline.
			if (serviceManager.haveNetworkConnection(C_3003_51_Journal.this)) {
				sendData();
			} else {
				showDialog("Network is not available", 0);
			}
		} else {
			showDialog("Please provide complete data", 0);
		}
	}

	// Create or update the journal at server side
	private void sendData() {
		JSONObject ob = new JSONObject();
		try {
			// The number and source are sent trimmed; the dates are sent exactly as the fields
			// show them.
			ob.put(JRNL_NO, edtJrnlNo.getText().toString().trim());
			ob.put(BOOK_DATE, edtBookDate.getText().toString());
			ob.put(ACC_DATE, edtAccDate.getText().toString());
			ob.put(JRNL_SRC, edtJrnlSrc.getText().toString().trim());
			// After a create, processResponse switches strOption to EDIT, so a second save sends
			// this id and calls update.
			if (!strOption.contentEquals(ADD)) {
				ob.put(BATCH_ID, strBatchId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pDialog.show();
		// Create and update go by POST with an empty header map; the other calls here use GET.
		serviceManager.syncProcessPOST(context, consumer,
				strOption.contentEquals(ADD) ? SERVICE_CREATE : SERVICE_UPDATE, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				ob.toString(), new HashMap<String, String>());
	}

	private void sendSubmitRequest() {
		JSONObject ob = new JSONObject();
		try {
			ob.put(BATCH_ID, strBatchId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No progress dialog is shown here, because the one from sendData is still showing until
		// message 4 or 5.
		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
	}

	private void sendApproval(String service) {
		// Approve and reject check the network themselves, because they skip save().
		if (serviceManager.haveNetworkConnection(C_3003_51_Journal.this)) {
			JSONObject ob = new JSONObject();
			try {
				ob.put(BATCH_ID, strAppBatchid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The progress dialog is shown only if it is not already up.
			showProgressDialog();
			serviceManager.syncProcess(consumer, service, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
		} else {
			showDialog("Network is not available", 0);
		}
	}

	// Load the journal for view, edit and approve
	private void getDetails() {
		// The same load runs for view, edit and approve; add sends nothing.
		if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
			JSONObject ob = new JSONObject();
			try {
				ob.put(BATCH_ID, strBatchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is dismissed by message 10 on success, or by message 0 or 99 on failure.
			pDialog.show();
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
		}
	}

	private void setData() {
		try {
			// getString throws on a missing key; the catch then leaves that field and every later
			// one unchanged.
			edtJrnlNo.setText(viewResult.getString(JRNL_NO));
			edtBookDate.setText(viewResult.getString(BOOK_DATE));
			edtAccDate.setText(viewResult.getString(ACC_DATE));
			edtJrnlSrc.setText(viewResult.getString(JRNL_SRC));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remembers which date icon was tapped so showDate knows which field to fill.
	 */
	public void showDatePickerDialog(View v) {
		dateView = v.getId();
		// The id is not checked by onCreateDialog. Activity.showDialog builds the dialog once and
		// reuses it, so later taps reopen the same picker.
		showDialog(100);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at the current date, not at the date already in the field.
		Calendar cal = Calendar.getInstance();
		return new DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			// DatePicker months start at 0; picking March gives 2, and showDate receives 3.
			showDate(year, month + 1, day);
		}
	};

	private void showDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// The month is turned back to 0-based for Calendar, so 3 becomes 2 again, which is March.
		cal.set(year, month - 1, day);
		String date = commonUtils.getDateFormat(cal.getTime());
		if (dateView == R.id.bookdate) {
			edtBookDate.setText(date);
		} else {
			edtAccDate.setText(date);
		}
	}

	/**
	 * Created in an activity field initializer, the Handler is bound to the main thread, so
	 * replies posted from processResponse touch the views there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 covers a null reply, any exception while reading it, and a failed view,
			// approve or reject.
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response", 0);
			} else if (msg.what == 1) {
				pDialog.dismiss();
				// strBatchId here is the id just taken from the create reply.
				showDialog("Journal Record\n Journal has been saved successfully with Ref No:"
						+ commonUtils.getRefNo(strBatchId), 1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
				showDialog("Journal data not saved", 0);
			} else if (msg.what == 3) {
				// Saved; the progress dialog stays up while the journal is submitted.
				sendSubmitRequest();
			} else if (msg.what == 4) {
				pDialog.dismiss();
				showDialog("Journal Record\n Journal has been submitted successfully with Ref No:"
						+ commonUtils.getRefNo(strBatchId), 1);
			} else if (msg.what == 5) {
				pDialog.dismiss();
				showDialog("Journal data not submited", 0);
			} else if (msg.what == 10) {
				pDialog.dismiss();
				setData();
			} else if (msg.what == 11) {
				pDialog.dismiss();
				// Message 11 comes only from an update with boolsave true.
				showDialog("Journal Record\n Journal has been updated successfully with Ref No:"
						+ commonUtils.getRefNo(strBatchId), 1);
			} else if (msg.what == 12) {
				pDialog.dismiss();
				// Approve and reject messages use strAppBatchid, not strBatchId.
				showDialog("Journal Record\n Journal has been approved successfully with Ref No:"
						+ commonUtils.getRefNo(strAppBatchid), 1);
			} else if (msg.what == 13) {
				pDialog.dismiss();
				showDialog("Journal Record\n Journal has been rejected successfully with Ref No:"
						+ commonUtils.getRefNo(strAppBatchid), 1);
			} else if (msg.what == 99) {
				pDialog.dismiss();
				// Message 99 shows the server's own text from a status "02" reply.
				showDialog(msg.getData().getString("error"), 0);
			}
		}
	};

	@Override
	public void processResponse(JSONObject response, String key) {
		if (response != null) {
			try {
				String status = response.getString("status");
				// "00" is success, "02" carries the server's error text, and any other status
				// falls through to the failure cases below.
				if (status.contentEquals("00")) {
					if (key.contentEquals(SERVICE_CREATE) || key.contentEquals(SERVICE_UPDATE)) {
						// The reply names the saved journal, which the submit and the message use.
						strBatchId = response.getJSONObject("result").getString(BATCH_ID);
						// After a create the record exists, so a later save or submit from this
						// screen calls update.
						if (key.contentEquals(SERVICE_CREATE)) {
							strOption = EDIT;
						}
						// Example: a Submit tap on a new journal sets boolsave to false, so this
						// create reply sends 3, and 3 calls sendSubmitRequest.
						if (!boolsave) {
							handler.sendEmptyMessage(3);
						} else {
							// A plain save sends 1 after a create and 11 after an update.
							handler.sendEmptyMessage(key.contentEquals(SERVICE_CREATE) ? 1 : 11);
						}
					} else if (key.contentEquals(SERVICE_SUBMIT)) {
						handler.sendEmptyMessage(4);
					} else if (key.contentEquals(SERVICE_VIEW)) {
						viewResult = response.getJSONObject("result");
						handler.sendEmptyMessage(10);
					} else if (key.contentEquals(SERVICE_APPROVE)) {
						handler.sendEmptyMessage(12);
					} else if (key.contentEquals(SERVICE_REJECT)) {
						handler.sendEmptyMessage(13);
					}
				} else if (status.contentEquals("02")) {
					Bundle b = new Bundle();
					b.putString("error", response.getString("error"));
					Message msg = new Message();
					msg.what = 99;
					msg.setData(b);
					handler.sendMessage(msg);
				} else if (key.contentEquals(SERVICE_SUBMIT)) {
					handler.sendEmptyMessage(5);
				} else if (key.contentEquals(SERVICE_CREATE) || key.contentEquals(SERVICE_UPDATE)) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		} else {
			// A null response also gives message 0.
			handler.sendEmptyMessage(0);
		}
	}

	private void showProgressDialog() {
		// This avoids calling show on a dialog that is already visible.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * A flag of 1 closes the screen once Ok is pressed, so the calling list reloads.
	 */
	private void showDialog(String message, final int flag) {
		// This two-argument showDialog is separate from Activity's showDialog(int) used for the
		// date picker.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// A flag of 0 only closes the alert, so the user stays on the form to
						// retry.
						if (flag == 1) {
							finish();
						}
					}
				});
		// builder.show() already shows the alert; its message view can be found only after that,
		// so it is centred here.
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
}
