/*
 * Runs the screen where a daily status record is created, edited, viewed or approved. The record
 * is a header (project, report date, reporter, remark) plus line items, each with block, floor,
 * category, activity, quantity, two flags and up to three attached files. Startup is a chain of
 * service calls. processResponse turns each reply into a numbered message, and the handler does
 * the UI work and starts the next call: projects, then blocks, then categories, then activities,
 * then (except in add mode) the stored record. Line items live in hashSelectedItem, are edited in
 * CustomDialogClass and drawn by setList. Save and Submit turn them into a JSON array posted with
 * the local attachment URIs kept in hashMapImgUrl.
 */
package com.cms.progress_ud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cms.R;
import com.cms.framework.C_9999_52_Session;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_65_Get_Image;
import com.cms.framework.C_9999_66_RealPathUtil;
import com.cms.service.C_9999_60_Service_Manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
 * Implements IResultProcess so every service request reports back through processResponse.
 * Implements IGetImageResponse so C_9999_65_Get_Image can pass a downloaded file's type and local
 * path to imageResponse.
 */
public class C_2500_98_Status_Tracking_View extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, C_9999_65_Get_Image.IGetImageResponse {
    Context context;
    /**
     * VIEW and APPROVE, with the private ADD and EDIT below, are the values the OPTION intent
     * extra may carry. onCreate, the dialog and the image taps compare strOption against them to
     * choose the title, the enabled fields and the visible buttons. TRACK_VIEW, sent by the
     * tracking results list, is read as VIEW.
     */
    public static final String VIEW = "view";
    public static final String TRACK_VIEW = "track_view";
    public static final String OPTION = "option";
    private static final String REF_NO = "ref_no";
    private static final String STA_BATCH_ID = "sta_batch_id";
    public static final String APPROVE = "approve";
    /**
     * Holds the file operation last sent under SERVICE_REQ_FILE (COPY or TEMP_DEL). Both
     * operations share one service code, so processResponse reads OPR to tell which reply has come
     * back.
     */
    String OPR;
    public static final String PROJECT_ID = "sta_prj_id";
    public static final String BLOCK_NO = "sta_blk_id";
    public static final String FLOOR_NO = "sta_floor_id";
    public static final String ACT_ID = "act_id";
    /**
     * ACTIVITY_ID and ACTIVITY_NO hold the same key string, so either name reads and writes the
     * same entry in a line-item map or record row.
     */
    public static final String ACTIVITY_ID = "sta_acti_id";
    public static final String ACTIVITY_NO = "sta_acti_id";
    public static final String DESCRIPTION = "desc";
    public static final String STA_ITEM_NO = "sta_item_no";
    public static final String ESTI_FLAG = "sta_esti_flg";
    public static final String LAB_TYPE = "sta_lab_type";
    public static final String QTY = "sta_qty";
    public static final String STA_REMARK = "sta_remark";
    /**
     * Each of the three attachment slots has a key for the file reference and a _NAME key for the
     * file name. Code that builds the name key as DOC + "_name" reaches these same entries,
     * because each _NAME constant is its slot key plus "_name".
     */
    public static final String STA_DOC_01 = "sta_doc_01";
    public static final String STA_DOC_01_NAME = "sta_doc_01_name";
    public static final String STA_DOC_02 = "sta_doc_02";
    public static final String STA_DOC_02_NAME = "sta_doc_02_name";
    public static final String STA_DOC_03 = "sta_doc_03";
    public static final String STA_DOC_03_NAME = "sta_doc_03_name";
    public static final String REMARK = "sta_hdr_remark";
    public static final String REPORT_BY = "sta_rpt_by";
    public static final String REPORT_DATE = "sta_rpt_dt";
    public static final String ACTIVITY_NAME = "act_name";
    private static final String CATEGORY_CODE = "cat_id";
    private static final String FILETYPE = "filetype";
    private static final String FILESIZE_IN_KB = "filesize_in_KB";
    /**
     * Request code for the crop activity's result. It differs from REQUEST_CAMERA (0) and
     * SELECT_FILE (1), so onActivityResult can tell the three returns apart.
     */
    private static final int CROP_FROM_CAMERA = 3;

