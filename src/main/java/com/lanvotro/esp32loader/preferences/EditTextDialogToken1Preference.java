/*
 * Provides a dialog preference for a token value. onCreateDialogView builds a note and a text
 * field filled from PreferenceHelper.getToken1. onDialogClosed stores the edited text through
 * PreferenceHelper.setToken1 only when the dialog is confirmed and the change listener accepts it.
 */
package com.lanvotro.esp32loader.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextDialogToken1Preference extends DialogPreference {

    private final LinearLayout layout = new LinearLayout(getContext());
    private TextView textView = new TextView(getContext());
    /**
     * Overwritten with a new field each time onCreateDialogView runs, so the close handler always
     * reads the field of the latest dialog.
     */
    private EditText editText = new EditText(getContext());

    public EditTextDialogToken1Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);

        // The local layout shadows the field named layout; the returned view is built only from
        // this local one.
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        editText = new EditText(getContext());
        textView = new TextView(getContext());

        editText.setLayoutParams(params);
        textView.setLayoutParams(params);

        textView.setTextColor(Color.LTGRAY);
        textView.setTextSize(13f);
        textView.setText(
                ": this text will replace the String \"$your_tokn_maximum_32_characters\" in Sketch"
        );

        editText.setText(PreferenceHelper.getToken1(getContext()));

        final FrameLayout frameLayout = new FrameLayout(this.getContext());

        layout.addView(textView);
        layout.addView(editText);
        frameLayout.addView(layout);

        return frameLayout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog stores nothing; a confirmed one passes the raw text to the change
        // listener, and only its approval leads to the save.
        if (positiveResult) {
            final String value = editText.getText().toString();
            if (callChangeListener(value)) {
                PreferenceHelper.setToken1(getContext(), value);
            }
        }
    }
}
