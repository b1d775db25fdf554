/*
 * Builds Volley requests to one service address, each carrying the four fields action, token, cred
 * and data, and hands the parsed JSON reply back to an IResultProcess callback together with the
 * action code. The callback gets null when the request fails or the reply body is not valid JSON.
 * syncProcess sends plain requests, with the fields in the query string for GET and in the form
 * body otherwise. syncProcessPOST sends a multipart POST that also carries files, read from disk
 * through C_9999_66_RealPathUtil and the shared commonUtils. commonUtils is only created in
 * getInstance, so instances should come from there. A static progress dialog and a network check
 * round out the class.
 */
package com.cms.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cms.framework.C_9999_57_Common_Utils;
import com.cms.framework.C_9999_66_RealPathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to connect with services
 */

public class C_9999_60_Service_Manager {

    /**
     * Status codes a server reply can carry; this class never reads them itself, so comparing them
     * against a reply is left to each consumer.
     */
    public static final String SUCCESS = "00";//full details fetched
    public static final String NO_DATA_NO_ERROR = "01"; //zero resuts fetched
    public static final String NO_DATA_WITH_ERROR = "02"; //no data is there with some error
    public static final String INACTIVE = "06"; //inactive
    /**
     * Y/N flag values that pair with the ENDN key declared further down.
     */
    public static final String ENDN_N = "N";
    public static final String ENDN_Y = "Y";


    /**
     * Created lazily on the first getInstance call and then reused by every later call.
     */
    private static C_9999_60_Service_Manager serviceManager;
    /**
     * The dialog and its flag are static, so all instances share one dialog; a second start
     * replaces the reference, so each start should be matched by one dismiss before the next.
     */
    private static ProgressDialog pDialog;
    private static boolean isDialogEnabled;


    /**
     * Read when startProgressDialog builds the dialog, so a change only affects dialogs started
     * afterwards.
     */
    public String PROGRESS_MESSAGE = "Please wait...";

    /**
     * result for any webservice will be process in this function.
     */
    public interface IResultProcess {
        /**
         * jData_p is null when the request fails, the body is null, or the body is not valid JSON;
         * action echoes the code that was sent, so one consumer can serve several requests.
         */
        public void processResponse(JSONObject jData_p, String action);
    }


    /**
     * Static and never assigned in this class; it stays null until other code sets it.
     */
    public static JSONObject CREDENTIALS;
    public static final String SERVICE_ID = "url";
    /**
     * The service address: the system property cms.service.url, or this address by default.
     */
    public static final String URL = System.getProperty("cms.service.url", "https://service.example/index_ws01.php");
    /**
     * TOKEN_ID and RRR hold the same value.
     */
    public static final String TOKEN_ID = "RRR";
    public static final String RRR = TOKEN_ID;

    /**
     * Names of the four request fields; both send methods put exactly these keys into every
     * request.
     */
    public static final String ACTION = "action";
    public static final String TOKEN = "token";
    public static final String CRED = "cred";
    public static final String DATA = "data";

    public static final String STATUS = "status";
    public static final String RESULT = "result";
    public static final String ERROR = "error";

    /**
     * Payload field names; this class itself never uses them.
     */
    public static final String USER_NAME = "usrc";
    public static final String PASSWORD = "pwd";
    public static final String NAME = "name";
    public static final String MENU_ID = "menu_id";
    public static final String PARENT_ID = "parent_id";
    public static final String DEVICE_ID = "deviceid";
    public static final String IP = "ip";
    public static final String COMPANY_CODE = "subc";

    public static final String CRED_USER_NAME = "usr_name";
    public static final String CRED_COMPANY_CODE = "sub_code";

    public static final String ADDRESS = "address";
    public static final String NEW_PASSWORD = "new_pwd";
    public static final String OLD_PASSWORD = "old_pwd";
    public static final String ENDN = "endn";

    //Common Values
    public static JSONObject COMMON_VAL;
    //Vertical Menu List
    public static JSONObject MENU_LIST;

