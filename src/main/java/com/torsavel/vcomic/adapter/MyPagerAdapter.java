/*
 * Supplies the banner carousel pages: instantiateItem builds one center-cropped ImageView per
 * banner entry, loads it with the banner options of the owning HomeAdapter and adds it to the
 * pager. Each page gets a ComicItem tag, the id comic_child_cover and the HomeAdapter as click
 * listener, which routes taps by that id. The view itself is the page key, so isViewFromObject
 * compares by identity and destroyItem removes that view.
 */
package com.torsavel.vcomic.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.ComicItem;

import java.util.HashMap;
import java.util.Vector;

public class MyPagerAdapter extends PagerAdapter {

    private Vector items;
    private HomeAdapter clickListener;
    private BaseActivity activity;
    

    public MyPagerAdapter(BaseActivity activity, Vector items,
            HomeAdapter clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
    }


    @Override
    public void destroyItem(View container, int position, Object objectIn) {
        ((ViewPager) container).removeView((View) objectIn);
    }
    

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getCount() {
        // A null items vector gives an empty pager.
        return items != null ? items.size() : 0;
    
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        HashMap item = (HashMap) items.elementAt(position);
        String url = (String) item.get("");
        ImageView imageView = new ImageView(activity);
        imageView.setId(R.id.comic_child_cover);
        ComicItem comicItem = new ComicItem(item);
        // Stored as the plain tag, not a keyed one, because HomeAdapter.onClick reads getTag() for
        // the comic_child_cover id.
        imageView.setTag(comicItem);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(param);

        
        activity.imageLoader.displayImage(url, imageView,
                clickListener.getBannerOptions());
        imageView.setOnClickListener(clickListener);
        ((ViewPager) container).addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
    }

    /**
     * Returning null saves no page state, so nothing is restored.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
