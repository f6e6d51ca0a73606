/*
 * Builds a row from an inflated layout with an optional icon, a title, a value text and an arrow,
 * configured from XML attributes when the view is created. Callers then fill the value with
 * setValue and may switch the arrow with setArrowDirection.
 */
package alnovio.com.alnovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import alnovio.com.alnovio.R;

public class SelfItem extends FrameLayout {

    private View m_root;
    private ImageView m_icon;
    private ImageView m_arrow;
    private TextView m_title;
    private TextView m_value;

    public SelfItem(Context context) {
        super(context);
        m_root = null;

        // With no attribute set, the styled attributes yield only defaults: no icon, no title
        // text, and a visible arrow.
        init(context, null, 0);
    }

    public SelfItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SelfItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        m_root = LayoutInflater.from(context).inflate(R.layout.item_self, null);
        m_icon = (ImageView) m_root.findViewById(R.id.self_item_icon);
        m_arrow = (ImageView) m_root.findViewById(R.id.self_item_arrow);
        m_title = (TextView) m_root.findViewById(R.id.self_item_title);
        m_value = (TextView) m_root.findViewById(R.id.self_item_value);

        // defStyle is passed as the default style attribute, so these values can also come from
        // the theme.
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.SelfItem, defStyle, 0);
        // A missing icon yields -1, which hides it. The arrow is shown by default.
        int iconRes = ar.getResourceId(R.styleable.SelfItem_selfIcon, -1);
        String title = ar.getString(R.styleable.SelfItem_selfTitle);
        Boolean showArrow = ar.getBoolean(R.styleable.SelfItem_selfWithArrow, true);
        // Recycled as soon as the three values are read, because a TypedArray must not be used
        // after recycle.
        ar.recycle();

        if (iconRes >= 0) {
            m_icon.setVisibility(VISIBLE);
            m_icon.setImageResource(iconRes);
        } else {
            m_icon.setVisibility(GONE);
        }
        m_title.setText(title);
        m_arrow.setVisibility(showArrow ? VISIBLE : GONE);

        addView(m_root);
    }

    public void setValue(String val) {
        // Null or empty input shows the profile_none string instead of a blank value.
        if (val != null && !val.isEmpty()) {
            m_value.setText(val);
        } else {
            m_value.setText(R.string.profile_none);
        }
    }

    public void setArrowDirection(String direction) {
        // direction must be non-null. Any value other than down, in any letter case, selects the
        // right-pointing arrow.
        if (direction.equalsIgnoreCase("down")) {
            m_arrow.setImageResource(R.drawable.icon_arrow_down);
        } else {
            m_arrow.setImageResource(R.drawable.icon_arrow_right);
        }
    }
}
