/*
 * Collects a custom photo spec (pixel width and height, minimum and maximum file size in KB, and
 * dpi) in a bottom-anchored dialog and hands it to a listener as CustomParams. onCreateView binds
 * the five EditTexts and gives each an InputWatcher, which only recolors its field as the user
 * types. Pressing ok runs judgmentInput, which checks the fields in a fixed order and shows the
 * first failure as a toast through setErrorText. If every check passes, it fills in defaults,
 * converts sizes to bytes and passes the result on. setClickListener must be called before ok is
 * pressed, or nothing is delivered and the dialog stays open.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.util.Logger

class CustomSpecDialog : BaseDialogFragment() {
    /**
     * Lower bound for width, also reused as the lower bound for height in the watcher and as the
     * default width when the width field is left empty.
     */
    private var minPxWidth = 10
    /**
     * Upper bound for height, and the default height when the height field is empty.
     */
    private var maxPxHeight = 3000
    /**
     * Smallest allowed size in KB for either file-size field.
     */
    private var minFileSize = 1
    /**
     * The bound is compared directly against the entered size values, which are in KB.
     */
    private var maxFileSize = 2048 // 2M

    /**
     * These views are bound in onCreateView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var widthPixel: EditText
    private lateinit var heightPixel: EditText
    private lateinit var minSize: EditText
    private lateinit var maxSize: EditText
    private lateinit var dpi: EditText

    private lateinit var ok: ImageView
    private lateinit var no: ImageView

    /**
     * Receives the result of ok; while null, judgmentInput still validates but neither dismisses
     * nor delivers anything.
     */
    private var customSpecDialogListener: CustomSpecDialogListener? = null

    companion object {
        fun instance(): CustomSpecDialog {
            return CustomSpecDialog()
        }
    }

    /**
     * Marks a field as out of range by turning its text red; the value is neither cleared nor
     * blocked.
     */
    private fun abnormalSituation(text: EditText) {
        text.setTextColor(Color.parseColor("#ffff0000"))
    }

    private fun normalSituation(text: EditText) {
        text.setTextColor(Color.parseColor("#ff35315C"))
    }

    /**
     * Live feedback for one field, where flag picks the rule: 0 width, 1 height, 2 either file
     * size, 3 dpi. It only changes text color, so ok still runs the full check in judgmentInput.
     */
    private inner class InputWatcher(
        private val view: EditText,
        private val flag: Int
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) = Unit

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) = Unit

        override fun afterTextChanged(s: Editable) {
            // An emptied field keeps whatever color it had last, since this returns before any
            // recoloring.
            if (TextUtils.isEmpty(view.text)) {
                return
            }
            val input: Int = s.toString().toInt()
            when (flag) {
                0 -> {
                    // With minPxWidth at 10, typing 9 turns the text red and typing 10 turns it
                    // back to normal.
                    if (input >= minPxWidth && input >0) {
                        normalSituation(view)
                    } else {
                        abnormalSituation(view)
                    }
                }
                1 -> {
                    // The height must be above minPxWidth as well as at most
                    // maxPxHeight.
                    if (input <= maxPxHeight && input>minPxWidth) {
                        normalSituation(view)
                    } else {
                        abnormalSituation(view)
                    }
                }
                2 -> {
                    // Both bounds are inclusive: 1 and 2048 pass, while 0 and 2049 turn red.
                    if (minFileSize <= input && maxFileSize >= input) {
                        normalSituation(view)
                    } else {
                        abnormalSituation(view)
                    }
                }
                3 -> {
                    // Same inclusive 0 to 1000 range that judgmentInput enforces for dpi.
                    if (0 <= input && 1000 >= input) {
                        normalSituation(view)
                    } else {
                        abnormalSituation(view)
                    }
                }


            }

        }

    }

    /**
     * Checks run in this order and stop at the first failure, so each press shows at most one
     * toast, and later rules assume the earlier ones passed.
     */
    private fun judgmentInput() {
        // At least one of width and height is required; either one alone gets past this step.
        if (widthPixel.text.isEmpty() && heightPixel.text.isEmpty()) {
            setErrorText(0)
            return
        }
        if (widthPixel.text.isNotEmpty() && widthPixel.text.toString()
                .toInt() < minPxWidth
        ) {
            setErrorText(1)
            return
        }
        if (heightPixel.text.isNotEmpty() && heightPixel.text.toString()
                .toInt() > maxPxHeight
        ) {
            setErrorText(1)
            return
        }
        // 限定长宽比
        if (widthPixel.text.isNotEmpty() &&
            heightPixel.text.isNotEmpty()
        ) {
            val width: Int = widthPixel.text.toString().toInt()
            val height: Int = heightPixel.text.toString().toInt()

            // Width above height is rejected with code 6, so a square is the widest shape allowed.
            if (width > height) {
                setErrorText(
                    6)
                return
            }
            // Width must be at least 0.56 of height. Height 700 needs a width of at least 392, so
            // 350 fails with code 7, while 413 by 626 passes because 626 × 0.56 = 350.56.
            if (width < height * 0.56) {
                setErrorText(7)
                return
            }
        }

        if (widthPixel.text.isNotEmpty() && widthPixel.text.toString().toInt() <= 0) {
            setErrorText(1)
            return
        }

        if (heightPixel.text.isNotEmpty() && heightPixel.text.toString().toInt() <= 0) {
            setErrorText(1)
            return
        }
        //dpi
        if (dpi.text.isNotEmpty() && dpi.text.toString().toInt() < 0) {
            setErrorText(5)
            return
        }
        if (dpi.text.isNotEmpty() && dpi.text.toString().toInt() > 1000) {
            setErrorText(5)
            return
        }

        // Each size field must lie within minFileSize to maxFileSize KB on its own before the two
        // are compared.
        if (minSize.text.isNotEmpty() && minSize.text.toString().toInt() < minFileSize) {
            setErrorText(3)
            return
        }
        if (minSize.text.isNotEmpty() && minSize.text.toString().toInt() > maxFileSize) {
            setErrorText(3)
            return
        }
        if (maxSize.text.isNotEmpty() && maxSize.text.toString().toInt() < minFileSize) {
            setErrorText(3)
            return
        }
        if (maxSize.text.isNotEmpty() && maxSize.text.toString().toInt() > maxFileSize) {
            setErrorText(3)
            return
        }

        // Equal bounds give code 2 and reversed bounds give code 4; a single size field skips this
        // pair check.
        if (minSize.text.isNotEmpty() && maxSize.text.isNotEmpty()){
            if (minSize.text.toString().toInt() == maxSize.text.toString().toInt()) {
                setErrorText(2)
                return
            }
            if (maxSize.text.toString().toInt() < minSize.text.toString().toInt()) {
                setErrorText(4)
                return
            }
        }

        if (!(minSize.text.isNotEmpty() || maxSize.text.isNotEmpty() || widthPixel.text.isNotEmpty() || heightPixel.text.isNotEmpty() || dpi.text.isNotEmpty())
        ) {
            dissmissDialog()
            return
        }

        val customParams = CustomParams()
        // An empty dpi field defaults to 300.
        val newDpi: Int = if (dpi.text.isEmpty()) 300 else dpi.text.toString().toInt()
        customParams.dpi = newDpi

        // Sizes are entered in KB and sent in bytes as strings, with an empty string in a missing
        // bound's slot, so a min of 10 alone gives ["10240", ""]. When both fields are empty,
        // file_size is left unset.
        if (minSize.text.isNotEmpty() && maxSize.text.isNotEmpty()) {
            val min: Int = minSize.text.toString().toInt() * 1024
            val max: Int = maxSize.text.toString().toInt() * 1024
            customParams.file_size = listOf(min.toString(), max.toString())
        } else if (minSize.text.isNotEmpty() && maxSize.text.isEmpty()) {
            val min: Int = minSize.text.toString().toInt() * 1024
            customParams.file_size = listOf(min.toString(), "")
        } else if (minSize.text.isEmpty() && maxSize.text.isNotEmpty()) {
            val max: Int = maxSize.text.toString().toInt() * 1024
            customParams.file_size = listOf("", max.toString())
        }

        // An empty side falls back to its limit, so height 600 with no width gives custom_size
        // [10, 600].
        val width: Int = if (widthPixel.text.isEmpty()) minPxWidth else widthPixel.text.toString().toInt()
        val height: Int =
            if (heightPixel.text.isEmpty()) maxPxHeight else heightPixel.text.toString().toInt()
        customParams.custom_size = listOf(width, height)
        // The dialog is dismissed, which clears the fields, before the listener runs; customParams
        // is already built, so the clearing does not affect it.
        customSpecDialogListener?.let {
            dissmissDialog()
            it.ok(customParams)
        }
    }

    /**
     * Maps an error code from judgmentInput to a toast message. Codes 0 through 7 are used, and
     * any other value falls to the default dpi message; code 1 embeds the current width and height
     * limits.
     */
    private fun setErrorText(num: Int) {
        val text: String = when (num) {
            0 -> "图像宽度和高度不能为空！"
            1 -> "图像宽度不能小于${minPxWidth}px，高度不能大于${maxPxHeight}px,请重新输入图像宽高"
            2 -> "输入的文件大小的最大值和最小值不能相同。请重新输入图像文件大小！"
            3 -> "输入的文件大小的最小值不能小于1k,最大值不能超出2M, 请重新输入图像文件大小！"
            4 -> "输入的文件大小的最大值不可小于最小值。请重新输入图像文件大小！"
            5 -> "请输入正常的dpi值！"
            6 -> "宽高比不可高于1"
            7 -> "宽高比不可低于0.56"
            else -> "请输入正常的dpi值！dpi默认值一般为300"
        }
        Logger.showCustomToast(text)
    }

    /**
     * Clears every field before dismissing so the next showing starts empty; if the dialog is not
     * showing, nothing is cleared.
     */
    override fun dissmissDialog() {
        dialog?.let {
            if (it.isShowing) {
                widthPixel.text.clear()
                heightPixel.text.clear()
                minSize.text.clear()
                maxSize.text.clear()
                dpi.text.clear()
                it.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each watcher gets its own field and flag, and both size fields share flag 2.
        val view = inflater.inflate(R.layout.dialog_custom_spec, container, false)
        widthPixel = view.findViewById(R.id.px_width)
        heightPixel = view.findViewById(R.id.px_height)
        minSize = view.findViewById(R.id.file_min)
        maxSize = view.findViewById(R.id.file_max)
        dpi = view.findViewById(R.id.dpi)
        ok = view.findViewById(R.id.iv_ok)
        no = view.findViewById(R.id.iv_no)

        widthPixel.addTextChangedListener(
            InputWatcher(
                widthPixel,
                0
            )
        )
        heightPixel.addTextChangedListener(
            InputWatcher(
                heightPixel,
                1
            )
        )
        minSize.addTextChangedListener(
            InputWatcher(
                minSize,
                2
            )
        )
        maxSize.addTextChangedListener(
            InputWatcher(
                maxSize,
                2
            )
        )
        dpi.addTextChangedListener(
            InputWatcher(
                dpi,
                3
            )
        )

        // Only ok validates; no dismisses and clears the fields without delivering a result.
        no.setOnClickListener { dissmissDialog() }
        ok.setOnClickListener { judgmentInput() }

        return view
    }

    /**
     * Window settings go here because the dialog's window exists by onStart: the dialog is
     * anchored to the bottom at full width with the bottom animation.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window!!.setGravity(Gravity.BOTTOM)
            it.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            it.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Must be called before ok is pressed for any result to be delivered.
     */
    fun setClickListener(customSpecDialogListener: CustomSpecDialogListener) {
        this.customSpecDialogListener = customSpecDialogListener
    }

    interface CustomSpecDialogListener {
        /**
         * Called once per successful ok press, after the dialog has been dismissed.
         */
        fun ok(customParams: CustomParams)
    }
}
