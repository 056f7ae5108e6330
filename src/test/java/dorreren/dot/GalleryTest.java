/*
 * Drives the photo index through Robolectric as a user would: it launches whatever activity the
 * manifest marks as launcher, taps and long-presses grid tiles, and checks the screens, menus,
 * intents, files and wallpaper that follow. Image decoding runs on a paused executor, so each test
 * decides when background loads finish; drawLoadedImages must run after any step that starts loads
 * and before any check of drawn bitmaps. Menu items are picked through the dialog that shows them,
 * by group id, and storage permission results are handed to onRequestPermissionsResult directly.
 */
package dorreren.dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo index as Android starts it: the manifest's launcher activity, with its real parts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private static final String FOLDER = "Gallery179087/gallery_871469_353652_179087/";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Group ids of the long-press menu items; both items share item id 2, so choose() tells them
     * apart by group.
     */
    private static final int WALLPAPER = 1;
    private static final int SHARE = 3;

    /**
     * Background image decodes queue here until drawLoadedImages runs them.
     */
    private final PausedExecutorService imageLoads = new PausedExecutorService();
    private Gallery179087 gallery;
    private RecyclerView grid;

    @Before
    public void launchAsAndroidDoes() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(imageLoads);
        // The launcher class comes from the manifest's launch intent, so the cast below fails if
        // another activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dorreren.dot");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        gallery = (Gallery179087) Robolectric.buildActivity(launcher, launch).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        drawLoadedImages();
    }

    private void drawLoadedImages() {
        // Decodes run first; idling the main looper then delivers onPostExecute, which sets the
        // drawables.
        imageLoads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The placeholder photos are red, green and blue, in that order: the strongest channel is the position. */
    private static int photoPosition(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
        // Example: a centre pixel of (30, 200, 40) is not led by red, and green beats blue, so it
        // gives 1.
        return red > green && red > blue ? 0 : green > blue ? 1 : 2;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Long-presses the tile and returns its context menu, as the dialog that shows it. */
    private AlertDialog longPress(int position) {
        // Child index equals adapter position only while all three tiles are laid out.
        grid.getChildAt(position).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int group) {
        AlertDialog menu = longPress(position);
        ListAdapter items = menu.getListView().getAdapter();
        // Clicks every item in the group; each group holds one item here.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                shadowOf(menu).clickOnItem(i);
            }
        }
    }

    private byte[] asset(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/main/assets", FOLDER, name));
    }

    @Test
    public void launcherShowsTitleAndOneThumbnailPerPhoto() {
        assertEquals("Bird HD Wallpaper", gallery.getActionBar().getTitle().toString());
        // Each of the three placeholder photos gets one tile, in array order, 96 px wide.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            Bitmap thumbnail = shown(grid.getChildAt(i).findViewById(R.id.thumbnail));
            assertEquals(96, thumbnail.getWidth());
            assertEquals(i, photoPosition(thumbnail));
        }
    }

    @Test
    public void tapOpensThatPhotoFullSizeWithUpToTheGrid() {
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery179087_Content.class.getName(), open.getComponent().getClassName());
        // The tapped position travels as the index_position extra.
        assertEquals(1, open.getIntExtra("index_position", -1));

        Gallery179087_Content content = Robolectric.buildActivity(Gallery179087_Content.class, open).setup().get();
        drawLoadedImages();
        Bitmap photo = shown((ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0));
        // The full-size image is 480 px wide against the thumbnail's 96.
        assertEquals(480, photo.getWidth());
        assertEquals(1, photoPosition(photo));
        assertEquals("Bird HD Wallpaper", content.getActionBar().getTitle().toString());

        // The launcher has no parent, so no Up; the content screen has one, and its parent intent
        // leads back to the index.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(Gallery179087.class.getName(), content.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void longPressMenuSharesThatPhotoThroughTheProvider() {
        // A long press opens a menu titled Photo with exactly two items.
        AlertDialog menu = longPress(2);
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(WALLPAPER, wallpaper.getGroupId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(SHARE, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());

        // Position 1 in the list is Share; it starts a chooser wrapping an ACTION_SEND of the
        // provider URI for photo_blue.jpg, tile 2.
        shadowOf(menu).clickOnItem(1);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://dorreren.dot.provider.FileAssetProvider/" + FOLDER + "photo_blue.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAsksForStorageThenExportsThePhotoForTheChooser() throws Exception {
        choose(1, WALLPAPER);
        // Without the grant, choosing wallpaper only requests storage, with request code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).getNextStartedActivity(); // the system's permission screen

        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // The result is handed over by hand after the grant; the app then writes the green photo
        // into its Pictures folder and offers it through a chooser.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dorreren Bird HD Wallpaper");
        assertArrayEquals(asset("photo_green.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The exported file is offered by a MediaStore image URI, not by the provider.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        choose(0, WALLPAPER);
        // A second export goes to wallpaper1.jpg rather than wallpaper.jpg.
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() {
        // With a rationale due, choosing wallpaper shows the explanation dialog before any
        // request.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(0, WALLPAPER);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes it with no request made.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(0, WALLPAPER);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button leads to the request with code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedStoragePermissionSetsNothing() {
        choose(0, WALLPAPER);
        shadowOf(gallery).getNextStartedActivity(); // the system's permission screen
        // A denial must start no activity and leave no exported file.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dorreren Bird HD Wallpaper/wallpaper.jpg").exists());
    }

    @Test
    public void withoutChooserAppThePhotoIsSetDirectlyAndToastedOnce() {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // With activity checks on, no app takes the chooser, so the app sets the blue photo
        // through WallpaperManager itself.
        shadowOf(gallery.getApplication()).checkActivities(true);
        choose(2, WALLPAPER);
        // The FLAG_SYSTEM bitmap is the home-screen wallpaper; its centre colour shows photo 2 was
        // set.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(2, photoPosition(wallpaper));

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two wallpaper-changed broadcasts must yield a single success toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }
}
