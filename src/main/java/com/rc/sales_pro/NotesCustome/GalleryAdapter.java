/*
 * Shows attachment thumbnails in a RecyclerView and reports taps and long presses through a
 * separate touch listener. Rows come from a list of Image that the caller owns and changes; each
 * bound row shows either an in-memory bitmap or a Glide load of the image's large value, plus a
 * frame when selected. The touch listener maps the child under the finger to an adapter position
 * and hands it to a ClickListener, which decides what a tap or long press does. CountSelected and
 * getData then read the selected flags.
 */
package com.rc.sales_pro.NotesCustome;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rc.sales_pro.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Thumbnails of the attachments. The adapter keeps the caller's own list, so the caller fills it
 * and calls notifyDataSetChanged.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    /**
     * The caller's list object itself, not a copy, so any change the caller makes shows after a
     * notify.
     */
    private ArrayList<Image> images;
    private Context mContext;

    public GalleryAdapter(Context context, ArrayList<Image> images) {
        mContext = context;
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Type 2 shows the bitmap; any other type loads large with Glide. A selected image gets the
     * same red frame as a long press gives it.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Image image = images.get(position);
        if (image.getType() == 2) {
            // Glide.clear cancels a load still pending on this recycled view, so a late URL image
            // does not replace the bitmap.
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageBitmap(image.getBitmap());
        } else {
            // thumbnail(0.5f) shows a half-size version first; DiskCacheStrategy.ALL keeps both
            // the source and the resized result on disk.
            Glide.with(mContext).load(image.getLarge()).thumbnail(0.5f).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        }
        if (image.isSelected()) {
            // The 2 px padding lets the red background show as a frame around the picture.
            holder.thumbnail.setPadding(2, 2, 2, 2);
            holder.thumbnail.setBackgroundColor(Color.RED);
        } else {
            holder.thumbnail.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Empties the shared list.
     */
    public void remove() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * One pass over the list; for example selected flags true, false, true give 2.
     */
    public int CountSelected() {
        int count = 0;
        for (Image image : images) {
            if (image.isSelected()) count++;
        }
        return count;
    }

    /**
     * The large texts of the selected images as a JSON array, e.g. ["http://.../a.jpg"].
     */
    public String getData() {
        // Entries follow list order, skipping unselected images.
        JSONArray array = new JSONArray();
        for (Image image : images) {
            if (image.isSelected()) array.put(image.getLarge());
        }
        return array.toString();
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp is what makes gestureDetector.onTouchEvent report
            // a tap in onInterceptTouchEvent; onLongPress fires from the detector's own timer.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a
                        // child being removed, and that value is passed on unchanged.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A tap is reported when the gesture detector confirms a single tap-up; returning false
            // leaves the event to RecyclerView, so scrolling still works.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The && order means the detector sees an event only when a child is under the finger
            // and a listener is set, so touches on empty space never reach it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
                clickListener.onClick(child, rv.getChildAdapterPosition(child));

            return false;
        }

        /**
         * onInterceptTouchEvent always returns false, so RecyclerView never routes events here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Positions are adapter positions of the touched child.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public MyViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
