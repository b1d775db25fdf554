/*
 * Builds the screen that asks the server to generate a payment from a chosen cash account, payment
 * date, project, supplier and due date. The three drop-downs are filled one after another: the
 * payment-from reply triggers the project-name request, and that reply triggers the supplier
 * request, which finally dismisses the progress dialog. Every server reply reaches processResponse
 * on the consumer callback and is turned into a numbered message for the Handler, which updates
 * views and shows result dialogs. The spinner listeners store the chosen ids in strPaymentFrom,
 * strProjectName and strSupplierName, and the Generate button posts these as JSON under
 * SERVICE_GENERATE_PAYMENT.
 */
package com.cms.accounting;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResultProcess so the service manager can hand every reply back to processResponse;
 * onCreate stores this activity in consumer for that purpose.
 */
public class C_3005_51_Payment extends AppCompatActivity implements
		C_9999_60_Service_Manager.IResultProcess {
	private EditText txtRefNo;
	LinearLayout rowsLayout;
	private String strProjectID;
	private String strVendorID;
	boolean isClickFormList=false;
	String projectValue = "";
	String vendorValue = "";
	String contractValue = "";
	String descValue = "";
	Context context;
	HashMap<String, String> hashImg;

	ArrayAdapter<String> adapterContractNumber;
	ArrayAdapter<String> adapterVendorNumber;
	Map<String, String> descriptionMap = new HashMap<String, String>();
	TextView messageText = null;
	boolean isImageAdded = false;
	TextView cAddDetail;

	int contractSpinnerPosition;


	int dateView;
	Spinner mSpinnerPaymentFrom,mSpinnerSupplierName,mSpinnerProjectName;

	EditText edtPaymnt_Dt;
	EditText edtDue_Date;

	private String strAppBatchid;

	NumberFormat formatter = new DecimalFormat("#0.00");
	private String strBatchId;
	int currListIndex;

	C_9999_57_Common_Utils commonUtils;
	private LinearLayout layRefNo;
	private Intent intent;

	private HashMap<String, String> hashMapImgUrl;
	private ProgressDialog pDialog;

	private C_9999_60_Service_Manager serviceManager;


	public static final String SERVICE_VIEW = "300510";
	public static final String SERVICE_SUBMIT = "300519";
	public static final String SERVICE_CREATE = "300301";
	public static final String SERVICE_UPDATE = "300504";
	public static final String SERVICE_APPROVE = "300520";
	public static final String SERVICE_REJECT = "300524";
	public static final String SERVICE_GENERATE_PAYMENT = "300501";


	private static final String BATCH_ID = "led_jrnl_id";
	private static final String EDIT = "edit";
	public static final String VIEW = "view";
	public static final String APPROVE = "approve";
	private static final String ADD ="add";
	private String strOption;
	private int roleI;


	/**
	 * Spinner entries for the payment-from list, in the form "id>>name" after loading, plus
	 * "Select Payment" when the reply has more than one row; hashProject maps the same ids to
	 * names.
	 */
	private ArrayList<String> arrProject;
	private HashMap<String, String> hashProject;
	private ArrayList<HashMap<String, String>> hashSelectedItem;

	private ArrayList<String> arrVendor;
	private HashMap<String, String> hashVendor;

	private JSONObject jsonArray;
	private JSONArray projectJsonArray;
	private JSONArray paymentJsonArray;
    private JSONArray projectNameJsonArray;
    private JSONArray supplierJsonArray;
    private JSONArray vendorJsonArray;

	private String SELECT_PAYMENT="Select Payment";
	private String SELECT_PROJECT="All";

    private String SELECT_SUPPLIER="All";
    /**
     * Same pairing for the supplier spinner; arrProject1 and hashProject1 below serve the
     * project-name spinner.
     */
    private ArrayList<String> arrProject2;
    private HashMap<String, String> hashProject2;
    private ArrayList<HashMap<String, String>> hashSelectedItem2;

    private ArrayList<String> arrProject1;
    private HashMap<String, String> hashProject1;
    private ArrayList<HashMap<String, String>> hashSelectedItem1;
	ScrollView scrollView;
	private int i=0,j=0,k=0;
	/**
	 * strPaymentFrom stays null until a real account is picked, and the Generate button refuses to
	 * send while it is null; project and supplier default to "All" so an untouched spinner still
	 * sends a value.
	 */
	private String strPaymentFrom=null,strProjectName="All",strSupplierName="All";
	private JSONObject jsonObject;
	private String strAllAmt;
	private String strConAmt;
	private String strComAmt;
	private Uri uriImgCapture;
	String path;
	private CharSequence[] items=null;
	private int ii=0,jj=0,check=0;
	private JSONObject viewResult;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private int intImgId;

	/**
	 * Set on a touch-down on the matching spinner, so onItemSelected can tell a user's pick from
	 * the selection the spinner reports by itself after an adapter is set.
	 */
	private boolean boolproduct=false;
	private boolean boolproduct1=false;
	private boolean boolproduct2=false;
	private String userChoosenTask;

	String mCurrentPhotoPath;

	C_9999_52_Session session;

	String DOC = "";
	private String OPERATION = "opr";
	private String FILE_NAME = "fname";
	private String COPY = "copy";
	private String TEMP_DEL = "tmpdel";
	private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
	public Button bExit;
	public Button bGenerate;
	private Button btnApprove;
	private Button btnReject;
	private boolean boolsave=true;
	ImageView imgPaymntDt,imgDueDt;
	String OPR;
	public static final String SERVICE_LIST_PROJECT_NAME = "206001";
    public static final String SERVICE_LIST_PAYMENT_FROM = "206030";

	/**
	 * JSON keys shared by the generate request and setData, so a rename must change both sides.
	 */
	public static final String PAYMENT_FROM = "cash_acc";
	public static final String PAYMENT_DATE = "acc_dt";
    public static final String SUPPLIER_NAME = "acc_id";
	public static final String PROJECT_NAME = "prj_id";
	public static final String DUE_DATE = "due_dt";
	public static final String OPTION = "option";
    public static final String SERVICE_REQ_FILE = "208002";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST_SUPPLIER_NAME = "206008";
    public static final String SERVICE_LIST_VENDOR = "206003";

    /**
     * Requests the payment-from list; its reply starts the project-name and then the supplier
     * request. The progress dialog shown here stays up until the supplier list arrives.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_generate);
		intent= getIntent();
		context = this;
		commonUtils=new C_9999_57_Common_Utils();
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		TextView tView = (TextView) findViewById(R.id.actionbartitle);
		tView.setText("Payment (New)");

		hashImg = new HashMap<String, String>();
		hashMapImgUrl = new HashMap<String, String>();

		hashProject1 = new HashMap<String, String>();
        arrProject1 = new ArrayList<String>();

		hashProject2 = new HashMap<String, String>();
        arrProject2 = new ArrayList<String>();

		arrProject = new ArrayList<String>();
		hashProject = new HashMap<String, String>();

		arrVendor=new ArrayList<String>();
		hashVendor=new HashMap<String, String>();

		hashSelectedItem = new ArrayList<HashMap<String, String>>();
        hashSelectedItem1 = new ArrayList<HashMap<String, String>>();
        hashSelectedItem2 = new ArrayList<HashMap<String, String>>();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);

		serviceManager = C_9999_60_Service_Manager.getInstance();
		consumer = this;

		jsonArray = new JSONObject();

		session = C_9999_52_Session.getInstance();
		// The session check runs here and on every scroll, click and exit below, each time
		// followed by session.setContext(context).
		C_9999_52_Session.check();

		session.setContext(context);
		pDialog.show();
		scrollView = (ScrollView)findViewById(R.id.scroll);

		txtRefNo=(EditText)findViewById(R.id.txt_ref_no);
		layRefNo=(LinearLayout)findViewById(R.id.lay_ref_no);

		edtPaymnt_Dt = (EditText) findViewById(R.id.edtPymtdate);
		// The payment date starts as today's date in yyyy-MM-dd form; the due date starts empty,
		// which the Generate button sends as "All".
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

		tView.setText("Payment (New)");

		// The list screens open an existing payment with option edit, view or approve and its
		// led_jrnl_id; the record is loaded by getDetails once the spinners are filled.
		strOption = intent.getStringExtra(OPTION);
		btnApprove = (Button) findViewById(R.id.btn_approve);
		btnReject = (Button) findViewById(R.id.btn_reject);
		if (strOption.contentEquals(ADD)) {
			layRefNo.setVisibility(View.GONE);
		} else {
			strBatchId = strAppBatchid = intent.getStringExtra(BATCH_ID);
			txtRefNo.setText(commonUtils.getRefNo(strBatchId));
			if (strOption.contentEquals(EDIT)) {
				tView.setText("Payment (Edit)");
				bGenerate.setText("Update");
			} else {
				tView.setText(strOption.contentEquals(VIEW) ? "Payment (View)" : "Payment-Approval (View)");
				mSpinnerPaymentFrom.setEnabled(false);
				mSpinnerProjectName.setEnabled(false);
				mSpinnerSupplierName.setEnabled(false);
				edtPaymnt_Dt.setEnabled(false);
				edtDue_Date.setEnabled(false);
				imgPaymntDt.setVisibility(View.GONE);
				imgDueDt.setVisibility(View.GONE);
				bGenerate.setVisibility(View.GONE);
				if (strOption.contentEquals(APPROVE)) {
					btnApprove.setVisibility(View.VISIBLE);
					btnReject.setVisibility(View.VISIBLE);
				}
			}
		}
		// Approve and Reject send the payment id to the matching service.
		View.OnClickListener approval = new View.OnClickListener() {
			public void onClick(View v) {
				C_9999_52_Session.check();
				session.setContext(context);
				if (serviceManager.haveNetworkConnection(C_3005_51_Payment.this)) {
					JSONObject ob = new JSONObject();
					try {
						ob.put(BATCH_ID, strAppBatchid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pDialog.show();
					serviceManager.syncProcess(consumer, v.getId() == R.id.btn_approve ? SERVICE_APPROVE : SERVICE_REJECT,
							"RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), ob.toString(), Request.Method.GET);
				} else {
					showDialog("Network is not available", 0);
				}
			}
		};
		btnApprove.setOnClickListener(approval);
		btnReject.setOnClickListener(approval);

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				C_9999_52_Session.check();

				session.setContext(context);
			}
		});

		getPaymentFromServer();

		bGenerate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				C_9999_52_Session.check();

				session.setContext(context);

				String strRemark="";

				// Only the payment-from account is required; project and supplier always hold an
				// id or "All".
				if(strPaymentFrom!=null ){


					// No due date chosen means all due dates
					if(edtDue_Date.getText().toString().length()==0){
						strRemark="All";
					}else{
						strRemark=edtDue_Date.getText().toString();
					}


					// With boolsave true, a successful generate reply goes to message 1, which
					// shows the created dialog and closes the screen.
					boolsave=true;
					if (serviceManager
							.haveNetworkConnection(C_3005_51_Payment.this)) {
						JSONObject jsonObject = new JSONObject();
						try {

							if(strPaymentFrom!=null){
								jsonObject.put(C_3005_51_Payment.PAYMENT_FROM, strPaymentFrom);
							}

							// The payment date is left out of the request when the field has been
							// cleared.
							if (edtPaymnt_Dt.getText().toString().length() > 0)
								jsonObject.put(C_3005_51_Payment.PAYMENT_DATE, edtPaymnt_Dt
										.getText().toString());
							jsonObject.put(C_3005_51_Payment.PROJECT_NAME,strProjectName);
                            jsonObject.put(C_3005_51_Payment.SUPPLIER_NAME,strSupplierName);
							jsonObject.put(C_3005_51_Payment.DUE_DATE, strRemark);
							if (strOption.contentEquals(EDIT))
								jsonObject.put(BATCH_ID, strBatchId);




						} catch (JSONException e) {
							e.printStackTrace();
						}

						pDialog.show();

						// hashMapImgUrl is created empty in onCreate and passed as the attachment
						// map of this POST.
						serviceManager.syncProcessPOST(C_3005_51_Payment.this,
								consumer, strOption.contentEquals(EDIT) ? SERVICE_UPDATE : SERVICE_GENERATE_PAYMENT, "RRR",
								C_9999_60_Service_Manager.CREDENTIALS.toString(),
								jsonObject.toString(), hashMapImgUrl);

					} else {
						showDialog("Network is not available", 0);
					}


				}else if(strPaymentFrom==null){

					showDialog("Select payment from", 0);
				}else{
					showDialog("Please provide complete data", 0);
				}

			}
		});


		bExit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				C_9999_52_Session.check();

				session.setContext(context);

				finish();

			}
		});



		// The spinner first gets the still empty arrProject; it is rebound in setSpinner once the
		// payment-from reply has replaced that list.
		mSpinnerPaymentFrom.setAdapter(new BaseAda(C_3005_51_Payment.this,arrProject));


		mSpinnerPaymentFrom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the spinner handle the touch itself and open its drop-down.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					boolproduct = true;
				}
				return false;
			}
		});

		mSpinnerPaymentFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.e("boolproduct",boolproduct+" ");

                // The adapter and this lookup share the same list, so a position always points at
                // the entry that is on screen.
                String s=arrProject.get(position);

                if(s.contentEquals(SELECT_PAYMENT)){
                    strPaymentFrom = null;


                }else {

                    // StringTokenizer treats each '>' as a delimiter, so "12>>Main" yields "12"
                    // first; only the id part is kept.
                    StringTokenizer st=new StringTokenizer(s,">>");

                    strPaymentFrom=st.nextToken();

                }
// The selection list is cleared only when the change came from a touch, and the flag is reset so
// the next programmatic selection is not taken for a user pick.
if (boolproduct) {

  if(!hashSelectedItem.isEmpty() || hashSelectedItem!=null || hashSelectedItem.size()>0)
{

    hashSelectedItem.clear();
}

boolproduct=false;
}

			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing, just another required interface callback
			}
		});



        // Set up like the payment-from spinner, but "All" maps to "All" instead of null, so no
        // choice here ever blocks a request.
        mSpinnerProjectName.setAdapter(new BaseAda(C_3005_51_Payment.this,arrProject1));

        mSpinnerProjectName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    boolproduct1 = true;
                }
                return false;
            }
        });

        mSpinnerProjectName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("boolproduct1", boolproduct1 + " ");

                String s = arrProject1.get(position);

                if (s.contentEquals(SELECT_PROJECT)) {
                    strProjectName = "All";


                } else {

                    StringTokenizer st = new StringTokenizer(s, ">>");

                    strProjectName = st.nextToken();

                }
                if (boolproduct1) {

                    if (!hashSelectedItem1.isEmpty() || hashSelectedItem1 != null || hashSelectedItem1.size() > 0) {

                        hashSelectedItem1.clear();
                    }

                    boolproduct1 = false;
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });



        // Same scheme for the supplier list, whose rows come from SERVICE_LIST_SUPPLIER_NAME with
        // type "SU".
        mSpinnerSupplierName.setAdapter(new BaseAda(C_3005_51_Payment.this,arrProject2));

        mSpinnerSupplierName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    boolproduct2 = true;
                }
                return false;
            }
        });

        mSpinnerSupplierName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("boolproduct2", boolproduct2 + " ");

                String s = arrProject2.get(position);

                if (s.contentEquals(SELECT_SUPPLIER)) {
                    strSupplierName = "All";


                } else {

                    StringTokenizer st = new StringTokenizer(s, ">>");

                    strSupplierName = st.nextToken();

                }
                if (boolproduct2) {

                    if (!hashSelectedItem2.isEmpty() || hashSelectedItem2 != null || hashSelectedItem2.size() > 0) {

                        hashSelectedItem2.clear();
                    }

                    boolproduct2 = false;
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });
	}

	/**
	 * Remembers which view opened the picker so showDate knows which field to fill;
	 * showDialog(100) goes through onCreateDialog.
	 */
	public void showDatePickerDialog(View v) {

		dateView = v.getId();
		showDialog(100);
	}




	/**
	 * DatePicker months are zero-based, so March arrives as 2 and is passed on as 3.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			showDate(year, month + 1, day);
		}
	};

	/**
	 * Ignores the id and always builds a date picker set to today; because
	 * Activity.showDialog(int) keeps the dialog it first created, later openings reuse that same
	 * picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, myDateListener, year, month, day);
	}

	private void showDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Undoes the +1 from the listener: month 3 becomes 2 again, which Calendar reads as March.
		cal.set(year, month - 1, day);
		String date = commonUtils.getDateFormat(cal.getTime());

		// Only the payment-date icon fills the payment date; any other id, including the due-date
		// icon, fills the due date.
		switch (dateView) {
			case R.id.edtPicPymtdate:
				edtPaymnt_Dt.setText(date);
				break;

			default:
				edtDue_Date.setText(date);
				break;

		}
	}

	/**
	 * Turns a reply into a Handler message so view changes happen on the thread that owns the
	 * Handler. Status "00" stores the "result" array of a list service, "01" stores an empty array
	 * so the spinner chain still moves on, "02" forwards the server's "error" text as message 99,
	 * and anything else, a null reply or a parse failure ends in message 15 or 0.
	 */
	@Override
	public void processResponse(JSONObject joResult, String strServiceCode) {
		if (joResult != null) {

			try {
				String status = joResult.getString("status");
				if (status.contentEquals("00")) {

					if (strServiceCode.contentEquals(SERVICE_GENERATE_PAYMENT)) {

						// boolsave picks between message 1, which ends the flow, and message 3,
						// which sends the submit request.
						if(boolsave){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(3);
						}

					} else if (strServiceCode.contentEquals(SERVICE_LIST_PAYMENT_FROM)) {
						paymentJsonArray = joResult.getJSONArray("result");
						handler.sendEmptyMessage(6);


					}else if (strServiceCode.contentEquals(SERVICE_LIST_PROJECT_NAME)) {
						projectNameJsonArray = joResult.getJSONArray("result");
						handler.sendEmptyMessage(7);


					}else if (strServiceCode.contentEquals(SERVICE_LIST_SUPPLIER_NAME)) {
						supplierJsonArray = joResult.getJSONArray("result");
						handler.sendEmptyMessage(8);


					} else if (strServiceCode.contentEquals(SERVICE_UPDATE)) {
						handler.sendEmptyMessage(11);
					} else if (strServiceCode.contentEquals(SERVICE_VIEW)) {
						viewResult = joResult.getJSONObject("result");
						handler.sendEmptyMessage(10);
					} else if (strServiceCode.contentEquals(SERVICE_APPROVE)) {
						handler.sendEmptyMessage(12);
					} else if (strServiceCode.contentEquals(SERVICE_REJECT)) {
						handler.sendEmptyMessage(13);
					} else {
						handler.sendEmptyMessage(15);
					}
				} else if (status.contentEquals("01")) {
					if (strServiceCode.contentEquals(SERVICE_LIST_PAYMENT_FROM)) {
						paymentJsonArray = new JSONArray();
						handler.sendEmptyMessage(6);

					}else if (strServiceCode.contentEquals(SERVICE_LIST_PROJECT_NAME)) {
						projectNameJsonArray = new JSONArray();
						handler.sendEmptyMessage(7);


					}else if (strServiceCode.contentEquals(SERVICE_LIST_SUPPLIER_NAME)) {
						supplierJsonArray = new JSONArray();
						handler.sendEmptyMessage(8);


					} else {
						handler.sendEmptyMessage(15);
					}
				} else if (status.contentEquals("02")) {
					String strErrMsg = joResult.getString("error");
					Bundle bundle = new Bundle();
					bundle.putString("error", strErrMsg);
					Message msg = new Message();
					msg.what = 99;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(15);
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
	 * Message 6, 7 and 8 each rebuild one spinner and then start the next request, so the order is
	 * payment-from, project, supplier. Every message that ends a request dismisses the progress
	 * dialog, and dialogs opened with action 1 close the activity on Ok.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pDialog.dismiss();
				showDialog("No response", 0);
			} else if (msg.what == 1) {
				pDialog.dismiss();
				showDialog("Payment Record"+"\n"+" Payment has been created successfully",1);
			} else if (msg.what == 2) {
				pDialog.dismiss();
				showDialog("Payment data not saved", 0);
			} else if (msg.what == 3) {
				sendSubmitRequest();
			} else if (msg.what == 4) {
				pDialog.dismiss();
				String strMsg="Payment Record"+"\n"+" Payment has been submitted successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
				showDialog(strMsg,1);
			} else if (msg.what == 5) {
				pDialog.dismiss();
				showDialog("Payment data not submited", 0);
			} else if (msg.what == 6) {


				// Replaces the list object rather than filling the old one, so setSpinner must
				// rebind the adapter to the new list.
				arrProject = convertArray(paymentJsonArray, SELECT_PAYMENT);

				hashProject = converthash(paymentJsonArray);

				setSpinner();
				getProjectFromServer();

			}else if (msg.what == 7) {


                arrProject1 = convertArray(projectNameJsonArray, SELECT_PROJECT);

                hashProject1 = converthash(projectNameJsonArray);

                setSpinner1();
				getSupplierFromServer();

            }else if (msg.what == 8) {


                arrProject2 = convertArray(supplierJsonArray, SELECT_SUPPLIER);

                hashProject2 = converthash(supplierJsonArray);

				setSpinner2();
				// The supplier list is the last in the chain, so the loading dialog is dismissed
				// only here; an existing payment is loaded next.
				pDialog.dismiss();
				getDetails();
            }else if (msg.what == 10) {
				pDialog.dismiss();
				setData();
            }else if (msg.what == 11) {
				pDialog.dismiss();
				String strMsg="Payment Record"+"\n"+" Payment has been updated successfully with Ref No:"+commonUtils.getRefNo(strBatchId);
				showDialog(strMsg,1);
			} else if (msg.what == 12) {
				pDialog.dismiss();
				String strMsg = "Payment Record" + "\n" + " Payment has been approved successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);
				showDialog(strMsg, 1);
			} else if (msg.what == 13) {
				pDialog.dismiss();
				String strMsg = "Payment Record" + "\n" + " Payment has been rejected successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);
				showDialog(strMsg, 1);
			}else  if (msg.what == 15) {
				pDialog.dismiss();

			}  else if (msg.what == 16) {
				// Message 16 asks SERVICE_REQ_FILE to delete the temporary file whose name hashImg
				// stores under the DOC key, and records the operation in OPR.
				pDialog.show();
				JSONObject jobj = new JSONObject();
				try {
					jobj.put(OPERATION, TEMP_DEL);
					jobj.put(FILE_NAME, hashImg.get(DOC));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OPR = TEMP_DEL;

				serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR",
						C_9999_60_Service_Manager.CREDENTIALS.toString(),
						jobj.toString(), Request.Method.GET);

			} else if (msg.what == 99) {
				pDialog.dismiss();
				String strMsg = msg.getData().getString("error");
				showDialog(strMsg, 0);
			}
		}
	};

	/**
	 * A new adapter is needed because the handler replaced arrProject with a new list; the old
	 * adapter still holds the old list.
	 */
	private void setSpinner() {
		mSpinnerPaymentFrom.setAdapter(new BaseAda(C_3005_51_Payment.this, arrProject));
	}

	private void setSpinner1() {
		mSpinnerProjectName.setAdapter(new BaseAda1(C_3005_51_Payment.this, arrProject1));
	}

	private void setSpinner2() {
		mSpinnerSupplierName.setAdapter(new BaseAda1(C_3005_51_Payment.this, arrProject2));
	}


	/**
	 * Reads the stored record from viewResult, selects the spinner entry whose "id>>name"
	 * text matches (a stored "All" selects the "All" entry), and fills both date fields. indexOf
	 * returns -1 when no entry matches.
	 */
	private void setData() {
		try {
			strPaymentFrom = viewResult.getString(PAYMENT_FROM);

			mSpinnerPaymentFrom.setSelection(arrProject.indexOf(strPaymentFrom +">>"+hashProject.get(strPaymentFrom)));

			strProjectName = viewResult.getString(PROJECT_NAME);

			mSpinnerProjectName.setSelection(arrProject1.indexOf(strProjectName.contentEquals(SELECT_PROJECT) ? SELECT_PROJECT : strProjectName +">>"+hashProject1.get(strProjectName)));

            strSupplierName = viewResult.getString(SUPPLIER_NAME);

            mSpinnerSupplierName.setSelection(arrProject2.indexOf(strSupplierName.contentEquals(SELECT_SUPPLIER) ? SELECT_SUPPLIER : strSupplierName +">>"+hashProject2.get(strSupplierName)));

			edtPaymnt_Dt.setText(viewResult.getString(PAYMENT_DATE));

			edtDue_Date.setText(viewResult.getString(DUE_DATE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// This function will return an ArrayList which will be used to set in
	// spinner

	private ArrayList<String> convertArray(JSONArray array, String first) {
		// Adds the caption as the first entry when it is "All" or when there is more than one row.
		// For example, one payment-from row gives just that account, already selected, while three
		// rows give four entries headed by "Select Payment". The project and supplier lists always
		// start with "All". Each row's first two values are joined as "id>>name", and a row that
		// cannot be read is skipped.
		ArrayList<String> arrlist = new ArrayList<String>();
		if (first.contentEquals("All") || array.length() > 1) {
			arrlist.add(first);
		}
		for (int i = 0; i < array.length(); i++) {
			try {

				JSONArray jsonArray = array.getJSONArray(i);
				arrlist.add(jsonArray.getString(0) + ">>"+ jsonArray.getString(1));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return arrlist;
	}

	/**
	 * This function will return hash
	 */
	private ArrayList<HashMap<String, String>> convertArray1(JSONArray array,
															 String strErrMsg) {
		// Gives one map per row, plus a first map holding the message under "Default" when there
		// is more than one row; three rows therefore give four maps.
		ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashObj = new HashMap<String, String>();
		if (array.length() > 1) {
			hashObj.put("Default", strErrMsg);
			arrlist.add(hashObj);
		}
		for (int i = 0; i < array.length(); i++) {
			try {

				HashMap<String, String> hashMapObj = new HashMap<String, String>();
				JSONArray jsonArray = array.getJSONArray(i);

				arrlist.add(hashMapObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return arrlist;
	}

	/**
	 * This will get value against key
	 */
	private HashMap<String, String> converthash(JSONArray array) {
		// Maps column 0 to column 1 of each row, the same id and name that convertArray joins, so
		// a later duplicate id replaces the earlier name.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONArray jsonArray = array.getJSONArray(i);
				hashMap.put(jsonArray.getString(0), jsonArray.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return hashMap;
	}


    /**
     * This will get value against key
     */
    private HashMap<String, String> converthash1(JSONArray array) {
        // Same as converthash but keyed on column 2 with column 3 as the value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray jsonArray = array.getJSONArray(i);
                hashMap.put(jsonArray.getString(2), jsonArray.getString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashMap;
    }

    /**
     * This will get value against key
     */
    private HashMap<String, String> converthash2(JSONArray array) {
        // Same as converthash but keyed on column 1 with column 2 as the value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray jsonArray = array.getJSONArray(i);
                hashMap.put(jsonArray.getString(1), jsonArray.getString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashMap;
    }


    /**
     * Runs from message 3 and posts the jsonObject field under SERVICE_SUBMIT.
     */
    private void sendSubmitRequest() {

		serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(),
				jsonObject.toString(), Request.Method.GET);
	}

	/**
	 * Gives the device's current local date in yyyy-MM-dd form, the same text the payment date
	 * field starts with.
	 */
	public String getCurrentDate() {
		long date = System.currentTimeMillis();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);

		return dateString;
	}

	/**
	 * The isShowing checks make these safe to call twice in a row; hide keeps the dialog so it can
	 * be shown again.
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

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext) {
		int width = 0;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // Deprecated
		}

		return width;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getHeight(Context mContext) {
		int width = 0;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.y;
		} else {
			width = display.getHeight(); // Deprecated
		}

		return width;
	}

	/**
	 * The reply arrives in processResponse as SERVICE_LIST_PROJECT_NAME and, through message 7,
	 * starts the supplier request.
	 */
	private int getProjectFromServer() {

		i = 0;
		serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT_NAME, "RRR",
				C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
		return 0;

	}

    private int getSupplierFromServer() {
		// "type" set to "SU" is the only filter sent with the supplier listing.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type","SU");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		j = 0;
        serviceManager.syncProcess(consumer, SERVICE_LIST_SUPPLIER_NAME, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        return 0;

    }


    /**
     * The first link of the spinner chain; its reply becomes message 6, which fills the
     * payment-from spinner and requests the project names.
     */
    private int getPaymentFromServer() {

		k = 0;
        serviceManager.syncProcess(consumer, SERVICE_LIST_PAYMENT_FROM, "RRR",
                C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;

    }

	// /functions to get details of App for view and edit of App
	private void getDetails(){
		// Only the view, edit and approve options fetch an existing record; it is identified by
		// the led_jrnl_id extra of the launching intent.
		if(strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) ||  strOption.contentEquals(APPROVE) ){
			pDialog.show();
			String led_jrnl_id = intent.getStringExtra("led_jrnl_id");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(BATCH_ID, led_jrnl_id);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR",
					C_9999_60_Service_Manager.CREDENTIALS.toString(),
					jsonObject.toString(), Request.Method.GET);
		}

	}


	// /This method converts the drawable into a byte stream array
	public static byte[] getFileDataFromDrawable(Context context,
			Drawable drawable) {

		// The cast expects a BitmapDrawable, and any other drawable type throws
		// ClassCastException. The bitmap is compressed to JPEG at quality 80 into memory.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

		byte[] byteArray = byteArrayOutputStream.toByteArray();

		return byteArray;
	}

	/**
	 * nAction 1 closes the activity once Ok is pressed; 0 only closes the dialog.
	 * setCancelable(false) means only the button dismisses it.
	 */
	private void showDialog(String strMsg, final int nAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				C_3005_51_Payment.this);
		builder.setMessage(strMsg)
				.setCancelable(false)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								if(nAction ==1)
									finish();
							}
						});
		AlertDialog alert = builder.show();

		// The message view exists only after builder.show(), which is why the text is centred
		// after the dialog is shown and not on the builder.
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();



	}

	/**
	 * Builds its result from hashSelectedItem and ignores the array passed in, putting an empty
	 * object first when the list is not empty. Two selected maps give [{}, map1, map2]; an empty
	 * list gives [].
	 */
	private JSONArray convertArray(JSONArray jsonArray) {
		ArrayList<JSONObject> arrlist = new ArrayList<JSONObject>();
		int i = 0;
		for (HashMap<String, String> ns : hashSelectedItem) {

			if (i == 0) {
				JSONObject j = new JSONObject();
				arrlist.add(j);
			}
			i++;
			arrlist.add(new JSONObject(ns));
		}
		jsonArray = new JSONArray(arrlist);
		return jsonArray;
	}


 /**
  * Returns the position of the first map holding the value under any key, or -1 if none does, so a
  * value repeated in several maps finds only the earliest.
  */
 public static int getIndexOfValue(String value,
			ArrayList<HashMap<String, String>> listOfMaps) {
		int index = 0;
		for (HashMap<String, String> map : listOfMaps) {
			if (map.containsValue(value)) {
				return index;
			}
			index++;
		}
		return -1;
	}



	/**
	 * Keeps a reference to the caller's list and does not copy it, so the spinner shows exactly
	 * the list that the selection listeners index into.
	 */
	class BaseAda extends BaseAdapter
	{
		private ArrayList<String> arr;
		LayoutInflater layoutInflater;
		String strtxtvw;
		byte[] byteimgvw;
		private Context context;

		public BaseAda(Context context, ArrayList<String> arr2) {
			this.context = context;
			arr = new ArrayList<String>();
			arr = arr2;

			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		/**
		 * Returns the position itself and not the entry text; callers read the text from the
		 * backing list.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * BaseAdapter's getDropDownView uses getView, so the drop-down rows and the closed spinner
		 * show the same text. A recycled view is reused as it is, and only its text is replaced.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View currentView = convertView;
			if (convertView == null) {
				currentView = layoutInflater.inflate(R.layout.spinner_item,
						parent, false);
			}

			TextView projectt = (TextView) currentView
					.findViewById(R.id.text1);

			String s=arr.get(position);
			StringTokenizer st;

			// Show only the name part of "id>>name" entries
			if(s.contains(">>")) {

				st=new StringTokenizer(s,">>");
				st.nextToken();
				s = st.nextToken();
			}

			projectt.setText(s);

			return currentView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	/**
	 * Same behaviour as BaseAda; the project and supplier spinners are rebound with this class
	 * once their lists arrive.
	 */
	class BaseAda1 extends BaseAdapter
	{
		private ArrayList<String> arr;
		LayoutInflater layoutInflater;
		String strtxtvw;
		byte[] byteimgvw;
		private Context context;

		public BaseAda1(Context context, ArrayList<String> arr2) {
			this.context = context;
			arr = new ArrayList<String>();
			arr = arr2;

			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View currentView = convertView;
			if (convertView == null) {
				currentView = layoutInflater.inflate(R.layout.spinner_item,
						parent, false);
			}

			TextView projectt = (TextView) currentView
					.findViewById(R.id.text1);

			String s=arr.get(position);

			StringTokenizer st;
			if(s.contains(">>")) {
				st=new StringTokenizer(s,">>");
				st.nextToken();
				s = st.nextToken();
			}

			projectt.setText(s);

			return currentView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	/**
	 * Limits decimal input through a regex built from the two digit counts. With (5,3) it allows
	 * up to four digits, an optional point and up to two further digits, a lone point, or empty
	 * text.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		/**
		 * Each count is reduced by one in the pattern, so digitsBeforeZero 5 allows at most four
		 * leading digits.
		 */
		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			mPattern = Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
		}

		/**
		 * Matches the text already in the field, not the text being typed. Returning "" drops the
		 * typed characters, and null keeps them unchanged.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								   int dend) {

			Matcher matcher= mPattern.matcher(dest);
			if(!matcher.matches())

				return "";
			return null;
		}

	}
	/**
	 * Orders maps by the string stored under one key, using String.compareTo, which compares by
	 * character code and is case-sensitive.
	 */
	class MapComparator implements Comparator<Map<String, String>>
	{
		private final String key;

		public MapComparator(String key)
		{
			this.key = key;
		}

		public int compare(Map<String, String> first,Map<String, String> second)
		{
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			// A map without the key gives null here, and compareTo then throws
			// NullPointerException, so every compared map must hold the key.
			return firstValue.compareTo(secondValue);
		}
	}
	/**
	 * Turns single taps on RecyclerView rows into ClickListener calls with the row's view and
	 * adapter position.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

		private ClickListener clickListener;
		private GestureDetector gestureDetector;

		public RecyclerTouchListener(Context context, final RecyclerView recycleView, final  ClickListener clickListener){

			this.clickListener = clickListener;
			// onSingleTapUp returning true makes the detector report true only when a tap is
			// finished, so scrolls and long presses do not count as clicks.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

			});
		}

		/**
		 * Returns false so the RecyclerView goes on scrolling and dispatching touches; the click
		 * is reported as a side effect.
		 */
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

			View child = rv.findChildViewUnder(e.getX(), e.getY());

			if(child!=null && clickListener!=null && gestureDetector.onTouchEvent(e)){
				clickListener.onClick(child, rv.getChildPosition(child));
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}
	/**
	 * Callback used by RecyclerTouchListener for a tapped row, given its view and its position.
	 */
	public static interface ClickListener
	{
		public void onClick(View view, int position);
	}
}
