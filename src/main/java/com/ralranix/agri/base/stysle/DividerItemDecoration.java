/*
 * Draws thin separators between RecyclerView items. getItemOffsets reserves a strip of mItemSize
 * pixels below each item (vertical) or to its right (horizontal), and onDraw fills that strip for
 * each attached child in the configured colour. The strip size and the left inset used by vertical
 * dividers come from dimension resources read in the constructor.
 */
package com.ralranix.agri.base.stysle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xa.xdk.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation = LinearLayoutManager.VERTICAL;
    private int mItemSize = 1;
    private int mColor;
    /**
     * Left inset for vertical dividers only; horizontal dividers span the full padded height.
     */
    private int padding16Size = 0;
    private Paint mPaint;
    /**
     * When false, the last attached child gets no divider, though getItemOffsets still reserves
     * its strip.
     */
    private boolean canDrawLast = false;

    public DividerItemDecoration(Context context, int orientation, int color, boolean canDrawLast) {
        mOrientation = orientation;
        mColor = color;
        // Any other orientation is rejected, so the else branches in onDraw and getItemOffsets
        // always mean horizontal.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL please.");
        }
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.base_dimen_item_divider_0_5);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        this.canDrawLast = canDrawLast;
        padding16Size = context.getResources().getDimensionPixelSize(R.dimen.base_dimen_margin_3);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent,state);
        } else {
            drawHorizontal(c, parent,state);
        }
    }

    public void setCanDrawLast(boolean canDrawLast) {
        this.canDrawLast = canDrawLast;
    }

    private void drawVertical(Canvas c, RecyclerView parent,  RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + padding16Size;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        // Skips the last attached child when canDrawLast is false; with no children this is -1 and
        // the loop does not run.
        int sz = canDrawLast ? childSize : childSize - 1;
        for (int i = 0; i < sz; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin and fills the mItemSize gap
            // that getItemOffsets added there.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mItemSize;
            mPaint.setColor(mColor);
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent,  RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        int sz = canDrawLast ? childSize : childSize - 1;
        for (int i = 0; i < sz; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case: the strip begins after the right margin and runs the
            // parent's padded height.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }

}
