/*
 * Drives DrawingActivity under Robolectric with native graphics, so strokes really land in bitmaps
 * whose pixels can be read. The canvas container holds one DrawingViewMaster, which keeps the
 * finished drawing, and one DrawingViewTemporary for shapes in progress. drag() feeds touches to
 * the container, and pixels are read back from the master's bitmap. The tests cover tool
 * selection, clearing, colour picking, the back button, shapes moving to the master, and the
 * eraser.
 */
package com.sybelor.rehabcoach

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdView
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.uicontrollers.activities.drawing.DrawingActivity
import com.sybelor.rehabcoach.views.DrawingViewMaster
import com.sybelor.rehabcoach.views.DrawingViewMaster.DrawMode
import com.sybelor.rehabcoach.views.DrawingViewTemporary
import com.thebluealliance.spectrum.SpectrumDialog
import com.thebluealliance.spectrum.internal.ColorItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingTest {

  /**
   * JUnit makes a fresh instance for each test, so each test starts on a new activity with the
   * pencil selected.
   */
  private val activity: DrawingActivity = Robolectric.buildActivity(DrawingActivity::class.java).setup().get().also { idle() }
  private val canvas: FrameLayout get() = activity.findViewById(R.id.fl_canvas_container)
  /**
   * The views are found by type, not position, because the order of the container's children
   * changes with the mode; single() fails the test unless exactly one matches.
   */
  private val master get() = (0 until canvas.childCount).map { canvas.getChildAt(it) }.filterIsInstance<DrawingViewMaster>().single()
  private val temporary get() = (0 until canvas.childCount).map { canvas.getChildAt(it) }.filterIsInstance<DrawingViewTemporary>().single()
  private val tools = mapOf(R.id.activity_drawing_imagebutton_pencil to DrawMode.DRAW_MODE_PENCIL,
      R.id.activity_drawing_imagebutton_line to DrawMode.DRAW_MODE_LINE, R.id.activity_drawing_imagebutton_square to DrawMode.DRAW_MODE_SQUARE,
      R.id.activity_drawing_imagebutton_circle to DrawMode.DRAW_MODE_CIRCLE, R.id.activity_drawing_imagebutton_eraser to DrawMode.DRAW_MODE_ERASER)

  private fun tap(id: Int) { activity.findViewById<View>(id).performClick(); idle() }

  /** A finger dragged across the canvas, the container handing it to the view that takes it. */
  private fun drag(x0: Float, y0: Float, x1: Float, y1: Float) {
    // All events share one down time and event time; only their actions and positions differ.
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, x: Float, y: Float) = canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    send(MotionEvent.ACTION_DOWN, x0, y0)
    // The drag moves in ten equal steps, so going from x 30 to 200 passes through 47, 64 and so on
    // up to 200.
    for (i in 1..10) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
    send(MotionEvent.ACTION_UP, x1, y1)
    idle()
  }

  private fun masterPixel(x: Int, y: Int) = master.get()!!.getPixel(x, y)
  private fun isBlank(view: View): Boolean {
    val b = ((view as? DrawingViewMaster)?.get() ?: (view as DrawingViewTemporary).get())!!
    // Samples every third pixel in each direction; the view counts as blank when every sampled
    // pixel is fully transparent.
    return (0 until b.width step 3).all { x -> (0 until b.height step 3).all { y -> Color.alpha(b.getPixel(x, y)) == 0 } }
  }

  private fun pickColour(index: Int) {
    tap(R.id.activity_drawing_imagebutton_fill_color)
    val dialog = activity.supportFragmentManager.findFragmentByTag("drawing_color_picker") as SpectrumDialog
    assertTrue(dialog.dialog!!.isShowing)
    // Walks the dialog's view tree depth first and collects the ColorItem views in layout order,
    // so index picks the palette's swatch at that position.
    fun items(v: View): List<View> = if (v is ColorItem) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { items(v.getChildAt(it)) } else emptyList()
    items(dialog.dialog!!.window!!.decorView)[index].performClick()
    idle()
    assertFalse(dialog.isAdded)
  }

  @Test fun toolsSwitchModeAndHighlightClearEmptiesColourPickerRecoloursBackFinishes() {
    val ad = activity.findViewById<AdView>(R.id.drawing_activity_ad_view)
    assertEquals(View.VISIBLE, ad.visibility)
    assertEquals(1, ad.childCount) // the banner loaded
    // Backgrounds are compared by constantState identity, since each getDrawable call returns a
    // new Drawable object.
    val selected = ContextCompat.getDrawable(activity, R.drawable.background_drawing_tool_selected)!!.constantState
    assertEquals(DrawMode.DRAW_MODE_PENCIL, activity.currentDrawMode)
    for ((id, mode) in tools) {
      tap(id)
      assertEquals(mode, activity.currentDrawMode)
      for (other in tools.keys) {
        assertEquals(other == id, activity.findViewById<ImageButton>(other).background.constantState === selected)
      }
      // The view that takes this mode's touches is on top of the canvas.
      val top = canvas.getChildAt(canvas.childCount - 1)
      // Pencil and eraser put the master on top; the other tools put the temporary view there.
      assertEquals(mode == DrawMode.DRAW_MODE_PENCIL || mode == DrawMode.DRAW_MODE_ERASER, top is DrawingViewMaster)
    }

    tap(R.id.activity_drawing_imagebutton_pencil)
    drag(30f, 50f, 200f, 50f)
    // (120, 50) lies on the horizontal stroke, so it carries the default colour, colorPrimary.
    assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), masterPixel(120, 50))
    tap(R.id.activity_drawing_imagebutton_delete)
    assertTrue(isBlank(master))

    val colours = activity.resources.getIntArray(R.array.drawing_colors)
    pickColour(4)
    assertEquals(colours[4], master.color)
    assertEquals(colours[4], activity.findViewById<ImageButton>(R.id.activity_drawing_imagebutton_fill_color).imageTintList!!.defaultColor)
    drag(30f, 80f, 200f, 80f)
    assertEquals(colours[4], masterPixel(120, 80))

    tap(R.id.activity_drawing_imagebutton_back)
    assertTrue(activity.isFinishing)
  }

  @Test fun shapesAreDrawnOnTheTemporaryViewAndLandOnTheMaster() {
    tap(R.id.activity_drawing_imagebutton_line)
    drag(30f, 40f, 200f, 40f)
    // The finished line is on the master: a pixel on it is painted and one 20 px below is not.
    assertNotEquals(0, Color.alpha(masterPixel(110, 40)))
    assertEquals(0, Color.alpha(masterPixel(110, 60)))
    assertTrue(isBlank(temporary)) // cleared for the next shape

    tap(R.id.activity_drawing_imagebutton_square)
    // The corners are (30, 80) and (200, 180), so y 130 is halfway down both sides and x 110 lies
    // inside.
    drag(30f, 80f, 200f, 180f)
    assertNotEquals(0, Color.alpha(masterPixel(30, 130)))   // left side
    assertNotEquals(0, Color.alpha(masterPixel(200, 130)))  // right side
    assertEquals(0, Color.alpha(masterPixel(110, 130)))     // hollow

    tap(R.id.activity_drawing_imagebutton_circle)
    drag(260f, 130f, 260f, 190f) // radius 60
    // The drag starts at the centre, so with radius 60 the outline passes through (260, 70) above
    // it and (200, 130) to its left, and the centre stays empty.
    assertNotEquals(0, Color.alpha(masterPixel(260, 70)))
    assertNotEquals(0, Color.alpha(masterPixel(200, 130)))
    assertEquals(0, Color.alpha(masterPixel(260, 130)))

    tap(R.id.activity_drawing_imagebutton_delete)
    drag(100f, 100f, 120f, 110f) // 30 px or less: no shape
    // This drag is about 22 px long, so the circle tool draws nothing and the master stays clear
    // after the delete.
    assertTrue(isBlank(master))
  }

  @Test fun eraserPaintsTheBoardAndAColourPickedWhileErasingGoesToThePencil() {
    drag(30f, 60f, 200f, 60f)
    tap(R.id.activity_drawing_imagebutton_eraser)
    drag(30f, 60f, 200f, 60f)
    // The eraser paints the board colour whiteBoard over the stroke rather than making it
    // transparent.
    assertEquals(ContextCompat.getColor(activity, R.color.whiteBoard), masterPixel(110, 60))

    val colours = activity.resources.getIntArray(R.array.drawing_colors)
    // The colour is picked while the eraser is active, so the master's colour changes but strokes
    // keep painting whiteBoard until the pencil is chosen again.
    pickColour(8)
    assertEquals(colours[8], master.color)
    drag(30f, 120f, 200f, 120f)
    assertEquals(ContextCompat.getColor(activity, R.color.whiteBoard), masterPixel(110, 120))
    tap(R.id.activity_drawing_imagebutton_pencil)
    drag(30f, 160f, 200f, 160f)
    assertEquals(colours[8], masterPixel(110, 160))
  }
}