    /**
     * Action codes passed as the action argument; project, task and contract share 206001, vendor
     * and supplier share 206008, and floor and category share 206013.
     */
    public static final String SERVICE_LOGIN = "200001";
    public static final String SERVICE_FORGET_PASSWORD = "200003";
    public static final String SERVICE_CHANGE_PASSWORD = "200004";
    public static final String SERVICE_MENU_LIST = "205001";
    public static final String SERVICE_LIST_PROJECT = "206001";
    public static final String SERVICE_LIST_TASK = "206001";
    public static final String SERVICE_LIST_CONTRACT = "206001";
    public static final String SERVICE_LIST_PRODUCT = "206007";
    public static final String SERVICE_LIST_VENDOR = "206008";
    public static final String SERVICE_LIST_SUPPLIER = "206008";
    public static final String SERVICE_LIST_AGREEMENT = "206009";
    public static final String SERVICE_LIST_ROLE = "206010";
    public static final String SERVICE_LIST_SC_AGREEMENT = "206011";
    public static final String SERVICE_LIST_FLOOR = "206013";
    public static final String SERVICE_LIST_CATEGORY = "206013";
    public static final String SERVICE_LIST_SUB_DESC = "206012";
    public static final String SERVICE_LIST_TANDM_PRODUCT = "206014";
    public static final String SERVICE_FILE_SIZE = "200007";

    /**
     * The last three digits encode the operation across labour (610), sub contract (611), material
     * (612) and tools (613): 001 create, 004 update, 007 delete, 010 view, 012 list, 013 approval
     * list, 019 submit, 020 approve, 024 reject; for example 613004 updates tools.
     */
    public static final String SERVICE_CREATE_SUB_CONTRACT = "611001";
    public static final String SERVICE_UPDATE_SUB_CONTRACT = "611004";
    public static final String SERVICE_DELETE_SUB_CONTRACT = "611007";
    public static final String SERVICE_SUBMIT_SUB_CONTRACT = "611019";
    public static final String SERVICE_APPROVE_SUB_CONTRACT = "611020";
    public static final String SERVICE_REJECT_SUB_CONTRACT = "611024";

    public static final String SERVICE_LIST_SUB_CONTRACT = "611012";
    public static final String SERVICE_VIEW_SUB_CONTRACT = "611010";
    public static final String SERVICE_APPROVAL_LIST_SUB_CONTRACT = "611013";

    public static final String SERVICE_CREATE_LABOUR = "610001";
    public static final String SERVICE_UPDATE_LABOUR = "610004";
    public static final String SERVICE_DELETE_LABOUR = "610007";
    public static final String SERVICE_SUBMIT_LABOUR = "610019";
    public static final String SERVICE_APPROVE_LABOUR = "610020";
    public static final String SERVICE_REJECT_LABOUR = "610024";
    public static final String SERVICE_LIST_LABOUR = "610012";
    public static final String SERVICE_VIEW_LABOUR = "610010";
    public static final String SERVICE_APPROVAL_LIST_LABOUR = "610013";

    public static final String SERVICE_CREATE_MATERIAL = "612001";
    public static final String SERVICE_UPDATE_MATERIAL = "612004";
    public static final String SERVICE_DELETE_MATERIAL = "612007";
    public static final String SERVICE_SUBMIT_MATERIAL = "612019";
    public static final String SERVICE_LIST_MATERIAL = "612012";
    public static final String SERVICE_VIEW_MATERIAL = "612010";

    public static final String SERVICE_CREATE_TOOLS_MACHINARY = "613001";
    public static final String SERVICE_UPDATE_TOOLS_MACHINARY = "613004";
    public static final String SERVICE_DELETE_TOOLS_MACHINARY = "613007";
    public static final String SERVICE_SUBMIT_TOOLS_MACHINARY = "613019";
    public static final String SERVICE_LIST_TOOLS_MACHINARY = "613012";
    public static final String SERVICE_VIEW_TOOLS_MACHINARY = "613010";


    //This is a Common Util
    private static C_9999_57_Common_Utils commonUtils;

