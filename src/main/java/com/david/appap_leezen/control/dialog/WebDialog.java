/*
 * Shows a dialog with a title and a WebView that loads urlStr. The Builder sets the title and the
 * URL before show. onCreate closes the dialog when no URL is set, which also happens after
 * recreation because neither string is saved. onCreateView binds the views and loads the page, and
 * onResume sets the window to width and height ratios of 0.9 and 0.85 with a drawable background.
 */
package com.david.appap_leezen.control.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.view.CustomViewScale;

public class WebDialog extends DialogFragment {
    public static class Builder {
        private final WebDialog dialog;
        private final FragmentManager manager;
        private final String tag;

        public Builder(FragmentManager fragmentManager) {
            this.dialog = new WebDialog();
            tag = "網頁視窗";
            this.manager = fragmentManager;
        }

        public Builder setTitleStr(String titleStr) {
            this.dialog.setTitleStr(titleStr);
            return this;
        }

        public Builder setUrlStr(String urlStr) {
            this.dialog.setUrlStr(urlStr);
            return this;
        }

        public void show() {
            this.dialog.show(this.manager, this.tag);
        }
    }

    public String titleStr;
    public String urlStr;
    private View view;
    private TextView viewTitle;
    private WebView webView;

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setUrlStr(String urlStr) {
        this.urlStr = urlStr;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = inflater.inflate(R.layout.custom_dialog_web, container);
        intit();
        // The title is set in the same step as the page load, so without a URL the title stays
        // empty too.
        if (this.urlStr != null) {
            setDialog();
        }
        return this.view;
    }

    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(CustomViewScale.getViewRatioWidth(getActivity(), 0.9d), CustomViewScale.getViewRatioHeight(getActivity(), 0.85d));
        // Context.getDrawable exists only from API 21 (Lollipop), so older versions fall back to
        // Resources.getDrawable for the same drawable.
        getDialog().getWindow().setBackgroundDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getActivity().getDrawable(R.drawable.custom_background_dialog_square_small) : getActivity().getResources().getDrawable(R.drawable.custom_background_dialog_square_small));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.urlStr == null) {
            dismiss();
        }
    }

    private void intit() {
        this.viewTitle = this.view.findViewById(R.id.txt_dialog_web_title);
        this.webView = this.view.findViewById(R.id.txt_dialog_web_view);
        // Enables JavaScript so the loaded page can run its scripts.
        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    private void setDialog() {
        this.viewTitle.setText(this.titleStr);
        this.webView.loadUrl(this.urlStr);
    }
}
