/*
 * Runs a drawing screen built from two canvas views stacked in one FrameLayout: a master view that
 * holds the picture and a temporary view for shapes. Toolbar clicks set the current draw mode,
 * bring the view that should take touches to the front, and restyle the tool buttons whose tag
 * matches the mode. The temporary view reports a finished drawing to onDrawFinished as a bitmap,
 * which is overlaid onto the master view. A picker's chosen color goes to both views and tints the
 * color button, and a banner ad is requested on each resume until one has loaded.
 */
package com.sybelor.rehabcoach.uicontrollers.activities.drawing

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.helpers.extensions.doOnApplyWindowInsets
import com.sybelor.rehabcoach.uicontrollers.activities.BaseActivity
import com.sybelor.rehabcoach.views.DrawingViewMaster
import com.sybelor.rehabcoach.views.DrawingViewTemporary
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.thebluealliance.spectrum.SpectrumDialog

class DrawingActivity : BaseActivity(), View.OnClickListener, DrawingViewTemporary.OnDrawEventListener {
    private lateinit var mMasterDrawingView: DrawingViewMaster
    private lateinit var mTemporaryDrawingView: DrawingViewTemporary
    /**
     * Public and compared by enum name, ignoring case, against each tool button's tag to decide
     * which button is highlighted.
     */
    var currentDrawMode: DrawingViewMaster.DrawMode = DrawingViewMaster.DrawMode.DRAW_MODE_PENCIL

