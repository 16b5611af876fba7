package com.sybelor.rehabcoach.domain.entities

/**
 * resourceId holds the colour as "#RRGGBB" text.
 */
data class Color(val name: String, val resourceId: String)
