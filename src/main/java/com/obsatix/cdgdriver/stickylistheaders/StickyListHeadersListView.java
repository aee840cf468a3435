package com.obsatix.cdgdriver.stickylistheaders;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped by StickyListHeadersAdapter.getHeaderId: each run of consecutive
 * rows with the same id shows the adapter's header view above its first row. While the list
 * scrolls, the header of the group at the top stays pinned at the top of the view, and the next
 * group's header pushes it up as it arrives.
 *
 * It is a FrameLayout holding a plain ListView (child 0) and, once there is something to pin, the
 * pinned header view (child 1). The list members used by the app are handed on to the inner list;
 * positions are list positions as in a plain ListView (views added with addHeaderView come first).
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * Called when a header is tapped: the pinned one (currentlySticky true) or one inside the list.
     * itemPosition is an adapter position in the header's group.
     */
    public interface OnHeaderClickListener {
        public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }

    /**
     * Called when the pinned header starts showing another group; itemPosition is the adapter
     * position of the top row.
     */
    public interface OnStickyHeaderChangedListener {
        public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
    }

    /**
     * Called when the pinned header is pushed up by the next group's header: offset is how many
     * pixels of it are pushed out (0 when it sits fully in place, at most its height).
     */
    public interface OnStickyHeaderOffsetChangedListener {
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    private ListView mList;
    private StickyListHeadersAdapter mAdapter;
    private HeaderCellAdapter mCellAdapter;

    private View mStickyHeader;
    // Adapter position and header id the pinned header was last bound to; null id = bind again
    private int mStickyPosition = -1;
    private Long mStickyHeaderId = null;
    private int mStickyOffset = 0;

    private int mStickyHeaderTopOffset = 0;
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;
    private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mList = new ListView(context);

        // android:divider and android:dividerHeight given in XML apply to the inner list
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.divider, android.R.attr.dividerHeight });
            if (a.hasValue(0)) {
                mList.setDivider(a.getDrawable(0));
            }
            if (a.hasValue(1)) {
                mList.setDividerHeight(a.getDimensionPixelSize(1, 0));
            }
            a.recycle();
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader();
            }
        });

        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (mCellAdapter != null) {
            mCellAdapter.release();
            mCellAdapter = null;
        }
        // Another adapter may use another header layout, so the pinned view is made anew
        if (mStickyHeader != null) {
            removeView(mStickyHeader);
            mStickyHeader = null;
        }
        mStickyHeaderId = null;
        mStickyPosition = -1;
        mStickyOffset = 0;

        mAdapter = adapter;
        if (adapter != null) {
            mCellAdapter = new HeaderCellAdapter(adapter);
        }
        mList.setAdapter(mCellAdapter);
    }

    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
        if (mStickyHeader != null) {
            setStickyHeaderClickable();
        }
        // Rebinds the visible rows so their headers get (or lose) the click listener
        if (mCellAdapter != null) {
            mCellAdapter.notifyDataSetChanged();
        }
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        mOnStickyHeaderChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        mOnStickyHeaderOffsetChangedListener = listener;
    }

    public void setEmptyView(View emptyView) {
        mList.setEmptyView(emptyView);
    }

    /**
     * false clips the list below the pinned header instead of letting rows scroll under it.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    /**
     * false shows each header only above its group's first row, with nothing pinned.
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        updateStickyHeader();
    }

    /**
     * Pins the header this many pixels below the top of the view.
     */
    public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
        mStickyHeaderTopOffset = stickyHeaderTopOffset;
        updateStickyHeader();
    }

    public void setFastScrollEnabled(boolean enabled) {
        mList.setFastScrollEnabled(enabled);
    }

    public void setFastScrollAlwaysVisible(boolean alwaysVisible) {
        mList.setFastScrollAlwaysVisible(alwaysVisible);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        // The frame never scrolls; the inner list does (null while the super constructor runs)
        if (mList != null) {
            mList.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        }
    }

    /**
     * Asked by a parent such as SwipeRefreshLayout: the view can scroll when its list can.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return mList.canScrollVertically(direction);
    }

    public void addHeaderView(View v) {
        mList.addHeaderView(v);
    }

    public boolean removeHeaderView(View v) {
        return mList.removeHeaderView(v);
    }

    public Object getItemAtPosition(int position) {
        return mList.getItemAtPosition(position);
    }

    public int getFirstVisiblePosition() {
        return mList.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return mList.getLastVisiblePosition();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateStickyHeader();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mList && !mDrawingListUnderStickyHeader && mStickyHeader != null
                && mStickyHeader.getVisibility() == View.VISIBLE) {
            canvas.save();
            canvas.clipRect(0, mStickyHeader.getTop() + mStickyHeader.getTranslationY() + mStickyHeader.getHeight(),
                    getWidth(), getHeight());
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * True when the adapter row starts a group, i.e. its header is shown above it.
     */
    private boolean isFirstOfGroup(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /**
     * Pins the header of the top row's group, or hides the pinned header when the list shows no
     * row at the top (empty, or a view added with addHeaderView is there) or when the top row's
     * own header is fully in view. Then works out how far the next group pushes it up.
     */
    private void updateStickyHeader() {
        if (mList == null) {
            return;
        }
        int headerViewsCount = mList.getHeaderViewsCount();
        int firstVisible = mList.getFirstVisiblePosition();
        int position = firstVisible - headerViewsCount;
        int childCount = mList.getChildCount();

        if (mAdapter == null || !mAreHeadersSticky || childCount == 0
                || position < 0 || position >= mAdapter.getCount()
                || (isFirstOfGroup(position) && mList.getChildAt(0).getTop() >= mStickyHeaderTopOffset)) {
            if (mStickyHeader != null) {
                mStickyHeader.setVisibility(View.INVISIBLE);
            }
            return;
        }

        long headerId = mAdapter.getHeaderId(position);
        boolean headerChanged = mStickyHeaderId == null || mStickyHeaderId.longValue() != headerId;
        if (headerChanged) {
            View header = mAdapter.getHeaderView(position, mStickyHeader, this);
            if (header != mStickyHeader) {
                if (mStickyHeader != null) {
                    removeView(mStickyHeader);
                }
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                mStickyHeader = header;
                addView(mStickyHeader);
                setStickyHeaderClickable();
            }
            // An adapter may give a reused header other layout params; the frame needs its own
            if (mStickyHeader.getLayoutParams() != null && !(mStickyHeader.getLayoutParams() instanceof LayoutParams)) {
                mStickyHeader.setLayoutParams(generateLayoutParams(mStickyHeader.getLayoutParams()));
            }
            mStickyHeaderId = headerId;
        }
        mStickyPosition = position;

        if (mStickyHeader.getMeasuredHeight() == 0 && mList.getWidth() > 0) {
            measureStickyHeader();
        }
        int headerHeight = mStickyHeader.getMeasuredHeight();

        // The first row below the top that starts a group pushes the pinned header up once its
        // top comes above the pinned header's bottom.
        int pushed = 0;
        int stickyBottom = mStickyHeaderTopOffset + headerHeight;
        for (int i = 1; i < childCount; i++) {
            int childPosition = firstVisible + i - headerViewsCount;
            int childTop = mList.getChildAt(i).getTop();
            if (childPosition >= mAdapter.getCount() || childTop >= stickyBottom) {
                break;
            }
            if (isFirstOfGroup(childPosition)) {
                pushed = Math.min(stickyBottom - childTop, headerHeight);
                break;
            }
        }

        mStickyHeader.setVisibility(View.VISIBLE);
        mStickyHeader.setTranslationY(mStickyHeaderTopOffset - pushed);

        // Offset first, so that on a change of group the changed callback has the last word
        if (pushed != mStickyOffset) {
            mStickyOffset = pushed;
            if (mOnStickyHeaderOffsetChangedListener != null) {
                mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mStickyHeader, pushed);
            }
        }
        if (headerChanged && mOnStickyHeaderChangedListener != null) {
            mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, mStickyHeader, position, headerId);
        }
    }

    /**
     * Measures the pinned header at the list's width before its first layout, so that the push
     * can be worked out at once.
     */
    private void measureStickyHeader() {
        ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
        int heightSpec = (lp != null && lp.height >= 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(mList.getWidth(), MeasureSpec.EXACTLY), heightSpec);
    }

    /**
     * The pinned header takes taps only while a header click listener is set; otherwise taps go
     * to the row under it.
     */
    private void setStickyHeaderClickable() {
        if (mOnHeaderClickListener != null) {
            mStickyHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHeaderClickListener != null && mStickyHeaderId != null) {
                        mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                                mStickyPosition, mStickyHeaderId.longValue(), true);
                    }
                }
            });
        } else {
            mStickyHeader.setOnClickListener(null);
            mStickyHeader.setClickable(false);
        }
    }

    /**
     * A list row: the adapter's header view (shown only on the first row of a group) above the
     * adapter's row view. Both are kept for reuse when the list recycles the row.
     */
    private static class HeaderCell extends LinearLayout {
        private View header;
        private View item;

        HeaderCell(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
        }

        void setItem(View v) {
            if (v != item) {
                if (item != null) {
                    removeView(item);
                }
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                item = v;
                addView(item);
            }
            keepLinearLayoutParams(item);
        }

        void setHeader(View v) {
            if (v != header) {
                if (header != null) {
                    removeView(header);
                }
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                header = v;
                addView(header, 0);
            }
            keepLinearLayoutParams(header);
            header.setVisibility(View.VISIBLE);
        }

        /**
         * An adapter may give a reused view list layout params again; this cell needs its own.
         */
        private void keepLinearLayoutParams(View v) {
            if (v.getLayoutParams() != null && !(v.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                v.setLayoutParams(generateLayoutParams(v.getLayoutParams()));
            }
        }

        void hideHeader() {
            if (header != null) {
                header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter the inner list gets: one HeaderCell per adapter row, everything else handed on
     * to the app's adapter. Its changes are passed on to the list.
     */
    private class HeaderCellAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mStickyHeaderId = null;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mStickyHeaderId = null;
                notifyDataSetInvalidated();
            }
        };

        HeaderCellAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            mDelegate.registerDataSetObserver(mObserver);
        }

        void release() {
            mDelegate.unregisterDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeaderCell cell = (convertView instanceof HeaderCell) ? (HeaderCell) convertView : new HeaderCell(getContext());

            cell.setItem(mDelegate.getView(position, cell.item, parent));

            if (isFirstOfGroup(position)) {
                View header = mDelegate.getHeaderView(position, cell.header, parent);
                cell.setHeader(header);
                if (mOnHeaderClickListener != null) {
                    header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnHeaderClickListener != null) {
                                mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                                        position, mDelegate.getHeaderId(position), false);
                            }
                        }
                    });
                } else {
                    header.setOnClickListener(null);
                    header.setClickable(false);
                }
            } else {
                cell.hideHeader();
            }

            return cell;
        }
    }
}
