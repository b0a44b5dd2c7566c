/*
 * Stand-in for the Snacky library, which the registries here do not serve. Written from its
 * callers in this app: it builds a Material Snackbar (served) on the activity's content view with
 * the given text, background colour, duration and an icon beside the text.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public final class Snacky {

    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private Snacky() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Activity activity;
        private int backgroundColor;
        private CharSequence text;
        private int duration = Snackbar.LENGTH_SHORT;
        private int icon;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.icon = iconResId;
            return this;
        }

        public Snackbar build() {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            View view = snackbar.getView();
            view.setBackgroundColor(backgroundColor);
            TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(textView.getPaddingLeft());
            return snackbar;
        }
    }
}
