/*
 * A ScrollView that makes a header view swell and then shrink back when a fling heading toward the
 * top hits scroll position 0. fling stores the fling velocity and, the first time, caches the
 * header's measured size as the base size. onScrollChanged watches for the top and starts
 * replyImage1, which grows the header and then hands off to replyImage to shrink it back. Both
 * animations resize the header through setZoom. home_layout_head must be assigned before the first
 * fling, since fling and setZoom read it directly.
 */
package com.ixleria.english.donutabc.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixleria.english.donutabc.util.Debug;

@SuppressLint("NewApi")
public class HeadAndEndHuitanScrollView extends ScrollView {
    private static final String TAG = HeadAndEndHuitanScrollView.class.getName();
public View home_layout_head;
    /**
     * Base header size, captured once from measurement and reused as the zero point of every zoom.
     */
    private int dropZoomViewWidth;
    private int dropZoomViewHeight;
    private float mFirstPosition = 0;
    private Boolean mScaling = false;
    private static final int MAX_SCROLL_HEIGHT=200;
    Context mContext;
    int velocityY ;

    public HeadAndEndHuitanScrollView(Context context) {
        super(context);
        init();
    }

    public HeadAndEndHuitanScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HeadAndEndHuitanScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set while replyImage1 is starting an animation, so the same top arrival does not start two.
     */
    boolean ishuitan=false;

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // Caches the size only while it is still unknown (zero), so a header already enlarged by a
        // zoom is not taken as the new base.
        if (dropZoomViewWidth <= 0 || dropZoomViewHeight <= 0) {
            dropZoomViewWidth = home_layout_head.getMeasuredWidth();
            dropZoomViewHeight = home_layout_head.getMeasuredHeight();
        }
        Debug.printline("fling   velecityY:"+velocityY);
       // The parameter shadows the field, so the velocity is stored explicitly for onScrollChanged
       // and replyImage1 to read.
       this.velocityY=velocityY;

    }
    /**
     * 滚动回调函数
     *
     * @param l
     *            x轴发生的滚动距离
     * @param t
     *            y轴发生的滚动距离
     * @param oldl
     *            以前X轴的位置
     * @param oldt
     *            以前Y轴的位置
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Debug.printline("l:"+l+"t:"+t+"00  l::"+oldl+"oldt:"+oldt);

        // Only reaching the very top matters; a negative velocity means the fling was heading
        // toward it.
        if(getScrollY() == 0){
            Debug.printline("00  l:"+l+"t:"+t+"oldl:"+oldl+"oldt:"+oldt);
            if(velocityY<0&&!ishuitan) {
                ishuitan=true;

                    replyImage1();
            }
            return;

        }
        return;
    }

    public void replyImage1(){
        final float distance;
        int beishu;
        // Faster flings use a smaller divisor and so a bigger bulge. For example, width 1000 and
        // velocity -6000 give divisor 6, distance 1000/6 = 166 (integer division) and a duration
        // of about 116 ms.
        if(velocityY < -10000){
            beishu=4;
        }else if(velocityY  < -5000){
            beishu=6;
        }else if(velocityY<-2000){
            beishu=7;
        }else{
            beishu=8;
        }

        distance = dropZoomViewWidth /beishu;
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f)
                .setDuration((long) (distance*0.7));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(distance * (cVal));
                Debug.printline("cVal:"+cVal);
                // The last frame reports exactly 1, which chains the shrink-back animation.
                if(cVal==1){
                    replyImage();
                }
            }
        });
        anim.start();
        // Cleared right after start rather than when the animation ends, so a later arrival at the
        // top can trigger again.
        ishuitan=false;
    }
    public void replyImage() {
        // Extra width that the header currently has over its cached base. This animation runs the
        // zoom from that amount back down to 0.
        final float distance = home_layout_head.getMeasuredWidth() - dropZoomViewWidth;
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f)
                .setDuration((long) (distance*0.7));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(distance - distance * (cVal));
            }
        });
        anim.start();
    }

    public void setZoom(float s) {
        // No-op until fling has cached a base size.
        if (dropZoomViewHeight <= 0 || dropZoomViewWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = home_layout_head.getLayoutParams();
        lp.width = (int) (dropZoomViewWidth + s);
        // Height scales by the same ratio as width to keep the aspect. For example, base 1000x400
        // with s = 166 gives 1166x466.
        lp.height = (int) (dropZoomViewHeight * (((float) dropZoomViewWidth + s) / dropZoomViewWidth));
        home_layout_head.setLayoutParams(lp);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new touch ends any earlier fling, so its speed no longer applies.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityY = 0;
        }
        return super.dispatchTouchEvent(ev);
    }
    private void init(){
        // Removes the fading shadow at the scroll edges.
        setFadingEdgeLength(0);
    }


}
