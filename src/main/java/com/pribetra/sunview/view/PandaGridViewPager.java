/*
 * Lays children out on a square grid of rowCount × rowCount cells per page, with pages side by
 * side, each as wide as the view. Every child is measured to exactly one cell. Each setter clamps
 * its value to at least 1, which keeps the divisions by rowCount safe, and asks for a new layout.
 */
package com.pribetra.sunview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out rowCount by rowCount a page, page after page from left to right. Only the
 * first pageCount pages are laid out; children on later pages get no room.
 */
public class PandaGridViewPager extends ViewGroup {

    private int rowCount = 1;
    private int pageCount = 1;

    public PandaGridViewPager(Context context) {
        super(context);
    }

    public PandaGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowCount(int rowCount) {
        this.rowCount = Math.max(1, rowCount);
        requestLayout();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(1, pageCount);
        requestLayout();
    }

    /**
     * Reads the laid-out width, so it returns 0 before the first layout.
     */
    public int getViewChildWidth() {
        return getWidth() / rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child gets exactly one cell: width / rowCount by height / rowCount, whatever the
        // child asks for.
        int childWidth = MeasureSpec.makeMeasureSpec(width / rowCount, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height / rowCount, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childWidth = width / rowCount;
        int childHeight = (b - t) / rowCount;
        int perPage = rowCount * rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / perPage;
            // Children on pages from pageCount onward get zero size at the origin.
            if (page >= pageCount) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int position = i % perPage;
            // With rowCount 2, perPage is 4. Child 5 falls on page 1 at position 1, so left =
            // width + childWidth and top = 0.
            int left = page * width + (position % rowCount) * childWidth;
            int top = (position / rowCount) * childHeight;
            child.layout(left, top, left + childWidth, top + childHeight);
        }
    }
}
