package com.lorlerix.myanthem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlerix.myanthem.data.CountryBank;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable drawer list. items holds the group labels, and children maps each label to its List
 * of child strings. Every label in items needs an entry in children, or getChild and
 * getChildrenCount fail on a null list.
 */
public class NavigationDrawerAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<String> items;
    private HashMap<String, List<String>> children;

    public NavigationDrawerAdapter(Activity activity,
                                   List<String> items,
                                   HashMap<String, List<String>> children) {
        this.activity = activity;
        this.items = items;
        this.children = children;
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        List<String> childList = children.get(items.get(parentPosition));
        return childList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        //build the child from the data set
        String child = (String) getChild(groupPosition, childPosition);

        //check if the convertView is null. If it is null create new child view item
        if (convertView == null) {
            // Rows are recycled, so every branch below sets a background color. Otherwise a reused
            // row would keep the previous row's highlight.
            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.drawer_list_child_item, null);
        }

        //find the TextView where the child will be set
        TextView childTextView = (TextView) convertView.
                findViewById(R.id.drawer_list_child);
        //find the Layout of element so the background color can be set
        RelativeLayout backgroundLayout = (RelativeLayout) convertView.
                findViewById(R.id.drawer_list_child_layout);
        //set the text of the child
        childTextView.setText(child);
        //if the CountryFilter is the same as the current child, set the background color
        // to selected, else set it to unselected
        if (groupPosition == 0) {
            String countryFilter = CountryBank.getInstance(activity).
                    getCountryFilter();
            if (TextUtils.isEmpty(countryFilter)) {
                //apply the background color for a not selected child
                backgroundLayout.
                        setBackgroundColor(activity.getResources().
                                getColor(R.color.DrawerMenuChildBackground));
            } else if (countryFilter.equals("All countries")) {
                //apply the background color for a not selected child
                backgroundLayout.
                        setBackgroundColor(activity.getResources().
                                getColor(R.color.DrawerMenuChildBackground));
            } else {
                // This has a side effect while drawing: the selected continent is stored 1-based,
                // so the child at position 0 is stored as 1. It only updates when this row is
                // bound.
                if (TextUtils.equals(countryFilter, child)) {
                    //apply the background color for a selected child
                    backgroundLayout.
                            setBackgroundColor(activity.getResources().
                                    getColor(R.color.DrawerMenuChildSelectedBackground));
                    //set the selectedContinentPosition
                    CountryBank.getInstance(activity).
                            setSelectedContinent(childPosition + 1);
                } else {
                    //apply the background color for a not selected child
                    backgroundLayout.
                            setBackgroundColor(activity.getResources().
                                    getColor(R.color.DrawerMenuChildBackground));
                }
            }
        } else {
            //apply the background color for a not selected child
            backgroundLayout.
                    setBackgroundColor(activity.getResources().
                            getColor(R.color.DrawerMenuChildBackground));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        List<String> children = this.children.get(items.get(parentPosition));
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {

        //build the parent item
        String groupText = (String) getGroup(groupPosition);

        //check if the convertView is null. If it is null create new parent view item
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.drawer_list_parent_item, null);
        }

        //find the TextView where the parent will be set
        TextView parentDrawerTextView = (TextView) convertView.
                findViewById(R.id.navigation_drawer_parent);
        //set the Typeface to BOLD
        parentDrawerTextView.setTypeface(null, Typeface.BOLD);
        //set the text of the parent
        parentDrawerTextView.setText(groupText);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever items or children change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
