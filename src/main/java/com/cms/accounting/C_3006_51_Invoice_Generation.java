/*
 * Android screen for invoice generation. It collects a payment-from account, a payment date, a
 * project, a supplier and a due date, then posts them to a server service to generate records, or
 * in edit mode to update one. In view and approve modes it shows a stored record read-only and
 * offers Approve and Reject. Server replies come into processResponse, which turns each service
 * code and status into a numbered message for the main-thread handler; the handler makes the UI
 * changes and starts the next request. On start the lists load in a fixed chain (payment accounts,
 * then projects, then suppliers), and only then is the stored record fetched and its ids matched
 * to spinner entries of the form id>>name.
 */
package com.cms.accounting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultProcess so the service manager can hand replies back through processResponse;
 * consumer is set to this activity in onCreate and passed with every request.
 */
public class C_3006_51_Invoice_Generation extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess
{
	TextView cAddDetail;
	LinearLayout rowsLayout;
	boolean isClickFormList = false;
	String projectValue = "", vendorValue = "", contractValue = "", descValue = "";
	Map descriptionMap = new HashMap();
	C_9999_52_Session session;
	HashMap<String, String> hashImg;

	/**
	 * Values compared with the option extra: ADD hides the reference number row, EDIT turns
	 * Generate into an update, and VIEW and APPROVE lock the inputs.
	 */
	private static final String ADD = "add";
	public static final String VIEW = "view";
	private static final String EDIT = "edit";
	public static final String APPROVE = "approve";
	/**
	 * Key used both for the intent extra carrying the record id and for the id field in view,
	 * update, approve and reject request bodies.
	 */
	private static final String BATCH_ID = "led_jrnl_id";
	/**
	 * Set to the file operation code when message 16 sends a temporary-file delete request.
	 */
	String OPR;

	private String strOption;
	private Intent intent;
	private Button btnApprove;
	private Button btnReject;
	Context context;
	ImageView imgPaymntDt;
	EditText edtPaymnt_Dt;
	ImageView imgDueDt;
	EditText edtDue_Date;
	Spinner mSpinnerPaymentFrom, mSpinnerProjectName, mSpinnerSupplierName;
	ArrayAdapter<String> adapterContractNumber;
	ArrayAdapter<String> adapterVendorNumber;
	TextView messageText = null;
	ScrollView scrollView;
	boolean isImageAdded = false;
	public Button bGenerate;
	public Button bExit;
	C_9999_57_Common_Utils commonUtils;
	private JSONObject jsonObject;
	private ProgressDialog pDialog;
	private HashMap<String, String> hashMapImgUrl;
	int contractSpinnerPosition;
	private int roleI;
	private String strComAmt;
	private String strAllAmt;
	private String strConAmt;
	private JSONObject jsonArray;
	private int intImgId;
	private String strProjectID;
	private String strVendorID;
	private String userChoosenTask;
	String mCurrentPhotoPath;
	String path;
	/**
	 * Formats a number with at least one integer digit and exactly two decimals, so 5 becomes 5.00
	 * and 1234.5 becomes 1234.50.
	 */
	NumberFormat formatter = new DecimalFormat("#0.00");
	private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
	/**
	 * Decides what a successful SERVICE_GENERATE_PAYMENT reply does: true shows the created
	 * message (1), false goes on to the submit request (3).
	 */
	private boolean boolsave = true;
	/**
	 * Both this and strBatchId are set from the same led_jrnl_id extra outside ADD mode. This one
	 * goes into approve and reject requests and their reference number. strBatchId is used for
	 * updates and for the submitted and updated messages.
	 */
	private String strAppBatchid;
	private Uri uriImgCapture;
	private String strBatchId;
	/* Service code for list of Projects descriptions */
	public static final String SERVICE_LIST_PROJECT = "206001";
	/**
	 * Codes passed to syncProcess to pick a server service; processResponse dispatches on the same
	 * code. SERVICE_LIST_PROJECT and SERVICE_LIST_PROJECT_NAME hold the same value, so
	 * project-list replies are matched by the SERVICE_LIST_PROJECT_NAME branch.
	 */
	public static final String SERVICE_GENERATE_PAYMENT = "300601";
	public static final String SERVICE_LIST_PAYMENT_FROM = "206030";
	public final static String SERVICE_SUBMIT = "300619";
	public final static String SERVICE_LIST_PROJECT_NAME = "206001";
	public final static String SERVICE_LIST_SUPPLIER_NAME = "206008";
	public final static String SERVICE_APPROVE = "300620";
	public final static String SERVICE_CREATE = "300301";
	public final static String SERVICE_UPDATE = "300604";
	public final static String SERVICE_REJECT = "300624";
	public final static String SERVICE_VIEW = "300610";
	public static final String SERVICE_LIST_VENDOR = "206003";
	public static final String SERVICE_REQ_FILE = "208002";
	/**
	 * Reset to zero by the three list fetchers before each request.
	 */
	private int i = 0, j = 0, k = 0;
	/**
	 * Placeholder first entry of the payment list; selecting it sets strPaymentFrom back to null,
	 * which blocks Generate.
	 */
	private String SELECT_PAYMENT = "Select Payment";
	/**
	 * Placeholders for the project and supplier spinners; convertArray always lists them first,
	 * and selecting one sends the literal All.
	 */
	private String SELECT_PROJECT = "All";
	private String SELECT_SUPPLIER = "All";
	/**
	 * Id of the chosen payment account, or null while none is chosen; Generate refuses to send a
	 * request while it is null.
	 */
	private String strPaymentFrom = null;
	/**
	 * JSON keys used both in the generate and update request bodies and when setData reads the
	 * stored record back.
	 */
	public static final String PAYMENT_FROM = "cash_acc";
	public static final String PAYMENT_DATE = "acc_dt";
	public static final String PROJECT_NAME = "prj_id";
	public static final String SUPPLIER_NAME = "acc_id";
	public static final String DUE_DATE = "due_dt";
	public static final String OPTION = "option";
	/**
	 * Holds the id part of the selected project entry, or All.
	 */
	private String strProjectName = "All";
	private String strSupplierName = "All";
	private CharSequence[] items = null;
	private int ii = 0, jj = 0, check = 0;
	/**
	 * Each flag is set by a touch-down on its spinner and cleared by that spinner's selection
	 * listener. Only a selection that follows a user touch clears the matching hashSelectedItem
	 * list; selections made through setAdapter or setSelection leave the flag false.
	 */
	private boolean boolproduct = false, boolproduct1 = false, boolproduct2 = false;
	private JSONArray paymentJsonArray, projectJsonArray;


