/*
 * Wraps a Toast that shows two lines of text from custom_toast_layout in the middle of the screen;
 * the view is built once in the constructor and shown by calling show on the same instance, while
 * create is a plain factory.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cymezo.PrettyIdPhoto.R

class CustomToast(context: Context, firstLine: CharSequence, secondLine: CharSequence, duration:Int ) {
    private val toast: Toast? = Toast(context).apply {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null)
        val tv1: TextView = view.findViewById<View>(R.id.custom_toast_first_line_tv) as TextView
        val tv2: TextView = view.findViewById<View>(R.id.custom_toast_second_line_tv) as TextView
        tv1.text = firstLine
        tv2.text = secondLine
        // duration is passed straight to Toast, so it takes that class's length values.
        this.duration = duration
        this.view = view
        setGravity(Gravity.CENTER, 0, 0)
    }

    fun show() {
        toast?.show()
    }

    companion object{
        fun create(context:Context,firstLine: CharSequence, secondLine: CharSequence, duration:Int):CustomToast{
            return CustomToast(context,firstLine,secondLine,duration)
        }
    }
}
