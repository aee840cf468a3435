/*
 * A ListAdapter that also gives a header view and a header id for each list position, so a list
 * can group its rows under shared headers.
 */
package com.obsatix.cdgdriver.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    public long getHeaderId(int position);
}
