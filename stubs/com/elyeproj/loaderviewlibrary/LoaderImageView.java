// Stand-in for loaderviewlibrary's LoaderImageView (not served): an ImageView whose loader reset
// clears the image until the next one is set.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoaderImageView extends ImageView {
    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetLoader() {
        setImageDrawable(null);
    }
}
