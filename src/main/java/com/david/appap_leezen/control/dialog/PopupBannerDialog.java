/*
 * Shows a full-screen banner image loaded from a URL. Tapping the close button or the surrounding
 * layout dismisses it. Building the view also saves today's date as the banner read date in
 * preferences. The static progressShow is the entry point: it stores the manager and the new
 * instance and sets the URL before showing.
 */
package com.david.appap_leezen.control.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.model.custom.fragment.ACDialogFragment;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.string.SharePreferenceUtils;
import com.squareup.picasso.Picasso;

public class PopupBannerDialog extends ACDialogFragment {

    /**
     * Static references to the most recently shown dialog and its manager. Each call to
     * progressShow overwrites both.
     */
    private static PopupBannerDialog popupDialog;
    private static FragmentManager fragmentManager;
    private String imageUrl;
    private View view;
    private CacheValue cacheValue;
    private ImageView ivBanner;
    private ImageButton ibClose;
    private ConstraintLayout clPopupBanner;
    private final String DATA_GET_BANNER = "get_banner";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before content is added, so it runs before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_popup_banner,container);
        cacheValue = (CacheValue) getActivity().getApplicationContext();
        init();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            // The transparent background and MATCH_PARENT size let the layout cover the whole
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static PopupBannerDialog progressShow(FragmentManager manager,String imageUrl){
        fragmentManager = manager;
        popupDialog = new PopupBannerDialog();
        // The URL must be set before showDialog, because init, called from onCreateView, loads it.
        popupDialog.setImageUrl(imageUrl);
        popupDialog.showDialog(fragmentManager,"dialog");
        return popupDialog;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void init(){
        ivBanner = view.findViewById(R.id.iv_banner);
        ibClose = view.findViewById(R.id.ib_close);
        clPopupBanner = view.findViewById(R.id.cl_popup_banner);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        clPopupBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Picasso.get().load(imageUrl).into(ivBanner);
        // The read date is written every time the view is built, whether or not the image finishes
        // loading.
        SharePreferenceUtils.setBannerReadDate(getContext(),new GetDate().getNowTime("yyyy-MM-dd"));
    }

    public CacheValue getCacheValue() {
        return cacheValue;
    }
}
