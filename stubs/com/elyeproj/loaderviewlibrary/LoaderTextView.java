// Stand-in for loaderviewlibrary's LoaderTextView (not served): a TextView whose loader reset
// clears the text until the next one is set.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoaderTextView extends TextView {
    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetLoader() {
        setText("");
    }
}
