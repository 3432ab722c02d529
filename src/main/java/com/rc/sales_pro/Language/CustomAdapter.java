/*
 * Feeds a spinner with one row per language, pairing languages[i] with the drawable flags[i] by
 * the same position, so both arrays must be at least as long as the row count.
 */
package com.rc.sales_pro.Language;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.sales_pro.R;

/**
 * Spinner rows of the language choice: a flag and the language name, in the order of the arrays.
 */
public class CustomAdapter extends BaseAdapter {
    private Activity activity;
    private String[] languages;
    private int[] flags;
    private LayoutInflater inflater;

    public CustomAdapter(Activity activity, String[] languages, int[] flags) {
        this.activity = activity;
        this.languages = languages;
        this.flags = flags;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // The row count comes from languages alone, so flags needs as many entries or getView
        // throws for the extra rows.
        return languages.length;
    }

    @Override
    public Object getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, since the rows have no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as is; only its flag image and text are overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_list, parent, false);
        }
        ImageView flag = (ImageView) convertView.findViewById(R.id.img_flag);
        TextView name = (TextView) convertView.findViewById(R.id.txt_language);
        flag.setImageResource(flags[position]);
        name.setText(languages[position]);
        return convertView;
    }
}
