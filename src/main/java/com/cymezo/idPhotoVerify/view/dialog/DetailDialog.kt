/*
 * Shows a bottom-anchored dialog that lists which add-ons are selected, the price, and a list of
 * extra notes, with a button that hands payment to a caller-supplied listener. Callers build it
 * through instance(), which packs every setting into the fragment arguments. onCreate unpacks them
 * into fields, and onCreateView fills the text views and the list from those fields. onStart then
 * fixes the window to the screen bottom at full width, and tapping the top area closes it.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.ExtraNoteAdapter
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.ListItemExtra
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.umeng.analytics.MobclickAgent

class DetailDialog : BaseDialogFragment() {


    /**
     * This default applies only until onCreate overwrites it from the arguments, which fall back
     * to the same value.
     */
    private var price = "3.00"
    private var isSelectClothes = false
    private lateinit var extra: ListItemExtra

    private var isMulti = false
    /**
     * Defaults to true, so a missing flag shows the multi option as selectable rather than
     * unavailable.
     */
    private var hasMulti = true
    private var isPrint = false

    private var isPricePS = false

    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.dialogStyles)
        // Arguments are read before super.onCreate, and each !! throws if the fragment was not
        // created through instance().
        price = arguments!!.getString("price", "3.00")
        isSelectClothes = arguments!!.getBoolean("isSelectClothes", false)
        isMulti = arguments!!.getBoolean("isMulti", false)
        hasMulti = arguments!!.getBoolean("hasMulti", true)
        isPrint = arguments!!.getBoolean("isPrint", false)
        isPricePS = arguments!!.getBoolean("isPricePS", false)
        // The cast to the non-null ListItemExtra fails if "extra" is absent from the arguments.
        extra = arguments!!.getSerializable("extra") as ListItemExtra
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        MobclickAgent.onEvent(context, CountClick.ShareDialog.key) //Event统计
        val contentView = inflater.inflate(R.layout.dialog_detail, container, false)

        val tvClothes = contentView.findViewById<TextView>(R.id.tv_clothes)

        val tvMulti = contentView.findViewById<TextView>(R.id.tv_multi)
        val tvSavePrice = contentView.findViewById<TextView>(R.id.tv_save_price)
        val tvSave = contentView.findViewById<TextView>(R.id.tv_save)
        val llTopPrint = contentView.findViewById<RelativeLayout>(R.id.ll_top_print)
        val tvBasicServicesNote = contentView.findViewById<TextView>(R.id.tv_basic_services_note)
        val rvExtraDetail = contentView.findViewById<RecyclerView>(R.id.rv_extra_detail)

        tvBasicServicesNote.text = if (isPrint) {
            "「单张电子照」和「排版照」"
        } else "「单张电子照」"

        tvClothes.text = if (isSelectClothes) "已选" else "未选"
        tvMulti.text = if (isMulti) "已选" else "未选"
        // When hasMulti is false, "暂无" replaces whatever isMulti chose, so the unavailable state
        // always wins.
        if (!hasMulti) {
            tvMulti.text = "暂无"
        }
        tvSavePrice.text = price
        tvSave.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // pay() runs only if setClickListener was called beforehand; with no listener, the
                // tap does nothing.
                detailDialogListener?.pay()
            }
        })
        llTopPrint.setOnClickListener {
            dismissDialog()
        }

        // context!! throws if the fragment is not attached when the view is built.
        rvExtraDetail.adapter = ExtraNoteAdapter(context!!, R.layout.item_extra_detail, extra.listBean)


        return contentView
    }

    override fun onStart() {
        super.onStart()
        // The window setup comes after super.onStart, once the dialog window exists. Bottom
        // gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog span the bottom
        // edge.
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The listener lives only in this field and not in the arguments, so it stays null until
     * setClickListener is called.
     */
    private var detailDialogListener: DetailDialogListener? = null

    interface DetailDialogListener {
        fun pay()
    }

    fun setClickListener(detailDialogListener: DetailDialogListener) {
        this.detailDialogListener = detailDialogListener
    }

    /**
     * The isShowing check makes this a no-op when the dialog is absent or already hidden.
     */
    fun dismissDialog() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * These keys must match the ones read in onCreate; a mismatched key silently falls back to
         * the defaults there.
         */
        fun instance(price: String, isSelectClothes: Boolean, isMulti: Boolean, hasMulti: Boolean, isPrint: Boolean, isPricePS: Boolean, extra: ListItemExtra): DetailDialog {
            val dialog = DetailDialog()
            val bundle = Bundle().apply {
                putString("price", price)
                putBoolean("isSelectClothes", isSelectClothes)
                putBoolean("isMulti", isMulti)
                putBoolean("hasMulti", hasMulti)
                putBoolean("isPrint", isPrint)
                putBoolean("isPricePS", isPricePS)
                putSerializable("extra", extra)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
