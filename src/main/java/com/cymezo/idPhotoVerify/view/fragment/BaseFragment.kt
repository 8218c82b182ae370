/*
 * Inflates the layout that getViewId() names and, once the view exists, calls initUI with it and
 * then initEvent. That order lets subclasses set up their views before they attach listeners to
 * them.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The fragments' template: the layout of getViewId(), then its views, then its listeners.
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        initEvent()
    }

    abstract fun getViewId(): Int

    abstract fun initUI(view: View)

    abstract fun initEvent()
}
