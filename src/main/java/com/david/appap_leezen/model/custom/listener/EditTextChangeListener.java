/*
 * Adapts TextWatcher so that one TextChangeListener can serve several EditTexts. Each watcher
 * instance is bound to a single EditText and forwards all three text callbacks with that view
 * added as the first argument.
 */
package com.david.appap_leezen.model.custom.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * TextWatcher that passes each change on together with the EditText it came from.
 */
public class EditTextChangeListener implements TextWatcher {

    /**
     * Passed as the view argument of every callback, which lets a shared listener tell which field
     * changed.
     */
    private final EditText editText;
    private final TextChangeListener textChangeListener;

    public EditTextChangeListener(EditText editText, TextChangeListener textChangeListener) {
        this.editText = editText;
        this.textChangeListener = textChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textChangeListener.beforeTextChanged(editText, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChangeListener.onTextChanged(editText, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        textChangeListener.afterTextChanged(editText, s);
    }

    /**
     * The signatures take View rather than EditText, so an implementation must cast when it needs
     * the text field itself.
     */
    public interface TextChangeListener {
        void beforeTextChanged(View view, CharSequence s, int start, int count, int after);

        void onTextChanged(View view, CharSequence s, int start, int before, int count);

        void afterTextChanged(View view, Editable s);
    }
}
