/*
 * Runs the screen where a user builds, edits, views or approves a batch of document attachments,
 * and sends that batch to the backend through C_9999_60_Service_Manager. Loading is a chain.
 * onCreate requests the project list, and each reply reaches processResponse, which posts a
 * handler message. That message fills a spinner and requests the next list (partners, then
 * categories, then the batch details in non-add modes). Document rows live in hashSelectedItem.
 * Files picked on the device are kept in hashMapImgUrl under placeholder keys that the rows carry
 * in DOC_ID. Save and Submit turn the rows into a JSON array with a header object first and post
 * it together with that file map; Submit then chains a second request once create or update
 * succeeds.
 */
package com.cms.documents;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.cms.framework.C_9999_66_RealPathUtil;
import com.cms.service.C_9999_60_Service_Manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Both interfaces are callbacks into this activity. Every service reply arrives in
 * processResponse, and once C_9999_65_Get_Image has fetched a server file, its local path arrives
 * in imageResponse.
 */
public class C_7000_51_Document_Upload extends AppCompatActivity implements C_9999_60_Service_Manager.IResultProcess, C_9999_65_Get_Image.IGetImageResponse
{

    /**
     * Mode taken from the OPTION intent extra and compared with ADD, EDIT, VIEW, TRACK_VIEW and
     * APPROVE throughout. onCreate calls contentEquals on it at once, so the extra must be
     * present.
     */
    private String strOption;
    private Intent intent;
    private Spinner spinCategory, spinPartner;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    Button cSubmit, cSave, cClose, btnNone;
    TextView cAddDetail;
    String mCurrentPhotoPath;
    private ProgressDialog pDialog;
    private ArrayList<String> arrType, arrProject, arrCategory, arrPartner;
    /**
     * hashSelectedItem holds the document rows in display and upload order. Each map has DOC_TYPE,
     * DOC_SIZE, DOC_ID and DOC_NAME. DOC_ID is a server id for loaded rows, a placeholder such as
     * "doc_id3" for a newly picked file, or an empty string when no file is attached.
     */
    private ArrayList<HashMap<String, String>> arrImag, hashSelectedItem;
    /**
     * Cleared each time the add dialog opens from cAddDetail; after a successful pick it holds the
     * picked file's uri string under the DOC key.
     */
    private HashMap<String, String> hashImage;
    CustomDialogClass customDialogClass = null;
    /**
     * Index into hashSelectedItem of the row the user tapped. The dialog reads it only while
     * isClickFormList is true.
     */
    int currListIndex;
    /**
     * True when the dialog was opened by tapping an existing row, so Cancel deletes that row and
     * Add replaces it. False when the dialog was opened from cAddDetail to create a new row.
     */
    boolean isClickFormList = false;
    boolean isImageAdded = false;
    Context context;
    public Button Cancle, Add;

    private static final String ADD = "add";
    private static final String EDIT = "edit";
    public static final String VIEW = "view";
    public static final String TRACK_VIEW = "track_view";
    private static final String CATEGORY_ID = "doh_cat_id";
    private static final String PARTNER_ID = "doh_par_id";
    private static final String REF_NO = "ref_no";
    public static final String APPROVE = "approve";
    ImageView editPickDate;
    public static final String OPTION = "option";
    public static final String REPORT_DATE = "doh_cre_dt";
    public static final String PROJECT_ID = "doh_prj_id";
    public static final String REPORT_BY = "doh_cre_by";
    public static final String REMARK = "doh_remark";

    private static final String BATCH_ID = "doh_id";

    C_9999_57_Common_Utils commonUtils;

    C_9999_66_RealPathUtil realPathUtil;

    public static final String DOC_NAME = "doc_name";
    public static final String DOC_SIZE = "doc_size";
    public static final String DOC_TYPE = "doc_type";
    public static final String DOC_ID = "doc_id";

    EditText mEditRemark, edtReported_By, edtDocSize;
    private EditText edtDocType, txtRefNo, edtDocName;
    private LinearLayout layRefNo;
    private Spinner mSpinnerProjectNumber;
    /**
     * Session helper. check() plus setContext(context) is called at the start of almost every user
     * interaction on this screen.
     */
    C_9999_52_Session session;
    private Button btnReject, btnApprove;
    /**
     * Request codes passed to startActivityForResult and checked again in onActivityResult;
     * CROP_FROM_CAMERA further down is the third code.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * strBatchId comes from the create or update reply and feeds the ref number in success
     * messages. strAppBatchid is the batch id used by Approve and Reject. strDocVal is the DOC_ID
     * or placeholder of the attachment being edited, and Remove uses it as the hashMapImgUrl key.
     */
    private String strBatchId, strCategoryID, strProjectID, strPartnerID, strType, strDocVal, strAppBatchid;
    /**
     * Set to true by Save and false by Submit. After a successful create or update,
     * processResponse reads it to choose between the final success message (1 or 11) and chaining
     * the submit request (message 3).
     */
    private boolean boolsave = true;
    /**
     * First entry of the project spinner. Choosing it sets strProjectID to null, so the header of
     * the upload then has no project key.
     */
    private String SELECT_PROJECT = "None";

    /**
     * mImageCropUri is the file the crop activity writes to. uriImgCapture is first the fixed
     * camera output file and, after a library pick, the picked content uri.
     */
    private Uri mImageCropUri, uriImgCapture;

    private String SELECT_CATEGORY = "None";
    private String SELECT_PARTNER = "None";
    /**
     * The labels of the chooser now on screen. The click handler in selectImage branches on the
     * label text, so each label must match its branch string exactly.
     */
    private CharSequence[] items = null;
    private String userChoosenTask;
    private int ival;

    private String DEFAULT = "Default";
    ScrollView scrollView;

    /**
     * Counter that numbers documents added in this session. DOC + count forms a local placeholder
     * key such as "doc_id0", which stays unique because count grows after each add or update.
     */
    private int ii = 0, jj = 0;
    HashMap<String, String> hashImg;

    /**
     * Maps a placeholder key (DOC plus count, for example "doc_id2") to the uri string of a file
     * picked or cropped on the device. The whole map goes to syncProcessPOST with the JSON, and
     * rows refer to entries by carrying the same key in DOC_ID.
     */
    private HashMap<String, String> hashMapImgUrl;

    C_9999_65_Get_Image.IGetImageResponse imageResponse;

    private ImageView imgView;
    private int check = 0;
    ImageView mPhotoImageUrl;
    EditText edtReported_Date;
    /**
     * DOC starts empty and becomes DOC_ID when the attachment image in the dialog is tapped, so
     * hashImg.get(DOC) reads the current attachment id. OPR records which SERVICE_REQ_FILE
     * operation was sent last, because the reply does not say. path keeps the server path returned
     * by a copy request.
     */
    String path, DOC = "", OPR;
    /**
     * Keys and values of the JSON body sent to SERVICE_REQ_FILE: a copy request returns a path to
     * fetch, and a temp-delete request only gets an acknowledgement.
     */
    private String OPERATION = "opr", FILE_NAME = "fname", COPY = "copy", TEMP_DEL = "tmpdel";
    ImageView mImageTempFull;
    /**
     * Grows by one on each Add or Update in the dialog and is never reset here, so every pick made
     * between two Adds reuses the same key. Example: with count 1, picking two files in turn
     * writes "doc_id1" twice, and only the second uri stays in hashMapImgUrl.
     */
    private int count = 0;

