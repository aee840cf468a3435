package com.obsatix.cdgdriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.utils.Utils;

import java.util.List;

/**
 * Adapter for the side menu: one row per SideMenuItem with its icon and label. Disabled items are
 * drawn faded; the click listener of the menu decides what a tap on them does.
 */
public class SideMenuArrayAdapter extends ArrayAdapter<SideMenuItem> {

    private Context context;

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
    }

    /**
     * The adapter keeps the caller's list itself (no copy), so refilling that list and calling
     * notifyDataSetChanged shows the new items.
     */
    public SideMenuArrayAdapter(Context context, List<SideMenuItem> sideMenuItemList) {
        super(context, R.layout.row_left_menu, sideMenuItemList);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        final SideMenuItem sideMenuItem = getItem(position);

        if (rowView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mLayoutInflater.inflate(R.layout.row_left_menu, parent, false);

            holder = new ViewHolder();
            holder.ivIcon = (ImageView) rowView.findViewById(R.id.ic_left_menu);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.row_left_menu_title);
            holder.tvTitle.setTypeface(Utils.getFontDINProRegular(context));

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.ivIcon.setImageResource(sideMenuItem.getIconRes());
        holder.tvTitle.setText(sideMenuItem.getLabel());

        // Both states are set every time, so a recycled row never keeps the look of another item.
        holder.ivIcon.setEnabled(sideMenuItem.getIsEnabled());
        holder.tvTitle.setEnabled(sideMenuItem.getIsEnabled());
        rowView.setAlpha(sideMenuItem.getIsEnabled() ? 1f : 0.4f);

        return rowView;
    }
}
