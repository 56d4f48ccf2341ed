package com.seltetix.io.base

/**
 * Marks the activities that host a BaseFragment.
 */
interface FragmentListener
