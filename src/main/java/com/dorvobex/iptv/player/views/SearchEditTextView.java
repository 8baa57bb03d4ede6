package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * A one-line text field that hands its text to the listener when the keyboard's search action is
 * pressed.
 */
public class SearchEditTextView extends EditText {

    public interface SearchEditTextListener {
        void onSearch(CharSequence searchText);
    }

    public SearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setSearchListener(SearchEditTextListener listener) {
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            listener.onSearch(getText());
            return true;
        });
    }
}
