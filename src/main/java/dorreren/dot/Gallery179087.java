/*
 * Shows a grid of thumbnails for images bundled under one asset folder and acts on them. A tap
 * opens the detail screen at that position. A long press offers share and set-as-wallpaper when
 * those are enabled. Sharing passes other apps a content URI whose path is the asset path. Setting
 * the wallpaper first checks for external storage write permission, then copies the asset into a
 * public pictures folder, registers the copy with the media store and offers a "set as" chooser;
 * direct WallpaperManager calls cover devices or cases where no chooser can be used.
 * selectedPosition carries the chosen item across the asynchronous permission request. A receiver
 * registered in onCreate shows a toast when a wallpaper change this screen started arrives.
 */
package dorreren.dot;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery179087
        extends AndromoActivity
        implements PhotoClickListener {

    /**
     * Binds thumbnail file names from a string array resource to square cells. Each position is
     * both the index into that array and the menu item id used by the click and context-menu
     * callbacks.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {
        String[] thumbnailFiles;
        Resources resources;
        /**
         * getPhotoPath reads full-size names from a second array using the same position, so both
         * arrays must list the photos in the same order.
         */
        int thumbnailFilesId = R.array.Gallery179087_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            thumbnailFiles = resources.getStringArray(thumbnailFilesId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return thumbnailFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Paths are relative to the assets root, so an entry "a.jpg" becomes that folder
                // path followed by "/a.jpg".
                String imagePath = "Gallery179087/gallery_871469_353652_179087/" + thumbnailFiles[position];

                ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, imagePath);
                // The tag records which path is awaited while a load is pending. On a cache hit
                // the image is set at once and the tag is cleared.
                thumbnailHolder.thumbnail.setTag(imagePath);

                BitmapDrawable result = imageCache.loadBitmap(imagePath, loadTask);
                if (result != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(result);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.index_grid_entry, viewGroup, false);
            // Each holder gets the size computed in the activity's onCreate, so cells are squares
            // that together fill the screen width.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener = null;

            public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener clickListener) {
                super(view);

                listener = clickListener;
                view.setOnClickListener(this);

                // The context menu is attached only when at least one of its entries can appear.
                // Both flags are static and are read each time a holder is created.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces each thumbnail to a square of thumbnailSize pixels per side.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id, and the group id encodes the action: 1
                // for wallpaper, 3 for share. onContextItemSelected decodes both. If the position
                // is -1, the item goes to the superclass.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows the toast only while wallpaperPending is set, then clears the flag, so wallpaper
     * changes this screen did not start are ignored and each change it starts gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; it controls both the menu entry and every wallpaper path
     * below.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isUnavailable();
    private static ActivityHelper activityHelper = new ActivityHelper();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    int appTheme = -1;
    int permissionRequestCode;
    private int selectedPosition;
    private int unusedIndex = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate always builds the grid manager and adds grid spacing.
     */
    private int layoutType = 1; // 0 = linear, 1 = grid

    private Uri exportPhoto(int position, boolean forWallpaper) {
        String imagePath = getPhotoPath(position);
        if (imagePath != "") {
            Uri res = null;
            Uri srcUri =  Uri.parse(imagePath);
            if (srcUri != null) {
                String filename = srcUri.getLastPathSegment();
                // The extension keeps its dot, so "b.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    if (filename != null && ! "".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                File dir = null;
                // API 8 and later use the platform's public pictures directory. Older versions
                // build the same Pictures path under the external storage root by hand. Both put
                // files in the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dorreren Bird HD Wallpaper");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dorreren Bird HD Wallpaper");
                }
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs();
                }
                String dstFilePath = dir.getAbsolutePath();
                if (dstFilePath != null) {
                    dstFilePath = uniqueFileUri(dstFilePath, filename, extension);
                }

                File destFile = null;
                if (dstFilePath != null) {
                    res = Uri.parse(dstFilePath);
                    if (res != null) {
                        destFile = new File(res.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(imagePath), destFile);
                        // The scan broadcast lets the media store index the new file, which
                        // setAsWallpaper then looks up by path.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", res));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return res;
        }
        return null;
    }

    private static String uniqueFileUri(String dirPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. The input stream is closed before the
     * output stream. An IOException from copying or closing is printed and then rethrown to the
     * caller.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a list position to an asset path using the full-size file array, and returns "" for an
     * empty entry. The position must lie within the array.
     */
    private String getPhotoPath(int position) {
        String resultPath = "";
        String[] resourceNames = getResources().getStringArray(R.array.Gallery179087_photo_files);
        if (resourceNames[position] != "") {
            resultPath = "Gallery179087/gallery_871469_353652_179087/" + resourceNames[position];
        }
        return resultPath;
    }

    private void setAsWallpaper(int position) {
        String imagePath;
        InputStream wallpaperStream;

        if (wallpaperEnabled) {
            // The chooser path runs on API 9 and later, or when WallpaperHelper reports chooser
            // support. Other devices take the else branch, which sets the wallpaper straight from
            // the asset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
                if (wallpaperEnabled && (imagePath = getPhotoPath(position)) != "") {
                    // Passing true makes the exported copy use the "wallpaper" base name.
                    Uri exportedUri = exportPhoto(position, wallpaperEnabled);

                    File file = new File(exportedUri.getPath());
                    Uri attachedUriFile = null;
                    String filePath = file.getAbsolutePath();
                    // Looks up the copy in the media store by absolute path. A matching row is
                    // reused by its id. Otherwise a new row is inserted if the file exists. Either
                    // way the chooser receives a media content URI rather than a file path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        attachedUriFile = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        attachedUriFile = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        attachedUriFile = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (attachedUriFile != null) {
                        // ATTACH_DATA with an image type lists apps that can use the picture, such
                        // as wallpaper pickers.
                        Intent chooserIntent = new Intent("android.intent.action.ATTACH_DATA");
                        chooserIntent.setDataAndType(attachedUriFile, "image/*");
                        chooserIntent.putExtra("mimeType", "image/*");
                        // The read and write URI grants let the chosen app open the image.
                        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent intent = Intent.createChooser(chooserIntent, getString(R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK, so it opens in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app can handle the chooser, WallpaperHelper's fallback is
                            // used if it has one. Otherwise the asset is streamed straight into
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (imagePath != "") {
                                        try {
                                            // The flag is set before setStream so the
                                            // WALLPAPER_CHANGED broadcast shows the success toast.
                                            // It is cleared on failure so a later, unrelated
                                            // change shows nothing.
                                            wallpaperPending = true;
                                            wallpaperStream = getResources().getAssets().open(imagePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            } finally {
                                                wallpaperStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                }
                            }
                        }

                        // Ends the method once the chooser or a fallback has been tried.
                        return;
                    }
                }
            } else if (wallpaperEnabled) {
                // Without chooser support the asset stream goes directly to WallpaperManager, and
                // no copy is made in external storage.
                String imagePath2 = getPhotoPath(position);
                if (imagePath2 != "") {
                    try {
                        wallpaperPending = true;
                        wallpaperStream = getResources().getAssets().open(imagePath2);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int index) {
        Intent intent;
        try {
            // The detail activity is looked up by name. If the class is missing, the tap does
            // nothing. CLEAR_TOP removes any activities above an existing instance of that screen
            // in the task.
            intent = new Intent(this, Class.forName("dorreren.dot.Gallery179087_Content"));
            // The clicked position is passed under "index_position".
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery179087_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action.
        int position = menuItem.getItemId();
        Intent intent;

        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 3:
                if (shareEnabled) {
                    intent = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/jpeg");
                        String imagePath = getPhotoPath(position);
                        if (imagePath != "") {
                            // The stream URI's path is the asset path, matching how
                            // FileAssetProvider turns a path back into an asset name by dropping
                            // the leading slash.
                            shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://dorreren.dot.provider.FileAssetProvider/" + imagePath));
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 is the code onRequestPermissionsResult checks for. The
                    // position is stored because the permission result arrives in a later
                    // callback.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the platform says a rationale should be shown, a dialog explains
                        // the need first and requests the permission only after OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    switch (which) {
                                        // Any choice but the positive button leaves the
                                        // permission unrequested and the wallpaper unset.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery179087.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                            return true;
                        }
                        // No rationale is needed, so the request goes out at once. The result
                        // callback sets the wallpaper if permission is granted.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already held, so the wallpaper is set right away.
                    setAsWallpaper(selectedPosition);
                }
                break;
            case 2:
                // No menu item uses group 2, so such an item is consumed without any action.
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // This registration is matched by unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (appTheme == -1) {
            appTheme = DeviceUtil.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery179087_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = winMgr.getDefaultDisplay();
            // fit whole columns of roughly a third of the shorter screen side
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the ad load into the same container used in onCreate.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. A denied or empty result leaves the wallpaper unset
        // without any message.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        } else {
            setAsWallpaper(selectedPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Sets the layout in which onCreate looks up the recycler and the ad container.
        setContentView(R.layout.photo_index_main);
    }
}
