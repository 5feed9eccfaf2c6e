/*
 * Shows a ticket dialog with a title taken from the map's name entry, the description entry
 * rendered as HTML in a WebView, and a use button. The Builder sets the map and the listener
 * before show. onCreate closes the dialog when no map is set, onCreateView binds and fills the
 * views, and onResume sets the window size and background. Tapping the use button dismisses the
 * dialog and then calls OnTicketUseListener.
 */
package com.david.appap_leezen.control.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.view.CustomViewScale;

import java.util.HashMap;

public class TicketDialog extends DialogFragment implements View.OnClickListener {
    public static class Builder {
        private final TicketDialog dialog;
        private final FragmentManager manager;
        private final String tag;

        public Builder(FragmentManager fragmentManager) {
            this.dialog = new TicketDialog();
            tag = "票券資訊";
            this.manager = fragmentManager;
        }

        public Builder setDataMap(HashMap<String, String> dataMap) {
            this.dialog.setDataMap(dataMap);
            return this;
        }

        public Builder setOnTicketUseListener(OnTicketUseListener onTicketUseListener) {
            this.dialog.setOnTicketUseListener(onTicketUseListener);
            return this;
        }

        public void show() {
            this.dialog.show(this.manager, this.tag);
        }
    }

    public interface OnTicketUseListener {
        void useTicket();
    }

    /**
     * Read for the keys name and description only. It is not put into saved state.
     */
    private HashMap<String, String> dataMap;
    private OnTicketUseListener onTicketUseListener;
    private View view;
    private TextView viewTitle;
    private WebView webView;
    private final String TAG_BTN_USE_TICKET = "btn_use_ticket";

    public void setDataMap(HashMap<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public void setOnTicketUseListener(OnTicketUseListener onTicketUseListener) {
        this.onTicketUseListener = onTicketUseListener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = inflater.inflate(R.layout.custom_dialog_ticket, container);
        init();
        // Only fills the views when a map exists, so a dialog already closing in onCreate does not
        // read a null map.
        if (this.dataMap != null) {
            setDialog();
        }
        return this.view;
    }

    public void onResume() {
        super.onResume();
        // Uses a width ratio of 0.9 and a height ratio of 0.85 from CustomViewScale, with a
        // drawable background instead of the transparent one the code dialogs use.
        getDialog().getWindow().setLayout(CustomViewScale.getViewRatioWidth(getActivity(), 0.9d), CustomViewScale.getViewRatioHeight(getActivity(), 0.85d));
        getDialog().getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.custom_background_dialog_square_small));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Since dataMap is not saved, an instance the system recreates has none and closes itself
        // instead of showing an empty ticket.
        if (this.dataMap == null) {
            dismiss();
        }
    }

    private void init() {
        this.viewTitle = this.view.findViewById(R.id.txt_dialog_ticket_title);
        this.webView = this.view.findViewById(R.id.web_dialog_ticket);
        // Enables JavaScript so that scripts inside the description HTML can run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        Button button = this.view.findViewById(R.id.btn_dialog_ticket_use);
        button.setTag(TAG_BTN_USE_TICKET);
        button.setOnClickListener(this);
    }

    private void setDialog() {
        String name = this.dataMap.get("name");
        String description = this.dataMap.get("description");
        this.viewTitle.setText(name);
        // The description is rendered inline as HTML, so loadDataWithBaseURL does not fetch a page.
        this.webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    }

    public void onClick(View v) {
        v.getTag().toString();
        // The listener runs after dismiss is called, so the caller handles the ticket use once the
        // dialog is closing.
        if (v.getId() == R.id.btn_dialog_ticket_use) {
            dismiss();
            if (this.onTicketUseListener != null) {
                this.onTicketUseListener.useTicket();
            }
        }
    }
}
