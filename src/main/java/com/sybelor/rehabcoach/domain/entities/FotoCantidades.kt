package com.sybelor.rehabcoach.domain.entities

/**
 * resourceName names both the photo's drawable and its question string.
 */
data class FotoCantidades(val resourceName: String, val correctNumber: Int)
