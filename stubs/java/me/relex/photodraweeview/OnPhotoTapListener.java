/*
 * Implemented by callers to receive single taps from PhotoDraweeView.
 */
package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for the zoomable photo view library's tap callback. x and y are the tap position
 * relative to the view, from 0 to 1.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
