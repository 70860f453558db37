/*
 * expandGroupWithAnimation marks the group in the adapter before expanding it; when the list then
 * builds that group's child rows, getChildView fades each one in and clears the mark at the last
 * row. The mark is the only state the view and adapter share, and collapsing happens at once.
 */
package com.obneza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open with a short fade-in of their child rows. Its adapters
 * extend AnimatedExpandableListAdapter and give their rows through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves this null, and expandGroupWithAnimation then expands without a
        // fade.
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            // Set before expandGroup so the child views built for this expansion already see it.
            adapter.animatedGroup = groupPos;
        }
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * -1 means no group is waiting to fade in.
         */
        private int animatedGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == animatedGroup) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                view.startAnimation(fadeIn);
                if (isLastChild) {
                    // Cleared only at the last row, so later rebinding, e.g. on scroll, shows the
                    // rows without a fade; until that row is built, the group's rows fade each
                    // time they are bound.
                    animatedGroup = -1;
                }
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
