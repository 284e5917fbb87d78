// Stand-in for React Native's ReactRootView: the view the JS component would render into; the JS side is not
// here, so it stays a plain empty view that knows which component it hosts.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private final String jsModuleName;

    public ReactRootView(Context context, String jsModuleName) {
        super(context);
        this.jsModuleName = jsModuleName;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
