/*
 * Binds a list of CustomPojo reimbursement rows into RecyclerView rows inflated from the
 * reimburse_list layout. It also offers per-position getters so the hosting screen can read a
 * row's id and status codes when the row is touched. Each bind turns the approval code and row
 * status into a label with a colored box background, fills the text fields, shows or hides the
 * attachment icon and loads the row image with Glide. The list is replaced whole by setListContent
 * or shrunk by removeAll and removeAt, each followed by the matching notify call.
 * RecyclerTouchListener turns touches on the list into ClickListener calls that carry the adapter
 * position under the finger.
 */
package com.rc.sales_pro.Reimburse;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rc.sales_pro.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
	/**
	 * Used in onBindViewHolder for string resources, drawables and the Glide request, so it must
	 * stay valid while rows are bound.
	 */
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * currentView and lastHolder are overwritten on every onCreateViewHolder call, so they refer
	 * only to the newest holder and not to any particular position.
	 */
	View currentView;
	MyViewHolder lastHolder;
	/**
	 * Starts empty, so getItemCount is 0 until setListContent runs; setListContent swaps in the
	 * caller's list reference rather than filling this one.
	 */
	private ArrayList<CustomPojo> list_data = new ArrayList<>();

	public CustomAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * getID, getStatus and getStatusApprove index list_data by adapter position, so an
	 * out-of-range position throws from ArrayList.get.
	 */
	public String getID(int id) {
		return list_data.get(id).getId();
	}

	@Override
	public int getItemCount() {
		return list_data.size();
	}

	public String getStatus(int id) {
		return list_data.get(id).getStatus();
	}

	public String getStatusApprove(int id) {
		return list_data.get(id).getStatusApprove();
	}

	/**
	 * The label is chosen in two steps: approval "1" gives waiting on box_info, "2" gives approved
	 * on box_success, and any other value gives rejected on box_danger. A row status of "0" then
	 * overrides all of these with canceled on box_danger. For example, approval "2" with status
	 * "0" shows canceled in red. Both codes must be non-null because equals is called on them.
	 */
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		CustomPojo current = list_data.get(position);
		String date = current.getDate();
		String code = current.getCode();
		String type = current.getType();
		String amount = current.getAmount();
		String Remark = current.getRemark();
		String img = current.getImg();
		JSONArray json = current.getAttachment();
		String status = current.getStatusApprove();
		String row_status = current.getStatus();
		int drawableId;
		
		drawableId = R.drawable.box_danger;
		
		if (status.equals("1")) {
			holder.txt_status.setText(context.getString(R.string.waiting));
			drawableId = R.drawable.box_info;
		} else if (status.equals("2")) {
			holder.txt_status.setText(context.getString(R.string.approved));
			drawableId = R.drawable.box_success;
		} else {
			holder.txt_status.setText(context.getString(R.string.rejected));
			drawableId = R.drawable.box_danger;
		}
		if (row_status.equals("0")) {
			holder.txt_status.setText(context.getString(R.string.canceled));
			drawableId = R.drawable.box_danger;
		}

		// Picks setBackground on Lollipop and above and setBackgroundDrawable on older releases,
		// using the same drawable on both paths.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			holder.txt_status.setBackground(ContextCompat.getDrawable(context, drawableId));
		}
		else{
			holder.txt_status.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableId));
		}
		
		holder.txt_date.setText(date + " - " + code);
		holder.txt_type.setText(type);
		holder.txt_amount.setText(amount);
		holder.txt_remark.setText(Remark);
		
		// The attachment icon is set on every bind, so a recycled holder does not keep it from its
		// last row.
		if (json.length() > 0) {
			holder.img_attach.setVisibility(View.VISIBLE);
		} else {
			holder.img_attach.setVisibility(View.GONE);
		}
		
		// Runs on every bind, so a recycled holder's image is replaced by this row's.
		// thumbnail(.5f) shows a half-size preview while the full image loads, and
		// DiskCacheStrategy.ALL keeps it on disk for later binds of the same URL.
		Glide.with(context).load(img).thumbnail(.5f).crossFade()
			 .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_attachment);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; passing parent still
		// gives the row the correct layout params.
		currentView = inflater.inflate(R.layout.reimburse_list, parent, false);
		return lastHolder = new MyViewHolder(currentView);
	}

	/**
	 * Removes index 0 size times, so each removal shifts the rest down; a size of 3 means three
	 * removals and then one notifyItemRangeRemoved(0, 3). Any exception is printed and swallowed.
	 */
	public void removeAll() {
		try {
			int size = this.list_data.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					this.list_data.remove(0);
				}
				this.notifyItemRangeRemoved(0, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After removing the item, notifyItemRangeChanged from position onward rebinds the rows that
	 * slid up, so their positions match list_data again.
	 */
	public void removeAt(int position) {
		try {
			list_data.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, list_data.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListContent(ArrayList<CustomPojo> arr) {
		this.list_data = arr;
		notifyDataSetChanged();
	}

	/**
	 * Every touch is fed to the GestureDetector. onSingleTapUp returns true, so only the up event
	 * of a single tap makes onTouchEvent true and fires onClick. Long presses arrive through the
	 * detector's onLongPress callback. onInterceptTouchEvent returns false, so the RecyclerView
	 * keeps scrolling normally.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
		private GestureDetector gestureDetector;
		private ClickListener clicklistener;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clicklistener) {
			this.clicklistener = clicklistener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && clicklistener != null) {
						clicklistener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e))
				clicklistener.onClick(child, rv.getChildAdapterPosition(child));

			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	public interface ClickListener {
		void onClick(View view, int position);
		void onLongClick(View view, int position);
	}

	/**
	 * The holder registers itself as the row's click listener, but its onClick body is empty, so
	 * row taps reach the activity only through RecyclerTouchListener.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView txt_date, txt_type, txt_amount, txt_remark, txt_status;
		ImageView img_attachment, img_attach;

		public MyViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			txt_date = (TextView) itemView.findViewById(R.id.txt_date);
			txt_status = (TextView) itemView.findViewById(R.id.txt_status);
			txt_type = (TextView) itemView.findViewById(R.id.txt_type);
			txt_amount = (TextView) itemView.findViewById(R.id.txt_amount);
			txt_remark = (TextView) itemView.findViewById(R.id.txt_remark);
			img_attachment = (ImageView) itemView.findViewById(R.id.img_attachment);
			img_attach = (ImageView) itemView.findViewById(R.id.img_attach);
		}

		@Override
		public void onClick(View view) {}
	}
}
