/*
 * A custom LinearLayout that shows an empty state: an image and two text views, inflated from a
 * layout resource. The image is tinted with the color stored in preferences. An image and texts
 * given as XML attributes are applied at creation. All three constructors call init, which must
 * run before any setter because the setters use the view references init assigns.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyPage extends LinearLayout {

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;

    public EmptyPage(Context context) {
        super(context);
        init(null, 0, context);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public EmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {
        // Load control XML
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.empty_page, this);

        imageView = ((ImageView) findViewById(R.id.imageEmpty));
        // PreferencesNorralix.getColor falls back to a built-in default when no valid color is
        // stored, so the tint is always set.
        imageView.setColorFilter(PreferencesNorralix.getColor(context));

        textView1 = ((TextView) findViewById(R.id.textEmpty1));
        textView2 = ((TextView) findViewById(R.id.textEmpty2));

        // attrs is null when the one-argument constructor is used; attributes that are absent read
        // as null and leave the views as inflated.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.EmptyPage, defStyle, 0);

        Drawable drawable = a.getDrawable(
                R.styleable.EmptyPage_imageEmpty);
        if (drawable != null) {
            setImg(drawable);
        }

        String str = a.getString(R.styleable.EmptyPage_text1);
        if (str != null) {
            setTextView1(str);
        }

        str = a.getString(R.styleable.EmptyPage_text2);
        if (str != null) {
            setTextView2(str);
        }

        // The TypedArray is released only after the last read, since it must not be used once
        // recycled.
        a.recycle();
    }

    /**
     * Each setter follows the new content with a redraw and a layout request, so a size change
     * from the new content takes effect.
     */
    public void setImg(Drawable img) {
        imageView.setImageDrawable(img);
        invalidate();
        requestLayout();
    }

    public void setTextView1(String text) {
        textView1.setText(text);
        invalidate();
        requestLayout();
    }

    public void setTextView2(String text) {
        textView2.setText(text);
        invalidate();
        requestLayout();
    }
}
