/*
 * Names and values for dictionary search requests: the header, query parameters and language
 * codes.
 */
package com.sybelor.rehabcoach.constants

/**
 * A dictionary.url system property, if set, replaces the default endpoint. It is read once, when
 * this file's class loads.
 */
val BASE_URL = System.getProperty("dictionary.url") ?: "https://dictapi.lexicala.com/search"

const val AUTHORIZATION = "Authorization"

const val LANGUAGE_PARAMETER = "language"
const val LANGUAGE_PARAMETER_PORTUGUESE_VALUE = "br"
const val LANGUAGE_PARAMETER_ENGLISH_VALUE = "en"
const val LANGUAGE_PARAMETER_SPANISH_VALUE = "es"

const val PART_OF_SPEECH_PARAMETER = "pos"

const val PAGE_PARAMETER = "page"

const val AVAILABLE_PAGES = "available_n_pages"

const val NETWORK_ERROR = "error"
