/*
 * Supplies a ViewPager with one page per entry in the static DetailNewsActivity.imageArrayList,
 * inflating an item layout and loading its image URL with Picasso. The page count is read from
 * that list on each call, and each page view is also the key object the pager hands back to
 * destroyItem and isViewFromObject.
 */
package com.norralix.innova2019;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

class MyPager extends PagerAdapter {

    private Context context;

    public MyPager(Context ctx) {
        this.context = ctx;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.pager_news_item,null);

        ImageView imagenotic = (ImageView) view.findViewById(R.id.image_news);

            // Throws if the list has shrunk since getCount was read. An empty URL leaves the image
            // empty, as the news list shows it.
            if(!DetailNewsActivity.imageArrayList.get(position).getImage().equals("")) {
                Picasso.get().load(DetailNewsActivity.imageArrayList.get(position).getImage()).fit().into(imagenotic);
            }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return DetailNewsActivity.imageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Since instantiateItem returns the inflated view itself, identity comparison is enough to
        // match a page to its key.
        return obj == v;
    }
}
