/*
 * Reports itself as always focused, so the marquee, which otherwise runs only for a focused or
 * selected view, keeps scrolling.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A one-line TextView whose text scrolls (ellipsize marquee) without needing the focus. */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun isFocused(): Boolean = true
}
