package com.cms.framework;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a readable file path for a file:// or content:// uri: the file on storage where the
 * provider tells it, else a copy of the content in the app's cache.
 */
public class C_9999_66_RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = storagePath(context, uri);
        return path != null && new File(path).canRead() ? path : copyToCache(context, uri);
    }

    /** The path on storage that the provider gives for a content uri, or null where none is known. */
    private static String storagePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                case "com.android.providers.downloads.documents":
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    // Newer pickers give ids such as msf:24 that public_downloads doesn't know.
                    return TextUtils.isDigitsOnly(docId) ? getColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), MediaStore.MediaColumns.DATA, null, null) : null;
                case "com.android.providers.media.documents":
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    return getColumn(context, contentUri, MediaStore.MediaColumns.DATA, "_id=?", new String[]{split[1]});
                default:
                    break;
            }
        }
        return getColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
    }

    /**
     * Copies the content into the app's cache under the file's display name and gives that path;
     * the path of the (empty) copy where the content can't be read.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = getColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            out.write(C_9999_57_Common_Utils.readFully(in));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }

    /** One column of the first row the provider answers, or null. */
    private static String getColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
