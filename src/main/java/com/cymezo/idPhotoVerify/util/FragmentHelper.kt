/*
 * Adds a fragment in one committed transaction, either into a container view or, by tag, without
 * any view container.
 */
package com.cymezo.idPhotoVerify.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentHelper {
    fun addFragment(fm:FragmentManager,fragment:Fragment,containerId:Int){
        fm.beginTransaction().add(containerId,fragment).commit()
    }
    fun addFragmentWithTag(fm:FragmentManager,fragment:Fragment,tag:String){
        fm.beginTransaction().add(fragment,tag).commit()
    }
}
