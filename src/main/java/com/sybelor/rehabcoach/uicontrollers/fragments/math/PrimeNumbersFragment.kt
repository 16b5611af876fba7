/*
 * Runs a prime-or-not quiz: it builds a shuffled pool of numbers for the current level, shows them
 * one at a time and checks each yes or no tap against a hidden answer. generateNumberLists fills
 * the two lists and getNextNumber takes one number per call, calling init to refill the lists once
 * both are empty. The number's text view tag holds "true" or "false" as the expected answer, which
 * checkAnswer compares with the tapped button.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import kotlin.math.max
import kotlin.random.Random

class PrimeNumbersFragment : ExerciseFragment() {

    /**
     * Sets the range of numbers shown; it is replaced by the navigation argument before any list
     * is built.
     */
    private var level = 1
    /**
     * Numbers waiting to be shown; each entry is removed once displayed, and init refills the
     * lists only when both are empty.
     */
    private val primes = arrayListOf<Int>()
    private val notPrimes = arrayListOf<Int>()

    override var helpDialogAction: NavDirections =
        PrimeNumbersFragmentDirections.primeNumbersToHelpDialog(R.string.prime_numbers_instructions)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_prime_numbers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get arguments passed to fragment.
        val args: PrimeNumbersFragmentArgs by navArgs()
        // This must run before init, because generateNumberLists derives its range from level.
        level = args.level

        // On Click Listeners.
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_yes).setOnClickListener {
            // The tag holds the expected answer, so yes is correct only when the shown number was
            // taken from primes.
            checkAnswer(requireView().findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number).tag.toString(), "true")
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_no).setOnClickListener {
            checkAnswer(requireView().findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number).tag.toString(), "false")
        }

        init()
    }

    // Init.
    private fun init() {
        CrashHandler.logEvent (this::class.java.simpleName, "init")

        generateNumberLists()
        getNextNumber()
    }

    // Generate lists of prime and non prime numbers to display.
    private fun generateNumberLists() {
        // Each level covers a block of 33 numbers: level 1 gives 1..33 and level 2 gives 33..66,
        // so the boundary value appears in both.
        val endingNumber = level * 33

        for (number in max(1, endingNumber - 33)..endingNumber) {
            if (isPrime(number))
                primes.add(number)
            else
                notPrimes.add(number)
        }

        primes.shuffle()
        notPrimes.shuffle()

        // Keeps a random subset of non-primes no larger than the prime count; level 1 has 11
        // primes (2 to 31) and keeps 11 of its 22 other numbers, so about half the answers are
        // yes.
        val reducedNotPrimes = notPrimes.take(primes.size)
        notPrimes.clear()
        notPrimes.addAll(reducedNotPrimes)
    }

    // Determines which number to display next.
    private fun getNextNumber() {

        if (primes.isEmpty() && notPrimes.isEmpty()) {
            init()
            return
        }

        // Randomly get either a prime or non prime number.
        val randomNum = Random.nextBoolean()
        // The first two branches follow the coin flip; the next two fall back to whichever list
        // still has numbers.
        when {
            (randomNum && (primes.isNotEmpty())) -> {
                val number = primes[0]
                displayNumber(number, "true")
                enableControls()
                primes.removeAt(0)
            }
            (!randomNum && (notPrimes.isNotEmpty())) -> {
                val number = notPrimes[0]
                displayNumber(number, "false")
                notPrimes.removeAt(0)
                enableControls()
            }
            (primes.isNotEmpty() && notPrimes.isEmpty()) -> {
                val number = primes[0]
                displayNumber(number, "true")
                primes.removeAt(0)
                enableControls()
            }
            (primes.isEmpty() && notPrimes.isNotEmpty()) -> {
                val number = notPrimes[0]
                displayNumber(number, "false")
                notPrimes.removeAt(0)
                enableControls()
            }
            else -> {
                init()
            }
        }
    }

    // Display the number on screen.
    private fun displayNumber(number: Int, tag: String) {
        requireView().findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number).text = number.toString()
        requireView().findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number).tag = tag
    }

    // Determines if the answer is correct.
    private fun checkAnswer(textViewTag: String, answer: String) {
        // On a wrong answer the buttons stay enabled and the same number stays on screen, so the
        // user can try again.
        if (textViewTag == answer) {
            showCorrectGlideToast()
            disableControls()
            // The buttons stay disabled during this one-second delay, so repeated taps cannot skip
            // numbers; getNextNumber enables them again.
            mHandler.postDelayed({
                getNextNumber()
            }, 1000)
        } else {
            showIncorrectToast()
        }
    }

    // Determine if a number is prime.
    private fun isPrime(number: Int): Boolean {
        // Numbers below 2 are not prime.
        if (number < 2)
            return false

        // Trial division up to half the number; for 2 and 3 the range is empty, so both are
        // reported as prime.
        for (i in 2..number/2) {
            if (number % i == 0)
                return false
        }

        return true
    }

    private fun disableControls() {
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_yes).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_no).isEnabled = false
    }

    // Enable buttons.
    private fun enableControls() {
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_yes).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.fragment_prime_numbers_layout_no).isEnabled = true
    }
}
