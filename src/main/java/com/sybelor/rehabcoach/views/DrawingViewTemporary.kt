/*
 * Lets the user drag out a single arrow line, rectangle or circle on a transparent overlay and
 * hands the result to a listener when the finger lifts. Each touch first reads the current mode
 * from the hosting DrawingActivity, then routes the event to the matching handler. ACTION_DOWN
 * records the start point, every ACTION_MOVE wipes the offscreen bitmap and redraws one preview
 * shape into it through mCanvas, and ACTION_UP reports the bitmap and wipes it again.
 * onSizeChanged or draw must supply mBitmap and mCanvas before onDraw or any preview runs, since
 * both are dereferenced with !!.
 */
package com.sybelor.rehabcoach.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.activities.drawing.DrawingActivity
import kotlin.math.roundToInt

class DrawingViewTemporary : View {

    // drawing path
    private var mPath: Path? = null
    private var circlePath: Path? = null

    // drawing and canvas paint
    private var mBitmapPaint: Paint? = null
    private var circlePaint: Paint? = null
    private var mPaint: Paint? = null

    // drawing bitmap
    private var mBitmap: Bitmap? = null

    // canvas for drawing
    private var mCanvas: Canvas? = null

    // initial color int
    private var strokeColor: Int = 0

    // context reference
    private var mContext: Context? = null

    private var mX: Float = 0f
    private var mY: Float = 0f
    /**
     * Arrowhead size in whole pixels, set in the listener constructor from 3dp, or 7dp on large
     * screens; at 320 dpi that is 3 × 2 = 6 px.
     */
    private var ARROWHEAD_LENGTH: Int = 0
    private var startPoint: PointF? = null
    private var endPoint: PointF? = null
    private var isDrawing: Boolean = false
    var bitmapWidth: Int = 0
    var bitmapHeight: Int = 0
    private var isDrawable: Boolean = true

    // listener
    private var mListener: OnDrawEventListener? = null

    // drawing mode
    private var mDrawType: DrawingViewMaster.DrawMode? = null

    fun setDrawable(newDrawable: Boolean) {
        this.isDrawable = newDrawable
    }

    fun setColor(newColor: Int) {
        strokeColor = newColor
    }

    constructor(c: Context) : super(c)

    /**
     * Only this constructor sets up the listener, paths, paints, stroke colour and arrowhead
     * length; the one-argument constructor leaves them null.
     */
    constructor(c: Context, listener: OnDrawEventListener) : super(c) {

        mContext = c
        mListener = listener
        val sideLength = if (c.resources.getBoolean(R.bool.large_screen)) 7 else 3
        ARROWHEAD_LENGTH = convertDpToPixel(sideLength.toFloat()).roundToInt()

        mPath = Path()
        mBitmapPaint = Paint(Paint.DITHER_FLAG)
        isDrawingCacheEnabled = true
        strokeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        circlePaint = Paint()
        circlePath = Path()
        circlePaint!!.isAntiAlias = true
        circlePaint!!.color = Color.BLUE
        circlePaint!!.style = Paint.Style.STROKE
        circlePaint!!.strokeJoin = Paint.Join.MITER
        circlePaint!!.strokeWidth = 4f
        // mPaint is rebuilt by each preview call, so this initial paint only matters for the empty
        // path drawn before the first preview.
        setPencilPaint()
    }

