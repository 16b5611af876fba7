/*
 * Shows a message when an exercise opens, with a button to close it and a don't-show-again
 * checkbox that, when ticked, disables the dialog for that exercise through the stored preference
 * key. Callers create it with newInstance, which puts both values into the fragment arguments and
 * keeps the dismiss callback in a field; onCreate reads the arguments back. The callback is not in
 * the arguments, so a recreated fragment falls back to the empty default.
 */
package com.sybelor.rehabcoach.uicontrollers.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.utils.SharedPreferencesUtils

class OnExerciseOpenDialog : DialogFragment() {

  /**
   * Set in onAttach and only read in the click handler, so it is initialised before any click can
   * happen.
   */
  lateinit var mContext: Context

  private var messageStringResourceId: Int? = null
  private var preferenceKey: String? = null
  private var onDialogDismissed: () -> Unit = {}

  override fun onAttach(context: Context) {
    super.onAttach(context)
    mContext = context
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This is null only when the fragment has no arguments; a bundle without the key yields 0
    // instead.
    messageStringResourceId = arguments?.getInt(ARG_MESSAGE_ID_KEY)
    preferenceKey = arguments?.getString(ARG_PREFERENCE_ID_KEY)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_on_open_exercise, container)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val textViewBody = requireView().findViewById<TextView>(R.id.dialog_on_open_text_view_body)
    // The "Oops" fallback appears only when there were no arguments.
    textViewBody.text = messageStringResourceId?.let { getString(it) } ?: "Oops"

    val btnClose = requireView().findViewById<Button>(R.id.dialog_on_open_button_got_it)
    btnClose.setOnClickListener {
      val dontShowAgainCheckBox =  requireView()
        .findViewById<CheckBox>(R.id.dialog_on_open_check_box_dont_show_again)
      // The checkbox is read when the button is clicked, so it reflects the user's final choice.
      val isCheckboxEnabled = dontShowAgainCheckBox.isChecked
      if (isCheckboxEnabled) {
        // Remember that this dialog should no longer be shown for the exercise
        CrashHandler.logEvent(javaClass.simpleName, "dont_show_this_again")
        // Without a preference key, ticking the box is logged but nothing is stored.
        preferenceKey?.let { SharedPreferencesUtils.disableDialogForExercise(mContext, it) }
      }
      // The callback runs before the dismiss is logged and before the dialog is dismissed.
      onDialogDismissed()
      CrashHandler.logEvent(javaClass.simpleName, "dismiss")
      dismiss()
    }
  }

  override fun getTheme(): Int {
    return R.style.RehabCoachDialogTheme
  }

  companion object {
    private const val ARG_MESSAGE_ID_KEY = "messageStringResourceId"
    private const val ARG_PREFERENCE_ID_KEY = "preferenceKey"

    fun newInstance(
      messageStringResourceId: Int,
      preferenceKey: String,
      onDialogDismissed: () -> Unit = {}
    ): OnExerciseOpenDialog {
      return OnExerciseOpenDialog().apply {
        this.onDialogDismissed = onDialogDismissed
        arguments = Bundle().apply {
          putInt(ARG_MESSAGE_ID_KEY, messageStringResourceId)
          putString(ARG_PREFERENCE_ID_KEY, preferenceKey)
        }
      }
    }
  }
}
