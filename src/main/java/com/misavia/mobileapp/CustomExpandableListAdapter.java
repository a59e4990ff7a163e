/*
 * Feeds the drawer's expandable list from two structures. The group titles come from a list, and
 * each group's children come from the map under that title, so every title needs an entry in
 * children. Positions are used directly as ids and declared unstable. Groups and children share
 * one row builder that only differs in layout.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The side drawer's list: one group per menu module title, its menu captions as children.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> titles;
    /**
     * Keyed by group title. getChildrenCount and getChild read the entry for the title at the
     * group position.
     */
    private final LinkedHashMap<String, List<String>> children;

    public CustomExpandableListAdapter(Context context, List<String> titles, LinkedHashMap<String, List<String>> children) {
        this.context = context;
        this.titles = titles;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in the map fails here, because the lookup returns null.
        return children.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(R.layout.drawer_group, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(R.layout.drawer_item, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * Reuses convertView when there is one and only replaces its text. Both layouts must have a
     * TextView as their root, or the cast fails.
     */
    private View row(int layout, String text, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        row.setText(text);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every caption can be selected, so child clicks reach the list's click listener.
        return true;
    }
}
