package com.rc.sales_pro.Fragment.History;

import java.util.ArrayList;

/**
 * One header of the history list together with the child rows shown under it.
 */
public class GroupItemsInfo {


    private String listName;
    /**
     * Starts as an empty list, so getList never returns null unless setList is given
     * null.
     */
    private ArrayList<ChildItemsInfo> list = new ArrayList<ChildItemsInfo>();

    public String getName() {
        return listName;
    }

    public ArrayList<ChildItemsInfo> getList() {
        return list;
    }

    public void setName(String listName) {
        this.listName = listName;
    }

    public void setList(ArrayList<ChildItemsInfo> list) {
        this.list = list;
    }


}
