package com.norralix.innova2019.CustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture fitted to the view and lets the user zoom it with two fingers
 * or a double tap and pan it with one finger while zoomed. The zoom is relative to the fitted
 * picture: 1 is the fitted size, and it stays between MIN_ZOOM and MAX_ZOOM.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    private final float[] m = new float[9];

    /** Current zoom relative to the fitted picture. */
    private float normalizedScale = 1f;
    /** Zoom asked for before the view had a size; applied on the next layout. */
    private float pendingZoom = -1f;

    private int viewWidth, viewHeight;
    private float fitScale = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private final PointF last = new PointF();
    private boolean dragging = false;
    private OnClickListener clickListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(TouchImageView.this);
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = normalizedScale == MIN_ZOOM ? DOUBLE_TAP_ZOOM : MIN_ZOOM;
                scaleImage(target / normalizedScale, e.getX(), e.getY());
                return true;
            }
        });
        setOnTouchListener(new TouchListener());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /**
     * Puts the picture back at its fitted, centred size, then applies any zoom that was asked for
     * before the view was measured.
     */
    private void fitImage() {
        // The ImageView constructor can set a drawable before this class's fields exist.
        if (matrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        fitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
        matrix.reset();
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((viewWidth - dw * fitScale) / 2f, (viewHeight - dh * fitScale) / 2f);
        normalizedScale = 1f;
        setImageMatrix(matrix);
        if (pendingZoom > 0) {
            float zoom = pendingZoom;
            pendingZoom = -1f;
            setZoom(zoom);
        }
    }

    private void scaleImage(float factor, float focusX, float focusY) {
        float target = normalizedScale * factor;
        if (target > MAX_ZOOM) {
            factor = MAX_ZOOM / normalizedScale;
            target = MAX_ZOOM;
        } else if (target < MIN_ZOOM) {
            factor = MIN_ZOOM / normalizedScale;
            target = MIN_ZOOM;
        }
        normalizedScale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(matrix);
    }

    /**
     * Keeps the picture inside the view: a side smaller than the view is centred, a larger one
     * cannot be dragged past its edges.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        float imageWidth = drawable.getIntrinsicWidth() * m[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * m[Matrix.MSCALE_Y];
        float fixX = fixTrans(transX, viewWidth, imageWidth);
        float fixY = fixTrans(transY, viewHeight, imageHeight);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        float minTrans = viewSize - contentSize;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }

    /**
     * Sets the zoom relative to the fitted picture, centred on the view; values outside
     * MIN_ZOOM..MAX_ZOOM are clamped, so 0 shows the whole picture again.
     */
    public void setZoom(float scale) {
        if (viewWidth == 0 || viewHeight == 0 || getDrawable() == null) {
            pendingZoom = scale;
            return;
        }
        float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        scaleImage(target / normalizedScale, viewWidth / 2f, viewHeight / 2f);
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public boolean isZoomed() {
        return normalizedScale != 1f;
    }

    /**
     * True while the zoomed picture can still move in the given horizontal direction, so a
     * surrounding pager leaves the drag to this view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * m[Matrix.MSCALE_X];
        if (imageWidth < viewWidth) {
            return false;
        } else if (x >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(x) + viewWidth + 1 >= imageWidth && direction > 0) {
            return false;
        }
        return true;
    }

    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(curr);
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(curr.x - last.x, curr.y - last.y);
                        fixTranslation();
                        last.set(curr.x, curr.y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
                default:
                    break;
            }
            setImageMatrix(matrix);
            return true;
        }
    }
}
