// A stand-in for FastScroller (com.l4digital.fastscroll), a fast-scroll view which no registry
// serves. A thin handle along the right edge of a RecyclerView: dragging it scrolls the list to the
// same proportion of its items, and a bubble shows the adapter's section text (SectionIndexer)
// while the handle is held.
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {

    /**
     * Implemented by an adapter that labels its positions, e.g. with the first letter of a name.
     */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    private RecyclerView recyclerView;
    private TextView bubbleView;
    private View handleView;
    private int viewHeight;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!handleView.isSelected()) {
                setViewPositions(getScrollProportion(recyclerView) * viewHeight);
            }
        }
    };

    public FastScroller(Context context) {
        super(context);
        layout(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layout(context);
    }

    private void layout(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubbleView = new TextView(context);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        bubbleView.setBackground(new ColorDrawable(Color.DKGRAY));
        bubbleView.setMinWidth(dp(48));
        bubbleView.setMinHeight(dp(48));
        bubbleView.setVisibility(GONE);
        addView(bubbleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handleView = new View(context);
        handleView.setBackground(new ColorDrawable(Color.GRAY));
        LayoutParams handleParams = new LayoutParams(dp(8), dp(48));
        handleParams.leftMargin = dp(8);
        handleParams.rightMargin = dp(4);
        addView(handleView, handleParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detachRecyclerView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag.
                if (event.getX() < handleView.getX() - handleView.getPaddingLeft()) {
                    return false;
                }
                handleView.setSelected(true);
                if (recyclerView != null && recyclerView.getAdapter() instanceof SectionIndexer) {
                    bubbleView.setVisibility(VISIBLE);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                setViewPositions(y);
                setRecyclerViewPosition(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleView.setSelected(false);
                bubbleView.setVisibility(GONE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || viewHeight == 0) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(1f, y / viewHeight));
        int position = Math.max(0, Math.min(itemCount - 1, (int) (proportion * itemCount)));
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().scrollToPosition(position);
        }
        if (recyclerView.getAdapter() instanceof SectionIndexer) {
            bubbleView.setText(((SectionIndexer) recyclerView.getAdapter()).getSectionText(position));
        }
    }

    private void setViewPositions(float y) {
        int handleHeight = handleView.getHeight();
        int bubbleHeight = bubbleView.getHeight();
        float handleY = Math.max(0, Math.min(viewHeight - handleHeight, y - handleHeight / 2f));
        float bubbleY = Math.max(0, Math.min(viewHeight - bubbleHeight, y - bubbleHeight));
        handleView.setY(handleY);
        bubbleView.setY(bubbleY);
    }

    private static float getScrollProportion(RecyclerView recyclerView) {
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : (float) offset / range;
    }
}