    LinearLayout rowsLayout;
    /**
     * Service ids passed to syncProcess and syncProcessPOST; processResponse receives the same
     * string back as its service argument and branches on it.
     */
    public static final String SERVICE_SUBMIT = "700019";
    public static final String SERVICE_CREATE = "700001";
    public static final String SERVICE_UPDATE = "700004";
    public static final String SERVICE_REJECT = "700024";
    public static final String SERVICE_APPROVE = "700020";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST_PARTNER = "206008";
    public static final String SERVICE_LIST_CATEGORY = "206013";
    public static final String SERVICE_VIEW = "700010";
    public static final String SERVICE_REQ_FILE = "208002";
    public static final String SERVICE_TRACK_VIEW = "700011";
    private C_9999_60_Service_Manager serviceManager;
    private C_9999_60_Service_Manager.IResultProcess consumer;
    private static final int CROP_FROM_CAMERA = 3;
    /**
     * Turns each service outcome into UI work. 0 means no response, 1/11 created or updated, 2/5
     * save or submit failed, 3 start submit, 4 submitted, 6/17/19 project, partner and category
     * lists, 10 details, 12/13 approved or rejected, 14/15/16 file copy steps, and 99 an error
     * text from the server.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                pDialog.dismiss();
                showDialog("No response", 0);
            } else if (msg.what == 1) {
                pDialog.dismiss();
                String mssg = "Document Upload Record\n Document has been created successfully with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(mssg, 1);
            } else if (msg.what == 2) {
                pDialog.dismiss();
                String mssg = "Document Upload data not saved";
                showDialog(mssg, 0);
            } else if (msg.what == 3) {
                // The progress dialog stays up here because sendSubmitRequest sends
                // this.jsonObject, which processResponse has just stored from the create or update
                // result.
                sendSubmitRequest();
            } else if (msg.what == 4) {
                pDialog.dismiss();

                String mssg = "Document Upload Record\n Document has been submitted successfully with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(mssg, 1);
            } else if (msg.what == 5) {
                pDialog.dismiss();
                String mssg = "Document Upload data not submited";
                showDialog(mssg, 0);
            } else if (msg.what == 6) {
                // Each list step requests the next (projects, then partners, then categories, then
                // details), so all three id-to-name maps are filled before setData looks up
                // spinner positions.
                arrProject = convertArray(projectJsonArray, SELECT_PROJECT);
                hashProject = converthash(projectJsonArray);
                getPartnerFromServer();

                setSpinner();

            } else if (msg.what == 10) {
                setData();
                setList();

            } else if (msg.what == 11) {
                pDialog.dismiss();

                String mssg = "Document Upload Record\n Document has been updated successfully with Ref No:" + commonUtils.getRefNo(strBatchId);

                showDialog(mssg, 1);
            } else if (msg.what == 12) {
                pDialog.dismiss();

                String mssg = "Document Upload Record\n Document has been approved successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);

                showDialog(mssg, 1);
            } else if (msg.what == 13) {
                pDialog.dismiss();

                String mssg = "Document Upload Record\n Document has been rejected successfully with Ref No:" + commonUtils.getRefNo(strAppBatchid);

                showDialog(mssg, 1);
            } else if (msg.what == 14) {
                pDialog.dismiss();
                // isDownload comes from the chooser choice. Download hands the server path to
                // commonUtils.downloadFile. View starts a C_9999_65_Get_Image task, whose result
                // comes back through imageResponse.
                if (isDownload) {
                    commonUtils.downloadFile(context, path, hashImg.get(DOC_NAME));
                } else {
                    new C_9999_65_Get_Image(context, imageResponse, hashImg.get(DOC_NAME), path, C_9999_57_Common_Utils.getMimeType(hashImg.get(DOC_NAME))).execute();
                }

            } else if (msg.what == 15) {
                pDialog.dismiss();

            } else if (msg.what == 16) {

                // Sent by imageResponse after a viewer has started. It asks the server to delete
                // its temp copy named by the current attachment id, and setting OPR to TEMP_DEL
                // sends the reply to message 15, which only closes the progress dialog.
                pDialog.show();
                JSONObject tempobj = new JSONObject();
                try {
                    tempobj.put(OPERATION, TEMP_DEL);
                    tempobj.put(FILE_NAME, hashImg.get(DOC));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OPR = TEMP_DEL;
                serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), tempobj.toString(), Request.Method.GET);

            } else if (msg.what == 17) {
                arrPartner = convertArray(partnerJsonArray, SELECT_PARTNER);
                hashPartner = converthash(partnerJsonArray);
                getCategoryFromServer();
                setPartnerSpinner();
            } else if (msg.what == 19) {
                // Last list in the chain. This dismisses the dialog shown in onCreate even though
                // getDetails may have just sent the details request, so message 10 arrives without
                // a progress dialog.
                arrCategory = convertArray(categoryJsonArray, SELECT_CATEGORY);
                hashCategory = converthash(categoryJsonArray);
                getDetails();
                setCategorySpinner();
                pDialog.dismiss();
            } else if (msg.what == 99) {
                pDialog.dismiss();
                Bundle b = msg.getData();
                String errorMsg = b.getString("error");
                showDialog(errorMsg, 0);

            }

        }

    };
    private HashMap<String, String> hashProject;
    private HashMap<String, String> hashPartner;
    private HashMap<String, String> hashCategory;
    private JSONArray viewResult;
    private JSONArray partnerJsonArray;
    private JSONArray categoryJsonArray;
    private JSONArray projectJsonArray;
    private boolean isDownload = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload);
        intent = getIntent();
        context = this;
        imageResponse = this;
        commonUtils = new C_9999_57_Common_Utils();
        realPathUtil = new C_9999_66_RealPathUtil();

        // Swaps the standard action bar for a custom layout whose title view is set per mode
        // further down.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        TextView tv1 = (TextView) findViewById(R.id.actionbartitle);
        tv1.setText("Document Upload (New)");

        arrType = commonUtils.getFileTypes();

        // All lists and maps are created before the first request goes out, so handler messages
        // never find them null.
        arrImag = new ArrayList<>();
        hashImg = new HashMap<>();
        hashImage = new HashMap<>();
        hashMapImgUrl = new HashMap<>();

        arrProject = new ArrayList<>();
        hashProject = new HashMap<>();
        arrPartner = new ArrayList<>();
        hashPartner = new HashMap<>();
        arrCategory = new ArrayList<>();
        hashCategory = new HashMap<>();
        hashSelectedItem = new ArrayList<>();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        serviceManager = C_9999_60_Service_Manager.getInstance();
        consumer = this;
        jsonArray = new JSONArray();
        session = C_9999_52_Session.getInstance();
        // The session is refreshed before the first request, as every user action on this screen
        // does.
        C_9999_52_Session.check();
        session.setContext(context);
        // Stays visible through the project, partner and category requests until message 19 or an
        // error message dismisses it.
        pDialog.show();
        getProjectFromServer();

        btnApprove = (Button) findViewById(R.id.btn_approve);
        btnReject = (Button) findViewById(R.id.btn_reject);

        scrollView = (ScrollView) findViewById(R.id.scroll);

        mSpinnerProjectNumber = (Spinner) findViewById(R.id.mSpinnerProjectNumber);
        spinCategory = (Spinner) findViewById(R.id.spin_categ);
        spinPartner = (Spinner) findViewById(R.id.spin_par);

        btnNone = (Button) findViewById(R.id.btnSample);
        cAddDetail = (TextView) findViewById(R.id.txtaddDetail);
        cClose = (Button) findViewById(R.id.mBtnClose);
        txtRefNo = (EditText) findViewById(R.id.txt_ref_no);
        layRefNo = (LinearLayout) findViewById(R.id.lay_ref_no);
        mEditRemark = (EditText) findViewById(R.id.mEditRemark);
        edtReported_By = (EditText) findViewById(R.id.edtreportedby);
        edtReported_Date = (EditText) findViewById(R.id.edtReportedate);
        // Defaults to today in the yyyy-MM-dd form of getCurrentDate; setData overwrites it with
        // the stored date in the other modes.
        edtReported_Date.setText(getCurrentDate());
        editPickDate = (ImageView) findViewById(R.id.edtPicdate);

        rowsLayout = (LinearLayout) findViewById(R.id.recyclerview1);
        cSubmit = (Button) findViewById(R.id.mBtnSubmit);
        cSave = (Button) findViewById(R.id.mBtnSave);


        strOption = intent.getStringExtra(OPTION);
        // ADD hides the ref number and fills "reported by" from the usr_name credential. Every
        // other mode shows the REF_NO extra, and every mode except EDIT disables all header inputs
        // and the add-row link.
        if (strOption.contentEquals(ADD)) {
            layRefNo.setVisibility(View.GONE);
            tv1.setText("Document Upload (New)");
            try {
                edtReported_By.setText(C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            String stringExtra = intent.getStringExtra(REF_NO);
            txtRefNo.setText(stringExtra);
            layRefNo.setVisibility(View.VISIBLE);
            if (strOption.contentEquals(EDIT)) {
                tv1.setText("Document Upload (Edit)");

            } else {
                tv1.setText("Document Upload (View)");
                mSpinnerProjectNumber.setEnabled(false);
                spinCategory.setEnabled(false);
                spinPartner.setEnabled(false);
                edtReported_Date.setEnabled(false);
                edtReported_By.setEnabled(false);
                mEditRemark.setEnabled(false);
                editPickDate.setVisibility(View.GONE);
                cAddDetail.setVisibility(View.GONE);

                // Any option that reaches here and is neither VIEW nor TRACK_VIEW counts as
                // approval: Save and Submit are hidden, Approve and Reject are shown, and the
                // batch id for them comes from the BATCH_ID extra.
                if (!strOption.contentEquals(VIEW) && !strOption.contentEquals(TRACK_VIEW)) {
                    tv1.setText("Document Upload-Approval (View)");
                    strAppBatchid = intent.getStringExtra(BATCH_ID);
                    cSave.setVisibility(View.GONE);
                    cSubmit.setVisibility(View.GONE);

                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);


                } else {
                    // INVISIBLE keeps the space of the Save and placeholder buttons in the layout,
                    // while GONE removes Submit from it.
                    cSave.setVisibility(View.INVISIBLE);
                    cSubmit.setVisibility(View.GONE);
                    btnNone.setVisibility(View.INVISIBLE);
                }
            }


        }

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);

                // Approve sends only the batch id; a success reply becomes message 12. Reject
                // below does the same with SERVICE_REJECT and message 13.
                if (serviceManager.haveNetworkConnection(C_7000_51_Document_Upload.this)) {
                    JSONObject mainObject = new JSONObject();
                    try {
                        showProgressDialog();
                        mainObject.put(BATCH_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_APPROVE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), mainObject.toString(), Request.Method.GET);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);

                if (serviceManager.haveNetworkConnection(C_7000_51_Document_Upload.this)) {
                    JSONObject mainObject = new JSONObject();
                    try {
                        showProgressDialog();
                        mainObject.put(BATCH_ID, strAppBatchid);
                        serviceManager.syncProcess(consumer, SERVICE_REJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), mainObject.toString(), Request.Method.GET);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showDialog("Network is not available", 0);
                }
            }
        });

        // Scrolling also counts as activity, so each scroll refreshes the session.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                C_9999_52_Session.check();
                session.setContext(context);
            }

        });

        mSpinnerProjectNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries are "id>>name". StringTokenizer treats each '>' as a separate delimiter,
                // so the first token is everything before the first '>'; for example "12>>Main"
                // gives "12". The category and partner listeners below parse their entries the
                // same way.
                String strSelect = arrProject.get(position);
                if (strSelect.contentEquals(SELECT_PROJECT)) {
                    strProjectID = null;
                } else {
                    StringTokenizer st = new StringTokenizer(strSelect, ">>");
                    String strID = st.nextToken();
                    strProjectID = strID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strSelect = arrCategory.get(position);
                if (strSelect.contentEquals(SELECT_CATEGORY)) {
                    strCategoryID = null;
                } else {
                    StringTokenizer st = new StringTokenizer(strSelect, ">>");
                    String strID = st.nextToken();
                    strCategoryID = strID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinPartner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strSelect = arrPartner.get(position);
                if (strSelect.contentEquals(SELECT_PARTNER)) {
                    strPartnerID = null;
                } else {
                    StringTokenizer st = new StringTokenizer(strSelect, ">>");
                    String strID = st.nextToken();
                    strPartnerID = strID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                // Save and Submit both need at least one row and a non-empty date. Project,
                // category and partner may still be null, and org.json drops a key whose value is
                // put as null.
                if (hashSelectedItem.size() <= 0 || edtReported_Date.getText().toString().length() <= 0) {

                    showDialog("Please provide complete data", 0);
                } else {
                    boolsave = false;
                    if (serviceManager.haveNetworkConnection(C_7000_51_Document_Upload.this)) {

                        // Rebuilds the array from the current rows on every press; index 0 is the
                        // header object, and the form fields are written into it here.
                        jsonArray = convertArray(jsonArray);
                        JSONObject mainObject = new JSONObject();
                        try {
                            mainObject = jsonArray.getJSONObject(0);
                            mainObject.put(PROJECT_ID, strProjectID);
                            mainObject.put(CATEGORY_ID, strCategoryID);
                            mainObject.put(PARTNER_ID, strPartnerID);
                            mainObject.put(REPORT_DATE, edtReported_Date.getText().toString());
                            // "Reported by" is taken from the credentials, not from the edit text,
                            // so anything typed into that field is not sent.
                            mainObject.put(REPORT_BY, C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                            mainObject.put(REMARK, mEditRemark.getText().toString());

                            jsonArray.put(0, mainObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // ADD creates a new batch. Other modes update and also put the BATCH_ID
                        // extra in the header. Because boolsave is false, a successful reply leads
                        // to message 3 and the submit request.
                        if (strOption.contentEquals(ADD)) {
                            pDialog.show();

                            serviceManager.syncProcessPOST(context,consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);

                        } else {

                            pDialog.show();
                            mainObject = new JSONObject();
                            try {
                                mainObject = jsonArray.getJSONObject(0);
                                mainObject.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
                                jsonArray.put(0, mainObject);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            serviceManager.syncProcessPOST(context,consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);

                        }


                    } else {
                        showDialog("Network is not available", 0);
                    }
                }
            }
        });

        // Sends the same payload as Submit. With boolsave true, a successful reply ends with the
        // success dialog, which closes the screen.
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                C_9999_52_Session.check();
                session.setContext(context);
                if (hashSelectedItem.size() <= 0 || edtReported_Date.getText().toString().length() <= 0) {
                    showDialog("Please provide complete data", 0);
                } else {
                    boolsave = true;
                    if (serviceManager.haveNetworkConnection(C_7000_51_Document_Upload.this)) {
                        jsonArray = convertArray(jsonArray);
                        JSONObject mainObject = new JSONObject();
                        try {
                            mainObject = jsonArray.getJSONObject(0);
                            mainObject.put(PROJECT_ID, strProjectID);
                            mainObject.put(CATEGORY_ID, strCategoryID);
                            mainObject.put(PARTNER_ID, strPartnerID);
                            mainObject.put(REPORT_DATE, edtReported_Date.getText().toString());
                            mainObject.put(REPORT_BY, C_9999_60_Service_Manager.CREDENTIALS.getString("usr_name"));
                            mainObject.put(REMARK, mEditRemark.getText().toString());

                            jsonArray.put(0, mainObject);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        if (strOption.contentEquals(ADD)) {
                            pDialog.show();
                            serviceManager.syncProcessPOST(context, consumer, SERVICE_CREATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);

                        } else {
                            pDialog.show();
                            mainObject = new JSONObject();
                            try {
                                mainObject = jsonArray.getJSONObject(0);
                                mainObject.put(BATCH_ID, intent.getStringExtra(BATCH_ID));
                                jsonArray.put(0, mainObject);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            serviceManager.syncProcessPOST(context,consumer, SERVICE_UPDATE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonArray.toString(), hashMapImgUrl);

                        }


                    } else {
                        showDialog("Network is not available", 0);
                    }
                }
            }
        });


        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);

                finish();
            }
        });
        // Opens the dialog for a new row. Clearing hashImage and resetting isClickFormList keeps
        // the previous row's file and index out of it.
        cAddDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C_9999_52_Session.check();
                session.setContext(context);
                isClickFormList = false;
                hashImage.clear();
                ival = count;
                customDialogClass = new CustomDialogClass(C_7000_51_Document_Upload.this);
                customDialogClass.show();


            }
        });

        // IME actions may come with a null event, so the Enter check tests for null first. Either
        // trigger toggles the soft keyboard and consumes the action.
        mEditRemark.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Done action or the enter key going down
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // the user is done typing
                            if (v != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                            return true; // consume.
                        }
                        return false; // pass on to other listeners.
                    }
                }
        );
    }

    /**
     * Returns early when no attachment key is set, when its value equals DOC itself, or when it is
     * empty. Otherwise it asks the server for a temp copy of the attachment so it can be opened,
     * and the path comes back through message 14.
     */
    private void viewImage() {
        C_9999_52_Session.check();
        session.setContext(context);
        if (!hashImg.containsKey(DOC) || hashImg.get(DOC).contentEquals(DOC) || hashImg.get(DOC).length() <= 0) {
            return;

        } else {
            isDownload = false;
            JSONObject obj = new JSONObject();
            try {
                obj.put(OPERATION, COPY);
                obj.put(FILE_NAME, hashImg.get(DOC));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            OPR = COPY;
            pDialog.show();
            serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);

        }
    }

