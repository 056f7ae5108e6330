/*
 * Serves files bundled in the app's assets through content URIs and labels each one as a JPEG. The
 * URI path, without its leading slash, names the asset. openAssetFile and openTypedAssetFile
 * return an asset descriptor for it. query returns one row with the display name and MIME type,
 * and adds the size when the asset's length can be read. onCreate must run first because it sets
 * the asset manager that the other methods share. insert, update and delete change nothing, and
 * openFile returns null.
 */
package dorreren.dot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private static final String MIME_TYPE = "image/jpeg";
    private AssetManager assets;

    /**
     * Builds the FileNotFoundException text from a localized format string, with the URI as its
     * argument.
     */
    private static String errorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /** A path of "/dir/a.jpg" gives the asset name "dir/a.jpg"; a URI without a path gives none. */
    private static String assetName(Uri uri) {
        return TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Every later open and query reuses this one asset manager. Returning true reports that
        // the provider started.
        this.assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetName = assetName(uri);
        if (assetName != null) {
            try {
                // openFd works only on assets stored uncompressed in the package. Any IOException,
                // such as a missing or compressed asset, is rethrown as FileNotFoundException with
                // the localized message.
                return this.assets.openFd(assetName);
            } catch (IOException e) {
                throw new FileNotFoundException(errorMessage(uri));
            }
        }
        // Reached when the URI has no path, so there is no asset name to open.
        throw new FileNotFoundException(errorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same lookup as openAssetFile. The MIME filter and options are ignored, so the
        // caller gets the asset whatever type it asked for.
        String assetName = assetName(uri);

        if (assetName != null) {
            try {
                return this.assets.openFd(assetName);
            } catch (IOException e) {
                throw new FileNotFoundException(errorMessage(uri));
            }
        }
        throw new FileNotFoundException(errorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A length of 0 means the size is unknown. This covers a URI with no path, a failed open,
        // and an empty asset alike.
        long length = 0;
        String assetName = assetName(uri);
        if (assetName != null) {
            try {
                AssetFileDescriptor afd = this.assets.openFd(assetName);
                if (afd != null) {
                    // The descriptor is opened only to read its length and is closed right away.
                    length = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException e) {
                        // closing failure does not affect the reported size
                    }
                }
            } catch (IOException e2) {
                length = 0;
            }
        }
        // the size column is only reported when the asset length is known
        String[] columnNames = length == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor cursor = new MatrixCursor(columnNames);

        if (length == 0) {
            // _display_name and _data both hold the last path segment, so a path ending in
            // "dir/a.jpg" gives "a.jpg" for both.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), MIME_TYPE, uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, MIME_TYPE, uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
