/*
 * Shows one full-size photo: the index position picks a file name from the photo array, and the
 * image comes from ImageCache or, on a miss, a background load.
 */
package dorreren.dot;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the full-size photo at the "index_position" that the photo index hands on. */
public class Gallery179087_Content extends AndromoActivity {
    private ImageView photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView(), which creates photo; it is null before that.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery179087_activity_title);
        int position = getIntent().getIntExtra("index_position", 0);
        String imagePath = "Gallery179087/gallery_871469_353652_179087/"
                + getResources().getStringArray(R.array.Gallery179087_photo_files)[position];
        // The tag must be set first: ImageLoadTask draws only while the tag names this path.
        photo.setTag(imagePath);
        BitmapDrawable result = ImageCache.getInstance(this).loadBitmap(imagePath, new ImageLoadTask(photo, imagePath));
        if (result != null) {
            photo.setImageDrawable(result);
        }
    }

    @Override
    protected void setContentView() {
        photo = new ImageView(this);
        setContentView(photo);
    }
}
