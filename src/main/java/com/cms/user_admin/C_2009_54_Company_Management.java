/*
 * Loads one company record from a remote service into a form, lets the user edit it, and saves the
 * changes only after a one-time password sent to the entered e-mail has been checked. The save
 * button moves through three stages, driven by isEditable and boolValidate. Pressing it first
 * unlocks the fields. The next press validates the input and asks for an OTP. A later press sends
 * the typed OTP for validation. Each service reply arrives in processResponse, which only posts a
 * numbered message to the handler. The handler then updates the UI, moves to the next step, or
 * calls sendData once the OTP is accepted.
 */
package com.cms.user_admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_2050_51_Menu_List;
import com.cms.framework.C_9999_51_Home;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.service.C_9999_60_Service_Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Company Management Class
 * ========================
 * 
 * This class is used to display and update the details of the company
 * 
 * Service Operations
 * ------------------
 * 200910 - Get Company Details
 * 200904 - Update Company Details
 * 200008 - Generate / Validate OTP
 * 
 * Session Variables Used
 * ----------------------
 * CREDENTIALS
 */

public class C_2009_54_Company_Management extends Fragment implements C_9999_60_Service_Manager.IResultProcess
{	
	// Service Operations
	private final String SERVICE_VIEW_COMPANY = "200910";
	private final String SERVICE_UPDATE_COMPANY = "200904";
	
	// JSON Keys
	public static final String COMPANY_ID       = "sub_id";
	public static final String COMPANY_CODE     = "sub_code"; 
	public static final String COMPANY_NAME     = "sub_name";
	public static final String OPEN_DATE        = "sub_open_date";
	public static final String FROM_DATE        = "eff_from_dt";
	public static final String TO_DATE          = "eff_to_dt";
	public static final String BRAND_NAME       = "busi_name";
	public static final String ADD1             = "add1";
	public static final String ADD2             = "add2";
	public static final String ADD3             = "add3";
	public static final String OFFICE_PH        = "phone1";
	public static final String MOBILE_PH        = "mobile1";
	public static final String E_MAIL           = "email_id1";
	public static final String CONTACT_PERSON   = "contact1";
	public static final String EMAIL            = "cont_email";
	
	// Service Code
	public static final String SERVICE_OTP      = "200008";
	
	// Declaration
	Context context;
	C_9999_52_Session session;
	C_9999_57_Common_Utils commonUtils;
	private ProgressDialog pDialog;
	private C_9999_60_Service_Manager.IResultProcess consumer;
	private C_9999_60_Service_Manager serviceManager;
	private Intent intent;
	private ScrollView svList;
	/**
	 * Holds the "result" object of the view reply; it is set in processResponse just before
	 * message 10 is posted and is read only by setData.
	 */
	private JSONObject jsonObjCo;
	/**
	 * Container for the OTP key and value fields, made visible by the handler once an OTP key has
	 * been received.
	 */
	private LinearLayout llOtp;
	
	// Buttons
	private Button btnSave;
	private Button btnExit;
	
	// Edittexts
	private EditText edtCoCode;
	private EditText edtCoName;
	private EditText edtOpDt;
	private EditText edtEffFrmDt;
	private EditText edtEffToDt;
	private EditText edtBrandName;
	private EditText edtAdd1;
	private EditText edtAdd2;
	private EditText edtAdd3;
	private EditText edtOffPh;
	private EditText edtMobPh;
	private EditText edtEmail;
	private EditText edtPerson;
	private EditText edtOtpVal;
	private EditText edtOtpKey;
	/**
	 * Company id taken from the fetched record in setData.
	 */
	private String strCoId;
	
	// Boolean declaration
	private boolean boolValidate = false;
	/**
	 * isEditable turns true on the first save press and is not reset here. boolValidate turns true
	 * only when the generate-OTP reply is handled, so the save button and processResponse both use
	 * it to tell the validate step from the generate step.
	 */
	private boolean isEditable = false;
	
