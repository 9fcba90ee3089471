@file:JvmName("PaymentInFragmentKt")

package com.drarorio.singlepos.fragments

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Bundle key private to this file, so the same string elsewhere does not clash.
 */
private const val ARG_PARAM2 = "param2"
