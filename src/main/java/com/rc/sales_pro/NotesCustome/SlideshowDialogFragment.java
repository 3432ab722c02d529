/*
 * Shows a list of Image full screen in a dialog, one per ViewPager page. onCreateView takes the
 * list and the start index from the arguments bundle, sets the adapter and jumps to that page
 * without animation. Pages are inflated when the pager asks for them and removed when it drops
 * them.
 */
package com.rc.sales_pro.NotesCustome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rc.sales_pro.R;

import java.util.ArrayList;

/**
 * Full-screen pager over the "images" argument, opened on the "position" argument.
 */
public class SlideshowDialogFragment extends DialogFragment {
    private ArrayList<Image> images;
    private ViewPager viewPager;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // without a title to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // newInstance sets no arguments, so the caller must call setArguments with "images" before
        // showing, or getArguments() returns null here.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        // A missing "position" reads as 0, the first page.
        int selectedPosition = getArguments().getInt("position");

        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.setCurrentItem(selectedPosition, false);
        return v;
    }

    /**
     * One page per image: type 2 shows the bitmap, any other type loads large with Glide.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_fullscreen_preview, container, false);
            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            Image image = images.get(position);
            if (image.getType() == 2) {
                imageViewPreview.setImageBitmap(image.getBitmap());
            } else {
                Glide.with(container.getContext()).load(image.getLarge()).thumbnail(0.5f).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewPreview);
            }
            // The page has to be added to the container here; the view returned is the key that
            // isViewFromObject and destroyItem compare and remove.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
