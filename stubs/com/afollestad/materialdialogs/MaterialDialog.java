// Stand-in for material-dialogs 0.9.x, whose served build needs the pre-AndroidX support library
// that cannot link beside AndroidX: a dialog with a title, content and an indeterminate progress.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content;
        private boolean progress;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Both arguments are ignored and the spinner always shows, whereas material-dialogs draws
         * a horizontal bar out of max when indeterminate is false.
         */
        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            LinearLayout layout = new LinearLayout(context);
            if (progress) layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(content);
            layout.addView(text);
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }
    }
}
