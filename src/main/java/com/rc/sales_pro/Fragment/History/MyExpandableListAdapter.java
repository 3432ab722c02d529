/*
 * Adapts a list of GroupItemsInfo headers and their ChildItemsInfo entries to an expandable list,
 * where a group row shows the group name and a child row shows one history entry. The constructor
 * keeps the caller's list itself, so group and child counts follow later changes to it, and
 * remove() empties that same list in place before notifying observers. Child rows come from
 * history_list and group rows from history_header, and each is inflated only when the list passes
 * no convertView to reuse.
 */
package com.rc.sales_pro.Fragment.History;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.R;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<GroupItemsInfo> headerName;

    public MyExpandableListAdapter(Context context, ArrayList<GroupItemsInfo> headerName) {
        this.context = context;
        this.headerName = headerName;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports that not every item is enabled; isChildSelectable below still returns true for
        // each child.
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Takes the group index, then the child index; an out-of-range position throws
        // IndexOutOfBoundsException from ArrayList.get.
        return this.headerName.get(groupPosition).getList()
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        // The id is the position within the group, so every group reuses ids 0, 1 and so on;
        // getCombinedChildId mixes in the group id to tell them apart.
        return childPosititon;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildItemsInfo childInfo = (ChildItemsInfo) getChild(
                groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.history_list, null);

        }

                TextView txtChild = (TextView) convertView.findViewById(R.id.childItem);
                TextView durationChild = (TextView) convertView.findViewById(R.id.txt_duration);
                TextView TimeIn = (TextView) convertView.findViewById(R.id.txt_checkIn);
                TextView TimeOut = (TextView) convertView.findViewById(R.id.txt_checkOut);
                TextView to = (TextView) convertView.findViewById(R.id.txt_to);
                TextView address = (TextView) convertView.findViewById(R.id.txt_address);



        // trim() needs non-null text; ChildItemsInfo starts these fields empty, so only a setter
        // given null throws here.
        txtChild.setText(childInfo.getName().trim());
        durationChild.setText(childInfo.getDuration().trim());
        TimeIn.setText(childInfo.getCheckIn().trim());
        TimeOut.setText(childInfo.getCheckOut().trim());


        // A type 2 row shows the address instead of the time span: duration, check-in, check-out
        // and the separator are hidden, and the name is made bold. The duration is then shown
        // again only if it is non-empty. For example, duration "" shows only the name and address,
        // while "1h" also shows "1h".
        if(childInfo.getType() == 2){
            durationChild.setVisibility(View.GONE);
            TimeIn.setVisibility(View.GONE);
            TimeOut.setVisibility(View.GONE);
            to.setVisibility(View.GONE);
            address.setText(childInfo.getAddress());
            // Passing the current typeface keeps its family and only adds the bold style.
            txtChild.setTypeface(txtChild.getTypeface(), Typeface.BOLD);
            if(!childInfo.getDuration().isEmpty()){
                durationChild.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the live list size, so a change to a group's list shows after
        // notifyDataSetChanged.
        return this.headerName.get(groupPosition).getList().size();
    }

    @Override
    public long getCombinedChildId(long arg0, long arg1) {
        return super.getCombinedChildId(arg0, arg1);
    }

    @Override
    public long getCombinedGroupId(long arg0) {
        return super.getCombinedGroupId(arg0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerName.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerName.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupItemsInfo headerTitle = (GroupItemsInfo) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater
                    .inflate(R.layout.history_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.heading);

        // A group's name starts null in GroupItemsInfo, so setName must have been called before
        // the group is drawn, or trim() throws.
        lblListHeader.setText(headerTitle.getName().trim());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {

        // Reports non-empty for any group count, including zero.
        return false;
    }

    @Override
    public void onGroupCollapsed(int arg0) {

    }

    @Override
    public void onGroupExpanded(int arg0) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {
        super.registerDataSetObserver(arg0);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {
        super.unregisterDataSetObserver(arg0);
    }

    /**
     * Empties the shared list in place, then calls notifyDataSetChanged so the list redraws; with
     * no groups it skips the notification. Any exception is passed to FunctionApp.addLogE together
     * with the context's string form.
     */
    public void remove() {
        try {
            int size = headerName.size();

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Index 0 is removed each time because the remaining elements shift down after
                    // every removal; removing index i would skip every other element and run past
                    // the end.
                    headerName.remove(0);
                }
                notifyDataSetChanged();
            }
        }catch (Exception e)
        {
            FunctionApp func = new FunctionApp();
            String Error = "error data : "+e.toString();
            func.addLogE(String.valueOf(context),Error);
        }
    }

}
