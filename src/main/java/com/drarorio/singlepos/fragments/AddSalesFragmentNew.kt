package com.drarorio.singlepos.fragments

/**
 * Keys must stay distinct, or one argument overwrites the other.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
