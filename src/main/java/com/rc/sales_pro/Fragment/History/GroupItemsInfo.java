package com.rc.sales_pro.Fragment.History;

import java.util.ArrayList;

/**
 * One header of the history list together with the child rows shown under it.
 */
public class GroupItemsInfo {


    private String listName;
    /**
     * Starts as an empty list, so getSongName never returns null unless setPlayerName is given
     * null.
     */
    private ArrayList<ChildItemsInfo> list = new ArrayList<ChildItemsInfo>();

    public String getName() {
        return listName;
    }

    public ArrayList<ChildItemsInfo> getSongName() {
        return list;
    }

    public void setName(String listName) {
        this.listName = listName;
    }

    public void setPlayerName(ArrayList<ChildItemsInfo> list) {
        this.list = list;
    }


}
