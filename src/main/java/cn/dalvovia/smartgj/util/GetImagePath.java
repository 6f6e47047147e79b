/*
 * Resolves a picture Uri to a file-system path by its kind: document Uris by their provider
 * authority, other content Uris through the media DATA column, file Uris directly. null comes back
 * when no case matches, when the query returns no row, or for a document from a provider not
 * handled here.
 */
package cn.dalvovia.smartgj.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picture Uri from the gallery or the document picker.
 */
public class GetImagePath {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest"; split[1] is read by two of the branches
            // below and only exists when the id contains a colon.
            String[] split = docId.split(":");
            // Only the primary volume is mapped; a document on any other volume falls through to
            // null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg"
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Here the whole id must be a number, since Long.valueOf parses it, and it selects
                // the row in the public downloads table.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:42"
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the DATA column of the first row only; the cursor is closed in finally, also when
     * getColumnIndexOrThrow throws for a missing column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
