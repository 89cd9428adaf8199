package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

//视频相关业务所用类
public class Pub {
    /**
     * Created by showLoading for the Activity it is given and reused while that Activity is
     * passed; hideLoading drops it.
     */
    private static ProgressDialog mProgress = null;
    private static DNProgressDialog mProDialog = null;

    public Pub() {
    }

    //显示滚动条
    public static void showLoading(Activity appActivity, String sMsg, Boolean bCancel) {
        if (Pub.mProgress == null || Pub.mProgress.getOwnerActivity() != appActivity) {
            Pub.mProgress = new ProgressDialog(appActivity);
            Pub.mProgress.setOwnerActivity(appActivity);
        }
        mProgress.setMessage(sMsg);
        mProgress.setCancelable(bCancel);
        mProgress.show();
    }

    //隐藏滚动条
    public static void hideLoading() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Closing runs before create, so it acts on whatever was open before this call.
     */
    public static void showTimeLoading(Activity appActivity, boolean bCancel, String sMsg, long lTime, DNIProgressDlgTimeOutListener listener) {
        hideTimeLoading();
        mProDialog = DNProgressDialog.create(appActivity, bCancel, lTime, listener);
        mProDialog.setMessage(sMsg);
        mProDialog.show();
    }

    public static void hideTimeLoading() {
        DNProgressDialog.close();
    }

