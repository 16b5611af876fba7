/*
 * Builds the NavDirections that the language menu passes to navigateSafe. Four of the actions
 * carry no arguments, while the scramble action packs its level into a Bundle. Because the
 * constructor is private, callers get instances only through the companion factories.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class LanguageHomeFragmentDirections private constructor() {
  private data class LanguageToScramble(val level: Int) : NavDirections {
    override val actionId: Int = R.id.language_to_scramble

    /**
     * A new Bundle is built on every read. It uses the key "level" that
     * ScrambleFragmentArgs.fromBundle expects.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("level", this.level)
        return result
      }
  }

  companion object {
    fun languageToScramble(level: Int): NavDirections = LanguageToScramble(level)

    fun languageToVowels(): NavDirections = ActionOnlyNavDirections(R.id.language_to_vowels)

    fun languageToInvertedAlphabet(): NavDirections =
        ActionOnlyNavDirections(R.id.language_to_invertedAlphabet)

    fun languageToAlphabet(): NavDirections = ActionOnlyNavDirections(R.id.language_to_alphabet)

    fun languageToAlphabet2(): NavDirections = ActionOnlyNavDirections(R.id.language_to_alphabet2)
  }
}
