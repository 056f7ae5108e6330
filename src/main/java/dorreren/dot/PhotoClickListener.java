/*
 * Receives a photo tap as the tapped photo's position.
 */
package dorreren.dot;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}