    /**
     * Formats a millisecond count as hh:mm:ss, so 125000 gives 00:02:05 and 3725000 gives
     * 01:02:05; minutes and seconds are taken in UTC.
     */
    public static String getTime(int i) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date curDate = new Date(i);
        return String.format(Locale.US, "%02d:", i / 3600000) + formatter.format(curDate);
    }

    /**
     * With both flags false, scaled margins get no range offset and the bottom margin is left
     * alone.
     */
    public static void setLayoutObject(View view) {
        setLayoutObject(view, false, false);
    }

    /***
     * Scales and offsets the view's RelativeLayout parameters to the current screen.
     *
     * @param view
     */
    public static void setLayoutObject(View view, boolean bFlagChangeTopandLeft, boolean bFlagChangeBottom) {
        RelativeLayout.LayoutParams paramOld = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] iarrRule = paramOld.getRules();

        // A margin is rewritten only when no rule below anchors that edge, since an anchored edge
        // takes its position from the rule.
        boolean bFlagTop = true, bFlagLeft = true, bFlagWidth = true, bFlagHeight = true;
        if (iarrRule[0] != 0) bFlagLeft = false;    //if LEFT_OF is set, therefore  not change left
        if (iarrRule[1] != 0) bFlagLeft = false;    //if RIGHT_OF is set, therefore  not change left
        if (iarrRule[2] != 0) bFlagTop = false;        //if ABOVE is set, therefore  not change top
        if (iarrRule[3] != 0) bFlagTop = false;        //if BELOW is set, therefore  not change top
        if (iarrRule[4] != 0) bFlagTop = false;        //if ALIGN_BASELINE is set, therefore  not change top
        if (iarrRule[5] != 0) bFlagLeft = false;    //if ALIGN_LEFT is set, therefore  not change left
        if (iarrRule[6] != 0) bFlagTop = false;        //if ALIGN_TOP is set, therefore  not change top
        if (iarrRule[7] != 0) bFlagLeft = false;    //if ALIGN_RIGHT is set, therefore  not change left
        if (iarrRule[8] != 0) bFlagTop = false;        //if ALIGN_BOTTOM is set, therefore  not change top
        if (iarrRule[9] != 0) bFlagLeft = false;    //if ALIGN_PARENT_LEFT is true, therefore  not change left
        if (iarrRule[10] != 0) bFlagTop = false;    //if ALIGN_PARENT_TOP is true, therefore  not change top
        if (iarrRule[11] != 0) bFlagLeft = false;    //if ALIGN_PARENT_RIGHT is true, therefore  not change left
        if (iarrRule[12] != 0) bFlagTop = false;        //if ALIGN_PARENT_BOTTOM is true, therefore  not change top
        if (iarrRule[13] != 0) {                        //if CENTER_IN_PARENT is true, therefore  not change top AND left
            bFlagLeft = false;
            bFlagTop = false;
        }
        if (iarrRule[14] != 0) bFlagLeft = false;    //if CENTER_HORIZONTAL is true, therefore  not change left
        if (iarrRule[15] != 0) bFlagTop = false;    //if CENTER_VERTICAL is true, therefore  not change top

        // So a view with no margin never picks up the range offset.
        if (paramOld.leftMargin == 0) bFlagLeft = false;//if leftMargin is 0, therefore not change
        if (paramOld.topMargin == 0) bFlagTop = false;    //if topMargin is 0, therefore not change

        if (CurrentVideoFragment.mbSpecialDev) {
            // Example: width 100 with mfDM 1.5 becomes 150; leftMargin 20 with mRangeLeft 30
            // becomes 60.
            int iNewWidth = Math.round((paramOld.width * CurrentVideoFragment.mfDM));
            int iNewHeight = Math.round((paramOld.height * CurrentVideoFragment.mfDM));
            int iNewLeft = (int) ((paramOld.leftMargin * CurrentVideoFragment.mfDM) + (CurrentVideoFragment.mRangeLeft));
            int iNewTop = (int) ((paramOld.topMargin * CurrentVideoFragment.mfDM) + (CurrentVideoFragment.mRangeTop));
            if (bFlagChangeTopandLeft == false) {
                iNewLeft = (int) ((paramOld.leftMargin * CurrentVideoFragment.mfDM));
                iNewTop = (int) ((paramOld.topMargin * CurrentVideoFragment.mfDM));
            }

            // Marquee text keeps its height. Text size is scaled by half of mfDM, so mfDM 2.0
            // leaves it unchanged and 3.0 multiplies it by 1.5.
            if (view instanceof AlwaysMarqueeTextView) {
                bFlagHeight = false;
                ((AlwaysMarqueeTextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((AlwaysMarqueeTextView) view).getTextSize() * (CurrentVideoFragment.mfDM / 2.0f));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * (CurrentVideoFragment.mfDM / 2.0f));
            }

            // A WRAP_CONTENT width becomes a fixed estimate. An ImageView with no drawable keeps
            // WRAP_CONTENT. Five characters at text size 20 give 5 × 21 = 105.
            if (paramOld.width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                if (view instanceof ImageView) {
                    iNewWidth = (((ImageView) view).getDrawable() == null) ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int) (((ImageView) view).getDrawable().getMinimumWidth() * CurrentVideoFragment.mfDM);
                } else if (view instanceof TextView) {
                    float fUnitX = 1.0f + ((TextView) view).getTextSize();//1 dip space
                    iNewWidth = (int) (((TextView) view).getText().length() * fUnitX);
                }
            }
            // A width of -9000 is turned into WRAP_CONTENT after the estimates above.
            if (paramOld.width == -9000) {
                iNewWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            if (paramOld.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                if (view instanceof ImageView) {
                    iNewHeight = (((ImageView) view).getDrawable() == null) ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int) (((ImageView) view).getDrawable().getMinimumHeight() * CurrentVideoFragment.mfDM);
                } else if (view instanceof TextView) {
                    int iUnitY = (int) (((TextView) view).getTextSize() + 10.0f);
                    int iUnitY_Except = (int) (((TextView) view).getTextSize() + 6.0f);
                    // Each row is text size plus 6. Every newline counts, including a trailing
                    // one, so "a\nb\nc" at size 20 gives 26 × 3 = 78.
                    if (((TextView) view).getText().toString().indexOf("\n") >= 0) {
                        // count the lines of the text
                        int iRow = 1;
                        boolean iIsSearch = true;
                        String sStr = ((TextView) view).getText().toString();
                        do {
                            if (sStr.indexOf("\n") >= 0) {
                                iRow += 1;
                                if (sStr.indexOf("\n") >= sStr.length() - 1) {//end
                                    iIsSearch = false;
                                } else {
                                    sStr = sStr.substring(sStr.indexOf("\n") + 1);
                                }
                            } else {//not found "\n"
                                iIsSearch = false;
                            }

                        } while (iIsSearch);
                        iUnitY_Except = iUnitY_Except * iRow;
                    }

                    iNewHeight = iUnitY_Except;
                }
            }
            // MATCH_PARENT sizes are kept, so the estimates never replace them.
            if (paramOld.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                bFlagWidth = false;
            }
            if (paramOld.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
                bFlagHeight = false;
            }

            if (bFlagTop == true) paramOld.topMargin = iNewTop;
            if (bFlagLeft == true) paramOld.leftMargin = iNewLeft;
            if (bFlagWidth == true) paramOld.width = iNewWidth;
            if (bFlagHeight == true) paramOld.height = iNewHeight;

            if (bFlagChangeBottom == true) {
                // The bottom margin is scaled and shifted by mRangeTop, the same offset the top
                // uses.
                iNewTop = (int) ((paramOld.bottomMargin * CurrentVideoFragment.mfDM) + (CurrentVideoFragment.mRangeTop));
                paramOld.bottomMargin = iNewTop;
            }
        } else {
            // Without mbSpecialDev only the range offset is added; width, height and text size
            // stay unscaled.
            int iNewLeft = paramOld.leftMargin + CurrentVideoFragment.mRangeLeft;
            int iNewTop = paramOld.topMargin + CurrentVideoFragment.mRangeTop;
            if (bFlagChangeTopandLeft == false) {
                iNewLeft = paramOld.leftMargin;
                iNewTop = paramOld.topMargin;
            }
            if (paramOld.leftMargin == 0) iNewLeft = 0;
            if (paramOld.topMargin == 0) iNewTop = 0;

            if (bFlagTop == true) paramOld.topMargin = iNewTop;
            if (bFlagLeft == true) paramOld.leftMargin = iNewLeft;
        }

        // The params object is changed in place, so calling this twice on one view applies scale
        // and offset twice.
        view.setLayoutParams(paramOld);
    }

    /**
     * Always returns -1.
     *
     * @param iRid
     * @return
     */
    public static int getViewID(int iRid) {
        return (-1);
    }

    public static void removeViewByRID(int iRid) {
    }
}
