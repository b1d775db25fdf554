/*
 * Downloads the file at a URL given to the constructor into a folder on external storage, named by
 * the category code, while a non-cancelable progress dialog is shown. doInBackground stores the
 * server's reported length and the local path in fields, and its return value is unused.
 * onPostExecute dismisses the dialog and compares the saved file's size with that length. It calls
 * the listener with the option and the local path only when they match. Arguments passed to
 * execute are not read.
 */
package com.cms.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Background task that downloads a file to external storage
 */
public class C_9999_65_Get_Image extends AsyncTask<String, String, String>{

    /**
     * Response
     */
    public interface IGetImageResponse{
        /**
         * Called on the UI thread only after a download whose size matches the server's; s is the
         * option string given to the constructor.
         */
        public void imageResponse(String s, String imagepath);
    }//IGetImageResponse

    /**
     * Progress dialog which will be displayed to the user during the download
     */
    private ProgressDialog pDialog;

    /**
     * Message to be displayed in the progress dialog
     */
    public String PROGRESS_MESSAGE = "Please wait...";

    String strcatecode, strpath;
    Context context;
    /**
     * This holds 0 until the connection reports a length, and -1 when the server sends none; the
     * size check rejects both.
     */
    int serverlengh;
    String option,strlocalpath;
    IGetImageResponse imageResponse;

    public C_9999_65_Get_Image(Context context, C_9999_65_Get_Image.IGetImageResponse imageResponse, String strcatecode, String strpath, String option) {

        this.strcatecode = strcatecode;
        this.strpath = strpath;
        this.option = option;
        this.context = context;
        this.imageResponse = imageResponse;

    }

    @Override
    protected void onPreExecute() {
        startProgressDialog(context);
    }//onPreExecute

    /**
     * Show the progress dialog
     */
    public void startProgressDialog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(PROGRESS_MESSAGE);
        pDialog.setCancelable(false);
        pDialog.show();
    }//startProgressDialog

    /**
     * Dismiss the progress dialog
     */
    public void dismissProgressDialog() {
        // The null guard covers a dismiss before the dialog was ever created.
        if (pDialog != null)
            pDialog.dismiss();
    }//dismissProgressDialog

    @Override
    protected void onPostExecute(String file_url) {

        dismissProgressDialog();
        // The local path is unset when the download failed early
        long fileSizeInBytes = strlocalpath != null ? new File(strlocalpath).length() : 0;

        Log.e("serverlengh", serverlengh + "  " + fileSizeInBytes);
        // Example: a server length of 5000 and a 5000-byte file fire the callback. A file cut off
        // at 3000 bytes, or an unknown length of -1, calls nothing, so the listener gets no
        // failure signal.
        if(serverlengh != 0 && fileSizeInBytes == serverlengh) {
            imageResponse.imageResponse(option, strlocalpath);
        }
    }//onPostExecute

    @Override
    protected String doInBackground(String... aurl) {

        int count;
        InputStream input = null;
        OutputStream output = null;

        try {
            Log.e("path", strpath);
            // Only spaces are encoded; other characters pass through as given.
            URL url = new URL(strpath.replace(" ","%20"));
            Log.e("path", url.toString());
            // This connection only supplies the content length; url.openStream below opens a
            // separate request for the body.
            URLConnection conexion = url.openConnection();
            conexion.connect();
            serverlengh = conexion.getContentLength();
            Log.e("serverlengh values", serverlengh + "  ");

            input = new BufferedInputStream(url.openStream(), 8192);
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = root + "/hospitalpdf/";

            File myDir = new File(path);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // Output stream
            strlocalpath = path + strcatecode;
            output = new FileOutputStream(strlocalpath);

            byte data[] = new byte[1024];

            // read returns -1 at end of stream, and only the count bytes actually read are
            // written.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the streams when an exception skips the closes above;
            // closing an already closed stream has no effect.
            try { if (output != null) output.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        // The result is ignored; onPostExecute works from the fields set above.
        return null;
    }
}