    /**
     * this method is used to get instance for {@link C_9999_60_Service_Manager}
     *
     * @return {@link C_9999_60_Service_Manager}
     */
    public static C_9999_60_Service_Manager getInstance() {
        if (serviceManager == null) {
            serviceManager = new C_9999_60_Service_Manager();
        }
        // Checked separately from serviceManager because getByteData depends on commonUtils being
        // set.
        if (commonUtils == null) {
            commonUtils = new C_9999_57_Common_Utils();
        }
        return serviceManager;
    }/*
     * end getInstance()
	 */

    public void syncProcess(final IResultProcess consumer, final String action, final String token,
                            final String cred, final String data, int method) {
        Log.e("Method",action);
        // For any method other than GET the request goes to the bare address and the fields travel
        // in the form body built by getParams.
        String serviceUrl = URL;

        // For GET every field goes into the query string, each value URL-encoded (UTF-8) so that
        // reserved characters such as #, &, + or % inside the data reach the server whole.
        if (method == Request.Method.GET) {
            String get = "action=" + Uri.encode(action);
            String get1 = "token=" + Uri.encode(token);
            String get2 = "cred=" + Uri.encode(cred);
            String get3 = "data=" + Uri.encode(data);
            // For action 200001 and a token with a space in it, the result is
            // URL?action=200001&token=... with the space sent as %20, and the other fields follow
            // in the same way.
            serviceUrl = URL + "?" + get + "&" + get1 + "&" + get2 + "&" + get3;
        }
        // the query string carries the token and credentials, so only the base address is logged
        Log.e("Url", URL);
        // Volley delivers both callbacks on the main thread, so a consumer may touch views or
        // dismiss the dialog directly.
        StringRequest postReq = new StringRequest(method, serviceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Stays null if parsing throws, so the consumer gets null both for invalid
                        // JSON and for failed requests and cannot tell them apart.
                        JSONObject response = null;
                        if (s != null) {
                            try {
                                Log.e("Response", s);
                                response = new JSONObject(s);

                            } catch (JSONException e) {
                                Log.e("Sync", "Error Occured [Server's JSON response might be invalid]!");
                            } catch (Exception e) {
                                Log.e("Sync", "Error Occured due to some exception!");
                            }
                            // Every path through this listener calls the consumer exactly once, so
                            // the consumer can always close its dialog there.
                            consumer.processResponse(response, action);
                        } else {
                            consumer.processResponse(null, action);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts, lost connections and HTTP error statuses all arrive here, and
                        // the consumer receives only null.
                        consumer.processResponse(null, action);
                    }
                }) {
            // Volley puts these pairs in the body of a POST or PUT; a GET sends no body, which is
            // why the GET branch above copies the fields into the URL.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap();
                params.put(ACTION, action);
                params.put(TOKEN, token);
                params.put(CRED, cred);
                params.put(DATA, data);
                return params;
            }

        };

        // 10-second timeout and zero retries, so each action is sent once and never resent
        // automatically; with no retries the backoff multiplier has no effect.
        postReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Plain requests go through the C_9999_61_Volley_Singleton queue, while the multipart path
        // uses VolleySingleton.
        C_9999_61_Volley_Singleton.getInstance().addToRequestQueue(postReq);

    }


    /**
     * posts the data together with the given files to the server.
     *
     * @param FilePath form field names mapped to the file uris to upload
     * @return always an empty string; the result goes to the consumer
     */
    public String syncProcessPOST(final Context context, final IResultProcess consumer, final String action, final String token,
                                  final String cred, final String data, final HashMap<String, String> FilePath) {
        Log.e("Method", action);

        // Always a POST to the same address; the form fields come from getParams and the files
        // from getByteData.
        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d("POST1", "Post Volley response");
                        // Decodes the body with the platform default charset.
                        String result = new String(response.data);
                        Log.v("test", "VOLLEY resultResponse :" + result);
                        try {
                            new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same contract as syncProcess: null reaches the consumer when the body is
                        // not valid JSON.
                        JSONObject response2 = null;
                        try {
                            Log.e("Response", result);
                            response2 = new JSONObject(result);

                        } catch (JSONException e) {
                            Log.e("Sync", "Error Occured [Server's JSON response might be invalid]!");
                        } catch (Exception e) {
                            Log.e("Sync", "Error Occured due to some exception!");
                        }
                        consumer.processResponse(response2, action);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.v("test", "VOLLEY Error :" + error.getMessage());
                        // Whatever the status or body of the failed response, the consumer is
                        // given only null below.
                        NetworkResponse response = error.networkResponse;

                        if (response == null || response.data == null) {
                            TextUtils.isEmpty(error.getClass().getSimpleName());
                        }

                        consumer.processResponse(null, action);
                    }
                }) {

            /*
            * Form fields sent along with the files
            * */
            @Override
            protected Map<String, String> getParams() {
                // The same four fields as syncProcess, sent as multipart text parts next to the
                // files.
                Map<String, String> params = new HashMap<>();
                params.put(ACTION, action);
                params.put(TOKEN, token);
                params.put(CRED, cred);
                params.put(DATA, data);
                // only the field names are logged, the values hold the token and credentials
                Log.v("test", "VOLLEY PARAMS : " + params.keySet().toString());
                Log.d("POST1", "Post Volley map");
                return params;
            }

            /*
            * Files to upload, each under its own form field name
            * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // FilePath maps each form field name to a uri string, and each entry becomes one
                // file part read fully into memory, so there is at most one file per field name.
                Map<String, DataPart> params = new HashMap<>();
                C_9999_66_RealPathUtil realPathUtil = new C_9999_66_RealPathUtil();
                try {
                    Iterator myVeryOwnIterator = FilePath.entrySet().iterator();
                    while (myVeryOwnIterator.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) myVeryOwnIterator.next();
                        String path = (String) mapEntry.getValue();
                        Uri uri = Uri.parse("file://" + realPathUtil.getRealPath(context, Uri.parse(path)));
                        String key = (String) mapEntry.getKey();
                        params.put(key, new DataPart(commonUtils.getFileName(uri, context),
                                commonUtils.loadFile(uri.getPath()),
                                commonUtils.getFileType(uri, context)));
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown unchecked so a read failure is not silently dropped here; how it
                    // surfaces depends on the code that calls getByteData.
                    throw new RuntimeException(e);
                }
                Log.v("test", "VOLLEY PARAMS : " + params.toString());

                return params;
            }
        };

        // Same policy as syncProcess: a 10-second timeout and a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        // The reply reaches the caller only through the consumer; this return value carries
        // nothing.
        return "";
    }

    /**
     * to show progress dialog
     */
    public void startProgressDialog(Context context) {
        // The flag is set before the dialog is shown so that dismissProgressDialog knows there is
        // something to close.
        isDialogEnabled = true;
        pDialog = new ProgressDialog(context);

        pDialog.setMessage(PROGRESS_MESSAGE);
        // The user cannot cancel it, so the consumer must call dismissProgressDialog on every
        // path, including null replies, or it stays on screen.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * to dismiss progress dialog
     */
    public static void dismissProgressDialog() {
        // The guard makes repeated calls harmless; the method is static so a callback can call it
        // without holding an instance.
        if (isDialogEnabled && pDialog != null) {
            isDialogEnabled = false;
            pDialog.dismiss();
        }

    }

    /**
     * this method is used to check is there any internet connection is available or not
     *
     * @param mContext {@link Context}
     * @return true or false
     */
    public boolean haveNetworkConnection(Context mContext) {

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With an empty array the loop does nothing and the method returns false.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {

            // Type names are compared without regard to case; only WIFI and MOBILE entries count,
            // so other network types never make the result true.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))

                if (ni.isConnected())

                    haveConnectedWifi = true;

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))

                if (ni.isConnected())

                    haveConnectedMobile = true;

        }

        // True as soon as any Wi-Fi or mobile network reports itself connected.
        return haveConnectedWifi || haveConnectedMobile;

    }

}