    private fun setPencilPaint() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.isDither = true
        mPaint!!.color = strokeColor
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeJoin = Paint.Join.ROUND
        mPaint!!.strokeCap = Paint.Cap.ROUND
        val strokeWidth = if (context.resources.getBoolean(R.bool.large_screen)) 4 else 2
        mPaint?.strokeWidth = convertDpToPixel(strokeWidth.toFloat())
    }

    /**
     * Builds a fresh round-capped stroke paint from the current strokeColor, so a setColor call
     * shows up at the next preview; width is 2dp, or 4dp on large screens, rounded to whole
     * pixels.
     */
    private fun setArrowLinePaint() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.isDither = true
        mPaint!!.color = strokeColor
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeJoin = Paint.Join.ROUND
        mPaint!!.strokeCap = Paint.Cap.ROUND
        val strokeWidth = if (context.resources.getBoolean(R.bool.large_screen)) 4 else 2
        mPaint?.strokeWidth = convertDpToPixel(strokeWidth.toFloat())
    }

    /**
     * Marks the view drawable for any mode other than pencil and eraser, including null.
     */
    fun setDrawingType(type: DrawingViewMaster.DrawMode?) {
        mDrawType = type
        setDrawable(mDrawType != DrawingViewMaster.DrawMode.DRAW_MODE_PENCIL
                && mDrawType != DrawingViewMaster.DrawMode.DRAW_MODE_ERASER)
    }

    /**
     * Allocates a fresh transparent ARGB_8888 bitmap of the new size and a canvas over it,
     * dropping whatever was drawn before. If the reported size is not positive the measured size
     * is used; if allocation still fails the exception is logged and the earlier bitmap and canvas
     * stay in place.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        try {
            var width = w
            var height = h
            if (width <= 0 || height <= 0) {
                width = measuredWidth
                height = measuredHeight
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (mBitmap != null) {
                mCanvas = Canvas(mBitmap!!)
            }
        } catch (e: Exception) {
            CrashHandler.logException(e)
        }
    }

    /**
     * Paints the offscreen bitmap first, then the live path and the circle path over it with their
     * own paints.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mBitmapPaint)
        canvas.drawPath(mPath!!, mPaint!!)
        canvas.drawPath(this.circlePath!!, circlePaint!!)
    }

    // When ACTION_DOWN
    // Store the x and y of start position and invalidate
    // When ACTION_MOVE
    // clear canvas
    // store the current state of x and y
    // invalidate
    // When ACTION_UP
    // Reset the path
    // invalidate
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Outside line, square and circle modes the event is left unconsumed; returning false on
        // ACTION_DOWN means the view receives no further events of that gesture.
        if (!isValidDrawMode()) {
            return false
        }
        val x = event.x
        val y = event.y
        when (mDrawType) {
            DrawingViewMaster.DrawMode.DRAW_MODE_LINE -> drawArrow(x, y, event)
            DrawingViewMaster.DrawMode.DRAW_MODE_SQUARE -> drawSquare(x, y, event)
            DrawingViewMaster.DrawMode.DRAW_MODE_CIRCLE -> drawCircle(x, y, event)
            else -> {}
        }
        return true
    }

    /**
     * Same DOWN/MOVE/UP cycle as drawSquare and drawArrow; MOVE and UP dereference startPoint and
     * endPoint, so a DOWN in this view must come first.
     */
    private fun drawCircle(x: Float, y: Float, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPath!!.reset()
                mPath!!.moveTo(x, y)
                mX = x
                mY = y
                startPoint = PointF(event.x, event.y)
                endPoint = PointF(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // Wiping before each preview keeps exactly one shape in the bitmap instead of a
                // trail of every intermediate size.
                clearAll()
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                previewCircle(startPoint!!, endPoint!!)
                isDrawing = true
            }
            // The last MOVE preview already sits in the bitmap, so UP only updates endPoint, drops
            // the live path and reports; a tap with no MOVE reports the bitmap without a new
            // shape.
            MotionEvent.ACTION_UP -> {
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                mPath!!.reset()
                invalidate()
                isDrawing = false
                notifyDrawEnd()
            }
        }
    }

    private fun previewCircle(startPoint: PointF, endPoint: PointF) {
        val dist = Math.sqrt(((endPoint.x - startPoint.x) * (endPoint.x - startPoint.x)
                + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y)).toDouble())

        // Drags of 30 px or less draw nothing, and since clearAll already ran the bitmap stays
        // empty; start (100,100) and end (118,124) give a distance of exactly 30 and no circle.
        if (dist <= 30) {
            return
        }

        setArrowLinePaint()
        mPath!!.reset()
        // The touch-down point is the centre and the drag distance the radius, so dragging from
        // (100,100) to (160,180) gives radius 100.
        mPath!!.addCircle(startPoint.x, startPoint.y, dist.toFloat(), Path.Direction.CCW)
        mCanvas!!.drawPath(mPath!!, mPaint!!)
        invalidate()
    }

    private fun drawSquare(x: Float, y: Float, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPath!!.reset()
                mPath!!.moveTo(x, y)
                mX = x
                mY = y
                startPoint = PointF(event.x, event.y)
                endPoint = PointF(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                clearAll()
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                previewSquare(startPoint!!, endPoint!!)
                isDrawing = true
            }
            MotionEvent.ACTION_UP -> {
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                mPath!!.reset()
                invalidate()
                isDrawing = false
                notifyDrawEnd()
            }
        }
    }

    private fun previewSquare(startPoint: PointF, endPoint: PointF) {
        val dist = Math.sqrt(((endPoint.x - startPoint.x) * (endPoint.x - startPoint.x)
                + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y)).toDouble())

        if (dist <= 30) {
            return
        }

        setArrowLinePaint()
        mPath!!.reset()
        // Traces the axis-aligned rectangle whose opposite corners are the two touch points,
        // closing back at the start; dragging from (10,10) to (50,90) visits (50,10), (50,90),
        // (10,90).
        mPath!!.moveTo(startPoint.x, startPoint.y)
        mPath!!.lineTo(endPoint.x, startPoint.y)
        mPath!!.lineTo(endPoint.x, endPoint.y)
        mPath!!.lineTo(startPoint.x, endPoint.y)
        mPath!!.lineTo(startPoint.x, startPoint.y)
        mCanvas!!.drawPath(mPath!!, mPaint!!)
        invalidate()
    }

    private fun drawArrow(x: Float, y: Float, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPath!!.reset()
                mPath!!.moveTo(x, y)
                mX = x
                mY = y
                startPoint = PointF(event.x, event.y)
                endPoint = PointF(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                clearAll()
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                previewArrowLine(startPoint!!, endPoint!!)
                isDrawing = true
            }
            MotionEvent.ACTION_UP -> {
                endPoint!!.x = event.x
                endPoint!!.y = event.y
                if (mDrawType == DrawingViewMaster.DrawMode.DRAW_MODE_LINE) {
                    mPath!!.reset()
                    invalidate()
                }
                isDrawing = false
                notifyDrawEnd()
            }
        }
    }

    private fun previewArrowLine(startPoint: PointF, endPoint: PointF) {
        val dist = Math.sqrt(((endPoint.x - startPoint.x) * (endPoint.x - startPoint.x)
                + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y)).toDouble())

        if (dist <= 30) {
            return
        }

        val dx = endPoint.x - startPoint.x
        val dy = endPoint.y - startPoint.y
        val lineLength = dist.toFloat()
        // headRatio is the arrowhead length as a fraction of the line, capped at 1 for lines no
        // longer than the arrowhead. The left and right points sit at tailRatio along the line,
        // offset sideways by plus or minus headRatio times (dy, −dx), so their midpoint lies on
        // the line at tailRatio.
        val headRatio = if (ARROWHEAD_LENGTH < lineLength) ARROWHEAD_LENGTH / lineLength else 1f
        val tailRatio = 1 - headRatio
        // corners of the arrowhead base on either side of the line
        val leftX = startPoint.x + (tailRatio * dx + headRatio * dy)
        val leftY = startPoint.y + (tailRatio * dy - headRatio * dx)
        val rightX = startPoint.x + (tailRatio * dx - headRatio * dy)
        val rightY = startPoint.y + (tailRatio * dy + headRatio * dx)

        setArrowLinePaint()
        mPath!!.reset()
        mPath!!.moveTo(startPoint.x, startPoint.y)
        // The line ends halfway between that midpoint and the touch point. With a 6 px arrowhead,
        // start (0,0) and end (100,0): headRatio 0.06, tailRatio 0.94, left (94,−6), right (94,6),
        // midpoint (94,0), so the line runs to (97,0).
        mPath!!.lineTo(((leftX + rightX) / 2 + endPoint.x) / 2, ((leftY + rightY) / 2 + endPoint.y) / 2)
        mCanvas!!.drawPath(mPath!!, mPaint!!)
        invalidate()
    }

    fun draw(bitmap: Bitmap) {
        // Copies into a mutable ARGB_8888 bitmap so mCanvas can draw on it without altering the
        // caller's bitmap; if the copy returns null, mBitmap becomes null and the earlier canvas
        // is kept.
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (mBitmap != null) {
            mCanvas = Canvas(mBitmap!!)
        }
        invalidate()
    }

    // Clear image on the canvas
    fun clearAll() {
        // CLEAR mode sets every pixel to fully transparent instead of blending, so the overlay
        // shows what lies beneath it.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        invalidate()
    }

    fun get(): Bitmap? = mBitmap

    interface OnDrawEventListener {
        fun onDrawFinished(bitmap: Bitmap?)
    }

    private fun notifyDrawEnd() {
        // The listener gets mBitmap itself, not a copy, and clearAll wipes it right after the
        // callback returns, so the listener must copy or use the pixels before returning.
        mListener!!.onDrawFinished(get())
        clearAll()
    }

    companion object {

        /**
         * Divides by the density scale densityDpi / 160 and rounds to a whole dp; at 480 dpi, 100
         * px gives 100 / 3 ≈ 33.3, rounded to 33.
         */
        fun convertPixelsToDp(px: Float): Float {
            val metrics = Resources.getSystem().displayMetrics
            return (px / (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt().toFloat()
        }

        /**
         * Uses the system display metrics rather than this view's context, multiplies by
         * densityDpi / 160 and rounds to whole pixels; 2dp at 480 dpi gives 6.
         */
        fun convertDpToPixel(dp: Float): Float {
            val resources = Resources.getSystem()
            val metrics = resources.displayMetrics
            return (dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt().toFloat()
        }
    }

    private fun isValidDrawMode(): Boolean {
        // Refreshes mDrawType from the hosting activity on each call; any other context turns
        // drawing off entirely.
        if (context is DrawingActivity) {
            mDrawType = (context as DrawingActivity).currentDrawMode
            return (mDrawType == DrawingViewMaster.DrawMode.DRAW_MODE_LINE
                    || mDrawType == DrawingViewMaster.DrawMode.DRAW_MODE_CIRCLE
                    || mDrawType == DrawingViewMaster.DrawMode.DRAW_MODE_SQUARE)
        } else {
            return false
        }
    }
}