    /**
     * Set only in onAdLoaded, so a failed load leaves it false and the next onResume requests an
     * ad again.
     */
    private var drawingActivityAdLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing)

        // Adds the top system window inset to the top padding value the helper supplies, pushing
        // the top anchor below the status bar while the other sides keep their padding.
        findViewById<FrameLayout>(R.id.activity_drawing_layout_top_anchor).doOnApplyWindowInsets { v, windowInsets, padding ->
            v.setPaddingRelative(v.paddingStart, padding.top + windowInsets.systemWindowInsetTop, v.paddingEnd, v.paddingBottom)
        }

        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_back).setOnClickListener { this.finish() }

        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_pencil).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_line).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_square).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_circle).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_eraser).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_delete).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_fill_color).setOnClickListener(this)

        // The activity is passed both as context and as the listener that receives onDrawFinished.
        // The temporary view is added before the master view, so the master starts above it in the
        // container.
        mTemporaryDrawingView = DrawingViewTemporary(this, this)
        mTemporaryDrawingView.setBackgroundResource(android.R.color.transparent)
        findViewById<FrameLayout>(R.id.fl_canvas_container).addView(mTemporaryDrawingView)

        mMasterDrawingView = DrawingViewMaster(this)
        mMasterDrawingView.setBackgroundResource(android.R.color.transparent)
        findViewById<FrameLayout>(R.id.fl_canvas_container).addView(mMasterDrawingView)

        // Simulates a pencil tap through onClick to select pencil mode, highlight its button and
        // raise the master view. This must come after both views are created, because onClick uses
        // mMasterDrawingView.
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_pencil).performClick()
        updateDrawingViewColor(ContextCompat.getColor(this, R.color.colorPrimary))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        initAds()
    }

    /**
     * Pencil and eraser raise the master view so it takes touches directly, while line, square and
     * circle raise the temporary view. Delete clears only the master view, and the color button
     * opens the picker seeded with the master view's current color.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.activity_drawing_imagebutton_pencil -> {
                setDrawMode(DrawingViewMaster.DrawMode.DRAW_MODE_PENCIL)
                mMasterDrawingView.bringToFront()
            }
            R.id.activity_drawing_imagebutton_line -> {
                setDrawMode(DrawingViewMaster.DrawMode.DRAW_MODE_LINE)
                mTemporaryDrawingView.bringToFront()
            }
            R.id.activity_drawing_imagebutton_square -> {
                setDrawMode(DrawingViewMaster.DrawMode.DRAW_MODE_SQUARE)
                mTemporaryDrawingView.bringToFront()
            }
            R.id.activity_drawing_imagebutton_circle -> {
                setDrawMode(DrawingViewMaster.DrawMode.DRAW_MODE_CIRCLE)
                mTemporaryDrawingView.bringToFront()
            }
            R.id.activity_drawing_imagebutton_eraser -> {
                setDrawMode(DrawingViewMaster.DrawMode.DRAW_MODE_ERASER)
                mMasterDrawingView.bringToFront()
            }
            R.id.activity_drawing_imagebutton_delete -> mMasterDrawingView.clearAll()
            R.id.activity_drawing_imagebutton_fill_color -> displayColorPickerDialog(this, mMasterDrawingView.color)
        }
    }

    private fun setDrawMode(newDrawMode: DrawingViewMaster.DrawMode) {
        currentDrawMode = newDrawMode
        updateDrawControls()
    }

    // Handles which drawing tool ImageButton should be highlighted
    private fun updateDrawControls() {
        // Only ImageButtons with a non-empty tag are restyled, so any untagged button in the
        // controls row keeps its own background and tint.
        for (i in 0 until findViewById<LinearLayout>(R.id.activity_drawing_linearlayout_controls).childCount) {
            val child = findViewById<LinearLayout>(R.id.activity_drawing_linearlayout_controls).getChildAt(i)
            if (child is ImageButton) {
                child.let {
                    if (it.tag != null && it.tag.toString().length > 0) {
                        updateImageButtonState(it)
                    }
                }
            }
        }
    }

    private fun updateImageButtonState(imageButton: ImageButton) {
        val tint: Int

        // For example, a button tagged "draw_mode_line" matches DRAW_MODE_LINE and gets the
        // selected background with a white icon. Every other tagged button is reset to a
        // transparent background and the dark tint.
        if (imageButton.tag.toString().equals(currentDrawMode.name, ignoreCase = true)) {
            imageButton.background = ContextCompat.getDrawable(this, R.drawable.background_drawing_tool_selected)
            tint = ContextCompat.getColor(this, R.color.white)
        } else {
            imageButton.background = ContextCompat.getDrawable(this, android.R.color.transparent)
            tint = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        // A single entry with an empty state set matches every state, so the tint applies whether
        // the button is pressed, focused or idle.
        imageButton.imageTintList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(tint))
    }

    /* -------------------------------------------------------------------------------------------
       Color Picker
       ---------------------------------------------------------------------------------------- */
    private fun displayColorPickerDialog(context: Context, currentColor: Int) {
        // The dialog closes as soon as a color is tapped. The listener applies the color only when
        // positiveResult is true, so cancelling leaves both views unchanged.
        val spectrumDialog = SpectrumDialog.Builder(context, R.style.DialogTheme)
                .setTitle(getString(R.string.select_color))
                .setColors(R.array.drawing_colors)
                .setSelectedColor(currentColor)
                .setDismissOnColorSelected(true)
                .setOutlineWidth(0)
                .setOnColorSelectedListener { positiveResult, color -> if (positiveResult) updateDrawingViewColor(color) }
                .build()

        spectrumDialog.show(supportFragmentManager, "drawing_color_picker")
    }

    // updates the color of the drawing views as well as the tool shown for color
    private fun updateDrawingViewColor(color: Int) {
        // Both views get the same color so the view in front, whichever it is, draws with the
        // chosen color.
        mMasterDrawingView.color = color
        mTemporaryDrawingView.setColor(color)
        updateToolColor(color)
    }

    // updates the color of the tool shown for color
    private fun updateToolColor(color: Int) {
        findViewById<ImageButton>(R.id.activity_drawing_imagebutton_fill_color).imageTintList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(color))
    }

    /* -------------------------------------------------------------------------------------------
       Ads
       ---------------------------------------------------------------------------------------- */
    private fun initAds() {
        // Skips the request once an ad has loaded, so returning to the screen does not reload the
        // banner.
        if (!drawingActivityAdLoaded) {
            val adRequest = AdRequest.Builder().build()
            // A new listener is attached on each attempt before loadAd, replacing any listener
            // from an earlier resume.
            findViewById<AdView>(R.id.drawing_activity_ad_view).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    drawingActivityAdLoaded = true
                    // The visibility change is posted through runOnUiThread so the view is updated
                    // on the main thread.
                    runOnUiThread {
                        findViewById<AdView>(R.id.drawing_activity_ad_view).visibility = View.VISIBLE
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Failures are logged as a wrapped exception with the error code, and the ad
                    // view is left as it was.
                    CrashHandler.logException(Exception("DrawingActivity onAdFailedToLoad with error code: $errorCode"))
                }
            }
            findViewById<AdView>(R.id.drawing_activity_ad_view).loadAd(adRequest)
        }
    }

    /* -------------------------------------------------------------------------------------------
       Overrides
       ---------------------------------------------------------------------------------------- */
    override fun onDrawFinished(bitmap: Bitmap?) {
        // A null bitmap is ignored. Otherwise the temporary view's output is merged into the
        // master view, which holds the lasting picture.
        bitmap?.let { mMasterDrawingView.overlayBitmap(it) }
    }
}
