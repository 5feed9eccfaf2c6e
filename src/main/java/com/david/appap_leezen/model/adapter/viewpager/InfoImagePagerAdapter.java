/*
 * Supplies an endlessly paging ViewPager of rounded images. instantiateItem folds the pager
 * position onto the data list and inflates a page sized to the width and height given at
 * construction. Picasso then loads that item's "img" URL, crops it to fill the page and rounds
 * every corner through RoundTransform. Each page is added to the container and returned as its own
 * key, which isViewFromObject compares by identity.
 */
package com.david.appap_leezen.model.adapter.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.image.RoundTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoImagePagerAdapter extends PagerAdapter {
    private final ArrayList<HashMap<String, String>> data;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final ArrayList<View> viewList;
    private final ArrayList<ImageView> pointViewList;
    /**
     * Fixed page size in pixels, set on every inflated page.
     */
    private final int viewHeight;
    private final int viewWidth;

    public InfoImagePagerAdapter(
            Context context
            , ArrayList<HashMap<String, String>> data
            , int viewHeight
            , int viewWidth) {
        this.context = context;
        this.data = data;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.viewList = new ArrayList<>();
        this.pointViewList = new ArrayList<>();
    }

    public int getDataSize() {
        return this.data.size();
    }

    public ImageView getViewByPos(int position) {
        return this.pointViewList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /*建立view*/
        int realPos = position % this.data.size();
        View viewPagerView = layoutInflater.inflate(R.layout.custom_viewpager_info_image, container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.viewWidth, this.viewHeight);
        // Leaves a 30 pixel gap to the right of each page.
        params.rightMargin = 30;
        viewPagerView.setLayoutParams(params);
        ImageView imageView = viewPagerView.findViewById(R.id.im_viewpager_info_image);
        /*圓角參數*/
        Float radiusDp = 15.0f;
        Picasso.get().load(data.get(realPos).get("img"))
                .fit()
                .centerCrop()
                .transform(new RoundTransform(radiusDp, RoundTransform.RoundType.ALL))
                .into(imageView);
        container.addView(viewPagerView);
        return viewPagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
