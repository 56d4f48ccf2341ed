// Stand-in for hjq ToastUtils (not served by any registry): toasts with an app-wide layout and gravity.
package com.hjq.toast;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application app;
    private static int layoutId;
    private static int gravity = -1;

    public static void init(Application application) {
        app = application;
    }

    public static void setView(int id) {
        layoutId = id;
    }

    public static void setGravity(int g) {
        gravity = g;
    }

    /**
     * Runs on the calling thread; hjq's ToastUtils posts to the main thread, so Looper-less
     * threads throw here.
     */
    public static void show(CharSequence text) {
        Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        if (layoutId != 0) {
            View view = LayoutInflater.from(app).inflate(layoutId, null);
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) message.setText(text);
            toast.setView(view);
        }
        if (gravity != -1) toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
