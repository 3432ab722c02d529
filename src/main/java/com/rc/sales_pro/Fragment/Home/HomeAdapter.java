/*
 * Feeds a list view with rows built from a list of HomePojo items and narrows that list by a typed
 * prefix. The constructor stores the given list both as the shown list and as the list returned
 * for an empty query. publishResults swaps in the filtered list and redraws, so every
 * position-based getter and getView read whichever list was last published.
 */
package com.rc.sales_pro.Fragment.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.sales_pro.Fragment.Home.HomePojo.EntryItem;
import com.rc.sales_pro.Fragment.Home.HomePojo.Item;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.R;

import java.util.ArrayList;
import java.util.Locale;

public class HomeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Item> item;
    /**
     * List published when the filter query is empty; it is the same list object the constructor
     * received.
     */
    private ArrayList<Item> item2;
    /**
     * Source for non-empty queries, copied from the shown list on the first filtering run and
     * again whenever it is empty, so later additions to the shown list are not matched.
     */
    private ArrayList<Item> originalItem;

    public HomeAdapter() {

    }

    //Constructor to initialize values
    public HomeAdapter(Context context, ArrayList<Item> item) {
        this.context = context;
        this.item = item;
        item2 = item;
    }

    public boolean cekHeader(int position){
        return item.get(position).isSection();
    }

    @Override
    public int getCount() {
        //Return the size of the item ArrayList
        return item.size();
    }

    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {// Now we have to inform the adapter about the new list filtered

                try {
                    // Runs on the UI thread after performFiltering, and any exception here leaves
                    // the previous list shown.
                    item = (ArrayList<Item>) results.values;
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Item> FilteredArrList = new ArrayList<>();

                if (originalItem == null || originalItem.size() == 0) {
                    originalItem = new ArrayList<>(item);
                }

                // An empty query restores the constructor's list. Otherwise headers are kept when
                // their title starts with the query's first character, and entries only when their
                // title starts with the whole query, both in lower case. For "Ab", header "April"
                // and entry "Abel" are kept, entry "Amy" is dropped, in source order.
                if (constraint.length() < 1) {
                    results.count = item2.size();
                    results.values = item2;
                } else {
                    constraint = constraint.toString().toLowerCase(Locale.ENGLISH);

                    String con = constraint.toString().substring(0, 1);

                    for (int i = 0; i < originalItem.size(); i++) {
                        String data = originalItem.get(i).getTitle()
                                .toLowerCase(Locale.ENGLISH);

                        if (data.startsWith(con)) {
                            if (originalItem.get(i).isSection()) {
                                FilteredArrList.add(originalItem.get(i));
                            }
                        }

                        if (data.startsWith(constraint.toString())) {
                            if (!originalItem.get(i).isSection()) {
                                FilteredArrList.add(originalItem.get(i));
                            }
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;

            }
        };

        return filter;
    }

    /**
     * The entry getters cast the shown item to EntryItem, so the position must point at an entry.
     */
    public int getIndex(int position){
        return ((EntryItem)item.get(position)).getIndex();
    }

    @Override
    public Object getItem(int i) {
        //Return the particular item from the ArrayList
        return item.get(i);
    }

    /**
     * The position doubles as the id and is what the notes click passes on.
     */
    @Override
    public long getItemId(int i) {
        //Return the particular item id
        return i;
    }

    public String getMeetWith(int position){
        return ((EntryItem)item.get(position)).getMeetWith();
    }

    public String getNotes(int position){
        return ((EntryItem)item.get(position)).getNotes();
    }

    public String getStatus(int position){
        return ((EntryItem)item.get(position)).getStatus();
    }

    public String getTransactionID(int position){
        return ((EntryItem)item.get(position)).getTransactionID();
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View view, final ViewGroup parent) {
        //Inflate the layout for adapterview based on the position
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and the recycled view argument is not used.
        View vi = inflater.inflate(R.layout.home_list, parent, false);

        TextView txtIndex = (TextView) vi.findViewById(R.id.txt_index);
        TextView txtName = (TextView) vi.findViewById(R.id.txt_name);
        TextView txtStatus = (TextView) vi.findViewById(R.id.txt_status);
        TextView txtNotes = (TextView) vi.findViewById(R.id.txt_notes);

        String status = ((EntryItem)item.get(position)).getStatus();

        txtIndex.setText(String.valueOf(((EntryItem)item.get(position)).getIndex()));
        txtName.setText(((EntryItem)item.get(position)).getName());

        // Status "1" shows a check icon, the done text and green; any other value shows an
        // hourglass, the not-yet text and red.
        if (status.equals("1")){
            txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check,0,0,0);
            txtStatus.setText(context.getString(R.string.done));
            txtStatus.setTextColor(new FunctionApp().color(context,R.color.green));
        }else {
            txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hourglass,0,0,0);
            txtStatus.setText(context.getString(R.string.notYet));
            txtStatus.setTextColor(new FunctionApp().color(context,R.color.red));
        }

        // Forwards a tap on the notes text to the list's item click handling with this row's
        // position, so parent must be a ListView.
        txtNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position,
                        getItemId(position));
            }

        });

        return vi;
    }

    /**
     * Removes the first element once per starting size, then redraws. Before any filtering this is
     * also the empty-query list, so both end up empty. Exceptions are swallowed.
     */
    public void removeAll() {
        try {
            int jumData = item.size();
            if (jumData > 0) {
                for (int i = 0; i < jumData; i++) {
                    item.remove(0);
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }
}