	/**
	 * Builds the view, wires the buttons, scroll and back key, and starts the company fetch with
	 * the progress dialog showing. The dialog is dismissed by whichever handler message the reply
	 * produces.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Define a new layout to the fragment
		View view = inflater.inflate (R.layout.company_management, container, false);

		// Initialize context, utilities and progress dialog
		context = getActivity();
		commonUtils = new C_9999_57_Common_Utils();
		pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        
		// Set toolbar title
		((C_9999_51_Home)getActivity()).toolbar_title.setText("Company Management");
		
		// Set object from main activity
		session = C_9999_52_Session.getInstance();
		// The same check and setContext pair runs again before each button press, scroll and back
		// key handled in this fragment.
		C_9999_52_Session.check();
		session.setContext(getActivity());
		
		// Initialize the service manager and consumer
		serviceManager = C_9999_60_Service_Manager.getInstance();
		// consumer and this are the same object, so replies from the fetch and from later requests
		// all reach processResponse below.
		consumer  = this;

		// References are initialized here
		svList = (ScrollView) view.findViewById(R.id.scroll);
		btnSave = (Button) view.findViewById(R.id.btn_submit);
		btnExit = (Button) view.findViewById(R.id.btn_exit);
		edtCoCode = (EditText) view.findViewById(R.id.edt_cmp_code);
		edtCoName = (EditText) view.findViewById(R.id.edt_cmp_name);
		edtOpDt = (EditText) view.findViewById(R.id.edt_op_dt);
		edtEffFrmDt = (EditText) view.findViewById(R.id.edt_frm_dt);
		edtEffToDt = (EditText) view.findViewById(R.id.edt_to_dt);
		edtBrandName = (EditText) view.findViewById(R.id.edt_brand_name);
		edtAdd1 = (EditText) view.findViewById(R.id.edt_add1);
		edtAdd2 = (EditText) view.findViewById(R.id.edt_add2);
		edtAdd3 = (EditText) view.findViewById(R.id.edt_add3);
		edtOffPh = (EditText) view.findViewById(R.id.edt_off_ph);
		edtMobPh = (EditText) view.findViewById(R.id.edt_mob_ph);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);
		edtPerson = (EditText) view.findViewById(R.id.edt_pers_name);
		edtOtpKey = (EditText) view.findViewById(R.id.edt_otp_key);
		edtOtpVal = (EditText) view.findViewById(R.id.edt_otp_val);
		llOtp = (LinearLayout) view.findViewById(R.id.ll_otp);

		// Button listener is called here
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				C_9999_52_Session.check();
				session.setContext(getActivity());
				
				// The first press only unlocks the form. Later presses either validate input and
				// request an OTP, or submit the OTP once one has been issued.
				if(isEditable)
				{
					if(boolValidate)
					{
						// Check that the OTP has been entered
						if(edtOtpVal.getText().toString().length() == 0)
						{
							// An empty OTP stops here without any request. Any non-empty text is
							// sent to the server to be checked.
							showDialog("Enter the OTP",0);
						}
						else
							validateOTP();
					}
					else
					{
						// Get input from user
						String coname = edtCoName.getText().toString();
						String brname = edtBrandName.getText().toString();
						String add1 = edtAdd1.getText().toString();
						String add2 = edtAdd2.getText().toString();
						String add3 = edtAdd3.getText().toString();
						String offph = edtOffPh.getText().toString();
						String mobph = edtMobPh.getText().toString();
						String email = edtEmail.getText().toString();
						String person = edtPerson.getText().toString();
						
						// Checks run in order and only the first failure is shown. A mobile number
						// is accepted at 10 to 15 characters, so "98765" (5) is rejected while
						// "9876543210" (10) passes. Office phone, brand name and addresses are not
						// checked.
						if (coname.length() == 0)
							showDialog("Enter the Company Name",0);
						else if (person.length() == 0)
							showDialog("Enter the Contact Person", 0);
						else if (mobph.length() <= 0)
							showDialog("Enter the Mobile Ph", 0);
						else if (mobph.length() > 15 || mobph.length() < 10)
							showDialog("Enter a valid Mobile Ph", 0);
						else if (email.length() <= 0)
							showDialog("Enter the E-mail ID", 0);
						else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
							showDialog("Enter a valid E-mail ID", 0);
						else
						{
							// Only the request is sent here. Locking the fields and showing the
							// OTP panel wait for the reply, which arrives as handler message 3.
							generateOTP();	
						}
					}
				}
				else
				{
					// No request is sent on this press. It relabels the button and enables the
					// nine editable fields, while the code and date fields are left as they are.
					isEditable = true;
					btnSave.setText(getResources().getString(R.string.save));
					edtCoName.setEnabled(true);
					edtBrandName.setEnabled(true);
					edtMobPh.setEnabled(true);
					edtEmail.setEnabled(true);
					edtOffPh.setEnabled(true);
					edtPerson.setEnabled(true);
					edtAdd1.setEnabled(true);
					edtAdd2.setEnabled(true);
					edtAdd3.setEnabled(true);
				}
			}
		});
		
		// Button listener is called here
		btnExit.setOnClickListener(new View.OnClickListener()
		{
										
			@Override
			public void onClick (View v)
			{
				C_9999_52_Session.check();
				session.setContext(context);
				
				// Go to menu list
				getActivity().getSupportFragmentManager().beginTransaction().replace (R.id.containerView, new C_2050_51_Menu_List()).commit();
			}
		});
		
		// Refresh the session while the user scrolls
		svList.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() 
        {			
			@Override
			public void onScrollChanged() 
			{	
				C_9999_52_Session.check();
				session.setContext(getActivity());
			}
		});  

		// Shown before the fetch so the form cannot be used until the reply is handled. Messages
		// 10, 0 and 99 each dismiss it.
		pDialog.show();
		getCompanyFromServer();
		
		// Take focus so the back key is handled here
		view.setFocusableInTouchMode(true);
		// An OnKeyListener on the root view only receives key events while that view holds focus,
		// so it is made focusable and focused here.
		view.requestFocus();
		
		// Function to handle back button of the device
		view.setOnKeyListener( new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey (View v, int keyCode, KeyEvent event)
		    {    
		        // Only the key-down of the back key is consumed, by returning true. Every other
		        // key returns false and is handled as usual.
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		            if (keyCode == KeyEvent.KEYCODE_BACK )
		            {    
		            	C_9999_52_Session.check();
						session.setContext(getActivity());
						
		            	// Go to menu list
		            	getActivity().getSupportFragmentManager().beginTransaction().replace (R.id.containerView, new C_2050_51_Menu_List()).commit();
		                return true;
		            }
		        }
		        return false;
		    }
		});

		return view;
	}

	/**
	 * This method shows progress dialog
	 */
	private void showProgressDialog() {
		// The guard avoids calling show again on a dialog that is already up, for example when a
		// request starts right after another step.
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}


