/*
 * Freehand drawing surface that keeps finished strokes in an offscreen bitmap and draws the stroke
 * in progress as a path on top of it. Touches are taken only while the hosting DrawingActivity
 * reports pencil or eraser mode. Each touch selects the matching paint and extends mPath with
 * smoothed curves. On release, the path is painted into mBitmap through mCanvas. A blue circle
 * follows the finger while it moves. mBitmap and mCanvas are first created in onSizeChanged, and
 * onDraw, touch_up, clearAll and overlayBitmap rely on them existing.
 */
package com.sybelor.rehabcoach.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.activities.drawing.DrawingActivity

class DrawingViewMaster(context: Context) : View(context) {
    /**
     * Always refers to mPencilPaint or mEraserPaint, never a separate object.
     */
    private var mPaint: Paint? = null
    private val mPath: Path
    private val mBitmapPaint: Paint
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mPencilPaint: Paint? = null
    private var mEraserPaint: Paint? = null
    private val circlePaint: Paint
    private val circlePath: Path
    var bitmapWidth = 0
    var bitmapHeight = 0
    /**
     * Refreshed from the activity on every touch by isValidDrawMode, and null before the first
     * touch.
     */
    var mode: DrawMode? = null
        private set

    private fun initPaint() {
        mPaint = mPencilPaint
    }

    private fun setPaintForMode() {
        // Line, square and circle modes leave mPaint unchanged, and onTouchEvent rejects those
        // modes anyway.
        when (mode) {
            DrawMode.DRAW_MODE_PENCIL -> mPaint = mPencilPaint
            DrawMode.DRAW_MODE_ERASER -> mPaint = mEraserPaint
            else -> {}
        }
    }

    /**
     * The pencil's colour. The eraser keeps the board colour, even when a colour is picked while erasing.
     */
    var color: Int
        get() = mPencilPaint!!.color
        set(color) {
            mPencilPaint!!.color = color
        }

    private fun setPencilPaint() {
        mPencilPaint = Paint()
        mPencilPaint!!.isAntiAlias = true
        mPencilPaint!!.isDither = true
        mPencilPaint!!.color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        mPencilPaint!!.style = Paint.Style.STROKE
        mPencilPaint!!.strokeJoin = Paint.Join.ROUND
        mPencilPaint!!.strokeCap = Paint.Cap.ROUND
        mPencilPaint!!.strokeWidth = 10f
    }

    private fun setEraserPaint() {
        mEraserPaint = Paint()
        mEraserPaint!!.isAntiAlias = true
        mEraserPaint!!.isDither = true
        mEraserPaint!!.color = ContextCompat.getColor(context, R.color.whiteBoard)
        mEraserPaint!!.style = Paint.Style.STROKE
        mEraserPaint!!.strokeJoin = Paint.Join.ROUND
        mEraserPaint!!.strokeCap = Paint.Cap.ROUND
        // Five times the pencil's width. It erases by painting the board colour over pixels, not
        // by clearing them to transparent.
        mEraserPaint!!.strokeWidth = 50f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        try {
            var newWidth = w
            var newHeight = h
            // A zero size falls back to the measured size. If that is zero too, createBitmap
            // throws and the error is only logged, which keeps the previous bitmap.
            if (newWidth <= 0 || newHeight <= 0) {
                newWidth = measuredWidth
                newHeight = measuredHeight
            }
            // Every resize starts from a new empty bitmap, so earlier drawing is dropped.
            mBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
            if (mBitmap != null) {
                mCanvas = Canvas(mBitmap!!)
            }
        } catch (e: Exception) {
            CrashHandler.logException(e)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Finished strokes are drawn first, then the live stroke, then the cursor circle on top.
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mBitmapPaint)
        canvas.drawPath(mPath, mPaint!!)
        canvas.drawPath(circlePath, circlePaint)
    }

    private var mX = 0f
    private var mY = 0f
    private fun touch_start(x: Float, y: Float) {
        mPath.reset()
        mPath.moveTo(x, y)
        mX = x
        mY = y
    }

