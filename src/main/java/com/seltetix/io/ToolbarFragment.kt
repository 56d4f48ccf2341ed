/*
 * Open base fragment that, once its view exists, finds the toolbar by the core module's toolbar id
 * and gives it the menu navigation icon; subclasses can use toolbar only after onViewCreated has
 * run.
 */
package com.seltetix.io

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

open class ToolbarFragment: Fragment() {
    lateinit var toolbar: Toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(com.seltetix.io.core.R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigation_menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
