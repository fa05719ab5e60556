/*
 * Tap positions are fractions of the view's size: a tap 50 pixels in on a 200-pixel-wide view
 * gives x = 0.25, and a zero-sized view reports nothing.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for the zoomable photo view library: it shows the image like a SimpleDraweeView and
 * reports single taps to an OnPhotoTapListener. There is no zoom or pan.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private final GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context) {
        super(context);
        tapDetector = newTapDetector(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = newTapDetector(context);
    }

    private GestureDetector newTapDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                OnPhotoTapListener listener = photoTapListener;
                if (listener == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                listener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }
        });
    }

    /**
     * Remembers the loaded image size. Without zoom there is nothing to fit, so nothing else
     * changes.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        // Only stored here; the library's version also refits the photo to the new size.
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawee and any click listener still see every event; the detector only adds the tap.
        boolean handled = super.onTouchEvent(event);
        if (photoTapListener != null) {
            tapDetector.onTouchEvent(event);
            return true;
        }
        return handled;
    }
}