	/**
	 * Selected item maps, cleared when the user changes the payment spinner and read by
	 * convertArray(JSONArray).
	 */
	private ArrayList<HashMap<String, String>> hashSelectedItem;
	String DOC = "";

	private ArrayList<String> arrProject;
	private ArrayList<String> arrProject1;
	private ArrayList<String> arrProject2;

	private ArrayList<HashMap<String, String>> hashSelectedItem1;
	private ArrayList<HashMap<String, String>> hashSelectedItem2;
	private HashMap<String, String> hashProject;
	private HashMap<String, String> hashProject1;
	private HashMap<String, String> hashProject2;

	private JSONArray projectNameJsonArray;
	private JSONArray supplierJsonArray;
	private JSONArray vendorJsonArray;
	private HashMap<String, String> hashVendor;
	private ArrayList<String> arrVendor;
	/**
	 * Result object of the SERVICE_VIEW reply, read by setData.
	 */
	private JSONObject viewResult;

	private C_9999_60_Service_Manager.IResultProcess consumer;

	private C_9999_60_Service_Manager serviceManager;
	/**
	 * Built with the no-argument Handler constructor during activity construction, so messages run
	 * on the main thread's looper. Codes: 0 no or unreadable reply, 1-5 save and submit results,
	 * 6-8 the list-loading chain, 10 record loaded, 11-13 update, approve and reject done, 15
	 * silent dismiss, 16 temporary file delete, 99 server error text.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				pDialog.dismiss();
				showDialog("No response", 0);
			}
			else if (msg.what == 1)
			{
				pDialog.dismiss();
				String message;
				message = "Invoice Generation Record\n Invoice Generation has been created successfully";

				showDialog(message, 1);

			}
			else if (msg.what == 2)
			{
				pDialog.dismiss();
				String message = "Invoice Generation data not saved";
				showDialog(message, 0);
			}
			else if (msg.what == 3)
			{
				// Reached only when a generate reply arrives with boolsave false; the progress
				// dialog stays up through the submit round trip.
				sendSubmitRequest();
			}
			else if (msg.what == 4)
			{
				pDialog.dismiss();
				String refNo = "";
				refNo = commonUtils.getRefNo(strBatchId);
				String message = "Invoice Generation Record\n Invoice Generation has been submitted successfully with Ref No:" + refNo;
				showDialog(message, 1);

			}
			else if (msg.what == 5)
			{
				pDialog.dismiss();
				String message = "Invoice Generation data not submited";
				showDialog(message, 0);
			}
			else if (msg.what == 6)
			{
				// First step of the load chain: the payment rows become spinner entries plus an
				// id-to-name map, then the project list is requested. Example: rows [5, Bank] and
				// [6, Cash] give the entries Select Payment, 5>>Bank and 6>>Cash.
				arrProject = convertArray(paymentJsonArray, SELECT_PAYMENT);
				hashProject = converthash(paymentJsonArray);
				setSpinner();
				getProjectFromServer();
			}
			else if (msg.what == 7)
			{
				// Second step: project entries always begin with All, then the supplier list is
				// requested.
				arrProject1 = convertArray(projectNameJsonArray, SELECT_PROJECT);
				hashProject1 = converthash(projectNameJsonArray);
				setSpinner1();
				getSupplierFromServer();
			}
			else if (msg.what == 8)
			{

				// Last list step. The progress dialog closes here and is reopened by getDetails
				// when a stored record must be loaded.
				arrProject2 = convertArray(supplierJsonArray, SELECT_SUPPLIER);
				hashProject2 = converthash(supplierJsonArray);
				setSpinner2();
				pDialog.dismiss();
				// An existing invoice generation is loaded once the spinners are filled.
				getDetails();
			}
			else if (msg.what == 10)
			{
				pDialog.dismiss();
				// setData needs the three maps filled by messages 6-8 to rebuild the entry strings
				// it selects.
				setData();
			}
			else if (msg.what == 11)
			{
				pDialog.dismiss();
				String refNo = "";

				refNo = commonUtils.getRefNo(strBatchId);
				String message = "Invoice Generation Record\n Invoice Generation has been updated successfully with Ref No:" + refNo;
				showDialog(message, 1);
			}
			else if (msg.what == 12)
			{
				pDialog.dismiss();
				String refNo = "";
				// Approve and reject messages take their reference number from strAppBatchid, the
				// id the request was sent with.
				refNo = commonUtils.getRefNo(strAppBatchid);
				String message = "Invoice Generation Record\n Invoice Generation has been approved successfully with Ref No:" + refNo;
				showDialog(message, 1);
			}
			else if (msg.what == 13)
			{
				pDialog.dismiss();
				String refNo = "";
				refNo = commonUtils.getRefNo(strAppBatchid);
				String message = "Invoice Generation Record\n Invoice Generation has been rejected successfully with Ref No:" + refNo;
				showDialog(message, 1);
			}
			else if (msg.what == 15)
			{
				pDialog.dismiss();
			}
			else if (msg.what == 16)
			{
				pDialog.show();
				// Names the file stored in hashImg under the DOC key. The reply comes back under
				// SERVICE_REQ_FILE, which processResponse maps to message 15, so it only closes
				// the progress dialog.
				JSONObject tmpDel = new JSONObject();
				try
				{
					tmpDel.put(OPERATION, TEMP_DEL);
					tmpDel.put(FILE_NAME, hashImg.get(DOC));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				OPR = TEMP_DEL;
				serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", serviceManager.CREDENTIALS.toString(), tmpDel.toString(), Request.Method.GET);
			}
			else if (msg.what == 99)
			{
				pDialog.dismiss();
				// The server's error text arrives in the message bundle under the key error, put
				// there by the 02 branch of processResponse.
				Bundle res = msg.getData();
				String error = res.getString("error");
				showDialog(error, 0);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_generate);

		intent = getIntent();
		context = this;
		commonUtils = new C_9999_57_Common_Utils();
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		final TextView actionBarTitle = (TextView) findViewById(R.id.actionbartitle);
		actionBarTitle.setText("Invoice Generation (New)");

		hashImg = new HashMap<>();
		hashMapImgUrl = new HashMap<>();
		hashProject1 = new HashMap<>();
		arrProject1 = new ArrayList();

		hashProject2 = new HashMap<>();
		arrProject2 = new ArrayList();

		arrProject = new ArrayList();
		hashProject = new HashMap<>();

		arrVendor = new ArrayList<>();
		hashVendor = new HashMap<>();

		hashSelectedItem = new ArrayList<>();
		hashSelectedItem1 = new ArrayList<>();
		hashSelectedItem2 = new ArrayList<>();

		// Not cancelable, so only the handler branches close it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);

		// consumer is this activity, so every reply comes back through processResponse.
		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;

		jsonArray = new JSONObject();
		session = C_9999_52_Session.getInstance();
		session.check();
		session.setContext(context);

		// Stays up through the whole list-loading chain until message 8 or an error branch closes
		// it.
		pDialog.show();
		scrollView = (ScrollView) findViewById(R.id.scroll);
		txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
		layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
		edtPaymnt_Dt = (EditText) findViewById(R.id.edtPymtdate);
		// New records start with today's date in yyyy-MM-dd form.
		edtPaymnt_Dt.setText(getCurrentDate());
		edtDue_Date = (EditText) findViewById(R.id.edtDuedate);
		imgPaymntDt = (ImageView) findViewById(R.id.edtPicPymtdate);
		imgDueDt = (ImageView) findViewById(R.id.edtimgDuedt);
		rowsLayout = (LinearLayout) findViewById(R.id.recyclerview1);
		bExit = (Button) findViewById(R.id.btnClose);
		bGenerate = (Button) findViewById(R.id.btnGenerate);
		mSpinnerPaymentFrom = (Spinner) findViewById(R.id.mSpinnerPaymentfrom);
		mSpinnerProjectName = (Spinner) findViewById(R.id.mSpinnerProjectName);
		mSpinnerSupplierName = (Spinner) findViewById(R.id.mSpinnerSupplierName);

		actionBarTitle.setText("Invoice Generation (New)");

		// The list screens open an existing invoice generation with option edit, view or approve
		// and its led_jrnl_id; the record is loaded by getDetails once the spinners are filled.
		strOption = intent.getStringExtra(OPTION);
		btnApprove = (Button) findViewById(R.id.btn_approve);
		btnReject = (Button) findViewById(R.id.btn_reject);
		// The intent must carry option, since contentEquals is called on it here. ADD hides the
		// reference number row; every other option loads the record id and shows its reference
		// number.
		if (strOption.contentEquals(ADD))
		{
			layRefNo.setVisibility(View.GONE);
		}
		else
		{
			strBatchId = strAppBatchid = intent.getStringExtra(BATCH_ID);
			txtRefNo.setText(commonUtils.getRefNo(strBatchId));
			if (strOption.contentEquals(EDIT))
			{
				actionBarTitle.setText("Invoice Generation (Edit)");
				bGenerate.setText("Update");
			}
			else
			{
				// VIEW and APPROVE lock every input and hide Generate and the date icons, so the
				// loaded record can only be approved, rejected or closed.
				actionBarTitle.setText(strOption.contentEquals(VIEW) ? "Invoice Generation (View)" : "Invoice Generation-Approval (View)");
				mSpinnerPaymentFrom.setEnabled(false);
				mSpinnerProjectName.setEnabled(false);
				mSpinnerSupplierName.setEnabled(false);
				edtPaymnt_Dt.setEnabled(false);
				edtDue_Date.setEnabled(false);
				imgPaymntDt.setVisibility(View.GONE);
				imgDueDt.setVisibility(View.GONE);
				bGenerate.setVisibility(View.GONE);
				if (strOption.contentEquals(APPROVE))
				{
					btnApprove.setVisibility(View.VISIBLE);
					btnReject.setVisibility(View.VISIBLE);
				}
			}
		}
		// Approve and Reject send the invoice generation id to the matching service.
		View.OnClickListener approval = new View.OnClickListener()
		{
			// One listener serves both buttons: the clicked view's id picks the service, and the
			// body carries only strAppBatchid. A successful reply leads to message 12 or 13, whose
			// dialog closes the screen.
			@Override
			public void onClick(View v)
			{
				session.check();
				session.setContext(context);
				if (serviceManager.haveNetworkConnection(C_3006_51_Invoice_Generation.this))
				{
					JSONObject ob = new JSONObject();
					try
					{
						ob.put(BATCH_ID, strAppBatchid);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					pDialog.show();
					serviceManager.syncProcess(consumer, v.getId() == R.id.btn_approve ? SERVICE_APPROVE : SERVICE_REJECT, "RRR", serviceManager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
				}
				else
				{
					showDialog("Network is not available", 0);
				}
			}
		};
		btnApprove.setOnClickListener(approval);
		btnReject.setOnClickListener(approval);

		// Each scroll change runs session.check and setContext, the same pair that starts every
		// click handler here.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				session.check();
				session.setContext(context);
			}
		});


		// Starts the load chain; later requests are started from handler messages 6, 7 and 8.
		getPaymentFromServer();

		bGenerate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				session.check();
				session.setContext(context);

				// Only a payment account is required. Project and supplier default to All, and the
				// payment date is sent only when its field is not empty.
				if (strPaymentFrom != null)
				{
					String strDueDate = null;
					// An empty due date means no due date filter
					if (edtDue_Date.getText().toString().length() == 0)
					{
						strDueDate = "All";
					}
					else
					{
						strDueDate = edtDue_Date.getText().toString();
					}

					// Makes a successful generate reply show the created message (1) rather than
					// start a submit.
					boolsave = true;
					if (serviceManager.haveNetworkConnection(C_3006_51_Invoice_Generation.this))
					{

						JSONObject jsnobj = new JSONObject();
						try
						{
							if (strPaymentFrom != null)
							{
								jsnobj.put(PAYMENT_FROM, strPaymentFrom);
							}
							if (edtPaymnt_Dt.getText().toString().length() > 0)
							{

								jsnobj.put(PAYMENT_DATE, edtPaymnt_Dt.getText().toString());
							}
							jsnobj.put(PROJECT_NAME, strProjectName);
							jsnobj.put(SUPPLIER_NAME, strSupplierName);
							jsnobj.put(DUE_DATE, strDueDate);
							// Only an edit sends the record id, and the service code below then
							// switches to SERVICE_UPDATE, whose success becomes message 11.
							if (strOption.contentEquals(EDIT))
							{
								jsnobj.put(BATCH_ID, strBatchId);
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						pDialog.show();
						// Sent as a POST together with hashMapImgUrl; processResponse matches the
						// reply by the service code chosen here.
						serviceManager.syncProcessPOST(context, consumer, strOption.contentEquals(EDIT) ? SERVICE_UPDATE : SERVICE_GENERATE_PAYMENT, "RRR", serviceManager.CREDENTIALS.toString(), jsnobj.toString(), hashMapImgUrl);
					}
					else
					{
						showDialog("Network is not available", 0);
					}
				}
				else
				{
					if (strPaymentFrom == null)
					{
						showDialog("Select payment from", 0);
					}
					else
					{
						showDialog("Please provide complete data", 0);
					}
				}
			}
		});


		bExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				session.check();
				session.setContext(context);

				finish();

			}
		});

		// These first adapters wrap the empty lists created above. setSpinner, setSpinner1 and
		// setSpinner2 replace them once the lists arrive, because convertArray returns new list
		// objects.
		mSpinnerPaymentFrom.setAdapter(new BaseAda(this, arrProject));


		// Returns false so the spinner still handles the touch and opens its list.
		mSpinnerPaymentFrom.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					boolproduct = true;
				}
				return false;
			}
		});

		mSpinnerPaymentFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, final long id)
			{
				Log.e("boolproduct", boolproduct + " ");
				// Example: the entry 5>>Bank gives strPaymentFrom 5. StringTokenizer treats each >
				// as a delimiter character, so the first token is the text before the first >.
				String value = arrProject.get(pos);
				if (value.contentEquals(SELECT_PAYMENT))
				{
					strPaymentFrom = null;
				}
				else
				{
					final StringTokenizer defTokens = new StringTokenizer(value, ">>");
					strPaymentFrom = defTokens.nextToken();
				}

				if (boolproduct)
				{
					// The flag is reset after clearing, so the next programmatic selection leaves
					// the list alone.
					if (!(hashSelectedItem.isEmpty()) || !(hashSelectedItem == null) || !(hashSelectedItem.size() <= 0))
					{
						hashSelectedItem.clear();
					}
					boolproduct = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});


		mSpinnerProjectName.setAdapter(new BaseAda(this, arrProject1));


		mSpinnerProjectName.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					boolproduct1 = true;
				}
				return false;
			}
		});

		mSpinnerProjectName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, final long id)
			{
				Log.e("boolproduct1", boolproduct1 + " ");
				// Same id extraction as the payment spinner; the All entry keeps the literal All.
				String value = arrProject1.get(pos);
				if (value.contentEquals(SELECT_PROJECT))
				{
					strProjectName = "All";
				}
				else
				{
					final StringTokenizer defTokens = new StringTokenizer(value, ">>");
					strProjectName = defTokens.nextToken();
				}
				if (boolproduct1)
				{
					if (!hashSelectedItem1.isEmpty() || hashSelectedItem1 != null || hashSelectedItem1.size() > 0)
					{
						hashSelectedItem1.clear();
					}
					boolproduct1 = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});


		mSpinnerSupplierName.setAdapter(new BaseAda(this, arrProject2));


		mSpinnerSupplierName.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					boolproduct2 = true;
				}
				return false;
			}
		});

		mSpinnerSupplierName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, final long id)
			{
				Log.e("boolproduct2", boolproduct2 + " ");
				String value = arrProject2.get(pos);
				if (value.contentEquals(SELECT_SUPPLIER))
				{
					strSupplierName = "All";
				}
				else
				{
					final StringTokenizer defTokens = new StringTokenizer(value, ">>");
					strSupplierName = defTokens.nextToken();
				}
				if (boolproduct2)
				{
					if (!hashSelectedItem2.isEmpty() || hashSelectedItem2 != null || hashSelectedItem2.size() > 0)
					{
						hashSelectedItem2.clear();
					}
					boolproduct2 = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});


	}

	private EditText txtRefNo;
	private LinearLayout layRefNo;
	private String COPY = "copy";
	/**
	 * Operation value sent under OPERATION for the temporary file delete in message 16.
	 */
	private String TEMP_DEL = "tmpdel";

