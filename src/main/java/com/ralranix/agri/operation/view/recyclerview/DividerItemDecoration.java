/*
 * Draws a solid line of one colour between the rows or columns of a LinearLayoutManager list.
 * getItemOffsets makes a gap after every item, and onDraw fills that gap with a rectangle, except
 * after the last child shown.
 */
package com.ralranix.agri.operation.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be LinearLayoutManager.VERTICAL or HORIZONTAL; the constructor enforces this.
     */
    private int mOrientation = LinearLayoutManager.VERTICAL;
    /**
     * Starts as 1 dp and is changed to pixels in the constructor.
     */
    private int mItemSize = 1;
    private int mColor;
    // 用于绘制间隔样式
    private Paint mPaint;

    /**
     * Throws IllegalArgumentException for any other orientation value, before the paint is
     * created.
     */
    public DividerItemDecoration(Context context, int orientation, int color) {
        mOrientation = orientation;
        mColor = color;
        if (mOrientation != LinearLayoutManager.VERTICAL && mOrientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL please.");
        } else {
            // 转换dp值,获取Item间隔尺寸
            mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemSize, context.getResources().getDisplayMetrics());
            // 创建画笔
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mColor);
            // 填充绘制样式
            mPaint.setStyle(Paint.Style.FILL);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The orientation is fixed in the constructor, so each call takes the same branch.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //    垂直绘制
    private void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        // Horizontal lines span the list's width inside its left and right padding.
        final int left = recyclerView.getPaddingLeft();
        final int right = recyclerView.getMeasuredWidth() - recyclerView.getPaddingRight();
        // This counts only the children currently laid out, so the line left out is the one after
        // the last visible child, not the last adapter item.
        final int childSize = recyclerView.getChildCount();

        // 开始绘制分割线
        for (int i = 0; i < childSize-1; i++) {
            // 获取子view
            final View child = recyclerView.getChildAt(i);
            // 获取子view间隔
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 设置上下左右边界
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mItemSize;

            mPaint.setColor(mColor);
            // 绘制矩形空间
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    //    水平绘制
    private void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
        // Vertical lines span the list's height inside its top and bottom padding.
        final int top = recyclerView.getPaddingTop();
        final int bottom = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();
        final int childSize = recyclerView.getChildCount();

        // 开始绘制分割线
        for (int i = 0; i < childSize-1; i++) {
            // 获取子view
            final View child = recyclerView.getChildAt(i);
            // 获取子view间隔
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 设置上下左右边界
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + mItemSize;
            // 绘制矩形空间
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

    }

    /**
     * Every item, the last one included, gets mItemSize pixels of space after it, below for
     * VERTICAL and to the right for HORIZONTAL.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 判断方向,设置Item绘制偏移
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
