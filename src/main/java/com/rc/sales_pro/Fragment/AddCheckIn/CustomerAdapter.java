/*
 * Backs a customer list view whose rows are Item objects, either section headers (isSection) or
 * EntryItem entries with name, address, coordinates, radius and vendor ID. The position-based
 * getters cast the row to EntryItem, so callers check cekHeader first. The list also serves as a
 * schedule: rows whose lng field is the text "schedule" show their lat field as a time, along with
 * a delete icon, and getSchedule serialises vendor IDs with those times. getFilter narrows the
 * shown list by name prefix and keeps matching section headers.
 */
package com.rc.sales_pro.Fragment.AddCheckIn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerPojo.EntryItem;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerPojo.Item;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAdapter extends BaseAdapter {

    /**
     * item is the list that is shown and edited. fullItem is the constructor's list, the same
     * object as item until a filter replaces item. originalItem is a snapshot taken on the first
     * filtering call and used as the search source afterwards.
     */
    private ArrayList<Item> item,fullItem,originalItem;
    private Context context;

    /**
     * Leaves context and the lists null, so the adapter needs the two-argument constructor before
     * it can serve a list.
     */
    public CustomerAdapter( ){ }

    /**
     * Because item and fullItem start as the same list, appended rows also appear in fullItem
     * unless a filter has already replaced item.
     */
    public void AddItem(ArrayList<Item> moreItem){
        this.item.addAll(moreItem);
        this.notifyDataSetChanged();
    }

    public CustomerAdapter(Context context, ArrayList<Item> item) {
        this.context  = context;
        this.item     = item;
        this.fullItem = item;
    }

    public boolean cekHeader(int position){
        return item.get(position).isSection();
    }

    /**
     * Parses the stored text with Double.valueOf, which throws NumberFormatException on
     * non-numeric text; e.g. "-6.2" and "106.8" give LatLng(-6.2, 106.8).
     */
    public LatLng getLatlng(int position){
        String strLat = ((EntryItem)item.get(position)).getLat();
        String strLng = ((EntryItem)item.get(position)).getLng();

        Double latitude  = Double.valueOf(strLat);
        Double longitude = Double.valueOf(strLng);

        LatLng latlng = new LatLng(latitude,longitude);

        return latlng;
    }

    public String getName(int position){
         return  ((EntryItem)item.get(position)).getName();
    }

    public String getAddress(int position){
        return  ((EntryItem)item.get(position)).getAddress();
    }

    /**
     * Radius is stored as text; Integer.parseInt rejects decimals such as "50.5".
     */
    public int getRadius(int position){
        String str = ((EntryItem)item.get(position)).getRadius();
        return Integer.parseInt(str);
    }

    public String getLat(int position){
        return  ((EntryItem)item.get(position)).getLat();
    }

    public String getLng(int position){
        return  ((EntryItem)item.get(position)).getLng();
    }

    public String getVendorID(int position){
        return  ((EntryItem)item.get(position)).getVendorID();
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on each call. For schedule rows it shows the lat text as the time when
     * that text is non-empty and reveals the delete icon; other rows keep the layout's default
     * visibility.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customer_list,parent,false);

        TextView txtCustomer            = (TextView)view.findViewById(R.id.txt_customer);
        TextView txtAddress             = (TextView)view.findViewById(R.id.txt_address);
        TextView txtMinutes             = (TextView)view.findViewById(R.id.txt_minutes);
        ImageView imgDelete             = (ImageView)view.findViewById(R.id.img_delete);

        String lat  = ((EntryItem)item.get(position)).getLat();
        String lng  = ((EntryItem)item.get(position)).getLng();
        txtCustomer.setText(((EntryItem)item.get(position)).getName());
        txtAddress.setText(((EntryItem)item.get(position)).getAddress());

        if(lng.equals("schedule")){
            if(lat.isEmpty()){ }else{ txtMinutes.setText(lat); txtMinutes.setVisibility(View.VISIBLE); }
            imgDelete.setVisibility(View.VISIBLE);
        }

        // The listener captures the position at bind time; notifyDataSetChanged rebinds the rows,
        // so the remaining rows get their new positions.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.remove(position);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Removes the front element num times, then refreshes once. Any exception is logged with the
     * context's string form as the tag.
     */
    public void removeAll(){
        try {
            int num = item.size();
            if(num > 0){
                for (int i = 0; i < num; i++) { item.remove(0); }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            new FunctionApp().addLogD(String.valueOf(context),"error data : " + e.toString());
        }
    }

    public void remove_item(int index){
        item.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Serialises every shown row, taking Time from the lat field; e.g. one row with vendor "12"
     * and lat "09:00" gives [{"VendorID":"12","Time":"09:00"}].
     */
    public String getSchedule(){
        JSONArray ja = new JSONArray();
        try {
           for(int i = 0; i < item.size(); i++){
               String id = ((EntryItem)item.get(i)).getVendorID();
               String time = ((EntryItem)item.get(i)).getLat();

               JSONObject jo = new JSONObject();
               jo.put("VendorID", id);
               jo.put("Time", time);
               ja.put(jo);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja.toString();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try {
                    // Swapping item changes which list the later getters, removals and getSchedule
                    // act on.
                    item = (ArrayList<Item>) filterResults.values;
                    notifyDataSetChanged();
                } catch (Exception e) {  }
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<Item> FilteredArrayNames = new ArrayList<>();
                // The snapshot is copied from whatever item shows at that moment and is reused for
                // later queries.
                if (originalItem == null || originalItem.size() == 0) {
                    originalItem = new ArrayList<>(item);
                }

                // An empty query restores the constructor's list.
                if (charSequence.length() < 1) {
                    results.count = fullItem.size();
                    results.values = fullItem;
                } else {

                    charSequence = charSequence.toString().toLowerCase(Locale.ENGLISH);
                    // Headers are kept when their title starts with the query's first letter, and
                    // entries only when their title starts with the whole lower-cased query; e.g.
                    // "ba" keeps header "B" and entry "Bakery" but drops "Bistro".
                    String firstLetter = charSequence.toString().substring(0, 1);
                    for (int i = 0; i < originalItem.size(); i++) {
                        String customer = originalItem.get(i).getTitle().toLowerCase(Locale.ENGLISH);
                        if (customer.startsWith(firstLetter) && originalItem.get(i).isSection()) {
                            FilteredArrayNames.add(originalItem.get(i));
                        }
                        if (customer.startsWith(charSequence.toString()) && !originalItem.get(i).isSection()) {
                            FilteredArrayNames.add(originalItem.get(i));
                        }
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }
        };
        return filter;
    }

}
