// Stand-in for zhy's PercentLinearLayout: a LinearLayout whose children may be sized by
// percent attributes (see PercentLayoutHelper for the attribute names and values).
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PercentLayoutHelper.adjustChildren(this, widthMeasureSpec, heightMeasureSpec);
        // Unlike zhy's layout, the computed sizes overwrite the child's layout params for good,
        // since nothing restores them after layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams
            implements PercentLayoutHelper.PercentParams {
        private final PercentLayoutHelper.Info info;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            info = PercentLayoutHelper.read(attrs);
        }

        @Override
        public PercentLayoutHelper.Info getPercentInfo() {
            return info;
        }
    }
}
