/*
 * A search box built on an edit text. On construction it keeps the drawable from its left compound
 * slot, sets a small hint, and registers itself as both its own key listener and its own text
 * watcher. Every edit passes through afterTextChanged, which puts back only that left drawable and
 * forwards the text to an optional change listener. Releasing Enter hides the soft keyboard and
 * calls the search listener. A click calls the fork listener, so that listener must be set before
 * the view is clicked.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class SearchEditText : AppCompatEditText, View.OnKeyListener, TextWatcher {

    private var rect: Rect? = null
    /**
     * The right-hand drawable used in afterTextChanged. It is reset to null on every edit, so the
     * right slot stays empty.
     */
    private var drawableDel: Drawable? = null
    private var drawableLeft: Drawable? = null
    private var listener: OnSearchClickListener? = null
    /**
     * A snapshot of compoundDrawables in left, top, right, bottom order, taken once in init.
     */
    private var drawables: Array<Drawable>? = null
    private var onForkClickListener: OnForkClickListener? = null
    private var mListener: OnTextChangeListener? = null

    /**
     * Each constructor delegates to the last one, which alone calls init(), so the watcher and key
     * listener are set once.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // These guards keep the first captured values. init runs after super has applied the
        // layout's drawable attributes.
        if (drawables == null) {
            drawables = compoundDrawables
        }

        if (drawableLeft == null) {
            // Index 0 is the left slot. It is null if the layout sets no left drawable.
            drawableLeft = drawables!![0]
        }

        val ss = SpannableString("    输入规格名称、或像素、或尺寸")
        // With dip set to true, the size is 12 density-independent pixels.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge.
        val ass = AbsoluteSizeSpan(12, true)
        ss.setSpan(ass, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The hint is wrapped in an immutable SpannedString so the size span stays attached to it.
        hint = SpannedString(ss)
        setOnKeyListener(this)
        addTextChangedListener(this)
    }

    fun setOnSearchClickListener(listener: OnSearchClickListener) {
        this.listener = listener
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * This runs after every change, including clearing the text. It re-applies the left drawable
     * at its intrinsic bounds with a 30 px gap and leaves the other three slots empty.
     */
    override fun afterTextChanged(s: Editable) {
        length()
        drawableDel = null
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableDel, null)
        compoundDrawablePadding = 30
        mListener?.onTextChange(s)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is matched, so one Enter press triggers one search and not one each for
        // down and up. With no search listener set, Enter does nothing here.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP && listener != null) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                // The keyboard is hidden, using the view's window token, before the search
                // callback runs.
                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }
            listener!!.onSearchClick(v)

        }
        // Returning false leaves the key event unconsumed, so the default Enter handling still
        // runs.
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // super.performClick first runs the normal click listener and accessibility event. The
        // fork listener must already be set, or the !! throws.
        super.performClick()
        onForkClickListener!!
            .onForkClick()
        return true
    }

    interface OnSearchClickListener {
        fun onSearchClick(view: View)
    }

    interface OnForkClickListener {
        fun onForkClick()
    }

    fun setOnForkClickListener(listener: OnForkClickListener) {

        this.onForkClickListener = listener
    }

    interface OnTextChangeListener {
        fun onTextChange(s: Editable)
    }

    fun setOnTextChangeListener(listener: OnTextChangeListener) {
        this.mListener = listener
    }
}
