/*
 * Stand-in for the AndroidX class androidx.core.content.FileProvider. Files under the app's
 * fixed roots get content URIs of the form content://<authority>/<root>/<relative path>, with
 * the roots "files" (getFilesDir), "cache" (getCacheDir), "external_files"
 * (getExternalFilesDir(null)) and "external_cache" (getExternalCacheDir). The provider side maps
 * such a URI back to its file for openFile, query (display name and size) and getType. Unlike
 * the AndroidX class it does not read the paths XML from the manifest meta-data.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike AndroidX, whose attachInfo throws unless the provider is unexported and grants URI
 * permissions, this stub checks neither.
 */
public class FileProvider extends ContentProvider {
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Content URI for file; IllegalArgumentException when the file lies outside every root. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> e : roots(context).entrySet()) {
            String root = canonical(e.getValue());
            if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
                    && (bestRoot == null || root.length() > bestRoot.length())) {
                bestName = e.getKey();
                bestRoot = root;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(bestRoot.length());
        if (relative.startsWith("/")) relative = relative.substring(1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(bestName) + "/" + Uri.encode(relative, "/")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Unknown projection columns are kept here with null values, while AndroidX drops every
        // column other than display name and size.
        String[] cols = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(cols[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) return mime;
            // These fallbacks go beyond AndroidX, which returns application/octet-stream whenever
            // the extension map has no type.
            if (name.endsWith(".txt") || name.endsWith(".log")) return "text/plain";
            if (name.endsWith(".png")) return "image/png";
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    /** Maps content://authority/root/relative back to the file, refusing paths that leave the root. */
    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File rootDir = roots(getContext()).get(segments.get(0));
        if (rootDir == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        String root = canonical(rootDir);
        StringBuilder rel = new StringBuilder();
        for (int i = 1; i < segments.size(); i++) {
            if (rel.length() > 0) rel.append('/');
            rel.append(segments.get(i));
        }
        File file = new File(root, rel.toString());
        String path = canonical(file);
        if (!path.equals(root) && !path.startsWith(root + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return new File(path);
    }

    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        File extFiles = context.getExternalFilesDir(null);
        if (extFiles != null) roots.put("external_files", extFiles);
        File extCache = context.getExternalCacheDir();
        if (extCache != null) roots.put("external_cache", extCache);
        return roots;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }
}
