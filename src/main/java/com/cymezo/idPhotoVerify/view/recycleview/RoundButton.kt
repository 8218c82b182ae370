package com.cymezo.idPhotoVerify.view.recycleview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The button type BackColorAdapterPreview's click listener hands on. */
class RoundButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
