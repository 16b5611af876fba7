package com.sybelor.rehabcoach.domain.entities

/**
 * hexValue holds the colour as "#RRGGBB" text.
 */
data class Color(val name: String, val hexValue: String)
