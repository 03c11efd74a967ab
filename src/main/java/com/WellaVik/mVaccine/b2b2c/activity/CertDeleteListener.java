/*
 * Adapter that shows a list of map rows, one inflated layout per row, reusing recycled views. Each
 * row shows its label, or its package name when there is no label, above its message.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/** The rows of the detected-app list: each app's label and what was found in it. */
public class CertDeleteListener extends BaseAdapter {

    public final Activity activity;
    public final int layout;
    /**
     * Raw list of Map rows, read by position. The caller's list itself is held, so later changes
     * to it show once the adapter is notified.
     */
    public final ArrayList list;
    private final LayoutInflater inflater;

    public CertDeleteListener(Activity activity, Context context, int layout, ArrayList list) {
        this.activity = activity;
        this.layout = layout;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        Map row = (Map) list.get(position);
        // Text is set only when the row layout's root is a TextView; other layouts are returned as
        // inflated. A missing message prints as "null" through string concatenation.
        if (view instanceof TextView) {
            Object label = row.get("label") != null ? row.get("label") : row.get("package");
            ((TextView) view).setText(label + "\n" + row.get("message"));
        }
        return view;
    }
}
