/*
 * Shared string constants for screens, game modes, levels and languages. Analytics logs several of
 * these values as event names, so changing one renames its logged event.
 */
package com.sybelor.rehabcoach.constants

const val MAIN = "main"
const val NAVIGATE_UP_PRESSED = "navigate_up_pressed"
const val MATH = "math"
const val PERCEPTION = "perception"
const val MEMORY = "memory"
const val LANGUAGE = "language"
const val PORTUGUESE = "portuguese"
const val ENGLISH = "english"
/**
 * Unlike the other language constants, this value is the language's own name with an accented
 * letter, not an English word.
 */
const val SPANISH = "español"
const val DRAW = "draw"
const val LEVEL = "level"
const val MEMORY_ORDER_II = "memory_oder_ii"
const val MEMORY_PATTERN_II = "memory_pattern_ii"
const val MEMORY_PATTERN = "memory_pattern"
const val MEMORY_ORDER = "memory_order"
const val MEMORY_PAIRS = "memory_pairs"
const val MEMORY_SEQUENCE = "memory_sequence"
const val VIDEOS = "videos"
const val SUPPORT = "support"
const val CREDITS = "credits"
const val CONTACT_US = "contact_us"
const val WATCH_AD = "watch_ad"
const val PRIVACY_POLICY = "privacy_policy"
const val ON_CREATE = "onCreate"
