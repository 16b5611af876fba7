/*
 * Field names expected in dictionary search result JSON.
 */
package com.sybelor.rehabcoach.constants

const val RESULTS = "results"
const val HEADWORD = "headword"
const val RESULT = "result"
const val PAGE_NUMBER = "page_number"
const val NUMBER_OF_PAGES = "n_pages"
const val TEXT = "text"