    /**
     * The options depend on the mode and on whether an attachment is set. Read-only modes can only
     * view or download, and editable modes add Take Photo and Choose from Library, plus Remove
     * when a file is present.
     */
    private void selectImage() {
        C_9999_52_Session.check();
        session.setContext(context);
        if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE) || strOption.contentEquals(TRACK_VIEW)) {

            items = new CharSequence[]{"View", "Download", "Cancel"};
        } else if (hashImg.containsKey(DOC) && hashImg.get(DOC).length() > 0) {

            items = new CharSequence[]{"Take Photo", "Choose from Library", "View", "Download", "Remove", "Cancel"};
        } else {

            items = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(C_7000_51_Document_Upload.this);
        builder.setTitle("Add Photo!");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";


                    // Only the second check decides. Take Photo needs the camera permission and
                    // then storage read; each missing permission is requested, and
                    // onRequestPermissionsResult resumes from userChoosenTask.
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                    int permissionCheck = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(C_7000_51_Document_Upload.this,
                                new String[]{Manifest.permission.CAMERA},
                                C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        if (ContextCompat.checkSelfPermission(C_7000_51_Document_Upload.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(C_7000_51_Document_Upload.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        } else {
                            captureImage();
                        }

                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (ContextCompat.checkSelfPermission(C_7000_51_Document_Upload.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(C_7000_51_Document_Upload.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {

                        pickImage();
                    }


                } else if (items[item].equals("View")) {

                    Log.e("values", strDocVal + " " + hashImg + " " + hashMapImgUrl + " " + DOC);

                    // A value containing DOC, such as "doc_id3", is a local placeholder and is
                    // opened from hashMapImgUrl. Any other value is a server id, and a temp copy
                    // is requested with that id as the file name.
                    if (!hashImg.get(DOC).contains(DOC)) {

                        isDownload = false;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put(OPERATION, COPY);
                            obj.put(FILE_NAME, hashImg.get(DOC));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OPR = COPY;
                        pDialog.show();
                        serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);

                    } else {

                        String path = C_9999_66_RealPathUtil.getRealPath(context, Uri.parse(hashMapImgUrl.get(hashImg.get(DOC))));
                        Log.e("values", strDocVal + " " + hashMapImgUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String extension = path.substring(path.lastIndexOf('.')+1);
                        if(extension.contentEquals("pdf")){
                            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
                        }else{
                            intent.setDataAndType(Uri.parse("file://"+path), "image/*");
                        }

                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Sorry, couldn't find anything to open " + path, Toast.LENGTH_SHORT).show();
                        }


                    }


                    dialog.dismiss();
                } else if (items[item].equals("Download")) {

                    Log.e("values", strDocVal + " " + hashImg + " " + hashMapImgUrl + " " + DOC);

                    if (!hashImg.get(DOC).contains(DOC)) {
                        isDownload = true;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put(OPERATION, COPY);
                            obj.put(FILE_NAME, hashImg.get(DOC));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OPR = COPY;
                        pDialog.show();
                        serviceManager.syncProcess(consumer, SERVICE_REQ_FILE, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), obj.toString(), Request.Method.GET);

                    } else {

                        String path = C_9999_66_RealPathUtil.getRealPath(context, Uri.parse(hashMapImgUrl.get(hashImg.get(DOC))));
                        Log.e("values", strDocVal + " " + hashMapImgUrl+" "+path);

                        // A file picked on this device is not yet on the server, so Download only
                        // reports its local path.
                        Toast.makeText(context, "Sorry, the file couldn't be downloaded, the file location is " + path, Toast.LENGTH_SHORT).show();
                    }


                    dialog.dismiss();
                } else if (items[item].equals("Remove")) {

                    // Drops the uri stored under strDocVal and blanks the attachment id and name.
                    // The row keeps its old values until Add or Update copies these blanks into
                    // it.
                    if (hashImg.containsKey(DOC)) {
                        hashMapImgUrl.remove(strDocVal);
                        hashImg.put(DOC, "");
                        hashImg.put(DOC_NAME, "");

                        imgView.clearColorFilter();

                    }
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {

                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    private void captureImage() {
        // The crop output gets a new timestamped name each time. The camera always writes the
        // fixed "Img.jpg", which is deleted once the crop result returns.
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Img" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uriImgCapture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Img" + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImgCapture);
        try {
            intent.putExtra("return-data", true);
            // If no app handles the capture intent, the exception is swallowed and nothing
            // happens.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Below API 19 the intent has no type set. From 19 on it accepts any type; size and type are
     * checked later in onActivityResult.
     */
    public void pickImage() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), SELECT_FILE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImgCapture);
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), SELECT_FILE);
        }

    }

    /**
     * Sends the camera output to a new file in the app's pictures folder through FileProvider, and
     * grants read and write on that uri to every activity that can take the capture intent.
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

                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

    private void galleryIntent() {
        Intent intent = new Intent();
        String[] mimeTypes = {"image/*", "application/pdf"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick, photo or crop leaves everything as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {

                uriImgCapture = data.getData();
                // checkFileSizeType returns "00" when the file's size and type are allowed and a
                // message otherwise. That message is shown as-is; a null result is ignored silently.
                String size = commonUtils.checkFileSizeType(uriImgCapture, context);
                if (size != null && size.contentEquals("00")) {
                    // DOC is already DOC_ID here because the attachment tap set it. Example: with
                    // count 2, the uri is stored under "doc_id2" and hashImg[DOC] becomes
                    // "doc_id2", so the row built on Add carries that placeholder.
                    hashMapImgUrl.put((DOC + count), data.getData().toString());
                    hashImage.put(DOC, data.getData().toString());
                    hashImg.put(DOC, (DOC + count));

                    String fileName = commonUtils.getFileName(uriImgCapture, context);
                    hashImg.put(DOC_NAME, fileName);
                    isImageAdded = true;
                    imgView.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);

                    edtDocName.setText(fileName);
                    edtDocSize.setText(commonUtils.getFileSize(uriImgCapture, context));
                    // The type is the text after the last '.', lowercased: "Scan.PDF" gives "pdf".
                    // With no dot, lastIndexOf returns -1, so the whole name becomes the type.
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                    edtDocType.setText(type);
                } else if (size != null) {
                    showDialog(size, 0);

                }


            } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                // A photo is not attached directly. It goes through the crop activity, and only
                // the crop result below becomes the attachment.
                doCrop();
            } else if (requestCode == CROP_FROM_CAMERA) {
                // Deletes the raw camera file. getPath is used, which matches the file: uri that
                // captureImage built.
                if (uriImgCapture != null) {
                    File imageFile = new File(uriImgCapture.getPath());
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }

                }
                if (mImageCropUri != null) {
                    // Crop output is checked with checkFileSize rather than checkFileSizeType,
                    // then stored the same way as a library pick.
                    String size = commonUtils.checkFileSize(mImageCropUri);
                    if (size != null && size.contentEquals("00")) {
                        hashMapImgUrl.put((DOC + count), mImageCropUri.toString());
                        hashImage.put(DOC, mImageCropUri.toString());
                        hashImg.put(DOC, (DOC + count));
                        String fileName = commonUtils.getFileName(mImageCropUri, context);
                        hashImg.put(DOC_NAME, fileName);

                        isImageAdded = true;
                        imgView.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);

                        edtDocName.setText(fileName);
                        edtDocSize.setText(commonUtils.getFileSize(mImageCropUri, context));
                        String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                        edtDocType.setText(type);
                    } else if (size != null) {
                        showDialog(size, 0);

                    }
                }
            }
        }
    }

    /**
     * Uses the first activity that answers the crop action, asks for a 350 by 350 square written
     * to mImageCropUri, and sets return-data to false so the result is read from that file.
     */
    private void doCrop() {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        if (size == 0) {
            Toast.makeText(context, "Can not find image crop app", Toast.LENGTH_SHORT).show();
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
        // 123 is the storage request and 132 the camera request. On a grant, both resume whichever
        // action the user picked; after a camera grant, Take Photo first asks for storage if it is
        // missing.
        switch (requestCode) {
            case C_9999_57_Common_Utils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // userChoosenTask is set in selectImage before the permission request, so
                    // after a grant it still names the action to resume; on a denial nothing
                    // happens.
                    if (userChoosenTask.equals("Take Photo"))
                        captureImage();
                    else if (userChoosenTask.equals("Choose from Library"))
                        pickImage();
                }
                return;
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
                return;
            }
        }
    }

    /**
     * Writes the bitmap as PNG into the app's external pictures folder and replaces any file with
     * the same name; PNG is lossless, so the quality value 0 has no effect.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File direct = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (!direct.exists()) {
            File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            wallpaperDirectory.mkdirs();
        }

        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            int bytes = imageToSave.getByteCount();

            ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes); //Create a new Buffer
            imageToSave.compress(Bitmap.CompressFormat.PNG, 0, buffer); //Move the byte data to the buffer

            byte[] array = buffer.toByteArray(); //Get the underlying array holding the data.

            out.write(array);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation from the uri's path, decodes the bitmap through the content
     * resolver, rotates it upright, and shows it in both image views.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(data.getData().getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                Bitmap bitmap = rotateBitmap(bm, orientation);
                mPhotoImageUrl.setImageBitmap(bitmap);
                mImageTempFull.setImageBitmap(bitmap);
                isImageAdded = true;

            } catch (IOException e) {
                e.printStackTrace();

            }


        }

    }

    /**
     * Turns an EXIF orientation code into a rotation or mirror; for example ROTATE_270 becomes
     * setRotate(-90). Normal, undefined and unknown codes return the source as is. Otherwise the
     * source is recycled, so callers must not use it again, and on OutOfMemoryError the result is
     * null.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();

        switch (angle) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_UNDEFINED:
                return source;

            case ExifInterface.ORIENTATION_NORMAL:
                return source;

            default:

                return source;
        }
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts the saved photo to the media scanner, then shows it scaled in the small preview
     * and, through setPic, in the full view.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);

        setPic();
    }

    /**
     * The scale factor is the integer min of photo size over view size. Example: a 4000x3000 photo
     * in a 400x300 view gives min(10, 10) = 10, and BitmapFactory rounds inSampleSize down to a
     * power of two, so it decodes at 1/8.
     */
    private void setPic() {
        // Get the dimensions of the View
        int targetW = mPhotoImageUrl.getWidth();
        int targetH = mPhotoImageUrl.getHeight();

        // Get the orientation and the dimensions of the bitmap
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(mCurrentPhotoPath);

        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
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
        Bitmap inagebitmap = rotateBitmap(bitmap, orientation);
        mPhotoImageUrl.setImageBitmap(inagebitmap);
        isImageAdded = true;
        setPicFull();
    }

    /**
     * Same decode as setPic but with a fixed 300x450 target. Example: 3000x4500 gives min(10, 10)
     * = 10, which decodes at 1/8 after rounding to a power of two.
     */
    private void setPicFull() {
        // Get the dimensions of the image
        ExifInterface ei = null;
        try {

            ei = new ExifInterface(mCurrentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int a = 300;
        int b = 450;
        int scaleFactor = Math.min(photoW / a, photoH / b);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        Bitmap inagebitmap = rotateBitmap(bitmap, orientation);
        mImageTempFull.setImageBitmap(inagebitmap);

    }

    /**
     * Status "00" means success and is routed by service. "01" means an empty result for the three
     * list services and no response for the others. "02" carries an error text. Any other status
     * marks create/update (2) or submit (5) as failed. Parsing exceptions become message 0, and
     * all UI work goes through handler.
     */
    @Override
    public void processResponse(JSONObject jsonObject, String service) {
        if (jsonObject != null) {

            try {
                String code = jsonObject.getString("status");
                if (code.contentEquals("00")) {

                    if (service.contentEquals(SERVICE_CREATE)) {
                        // The create or update result is kept whole because sendSubmitRequest
                        // sends it back as the submit body; its BATCH_ID gives the ref number
                        // shown to the user.
                        this.jsonObject = jsonObject.getJSONObject("result");
                        strBatchId = this.jsonObject.getString(BATCH_ID);

                        if (boolsave)
                            handler.sendEmptyMessage(1);
                        else
                            handler.sendEmptyMessage(3);
                    } else if (service.contentEquals(SERVICE_UPDATE)) {
                        this.jsonObject = jsonObject.getJSONObject("result");
                        strBatchId = this.jsonObject.getString(BATCH_ID);
                        if (boolsave)
                            handler.sendEmptyMessage(11);
                        else
                            handler.sendEmptyMessage(3);
                    } else if (service.contentEquals(SERVICE_SUBMIT)) {
                        handler.sendEmptyMessage(4);
                    } else if (service.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = jsonObject.getJSONArray("result");

                        handler.sendEmptyMessage(6);
                    } else if (service.contentEquals(SERVICE_LIST_CATEGORY)) {
                        categoryJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(19);
                    } else if (service.contentEquals(SERVICE_VIEW)) {
                        viewResult = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    }
                    else if (service.contentEquals(SERVICE_TRACK_VIEW)) {
                        viewResult = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(10);
                    } else if (service.contentEquals(SERVICE_APPROVE)) {
                        handler.sendEmptyMessage(12);
                    } else if (service.contentEquals(SERVICE_REJECT)) {
                        handler.sendEmptyMessage(13);
                    } else if (service.contentEquals(SERVICE_REQ_FILE)) {
                        // The file-request reply does not say which operation it answers, so OPR
                        // decides: a copy reply carries the server path, and anything else is the
                        // temp-delete acknowledgement.
                        if(OPR.contentEquals(COPY)){
                            path = jsonObject.getString("result");
                            handler.sendEmptyMessage(14);
                        }else {
                            handler.sendEmptyMessage(15);
                        }

                    }
                    else if (service.contentEquals(SERVICE_LIST_PARTNER)) {
                        partnerJsonArray = jsonObject.getJSONArray("result");
                        handler.sendEmptyMessage(17);
                    }


                } else if (code.contentEquals("01")) {

                    // An empty list still moves the loading chain on, so a missing project,
                    // partner or category list does not stop the next request.
                    if (service.contentEquals(SERVICE_LIST_PROJECT)) {
                        projectJsonArray = new JSONArray();
                        handler.sendEmptyMessage(6);
                    } else if (service.contentEquals(SERVICE_LIST_PARTNER)) {
                        partnerJsonArray = new JSONArray();
                        handler.sendEmptyMessage(17);
                    }
                    else if (service.contentEquals(SERVICE_LIST_CATEGORY)) {
                        categoryJsonArray = new JSONArray();
                        handler.sendEmptyMessage(19);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }else if (code.contentEquals("02")) {
                    String errmsg = jsonObject.getString("error");
                    Bundle b = new Bundle();
                    b.putString("error",errmsg);
                    Message msg = new Message();
                    msg.what = 99;
                    msg.setData(b);
                    handler.sendMessage(msg);
                }else if (service.contentEquals(SERVICE_CREATE)) {
                    handler.sendEmptyMessage(2);
                } else if (service.contentEquals(SERVICE_UPDATE)) {
                    handler.sendEmptyMessage(2);
                } else if (service.contentEquals(SERVICE_SUBMIT)) {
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

    /**
     * Called once a server copy is on disk. It picks a MIME type from the reported kind and, once
     * a viewer starts, asks for the temp copy to be deleted (message 16). Any other kind is the
     * file's full MIME type, as getMimeType gives it.
     */
    @Override
    public void imageResponse(String fileType, String filePath) {
        Log.e("path", filePath);
        File file = new File(filePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (fileType.contentEquals("image")) {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        } else if (fileType.contentEquals("pdf")) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else if (fileType.contentEquals("doc")) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        } else if (fileType.contentEquals("video")) {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        } else if (fileType.contentEquals("audio")) {
            intent.setDataAndType(Uri.fromFile(file), "audio/x-wav");
        } else {
            intent.setDataAndType(Uri.fromFile(file), fileType);
        }

        try {
            startActivity(intent);
            // Message 16 is sent only if startActivity did not throw; when no viewer exists, the
            // toast is shown and the server copy is not deleted.
            handler.sendEmptyMessage(16);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Sorry, couldn't find anything to open " + file.getName(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Row 0 of the details also carries the header fields. Spinner positions are found by
     * rebuilding the "id>>name" entry, for example id "12" with name "Main" gives "12>>Main".
     * Every row, row 0 included, adds one document map to hashSelectedItem. It always returns 0.
     */
    private int setData() {
        JSONObject jsonObject = null;
        for (int i = 0; i < viewResult.length(); i++) {
            try {

                jsonObject = viewResult.getJSONObject(i);

                if (i == 0) {
                    strProjectID = jsonObject.getString(PROJECT_ID);
                    mSpinnerProjectNumber.setSelection(arrProject.indexOf(strProjectID + ">>" + hashProject.get(strProjectID)));
                    strCategoryID = jsonObject.getString(CATEGORY_ID);
                    spinCategory.setSelection(arrCategory.indexOf(strCategoryID + ">>" + hashCategory.get(strCategoryID)));
                    strPartnerID = jsonObject.getString(PARTNER_ID);
                    spinPartner.setSelection(arrPartner.indexOf(strPartnerID + ">>" + hashPartner.get(strPartnerID)));

                    edtReported_By.setText(jsonObject.getString(REPORT_BY));
                    edtReported_Date.setText(jsonObject.getString(REPORT_DATE));
                    mEditRemark.setText(jsonObject.getString(REMARK));

                }
                HashMap<String, String> hshmp = new HashMap<>();
                hshmp.put(DOC_TYPE, jsonObject.getString(DOC_TYPE));
                hshmp.put(DOC_SIZE, jsonObject.getString(DOC_SIZE));
                hshmp.put(DOC_ID, jsonObject.getString(DOC_ID));
                hshmp.put(DOC_NAME, jsonObject.getString(DOC_NAME));
                hashSelectedItem.add(hshmp);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private void setSpinner() {

        // Each spinner gets its own adapter over the list the handler just built.
        BaseAda adapter = new BaseAda(C_7000_51_Document_Upload.this, arrProject);
        mSpinnerProjectNumber.setAdapter(adapter);

    }

    private void setPartnerSpinner() {

        BaseAda adapter = new BaseAda(C_7000_51_Document_Upload.this, arrPartner);
        spinPartner.setAdapter(adapter);

    }

    private void setCategorySpinner() {
        BaseAda adapter = new BaseAda(C_7000_51_Document_Upload.this, arrCategory);
        spinCategory.setAdapter(adapter);

    }

    /**
     * The server list is an array of [id, name] arrays. The placeholder goes first, so
     * [["12","Main"]] becomes ["None", "12>>Main"]. An entry that fails to parse is skipped with a
     * stack trace.
     */
    private ArrayList<String> convertArray(JSONArray jArray, String strName) {
        ArrayList<String> arrag = new ArrayList<>();
        arrag.add(strName);
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONArray jObject = jArray.getJSONArray(i);
                String id = jObject.getString(0);
                String name = jObject.getString(1);
                arrag.add(id + ">>" + name);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
        return arrag;
    }

    /**
     * Builds the id-to-name lookup that setData uses to rebuild spinner entries; a repeated id
     * keeps the last name.
     */
    private HashMap<String, String> converthash(JSONArray jArray) {
        HashMap<String, String> arrag = new HashMap<>();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONArray jObject = jArray.getJSONArray(i);
                String id = jObject.getString(0);
                String name = jObject.getString(1);
                arrag.put(id, name);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
        return arrag;
    }


    /**
     * Sends the create or update result object as-is; it must be called only after processResponse
     * has stored that object.
     */
    private void sendSubmitRequest() {

        serviceManager.syncProcess(consumer, SERVICE_SUBMIT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);


    }

    /**
     * Uses the managed-dialog API with id 100. The activity creates the dialog on first use and
     * shows the same instance afterwards, so its starting date is today's date at that first
     * opening.
     */
    public void showDatePickerDialog(View v) {
        showDialog(100);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        // The id is not checked, so any id passed to showDialog(int) gets this date picker.
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(this, myDateListener, year, month,
                day);
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

            // DatePicker months are zero-based. Adding 1 here and subtracting 1 in showDate
            // cancels out: picking March passes 2, shows 3, and sets the Calendar back to 2.
            showDate(year, monthOfYear + 1, dayOfMonth);
        }
    };


    private void showDate(int year, int month, int day) {

        Calendar instance = Calendar.getInstance();
        instance.set(year, month - 1, day);
        // The displayed text comes from commonUtils.getDateFormat, which may differ from the
        // yyyy-MM-dd default that getCurrentDate puts in the field.
        String date = commonUtils.getDateFormat(instance.getTime());
        edtReported_Date.setText(date);


    }


    /**
     * Spinner adapter over "id>>name" strings that shows only the name. The list is shared with
     * the caller, not copied, so it has to be rebuilt whenever the field is replaced.
     */
    class BaseAda extends BaseAdapter {

        String strtxtvw;
        byte[] byteimgvw;
        private Context context;
        private ArrayList<String> arr;
        LayoutInflater layoutInflater;

        public BaseAda(Context context, ArrayList<String> arr) {
            this.context = context;
            this.arr = new ArrayList<String>();
            this.arr = arr;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the string; the selection listeners read the string
            // from their own array instead.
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
            TextView txt = (TextView) convertView.findViewById(R.id.text1);

            String strName = arr.get(position);
            // "12>>Main" shows "Main", "12>>" shows an empty text, and the placeholder "None" has
            // no ">>" and is shown as it is.
            if (strName.contains(">>")) {
                StringTokenizer st = new StringTokenizer(strName, ">>");
                st.nextToken();
                String strMappingName = st.hasMoreTokens() ? st.nextToken() : "";
                strName = strMappingName;
            }
            txt.setText(strName);
            return convertView;
        }
    }

    /**
     * Orders maps by the value under one key. A map without that key makes compare throw a
     * NullPointerException when it is the first argument.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map<String, String> first, Map<String, String> second) {
            return first.get(key).compareTo(second.get(key));
        }
    }

    /**
     * Dialog for adding or editing one document row. It shares state with the activity: it reads
     * isClickFormList and currListIndex, writes hashImg, and on Add builds the row through
     * AddLabourDetail.
     */
    public class CustomDialogClass extends Dialog implements
            View.OnClickListener {
        public Activity c;

        public CustomDialogClass(Activity a) {
            super(a);
            this.c = a;


        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customdialog_document_upload);

            Cancle = (Button) findViewById(R.id.btncancle);

            Add = (Button) findViewById(R.id.btnAdd);

            // The dialog is as wide as the screen and as tall as its content.
            int width = getWidth(getApplicationContext());
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = width;
            getWindow().setAttributes(lp);

            ii = 0;
            jj = 0;

            edtDocType = (EditText) findViewById(R.id.edt_typ);
            edtDocName = (EditText) findViewById(R.id.edtlabour);
            edtDocSize = (EditText) findViewById(R.id.edtremark);

            mPhotoImageUrl = (ImageView) findViewById(R.id.mImgAttachment);
            mPhotoImageUrl.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // The next three fields are set before selectImage
                                               // runs: imgView is the view to tint or clear, DOC is
                                               // set so hashImg.get(DOC) reads the attachment id,
                                               // and strDocVal is the key Remove deletes. A new row
                                               // uses DOC plus count; an edited row uses its
                                               // DOC_ID, falling back to the placeholder when it is
                                               // empty.
                                               imgView = mPhotoImageUrl;
                                               DOC = DOC_ID;

                                               if(!isClickFormList){
                                                   strDocVal = DOC + count;
                                               }else{
                                                   HashMap<String, String> hshmp = new HashMap<>();
                                                    hshmp = hashSelectedItem.get(currListIndex);
                                                   strDocVal = hshmp.get(DOC_ID);
                                                   if(strDocVal.length()<=0)
                                                       strDocVal = DOC + count;
                                               }

                                               selectImage();

                                               }
                                       }
            );

            // When editing, the row's attachment id and name are copied into hashImg, so Update
            // keeps the existing file unless a new one is picked. A new row starts with an empty
            // hashImg.
            if (isClickFormList) {
                Cancle.setText("Delete");
                Add.setText("Update");
                HashMap<String, String> hshmp = new HashMap<>();
                hshmp = hashSelectedItem.get(currListIndex);
                edtDocName.setText(hshmp.get(DOC_NAME));
                edtDocSize.setText(hshmp.get(DOC_SIZE));
                edtDocType.setText(hshmp.get(DOC_TYPE));
                if(hshmp.get(DOC_ID).length()>0)
                    mPhotoImageUrl.setColorFilter(ContextCompat.getColor(C_7000_51_Document_Upload.this, R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);

                hashImg.put(DOC_ID,hshmp.get(DOC_ID));
                hashImg.put(DOC_NAME,hshmp.get(DOC_NAME));
            }else{
                hashImg.clear();
            }

            // Read-only modes hide both buttons and lock the fields, so the dialog can only view
            // or download.
            if (strOption.contentEquals(VIEW) || strOption.contentEquals(APPROVE) || strOption.contentEquals(TRACK_VIEW)) {
                Cancle.setVisibility(View.GONE);
                Add.setVisibility(View.GONE);

                edtDocType.setEnabled(false);
                edtDocName.setEnabled(false);
                edtDocSize.setEnabled(false);


            }
            Cancle.setOnClickListener(this);
            Add.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btncancle:
                    // In edit mode Cancel is labelled Delete and removes the tapped row before
                    // redrawing. In add mode it only closes the dialog.
                    if(isClickFormList){
                        hashSelectedItem.remove(currListIndex);
                        setList();
                    }
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    dismiss();

                    break;
                // Update removes the old row and AddLabourDetail appends the new one, so an edited
                // row moves to the end of the list. count moves on after each, so a file picked for
                // an edited row keeps its own placeholder.
                case R.id.btnAdd:

                    // The name field is filled only by a successful pick or by an existing row, so
                    // a row cannot be added without a document name.
                    if (edtDocName.getText().toString().length() == 0) {
                        showDialog("Select a document", 0);
                    } else {

                        ival = count;
                        if(isClickFormList){
                            ival = currListIndex;
                            hashSelectedItem.remove(currListIndex);
                        }
                        count++;
                        AddLabourDetail();
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On API 13 and later the size comes from Display.getSize; older versions use the deprecated
     * getWidth. getHeight below follows the same rule.
     */
    public static int getWidth(Context context) {
        // Get the screen width for different devices
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int width;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }
        return width;
    }

    public static int getHeight(Context context) {
        // Get the screen height for different devices
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int height;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight(); // deprecated
        }
        return height;
    }


    private int getProjectFromServer() {

        // The project list request has no body; its reply becomes message 6, which starts the
        // partner request.
        serviceManager.syncProcess(consumer, SERVICE_LIST_PROJECT, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), null, Request.Method.GET);
        return 0;
    }

    private int getPartnerFromServer() {

        JSONObject jsonObject = new JSONObject();
        try {

            // Asks for every partner with type "All"; the reply becomes message 17, which starts
            // the category request.
            jsonObject.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST_PARTNER, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

        return 0;
    }

    private int getCategoryFromServer() {

        JSONObject jobj = new JSONObject();
        try {
            // Asks for the "DOCCAT" category type; the reply becomes message 19, which calls
            // getDetails.
            jobj.put("type", "DOCCAT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceManager.syncProcess(consumer, SERVICE_LIST_CATEGORY, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jobj.toString(), Request.Method.GET);

        return 0;
    }

    private void getDetails() {

        // VIEW, EDIT and APPROVE load the batch through SERVICE_VIEW, and TRACK_VIEW loads it
        // through SERVICE_TRACK_VIEW with operation "rpt". ADD and any other option send nothing.
        if (strOption.contentEquals(VIEW) || strOption.contentEquals(EDIT)|| strOption.contentEquals(APPROVE)) {
            String strBatchID = intent.getStringExtra(BATCH_ID);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(BATCH_ID, strBatchID);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

        }
        else if (strOption.contentEquals(TRACK_VIEW)) {
            String strBatchID = intent.getStringExtra(BATCH_ID);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(BATCH_ID, strBatchID);
                jsonObject.put(OPERATION, "rpt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceManager.syncProcess(consumer, SERVICE_TRACK_VIEW, "RRR", C_9999_60_Service_Manager.CREDENTIALS.toString(), jsonObject.toString(), Request.Method.GET);

        }
    }

    private int setList() {
        // Redraws every row from hashSelectedItem, so it must run after any add, remove or
        // replace. Serial numbers run from 1, and each row's tap opens the dialog for its own
        // index.
        rowsLayout.removeAllViews();

        for (int i = 0; i < hashSelectedItem.size(); i++) {
            View vview = View.inflate(this, R.layout.caddlabourdetail, null);
            TextView description = (TextView) vview.findViewById(R.id.txtdescription);
            TextView noOfLabour = (TextView) vview.findViewById(R.id.txtNoOfLabour);
            noOfLabour.setGravity(Gravity.LEFT);
            TextView srNo = (TextView) vview.findViewById(R.id.txtsr_no);
            HashMap<String,String> hshmp = new HashMap<>();
            hshmp = hashSelectedItem.get(i);
            hashSelectedItem.set(i,hshmp);
            description.setText(hshmp.get(DOC_NAME));
            noOfLabour.setText(hshmp.get(DOC_TYPE));
            srNo.setText((i + 1) + "");
            rowsLayout.addView(vview);
            // Copies the loop index into a final variable so each click listener keeps its own row
            // index.
            final int finalI = i;
            vview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClickFormList = true;
                    currListIndex = finalI;
                    customDialogClass = new CustomDialogClass(C_7000_51_Document_Upload.this);
                    customDialogClass.show();
                }
            });
        }

        return 0;

    }

    /**
     * Works only for a BitmapDrawable, because of the cast; the bitmap is re-encoded as JPEG at
     * quality 80.
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * check set to 1 closes the screen after Ok, which is used for success messages; 0 just
     * dismisses the dialog. The message text is centered after the dialog is shown, because the
     * view exists only then.
     */
    private void showDialog(String data, final int check) {
        AlertDialog.Builder builder = new AlertDialog.Builder(C_7000_51_Document_Upload.this);
        builder.setMessage(data)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        if (check == 1) {
                            finish();
                        }
                    }
                });

        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();


    }

    /**
     * The argument is ignored and the result comes from hashSelectedItem alone. Example: two rows
     * give [{}, row1, row2], while no rows give an empty array, which is why Save and Submit check
     * for at least one row first.
     */
    private JSONArray convertArray(JSONArray jArray) {
        ArrayList<HashMap<String, String>> jsonObjects = null;

        int indexAdding = 0;
        jsonObjects = hashSelectedItem;
        List<JSONObject> list = new ArrayList<>();
        // an empty header object comes first, followed by one object per document
        for (HashMap<String, String> obj : jsonObjects) {
            if (indexAdding == 0) {
                list.add(new JSONObject());
            }
            indexAdding++;

            list.add(new JSONObject(obj));
        }
        jArray = new JSONArray(list);

        return jArray;
    }

    /**
     * Returns the index of the first map holding the value under any key, or -1 when none does.
     */
    public static int getIndexOfValue(String lng, ArrayList<HashMap<String, String>> jsonArray) {
        int index = 0;
        for (HashMap<String, String> obj : jsonArray) {
            if (obj.containsValue(lng)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Turns a single tap on a RecyclerView child into a ClickListener call with the child's
     * position. It returns false, so the RecyclerView still handles the touch itself.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private C_7000_51_Document_Upload.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final C_7000_51_Document_Upload.ClickListener clickListener) {
            this.clickListener = clickListener;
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

    /**
     * Builds a pattern with digitsBeforeZero minus 1 integer digits and digitsAfterZero minus 1
     * decimals. With (5, 2) that is up to four digits and an optional dot with one digit, or empty
     * text, or a lone dot.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The match runs on dest, the text already in the field, not on the text after this
            // edit; an empty return rejects the edit and null accepts it.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }

    /**
     * Builds the row from the dialog's fields and hashImg. A missing attachment id is stored as an
     * empty string, while a missing name stays null. The row is appended at the end and the list
     * redrawn.
     */
    public void AddLabourDetail() {
        arrImag.add(hashImage);
        HashMap<String, String> hshmp = new HashMap<>();
        hshmp.put(DOC_TYPE, edtDocType.getText().toString());
        hshmp.put(DOC_SIZE, edtDocSize.getText().toString());
        hshmp.put(DOC_ID, hashImg.get(DOC_ID) == null ? "" : hashImg.get(DOC_ID));
        hshmp.put(DOC_NAME, hashImg.get(DOC_NAME));
        hashSelectedItem.add(hshmp);
        setList();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public String getCurrentDate() {

        long date = System.currentTimeMillis();

        // Formats the current time in the device default zone as a four-digit year, month and day
        // joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void showProgressDialog() {
        // Shows the dialog only if it is not already visible, so repeated calls do not stack
        // shows.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // hide keeps the dialog attached so it can be shown again; the handler uses dismiss
        // instead.
        if (pDialog.isShowing())
            pDialog.hide();
    }

}
