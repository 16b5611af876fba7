/*
 * Keeps its content square: the layout takes the largest 1:1 size that fits the sizes in both
 * measure specs and forces both dimensions to exactly that before measuring its children.
 */
package com.sybelor.rehabcoach.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class FrameLayoutOneOne : FrameLayout {
    private var mAspectRatioWidth: Int = 0
    private var mAspectRatioHeight: Int = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Fixes the ratio at 1:1 whichever constructor ran; attrs is not read.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        mAspectRatioHeight = 1
        mAspectRatioWidth = 1
    }

    /**
     * Fits by width unless the resulting height exceeds the available height. Example: 1080×800
     * gives target height 1080 > 800, so 800×800; 600×1000 gives 600×600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = MeasureSpec.getSize(heightMeasureSpec)
        val targetHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth
        val width: Int
        val height: Int
        if (targetHeight > originalHeight) {
            height = originalHeight
            width = height * mAspectRatioWidth / mAspectRatioHeight
        } else {
            width = originalWidth
            height = targetHeight
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

}