	/**
	 * Id of the view that last opened the date picker; showDate reads it to choose the field.
	 */
	int dateView;
	/**
	 * DatePicker reports months from 0. One is added here and showDate subtracts it again before
	 * setting the Calendar, so the third month arrives as 2, is passed as 3 and set back as 2.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3)
		{
			showDate(arg1, arg2 + 1, arg3);
		}

	};

	/**
	 * Records the calling view's id, then opens the Activity-managed dialog with id 100.
	 */
	public void showDatePickerDialog(View v)
	{
		dateView = v.getId();
		showDialog(100);
	}

	/**
	 * Returns a date picker for any id, starting at the current date. Activity creates a managed
	 * dialog once per id and reuses it, so later openings show the picker as it was last left.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, myDateListener, year, month, day);
	}

	/**
	 * Formats through commonUtils.getDateFormat. A picker opened from edtPicPymtdate fills the
	 * payment date; one opened from any other view fills the due date.
	 */
	private void showDate(int year, int month, int day)
	{
		Calendar cal = Calendar.getInstance();

		cal.set(year, month - 1, day);

		String formatedDate = commonUtils.getDateFormat(cal.getTime());

		if (dateView == R.id.edtPicPymtdate)
		{
			edtPaymnt_Dt.setText(formatedDate);
		}
		else
		{
			edtDue_Date.setText(formatedDate);
		}
	}


