/*
 * Shows a contact form with a message field, an email field and a send button, and hands the typed
 * text to a ContactUsViewModel. The fragment reacts to three observable states from that model.
 * Progress locks or unlocks the form, success navigates back, and a message state shows a toast.
 * The model must be obtained in onViewCreated before the observers are attached. The observers are
 * tied to viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.contactus

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.viewmodels.ContactUsViewModel

class ContactUsFragment : Fragment() {
    /**
     * Stays null until onViewCreated assigns it, so the safe calls below do nothing before then.
     */
    private var contactUsViewModel: ContactUsViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoping the provider to this fragment keeps the same model, and its in-flight send
        // state, across view recreation.
        contactUsViewModel = ViewModelProvider(this).get(ContactUsViewModel::class.java)

        contactUsViewModel
                ?.progressState
                ?.observe(viewLifecycleOwner, Observer {
                    // The observed value is a nullable Boolean, so a null reaches the else branch
                    // and leaves the form as it is.
                    when(it) {
                        true -> {
                            // While a send is in progress, both fields and the button are disabled
                            // so the input cannot change and a second send cannot start.
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).isEnabled = false
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_email).isEnabled = false
                            requireView().findViewById<Button>(R.id.fragment_contact_us_button_send).isEnabled = false
                            requireView().findViewById<Button>(R.id.fragment_contact_us_button_send).text = getString(R.string.sending)
                        }
                        false -> {
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).isEnabled = true
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_email).isEnabled = true
                            requireView().findViewById<Button>(R.id.fragment_contact_us_button_send).isEnabled = true
                            requireView().findViewById<Button>(R.id.fragment_contact_us_button_send).text = getString(R.string.submit)
                        }
                        else -> return@Observer
                    }
                })

        contactUsViewModel
                ?.successState
                ?.observe(viewLifecycleOwner, Observer {
                    // Only an explicit true leaves the screen; false and null are ignored.
                    if (it == true) findNavController().navigateUp()
                })

        contactUsViewModel
                ?.messageState
                ?.observe(viewLifecycleOwner, Observer {
                    // The emitted value is used as a string resource id, so it must name an
                    // existing string.
                    Toast
                            .makeText(
                                    requireContext(),
                                    getString(it),
                                    Toast.LENGTH_SHORT
                            )
                            .show()
                })

        requireView()
                .findViewById<Button>(R.id.fragment_contact_us_button_send)
                .setOnClickListener {
                    // Both fields are read at click time and passed in message-then-email order.
                    contactUsViewModel?.sendMessage(
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).text.toString(),
                            requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_email).text.toString()
                    )
                }

        requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).imeOptions = EditorInfo.IME_ACTION_DONE
        // Setting the raw input type changes only what the keyboard is told, so it offers the Done
        // action set above instead of a newline key.
        requireView().findViewById<EditText>(R.id.fragment_contact_us_edit_text_message).setRawInputType(InputType.TYPE_CLASS_TEXT)
    }
}
