/*
 * Checks the contact-us screen reached from the drawer. A valid message sent online is written to
 * the Firestore contact_us collection with its email and a date, then toasted, and the screen
 * closes. Empty or digit-only text and offline sends write nothing and leave the form open and
 * ready. Each test compares the collection's document IDs before and after sending.
 */
package com.sybelor.rehabcoach

import android.widget.Button
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.setOnline
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

  /**
   * This is the collection the screen writes to, and documentIds() lists it for the
   * before-and-after comparison.
   */
  private val contactUs = FirebaseFirestore.getInstance().collection("contact_us")

  private fun openContactUs(): MainActivity {
    val activity = launchMain()
    activity.findViewById<NavigationView>(R.id.activity_main_nav_view).menu.performIdentifierAction(R.id.contactUs, 0)
    idle()
    return activity
  }

  /** Types the fields and taps send; the main looper is left to the caller. */
  private fun send(activity: MainActivity, message: String, email: String) {
    activity.findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).setText(message)
    activity.findViewById<EditText>(R.id.fragment_contact_us_edit_text_email).setText(email)
    activity.findViewById<Button>(R.id.fragment_contact_us_button_send).performClick()
  }

  @Test fun messageIsStoredThenToastedAndTheScreenCloses() {
    setOnline(true)
    val activity = openContactUs()
    val before = contactUs.documentIds()
    send(activity, "The pairs game is great", "ana@example.com")
    // Locked while the write's answer waits on the main looper.
    val button = activity.findViewById<Button>(R.id.fragment_contact_us_button_send)
    assertFalse(button.isEnabled)
    assertEquals(activity.getString(R.string.sending), button.text.toString())
    assertFalse(activity.findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).isEnabled)
    assertFalse(activity.findViewById<EditText>(R.id.fragment_contact_us_edit_text_email).isEnabled)
    // Running the looper delivers the write's answer, which toasts and navigates back.
    idle()

    // Subtracting the earlier IDs leaves only the document this send added, so documents already
    // in the collection do not matter.
    val added = contactUs.documentIds() - before.toSet()
    assertEquals(1, added.size)
    val fields = contactUs.document(added[0]).get().result!!.toObject(Map::class.java)!!
    assertEquals("The pairs game is great", fields["message"])
    assertEquals("ana@example.com", fields["email"])
    // Only the shape of the date is checked (two digits, two digits, four digits), so the day the
    // test runs does not matter.
    assertTrue(fields["date"].toString().matches(Regex("\\d{2}/\\d{2}/\\d{4}")))
    assertEquals(activity.getString(R.string.message_sent), latestToast())
    assertEquals(R.id.mainFragment, currentDestination(activity))
  }

  @Test fun emptyOrDigitsOnlyMessagesAndOfflineSendsStoreNothing() {
    setOnline(true)
    val activity = openContactUs()
    val before = contactUs.documentIds()
    // An empty message and a digits-only one are refused with the same toast.
    for (message in listOf("", "12345")) {
      send(activity, message, "ana@example.com")
      idle()
      assertEquals(activity.getString(R.string.message_cant_be_empty), latestToast())
    }
    // Going offline after the form is open makes the send stop at the connection check instead.
    setOnline(false)
    send(activity, "Hello", "ana@example.com")
    idle()
    assertEquals(activity.getString(R.string.no_internet_connection), latestToast())
    // Nothing was added over all three sends, and the screen stays open.
    assertEquals(before, contactUs.documentIds())
    assertEquals(R.id.contactUsFragment, currentDestination(activity))
    val button = activity.findViewById<Button>(R.id.fragment_contact_us_button_send)
    assertTrue(button.isEnabled) // unlocked again for another try
    assertEquals(activity.getString(R.string.submit), button.text.toString())
  }
}
