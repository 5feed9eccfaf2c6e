/*
 * Shows rows from a caller-supplied SimpleAdapter in a modal dialog. When a row is tapped, it
 * passes that row's map to the listener and closes. The adapter and the listener must be set
 * before the view is created, because setDialog binds them only in onCreateView; without an
 * adapter the list stays empty. Builder chains those two setters and shows the dialog under the
 * fixed tag "list".
 */
package com.david.appap_leezen.control.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.view.CustomViewScale;

import java.util.HashMap;

public class ListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public interface OnListDialogItemListener{
        void listItemClick(HashMap<String, String> map);
    }

    private OnListDialogItemListener onListDialogItemListener;

    public void setOnListDialogItemListener(OnListDialogItemListener onListDialogItemListener){
        this.onListDialogItemListener = onListDialogItemListener;
    }

    private SimpleAdapter adapter;

    public void setAdapter(SimpleAdapter adapter){
        this.adapter = adapter;
    }

    private View view;
    private ListView listView;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before inflating, because a window feature must be set
        // before the dialog gets its content.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.custom_dialog_common_list, container);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_background_dialog_info));

        intit();
        setDialog();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The size is worked out again on each resume, with 0.7 for the width and 0.5 for the
        // height.
        CustomViewScale customViewScale = new CustomViewScale(getActivity());
        int reqW = customViewScale.getViewWidth(0.7);
        int reqH = customViewScale.getViewHeight(0.5);
        getDialog().getWindow().setLayout(reqW,reqH);
    }

    private void intit(){
        listView = view.findViewById(R.id.list_dialog_common_list);
    }

    private void setDialog(){
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // SimpleAdapter returns the data row at pos. The cast holds only when the caller's data
        // list contains HashMap<String, String> rows; any other row type throws a
        // ClassCastException.
        HashMap<String, String> itemData = (HashMap<String, String>)adapterView.getAdapter().getItem(pos);
        if(onListDialogItemListener != null) {
            onListDialogItemListener.listItemClick(itemData);
        }
        // Closes after every tap, whether or not a listener is set.
        this.dismiss();
    }

    public static class Builder{
        private final FragmentManager manager;
        private final ListDialog dialog;
        String tag;

        public Builder(FragmentManager manager){
            dialog = new ListDialog();
            this.manager = manager;
        }

        public Builder setAdapter(SimpleAdapter adapter){
            dialog.setAdapter(adapter);
            return this;
        }

        public Builder setOnListDialogItemListener(OnListDialogItemListener onListDialogItemListener){
            dialog.setOnListDialogItemListener(onListDialogItemListener);
            return this;
        }

        public void show(){
            dialog.show(manager,"list");
        }
    }
}
