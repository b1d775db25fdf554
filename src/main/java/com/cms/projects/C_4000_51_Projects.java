/*
 * Drives one project form against the server. onCreate reads the option extra to set the title and
 * which fields and buttons show, then getDetails fetches the record in view, edit and approve
 * modes. Save and Submit both send the form through sendData; with boolsave false the create or
 * update reply chains a submit of the returned prj_id. Approve and reject send only the id the
 * screen was opened with. Every reply reaches processResponse, which turns the service key and
 * status into a message code; the handler then dismisses the progress dialog and shows the
 * outcome.
 */
package com.cms.projects;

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
 * Project form opened from the project list (option add, edit or view, with prj_id) and from the
 * project approval list (option approve, with prj_id). A project carries its code, planned start
 * date and remark, the fields the lists show; its status is kept by the server.
 */
public class C_4000_51_Projects extends AppCompatActivity implements
		C_9999_60_Service_Manager.IResultProcess {

	/**
	 * OPTION is the name of the intent extra that picks the form mode; VIEW is public so the lists
	 * can pass it under that name.
	 */
	public static final String OPTION = "option", VIEW = "view";
	private static final String EDIT = "edit";
	/**
	 * Each service key is also the key handed back to processResponse, which is how one reply is
	 * told from another. The PRJ_ names are the JSON field names, both sent by sendData and read
	 * back by setData.
	 */
	public static final String SERVICE_CREATE = "400001",
			SERVICE_VIEW = "400010", SERVICE_SUBMIT = "400019",
			SERVICE_UPDATE = "400004",
			PRJ_CODE = "prj_code", PRJ_PL_ST_DATE = "prj_pl_st_date", PRJ_REMARK = "prj_remark";
	/**
	 * Sent only from the approval view; a status 00 reply to these becomes message 15 or 16.
	 */
	private static final String SERVICE_APPROVE = "400020",
			SERVICE_REJECT = "400024";
	/**
	 * REF_NO and BATCH_ID share the value prj_id, so the intent extra and the JSON key the server
	 * gets are the same string.
	 */
	private static final String ADD = "add", APPROVE = "approve", REF_NO = "prj_id", BATCH_ID = "prj_id";
	/** Date the server uses for a project without a planned start date. */
	private static final String NO_DATE = "0000-00-00";

	ScrollView scrollView;
	Context context;
	private EditText edtCode, edtStartDate, edtRemark, txtRefNo;
	private ImageView imgStartDate;
	private LinearLayout layRefNo;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	C_9999_52_Session session;
	C_9999_57_Common_Utils commonUtils;
	/**
	 * The result object of the view reply. processResponse stores it before it posts message 10,
	 * so setData can read it later on the main thread.
	 */
	private JSONObject viewResult;
	private Intent intent;
	private String strOption;
	Button cClose, cSave, cSubmit;
	private Button btnApprove, btnReject;
	/**
	 * Set by each button before sendData and read only when the create or update reply arrives, so
	 * the reply always follows the last button pressed.
	 */
	private boolean boolsave = true;
	/**
	 * The prj_id returned by create or update. The success messages show it and the chained submit
	 * request sends it.
	 */
	private String StrBatchId;
	/**
	 * Set only in the approval branch of onCreate. That is the only mode in which the approve and
	 * reject buttons are visible, so sendApproval always has it.
	 */
	private String strAppBatchid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects);
		intent = getIntent();
		context = this;
		// txtGenName is the title view inside this custom action bar. It starts with the add title
		// and is replaced below for the other modes.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		TextView txtGenName = (TextView) findViewById(R.id.actionbartitle);
		txtGenName.setText("Project (New)");

		commonUtils = new C_9999_57_Common_Utils();
		// One progress dialog serves every request. It cannot be cancelled, so only a handler
		// message closes it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		// Every request passes this activity as consumer, so each reply comes back to
		// processResponse along with the service key it was sent under.
		consumer = this;
		session = C_9999_52_Session.getInstance();
		// The session check runs here, on every scroll and on every button press, and each time
		// the session is pointed at this activity again.
		C_9999_52_Session.check();
		session.setContext(context);

		edtCode = (EditText) findViewById(R.id.edt_code);
		edtStartDate = (EditText) findViewById(R.id.edtStartdate);
		imgStartDate = (ImageView) findViewById(R.id.startdate);
		edtRemark = (EditText) findViewById(R.id.mEditRemark);
		btnApprove = (Button) findViewById(R.id.btn_approve);
		btnReject = (Button) findViewById(R.id.btn_reject);
		txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
		layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);

		scrollView = (ScrollView) findViewById(R.id.scroll);
		// A scroll of the form counts as activity: the session is checked and given this context
		// again.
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
				C_9999_52_Session.check();
				session.setContext(context);
				// Only the code is required. The start date and remark may be sent blank.
				if (edtCode.getText().toString().trim().length() > 0) {
					// A false value makes the create or update reply go on to the submit call
					// (message 3) instead of finishing with a plain save.
					boolsave = false;
					if (serviceManager.haveNetworkConnection(C_4000_51_Projects.this)) {
						sendData();
					} else {
						showDialog("Network is not available", 0);
					}
				} else {
					showDialog("Please provide complete data", 0);
				}
			}
		});

		cSave = (Button) findViewById(R.id.mBtnSave);
		cSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				C_9999_52_Session.check();
				session.setContext(context);
				// A true value makes a successful create or update end as message 1 or 11.
				if (edtCode.getText().toString().trim().length() > 0) {
					boolsave = true;
					if (serviceManager.haveNetworkConnection(C_4000_51_Projects.this)) {
						sendData();
					} else {
						showDialog("Network is not available", 0);
					}
				} else {
					showDialog("Please provide complete data", 0);
				}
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

		// The option extra must be present, because contentEquals on a null string throws a
		// NullPointerException.
		strOption = intent.getStringExtra(OPTION);
		// ADD shows a blank form with no reference number. EDIT keeps the form editable. VIEW makes
		// it read-only. Any other option is the approval view with approve and reject.
		if (strOption.contentEquals(ADD)) {
			layRefNo.setVisibility(View.GONE);
		} else {
			// The reference number is shown through commonUtils.getRefNo applied to the prj_id
			// extra.
			txtRefNo.setText(commonUtils.getRefNo(intent.getStringExtra(REF_NO)));
			layRefNo.setVisibility(View.VISIBLE);
			if (strOption.contentEquals(EDIT)) {
				txtGenName.setText("Project (Edit)");
			} else {
				// View and approval modes disable the three inputs, hide the date icon and remove
				// Save and Submit.
				edtCode.setEnabled(false);
				edtStartDate.setEnabled(false);
				edtRemark.setEnabled(false);
				imgStartDate.setVisibility(View.GONE);
				cSave.setVisibility(View.GONE);
				cSubmit.setVisibility(View.GONE);
				if (strOption.contentEquals(VIEW)) {
					txtGenName.setText("Project (View)");
				} else {
					txtGenName.setText("Project-Approval (View)");
					strAppBatchid = intent.getStringExtra(REF_NO);
					btnApprove.setVisibility(View.VISIBLE);
					btnReject.setVisibility(View.VISIBLE);
				}
			}
		}

		// Both listeners are attached in every mode, but the buttons are made visible only in the
		// approval branch above.
		btnApprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				C_9999_52_Session.check();
				session.setContext(context);
				sendApproval(SERVICE_APPROVE);
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				C_9999_52_Session.check();
				session.setContext(context);
				sendApproval(SERVICE_REJECT);
			}
		});

		// In add mode getDetails sends nothing, so the form stays blank and no progress dialog is
		// shown.
		getDetails();
	}

	/**
	 * Sends only the prj_id, with a GET. The service key passed in comes back to processResponse
	 * and picks message 15 or 16 on success, 99 on status 02 and 0 on any other status.
	 */
	private void sendApproval(String service) {
		if (serviceManager.haveNetworkConnection(C_4000_51_Projects.this)) {
			JSONObject ob = new JSONObject();
			try {
				ob.put(BATCH_ID, strAppBatchid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// showProgressDialog skips show() when the dialog is already up.
			showProgressDialog();
			serviceManager.syncProcess(consumer, service, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
		} else {
			showDialog("Network is not available", 0);
		}
	}

	// Create or update data at server side
	private void sendData() {
		// The code is trimmed. The date and remark are sent as they stand in the fields.
		JSONObject ob = new JSONObject();
		try {
			ob.put(PRJ_CODE, edtCode.getText().toString().trim());
			ob.put(PRJ_PL_ST_DATE, edtStartDate.getText().toString());
			ob.put(PRJ_REMARK, edtRemark.getText().toString());
			if (!strOption.contentEquals(ADD)) {
				// An update carries the id the screen was opened with.
				ob.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog stays up until a reply message dismisses it. On Submit it also covers the
		// follow-up submit request.
		pDialog.show();
		// ADD picks the create service and any other option the update service. The chosen key
		// decides between message 1 and 11 later.
		serviceManager.syncProcessPOST(context, consumer,
				strOption.contentEquals(ADD) ? SERVICE_CREATE : SERVICE_UPDATE, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				ob.toString(), new HashMap<String, String>());
	}

	/**
	 * Runs from message 3 after a successful create or update and sends the prj_id that reply
	 * returned. The reply becomes 4 on status 00, 99 on 02 and 5 otherwise.
	 */
	private void sendSubmitRequest() {
		JSONObject ob = new JSONObject();
		try {
			ob.put(BATCH_ID, StrBatchId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
	}

	private void getDetails() {
		// Fetches the record only for these three options. The reply's result object goes into
		// viewResult, and message 10 dismisses the dialog and fills the form.
		if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
			JSONObject ob = new JSONObject();
			try {
				ob.put(BATCH_ID, intent.getStringExtra(REF_NO));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pDialog.show();
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
		}
	}

	// Set Previous Data
	private void setData() {
		try {
			// getString throws a JSONException for a missing key, which skips the setText calls
			// after it. The exception is only printed.
			edtCode.setText(viewResult.getString(PRJ_CODE));
			// No planned start date is shown blank, as the project list does.
			String strDate = viewResult.getString(PRJ_PL_ST_DATE);
			edtStartDate.setText(strDate.contentEquals(NO_DATE) ? "" : strDate);
			edtRemark.setText(viewResult.getString(PRJ_REMARK));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the layout. showDialog(100) uses the activity's managed dialogs, so
	 * onCreateDialog builds the picker the first time and the same dialog is shown again on later
	 * taps.
	 */
	public void showDatePickerDialog(View v) {
		showDialog(100);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same convention the picker uses when it reports a date
		// back.
		return new DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Builds a Calendar from the picked day and writes it into the start-date field through
	 * commonUtils.getDateFormat. Picking 5 March arrives as month 2, which Calendar.set reads as
	 * March.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);
			edtStartDate.setText(commonUtils.getDateFormat(cal.getTime()));
		}
	};

	/**
	 * The handler runs the reply codes on the main thread.
	 */
	Handler handler = new Handler() {
		// Codes: 0 no or unreadable reply, 1 and 11 saved, 2 save failed, 3 go on to submit, 4 and
		// 5 submit outcome, 10 record loaded, 15 and 16 approved and rejected, 99 server error
		// text. Codes 1, 4, 11, 15 and 16 pass flag 1, so pressing OK closes the form.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response", 0);
			} else if (msg.what == 1) {
				pDialog.dismiss();
				showDialog("Project Record\n Project has been saved successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId), 1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
				showDialog("Project data not saved", 0);
			} else if (msg.what == 3) {
				// Saved and submit requested; the progress dialog stays up until 4 or 5 arrives.
				sendSubmitRequest();
			} else if (msg.what == 4) {
				pDialog.dismiss();
				showDialog("Project Record\n Project has been submited successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId), 1);
			} else if (msg.what == 5) {
				pDialog.dismiss();
				showDialog("Project data not submited", 0);
			} else if (msg.what == 10) {
				pDialog.dismiss();
				setData();
			} else if (msg.what == 11) {
				pDialog.dismiss();
				showDialog("Project Record\n Project has been updated successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId), 1);
			} else if (msg.what == 15) {
				pDialog.dismiss();
				showDialog("Project Record\n Project has been approved successfully with Ref. No:"
						+ commonUtils.getRefNo(strAppBatchid), 1);
			} else if (msg.what == 16) {
				pDialog.dismiss();
				showDialog("Project Record\n Project has been rejected successfully with Ref. No:"
						+ commonUtils.getRefNo(strAppBatchid), 1);
			} else if (msg.what == 99) {
				// Bad request Invalid Data
				pDialog.dismiss();
				// The text comes from the Bundle that processResponse fills for status 02.
				showDialog(msg.getData().getString("error"), 0);
			}
		}
	};

	// Service Implementation
	@Override
	public void processResponse(JSONObject response, String key) {
		// Changes no views itself: it stores results in fields and posts message codes to the
		// handler. Status 00 is success and 02 carries an error text. Any other status is mapped
		// by service.
		if (response != null) {
			try {
				String status = response.getString("status");
				if (status.contentEquals("00")) {
					if (key.contentEquals(SERVICE_CREATE) || key.contentEquals(SERVICE_UPDATE)) {
						// Create and update return the id under result.prj_id. It is stored before
						// the message is posted, so the handler can show it or submit it.
						StrBatchId = response.getJSONObject("result").getString(BATCH_ID);
						// When boolsave is true this is a plain save (message 1 or 11). Otherwise
						// the flow goes on to submit (message 3).
						if (!boolsave) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(key.contentEquals(SERVICE_CREATE) ? 1 : 11);
						}
					} else if (key.contentEquals(SERVICE_SUBMIT)) {
						handler.sendEmptyMessage(4);
					} else if (key.contentEquals(SERVICE_VIEW)) {
						viewResult = response.getJSONObject("result");
						handler.sendEmptyMessage(10);
					} else if (key.contentEquals(SERVICE_APPROVE)) {
						handler.sendEmptyMessage(15);
					} else if (key.contentEquals(SERVICE_REJECT)) {
						handler.sendEmptyMessage(16);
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
				// A missing status or result key, or any other exception, also ends as message 0,
				// the same as a null reply.
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	// Show Progress Dialog
	private void showProgressDialog() {
		// Guards against showing the dialog again while it is already up.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * A flag of 1 closes the activity once Ok is pressed, so the calling list reloads. A flag of 0
	 * only closes the dialog.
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
		AlertDialog alertDialog = alertDialogBuilder.show();
		// The message view exists only after the dialog has been shown, which is why
		// builder.show() comes before the centring.
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}
}
