/*
 * Runs a counting exercise: a photo is shown with a question, and four numbered buttons offer
 * consecutive counts, one of which matches the photo's stored correct number. On view creation the
 * built-in list of photo entries is serialized to JSON in the default shared preferences and then
 * read back into mFotoCollection, which drives every screen after that. displayNext steps a cyclic
 * index through that list, resolves the entry's name to a drawable and a string resource, and
 * fills the buttons from generateChoices. A button press goes through compareAnswer, which
 * advances only on a correct answer or on an error, while the skip text always advances.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.domain.entities.FotoCantidades
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Random

/**
 * Acts as its own click listener for the four choice buttons and the skip text, dispatching on
 * view id in onClick.
 */
class QuantityPhotosFragment : ExerciseFragment(), View.OnClickListener {
    companion object {
        /**
         * Preference key under which createFotoCollection writes the JSON list and
         * loadFotoCollection reads it back.
         */
        private const val FOTO_COLLECTION_KEY = "foto-collection"
    }

    /**
     * Null until loadFotoCollection runs; later accesses use !!, so the list must be loaded before
     * displayNext or compareAnswer is called.
     */
    private var mFotoCollection: ArrayList<FotoCantidades>? = null
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Starts at -1 so that the first displayNext call moves it to 0, the first entry.
     */
    private var currentDisplayIndex = -1

