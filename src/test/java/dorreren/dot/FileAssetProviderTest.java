/*
 * Checks the asset file provider through the ContentResolver: a present photo must give its MIME
 * type, a metadata row and the asset's exact bytes by two open routes; a missing one must give a
 * row without size and a FileNotFoundException naming its URI.
 */
package dorreren.dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The provider as the manifest registers it, reached through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Path under src/main/assets; appended to BASE it is also the content URI's path.
     */
    private static final String PHOTO = "Gallery179087/gallery_871469_353652_179087/photo_green.jpg";
    private static final Uri BASE = Uri.parse("content://dorreren.dot.provider.FileAssetProvider/");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void sharedUriGivesThePhotosRowAndBytes() throws Exception {
        // Expected bytes come from the source tree, read relative to the working directory.
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets", PHOTO));
        Uri uri = Uri.withAppendedPath(BASE, PHOTO);
        assertEquals("image/jpeg", resolver.getType(uri));
        // The default projection must carry the display name and _data as the last path segment,
        // and _size as the asset's byte count.
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_green.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
            assertEquals(asset.length, row.getLong(row.getColumnIndexOrThrow("_size")));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
            assertEquals("photo_green.jpg", row.getString(row.getColumnIndexOrThrow("_data")));
        }
        ContentProvider provider = ShadowContentResolver.getProvider(uri);
        // Both the provider's own openAssetFile and the resolver's typed open must stream the same
        // bytes.
        for (AssetFileDescriptor descriptor : new AssetFileDescriptor[]{
                provider.openAssetFile(uri, "r"), resolver.openTypedAssetFileDescriptor(uri, "image/*", null)}) {
            try (InputStream in = descriptor.createInputStream()) {
                assertArrayEquals(asset, in.readAllBytes());
            }
        }
    }

    @Test
    public void missingAssetGivesItsUriInTheMessageAndARowWithoutSize() {
        Uri missing = Uri.withAppendedPath(BASE, "Gallery179087/none.jpg");
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // For a missing asset the _size column is absent, not zero, yet one row with the name
            // still comes back.
            assertEquals(-1, row.getColumnIndex("_size"));
            assertTrue(row.moveToFirst());
            assertEquals("none.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
        }
        // Both open routes must fail with this exact message holding the full URI.
        String message = "Unable to open file: " + missing;
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> ShadowContentResolver.getProvider(missing).openAssetFile(missing, "r")).getMessage());
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> resolver.openTypedAssetFileDescriptor(missing, "image/*", null)).getMessage());
    }
}