	/**
	 * setSpinner uses BaseAda while setSpinner1 and setSpinner2 use BaseAda1; both adapters render
	 * entries the same way.
	 */
	private void setSpinner()
	{
		mSpinnerPaymentFrom.setAdapter(new BaseAda(this, arrProject));
	}

	private void setSpinner1()
	{
		mSpinnerProjectName.setAdapter(new BaseAda1(this, arrProject1));
	}


	private void setSpinner2()
	{
		mSpinnerSupplierName.setAdapter(new BaseAda1(this, arrProject2));
	}

	/**
	 * Only stores reply data in fields and posts handler codes; the handler does the UI work.
	 * Status 00 means success, 01 an empty result and 02 an error with text. Any other status
	 * posts 15, and a null reply or any exception while reading, including a missing status, posts
	 * 0.
	 */
	@Override
	public void processResponse(JSONObject jsonObject, String service)
	{
		if (jsonObject != null)
		{
			try
			{
				String status = jsonObject.getString("status");
				if (status.contentEquals("00"))
				{
					// With boolsave true this shows the created message; with false it goes on to
					// the submit request through message 3.
					if (service.contentEquals(SERVICE_GENERATE_PAYMENT))
					{
						if (boolsave)
						{
							handler.sendEmptyMessage(1);
						}
						else
						{
							handler.sendEmptyMessage(3);
						}
					}
					else if (service.contentEquals(SERVICE_LIST_PAYMENT_FROM))
					{
						paymentJsonArray = jsonObject.getJSONArray("result");
						handler.sendEmptyMessage(6);
					}
					else if (service.contentEquals(SERVICE_LIST_PROJECT_NAME))
					{

						projectNameJsonArray = jsonObject.getJSONArray("result");
						handler.sendEmptyMessage(7);
					}
					else if (service.contentEquals(SERVICE_LIST_SUPPLIER_NAME))
					{
						supplierJsonArray = jsonObject.getJSONArray("result");
						handler.sendEmptyMessage(8);
					}
					else if (service.contentEquals(SERVICE_UPDATE))
					{
						handler.sendEmptyMessage(11);
					}
					else if (service.contentEquals(SERVICE_VIEW))
					{
						viewResult = jsonObject.getJSONObject("result");
						handler.sendEmptyMessage(10);
					}
					else if (service.contentEquals(SERVICE_APPROVE))
					{
						handler.sendEmptyMessage(12);
					}
					else if (service.contentEquals(SERVICE_REJECT))
					{
						handler.sendEmptyMessage(13);
					}
					else
					{
						handler.sendEmptyMessage(15);
					}
				}
				else if (status.contentEquals("01"))
				{
					// An empty list reply still gives an empty array and posts the same code, so
					// the chain moves on to the next list. Example: an empty payment list yields
					// no entries at all, since convertArray adds Select Payment only for two or
					// more rows. strPaymentFrom then stays null and Generate shows Select payment
					// from.
					if (service.contentEquals(SERVICE_LIST_PAYMENT_FROM))
					{
						paymentJsonArray = new JSONArray();
						handler.sendEmptyMessage(6);
					}
					else if (service.contentEquals(SERVICE_LIST_PROJECT_NAME))
					{
						projectNameJsonArray = new JSONArray();
						handler.sendEmptyMessage(7);
					}
					else if (service.contentEquals(SERVICE_LIST_SUPPLIER_NAME))
					{
						supplierJsonArray = new JSONArray();
						handler.sendEmptyMessage(8);
					}
					else
					{
						handler.sendEmptyMessage(15);
					}
				}
				else if (status.contentEquals("02"))
				{
					// The error text is handed over in a Bundle so message 99 can show it.
					String error = jsonObject.getString("error");
					Bundle b = new Bundle();
					b.putString("error", error);
					Message m = new Message();
					m.what = 99;
					m.setData(b);
					handler.sendMessage(m);
				}
				else
				{
					handler.sendEmptyMessage(15);
				}

			}
			catch (Exception e)
			{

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
	 * Reads the stored record into the fields and selects the matching spinner entries. A missing
	 * key throws JSONException, which is printed, and the fields after it stay as they were.
	 */
	private void setData()
	{
		try
		{
			strPaymentFrom = viewResult.getString(PAYMENT_FROM);

			// Spinner entries are looked up by the full "id>>name" string rebuilt from the
			// id-to-name map (a stored "All" selects the "All" entry); if no entry matches, indexOf
			// returns -1.
			mSpinnerPaymentFrom.setSelection(arrProject.indexOf(strPaymentFrom + ">>" + hashProject.get(strPaymentFrom)));

			strProjectName = viewResult.getString(PROJECT_NAME);

			// A stored All selects the All entry directly; any other id is rebuilt as id>>name, so
			// id 7 with name Site A looks up 7>>Site A.
			mSpinnerProjectName.setSelection(arrProject1.indexOf(strProjectName.contentEquals(SELECT_PROJECT) ? SELECT_PROJECT : strProjectName + ">>" + hashProject1.get(strProjectName)));

			strSupplierName = viewResult.getString(SUPPLIER_NAME);

			mSpinnerSupplierName.setSelection(arrProject2.indexOf(strSupplierName.contentEquals(SELECT_SUPPLIER) ? SELECT_SUPPLIER : strSupplierName + ">>" + hashProject2.get(strSupplierName)));

			// Dates are copied as the server returns them, without reformatting.
			edtPaymnt_Dt.setText(viewResult.getString(PAYMENT_DATE));
			edtDue_Date.setText(viewResult.getString(DUE_DATE));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Each row must be a JSON array with the id at index 0 and the name at index 1; rows that fail
	 * to read are printed and skipped. The default goes first when it is All or when there are at
	 * least two rows. Example: one row [5, Bank] with Select Payment gives just 5>>Bank, selected
	 * at position 0; with All it gives All, 5>>Bank.
	 */
	private ArrayList<String> convertArray(JSONArray jsonArray, String defaultValue)
	{
		ArrayList<String> list = new ArrayList<>();

		if (defaultValue.contentEquals("All") || jsonArray.length() > 1)
		{
			list.add(defaultValue);
		}

		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONArray jsonArray1;
			try
			{
				jsonArray1 = jsonArray.getJSONArray(i);
				list.add(jsonArray1.getString(0) + ">>" + jsonArray1.getString(1));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Puts a map holding the default under the key Default first when there are at least two rows.
	 * It then adds one new empty map for each row that reads as a JSON array.
	 */
	private ArrayList<HashMap<String, String>> convertArray1(JSONArray jsonArray, String defaultValue)
	{
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		HashMap<String, String> map = new HashMap<>();

		if (jsonArray.length() > 1)
		{
			map.put("Default", defaultValue);
			list.add(map);
		}

		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				HashMap<String, String> map1 = new HashMap<>();
				jsonArray.getJSONArray(i);
				list.add(map1);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Maps index 0 to index 1 of each row, the lookup setData needs to rebuild id>>name entries; a
	 * repeated id keeps the last row's name.
	 */
	private HashMap<String, String> converthash(JSONArray jsonArray)
	{
		HashMap<String, String> map = new HashMap<>();

		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONArray jsonArray1 = jsonArray.getJSONArray(i);
				map.put(jsonArray1.getString(0), jsonArray1.getString(1));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Same as converthash but keyed on index 2 with values from index 3; rows too short to read
	 * are printed and skipped.
	 */
	private HashMap<String, String> converthash1(JSONArray jsonArray)
	{
		HashMap<String, String> map = new HashMap<>();

		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONArray jsonArray1 = jsonArray.getJSONArray(i);
				map.put(jsonArray1.getString(2), jsonArray1.getString(3));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Keyed on index 1 with values from index 2 of each row.
	 */
	private HashMap<String, String> converthash2(JSONArray jsonArray)
	{
		HashMap<String, String> map = new HashMap<>();

		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONArray jsonArray1 = jsonArray.getJSONArray(i);
				map.put(jsonArray1.getString(1), jsonArray1.getString(2));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}


	/**
	 * Sends the jsonObject field as the SERVICE_SUBMIT body. It is reached only through message 3,
	 * and processResponse maps its reply to message 15.
	 */
	private void sendSubmitRequest()
	{
		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
	}

	/**
	 * Callback for RecyclerTouchListener, given the tapped child view and its position.
	 */
	public interface ClickListener
	{
		void onClick(View view, int position);

	}

	/**
	 * Formats the current time as yyyy-MM-dd in the device's default time zone.
	 */
	public String getCurrentDate()
	{
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Show and hide are guarded by isShowing; hide keeps the dialog object, unlike the dismiss
	 * calls in the handler.
	 */
	private void showProgressDialog()
	{
		if (!pDialog.isShowing())
		{
			pDialog.show();
		}
	}

	private void hideProgressDialog()
	{
		if (pDialog.isShowing())
		{
			pDialog.hide();
		}
	}

	/**
	 * Turns single taps on a RecyclerView child into ClickListener.onClick calls with the position
	 * from getChildPosition. The gesture detector answers true only on a single tap up, so drags
	 * and flings do not click. onInterceptTouchEvent returns false, so the RecyclerView still gets
	 * every event.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
	{

		private ClickListener clickListener;
		private GestureDetector gestureDetector;

		public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener)
		{

			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{

				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					return true;
				}


			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
		{

			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
			{
				clickListener.onClick(child, rv.getChildPosition(child));
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e)
		{
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
		{

		}

	}

	/**
	 * Above API level 12 the size comes from Display.getSize; older devices use the deprecated
	 * getWidth. Either way it is the default display's width in pixels.
	 */
	public static int getWidth(Context mContext)
	{
		int width = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > 12)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth();  // deprecated
		}
		return width;
	}

	/**
	 * Same as getWidth, for the height.
	 */
	public static int getHeight(Context mContext)
	{
		int height = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > 12)
		{
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}
		else
		{
			height = display.getHeight();  // deprecated
		}
		return height;
	}


	int currListIndex;

	/**
	 * Requests the full project list with no body; the reply becomes message 7. Returns 0 in every
	 * case.
	 */
	private int getProjectFromServer()
	{
		i = 0;

		serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT_NAME, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);

		return 0;
	}

	/**
	 * Asks for accounts of type SU; the reply becomes message 8, the last step before getDetails.
	 */
	private int getSupplierFromServer()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", "SU");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		j = 0;

		serviceManager.syncProcess(consumer, SERVICE_LIST_SUPPLIER_NAME, "RRR", serviceManager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
		return 0;
	}

	/**
	 * First request of the load chain; its reply becomes message 6.
	 */
	private int getPaymentFromServer()
	{
		k = 0;
		serviceManager.syncProcess(consumer, SERVICE_LIST_PAYMENT_FROM, "RRR", serviceManager.CREDENTIALS.toString(), null, Request.Method.GET);

		return 0;
	}

	/**
	 * Does nothing in ADD mode. Otherwise it reads led_jrnl_id straight from the intent into a
	 * local that shadows the strBatchId field and requests the stored record; the reply becomes
	 * message 10.
	 */
	private void getDetails()
	{
		if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE))
		{

			pDialog.show();
			String strBatchId = intent.getStringExtra(BATCH_ID);
			JSONObject strJson = new JSONObject();
			try
			{
				strJson.put(BATCH_ID, strBatchId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", serviceManager.CREDENTIALS.toString(), strJson.toString(), Request.Method.GET);
		}
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast throws ClassCastException. The bitmap is
	 * compressed to JPEG at quality 80 and returned as bytes.
	 */
	public static byte[] getFileDataFromDrawable(Context context, Drawable drawable)
	{
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Shows a non-cancelable message with one Ok button. Code 1 also finishes the activity and is
	 * used after successful saves, updates, approvals and rejections; code 0 keeps the screen
	 * open. This overload takes a String, unlike Activity's showDialog(int) used for the date
	 * picker.
	 */
	private void showDialog(String message, final int code)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(C_3006_51_Invoice_Generation.this);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// close the dialog, and the activity too when code is 1
				dialog.cancel();
				if (code == 1)
				{
					finish();
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.show();
		// The message view can be found only after the builder's show has created the dialog, so
		// centering comes after that call.
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Builds the array from hashSelectedItem rather than from its argument, with one empty
	 * JSONObject before the first map. Example: two selected maps give [{}, map1, map2]; no
	 * selection gives [].
	 */
	private JSONArray convertArray(JSONArray jsonArray)
	{
		List list = new ArrayList<>();
		int i = 0;
		for (HashMap<String, String> hashMap : hashSelectedItem)
		{
			if (i == 0)
			{
				list.add(new JSONObject());
			}
			i++;
			list.add(new JSONObject(hashMap));
		}

		return new JSONArray(list);
	}

	/**
	 * Returns the index of the first map that holds key as any of its values, not as a key, or -1.
	 * Example: for maps {id=5} and {id=7}, key 7 gives 1 and key 9 gives -1.
	 */
	public static int getIndexOfValue(String key, ArrayList<HashMap<String, String>> hashMaps)
	{
		int i = 0;
		for (HashMap<String, String> hashMap : hashMaps)
		{
			if (hashMap.containsValue(key))
			{
				return i;
			}
			i++;
		}
		return -1;
	}


	/**
	 * Spinner adapter that keeps the caller's own list object rather than a copy; getItem returns
	 * the position, not the entry. An id>>name entry shows only its name, so 5>>Bank shows Bank,
	 * while entries without >> such as All show as they are.
	 */
	class BaseAda extends BaseAdapter
	{
		private ArrayList<String> arr;
		private Context context;
		LayoutInflater layoutInflater;
		String strtxtvw;
		byte[] byteimgvw;

		public BaseAda(Context context, ArrayList<String> arr)
		{
			this.context = context;
			this.arr = new ArrayList<>();
			this.arr = arr;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return arr.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String str = arr.get(position);
			// Reuses the row view the spinner passes back when there is one.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
			}

			TextView txtview = (TextView) convertView.findViewById(R.id.text1);

			// show only the name part of "id>>name"
			if (str.contains(">>"))
			{
				final StringTokenizer defTokens = new StringTokenizer(str, ">>");
				String value = null;
				value = defTokens.nextToken();

				value = defTokens.nextToken();
				str = value;
			}

			txtview.setText(str);
			return convertView;
		}
	}


	/**
	 * Same rendering as BaseAda; used for the project and supplier spinners.
	 */
	class BaseAda1 extends BaseAdapter
	{
		private ArrayList<String> arr;
		LayoutInflater layoutInflater;
		private Context context;
		String strtxtvw;
		byte[] byteimgvw;

		public BaseAda1(Context context, ArrayList<String> arr)
		{
			this.context = context;
			this.arr = new ArrayList<>();
			this.arr = arr;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return arr.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String str = arr.get(position);
			if (convertView == null)
			{


				convertView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
			}

			TextView txtview = (TextView) convertView.findViewById(R.id.text1);

			if (str.contains(">>"))
			{
				final StringTokenizer defTokens = new StringTokenizer(str, ">>");
				String value = null;
				value = defTokens.nextToken();
				value = defTokens.nextToken();
				str = value;
			}

			txtview.setText(str);
			return convertView;
		}
	}


	/**
	 * Keys of the file request body built in message 16.
	 */
	private String OPERATION = "opr";
	private String FILE_NAME = "fname";

	/**
	 * Checks the text already in the field (dest), not the text being typed. Returning an empty
	 * string drops the new input; returning null keeps it.
	 */
	public class DecimalDigitsInputFilter implements InputFilter
	{

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero)
		{
			// With arguments 5 and 2 the pattern allows up to 4 digits and then an optional point
			// with up to 1 digit, or an empty field or a lone point. Because the check runs before
			// the change, 1234 still accepts one more character to give 12345 or 1234.5. 12345
			// then refuses further input, while 1234.5 accepts one more digit to give 1234.56.
			mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches())
				return "";
			return null;
		}

	}


	/**
	 * Orders maps by the String stored under key using String.compareTo, so values sort by
	 * character codes and 10 comes before 9. Both maps must hold the key, since a null value on
	 * either side throws NullPointerException.
	 */
	class MapComparator implements Comparator<Map<String, String>>
	{
		private final String key;

		public MapComparator(String key)
		{
			this.key = key;
		}

		public int compare(Map<String, String> first, Map<String, String> second)
		{
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			return firstValue.compareTo(secondValue);

		}
	}

}