    /**
     * The attachment ImageView tapped last. onActivityResult tints it once a file is accepted, and
     * the Remove action clears its tint.
     */
    private ImageView imgView;
    private int intImgId;
    ImageView VImgAttachment;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    EditText edtReported_Date, edtReported_By;
    private JSONArray viewResult;
    /**
     * Service codes handed to the service manager and matched again in processResponse.
     * SERVICE_LIST_FLOOR and SERVICE_LIST_CATEGORY hold the same code, so only the icate flag, set
     * just before each request, decides which branch handles the reply.
     */
    public static final String SERVICE_CREATE = "250001";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST_BLOCK = "206016";
    public static final String SERVICE_LIST_FLOOR = "206013";
    public static final String SERVICE_LIST_CATEGORY = "206013";
    public static final String SERVICE_LIST_ACTIVITY = "206017";
    public static final String SERVICE_VIEW = "250010";
    public static final String SERVICE_UPDATE = "250004";
    public static final String SERVICE_SUBMIT = "250019";
    public static final String SERVICE_REQ_FILE = "208002";
    public static final String SERVICE_APPROVE = "250020";
    public static final String SERVICE_REJECT="250024";
    private JSONArray agreementJsonArray, projectJsonArray, blockJsonArray, floorJsonArray, categoryJsonArray;
    private JSONArray vendorJsonArray, RoleJsonArray;
    CustomDialogClass customDialogClass = null;
    boolean isClickFormList = false;
    String projectValue = "", vendorValue = "", contractValue = "", descValue = "";
    TextView cAddDetail;
    Map descriptionMap = new HashMap();
    private ArrayList<HashMap<String, String>> arrAgreement, arrProduct, arrFilterAgreement, arrFilterRole;
    private EditText edtUnit, edtSubremark, edtQty;
    /**
     * hashSelectedItem is the ordered list of line-item maps keyed by the constants above. It is
     * the only source setList draws from and the only source the save and submit payload is built
     * from.
     */
    private ArrayList<HashMap<String, String>> arrImag, hashSelectedItem;
    private ArrayList<String> arrProject, arrBlock, arrFloor, arrCategory, arrVendor;
    /**
     * hashProject maps project id to name. hashBlock maps project id to that project's block rows.
     * hashBlockData maps block number to floor and desc for the selected project only. hashProduct
     * maps activity id to "desc>>category".
     */
    private HashMap<String, String> hashProject, hashFloor, hashCategory, hashVendor, hashProduct, hashAgreement, hashRole;
    private HashMap<String, HashMap<String, String>> hashBlockData;
    private HashMap<String, ArrayList<HashMap<String, String>>> hashBlock;
    private HashMap<String, ArrayList<HashMap<String, String>>> arrRole;
    ImageView mPhotoImageUrl,mPhotoImageUrl1,mPhotoImageUrl2, mImageTempFull;
    boolean isImageAdded = false;
    ArrayAdapter<String> adapterVendorNumber, adapterContractNumber;
    Spinner mSpinnerProjectNumber;
    private Spinner spiActivity, spiBlock, spiCategory, spiFloor;
    NumberFormat formatter = new DecimalFormat("#0.00");
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Set true by Save and false by Submit. After a create or update succeeds, processResponse
     * reads it: true ends with a success dialog, false goes on to the submit request.
     */
    private boolean boolsave = true;
    public Button Cancle;
    public Button Add;
    private String SELECT_PROJECT = "Select Project";
    private String SELECT_BLOCK = "Select Block";
    private String SELECT_FLOOR = "Select Floor";
    private String SELECT_CATEGORY = "Select Category";
    private String SELECT_ACTIVITY = "Select Activity";
    private String SELECT_VENDOR = "Select Contractor";
    private String SELECT_AGREEMENT = "Select Contract";
    private String SELECT_DESCRIPTION = "Select Role";
    private ProgressDialog pDialog;
    private C_9999_60_Service_Manager serviceManager;
    private Intent intent;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    C_9999_57_Common_Utils commonUtils;
    C_9999_65_Get_Image.IGetImageResponse imageResponse;
    int currListIndex;
    String path;
    LinearLayout rowsLayout;
    /**
     * hashImg is the open dialog's attachment state: slot key to file reference, and slot key +
     * "_name" to file name. hashImage maps slot key to the picked URI string. hashMapImgUrl maps
     * generated reference keys (slot key + count) to local URI strings and goes out with every
     * POST.
     */
    HashMap<String, String> hashImg;
    private HashMap<String, String> hashImage;
    private HashMap<String, String> hashMapImgUrl;
    /**
     * Target file for the cropped camera picture. captureImage gives it a new timestamped name on
     * each capture, so earlier crops are not overwritten.
     */
    private Uri mImageCropUri;
    TextView messageText = null;
    private CharSequence[] items = null;
    /**
     * Key of the placeholder row that setProduct puts at index 0 of arrProduct. Any listener that
     * finds this key treats the row as "nothing selected".
     */
    private String DEFAULT = "Default";
    private String strProductId, strBlockId, strFloorId, strCategoryId;
    private String strOption, strProjectID, strAppBatchid;
    private String strAgreeID, strRoleId, strVendorID;
    private int roleI;
    /**
     * ii counts category selections while an existing line item is open. The first selection, made
     * by the dialog's own setSelection, only bumps ii instead of rebuilding the activity list that
     * was already built for that item.
     */
    private int ii = 0, jj = 0, check = 0;
    /**
     * Set only by a real touch on the project spinner. onItemSelected therefore clears the line
     * items for a user's change of project, but not for the initial or programmatic selections.
     */
    private boolean boolproduct = false;
    EditText Remark;
    EditText mEditRemark;
    ImageView editPickDate;
    CheckBox estimationFlag;
    ScrollView scrollView;
    private Button btnApprove, btnReject;
    String mCurrentPhotoPath;
    private int index = 0;
    private int itemIndex;
    /**
     * Selects which branch handles a reply on the code shared by floors and categories: 0 for
     * floors, 1 for categories. It is set by the request method just before the call.
     */
    private int icate = 0;
    /**
     * Counter used as the next item index and as the suffix of generated attachment keys. It only
     * grows: once per accepted file and once per newly added line, so every generated key in
     * hashMapImgUrl is unique.
     */
    private int count = 0;
    private LinearLayout layRefNo;
    private EditText txtRefNo;
    private JSONObject productJsonObject;
    RadioButton radBtnMeassurement, radBtnWage;
    Button btnNone, cSubmit, cClose, cSave;
    public static final String BATCH_ID = "batch_id";
    public static final String ITEM_ID = "item_id";
    public static final String UNIT = "unit";
    private static final String ADD = "add";
    private static final String EDIT = "edit";
    C_9999_52_Session session;
    private Uri uriImgCapture;
    private String userChoosenTask;
    private String strAllAmt, strConAmt, strComAmt;
    /**
     * The attachment slot (STA_DOC_01, 02 or 03) that the latest image tap targets. selectImage,
     * viewImage, onActivityResult and handler message 14 all read it.
     */
    String DOC = "";
    /**
     * processResponse only posts message codes here. The handler dismisses or shows the progress
     * dialog, opens result dialogs and starts the next request, so the startup requests run
     * strictly one after another.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                // Message 0 covers a null reply, an unexpected status, a parse exception and an
                // empty result from a non-list service.
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (message.what == 1) {
                pDialog.dismiss();
                // The reference number is derived from the batch id that the create reply stored
                // in strBatchId. Passing 1 to showDialog closes the activity when the user presses
                // Ok.
                String str = "Daily status Record\n Daily status has been created successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(str, 1);
            } else if (message.what == 2) {
                pDialog.dismiss();
                showDialog("Daily Status data not saved", 0);
            } else if (message.what == 3) {
                // Message 3 means create or update succeeded after Submit. The progress dialog
                // stays up while the submit request runs and until message 4 or 5 arrives.
                sendSubmitRequest();
            } else if (message.what == 4) {
                pDialog.dismiss();
                String str = "Daily status Record\n Daily status has been submitted successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(str, 1);
            } else if (message.what == 5) {
                pDialog.dismiss();
                showDialog("Daily Status data not submited", 0);
            } else if (message.what == 6) {
                // Message 6 means the project list arrived, possibly empty on status "01". Entries
                // become "id>>name" strings plus an id-to-name map, and the block request starts.
                // Setting the adapter makes the spinner select position 0.
                arrProject = convertArray(projectJsonArray, SELECT_PROJECT);
                hashProject = converthash(projectJsonArray);
                getBlockFromServer();
                setSpinner();
            } else if (message.what == 7 || message.what == 8 || message.what == 9) {
                // these messages need no handling
            } else if (message.what == 10) {
                setData();
                setList();
            } else if (message.what == 11) {
                pDialog.dismiss();
                String str = "Daily status Record\n Daily status has been updated successfully with Ref No:" + commonUtils.getRefNo(strBatchId);
                showDialog(str, 1);
            } else if (message.what == 12) {
                pDialog.dismiss();
                String str = "Daily status Record\n Daily status has been approved successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);
                showDialog(str, 1);
            } else if (message.what == 13) {
                pDialog.dismiss();
                String str = "Daily status Record\n Daily status has been rejected successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);
                showDialog(str, 1);
            } else if (message.what == 14) {
                pDialog.dismiss();
                // Message 14 means the server copy is ready at path. The file is downloaded under
                // the slot's stored name, with the MIME type taken from that name. The result
                // returns through imageResponse.
                new C_9999_65_Get_Image(context, imageResponse, hashImg.get(DOC + "_name"), path, C_9999_57_Common_Utils.getMimeType(hashImg.get(DOC + "_name"))).execute();
            } else if (message.what == 15) {
                pDialog.dismiss();
            } else if(message.what == 16){
                // Message 16 is sent once a viewer has opened the downloaded file. It asks the
                // server to drop its temporary copy (TEMP_DEL), and the reply comes back as
                // message 15.
                pDialog.show();
                JSONObject reqObj = new JSONObject();
                try {
                    reqObj.put(OPERATION, TEMP_DEL);
                    reqObj.put(FILE_NAME, hashImg.get(DOC));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OPR = TEMP_DEL;
                serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
            } else if (message.what == 17) {
                // Message 17 means blocks arrived and are grouped per project. With a single
                // project, convertArray added no "Select Project" label, so entry 0 is the
                // project. For example, ["P1>>Tower"] gives strProjectID "P1", and its block list
                // is built at once. Categories are requested next.
                hashBlock = convertBlockHash(blockJsonArray);
                if (arrProject.size() == 1) {
                    String str = arrProject.get(0);
                    StringTokenizer tk = new StringTokenizer(str, ">>");
                    strProjectID = tk.nextToken();
                    arrBlock = convertBlockArray(SELECT_BLOCK);
                }
                getCategoryFromServer();
            } else if (message.what == 18) {
                // Message 18 turns floor rows into spinner entries and an id-to-name map, then
                // requests the category list.
                arrFloor = convertArray(floorJsonArray, SELECT_FLOOR);
                hashFloor = converthash(floorJsonArray);
                getCategoryFromServer();
            } else if (message.what == 19) {
                // Message 19 turns category rows into spinner entries and an id-to-name map. The
                // activity request must come after this, because converthash2 walks arrCategory.
                arrCategory = convertArray(categoryJsonArray, SELECT_CATEGORY);
                hashCategory = converthash(categoryJsonArray);
                getActivityFromServer();
            } else if (message.what == 20) {
                try {
                    // Message 20 builds hashProduct for every listed category. strValues later
                    // uses it for activity names and categories. If some category has no activity
                    // array, the exception leaves hashProduct as it was. getDetails then loads the
                    // stored record in non-add modes.
                    hashProduct = converthash2(productJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDetails();
                pDialog.dismiss();
            } else if (message.what == 99) {
                pDialog.dismiss();
                // Status "02" replies carry the server's error text in the message bundle under
                // "error".
                Bundle bundle = message.getData();
                String error = bundle.getString("error");
                showDialog(error, 0);
            }
        }
    };

    /**
     * OPERATION and FILE_NAME are the request keys for SERVICE_REQ_FILE. COPY asks the server for
     * a copy whose path comes back as the result. TEMP_DEL asks it to delete that copy.
     */
    private String OPERATION = "opr";
    private String FILE_NAME = "fname";
    private String COPY = "copy";
    private String TEMP_DEL = "tmpdel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_tracking_view);
        intent = getIntent();
        context = C_2500_98_Status_Tracking_View.this;
        imageResponse = C_2500_98_Status_Tracking_View.this;
        commonUtils = new C_9999_57_Common_Utils();
        realPathUtil = new C_9999_66_RealPathUtil();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tv = (TextView) findViewById(R.id.actionbartitle);
        tv.setText("Daily Status (New)");
        arrImag = new ArrayList<>();
        hashImg = new HashMap<>();
        hashImage = new HashMap<>();
        hashMapImgUrl = new HashMap<>();
        arrProject = new ArrayList<>();
        hashProject = new HashMap<>();
        arrBlock = new ArrayList<>();
        hashBlock = new HashMap<>();
        hashBlockData = new HashMap<>();
        arrFloor = new ArrayList<>();
        hashFloor = new HashMap<>();
        arrCategory = new ArrayList<>();
        hashCategory = new HashMap<>();
        arrProduct = new ArrayList<>();
        hashProduct = new HashMap<>();
        arrVendor = new ArrayList<>();
        hashVendor = new HashMap<>();
        arrAgreement = new ArrayList<>();
        arrFilterAgreement = new ArrayList<>();
        hashAgreement = new HashMap<>();
        arrRole = new HashMap<>();
        arrFilterRole = new ArrayList<>();
        hashRole = new HashMap<>();
        hashSelectedItem = new ArrayList<>();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        jsonArray = new JSONArray();
        session = C_9999_52_Session.getInstance();
        session.check();
        session.setContext(context);
        // The progress dialog opens before the project request and stays until message 20 or an
        // error message dismisses it, covering the whole startup chain.
        pDialog.show();
        getProjectFromServer();
        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        mSpinnerProjectNumber = (Spinner) findViewById(R.id.mSpinnerProjectNumber);
        btnNone = (Button) findViewById(R.id.btnSample);
        cAddDetail = (TextView) findViewById(R.id.txtaddDetail);
        cClose = (Button) findViewById(R.id.mBtnClose);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        mEditRemark = (EditText) findViewById(R.id.mEditRemark);
        edtReported_By = (EditText) findViewById(R.id.edtreportedby);
        edtReported_Date = (EditText) findViewById(R.id.edtReportedate);
        // The report date defaults to today in yyyy-MM-dd form. The date picker may later replace
        // it with commonUtils' format.
        edtReported_Date.setText(getCurrentDate());
        editPickDate = (ImageView) findViewById(R.id.edtPicdate);
        rowsLayout = (LinearLayout) findViewById(R.id.recyclerview1);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSave = (Button) findViewById(R.id.mBtnSave);
        // The intent must carry OPTION, because strOption is compared without a null check here
        // and in many handlers.
        strOption = intent.getStringExtra(OPTION);
        if (strOption.contentEquals(TRACK_VIEW)) strOption = VIEW;
        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);
            tv.setText("Daily Status (New)");
            try {
                // A new record is reported by the logged-in user, read as usr_name from the shared
                // credentials object.
                edtReported_By.setText(C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Every mode except ADD shows the reference number the caller passed.
            String refNo = intent.getStringExtra(REF_NO);
            txtRefNo.setText(refNo);
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                tv.setText("Daily Status (Edit)");
            } else {
                tv.setText("Daily Status (View)");
                mSpinnerProjectNumber.setEnabled(false);
                edtReported_Date.setEnabled(false);
                edtReported_By.setEnabled(false);
                mEditRemark.setEnabled(false);
                editPickDate.setVisibility(View.GONE);
                cAddDetail.setVisibility(View.GONE);
                // VIEW hides saving and submitting. Any other option that is not ADD or EDIT is
                // treated as approval: it shows Approve and Reject and takes the batch id they act
                // on from the intent.
                if (strOption.contentEquals(VIEW)) {
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText("Daily Status-Approval (View)");
                    strAppBatchid = intent.getStringExtra(STA_BATCH_ID);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
            }
        }
        // Approve sends only the batch id. Success arrives as message 12, whose dialog closes the
        // screen on Ok. Without a network, only a dialog is shown.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                if (serviceManager.haveNetworkConnection(C_2500_98_Status_Tracking_View.this)) {
                    JSONObject reqObj = new JSONObject();
                    try {
                        showProgressDialog();
                        reqObj.put(STA_BATCH_ID, strAppBatchid);

                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });
        // Reject mirrors Approve: it sends the batch id under SERVICE_REJECT, and success
        // arrives as message 13.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                if (serviceManager.haveNetworkConnection(C_2500_98_Status_Tracking_View.this)) {
                    JSONObject reqObj = new JSONObject();
                    try {
                        showProgressDialog();
                        reqObj.put(STA_BATCH_ID, strAppBatchid);

                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                session.check();
                session.setContext(context);
            }
        });
        // Returning false lets the spinner still open its list. The listener only marks the coming
        // selection as one the user made.
        mSpinnerProjectNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    boolproduct = true;
                }
                return false;
            }
        });
        mSpinnerProjectNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.e("boolproduct", boolproduct + " ");
                // The id is the text before the first '>' of an "id>>name" entry, because
                // StringTokenizer splits on each delimiter character. For example, "P7>>Tower A"
                // gives "P7". Picking a real project rebuilds the block list for the dialog.
                String str = arrProject.get(pos);
                if (str.contentEquals(SELECT_PROJECT)) {
                    strProjectID = null;
                } else {
                    StringTokenizer tk = new StringTokenizer(str, ">>");
                    strProjectID = tk.nextToken();
                    arrBlock = convertBlockArray(SELECT_BLOCK);
                }
                // Line items belong to the project they were entered under, so a user-made change
                // of project clears the rows and hashSelectedItem.
                if (boolproduct) {
                    if (!hashSelectedItem.isEmpty() || hashSelectedItem != null || hashSelectedItem.size() > 0) {
                        rowsLayout.removeAllViews();
                        hashSelectedItem.clear();
                    }
                    boolproduct = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                // Submit needs at least one line item and a non-empty report date. Otherwise a
                // single "complete data" dialog is shown.
                if (hashSelectedItem.size() > 0 && edtReported_Date.getText().toString().length() > 0) {
                    boolsave = false;
                    if (serviceManager.haveNetworkConnection(C_2500_98_Status_Tracking_View.this)) {
                        // convertArray returns [header, item1, item2, ...] with an empty header
                        // object at index 0. Project, date, reporter and remark are written into
                        // that header here.
                        jsonArray = convertArray(jsonArray);
                        JSONObject obj = new JSONObject();
                        try {
                            obj = jsonArray.getJSONObject(0);
                            obj.put(PROJECT_ID, strProjectID);
                            obj.put(REPORT_DATE, edtReported_Date.getText().toString());
                            obj.put(REPORT_BY, C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                            obj.put(REMARK, mEditRemark.getText().toString());
                            // Unlike Save, Submit also copies every entry still held in hashImg
                            // onto the header object.
                            if (hashImg.size() > 0) {
                                for (Map.Entry<String, String> entry : hashImg.entrySet()) {
                                    obj.put(entry.getKey(), entry.getValue());
                                }
                            }
                            jsonArray.put(0, obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (strOption.contentEquals(ADD)) {
                            pDialog.show();
                            // A new record is created. hashMapImgUrl goes along with the JSON so
                            // the local files under the generated keys accompany the request.
                            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);
                        } else {
                            pDialog.show();
                            JSONObject obj1 = new JSONObject();
                            try {
                                obj1 = jsonArray.getJSONObject(0);
                                // For existing records the header also gets the batch id from the
                                // intent, and the update service is called instead.
                                obj1.put(STA_BATCH_ID, intent.getStringExtra(STA_BATCH_ID));
                                jsonArray.put(0, obj1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);
                        }
                    } else {
                        showDialog("Network is not available", 0);
                    }
                } else {
                    showDialog("Please provide complete data", 0);
                }
            }
        });
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                // Save validates like Submit but sets boolsave, so a successful create or update
                // ends with message 1 or 11 instead of going on to submit.
                if (hashSelectedItem.size() > 0 && edtReported_Date.getText().toString().length() > 0) {
                    boolsave = true;
                    if (serviceManager.haveNetworkConnection(C_2500_98_Status_Tracking_View.this)) {
                        jsonArray = convertArray(jsonArray);
                        JSONObject obj = new JSONObject();
                        try {
                            obj = jsonArray.getJSONObject(0);
                            obj.put(PROJECT_ID, strProjectID);
                            obj.put(REPORT_DATE, edtReported_Date.getText().toString());
                            obj.put(REPORT_BY, C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                            obj.put(REMARK, mEditRemark.getText().toString());
                            jsonArray.put(0, obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (strOption.contentEquals(ADD)) {
                            pDialog.show();
                            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);
                        } else {
                            pDialog.show();
                            JSONObject obj1 = new JSONObject();
                            try {
                                obj1 = jsonArray.getJSONObject(0);
                                obj1.put(STA_BATCH_ID, intent.getStringExtra(STA_BATCH_ID));
                                jsonArray.put(0, obj1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            serviceManager.syncProcessPOST(context, consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);
                        }
                    } else {
                        showDialog("Network is not available", 0);
                    }
                } else {
                    showDialog("Please provide complete data", 0);
                }
            }
        });
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                finish();
            }
        });
        cAddDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.check();
                session.setContext(context);
                // Lines can be added only after a project is chosen, because block choices depend
                // on it. Otherwise the error is set on the spinner's selected TextView.
                if (strProjectID != null) {
                    isClickFormList = false;
                    arrFilterAgreement = new ArrayList<>();
                    for (int i = 0; i < arrAgreement.size(); i++) {
                        HashMap hashMap = arrAgreement.get(i);
                        arrFilterAgreement.add(hashMap);
                    }
                    hashImage.clear();
                    // Opens the dialog in add mode (isClickFormList false) with a cleared
                    // hashImage. itemIndex starts at the current count.
                    itemIndex = count;
                    customDialogClass = new CustomDialogClass(C_2500_98_Status_Tracking_View.this);
                    customDialogClass.show();
                } else {
                    TextView errorText = (TextView) mSpinnerProjectNumber.getSelectedView();
                    errorText.setError("Please select a value");
                }
            }
        });
        mEditRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, or an Enter key press, toggles the soft keyboard and consumes the action.
                // Any other editor action falls through.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Used in VIEW and APPROVE modes. The slot must hold a non-empty reference other than its own
     * slot key. The server is then asked to COPY the file, and message 14 and imageResponse
     * download and open it.
     */
    private void viewImage() {
        session.check();
        session.setContext(context);
        if (hashImg.containsKey(DOC) && hashImg.get(DOC).length() > 0) {
            if (!hashImg.get(DOC).contentEquals(DOC)) {
                JSONObject reqObj = new JSONObject();
                try {
                    reqObj.put(OPERATION, COPY);
                    reqObj.put(FILE_NAME, hashImg.get(DOC));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OPR = COPY;
                pDialog.show();
                serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
            }
        }
    }

    private void selectImage() {
        session.check();
        session.setContext(context);
        // A file chosen for the slot since it was opened is kept under the slot's own reference.
        if (hashMapImgUrl.containsKey(hashImg.get(DOC))) strDocVal = hashImg.get(DOC);
        // View and Remove appear only when the current slot holds a non-empty reference.
        if (hashImg.containsKey(DOC) && hashImg.get(DOC).length() > 0) {
            items = new CharSequence[]{"Take Photo", "Choose from Library", "View", "Remove", "Cancel"};
        } else {
            items = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Take Photo asks first for CAMERA (request 132), then for READ_EXTERNAL_STORAGE
                // (request 123), and captures only when both are held. userChoosenTask lets
                // onRequestPermissionsResult resume the same choice.
                if (items[which].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    String permission = Manifest.permission.CAMERA;
                    int res = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
                    if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(C_2500_98_Status_Tracking_View.this, new String[]{Manifest.permission.CAMERA}, C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_CAMERA);
                    } else if (ContextCompat.checkSelfPermission(C_2500_98_Status_Tracking_View.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(C_2500_98_Status_Tracking_View.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        captureImage();
                    }
                } else if (items[which].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (ContextCompat.checkSelfPermission(C_2500_98_Status_Tracking_View.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(C_2500_98_Status_Tracking_View.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        pickImage();
                    }
                } else if (items[which].equals("View")) {
                    Log.e("values", strDocVal + " " + hashImg);
                    if (hashImg.get(DOC).contentEquals(strDocVal) && hashMapImgUrl.containsKey(strDocVal)) {
                        String filepath = C_9999_66_RealPathUtil.getRealPath(C_2500_98_Status_Tracking_View.this.context, Uri.parse(hashMapImgUrl.get(strDocVal)));
                        Log.e("values", strDocVal + " " + hashMapImgUrl);
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        String ext = filepath.substring(filepath.lastIndexOf(".") + 1);
                        if (ext.contentEquals("pdf")) {
                            intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/pdf");
                        } else {
                            intent.setDataAndType(Uri.parse("file://" + filepath), "image/*");
                        }

                        try {
                            C_2500_98_Status_Tracking_View.this.context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(C_2500_98_Status_Tracking_View.this.context, "Sorry, couldn't find anything to open " + filepath, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject reqObj = new JSONObject();
                        try {
                            reqObj.put(OPERATION, COPY);
                            reqObj.put(FILE_NAME, hashImg.get(DOC));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OPR = COPY;
                        pDialog.show();
                        serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), reqObj.toString(), Request.Method.GET);
                    }
                    dialog.dismiss();
                } else if (items[which].equals("Remove")) {
                    // Remove drops the local URI and blanks the slot's reference and name, but
                    // keeps both keys. AddLabourDetail therefore writes empty strings for the
                    // slot.
                    if (hashImg.containsKey(DOC)) {
                        hashMapImgUrl.remove(strDocVal);
                        hashImg.put(DOC, "");
                        hashImg.put(DOC + "_name", "");
                        imgView.clearColorFilter();
                    }
                    dialog.dismiss();
                } else if (items[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private String strBatchId;
    /**
     * Key under which the current slot's locally picked file is looked up in hashMapImgUrl. For
     * example, slot "sta_doc_01" with count 3 gives "sta_doc_013".
     */
    private String strDocVal;

    /**
     * Editor for one line item. In add mode (isClickFormList false) it opens blank. In edit mode
     * it preloads hashSelectedItem.get(currListIndex), and its buttons read Delete and Update.
     */
    public class CustomDialogClass extends Dialog implements
            android.view.View.OnClickListener {
        public Activity c;

        public CustomDialogClass(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customdialog_daily_status);
            Cancle = (Button) findViewById(R.id.btncancle);
            Add = (Button) findViewById(R.id.btnAdd);
            // The dialog takes the full screen width and wraps its content in height.
            int getWidth = getWidth(getApplicationContext());
            android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = getWidth;
            this.getWindow().setAttributes(params);
            // ii is reset on every opening, so in edit mode the first category selection again
            // skips the activity rebuild.
            ii = 0;
            jj = 0;
            spiBlock = (Spinner) findViewById(R.id.spi_block);
            // The adapters hold the activity's lists themselves, not copies, so the positions the
            // listeners index into arrBlock, arrFloor and arrCategory match what is shown.
            spiBlock.setAdapter(new BaseAda(C_2500_98_Status_Tracking_View.this, arrBlock));
            spiFloor = (Spinner) findViewById(R.id.spi_floor);
            spiFloor.setAdapter(new BaseAda(C_2500_98_Status_Tracking_View.this, arrFloor));
            spiCategory = (Spinner) findViewById(R.id.spi_category);
            spiCategory.setAdapter(new BaseAda(C_2500_98_Status_Tracking_View.this, arrCategory));
            spiActivity = (Spinner) findViewById(R.id.spi_product);
            edtQty = (EditText) findViewById(R.id.edtlabour);
            // Quantity input goes through DecimalDigitsInputFilter, built with 5 and 2.
            edtQty.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            edtUnit = (EditText) findViewById(R.id.edtUnit);
            Remark = (EditText) findViewById(R.id.edtremark);
            mPhotoImageUrl = (ImageView) findViewById(R.id.mImgAttachment);
            mPhotoImageUrl1 = (ImageView) findViewById(R.id.mImgAttachment1);
            mPhotoImageUrl2 = (ImageView) findViewById(R.id.mImgAttachment2);
            estimationFlag = (CheckBox) findViewById(R.id.mChkEstimationFlag);
            radBtnMeassurement = (RadioButton) findViewById(R.id.rad_btn_measure);
            radBtnWage = (RadioButton) findViewById(R.id.rad_btn_wage);
            // In edit mode the activity list for the item's category is built before any listener
            // fires. The spiActivity setSelection further down then indexes a filled arrProduct.
            if (isClickFormList) {
                HashMap map = hashSelectedItem.get(currListIndex);
                strCategoryId = (String) map.get(CATEGORY_CODE);
                try {
                    setProduct();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            spiBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Choosing a block also sets strFloorId from that block's row in
                    // hashBlockData, so the floor follows the block. The placeholder clears both
                    // ids.
                    String str = arrBlock.get(pos);
                    if (str.contentEquals(SELECT_BLOCK)) {
                        strBlockId = null;
                        strFloorId = null;
                    } else {
                        StringTokenizer tk = new StringTokenizer(str, ">>");
                        strBlockId = tk.nextToken();
                        strFloorId = hashBlockData.get(strBlockId).get(FLOOR_NO);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spiFloor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String str = arrFloor.get(pos);
                    if (str.contentEquals(SELECT_FLOOR)) {
                        strFloorId = null;
                    } else {
                        StringTokenizer tk = new StringTokenizer(str, ">>");
                        strFloorId = tk.nextToken();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spiCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // While an item is being edited, the first real category selection only
                    // increments ii. Later selections rebuild arrProduct and the activity adapter
                    // for the new category.
                    String str = arrCategory.get(pos);
                    if (str.contentEquals(SELECT_CATEGORY)) {
                        strCategoryId = null;
                    } else {
                        StringTokenizer tk = new StringTokenizer(str, ">>");
                        strCategoryId = tk.nextToken();
                        if (isClickFormList && ii != 1) {
                            ii++;
                        } else {
                            try {
                                setProduct();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Consumes every touch (returns true), so the spinner's own dropdown never opens.
            // listOpen shows a custom list in which rows with item_id "0" cannot be chosen.
            spiActivity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.e("Click event", "Touch listener");
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (arrProduct.size() > 0) {
                            listOpen();
                        }
                    }
                    return true;
                }
            });
            spiActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The placeholder row clears strProductId. A real activity sets its act_id and
                    // fills the unit field.
                    HashMap<String, String> hashMap = arrProduct.get(pos);
                    if (hashMap.containsKey(DEFAULT)) {
                        strProductId = null;
                    } else {
                        strProductId = hashMap.get(ACT_ID);
                        edtUnit.setText(hashMap.get(UNIT));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mPhotoImageUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which view and slot the tap concerns, for onActivityResult and the
                    // menu actions. In add mode the key is the slot plus count. In edit mode the
                    // item's stored reference is reused, falling back to slot plus count when it
                    // is empty.
                    imgView = mPhotoImageUrl;
                    intImgId = mPhotoImageUrl.getId();
                    DOC = STA_DOC_01;
                    if(isClickFormList == false){
                        strDocVal = STA_DOC_01 + count;
                    }else{
                        HashMap hash = new HashMap();
                        hash = hashSelectedItem.get(currListIndex);
                        strDocVal = (String) hash.get(STA_DOC_01);
                        if(strDocVal.length()<=0){
                            strDocVal = STA_DOC_01 + count;
                        }
                    }
                    // Read-only modes can only download the attachment. The other modes open the
                    // photo or file menu.
                    if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE)) {
                        viewImage();
                    } else {
                        selectImage();
                    }
                }
            });
            mPhotoImageUrl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second attachment slot works like the first, with STA_DOC_02 keys.
                    imgView = mPhotoImageUrl1;
                    intImgId = mPhotoImageUrl1.getId();
                    DOC = STA_DOC_02;
                    if(isClickFormList == false){
                        strDocVal = STA_DOC_02 + count;
                    }else{
                        HashMap hash = new HashMap();
                        hash = hashSelectedItem.get(currListIndex);
                        strDocVal = (String) hash.get(STA_DOC_02);
                        if(strDocVal.length()<=0){
                            strDocVal = STA_DOC_02 + count;
                        }
                    }
                    if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE)) {
                        viewImage();
                    } else {
                        selectImage();
                    }
                }
            });
            mPhotoImageUrl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third attachment slot works like the first, with STA_DOC_03 keys.
                    imgView = mPhotoImageUrl2;
                    intImgId = mPhotoImageUrl2.getId();
                    DOC = STA_DOC_03;
                    if(isClickFormList == false){
                        strDocVal = STA_DOC_03 + count;
                    }else{
                        HashMap hash = new HashMap();
                        hash = hashSelectedItem.get(currListIndex);
                        strDocVal = (String) hash.get(STA_DOC_03);
                        if(strDocVal.length()<=0){
                            strDocVal = STA_DOC_03 + count;
                        }
                    }
                    if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE)){
                        viewImage();
                    } else {
                        selectImage();
                    }
                }
            });

            if (isClickFormList) {
                Cancle.setText("Delete");
                Add.setText("Update");
                HashMap hash = new HashMap();
                hash = hashSelectedItem.get(currListIndex);
                edtQty.setText((String) hash.get(QTY));
                Remark.setText((String) hash.get(STA_REMARK));
                strBlockId = (String) hash.get(BLOCK_NO);
                strFloorId = (String) hash.get(FLOOR_NO);
                strProductId = (String) hash.get(ACTIVITY_NO);
                strCategoryId = (String) hash.get(CATEGORY_CODE);
                // ESTI_FLAG "Y" checks the box. LAB_TYPE "M" selects measurement, and any other
                // value selects wage.
                if(((String) hash.get(ESTI_FLAG)).contentEquals("Y")){
                    estimationFlag.setChecked(true);
                }else{
                    estimationFlag.setChecked(false);
                }
                if(((String) hash.get(LAB_TYPE)).contentEquals("M")){
                    radBtnMeassurement.setChecked(true);
                }else{
                    radBtnWage.setChecked(true);
                }
                // The spinner entry is rebuilt as "id>>name" and looked up in arrCategory. indexOf
                // returns -1 when the entry is absent.
                String cateItemNo = strCategoryId + ">>" + hashCategory.get(strCategoryId);
                int pos1 = arrCategory.indexOf(cateItemNo);
                spiCategory.setSelection(pos1);
                // The block entry is rebuilt from the desc stored in hashBlockData, which
                // convertBlockArray filled for the selected project.
                String itemNo = strBlockId + ">>" + hashBlockData.get(strBlockId).get("desc");
                int pos = arrBlock.indexOf(itemNo);
                spiBlock.setSelection(pos);
                // Picks the first activity row holding any value equal to the item's activity id,
                // or -1 when none does.
                pos = getIndexOfValue(strProductId, arrProduct);
                spiActivity.setSelection(pos);
                // Slots that already hold a reference are tinted grey, the same mark
                // onActivityResult applies to a newly accepted file.
                if(((String)hash.get(STA_DOC_01)).length()>0){
                    mPhotoImageUrl.setColorFilter(ContextCompat.getColor(C_2500_98_Status_Tracking_View.this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if(((String)hash.get(STA_DOC_02)).length()>0){
                    mPhotoImageUrl1.setColorFilter(ContextCompat.getColor(C_2500_98_Status_Tracking_View.this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if(((String)hash.get(STA_DOC_03)).length()>0){
                    mPhotoImageUrl2.setColorFilter(ContextCompat.getColor(C_2500_98_Status_Tracking_View.this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                // The item's attachment entries are copied into hashImg, so Update writes them
                // back unchanged unless a slot is replaced or removed.
                hashImg.put(STA_DOC_01,(String)hash.get(STA_DOC_01));
                hashImg.put(STA_DOC_01_NAME,(String)hash.get(STA_DOC_01_NAME));
                hashImg.put(STA_DOC_02,(String)hash.get(STA_DOC_02));
                hashImg.put(STA_DOC_02_NAME,(String)hash.get(STA_DOC_02_NAME));
                hashImg.put(STA_DOC_03,(String)hash.get(STA_DOC_03));
                hashImg.put(STA_DOC_03_NAME,(String)hash.get(STA_DOC_03_NAME));
            } else {
                // A new line item starts with no attachments.
                hashImg.clear();
            }
            if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE)) {
                Cancle.setVisibility(View.GONE);
                Add.setVisibility(View.GONE);
                spiBlock.setEnabled(false);
                spiFloor.setEnabled(false);
                spiCategory.setEnabled(false);
                spiActivity.setEnabled(false);
                estimationFlag.setEnabled(false);
                radBtnMeassurement.setEnabled(false);
                radBtnWage.setEnabled(false);
                edtQty.setEnabled(false);
                Remark.setEnabled(false);
            }
            Cancle.setOnClickListener(this);
            Add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnAdd:
                    // Checks run in order: quantity present, then a block chosen when there is
                    // more than one entry, then category, then activity. Only the first failing
                    // check shows its error.
                    if (edtQty.getText().toString().length() == 0) {
                        showDialog("Enter the qty", 0);
                    } else if (spiBlock.getSelectedItemPosition() == 0 && arrBlock.size() > 1) {
                        TextView errorText = (TextView) spiBlock.getSelectedView();
                        errorText.setError("Please select a value");
                    } else if (spiCategory.getSelectedItemPosition() == 0 && arrCategory.size() > 1) {
                        TextView errorText1 = (TextView) spiCategory.getSelectedView();
                        errorText1.setError("Please select a value");
                    } else if (spiActivity.getSelectedItemPosition() == 0 && arrProduct.size() > 1) {
                        TextView errorText2 = (TextView) spiActivity.getSelectedView();
                        errorText2.setError("Please select a value");
                    } else {
                        if (edtQty.getText().toString().length() > 0) {
                            // Update removes the old item before AddLabourDetail appends the
                            // rebuilt one. Because the list is then sorted, the item may move. Add
                            // advances count instead.
                            itemIndex = count;
                            if (isClickFormList) {
                                itemIndex = currListIndex;
                                hashSelectedItem.remove(currListIndex);
                            } else {
                                count++;
                            }
                            AddLabourDetail();
                            dismiss();
                        } else {
                            showDialog("Qty should be greater than 0 and less than 1000", 0);
                        }
                    }
                    break;
                case R.id.btncancle:
                    // In edit mode this button is Delete: it removes the item and redraws the
                    // list. In both modes it hides the keyboard and closes the dialog.
                    if (isClickFormList) {
                        hashSelectedItem.remove(currListIndex);
                        setList();
                    }
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a line-item map from the dialog widgets and the shared ids strProductId,
     * strCategoryId, strBlockId and strFloorId. It appends the map, sorts the list and redraws it.
     */
    public void AddLabourDetail() {
        String estiFlag,labType;
        // The checkbox maps to "Y" or "N". The measurement radio button maps to "M", and anything
        // else maps to "W".
        if (estimationFlag.isChecked()) {
            estiFlag = "Y";
        } else {
            estiFlag = "N";
        }
        if (radBtnMeassurement.isChecked()) {
            labType = "M";
        } else {
            labType = "W";
        }
        HashMap hashMap = new HashMap();
        hashMap.put(QTY, edtQty.getText().toString());
        hashMap.put(ACTIVITY_NO, strProductId);
        // The activity name comes from hashProduct through strValues. It is kept on the map for
        // sorting and convertArray leaves it out of what is sent.
        hashMap.put(ACTIVITY_NAME, strValues(strProductId, 0));
        hashMap.put(CATEGORY_CODE, strCategoryId);
        hashMap.put(BLOCK_NO, strBlockId);
        hashMap.put(FLOOR_NO, strFloorId);
        hashMap.put(ESTI_FLAG, estiFlag);
        hashMap.put(LAB_TYPE, labType);
        hashMap.put(STA_REMARK, Remark.getText().toString());
        arrImag.add(hashImage);
        // A slot with no entry in hashImg is stored as two empty strings. Every item map therefore
        // always carries all six document keys.
        if (hashImg.containsKey(STA_DOC_01)) {
            hashMap.put(STA_DOC_01, hashImg.get(STA_DOC_01));
            hashMap.put(STA_DOC_01_NAME, hashImg.get(STA_DOC_01_NAME));
        }else{
            hashMap.put(STA_DOC_01, "");
            hashMap.put(STA_DOC_01_NAME, "");
        }
        if (hashImg.containsKey(STA_DOC_02)) {
            hashMap.put(STA_DOC_02, hashImg.get(STA_DOC_02));
            hashMap.put(STA_DOC_02_NAME, hashImg.get(STA_DOC_02_NAME));
        }else{
            hashMap.put(STA_DOC_02, "");
            hashMap.put(STA_DOC_02_NAME, "");
        }
        if (hashImg.containsKey(STA_DOC_03)) {
            hashMap.put(STA_DOC_03, hashImg.get(STA_DOC_03));
            hashMap.put(STA_DOC_03_NAME, hashImg.get(STA_DOC_03_NAME));
        }else{
            hashMap.put(STA_DOC_03, "");
            hashMap.put(STA_DOC_03_NAME, "");
        }

        hashSelectedItem.add(hashMap);
        // Items are ordered by activity name with String.compareTo, which is case-sensitive.
        // setList then renumbers STA_ITEM_NO from 1.
        Collections.sort(hashSelectedItem, new MapComparator(ACTIVITY_NAME));
        setList();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd in the default time zone, for example 2024-03-05.
     */
    public String getCurrentDate() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void captureImage() {
        // The crop target gets a new timestamped file name, while the camera always writes to the
        // fixed labourImg.jpg. doCrop reads that file, and the crop result handler deletes it.
        mImageCropUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "labourImg"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uriImgCapture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "labourImg" + ".jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriImgCapture);
        try {
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }

    public void pickImage() {
        String[] mimeTypes = {"image/*", "application/pdf"};
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                    "Complete action using"), SELECT_FILE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImgCapture);
            startActivityForResult(Intent.createChooser(intent,
                    "Complete action using"), SELECT_FILE);
        }
    }

    /**
     * Writes the photo to a temporary file from createImageFile, exposed through FileProvider.
     * Read and write grants go to every activity that can handle the capture intent before it
     * starts.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.cmsfit.labour",
                        photoFile);
                List<ResolveInfo> resInfoList =
                        getPackageManager()
                                .queryIntentActivities(takePictureIntent,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        return intent;
    }

    /**
     * Opens a chooser for content of the image or PDF types. The result comes back under
     * SELECT_FILE.
     */
    private void galleryIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    C_9999_66_RealPathUtil realPathUtil;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled picker or camera, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                uriImgCapture = data.getData();
                // checkFileSizeType returns "00" when the file is acceptable and a message
                // otherwise, and that message is shown. A null result means nothing happens.
                String sizeStatus = commonUtils.checkFileSizeType(uriImgCapture, context);
                if (sizeStatus != null) {
                    if (sizeStatus.contentEquals("00")) {
                        // The URI is stored under DOC + count, and the slot's reference becomes
                        // that same key. For example, slot "sta_doc_02" with count 4 gives
                        // "sta_doc_024", and count becomes 5, so the next file gets a new key.
                        hashMapImgUrl.put(DOC+count, data.getData().toString());
                        hashImage.put(DOC, data.getData().toString());
                        hashImg.put(DOC, DOC+count);
                        hashImg.put(DOC+"_name", commonUtils.getFileName(uriImgCapture, context));
                        count++;
                        isImageAdded = true;
                        imgView.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }else{
                        showDialog(sizeStatus, 0);
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                if (resultCode == RESULT_OK) {
                    doCrop();
                }
            } else if (requestCode == CROP_FROM_CAMERA) {
                // The raw camera file is deleted once cropping returns. The cropped file then
                // passes the same size and type check before it is stored under a generated key.
                if (uriImgCapture != null) {
                    File file = new File(uriImgCapture.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (mImageCropUri != null) {
                    String sizeStatus = commonUtils.checkFileSizeType(mImageCropUri);
                    if (sizeStatus != null) {
                        if (sizeStatus.contentEquals("00")) {
                            hashMapImgUrl.put(DOC+count, mImageCropUri.toString());
                            hashImage.put(DOC, mImageCropUri.toString());
                            hashImg.put(DOC, DOC+count);
                            hashImg.put(DOC+"_name", commonUtils.getFileName(mImageCropUri, context));
                            count++;
                            isImageAdded = true;
                            imgView.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                        } else {
                            showDialog(sizeStatus, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for activities that handle the crop action and shows a toast if there are none.
     * Otherwise the first match is started explicitly, asked for a 350x350 square and told to
     * write to mImageCropUri instead of returning data.
     */
    private void doCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(context, "Can not find image crop app",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (uriImgCapture != null) {
                intent.setData(uriImgCapture);
            }
            intent.putExtra("outputX", 350);
            intent.putExtra("outputY", 350);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Both request codes resume the remembered choice, but only when the first result
                // in the array is a grant. A denial does nothing further.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        captureImage();
                    else if (userChoosenTask.equals("Choose from Library"))
                        pickImage();
                }
                break;
            }
            case C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo")) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        else
                            captureImage();
                    }
                    else if (userChoosenTask.equals("Choose from Library"))
                        pickImage();
                }
                break;
            }
        }
    }


    /**
     * Writes the bitmap as PNG into the app's external pictures directory, replacing any file of
     * the same name. PNG is lossless, so the quality argument of 0 has no effect. Errors are only
     * printed.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String
            fileName) {
        File direct = null;
        getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        direct = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!direct.exists()) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES).mkdirs();
        }
        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.getByteCount();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageToSave.compress(Bitmap.CompressFormat.PNG, 0, stream);
            out.write(stream.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation from the picked URI's path, decodes the bitmap from the content
     * resolver and shows it rotated in the first attachment view and the full-size view.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            String filepath = "";
            ExifInterface exif = null;
            Bitmap bm;
            try {
                filepath = data.getData().getPath();
                try {
                    exif = new ExifInterface(filepath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap rotateImage = rotateBitmap(bm, orientation);
                mPhotoImageUrl.setImageBitmap(rotateImage);
                mImageTempFull.setImageBitmap(rotateImage);
                isImageAdded = true;
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * angle is an EXIF orientation code, not degrees. 1 and unknown values return the source. 2
     * mirrors, 3 rotates 180, 4 rotates 180 and mirrors, 5 rotates 90 and mirrors, 6 rotates 90, 7
     * rotates -90 and mirrors, and 8 rotates -90.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        switch (angle) {
            case 1:
                return source;
            case 2:
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }
        try {
            // The source is recycled only after the transformed copy exists. If memory runs out,
            // null is returned and the source is kept.
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
        } catch (OutOfMemoryError e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;

    }

    private File createImageFile()
            throws IOException {
        // Produces a file such as JPEG_20240305_142501_<random>.jpg in the app's pictures
        // directory. createTempFile adds the random part, so names stay unique. The absolute path
        // is kept in mCurrentPhotoPath for later decoding.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void galleryAddPic() {
        // Announces the new photo to the media scanner, then decodes it into the previews.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
        setPic();
    }


    private void setPic() {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mCurrentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        // Get the dimensions of the View
        int targetW = mPhotoImageUrl.getWidth();
        int targetH = mPhotoImageUrl.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes only the bounds first, to size the photo without loading its pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        // The sample size is the smaller of the width and height ratios, computed with integer
        // division. A 4000x3000 photo in a 200x150 view gives min(20, 20) = 20. The view must
        // already be laid out, because a zero width or height divides by zero.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        Bitmap rotateImage = rotateBitmap(bitmap, orientation);
        mPhotoImageUrl.setImageBitmap(rotateImage);
        isImageAdded = true;
        setPicFull();
    }

    private void setPicFull() {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mCurrentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        // Target size of the full image
        int targetW = 300;
        int targetH = 450;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        Bitmap rotateImage = rotateBitmap(bitmap, orientation);
        mImageTempFull.setImageBitmap(rotateImage);
    }

    /**
     * Status "00" is success and routes by service code. "01" means no data: list services get
     * empty structures and post their usual message, so the startup chain still finishes. "02"
     * carries an error text. Any other status is a failure for that service.
     */
    @Override
    public void processResponse(JSONObject result, String serviceCode) {
        if (result != null) {
            try {
                String status = result.getString("status");
                if (status.contentEquals("00")) {
                    if (serviceCode.contentEquals(SERVICE_CREATE)) {
                        jsonObject = result.getJSONObject("result");
                        // The create or update reply holds the batch id used in the success text.
                        // The whole result object is kept in jsonObject, because sendSubmitRequest
                        // sends it as the submit body.
                        strBatchId = jsonObject.getString(STA_BATCH_ID);
                        if (boolsave) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (serviceCode.contentEquals(SERVICE_UPDATE)) {
                        jsonObject = result.getJSONObject("result");
                        strBatchId = jsonObject.getString(STA_BATCH_ID);
                        if (boolsave) {
                            handler.sendEmptyMessage(11);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(4);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(6);
                    } else if (serviceCode.contentEquals(SERVICE_VIEW)) {
                        viewResult = result.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    } else if (serviceCode.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(12);
                    }else if (serviceCode.contentEquals(SERVICE_REJECT)){
                        handler.sendEmptyMessage(13);
                    }else if (serviceCode.contentEquals(SERVICE_REQ_FILE)) {
                        // Both file operations reply on SERVICE_REQ_FILE. Only a COPY reply
                        // carries a path to download.
                        if(OPR.contentEquals(COPY)){
                            path = result.getString("result");
                            handler.sendEmptyMessage(14);
                        }else{
                            handler.sendEmptyMessage(15);
                        }
                    }else if (serviceCode.contentEquals(SERVICE_LIST_BLOCK)) {
                        blockJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(17);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_FLOOR) && icate == 0) {
                        floorJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(18);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY) && icate == 1) {
                        categoryJsonArray = result.getJSONArray("result");
                        handler.sendEmptyMessage(19);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)) {
                        productJsonObject = result.getJSONObject("result");
                        handler.sendEmptyMessage(20);
                    }
                } else if (status.contentEquals("01")) {
                    if (serviceCode.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(6);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_BLOCK)) {
                        blockJsonArray = new JSONArray();
                        handler.sendEmptyMessage(17);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_FLOOR) && icate == 0) {
                        floorJsonArray = new JSONArray();
                        handler.sendEmptyMessage(18);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_CATEGORY) && icate == 1) {
                        categoryJsonArray = new JSONArray();
                        handler.sendEmptyMessage(19);
                    } else if (serviceCode.contentEquals(SERVICE_LIST_ACTIVITY)) {
                        productJsonObject = new JSONObject();
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else if (status.contentEquals("02")) {
                    String error = result.getString("error");
                    Bundle bundle = new Bundle();
                    bundle.putString("error", error);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (serviceCode.contentEquals(SERVICE_CREATE)) {
                    handler.sendEmptyMessage(2);
                } else if (serviceCode.contentEquals(SERVICE_UPDATE)) {
                    handler.sendEmptyMessage(2);
                } else if (serviceCode.contentEquals(SERVICE_SUBMIT)) {
                    handler.sendEmptyMessage(5);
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

    @Override
    public void imageResponse(String type, String path) {
        Log.e("path",path);
        File file = new File(path);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The type label chooses the MIME type: image, pdf, doc, video or audio. Any other label
        // is the file's full MIME type, as the documents form has it.
        if(type.contentEquals("image")){
            intent.setDataAndType(Uri.fromFile(file),"image/*");
        }else if(type.contentEquals("pdf")){
            intent.setDataAndType(Uri.fromFile(file),"application/pdf");
        }else if(type.contentEquals("doc")){
            intent.setDataAndType(Uri.fromFile(file),"application/msword");
        }else if(type.contentEquals("video")){
            intent.setDataAndType(Uri.fromFile(file),"video/*");
        }else if(type.contentEquals("audio")){
            intent.setDataAndType(Uri.fromFile(file),"audio/x-wav");
        }else{
            intent.setDataAndType(Uri.fromFile(file),type);
        }

        try {
            startActivity(intent);
            // The server's temporary copy is removed only after a viewer has started. If no app
            // can open the file, a toast is shown and the copy is left in place.
            handler.sendEmptyMessage(16);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Sorry, couldn't find anything to open " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the form from the stored record's rows. Row 0 also supplies the header fields, and
     * every row becomes a line item. The return value is always 0.
     */
    private int setData() {
        for (int i = 0; i < viewResult.length(); i++) {
            JSONObject item = null;
            try {
                item = viewResult.getJSONObject(i);
                if (i == 0) {
                    strProjectID = item.getString(PROJECT_ID);
                    // Reselects the stored project by rebuilding its "id>>name" entry.
                    mSpinnerProjectNumber.setSelection(arrProject.indexOf(strProjectID + ">>" + hashProject.get(strProjectID)));
                    edtReported_By.setText(item.getString(REPORT_BY));
                    edtReported_Date.setText(item.getString(REPORT_DATE));
                    mEditRemark.setText(item.getString(REMARK));

                }
                HashMap hashMap = new HashMap();
                hashMap.put(BLOCK_NO, item.getString(BLOCK_NO));
                hashMap.put(FLOOR_NO, item.getString(FLOOR_NO));
                // The category is not read from the row. It is the second part of the activity's
                // hashProduct value. For example, "A7" mapped to "Plastering>>C2" gives category
                // "C2" and name "Plastering".
                hashMap.put(CATEGORY_CODE, strValues(item.getString(ACTIVITY_NO),1));
                hashMap.put(ACTIVITY_NO, item.getString(ACTIVITY_NO));
                hashMap.put(ACTIVITY_NAME, strValues(item.getString(ACTIVITY_NO), 0));
                hashMap.put(STA_ITEM_NO, item.getString(STA_ITEM_NO));
                hashMap.put(ESTI_FLAG, item.getString(ESTI_FLAG));
                hashMap.put(LAB_TYPE, item.getString(LAB_TYPE));
                hashMap.put(QTY, item.getString(QTY));
                hashMap.put(STA_REMARK, item.getString(STA_REMARK));
                hashMap.put(STA_DOC_01, item.getString(STA_DOC_01));
                hashMap.put(STA_DOC_01_NAME, item.getString(STA_DOC_01_NAME));
                hashMap.put(STA_DOC_02, item.getString(STA_DOC_02));
                hashMap.put(STA_DOC_02_NAME, item.getString(STA_DOC_02_NAME));
                hashMap.put(STA_DOC_03, item.getString(STA_DOC_03));
                hashMap.put(STA_DOC_03_NAME, item.getString(STA_DOC_03_NAME));
                hashSelectedItem.add(hashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(hashSelectedItem, new MapComparator(ACTIVITY_NAME));
        return 0;
    }

    /**
     * Decodes the file whose URI is stored under the first attachment view's id. It puts the PNG
     * bytes and the last path segment as name into json under the first slot's keys.
     */
    private JSONObject getImageVal(JSONObject json) {
        byte byteArray[];
        String name;
        String uri1 = hashMapImgUrl.get(String.valueOf(mPhotoImageUrl.getId()));
        String Pic_Path = new File(uri1).getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(Pic_Path);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byteArray = stream.toByteArray();
        Uri iTemp = Uri.parse(uri1);
        String strTemp = iTemp.toString();
        name = strTemp.substring(strTemp.lastIndexOf("/") + 1);
        try {
            json.put(STA_DOC_01, byteArray);
            json.put(STA_DOC_01_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    private void setSpinner() {
        mSpinnerProjectNumber.setAdapter(new BaseAda(this, arrProject));
    }

    /**
     * Each row is an [id, name] array and becomes "id>>name". The label comes first only when
     * there are two or more rows. For example, [["P1","A"]] gives ["P1>>A"], and two rows give
     * ["Select Project", "P1>>A", "P2>>B"].
     */
    private ArrayList<String> convertArray(JSONArray array, String label) {
        ArrayList<String> arrStr = new ArrayList<>();
        if (array.length() > 1) {
            arrStr.add(label);
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONArray childArray = array.getJSONArray(i);
                arrStr.add(childArray.getString(0) + ">>" + childArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrStr;
    }

    /**
     * Rebuilds hashBlockData for strProjectID and returns its spinner entries. A project absent
     * from hashBlock yields just the label. The label is also added when there are two or more
     * rows, which convertBlockHash's leading NA row always makes true for a project with real
     * blocks.
     */
    private ArrayList<String> convertBlockArray(String label) {
        ArrayList<String> arrStr = new ArrayList<>();
        ArrayList<HashMap<String, String>> arrList = new ArrayList<>();
        hashBlockData = new HashMap<>();
        if (hashBlock.containsKey(strProjectID)) {
            arrList = hashBlock.get(strProjectID);
        }
        if (arrList.size() > 1 || arrList.size() == 0) {
            arrStr.add(label);
        }
        for (int i = 0; i < arrList.size(); i++) {
            String stringBlockNo = arrList.get(i).get(BLOCK_NO);
            String stringBlockValue = arrList.get(i).get("desc");
            String stringFloorNo = arrList.get(i).get(FLOOR_NO);
            arrStr.add(stringBlockNo + ">>" + stringBlockValue);
            HashMap hashMap = new HashMap();
            hashMap.put(FLOOR_NO, stringFloorNo);
            hashMap.put("desc", stringBlockValue);
            hashBlockData.put(stringBlockNo, hashMap);
        }
        return arrStr;
    }

    /**
     * Rows are [project, block, floor, desc]. Each project's list starts with an "NA" row.
     * Projects from hashProject without any block rows get only that row, so hashProject must be
     * filled first, as message 6 does before message 17.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> convertBlockHash(JSONArray array) {
        HashMap<String, ArrayList<HashMap<String, String>>> hashCategory = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray childArray;
            try {
                childArray = array.getJSONArray(i);
                String key = childArray.getString(0);
                String blockNo = childArray.getString(1);
                String floorNo = childArray.getString(2);
                String desc = childArray.getString(3);
                ArrayList<HashMap<String, String>> arrList;
                if (hashCategory.containsKey(key)) {
                    arrList = hashCategory.get(key);
                } else {
                    arrList = new ArrayList<>();
                    HashMap hashMap = new HashMap();
                    hashMap.put(BLOCK_NO, "NA");
                    hashMap.put(FLOOR_NO, "NA");
                    hashMap.put("desc", "NA/NA");
                    arrList.add(hashMap);
                }
                HashMap hashMap = new HashMap();
                hashMap.put(BLOCK_NO, blockNo);
                hashMap.put(FLOOR_NO, floorNo);
                hashMap.put("desc", desc);
                arrList.add(hashMap);
                hashCategory.put(key, arrList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, String> entry : hashProject.entrySet()) {
            if (!hashCategory.containsKey(entry.getKey())) {
                ArrayList<HashMap<String, String>> arrList = new ArrayList<>();
                HashMap hashMap = new HashMap();
                hashMap.put(BLOCK_NO, "NA");
                hashMap.put(FLOOR_NO, "NA");
                hashMap.put("desc", "NA/NA");
                arrList.add(hashMap);
                hashCategory.put(entry.getKey(), arrList);
            }
        }
        Log.e("Hashvalues", hashCategory.toString());
        return hashCategory;
    }

    /**
     * Maps column 0 to column 1 of each row. For a repeated id, the last row wins. Rows that fail
     * to parse are skipped.
     */
    private HashMap<String, String> converthash(JSONArray array) {
        HashMap<String, String> hashCategory = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray childArray;
            try {
                childArray = array.getJSONArray(i);
                hashCategory.put(childArray.getString(0), childArray.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashCategory;
    }

    /**
     * Maps column 2 to column 3 of each row. Rows that fail to parse are skipped.
     */
    private HashMap<String, String> converthash1(JSONArray array) {
        HashMap<String, String> hashCategory = new HashMap<String, String>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray childArray;
            try {
                childArray = array.getJSONArray(i);
                hashCategory.put(childArray.getString(2), childArray.getString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashCategory;
    }

    private void sendSubmitRequest() {
        // The submit body is the result object from the create or update reply, not the line
        // items.
        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
    }

    public void showDatePickerDialog(View v) {
        // Activity.showDialog(int) calls onCreateDialog only the first time for an id, so the
        // picker opens at the date it was first created with.
        showDialog(100);
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0,
                                      int arg1, int arg2, int arg3) {
                    // arg1 = year
                    // arg2 = month
                    // arg3 = day
                    showDate(arg1, arg2 + 1, arg3);
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this, myDateListener, year, month, day);
    }

    private void showDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        String strDate = "";
        // The chosen date is formatted by commonUtils.getDateFormat, which may differ from the
        // yyyy-MM-dd default set in onCreate.
        strDate = commonUtils.getDateFormat(calendar.getTime());
        edtReported_Date.setText(strDate);
    }

    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // hide keeps the dialog, so showProgressDialog can show it again later.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Above API 12 the size comes from Display.getSize. Older versions use the deprecated
        // getWidth.
        if (android.os.Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    private int getProjectFromServer() {
        index = 0;
        // Starts the startup chain with no request body. The reply arrives as message 6.
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private int getBlockFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_LIST_BLOCK, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private int getFloorFromServer() {
        // icate = 0 marks the next reply on the shared code as floors.
        icate = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "FLOOR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST_FLOOR, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        return 0;
    }

    private int getCategoryFromServer() {
        // icate = 1 marks the next reply on the shared code as categories. Each reply is handled
        // by message 19 or by the "01" branch.
        icate = 1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "ACTCAT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST_CATEGORY, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);
        return 0;
    }

    private int getActivityFromServer() {
        serviceManager.syncProcess(consumer, SERVICE_LIST_ACTIVITY, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private void getDetails() {
        // Add mode has no stored record to load. In the other modes the batch id comes from the
        // intent, and the reply arrives as message 10, which calls setData and then setList.
        if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT) || strOption.contentEquals(APPROVE)) {
            String batchId = intent.getStringExtra(STA_BATCH_ID);
            JSONObject psRequestObject = new JSONObject();
            try {
                psRequestObject.put(STA_BATCH_ID, batchId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), psRequestObject.toString(), Request.Method.GET);
        }
    }

    /**
     * Redraws every row from hashSelectedItem. It also writes the 1-based position back as
     * STA_ITEM_NO, so the sent item numbers follow the sorted order. It always returns 0.
     */
    private int setList() {
        rowsLayout.removeAllViews();
        for (int i = 0; i < hashSelectedItem.size(); i++) {
            final View view = View.inflate(this, R.layout.status_tracking_item_view, null);
            TextView cDescription = (TextView) view.findViewById(R.id.txtdescription);
            TextView cNoOfLabour = (TextView) view.findViewById(R.id.txtNoOfLabour);
            TextView cSrNo = (TextView) view.findViewById(R.id.txtsr_no);
            HashMap hashMap = new HashMap();
            int j = i + 1;
            final int clickedPosition = i;
            hashMap = hashSelectedItem.get(i);
            hashMap.put(STA_ITEM_NO, j + "");
            hashSelectedItem.set(i, hashMap);
            cDescription.setText(strValues((String) hashMap.get(ACTIVITY_NO), 0));
            cNoOfLabour.setText((String) hashMap.get(QTY));
            cSrNo.setText(j + "");

            rowsLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClickFormList = true;
                    // Tapping a row opens the dialog in edit mode for that row's position at the
                    // time the row was drawn.
                    currListIndex = clickedPosition;
                    arrFilterAgreement = new ArrayList<>();
                    for (int i = 0; i < arrAgreement.size(); i++) {
                        HashMap hashMap = arrAgreement.get(i);
                        arrFilterAgreement.add(hashMap);
                    }
                    customDialogClass = new CustomDialogClass(C_2500_98_Status_Tracking_View.this);
                    customDialogClass.show();
                }
            });
        }
        return 0;
    }

    /**
     * Holds the text views of one RecyclerView row. Its layout must contain the description, count
     * and serial-number views looked up here.
     */
    class cAddLabourDetailHolder extends RecyclerView.ViewHolder {
        TextView cRemark, cDescription, cNoOfLabour, cSrNo;

        public cAddLabourDetailHolder(View itemView) {
            super(itemView);
            cDescription = (TextView) itemView.findViewById(R.id.txtdescription);
            cNoOfLabour = (TextView) itemView.findViewById(R.id.txtNoOfLabour);
            cSrNo = (TextView) itemView.findViewById(R.id.txtsr_no);
        }
    }

    cAddLabourDetailAdapter cAddLabourDetailAdapterr;

    /**
     * RecyclerView adapter over line-item maps. Each row shows the activity name through
     * strValues, the quantity, and the 1-based position as its serial number.
     */
    class cAddLabourDetailAdapter extends RecyclerView.Adapter<cAddLabourDetailHolder> {
        cAddLabourDetailHolder cAddLabourDetailHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(C_2500_98_Status_Tracking_View.this.context);
        ArrayList<HashMap<String, String>> cAddDetailModelArray;

        public cAddLabourDetailAdapter(ArrayList<HashMap<String, String>> cAddDetailModelArray) {
            this.cAddDetailModelArray = cAddDetailModelArray;
        }

        @Override
        public cAddLabourDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.caddlabourdetail, null);
            cAddLabourDetailHolder = new cAddLabourDetailHolder(view);
            return cAddLabourDetailHolder;
        }

        @Override
        public void onBindViewHolder(cAddLabourDetailHolder holder, int position) {
            HashMap<String, String> hashMap = cAddDetailModelArray.get(position);
            String strQty = hashMap.get(QTY);
            String strActID = hashMap.get(ACTIVITY_NO);
            holder.cDescription.setText(strValues(strActID, 0));
            holder.cNoOfLabour.setText(strQty);
            holder.cSrNo.setText((position + 1) + "");
        }

        @Override
        public int getItemCount() {
            return cAddDetailModelArray.size();
        }
    }

    public static interface ClickListener {
        public void onClick(View view, int position);
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // The detector reports true only on a single tap up. onInterceptTouchEvent then calls
            // onClick with the tapped child's position, never intercepts, and scrolling still
            // works.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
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

    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        // The drawable must be a BitmapDrawable. Its bitmap is encoded as JPEG at quality 80.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Shows a modal message with centered text. When closeOnOk is 1, pressing Ok also finishes the
     * activity, which is how every success dialog ends the screen.
     */
    private void showDialog(String message, final int closeOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (closeOnOk == 1) {
                            finish();
                        }
                    }
                });
        AlertDialog alert = builder.show();
        TextView textDialog = (TextView) alert.findViewById(android.R.id.message);
        textDialog.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Ignores its argument and builds a new array. It leaves ACTIVITY_NAME and CATEGORY_CODE out
     * of each item it sends; the item maps keep them. An empty header object goes first: two items
     * give [{}, item1, item2], and no items give [].
     */
    private JSONArray convertArray(JSONArray tempJsonArray) {
        JSONObject obj;
        List<JSONObject> list = new ArrayList<JSONObject>();
        int i = 0;
        for (HashMap<String, String> hash : hashSelectedItem) {
            hash = new HashMap<>(hash);
            hash.remove(ACTIVITY_NAME);
            hash.remove(CATEGORY_CODE);
            if (i == 0) {
                list.add(new JSONObject());
            }
            i++;
            list.add(new JSONObject(hash));
        }
        tempJsonArray = new JSONArray(list);
        return tempJsonArray;
    }

    /**
     * Returns the position of the first map holding any value equal to strValue, checking every
     * key, or -1 if none does.
     */
    public static int getIndexOfValue(String strValue, ArrayList<HashMap<String, String>> arrList) {
        int index = 0;
        for (HashMap<String, String> hash : arrList) {
            if (hash.containsValue(strValue)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Opens a plain dialog listing arrProduct. The placeholder clears strProductId. Rows with
     * item_id "0" ignore taps and keep the dialog open. Any other row sets the activity and its
     * unit and closes the dialog.
     */
    private int listOpen() {
        final View view = View.inflate(this, R.layout.list_view, null);
        ListView lv = (ListView) view.findViewById(R.id.list);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        lv.setAdapter(new BaseAdaDesc(this, arrProduct));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                HashMap<String, String> item = arrProduct.get(position);
                if (item.containsKey(DEFAULT)) {
                    strProductId = null;
                    spiActivity.setSelection(position);
                    dialog.dismiss();
                } else {
                    if (!item.get(ITEM_ID).contentEquals("0")) {
                        strProductId = item.get(ACT_ID);
                        spiActivity.setSelection(position);
                        edtUnit.setText(item.get(UNIT));
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
        return 0;
    }

    /**
     * productJsonObject maps category id to an array of activity objects. getJSONArray throws when
     * the category is missing, and every caller catches that. The placeholder row is added only
     * when the category has two or more activities.
     */
    private int setProduct() throws JSONException {
        arrProduct = new ArrayList<>();
        JSONArray childAray = productJsonObject.getJSONArray(strCategoryId);
        if (childAray != null) {
            for (int i = 0; i < childAray.length(); i++) {
                JSONObject object = childAray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(ACT_ID, object.getString(ACT_ID));
                hashMap.put(CATEGORY_CODE, object.getString(CATEGORY_CODE));
                hashMap.put("desc", object.getString("desc"));
                hashMap.put(UNIT, object.getString(UNIT));
                hashMap.put(BATCH_ID, object.getString(BATCH_ID));
                hashMap.put(ITEM_ID, object.getString(ITEM_ID));
                arrProduct.add(hashMap);
                // Also records id to desc in hashProduct, replacing any "desc>>category" value
                // from converthash2 for these ids.
                hashProduct.put(object.getString(ACT_ID), object.getString("desc"));
            }
        }
        if (arrProduct.size() > 1) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(DEFAULT, SELECT_ACTIVITY);
            arrProduct.add(0, hashMap);
        }
        spiActivity.setAdapter(new BaseAdaDesc(this, arrProduct));
        return 0;
    }


    /**
     * For every category entry except the label, the id is the text before the last ">>". Each
     * activity in that category's array becomes id to "desc>>category". arrCategory must already
     * be filled, as message 19 does before message 20.
     */
    private HashMap<String, String> converthash2(JSONObject object) throws JSONException {
        HashMap<String, String> hashCategory = new HashMap<String, String>();
        for (int i = 0; i < arrCategory.size(); i++) {
            String ckey = arrCategory.get(i);
            if (!ckey.contentEquals(SELECT_CATEGORY)) {
                String key = ckey.substring(0, ckey.lastIndexOf(">>"));
                JSONArray childArray = object.getJSONArray(key);
                if (childArray != null) {
                    for (int j = 0; j < childArray.length(); j++) {
                        JSONObject o = childArray.getJSONObject(j);
                        hashCategory.put(o.getString(ACT_ID), o.getString("desc") + ">>" + o.getString(CATEGORY_CODE));
                    }
                }
            }
        }
        return hashCategory;
    }

    /**
     * Splits the hashProduct value on '>' characters. index 0 returns the description, and any
     * other index returns the category. For example, "Plastering>>C2" gives "Plastering" or "C2".
     */
    private String strValues(String actId, int index) {
        String strVal = hashProduct.get(actId);
        StringTokenizer tk = new StringTokenizer(strVal, ">>");
        if (index == 0) {
            return tk.nextToken();
        } else {
            String todo = tk.nextToken();
            return tk.nextToken();
        }
    }

    /**
     * Spinner adapter over "id>>name" strings that shows only the part after the delimiter. Labels
     * without ">>" are shown as they are. getItem returns the position, so callers read the list
     * itself.
     */
    class BaseAda extends BaseAdapter {

        private Context context;
        private ArrayList<String> arr;
        LayoutInflater layoutInflater;
        byte[] byteimgvw;
        String strtxtvw;

        public BaseAda(Context context, ArrayList<String> arrayList) {
            this.context = context;
            arr = new ArrayList<>();
            arr = arrayList;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text1);
            String str = arr.get(position);
            if (str.contains(">>")) {
                StringTokenizer tk = new StringTokenizer(str, ">>");
                String todo = tk.nextToken();
                str = tk.hasMoreTokens() ? tk.nextToken() : "";
            }
            tv.setText(str);
            return convertView;
        }
    }

    /**
     * Adapter over activity maps. Rows with desc and item_id "0" are drawn larger, grey and
     * disabled. Other rows are drawn normally, and the placeholder shows its DEFAULT text.
     */
    class BaseAdaDesc extends BaseAdapter {

        private Context context;
        private ArrayList<HashMap<String, String>> arr;
        LayoutInflater layoutInflater;
        byte[] byteimgvw;
        String strtxtvw;

        public BaseAdaDesc(Context context, ArrayList<HashMap<String, String>> arrayList) {
            this.context = context;
            arr = new ArrayList<>();
            arr = arrayList;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.spinner_itemm, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text1);
            HashMap<String, String> hash = new HashMap<>();
            String str;
            hash = arr.get(position);
            if (hash.containsKey("desc")) {
                str = hash.get("desc");
                if (hash.get(ITEM_ID).contentEquals("0")) {
                    tv.setTextSize(18);
                    convertView.setBackgroundColor(getResources().getColor(R.color.grey));
                    convertView.setEnabled(false);
                } else {
                    tv.setTextSize(16);
                    convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    convertView.setEnabled(true);
                }
            } else {
                str = hash.get(DEFAULT);
            }
            tv.setText(str);
            return convertView;
        }
    }

    /**
     * Orders maps by the String under key in ascending compareTo order.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (5, 2) the pattern allows up to 4 digits, optionally followed by a dot and up
            // to 1 digit, or an empty string, or a lone dot.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Checks the text already in the field (dest), not the text being inserted. Returning
            // "" rejects the insertion, and null accepts it.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
