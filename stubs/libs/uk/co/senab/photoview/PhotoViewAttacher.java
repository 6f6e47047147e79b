// Stands in for uk.co.senab.photoview.PhotoViewAttacher (PhotoView library, not served by any registry here). The app
// uses only its tap listener type; the zooming itself is done in this package's PhotoView.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /** Called on a single tap; x and y give the tap as fractions of the shown photo's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
