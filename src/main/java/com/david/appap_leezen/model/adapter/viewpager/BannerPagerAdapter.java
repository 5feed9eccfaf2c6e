/*
 * Supplies an endlessly scrolling ViewPager of banner images plus a row of indicator dots.
 * getCount reports Integer.MAX_VALUE whenever there is data. instantiateItem wraps each page
 * position back onto the data list, loads its "image_url" with Picasso and attaches a click
 * handler carrying that item's map. The constructor adds one dot per item into the supplied
 * pointView, and callers reach the dots through getViewByPos to restyle them.
 */
package com.david.appap_leezen.model.adapter.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.david.appap_leezen.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerPagerAdapter extends PagerAdapter {
    /*設定物件*/
    private final ArrayList<HashMap<String, String>> data;
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Pages currently attached to the container. They are added in instantiateItem and removed in
     * destroyItem.
     */
    private final ArrayList<View> viewList;
    private final ArrayList<ImageView> pointViewList;
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * Container for the dots. It must be a LinearLayout, because addPointView casts it.
     */
    private final View pointView;

    public BannerPagerAdapter(Context context, View pointView, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        this.pointView = pointView;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewList = new ArrayList<>();
        this.pointViewList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            addPointView();
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public int getDataSize() {
        return this.data.size();
    }

    /**
     * position is a data index from 0 to getDataSize() - 1, not a pager position, so pass the
     * wrapped value.
     */
    public ImageView getViewByPos(int position) {
        return this.pointViewList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /*建立view*/
        int realPos = position % this.data.size();
        View view = layoutInflater.inflate(R.layout.custom_viewpager_banner, container, false);
        ImageView imageView = view.findViewById(R.id.im_viewpager_banner);
        /*取得資料*/
        HashMap<String, String> map = data.get(realPos);
        String imageUrl = map.get("image_url");
        Picasso.get().load(imageUrl).fit().into(imageView);
        /*添加到view至容器*/
        container.addView(view);
        view.setOnClickListener(new OnCacheClick(map));
        this.viewList.add(view);
        return view;
    }

    private void addPointView() {
        Drawable drawable;
        // Context.getDrawable exists from API 21 onward. Older versions use the Resources call
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(R.drawable.ad_bar_selet_off);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ad_bar_selet_off);
        }
        ImageView imageView = new ImageView(this.context);
        // Each dot is 30 by 30 pixels with a 10 pixel left gap, and starts with the off drawable.
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(30, 30);
        params.setMargins(10, 0, 0, 0);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);
        ((LinearLayout) this.pointView).addView(imageView);
        this.pointViewList.add(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        this.viewList.remove(object);
    }

    @Override
    public int getCount() {
        // The huge count makes the pager effectively endless. The modulo in instantiateItem folds
        // each position back onto the data.
        return this.data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnBannerItemClickListener {
        void bannerClick(HashMap<String, String> itemData);
    }

    /**
     * Holds the item's map so the callback reports the banner that was tapped. Taps are ignored
     * while no listener is set.
     */
    private class OnCacheClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public OnCacheClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View view) {
            if (onBannerItemClickListener != null) {
                onBannerItemClickListener.bannerClick(dataMap);
            }
        }
    }
}
