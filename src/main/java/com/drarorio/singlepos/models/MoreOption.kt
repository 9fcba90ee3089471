/*
 * Immutable description of one menu option: icon resource, label and colour.
 */
package com.drarorio.singlepos.models

data class MoreOption(
    val optionIconId: Int,
    val optionName: String,
    val color: Int
)
