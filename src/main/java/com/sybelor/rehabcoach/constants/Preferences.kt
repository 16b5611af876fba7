/*
 * String keys for two stored preference entries.
 */
package com.sybelor.rehabcoach.constants

const val PRIME_NUMBERS_1 = "prime_numbers_1"
const val SCRAMBLE_1 = "scramble_1"
