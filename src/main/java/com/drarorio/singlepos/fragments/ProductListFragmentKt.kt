@file:JvmName("ProductListFragmentKt")

package com.drarorio.singlepos.fragments

/**
 * Bundle keys private to this file; other files may reuse the same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