    private fun touch_move(x: Float, y: Float) {
        val dx = Math.abs(x - mX)
        val dy = Math.abs(y - mY)
        // Moves under 4 pixels on both axes are ignored: from (10,10), a move to (12,13) adds
        // nothing, while a move to (15,11) extends the path.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint, using the last point as the control point. From (10,10) to
            // (20,10), the segment ends at (15,10).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            mX = x
            mY = y
            circlePath.reset()
            circlePath.addCircle(mX, mY, 30f, Path.Direction.CW)
        }
    }

    private fun touch_up() {
        // Closes with a straight line to the last kept point, because quadTo only reaches
        // midpoints.
        mPath.lineTo(mX, mY)
        circlePath.reset()
        // commit the path to our offscreen
        mCanvas!!.drawPath(mPath, mPaint!!)
        // kill this so we don't double draw
        mPath.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isValidDrawMode) {
            // Returning false leaves the event unconsumed, so the view gets no more events of that
            // gesture.
            return false
        }
        val x = event.x
        val y = event.y
        drawPencil(x, y, event)
        return true
    }

    private fun drawPencil(x: Float, y: Float, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touch_start(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touch_move(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touch_up()
                invalidate()
            }
        }
    }

    /**
     * Returns the live backing bitmap itself, so later strokes change what the caller holds.
     */
    fun get(): Bitmap? {
        return mBitmap
    }

    fun clearAll() {
        // CLEAR mode makes every pixel fully transparent, whatever colour is passed.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        invalidate()
    }

    fun overlayBitmap(bmp: Bitmap?) {
        // Has the same size and config as the current bitmap. bmp is drawn at the top-left without
        // scaling, so any part outside that size is cut off.
        val bmOverlay = Bitmap.createBitmap(mBitmap!!.width, mBitmap!!.height, mBitmap!!.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(get()!!, Matrix(), null)
        canvas.drawBitmap(bmp!!, Matrix(), null)
        draw(bmOverlay)
    }

    private fun draw(newBitmap: Bitmap) {
        // The copy is mutable because a Canvas can only wrap a mutable bitmap.
        mBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (mBitmap != null) {
            if (mCanvas == null) {
                mCanvas = Canvas(mBitmap!!)
            }
            if (mBitmap!!.height != mCanvas!!.height && mBitmap!!.width != mCanvas!!.width) {
                mBitmap = Bitmap.createScaledBitmap(mBitmap!!, mCanvas!!.width, mCanvas!!.height, false)
            }
            // the canvas must draw on the bitmap that is displayed
            mCanvas = Canvas(mBitmap!!)
            invalidate()
        }
    }

    private val isValidDrawMode: Boolean
        get() {
            // The mode is read from the activity and the paint switched on every touch, so a mode
            // change takes effect on the next event.
            if (context is DrawingActivity) {
                mode = (context as DrawingActivity).currentDrawMode
                setPaintForMode()
                return mode == DrawMode.DRAW_MODE_PENCIL || mode == DrawMode.DRAW_MODE_ERASER
            }
            return false
        }

    enum class DrawMode {
        DRAW_MODE_PENCIL,
        DRAW_MODE_LINE,
        DRAW_MODE_SQUARE,
        DRAW_MODE_CIRCLE,
        DRAW_MODE_ERASER
    }

    companion object {
        /**
         * Minimum movement in pixels on either axis before a move extends the path.
         */
        private const val TOUCH_TOLERANCE = 4f
    }

    /**
     * Builds the paints after the property initialisers run, and mPaint starts as the pencil.
     */
    init {
        mPath = Path()
        mBitmapPaint = Paint(Paint.DITHER_FLAG)
        circlePaint = Paint()
        circlePath = Path()
        circlePaint.isAntiAlias = true
        circlePaint.color = Color.BLUE
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeJoin = Paint.Join.MITER
        circlePaint.strokeWidth = 4f
        setPencilPaint()
        setEraserPaint()
        initPaint()
    }
}
