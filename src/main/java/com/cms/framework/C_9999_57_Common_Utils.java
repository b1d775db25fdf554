/*
 * Shared helpers for the app's screens. They turn JSON arrays from replies into string maps, and
 * work out a picked file's name, path, MIME type and size from a Uri. They check a file against
 * the size limit and allowed extensions in C_9999_60_Service_Manager.COMMON_VAL, format dates and
 * reference numbers, and queue downloads with DownloadManager. The only state is the yyyy-MM-dd
 * formatter; the file checks read COMMON_VAL on every call.
 */
package com.cms.framework;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cms.service.C_9999_60_Service_Manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_9999_57_Common_Utils {
    public static final String TAG_SETTING = "setting";
    public static final String SIZE = "size";
    private static final String FILETYPE = "filetype";
    private static final String FILESIZE_IN_KB = "filesize_in_KB";
    /**
     * Shared by getCurrentDate and getDateFormat. It gives a four-digit year, then a two-digit
     * month and day, joined by hyphens, in the default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    public static final String TIME_OUT_INTERVAL = "time_out_interval";
    public static final String LAST_MENU_PATH = "last_menu_path";
    public static final String PARENT_MENUS = "parent_menus";
    public static final String PARENT_NAME = "parent_name";
    public static final String NETWORK_ERR_MSG = "Please check the internet connection";

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 132;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final String COMMON_ERR_MSG = "Error occured due to some exception";
    public static final String LOGIN_DETAILS="login_details";
    public static final String FIRST_MENU="M000";
    public static String NO_RESPONSE="No response";

    public static final String BUTTON_POSITIVE = "Yes";
    public static final String BUTTON_NEGATIVE = "No";

    /**
     * Each object in the array becomes a map from its keys to their values as text, in array
     * order. An element that is not an object throws JSONException, which is logged and skipped.
     * For example, [{"a":1},"x"] gives one map, {a="1"}.
     */
    public ArrayList<HashMap<String,String>> convertJSONArrayToArrayList(JSONArray array) {
        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

        for (int i = 0; i < array.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                JSONObject jsonObj=array.getJSONObject(i);
                Iterator<String> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObj.getString(key);
                    map.put(key, value);
                }
                list.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Expects an array of pairs, each an inner array with the key at index 0 and the value at
     * index 1. For example, [["k1","v1"],["k2","v2"]] gives {k1=v1, k2=v2}. A later pair with the
     * same key overwrites the earlier one, and a pair with fewer than two elements is logged and
     * skipped.
     */
    public HashMap<String,String> convertJSONArrayToHashMap(JSONArray jsonArray){
        HashMap<String, String> map = new HashMap<String, String>();

        for(int i=0;i<jsonArray.length();i++){
            try {
                map.put(jsonArray.getJSONArray(i).getString(0),jsonArray.getJSONArray(i).getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * For content Uris it asks the resolver for the display name. Otherwise, or if no row came
     * back, it falls back to the last segment of the Uri path.
     */
    public String getFileName(Uri uri,Context context) {
        String result = null;
        if (uri.getScheme().equals("content")) {

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // Closing in finally releases the cursor even if reading the column throws.
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            // For example, /storage/docs/report.pdf is cut after the last slash and gives
            // report.pdf. A path with no slash is returned whole.
            int cut = result.lastIndexOf('/');

            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Returns the resolver's MIME type string for the Uri, such as application/pdf, not a file
     * extension. The result is null when the resolver has no type for it.
     */
    public String getFileType(Uri uri,Context context) {
        String extension = null;


        ContentResolver cr = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = cr.getType(uri);
        extension = mime.getExtensionFromMimeType(type);

        return type;
    }


    /**
     * Reads the whole file into memory through readFully. The finally block closes the stream
     * whether reading succeeds or throws.
     */
    public static byte[] loadFile(String filePath) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            return readFully(inputStream);
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Removes the first row whose key holds this id. A reply finds its row this way, since the list
     * may have been reloaded since the request was sent; a row that is gone is left alone.
     */
    public static void removeRow(ArrayList<HashMap<String, String>> rows, String key, String id) {
        for (int i = 0; i < rows.size(); i++) {
            // Calling equals on id means rows without the key, whose value is null, simply don't
            // match. A null id matches no row.
            if (id != null && id.equals(rows.get(i).get(key))) {
                // Returning at once removes only the first match, so the loop never steps over the
                // shifted indices.
                rows.remove(i);
                return;
            }
        }
    }

    /**
     * Copies the stream in chunks of up to 8192 bytes until read returns -1. For example, a
     * 20000-byte file read in full chunks takes 8192, 8192 and 3616. The stream is left open for
     * the caller to close.
     */
    public static byte[] readFully(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        while ((bytesRead = inputStream.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }

        return output.toByteArray();
    }


    /**
     * The text after the last dot is taken as the extension; with no dot, lastIndexOf gives -1 and
     * the whole string is used. Image types come back as "image" and PDF as "pdf". Any other known
     * type is returned as its full MIME string, and an unknown one as null. For example, a/b.png
     * maps to image/png, which gives "image".
     */
    public static  String getMimeType(String url)
    {
        String type = null;
        String extension = url.substring(url.lastIndexOf(".") + 1);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        Log.e("Type",String.valueOf(type));
        if(type!=null){
            if(type.contains("image"))
                return  "image";
            else if(type.contains("pdf"))
                return "pdf";
        }
        return type;
    }

    /**
     * Drops the first three characters, keeps the next four as a prefix and parses the rest as an
     * integer, which strips leading zeros. For example, "ABC1234000042" gives "1234/42". A null or
     * too-short uid, or a non-numeric tail, throws; the exception is logged and null is returned.
     */
    public String getRefNo(String uid){
        String display_format=null;
        try{
            String item_parent_objid=uid.substring(3);
            String substr1=item_parent_objid.substring(0,4);
            String substr2=item_parent_objid.substring(4);
            int num=Integer.parseInt(substr2);
            display_format=substr1+"/"+num;
            return display_format;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "00" when the file's lowercased extension is in the comma-separated FILETYPE list
     * and its size in KB is within FILESIZE_IN_KB. Otherwise it returns a message. Size is tested
     * before type, so an oversized file of a wrong type reports the size. For example, with a
     * limit of 1024 and a 2048000-byte file, which is 2000 KB, the result is "Maximum 1024.0 KB
     * file size is allowed".
     */
    public String checkFileSizeType(Uri uri){
        // The Uri path is used directly as a filesystem path. The two-argument overload resolves
        // the path through C_9999_66_RealPathUtil instead.
        File file=new File(uri.getPath());
        String file_path=file.getName();
        String file_type=file_path.substring(file_path.lastIndexOf(".")+1);
        Log.e("File",file.toString());
        Log.e("File Type",file_type);
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        String max_size=null;
        String[] filetype=null;
        String filetype_c=null;
        try {
            max_size= C_9999_60_Service_Manager.COMMON_VAL.getString(FILESIZE_IN_KB);
            // The list is lowercased for matching, while filetype_c keeps the configured text as
            // shown in the type error message.
            filetype=C_9999_60_Service_Manager.COMMON_VAL.getString(FILETYPE).toLowerCase().split(",");
            filetype_c= C_9999_60_Service_Manager.COMMON_VAL.getString(FILETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Double max= Double.parseDouble(max_size);
        List<String> filetype_list = Arrays.asList(filetype);
        if(filetype_list.contains(file_type.toLowerCase()) && kilobytes<=max)
            return "00";
        else if(kilobytes>max)
            return "Maximum "+max+" KB file size is allowed";
        else
            return "Only the following type of the file can be selected:"+filetype_c;

    }

    /**
     * Runs the same size-then-type check as the one-argument overload. The file is located with
     * C_9999_66_RealPathUtil.getRealPath for this context rather than from the raw Uri path.
     */
    public String checkFileSizeType(Uri uri,Context context){
        C_9999_66_RealPathUtil rpu=new C_9999_66_RealPathUtil();
        Log.e("Uri",uri.toString());
        File file=new File(rpu.getRealPath(context,uri));
        String file_path=file.getName();
        String file_type=file_path.substring(file_path.lastIndexOf(".")+1);
        Log.e("File",file.toString());
        Log.e("File Type",file_type);
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        String max_size=null;
        String[] filetype=null;
        String filetype_c=null;
        try {
            max_size= C_9999_60_Service_Manager.COMMON_VAL.getString(FILESIZE_IN_KB);
            filetype=C_9999_60_Service_Manager.COMMON_VAL.getString(FILETYPE).toLowerCase().split(",");
            filetype_c= C_9999_60_Service_Manager.COMMON_VAL.getString(FILETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Double max= Double.parseDouble(max_size);
        List<String> filetype_list = Arrays.asList(filetype);
        if(filetype_list.contains(file_type.toLowerCase()) && kilobytes<=max)
            return "00";
        else if(kilobytes>max)
            return "Maximum "+max+" KB file size is allowed";
        else
            return "Only the following type of the file can be selected:"+filetype_c;

    }

    /**
     * For content Uris it reads the DATA column through a CursorLoader whose loadInBackground runs
     * here on the calling thread. For file Uris it returns the path itself. Any other scheme, or
     * any exception such as a null cursor, no row or a missing column, leaves the result null.
     */
    public static String getFilePath(Context context,Uri contentUri)
    {
        String filePath = null;
        try
        {
            if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                String[] filePathColumn = {MediaStore.Files.FileColumns.DATA};
                CursorLoader loader = new CursorLoader(context, contentUri, filePathColumn, null, null, null);
                Cursor cursor = loader.loadInBackground();
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(column_index);
                } finally {
                    // The finally block closes the cursor even when reading the row throws. The
                    // outer catch then turns the failure into a null result.
                    cursor.close();
                }
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                filePath = contentUri.getPath();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return filePath;
    }

    public String getCurrentDate(){
        long timeMilli = System.currentTimeMillis();
        return sdf.format(timeMilli);
    }

    public String getDateFormat(Date date){
        return sdf.format(date);
    }

    /**
     * Returns the allowed extensions, lowercased and in configured order. They come as a new
     * ArrayList, so callers can change the list without touching COMMON_VAL.
     */
    public ArrayList<String> getFileTypes(){
        String[] filetype=null;
        try {
            filetype=C_9999_60_Service_Manager.COMMON_VAL.getString(FILETYPE).toLowerCase().split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  new ArrayList<>(Arrays.asList(filetype));
    }

    /**
     * For example, "notes.pdf.txt" gives application/pdf because the pdf test runs before txt.
     * Only the .doc and .docx checks ignore case.
     */
    public String getIntentMimeType(String fileName){
        // Word is matched by extension; other types match substrings anywhere in the name, so
        // order matters.
        if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx")) {
            // Word document
            return "application/msword";
        } else if(fileName.contains("pdf")) {
            // PDF file
            return "application/pdf";
        } else if(fileName.contains("ppt") || fileName.contains("pptx")) {
            // Powerpoint file
            return "application/vnd.ms-powerpoint";
        } else if(fileName.contains("xls") || fileName.contains("xlsx")) {
            // Excel file
            return "application/vnd.ms-excel";
        } else if(fileName.contains("zip") || fileName.contains("rar")) {
            // Archive file
            return fileName.contains("zip") ? "application/zip" : "application/x-rar-compressed";
        } else if(fileName.contains("rtf")) {
            // RTF file
            return "application/rtf";
        } else if(fileName.contains("wav") || fileName.contains("mp3")) {
            // WAV audio file
            return "audio/x-wav";
        } else if(fileName.contains("gif")) {
            // GIF file
            return "image/gif";
        } else if(fileName.contains("jpg") || fileName.contains("jpeg") || fileName.contains("png")) {
            // JPG and PNG files
            return "image/jpeg";
        } else if(fileName.contains("txt")) {
            // Text file
            return "text/plain";
        } else if(fileName.contains("3gp") || fileName.contains("mpg") || fileName.contains("mpeg") || fileName.contains("mpe") || fileName.contains("mp4") || fileName.contains("avi")) {
            // Video files
            return "video/*";
        }
        // A name that matches none of the tests gets the any-type wildcard.
        return "*/*";
    }

    /**
     * Returns the size in KB rounded up, as text with a decimal part. For example, 1500 bytes is
     * about 1.46 KB and gives "2.0", and an empty file gives "0.0". The file is located through
     * C_9999_66_RealPathUtil.
     */
    public  String getFileSize(Uri uri,Context context){
        C_9999_66_RealPathUtil rpu=new C_9999_66_RealPathUtil();
        File file=new File(rpu.getRealPath(context,uri));
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        return String.valueOf(Math.ceil(kilobytes));
    }

    /**
     * Uses the same rounding, but reads the Uri path directly as a file path.
     */
    public  String getFileSize(Uri uri){
        File file=new File(uri.getPath());
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        return String.valueOf(Math.ceil(kilobytes));
    }

    /**
     * A size-only version of checkFileSizeType. The limit is inclusive, so a file of exactly
     * FILESIZE_IN_KB passes with "00".
     */
    public String checkFileSize(Uri uri){
        File file=new File(uri.getPath());

        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        String max_size=null;
        try {
            max_size= C_9999_60_Service_Manager.COMMON_VAL.getString(FILESIZE_IN_KB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Double max= Double.parseDouble(max_size);
        if(kilobytes<=max)
            return "00";
        else
            return "Maximum "+max+" KB file size is allowed";

    }

    /**
     * Runs the same size check, locating the file through C_9999_66_RealPathUtil for this context.
     */
    public String checkFileSize(Uri uri,Context context){
        C_9999_66_RealPathUtil rpu=new C_9999_66_RealPathUtil();
        File file=new File(rpu.getRealPath(context,uri));
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        String max_size=null;

        try {
            max_size= C_9999_60_Service_Manager.COMMON_VAL.getString(FILESIZE_IN_KB);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Double max= Double.parseDouble(max_size);
        if(kilobytes<=max)
            return "00";
        else
            return "Maximum "+max+" KB file size is allowed";

    }

    /**
     * Queues a system download of path into the public Downloads folder under filename and returns
     * at once. DownloadManager does the transfer itself.
     */
    public void downloadFile(Context context,String path,String filename){

// create download request
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(path));

// set title and description
        request.setDescription("CMS file");
        request.setTitle(filename);

        // Media scanning and the notification that stays after completion are set only on API 11
        // and later. Older releases keep the request's default notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // show the notification while downloading and after completion
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

// set the custom folder that the file will be stored
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

// enqueue this request
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
