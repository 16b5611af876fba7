/*
 * Runs a word-scramble exercise: it fetches a random page of nouns for the configured language
 * over HTTP, queues the words for the current level, and shows one word with four candidate letter
 * orders. onViewCreated sets the language and page range, then init calls httpGet, which runs on
 * lifecycleScope, does the request on the IO dispatcher and the JSON parsing on Default, and then
 * calls showNextWord. One candidate is a shuffle of the word; each of the other three has one
 * letter swapped for a letter the word lacks, and checkResult compares sorted characters to judge
 * a tap. When the queue is empty, showNextWord calls init to fetch another page, and a network
 * failure shows an error layout that retries when tapped.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.AUTHORIZATION
import com.sybelor.rehabcoach.constants.BASE_URL
import com.sybelor.rehabcoach.constants.ENGLISH
import com.sybelor.rehabcoach.constants.LANGUAGE_PARAMETER
import com.sybelor.rehabcoach.constants.LANGUAGE_PARAMETER_ENGLISH_VALUE
import com.sybelor.rehabcoach.constants.LANGUAGE_PARAMETER_PORTUGUESE_VALUE
import com.sybelor.rehabcoach.constants.LANGUAGE_PARAMETER_SPANISH_VALUE
import com.sybelor.rehabcoach.constants.NETWORK_ERROR
import com.sybelor.rehabcoach.constants.PAGE_PARAMETER
import com.sybelor.rehabcoach.constants.PART_OF_SPEECH_PARAMETER
import com.sybelor.rehabcoach.constants.PORTUGUESE
import com.sybelor.rehabcoach.constants.SPANISH
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.helpers.JsonParser
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.StringUtils

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Random

import kotlinx.android.synthetic.main.fragment_scramble.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScrambleFragment : ExerciseFragment() {

    /**
     * Upper bound for the random page number: onViewCreated sets it per language, and after each
     * fetch it is replaced by the page count JsonParser reads from the response.
     */
    var maxPage = 600
    var level = 1
    private var languageParameter = LANGUAGE_PARAMETER_ENGLISH_VALUE
    /**
     * Queue of words for the current level. showNextWord takes from the front, and a null or empty
     * list triggers a new fetch.
     */
    var wordList : ArrayList<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scramble, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args : ScrambleFragmentArgs by navArgs()
        level = args.level
        // Chooses the page range and API language value from the language string resource. Any
        // other value keeps the English defaults set in the field initializers.
        when(getString(R.string.langauge_setting)){
            ENGLISH -> {
                maxPage = 600
                languageParameter = LANGUAGE_PARAMETER_ENGLISH_VALUE
            }
            SPANISH -> {
                maxPage = 1000
                languageParameter = LANGUAGE_PARAMETER_SPANISH_VALUE
            }
            PORTUGUESE -> {
                maxPage = 700
                languageParameter = LANGUAGE_PARAMETER_PORTUGUESE_VALUE
            }
        }
        init()
        fragment_scramble_guess_1_text_view.setOnClickListener {
            checkResult(fragment_scramble_guess_1_text_view)
        }
        fragment_scramble_guess_2_text_view.setOnClickListener {
            checkResult(fragment_scramble_guess_2_text_view)
        }
        fragment_scramble_guess_3_text_view.setOnClickListener {
            checkResult(fragment_scramble_guess_3_text_view)
        }
        fragment_scramble_guess_4_text_view.setOnClickListener {
            checkResult(fragment_scramble_guess_4_text_view)
        }
        // Tapping the error layout runs the whole fetch again.
        fragment_scramble_connection_error_layout.setOnClickListener{
            init()
        }
    }

    override var helpDialogAction =
        ScrambleFragmentDirections.languageToHelpDialog(R.string.language_scramble_help_message)

    private fun checkResult(clickedView : TextView){
        // Accepts any candidate that is an anagram of the shown word, not only the exact shuffled
        // string that was generated.
        if(sameChars(clickedView.text.toString(),fragment_scramble_word_text_view.text.toString())){
            showCorrectGlideToast()
            // Guesses are disabled so a second tap cannot schedule another showNextWord during the
            // one-second delay. displayWords enables them again.
            disableWords()
            mHandler.postDelayed({
                showNextWord()
            }, 1000)
        } else {
            showIncorrectToast()
        }
    }

    /**
     * Sorts the characters of both strings and compares the arrays. For example, "tac" and "cat"
     * match, while "cats" and "cat" differ in length and do not.
     */
    private fun sameChars(firstStr: String, secondStr: String): Boolean {
        val char1 = firstStr.toCharArray().sorted().toCharArray()
        val char2 = secondStr.toCharArray().sorted().toCharArray()

        return char1.contentEquals(char2)
    }

    private fun init() {
        CrashHandler.logEvent(javaClass.simpleName,"init")
        // Exceptions thrown while starting the request are logged rather than propagated.
        try {
            httpGet()
        } catch (e:Exception){
            CrashHandler.logException(e)
        }
    }

    private fun httpGet() {
        if(isInternetAvailable()) {
            lifecycleScope.launch {
                showLoading()
                // nextInt(maxPage) yields 0 to maxPage-1, so adding one gives pages 1 to maxPage.
                // With maxPage 600, the page falls between 1 and 600.
                val randomPage = Random().nextInt(maxPage) + 1
                val url ="$BASE_URL?$PART_OF_SPEECH_PARAMETER=noun&$LANGUAGE_PARAMETER=$languageParameter&$PAGE_PARAMETER=$randomPage"
                val result = get(url)
                // httpGet(String) returns NETWORK_ERROR on a non-200 status or any exception, so
                // that value means no usable body.
                if (result == NETWORK_ERROR){
                    showInternetIssuesMessage()
                    return@launch
                }
                // Narrows later random pages to the count this response reports.
                maxPage = getActualNumberOfPages(result)
                wordList = parseWords(result)
                showNextWord()

            }
        } else {
        showInternetIssuesMessage()
        }
    }

    /**
     * Hides the error and exercise layouts. INVISIBLE keeps the space of the exercise layout
     * reserved.
     */
    private fun showLoading() {
        fragment_scramble_connection_error_layout.visibility = View.GONE
        fragment_scramble_layout_loading.visibility = View.VISIBLE
        fragment_scramble_layout_exercise.visibility = View.INVISIBLE
    }

    /**
     * Runs the blocking request on the IO dispatcher, off the main thread.
     */
    private suspend fun get(url: String) = withContext(Dispatchers.IO) {
        httpGet(url)
    }

    private suspend fun getActualNumberOfPages(resultToParse: String) = withContext(Dispatchers.Default) {
        JsonParser.getNumberOfAvailablePages(resultToParse)
    }

    private suspend fun parseWords(resultToParse: String): ArrayList<String>  = withContext(Dispatchers.Default) {
        JsonParser.getWordsForLevel(resultToParse,level)
    }
    private fun showNextWord(){
        if(wordList.isNullOrEmpty()){
            init()
            return
        }
        // Lowercases the front word and removes it from the queue, so each fetched word is shown
        // once.
        val result = wordList?.get(0)?.lowercase()?:""
        wordList?.removeAt(0)
        fragment_scramble_word_text_view.text = result
        // charList ends up as the alphabet entries not found in the word, and uniqueChars as the
        // distinct characters of the word. The distractors draw from both.
        val alphabetArray = resources.getStringArray(R.array.alphabet)
        val charList = ArrayList(alphabetArray.toList())
        val uniqueChars = mutableSetOf<String>()
        result.forEach {
            uniqueChars.add(it.toString())
            charList.remove(it.toString())
        }
        charList.shuffle()

        val words = ArrayList<String>()

        // The correct candidate is a shuffle of the word itself.
        words.add(StringUtils.shuffleString(result))

        // Three distractors: the shuffled word with one of its letters swapped for a letter it doesn't contain
        repeat(3){
            // For example, with "cat", if 'a' is drawn and charList[0] is "m", the shuffle "tac"
            // becomes "tmc" (case-insensitive replace). Removing each new letter from charList
            // gives the three distractors different new letters.
            val fromUniqueChar = uniqueChars.random()
            val newChar = charList[0]
            val newWord = StringUtils.shuffleString(result).replaceFirst(fromUniqueChar,newChar,true)
            charList.remove(newChar)
            uniqueChars.remove(newChar)
            words.add(newWord)
        }
        // Shuffling hides which of the four positions holds the correct candidate.
        words.shuffle()
        placeWords(words)
        displayWords()
    }

    /**
     * Expects at least four entries; showNextWord always builds exactly four.
     */
    private fun placeWords(words: ArrayList<String>) {
        fragment_scramble_guess_1_text_view.text = words[0]
        fragment_scramble_guess_2_text_view.text = words[1]
        fragment_scramble_guess_3_text_view.text = words[2]
        fragment_scramble_guess_4_text_view.text = words[3]
    }

    /**
     * Enables the guesses again after a correct answer disabled them, and shows the exercise.
     */
    private fun displayWords() {
        enableWords()
        fragment_scramble_connection_error_layout.visibility = View.GONE
        fragment_scramble_layout_loading.visibility = View.GONE
        fragment_scramble_layout_exercise.visibility = View.VISIBLE
    }

    private fun enableWords(){
        fragment_scramble_guess_1_text_view.isEnabled = true
        fragment_scramble_guess_2_text_view.isEnabled = true
        fragment_scramble_guess_3_text_view.isEnabled = true
        fragment_scramble_guess_4_text_view.isEnabled = true
    }

    private fun disableWords(){
        fragment_scramble_guess_1_text_view.isEnabled = false
        fragment_scramble_guess_2_text_view.isEnabled = false
        fragment_scramble_guess_3_text_view.isEnabled = false
        fragment_scramble_guess_4_text_view.isEnabled = false
    }

    /**
     * Blocking GET that returns the whole body on HTTP 200. Any other status or any exception
     * leaves NETWORK_ERROR, which the caller treats as failure.
     */
    private fun httpGet(myURL: String): String {
        var inputStream: InputStream? = null
        var result = NETWORK_ERROR
        try {

            // Create URL
            val url = URL(myURL)
            // Create connection
            val myConnection: HttpURLConnection =
                url.openConnection() as HttpURLConnection

            // Builds a Basic authentication header from the fixed user:password string. NO_WRAP
            // keeps newlines out of the Base64 header value.
            val auth = "API_USERNAME:API_PASSWORD".toByteArray(StandardCharsets.UTF_8)
            val authEncoded = Base64.encode(auth,Base64.NO_WRAP)
            myConnection.setRequestProperty(AUTHORIZATION, "Basic "+String(authEncoded, Charsets.UTF_8))

            myConnection.connect()
            if (myConnection.responseCode == HttpURLConnection.HTTP_OK) {
                // Success
                inputStream = myConnection.inputStream
                result = convertInputStreamToString(inputStream)
            }
        } catch (e:Exception){
            CrashHandler.logException(e)
        }
        return result
    }

    /**
     * Concatenates lines without separators, so line breaks in the body are dropped before JSON
     * parsing.
     */
    private fun convertInputStreamToString(inputStream: InputStream) : String{
        val bufferedReader = BufferedReader( InputStreamReader(inputStream) )
        var line: String? = bufferedReader.readLine()
        var result = ""
        while (line!=null) {
            result += line
            line = bufferedReader.readLine()
        }
        inputStream.close()
        return result
    }

    /**
     * Reports whether the active network uses WiFi, cellular or ethernet (WiFi or mobile below API
     * 23). It does not check that the server is reachable, so the request can still return
     * NETWORK_ERROR. API 23 and above use NetworkCapabilities; older versions use NetworkInfo
     * types.
     */
    fun isInternetAvailable(): Boolean {
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                // Connected through WiFi, cellular or ethernet
                return(capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
            } else {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    // Connected through WiFi or mobile data
                    return (activeNetworkInfo != null && (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                            || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE))
        }
    }



    /**
     * Shows only the error layout, which retries the fetch when tapped.
     */
    private fun showInternetIssuesMessage() {
        fragment_scramble_connection_error_layout.visibility = View.VISIBLE
        fragment_scramble_layout_loading.visibility = View.INVISIBLE
        fragment_scramble_layout_exercise.visibility = View.INVISIBLE
    }
    }
