package com.cms.documents;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.R;
import com.cms.projects.ProjectsTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.TestRecords;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the document tests: device files, the document dialog, pickers and stored batches. */
public abstract class DocumentsTestBase extends ProjectsTestBase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The bytes of a device file of this size, different for each name. */
    protected static byte[] content(String name, int size) {
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) name.hashCode());
        return b;
    }

    /** A file on the device as the picker hands it back: a file:// uri. */
    protected static Uri deviceFile(String name, int size) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content(name, size));
        }
        return Uri.fromFile(f);
    }

    /**
     * A system documents provider as the picker of Android 10 and later answers: a file's display
     * name and its content, but no path on storage.
     */
    public static class PickerProvider extends ContentProvider {
        static final Map<String, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = FILES.get(uri.toString());
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(FILES.get(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A file as a documents provider (e.g. com.android.providers.downloads.documents) hands it to
     * the picker under this document id: a content:// uri with no path on storage behind it.
     */
    protected static Uri providerFile(String authority, String documentId, String name, int size) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = app.getPackageName();
        info.name = PickerProvider.class.getName() + "." + authority;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.setupContentProvider(PickerProvider.class, authority);
        File dir = new File(app.getFilesDir(), authority);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content(name, size));
        }
        Uri uri = DocumentsContract.buildDocumentUri(authority, documentId);
        PickerProvider.FILES.put(uri.toString(), f);
        return uri;
    }

    /** Chooses the entry of the attachment menu, and for "Choose from Library" hands back the file. */
    protected static void attachmentMenu(Activity form, String entry, Uri file) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        int pos = -1;
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) {
                pos = i;
            }
        }
        if (pos < 0) {
            fail("No attachment entry " + entry);
        }
        shadowOf(menu).clickOnItem(pos);
        shadowOf(getMainLooper()).idle();
        if (file != null) {
            Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).getNextStartedActivity();
            shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Opens the document dialog: a new one, or that of the row at this index. */
    protected static Dialog documentDialog(C_7000_51_Document_Upload form, int row) {
        if (row < 0) {
            form.findViewById(R.id.txtaddDetail).performClick();
        } else {
            documents(form).getChildAt(row).performClick();
        }
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the file in the document dialog (new one or that of a row) and presses Add/Update. */
    protected static void attach(C_7000_51_Document_Upload form, int row, Uri file) {
        Dialog d = documentDialog(form, row);
        d.findViewById(R.id.mImgAttachment).performClick();
        attachmentMenu(form, "Choose from Library", file);
        d.findViewById(R.id.btnAdd).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static LinearLayout documents(C_7000_51_Document_Upload form) {
        return form.findViewById(R.id.recyclerview1);
    }

    /** The name the document row at this index shows. */
    protected static String documentName(C_7000_51_Document_Upload form, int row) {
        return ((TextView) documents(form).getChildAt(row).findViewById(R.id.txtdescription)).getText().toString();
    }

    /** Chooses the entry showing this name, once the picker offers it. */
    protected static void choose(Activity a, int id, String name) {
        Spinner spinner = a.findViewById(id);
        idleUntil("the picker to offer " + name, () -> spinner.getAdapter() != null && entry(spinner, name) >= 0);
        spinner.setSelection(entry(spinner, name));
        shadowOf(getMainLooper()).idle();
    }

    /** The name the picker shows as chosen. */
    protected static String chosen(Spinner spinner) {
        View v = spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner);
        return ((TextView) v.findViewById(R.id.text1)).getText().toString();
    }

    private static int docs;

    /**
     * A batch as the documents module keeps it, in this state, with one document per name
     * (type from the name); returns its id.
     */
    protected static String batch(String status, String project, String category, String partner, String date,
                                  String remark, String... names) throws Exception {
        JSONArray rows = new JSONArray();
        for (String n : names) {
            rows.put(new JSONObject().put("doc_id", "DOC-T" + ++docs).put("doc_name", n).put("doc_size", "1.0")
                    .put("doc_type", n.substring(n.lastIndexOf('.') + 1)));
        }
        return TestRecords.put(server, "ABC", "documents", "doh_id", "DOH", new JSONObject().put("doh_prj_id", project)
                .put("doh_cat_id", category).put("doh_par_id", partner).put("doh_cre_dt", date)
                .put("doh_cre_by", "admin").put("doh_remark", remark).put("doh_status", status).put("docs", rows));
    }

    /** The ref no the app shows for an id: DOH2024000045 is 2024/45. */
    protected static String refNo(String id) {
        return id.substring(3, 7) + "/" + Integer.parseInt(id.substring(7));
    }
}