	/**
	 * This function will generate OTP for email authentication
	 */
	private void generateOTP()
	{
		// Check internet connection
		if(serviceManager.haveNetworkConnection(context))
		{
			// The request carries the type, the remark and the entered e-mail. Unlike the view and
			// update calls, the credentials argument passed below is null.
			String typ = "generate";
			String remark = "signup";
			String email = edtEmail.getText().toString();
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("typ", typ);
				jsonObj.put("remark", remark);
				jsonObj.put("cont_email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Show loading process
			showProgressDialog();
			
			// Pass the values to serviceprocess
			serviceManager.syncProcess(this, SERVICE_OTP, "RRR", null, jsonObj.toString(), Request.Method.GET);	
			
		}
		else
		{
			// Information for no internet
			Toast.makeText(context, "Please check the internet connection", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This function will validate the OTP for email authentication
	 */
	private void validateOTP()
	{
		// Check internet connection
		if(serviceManager.haveNetworkConnection(context))
		{
			// The key was filled in by handler message 3 from the generate reply. The value is
			// what the user typed.
			String key = edtOtpKey.getText().toString();
			String val = edtOtpVal.getText().toString();
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("typ", "validate");
				jsonObj.put("key", key);
				jsonObj.put("val", val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Show loading process
			showProgressDialog();
			
			// Pass the values to serviceprocess
			serviceManager.syncProcess(this, SERVICE_OTP, "RRR", null, jsonObj.toString(), Request.Method.GET);	
			
		}
		else
		{
			// Information for no internet
			Toast.makeText(context, "Please check the internet connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * This function will display an alert
	 * @param msg - display message to user
	 * @param result - 1 returns to the menu list when the alert is closed
	 */
	private void showDialog(String msg, final int result)
	{
		// Builds a non-cancelable alert whose only button is Ok. When result is 1, Ok also
		// replaces this fragment with the menu list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setCancelable(false)
		       .setNegativeButton("Ok",new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   dialog.cancel();
		        	   if(result == 1)
		        	   {
		        		   // Go to menu list
		        		   getActivity().getSupportFragmentManager().beginTransaction().replace (R.id.containerView, new C_2050_51_Menu_List()).commit();
		        	   }
		           }
		       });
		AlertDialog alert = builder.show();
		// The message view can only be found after the dialog has been shown, which is why
		// builder.show() comes before the lookup that centres the text.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
	
	/**
	 * This method will get company details from server
	 * 
	 * @return always 0
	 */
	private int getCompanyFromServer()
	{	
		// Pass the Values to the service process
		serviceManager.syncProcess(consumer,SERVICE_VIEW_COMPANY,"RRR",C_9999_60_Service_Manager.CREDENTIALS.toString(),null,Request.Method.GET);

		return 0;
	}
	
	/**
	 * This method will post values to server
	 * 
	 */
	private void sendData()
	{
		// Get input from user
		String coname = edtCoName.getText().toString();
		// The fields are read at send time. They have been disabled since message 3, so they still
		// hold the values that passed validation.
		String person = edtPerson.getText().toString();
		String mobph = edtMobPh.getText().toString();
		String email = edtEmail.getText().toString();
		String offph = edtOffPh.getText().toString();
		String add1 = edtAdd1.getText().toString();
		String add2 = edtAdd2.getText().toString();
		String add3 = edtAdd3.getText().toString();
		String brname = edtBrandName.getText().toString();
		
		// Check internet connection
		if(serviceManager.haveNetworkConnection(context))
		{	
			// Only the nine editable fields are sent. They use the same keys that setData reads,
			// so an unchanged form sends back what was fetched.
			JSONObject jsonObj = new JSONObject();
			try 
			{	
				jsonObj.put(COMPANY_NAME,coname);
				jsonObj.put(BRAND_NAME,brname);
				jsonObj.put(ADD1,add1);
				jsonObj.put(ADD2,add2);
				jsonObj.put(ADD3,add3);
				jsonObj.put(OFFICE_PH,offph);
				jsonObj.put(MOBILE_PH,mobph);
				jsonObj.put(E_MAIL,email);
				jsonObj.put(CONTACT_PERSON,person);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

			// Show the loading image
			showProgressDialog();
			
			// Pass the Values to the service process
			serviceManager.syncProcess(this, SERVICE_UPDATE_COMPANY,"RRR",C_9999_60_Service_Manager.CREDENTIALS.toString(),jsonObj.toString(),Request.Method.GET);	
		}
		else
		{
			// Information for no internet
			Toast.makeText(context, "Please check the internet connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Interface to get response from service manager
	 */
	@Override
	public void processResponse(JSONObject resultObj, String serviceCode) 
	{
		// A null reply is treated as no response, which posts message 0.
		if(resultObj != null)
		{
			try
			{
				// A missing "status" key throws here and ends in the catch below, which also posts
				// message 0.
				String status = resultObj.getString("status");
				if(status.contentEquals("00"))
				{
					if (serviceCode.contentEquals(SERVICE_VIEW_COMPANY)) 
					{
						jsonObjCo = resultObj.getJSONObject("result");
						handler.sendEmptyMessage(10);
					}
					else if(serviceCode.contentEquals(SERVICE_OTP))
					{
						// A success reply on the OTP code counts as validation once boolValidate
						// is set. Before that, it is a generate reply whose key is forwarded in
						// message 3.
						if(boolValidate)
							handler.sendEmptyMessage(4);
						else
						{
							JSONObject jsonObj = resultObj.getJSONObject("result");
							Bundle b = new Bundle();
							b.putString("key",jsonObj.getString("key"));
							Message msg = new Message();
							msg.what = 3;
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
					else if(serviceCode.contentEquals(SERVICE_UPDATE_COMPANY))
					{
						// Message 1 shows the success alert with result 1, so closing it returns
						// to the menu list.
						handler.sendEmptyMessage(1);
					}
				}
				else if(status.contentEquals("02"))
				{
					// Error received from the server
					String errorMsg =  resultObj.getString("error");
					Bundle b = new Bundle();
					b.putString("error",errorMsg);
					Message msg = new Message();
					msg.what = 99;
					msg.setData(b);
					handler.sendMessage(msg);
				}
				else
				{
					// Any status other than "00" or "02" is a failure: message 2 for the update,
					// and the generic no-response message 0 for the view and OTP calls.
					if(serviceCode.contentEquals(SERVICE_UPDATE_COMPANY))
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(0);
				}
			}
			catch (Exception e) 
			{
				// Missing "result", "key" or "error" keys in an otherwise valid reply also end
				// here and are reported as no response.
				e.printStackTrace();
				// No response from the server
				handler.sendEmptyMessage(0);
			}
		}
		else
		{
			//No response from the server
			handler.sendEmptyMessage(0);
		}
	}

	// Handler to display the data fetched from server
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() 
	{
		// Runs each message on the thread whose looper the handler was created with, so
		// processResponse never touches views directly. Every branch dismisses the progress dialog
		// first.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				pDialog.dismiss();
				
				showDialog("No response",0);
			}
			else if (msg.what == 21)
			{
				pDialog.dismiss();
			}
			else if (msg.what == 2)
			{
				pDialog.dismiss();
				
				showDialog("Company data not updated",0);
			}
			else if (msg.what == 1)
			{
				pDialog.dismiss();
				
				showDialog("Company data updated successfully",1);
			}
			else if(msg.what == 3)
			{
				pDialog.dismiss();
				
				// Setting boolValidate changes what the next save press does: it now validates the
				// OTP instead of checking the form again.
				boolValidate = true;
				// The fields are locked so the values submitted later in sendData match those that
				// passed validation and went with the OTP request.
				edtCoName.setEnabled(false);
				edtBrandName.setEnabled(false);
				edtMobPh.setEnabled(false);
				edtEmail.setEnabled(false);
				edtOffPh.setEnabled(false);
				edtPerson.setEnabled(false);
				edtAdd1.setEnabled(false);
				edtAdd2.setEnabled(false);
				edtAdd3.setEnabled(false);
				llOtp.setVisibility(View.VISIBLE);
				edtOtpKey.setText(msg.getData().getString("key"));
				showDialog("OTP has been sent to your E-mail ID.", 0);
				edtOtpVal.requestFocus();
			}
			else if(msg.what == 4)
			{
				pDialog.dismiss();
				
				// OTP accepted: the progress dialog is dismissed and sendData shows it again for
				// the update request. Its reply comes back as message 1, 2 or 99.
				sendData();
			}
			else if(msg.what == 10)
			{
				pDialog.dismiss();
				// Call set data
				setData();
			}
			else if (msg.what == 99)
			{
				pDialog.dismiss();
				String errorMessage = msg.getData().getString("error");
				// The text comes straight from the server's "error" field of a "02" reply.
				showDialog(errorMessage,0);
			}
		}
	};
 	
	/**
	 * This method will update UI with values fetched from server
	 */
 	private void setData()
 	{
 		// getString throws on the first missing key, so the fields after it stay unset. For
 		// example, if "phone1" is absent, the code and name are filled in but the office phone and
 		// every field after it are not.
 		try {

		// Set the values in edittexts
 		strCoId = jsonObjCo.getString(COMPANY_ID);
 		edtCoCode.setText(jsonObjCo.getString(COMPANY_CODE));
 		edtCoName.setText(jsonObjCo.getString(COMPANY_NAME));
 		edtOffPh.setText(jsonObjCo.getString(OFFICE_PH));
 		edtMobPh.setText(jsonObjCo.getString(MOBILE_PH));
 		edtBrandName.setText(jsonObjCo.getString(BRAND_NAME));
 		edtAdd1.setText(jsonObjCo.getString(ADD1));
 		edtAdd2.setText(jsonObjCo.getString(ADD2));
 		edtAdd3.setText(jsonObjCo.getString(ADD3));
 		edtPerson.setText(jsonObjCo.getString(CONTACT_PERSON));
 		edtEmail.setText(jsonObjCo.getString(E_MAIL));
 		edtEffFrmDt.setText(jsonObjCo.getString(FROM_DATE));
 		edtEffToDt.setText(jsonObjCo.getString(TO_DATE));
 		edtOpDt.setText(jsonObjCo.getString(OPEN_DATE));
 		
		} 
 		catch (JSONException e) {
			e.printStackTrace();
		}
 	}
}
