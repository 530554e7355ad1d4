package TorsaTix.container.impl;

import android.content.Context;

/** The SDK's one context holder, handed the application context when the app starts. */
public class NeoContext {

    public static final NeoContext i = new NeoContext();

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
