package com.rc.sales_pro.Spinner;

import org.json.JSONArray;

/**
 * A spinner choice: the template id, the name shown, and the template content.
 */
public class Item {
    private int id;
    private String name;
    private JSONArray value;

    public Item(int id, String name, JSONArray value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONArray getValue() {
        return value;
    }

    /**
     * ArrayAdapter shows this text in the spinner.
     */
    @Override
    public String toString() {
        return name;
    }
}
