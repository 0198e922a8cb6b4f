/*
 * Builds a horizontal selector of three plain text views, each taking an equal share of the width.
 * A tap stores the tapped position, recolours every child so only that one is filled, and then
 * reports the position to the listener, if one is set.
 */
package com.control.oil.view.SegmentView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 检索方式的分段选择：车牌号、企业名称、终端号，点击的序号（0、1、2）交给监听器
 */
public class SegmentControl extends LinearLayout {
    private static final String[] SEGMENTS = {"车牌号", "企业名称", "终端号"};

    private OnSegmentControlClickListener listener;
    private int selectedIndex = 0;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < SEGMENTS.length; i++) {
            // Copied into a final local so each click handler keeps its own position rather than
            // the loop variable.
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(SEGMENTS[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(0, 16, 0, 16);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    highlight();
                    if (listener != null) {
                        listener.onSegmentControlClick(index);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs once all children exist, so the first segment starts out filled before any tap.
        highlight();
    }

    private void highlight() {
        // Every child is assumed to be one of the TextViews added in the constructor, or the cast
        // fails.
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == selectedIndex ? Color.rgb(0x33, 0x99, 0xFF) : Color.WHITE);
            segment.setTextColor(i == selectedIndex ? Color.WHITE : Color.rgb(0x33, 0x99, 0xFF));
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