    /**
     * Help dialog action carrying only the message resource; the preference key argument is left
     * at its null default.
     */
    override var helpDialogAction: NavDirections = QuantityPhotosFragmentDirections.photoQuantitiesToHelpDialog(
            R.string.photo_quantities_help_message)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_quantity_pictures, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.button_choice_1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_3).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener(this)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        // Order matters: the list is written to preferences first, read back second, and only then
        // displayed. apply() updates the in-memory preferences at once, so the read that follows
        // sees the new JSON before the disk write finishes.
        createFotoCollection()
        loadFotoCollection()
        displayNext()
    }

    private fun displayNext() {
        try {
            // Wraps around, so after the last entry the index returns to 0 and the photos repeat
            // in a fixed cycle; from the initial -1 the else branch yields 0.
            if (currentDisplayIndex + 1 == mFotoCollection!!.size) {
                this.currentDisplayIndex = 0
            } else {
                this.currentDisplayIndex += 1
            }
            val fotoCantidades = mFotoCollection!![currentDisplayIndex]

            // The same resource name is looked up twice, once as a drawable for the image and once
            // as a string for the question. The type names come from string resources rather than
            // literals.
            val resIdImage = resources.getIdentifier(
                    fotoCantidades.resourceName, getString(R.string.drawable), mContext.packageName)
            requireView().findViewById<ImageView>(R.id.fragment_quantity_pictures_image_view)
                    .setImageDrawable(ContextCompat.getDrawable(mContext, resIdImage))

            val resIdString = resources.getIdentifier(
                    fotoCantidades.resourceName, getString(R.string.string), mContext.packageName)
            // If no string exists under that name, getIdentifier returns 0 and getString throws;
            // the catch below then leaves the screen only partly updated.
            val questionString = resources.getString(resIdString)

            requireView().findViewById<TextView>(R.id.tv_quantity_question).text = questionString

            // Returns four ascending numbers, which are dealt to the buttons in layout order.
            val strings = generateChoices(fotoCantidades.correctNumber)

            val numChildren = requireView().findViewById<LinearLayout>(R.id.button_container).childCount

            // Children of the container that are not Buttons are skipped. Each Button takes the
            // head of the list, which removeAt(0) consumes, and the loop stops once the list is
            // empty. Example: choices [4, 5, 6, 7] put 4 on the first button and 7 on the fourth.
            for (i in 0 until numChildren) {
                val child = requireView().findViewById<LinearLayout>(R.id.button_container).getChildAt(i)
                if (child is Button) {
                    child.text = strings[0].toString()
                    strings.removeAt(0)
                    if (strings.isEmpty()) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds four consecutive numbers containing the correct one at a random position, none below 1
    private fun generateChoices(correctChoice: Int): ArrayList<Int> {
        val choices = ArrayList<Int>()

        // Both branches make the choices below and above the correct one sum to 3.
        val choicesBelow: Int
        val choicesAbove: Int

        // A correct answer of 1 has no room below it, so all three extra choices go above, giving
        // [1, 2, 3, 4].
        if (correctChoice == 1) {
            choicesBelow = 0
            choicesAbove = 3
        } else {
            // Caps the number of choices below so that none drops under 1. Example: correctChoice
            // 2 gives maxLower 1, so choicesBelow is 0 or 1, producing [2, 3, 4, 5] or [1, 2, 3,
            // 4]. correctChoice 6 allows 0 to 3 below, and a draw of 2 gives [4, 5, 6, 7].
            val maxLower = Math.min(correctChoice - 1, 3)
            // The bound of nextInt is exclusive, hence the +1, so that maxLower itself can be
            // drawn.
            choicesBelow = Random().nextInt(maxLower + 1)
            choicesAbove = 3 - choicesBelow
        }

        // Adds the lower choices in ascending order, from correctChoice - choicesBelow up to
        // correctChoice - 1; when choicesBelow is 0 the range is empty.
        for (i in choicesBelow downTo 1) {
            choices.add(correctChoice - i)
        }

        choices.add(correctChoice)

        for (i in 0 until choicesAbove) {
            choices.add(correctChoice + i + 1)
        }
        CrashHandler.logEvent(this::class.java.simpleName, "generateChoices $choices")
        return choices
    }

    private fun loadFotoCollection() {
        val fotoCollectionJson = sharedPreferences?.getString(FOTO_COLLECTION_KEY, "")
        // TypeToken keeps the generic element type, so Gson builds a list of FotoCantidades rather
        // than untyped maps.
        mFotoCollection = GsonBuilder().create().fromJson(fotoCollectionJson,
                object : TypeToken<java.util.ArrayList<FotoCantidades>>() {}.type)
    }

    private fun compareAnswer(answer: String) {
        CrashHandler.logEvent(this::class.java.simpleName, "compareAnswer $answer")
        try {
            // The button text holds a number set by displayNext. toInt throws on any other text,
            // and the catch logs the exception and moves to the next photo.
            val userChoice = answer.toInt()
            val fotoCantidades = mFotoCollection!![currentDisplayIndex]
            if (userChoice == fotoCantidades.correctNumber) {
                playCorrectTone()
                // Only a correct answer advances. A wrong answer shows a toast and keeps the same
                // photo and choices, so the user can try again.
                displayNext()
            } else {
                showIncorrectToast()
            }
        } catch (e: Exception) {
            CrashHandler.logException(e)
            displayNext()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Each choice button passes the number it currently displays; tv_skip moves on without
            // checking any answer.
            R.id.button_choice_1 -> compareAnswer(requireView().findViewById<Button>(R.id.button_choice_1).text.toString())
            R.id.button_choice_2 -> compareAnswer(requireView().findViewById<Button>(R.id.button_choice_2).text.toString())
            R.id.button_choice_3 -> compareAnswer(requireView().findViewById<Button>(R.id.button_choice_3).text.toString())
            R.id.button_choice_4 -> compareAnswer(requireView().findViewById<Button>(R.id.button_choice_4).text.toString())
            R.id.tv_skip -> displayNext()
        }
    }

    private fun createFotoCollection() {
        // Each entry pairs a resource name, used for both the photo drawable and its question
        // string, with the number the user must count.
        val fotoCantidadesArrayList = ArrayList<FotoCantidades>()
        fotoCantidadesArrayList.add(FotoCantidades("author_01_dbpufoscihy_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_02_uu5pfazu0s4_unsplash", 8))
        fotoCantidadesArrayList.add(FotoCantidades("author_03_boq3fmpqgzi_unsplash", 7))
        fotoCantidadesArrayList.add(FotoCantidades("author_04_xjxxmr5pxoy_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_05_dyv_rp3pbv4_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_06_wgq42txgxoa_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_07_n8v1zht4u54_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_08_ugzxwlquzec_unsplash", 7))
        fotoCantidadesArrayList.add(FotoCantidades("author_09_n06y_xfnf2q_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_10_qrpda15prkm_unsplash", 5))
        fotoCantidadesArrayList.add(FotoCantidades("author_11_vso5d9wlt7s_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_12_dopb00s3ty_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_13_njvbdck6ywc_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_14_kaehf0ezme8_unsplash", 9))
        fotoCantidadesArrayList.add(FotoCantidades("park_troopers_ratkwvlfdf4_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_15_y6t5ehjl7ee_unsplash", 5))
        fotoCantidadesArrayList.add(FotoCantidades("author_16_9carljk19i_unsplash", 12))
        fotoCantidadesArrayList.add(FotoCantidades("author_17_murzoos4nf0_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_18_nhucra7muze_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_19_504119_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_20_513355_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_21_73446_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_22_591_unsplash", 1))
        fotoCantidadesArrayList.add(FotoCantidades("author_23_582770_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_24_411421_unsplash", 7))
        fotoCantidadesArrayList.add(FotoCantidades("author_25_271363_unsplash", 2))
        fotoCantidadesArrayList.add(FotoCantidades("author_26_697212_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_27_234138_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_28_478892_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_29_96283_unsplash", 5))
        fotoCantidadesArrayList.add(FotoCantidades("author_30_59388_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_31_304137_unsplash", 2))
        fotoCantidadesArrayList.add(FotoCantidades("author_32_714327_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_33_207685_unsplash", 2))
        fotoCantidadesArrayList.add(FotoCantidades("author_34_710484_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_35_228182_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("sambazon_63913_unsplash", 2))
        fotoCantidadesArrayList.add(FotoCantidades("author_36_503377_unsplash", 2))
        fotoCantidadesArrayList.add(FotoCantidades("author_37_195073_unsplash", 7))
        fotoCantidadesArrayList.add(FotoCantidades("author_38_425130_unsplash", 13))
        fotoCantidadesArrayList.add(FotoCantidades("author_39_483666_unsplash", 21))
        fotoCantidadesArrayList.add(FotoCantidades("author_40_236413_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_41_383159_unsplash", 5))
        fotoCantidadesArrayList.add(FotoCantidades("author_42_606865_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_34_710490_unsplash", 9))
        fotoCantidadesArrayList.add(FotoCantidades("author_43_387612_unsplash", 5))
        fotoCantidadesArrayList.add(FotoCantidades("author_44_323016_unsplash", 6))
        fotoCantidadesArrayList.add(FotoCantidades("author_45_686440_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_46_452839_unsplash", 4))
        fotoCantidadesArrayList.add(FotoCantidades("author_47_37957_unsplash", 3))
        fotoCantidadesArrayList.add(FotoCantidades("author_36_501598_unsplash", 8))
        // Rewritten on every view creation, so the stored JSON matches this list each time it is
        // loaded.
        val fotoSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        val fotoEditor = fotoSharedPreferences.edit()
        fotoEditor.putString(FOTO_COLLECTION_KEY, GsonBuilder().create().toJson(fotoCantidadesArrayList))
        fotoEditor.apply()
    }
}
