/*
 * Drives a single screen for creating, editing, viewing and approving an area record. Three
 * lookups run in a fixed chain: the parent list is requested, then the incharge list, then
 * (outside add mode) the stored record. Each server reply arrives in processResponse, which only
 * stores the parsed JSON and posts a numeric code to the handler, and all UI work happens in
 * handleMessage. The three spinners show "id>>name" rows, and their listeners keep the selected
 * ids in strClient, strParent and strType. Save and submit send a create or update; submit then
 * chains a second request using the returned result object.
 */
package com.cms.master;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_65_Get_Image;
import com.cms.service.C_9999_60_Service_Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the service manager's result callback, so every request started here comes back
 * through processResponse tagged with the service constant it was sent with, and also receives
 * file-open callbacks through imageResponse.
 */
public class C_4050_51_Area extends AppCompatActivity implements
		C_9999_60_Service_Manager.IResultProcess, C_9999_65_Get_Image.IGetImageResponse {

	/**
	 * OPTION is the intent extra that picks the screen mode; VIEW and EDIT are two of its values.
	 */
	public static final String OPTION = "option", VIEW = "view";
	private static final String EDIT = "edit";
	/**
	 * The SERVICE_ constants are the keys passed to syncProcess and matched against the key in
	 * processResponse; the ARE_ constants are the JSON field names used both in requests and when
	 * reading the stored record.
	 */
	public static final String SERVICE_CREATE = "405001",
			SERVICE_VIEW = "405010",SERVICE_SUBMIT = "405019",
			SERVICE_UPDATE = "405004",SERVICE_LIST_CATEGORY = "206035",
			SERVICE_CLIENT_LIST = "206043",
			ARE_TYPE= "are_type",ARE_SORT = "are_sort", ARE_END_NODE = "are_end_node", ARE_PARENT = "are_parent",ARE_DESC = "are_desc";
	private static final String SERVICE_APPROVE="405020",
			SERVICE_REJECT="405024";
	ScrollView scrollView;
	private EditText edtUnit, edtSort;
	private EditText edtName, edtRate;
	Context context;
	EditText edtDesc;
	/**
	 * Each hash map maps a row id to its display name, and the matching list holds the same rows
	 * as "id>>name" strings in spinner order; setData joins id and map value to find a row's index
	 * in the list.
	 */
	private HashMap<String, String> hashParent,hashIncharge,hashType;
	private ArrayList<String> arrParent,arrIncharge,arrType;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager serviceManager;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	C_9999_52_Session session;
	private Spinner spinParent,spinIncharge,spinType;
	/**
	 * boolVal is set on a touch of the type spinner and cleared after one selection is handled, so
	 * only user picks reset the parent list.
	 */
	private boolean boolVal, boolval;
	/**
	 * jsonObject keeps the result object of the last create or update reply and becomes the body
	 * of the submit request; viewResult holds the loaded record for setData.
	 */
	private JSONObject jsonObject,viewResult;
	private JSONArray parentJsonArray,inchargeJsonArray;
	private Intent intent;


	/**
	 * strClient, strParent and strType hold the id part of the selected spinner rows, or null
	 * while a placeholder row is selected.
	 */
	private String strOption, strClient,strParent,strType;
	private Button Cancle,Add;
	C_9999_57_Common_Utils commonUtils;
	private LinearLayout layRefNo;
	private ImageView imgSignDate;
	private EditText edtSignDate,txtRefNo;
	private String DEFAULT = "Default";
	private String SELECT_PARENT = "Select Parent";
	private String SELECT_INCHARGE = "Select Incharge";
	private String SELECT_TYPE ="Select Type";

	private static final String ADD = "add",APPROVE="approve", REF_NO = "are_id",BATCH_ID = "are_id";
	private static final String ARE_NAME = "are_name";
	private static final String ARE_INCHARGE = "are_incharge";

	TextView messageText = null;
	Button cClose, cSave,cSubmit;
	/**
	 * True means a create or update ends with a "saved" or "updated" message; false means it is
	 * followed by a submit request.
	 */
	private boolean boolsave = true;
	private CharSequence items[] = null;
	private String StrBatchId;
	private Button btnApprove,btnReject;
	Button btnNone;
	/**
	 * In approval mode this holds the record id read from the intent; it is sent by approve and
	 * reject and shown in their success messages.
	 */
	private String strAppBatchid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		intent = getIntent();
		context = this;
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		TextView txtGenName = (TextView)findViewById(R.id.actionbartitle);
		txtGenName.setText("Area (New)");

		commonUtils=new C_9999_57_Common_Utils();
		arrParent = new ArrayList<String>();
		hashParent=new HashMap<String, String>();
		arrIncharge = new ArrayList<String>();
		hashIncharge=new HashMap<String, String>();
		arrType= new ArrayList<String>();
		hashType=new HashMap<String, String>();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;
		session = C_9999_52_Session.getInstance();
		// The session is checked and given this activity as context here and again on each scroll
		// and button press.
		C_9999_52_Session.check();
		session.setContext(context);
		// Getting parent list from the server
		pDialog.show();
		getCategoryFromServer();


		edtSort = (EditText) findViewById(R.id.edt_inv_no);
		edtName=(EditText)findViewById(R.id.edt_name);
		btnApprove=(Button)findViewById(R.id.btn_approve);
		btnReject=(Button)findViewById(R.id.btn_reject);
		spinIncharge=(Spinner)findViewById(R.id.spin_client);
		spinParent=(Spinner)findViewById(R.id.spin_parent);
		spinType=(Spinner)findViewById(R.id.spin_typ);
		// The type options are fixed; each row uses the same text for id and name, so "Zone>>Zone"
		// yields the id "Zone".
		arrType.add(SELECT_TYPE);
		arrType.add("Head>>Head");
		arrType.add("Zone>>Zone");
		arrType.add("Place>>Place");
		hashType.put("Head", "Head");
		hashType.put("Zone", "Zone");
		hashType.put("Place", "Place");
		spinType.setAdapter(new BaseAda(this,arrType));
		spinIncharge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {

					// StringTokenizer treats each '>' as a delimiter, so the first token is the
					// id, e.g. "12>>North" gives "12".
					String strIncharge = arrIncharge.get(arg2);
					if (strIncharge.contentEquals(SELECT_INCHARGE)) {
						strClient = null;
					} else {
						StringTokenizer token = new StringTokenizer(strIncharge, ">>");
						strClient = token.nextToken();
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		spinParent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {

				String strParentS = arrParent.get(arg2);
				if (strParentS.contentEquals(SELECT_PARENT)) {
					strParent = null;
				} else {
					StringTokenizer token = new StringTokenizer(strParentS, ">>");
					strParent = token.nextToken();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				// Ignoring selections not preceded by a touch keeps the initial adapter selection
				// and setData's setSelection from clearing strType or rebuilding the parent list.
				if (boolVal) {
					String strTyp = arrType.get(arg2);
					if (strTyp.contentEquals(SELECT_TYPE)) {
						strType = null;
					} else {
						StringTokenizer token = new StringTokenizer(strTyp, ">>");
						strType = token.nextToken();
					}
					// Reset parent
					resetParent();
					boolVal = false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Returning false lets the spinner still handle the touch and open normally.
		spinType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					boolVal = true;
				}
				return false;
			}
		});

		scrollView = (ScrollView) findViewById(R.id.scroll);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						C_9999_52_Session.check();
						session.setContext(context);

					}
				});
		btnNone = (Button)findViewById(R.id.btnSample);
		cSubmit = (Button) findViewById(R.id.mBtnSubmit);
		cSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				C_9999_52_Session.check();
				session.setContext(context);
				String strGenName = edtName.getText().toString();
				int flag = 0;
				// Both save and submit require an incharge, a parent, a non-empty sort value and a
				// name before anything is sent.
				if (strClient != null
						&& edtSort.getText().toString().length() > 0
						&& strParent != null
						&& strGenName != null && strGenName.length() > 0) {
					flag = 1;
				}
				if (flag == 1) {
					// Marks this as a submit, so processResponse answers a successful create or
					// update with message 3 and a follow-up submit request.
					boolsave = false;
					if (serviceManager.haveNetworkConnection(C_4050_51_Area.this)) {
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
				String strGenName = edtName.getText().toString();
				int flag = 0;
				if (strClient != null
						&& edtSort.getText().toString().length() > 0
						&& strParent != null
						&& strGenName != null && strGenName.length() > 0) {
					flag = 1;
				}
				if (flag == 1) {
					// Marks this as a plain save, ending with a success dialog that closes the
					// screen.
					boolsave = true;
					if (serviceManager.haveNetworkConnection(C_4050_51_Area.this)) {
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

		txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
		layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
		edtDesc = (EditText) findViewById(R.id.mEditRemark);

		edtSort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Handles both the IME Done action and a hardware Enter key press, and returns
				// true so the editor does not act on the key itself.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_DOWN)) {
					if (v != null) {
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput flips the soft keyboard's visibility rather than always
						// hiding it.
						in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					}
					return true;
				}
				return false;
			}
		});

		// "add" hides the reference number; "edit" keeps fields editable; any other value makes
		// the form read-only, with "view" hiding the action buttons and every remaining value
		// treated as approval mode.
		strOption = intent.getStringExtra(OPTION);
		if (strOption.contentEquals(ADD)) {
			layRefNo.setVisibility(View.GONE);
			txtGenName.setText("Area (New)");
		} else {
			String strRefNo = intent.getStringExtra(REF_NO);
			// The reference number is formatted by the common utils from the are_id extra.
			txtRefNo.setText(commonUtils.getRefNo(strRefNo));
			layRefNo.setVisibility(View.VISIBLE);
			if (strOption.contentEquals(EDIT)) {
				txtGenName.setText("Area (Edit)");
			} else {
				edtDesc.setEnabled(false);
				edtSort.setEnabled(false);
				edtName.setEnabled(false);
				spinIncharge.setEnabled(false);
				spinType.setEnabled(false);
				spinParent.setEnabled(false);
				if (strOption.contentEquals(VIEW)) {
					txtGenName.setText("Area (View)");
					cSave.setVisibility(View.INVISIBLE);
					cSubmit.setVisibility(View.GONE);
					btnNone.setVisibility(View.INVISIBLE);
				} else {
					txtGenName.setText("Area-Approval (View)");
					strAppBatchid=intent.getStringExtra(REF_NO);
					// Approval mode swaps save and submit for the approve and reject buttons.
					cSave.setVisibility(View.GONE);
					cSubmit.setVisibility(View.GONE);
					btnNone.setVisibility(View.GONE);
					btnApprove.setVisibility(View.VISIBLE);
					btnReject.setVisibility(View.VISIBLE);
				}
			}
		}


		// Approve and reject send only the record id, keyed as are_id, and are answered by
		// messages 15 and 16.
		btnApprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				if (serviceManager.haveNetworkConnection(C_4050_51_Area.this)) {
					JSONObject ob = new JSONObject();
					try {
						showProgressDialog();
						ob.put("are_id", strAppBatchid);
						serviceManager.syncProcess(
								consumer,
								SERVICE_APPROVE,
								"RRR",
								C_9999_60_Service_Manager.CREDENTIALS.toString(),
								ob.toString(), Request.Method.GET);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDialog("Network is not available", 0);
				}
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				if (serviceManager.haveNetworkConnection(C_4050_51_Area.this)) {
					JSONObject ob = new JSONObject();
					try {
						showProgressDialog();
						ob.put("are_id", strAppBatchid);
						serviceManager.syncProcess(
								consumer,
								SERVICE_REJECT,
								"RRR",
								C_9999_60_Service_Manager.CREDENTIALS.toString(),
								ob.toString(), Request.Method.GET);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDialog("Network is not available", 0);
				}
			}
		});
	}

	/**
	 * Rebuilds the parent rows and map from the stored parent array for the current strType and
	 * installs a fresh adapter.
	 */
	private void resetParent() {
		arrParent = convertArrayParent(parentJsonArray, SELECT_PARENT, strType);
		hashParent = convertHashParent(parentJsonArray, strType);
		spinParent.setAdapter(new BaseAda(C_4050_51_Area.this, arrParent));

	}
	// Create or update data at server side
	private void sendData() {
		JSONObject ob = new JSONObject();
		try {
			ob.put(ARE_SORT, edtSort.getText().toString());
			ob.put(ARE_NAME, edtName.getText().toString());
			ob.put(ARE_INCHARGE, strClient);
			ob.put(ARE_PARENT, strParent);
			ob.put(ARE_TYPE,strType);
			ob.put(ARE_DESC, edtDesc.getText().toString());
			// Only the "Place" type is sent as an end node ("Y"); "Head" and "Zone" send "N".
			if(strType.contentEquals("Place")){
				ob.put(ARE_END_NODE, "Y");
			}else{
				ob.put(ARE_END_NODE, "N");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// strOption is switched from add to edit after a successful create, so a second save after
		// a create goes to the update branch.
		if (strOption.contentEquals(ADD)) {
			pDialog.show();
			serviceManager.syncProcessPOST(context,
					consumer, SERVICE_CREATE, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(),
					ob.toString(), new HashMap<String, String>());
		} else {

			pDialog.show();
			try {
				// REF_NO and BATCH_ID share the key "are_id", so the update carries the id passed
				// in by the caller or stored after a create.
				ob.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			serviceManager.syncProcessPOST(context,
					consumer, SERVICE_UPDATE, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(),
					ob.toString(), new HashMap<String, String>());
		}
	}
	/**
	 * Runs on the thread that built the activity; processResponse posts numeric codes here so
	 * dialogs and views change only inside handleMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				pDialog.dismiss();
				showDialog("No response", 0);

			} else if (msg.what == 1) {
				pDialog.dismiss();
				String alertMessage = "Area Record\n Area has been saved successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId);
				showDialog(alertMessage, 1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
				showDialog("Area data not saved", 0);

			}  else if (msg.what == 3) {

				// Code 3 keeps the progress dialog open and sends the submit request, whose reply
				// arrives as code 4 or 5.
				sendSubmitRequest();
			} else if (msg.what == 4) {

				pDialog.dismiss();
				String alertMessage = "Area Record\n Area has been submited successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId);
				showDialog(alertMessage, 1);

			} else if (msg.what == 5) {

				pDialog.dismiss();
				showDialog("Area data not submited", 0);

			} else if (msg.what == 10) {
				setData();

			} else if (msg.what == 11) {

				pDialog.dismiss();
				String alertMessage = "Area Record\n Area has been updated successfully with Ref. No:"
						+ commonUtils.getRefNo(StrBatchId);

				showDialog(alertMessage, 1);
			}
			else if (msg.what == 13) {
				// Parent list received (206035)
				// Reset parent list
				resetParent();
				// Get Client List
				getClientList();
				pDialog.dismiss();
			} else if (msg.what == 20) {
				// Incharge list received (206043)
				arrIncharge = convertArray(inchargeJsonArray, SELECT_INCHARGE);
				// Incharge rows are two-element arrays of id and name.
				hashIncharge = converthash(inchargeJsonArray);
				spinIncharge.setAdapter(new BaseAda(C_4050_51_Area.this,
						arrIncharge));
				// Loading the record only after both lists exist lets setData find the saved ids
				// in the spinner lists.
				getDetails();
				pDialog.dismiss();
			}
			else if (msg.what == 15) {
				pDialog.dismiss();
				String alertMessage = "Area Record\n Area has been approved successfully with Ref. No:"
						+ commonUtils.getRefNo(strAppBatchid);
				showDialog(alertMessage, 1);
			}
			else if (msg.what == 16) {
				pDialog.dismiss();
				String alertMessage = "Area Record\n Area has been rejected successfully with Ref. No:"
						+ commonUtils.getRefNo(strAppBatchid);
				showDialog(alertMessage, 1);
			} else if(msg.what == 18) {
				pDialog.dismiss();
			}
			else if (msg.what == 99) {
				// Bad request Invalid Data
				pDialog.dismiss();
				// Code 99 carries the server's error text in its bundle under "error".
				Bundle b = msg.getData();
				String rMessage = b.getString("error");
				showDialog(rMessage, 0);
			}
		}
	};
	// Service Implementation
	@Override
	public void processResponse(JSONObject response, String key) {
		// A status of "00" routes by key to a success code; "01" turns list replies into empty
		// arrays so the lookup chain still continues, and gives code 0 for other keys; "02"
		// forwards the server's error text.
		if (response != null) {
			try {
				String status = response.getString("status");
				if (status.contentEquals("00")) {
					// Submit

					if (key.contentEquals(SERVICE_CREATE)) {
						// Material created
						jsonObject = response.getJSONObject("result");
						StrBatchId = jsonObject.getString("are_id");
						// The record now exists; a retry updates it by its are_id.
						intent.putExtra(BATCH_ID, StrBatchId);
						// The message code depends on boolsave: 1 ends with a saved dialog, 3 goes
						// on to submit.
						strOption = EDIT;
						if (boolsave == true) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(3);
						}
					} else if (key.contentEquals(SERVICE_UPDATE)) {

						// Material Updated
						jsonObject = response.getJSONObject("result");
						StrBatchId = jsonObject.getString("are_id");
						if (boolsave == true) {
							handler.sendEmptyMessage(11);
						} else {
							handler.sendEmptyMessage(3);
						}
					} else if (key.contentEquals(SERVICE_SUBMIT)) {
						handler.sendEmptyMessage(4);
					} else if (key.contentEquals(SERVICE_LIST_CATEGORY)) {
						parentJsonArray = response.getJSONArray("result");
						handler.sendEmptyMessage(13);
					}
					else if (key.contentEquals(SERVICE_CLIENT_LIST)) {
						inchargeJsonArray = response.getJSONArray("result");
						handler.sendEmptyMessage(20);
					}else if(key.contentEquals(SERVICE_VIEW))
					{
						viewResult = response.getJSONObject("result");
						handler.sendEmptyMessage(10);
					}else if(key.contentEquals(SERVICE_APPROVE)){
						handler.sendEmptyMessage(15);
					}
					else if(key.contentEquals(SERVICE_REJECT)){
						handler.sendEmptyMessage(16);
					}
				} else if (status.contentEquals("01")) {
					if (key.contentEquals(SERVICE_LIST_CATEGORY)) {
						parentJsonArray = new JSONArray();
						handler.sendEmptyMessage(13);
					}
					else if (key.contentEquals(SERVICE_CLIENT_LIST)) {
						inchargeJsonArray = new JSONArray();
						handler.sendEmptyMessage(20);
					}
					else {
						handler.sendEmptyMessage(0);
					}
				} else if (status.contentEquals("02")) {
					String rMessage = response.getString("error");
					Bundle b = new Bundle();
					b.putString("error", rMessage);
					Message msg = new Message();
					msg.what = 99;
					msg.setData(b);
					handler.sendMessage(msg);

				} else {
					if (key.contentEquals(SERVICE_SUBMIT)) {
						handler.sendEmptyMessage(5);
					}
					else if (key.contentEquals(SERVICE_CREATE)||key.contentEquals(SERVICE_UPDATE)) {
						handler.sendEmptyMessage(2);
					}
					else {
						handler.sendEmptyMessage(0);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void imageResponse(String fileType, String filePath) {

		// Picks a MIME type from fileType and asks the system for a viewer; an unmatched fileType
		// leaves the intent without data.
		Log.e("path", filePath);
		File file = new File(filePath);
		// Open the file with a matching viewer
		Intent newIntent = new Intent();
		newIntent.setAction(android.content.Intent.ACTION_VIEW);
		if (fileType.contentEquals("image")) {
			newIntent.setDataAndType(Uri.fromFile(file), "image/*");
		} else if (fileType.contentEquals("pdf")) {
			newIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		} else if (fileType.contentEquals("doc")) {
			newIntent.setDataAndType(Uri.fromFile(file), "application/msword");
		} else if (fileType.contentEquals("video")) {
			newIntent.setDataAndType(Uri.fromFile(file), "video/*");
		} else if (fileType.contentEquals("audio")) {
			newIntent.setDataAndType(Uri.fromFile(file), "audio/x-wav");
		}
		try {
			startActivity(newIntent);
			handler.sendEmptyMessage(19);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					"Sorry, couldn't find anything to open " + file.getName(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Set Previous Data
	private int setData() {
		try {
			edtDesc.setText(viewResult.getString(ARE_DESC));
			edtSort.setText(viewResult.getString(ARE_SORT));
			edtName.setText(viewResult.getString(ARE_NAME));
			strClient = viewResult.getString(ARE_INCHARGE);
			strType = viewResult.getString(ARE_TYPE);
			strParent = viewResult.getString(ARE_PARENT);

			// For example, strType "Zone" gives "Zone>>Zone", which is index 2 in arrType; an id
			// missing from a map gives a key such as "7>>null" and index -1.
			int ty = arrType.indexOf(strType+">>"+hashType.get(strType));
			spinType.setSelection(ty);

			String strIncharge = strClient+">>"+hashIncharge.get(strClient);
			int catIndex = arrIncharge.indexOf(strIncharge);
			spinIncharge.setSelection(catIndex);


			// The parent list must be rebuilt for the loaded type before a saved parent can be
			// found in it.
			arrParent = convertArrayParent(parentJsonArray, SELECT_PARENT, strType);
			hashParent = convertHashParent(parentJsonArray, strType);
			spinParent.setAdapter(new BaseAda(C_4050_51_Area.this, arrParent));
			String strParent1 = strParent+">>"+hashParent.get(strParent);
			int catIndex1 = arrParent.indexOf(strParent1);
			spinParent.setSelection(catIndex1);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Turns [id, name] rows into "id>>name" strings, adding the placeholder first only when there
	 * are at least two rows; with one row that row is the only entry and is selected by default.
	 * Rows that fail to parse are skipped.
	 */
	private ArrayList<String> convertArray(JSONArray jArr, String strData) {
		ArrayList<String> arr = new ArrayList<String>();
		if (jArr.length() > 1) {
			arr.add(strData);
		}
		for (int i = 0; i < jArr.length(); i++) {
			JSONArray jRow;
			try {
				jRow = jArr.getJSONArray(i);
				arr.add(jRow.getString(0)+">>"+jRow.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("Hashvalues", arr.toString());
		return arr;
	}
	// Convert HashMap
	private HashMap<String, String> converthash(JSONArray jArr) {
		HashMap<String, String> hash = new HashMap<String, String>();
		for (int i = 0; i < jArr.length(); i++) {
			JSONArray jRow;
			try {
				jRow = jArr.getJSONArray(i);
				hash.put(jRow.getString(0), jRow.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("Hashvalues", hash.toString());
		return hash;
	}

	/**
	 * Parent rows are [type, id, name]. Type "Head" gets the single row "NA>>NA"; "Zone" lists the
	 * placeholder plus Head rows; "Place" lists the placeholder plus Zone rows; no type gives only
	 * the placeholder.
	 */
	private ArrayList<String> convertArrayParent(JSONArray jArr, String strData, String strType) {
		ArrayList<String> arr = new ArrayList<String>();
		if(strType == null || strType.contentEquals(SELECT_TYPE)) {
			arr.add(strData);
		} else if(strType.contentEquals("Head")) {
			arr.add("NA>>NA");
		} else {
			arr.add(strData);
			for (int i = 0; jArr != null && i < jArr.length(); i++) {
				JSONArray jRow;
				try {
					jRow = jArr.getJSONArray(i);
					String strRowType = jRow.getString(0);
					if(strType.contentEquals("Zone")
							&& strRowType.contentEquals("Head")) {
						arr.add(jRow.getString(1)+">>"+jRow.getString(2));
					} else if(strType.contentEquals("Place")
							&& strRowType.contentEquals("Zone")) {
						arr.add(jRow.getString(1)+">>"+jRow.getString(2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("Hashvalues", arr.toString());
		return arr;
	}

	// Convert HashMap
	private HashMap<String, String> convertHashParent(JSONArray jArr, String strType) {
		HashMap<String, String> hash = new HashMap<String, String>();
		if(strType == null || strType.contentEquals(SELECT_TYPE)) {
			// No parent for an unselected type
		} else if(strType.contentEquals("Head")) {
			hash.put("NA", "NA");
		} else {
			for (int i = 0; jArr != null && i < jArr.length(); i++) {
				JSONArray jRow;
				try {
					jRow = jArr.getJSONArray(i);
					String strRowType = jRow.getString(0);
					if(strType.contentEquals("Zone")
							&& strRowType.contentEquals("Head")) {
						hash.put(jRow.getString(1), jRow.getString(2));
					} else if(strType.contentEquals("Place")
							&& strRowType.contentEquals("Zone")) {
						hash.put(jRow.getString(1), jRow.getString(2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("Hashvalues", hash.toString());
		return hash;
	}

	/**
	 * Sends the last create or update result object to the submit service; it must run only after
	 * one of those has succeeded.
	 */
	private void sendSubmitRequest() {
		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				jsonObject.toString(), Request.Method.GET);
	}

	// Show Progress Dialog
	private void showProgressDialog()
	{
		if(!pDialog.isShowing())
			pDialog.show();
	}

	private void hideProgressDialog()
	{
		if(pDialog.isShowing())
			pDialog.hide();
	}

	@SuppressWarnings("deprecation")
	public static int getWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		int width = 0;
		if (android.os.Build.VERSION.SDK_INT > 12) {
			Point point = new Point();
			d.getSize(point);
			width = point.x;
		} else {
			width = d.getWidth();
		}
		return width;
	}

	@SuppressWarnings("deprecation")
	public static int getHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		int height = 0;
		if (android.os.Build.VERSION.SDK_INT > 12) {
			Point point = new Point();
			d.getSize(point);
			height = point.y;
		} else {
			height = d.getHeight();
		}
		return height;
	}

	/**
	 * Sends a GET with no body; the reply is handled as SERVICE_LIST_CATEGORY in processResponse.
	 */
	private int getCategoryFromServer(){
		serviceManager.syncProcess(consumer, SERVICE_LIST_CATEGORY, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				null, Request.Method.GET);

		return 0;
	}

	// Call 206043 service
	private int getClientList() {
		serviceManager.syncProcess(consumer,
				SERVICE_CLIENT_LIST, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				null, Request.Method.GET);

		return 0;
	}
	/**
	 * Only modes with an existing record load it; the request carries the are_id extra, and a "00"
	 * reply stores the result and posts code 10.
	 */
	private void getDetails() {

		if (strOption.contentEquals(VIEW)||strOption.contentEquals(EDIT)||strOption.contentEquals(APPROVE)) {
			String strRef = intent.getStringExtra(REF_NO);
			JSONObject ob = new JSONObject();
			try {
				ob.put(BATCH_ID, strRef);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(),
					ob.toString(), Request.Method.GET);
		}
	}
	/**
	 * A non-cancelable dialog with one Ok button; flag 1 also finishes the activity when Ok is
	 * pressed, which every success message uses.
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
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Returns the position of the first map containing itemName among its values, or -1 when none
	 * does.
	 */
	public static int getIndexOfValue(String itemName, ArrayList<HashMap<String, String>> hash) {
		int i = 0;
		for (HashMap<String, String> hash1 : hash) {
			if (hash1.containsValue(itemName))
				return i;
			else
				i++;
		}
		return -1;
	}

	/**
	 * The pattern allows up to one digit fewer than each count before and after an optional dot,
	 * e.g. (5, 2) allows up to 4 leading digits and 1 decimal digit. filter tests the field's
	 * current text and returns "" to drop the typed input when that text does not match, or null
	 * to accept it.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			Matcher matcher=mPattern.matcher(dest);
			if(!matcher.matches())
				return "";
			return null;
		}

	}

	public interface ClickListener {
		void onClick(View view, int position);
	}

	/**
	 * Spinner adapter over "id>>name" strings; it keeps the caller's list rather than a copy.
	 */
	class BaseAda extends BaseAdapter {
		private  Context context;
		private  ArrayList<String> arr;
		LayoutInflater inflater;

		public BaseAda(Context context2,ArrayList<String> arr2) {
			context=context2;
			arr = new ArrayList<String>();
			arr = arr2;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position rather than the row string; the listeners read rows from their
			// own lists by position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v1 = arg1;
			if (v1 == null) {
				v1 = inflater.inflate(R.layout.spinner_item, arg2, false);
			}
			TextView tvBank = (TextView) v1.findViewById(R.id.text1);
			String strSpin = arr.get(arg0);
			// Shows only the part after ">>", e.g. "12>>North" shows "North"; a placeholder
			// without ">>" is shown as it is.
			if(strSpin.contains(">>")) {
				StringTokenizer token = new StringTokenizer(strSpin, ">>");
				token.nextToken();
				strSpin = token.nextToken();
			}
			tvBank.setText(strSpin);
			return v1;
		}

	}
}
