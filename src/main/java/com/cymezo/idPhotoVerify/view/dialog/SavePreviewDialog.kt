/*
 * Unpacks the arguments from instance() in onCreate and then keeps its own state: formal wear, all
 * backgrounds and the selected extras. After each change refresh() redraws the labels, the total
 * and the photo. The price is one base price from AppConfig, picked by the clothes and
 * all-backgrounds flags, plus the fees of the selected extras, all in fen. Paying, either here or
 * through DetailDialog, reports the selected extra ids and the fee to the listener and then closes
 * the sheet.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.ExtraPriceAdapter
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.ItemExtraBean
import com.cymezo.idPhotoVerify.model.ListItemExtra
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import java.util.Locale

/**
 * The save-and-pay sheet of PreviewActivity: the photo, the formal-wear and all-backgrounds
 * options, the extra services of the spec, the price from the app switch's prices, its detail
 * (DetailDialog) and pay. The host answers chooseClothes with setBitmap and setClothes once the
 * photo has changed.
 */
class SavePreviewDialog : BaseDialogFragment() {

    interface SavePreviewDialogListener {
        fun choosePricePS(isPricePS: Boolean)
        fun chooseClothes(isSelectClothes: Boolean)
        fun chooseMulti(isMulti: Boolean)
        fun pay(listSpecId: List<Int>, fee: Float)
    }

    companion object {
        fun instance(
            isSelectClothes: Boolean,
            isSelectMultiple: Boolean,
            isPricePS: Boolean,
            specInfo: SpecInfo,
            position: Int,
            extra: ListItemExtra
        ): SavePreviewDialog {
            val dialog = SavePreviewDialog()
            dialog.arguments = Bundle().apply {
                putBoolean("isSelectClothes", isSelectClothes)
                putBoolean("isSelectMultiple", isSelectMultiple)
                putBoolean("isPricePS", isPricePS)
                putSerializable("specInfo", specInfo)
                putInt("position", position)
                putSerializable("extra", extra)
            }
            return dialog
        }
    }

    /**
     * Changed only by setClothes, once the host has applied or removed the clothes.
     */
    private var isSelectClothes = false
    private var isMulti = false
    private var isPricePS = false
    private lateinit var specInfo: SpecInfo
    private lateinit var extra: ListItemExtra
    /**
     * Null until setBitmap, and refresh loads no photo before then.
     */
    private var image: Any? = null
    private var listener: SavePreviewDialogListener? = null
    /**
     * Kept so that calls from the host can redraw the sheet; while it is null, refresh returns
     * early.
     */
    private var contentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, so it is in place when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyles)
        isSelectClothes = arguments!!.getBoolean("isSelectClothes")
        isMulti = arguments!!.getBoolean("isSelectMultiple")
        isPricePS = arguments!!.getBoolean("isPricePS")
        specInfo = arguments!!.getSerializable("specInfo") as SpecInfo
        extra = arguments!!.getSerializable("extra") as ListItemExtra
        // Extras are built only when the list passed in is empty: each of the spec's extras gets
        // the app-wide extraFee. A non-empty list is used as given, with its earlier selections.
        if (extra.listBean.isEmpty()) {
            extra.listBean = (specInfo.extra_spec_info ?: listOf()).map {
                ItemExtraBean().apply {
                    fee = AppConfig.instance.extraFee
                    extraId = it.extra_id
                    name = it.extra_name
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_save_preview, container, false)
        contentView = view
        // photo_params and background_color must both be present, and the "position" argument
        // indexes the colour list.
        val params = specInfo.photo_params!!
        val colors = params.background_color!!
        // The title is the spec name, a bar, then the chosen colour's name followed by the colour
        // suffix.
        view.findViewById<TextView>(R.id.tv_save_name).text =
            String.format("%s|%s色", params.spec_name, colors[arguments!!.getInt("position")].color_name)
        view.findViewById<TextView>(R.id.tv_save_clothes).setOnClickListener {
            // This only asks the host; the label changes when the host calls setClothes.
            listener?.chooseClothes(isSelectClothes)
        }
        val tvMulti = view.findViewById<TextView>(R.id.tv_save_multi)
        // The all-backgrounds option appears only when the spec has more than one colour.
        tvMulti.visibility = if (colors.size > 1) View.VISIBLE else View.GONE
        tvMulti.setOnClickListener {
            // Unlike clothes, this toggles locally at once and then reports the new value.
            isMulti = !isMulti
            listener?.chooseMulti(isMulti)
            refresh()
        }
        val adapter = ExtraPriceAdapter(context!!, R.layout.item_extra_service_pv, extra.listBean)
        adapter.setOnItemClickListener(object : OnItemClickListener<ItemExtraBean> {
            override fun onItemClick(view: View, position: Int, bean: ItemExtraBean) {
                // Toggles the bean inside extra.listBean itself, so fee() and pay() both see the
                // change.
                bean.selected = !bean.selected
                adapter.notifyDataSetChanged()
                refresh()
            }
        })
        view.findViewById<RecyclerView>(R.id.rv_save_extra).adapter = adapter
        view.findViewById<TextView>(R.id.tv_save_detail).setOnClickListener {
            // The detail dialog gets the current price text and flags; its pay goes through this
            // sheet's pay, so both paths report in the same way.
            val detail = DetailDialog.instance(priceText(), isSelectClothes, isMulti, colors.size > 1, params.is_print, isPricePS, extra)
            detail.setClickListener(object : DetailDialog.DetailDialogListener {
                override fun pay() {
                    detail.dismissDialog()
                    this@SavePreviewDialog.pay()
                }
            })
            detail.show(parentFragmentManager, "DetailDialog")
        }
        // NoMultiClickListener keeps quick repeated taps from paying twice.
        view.findViewById<TextView>(R.id.tv_save_pay).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                pay()
            }
        })
        refresh()
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun pay() {
        // Reports isPricePS as refresh last set it, which is true when any extra is selected.
        listener?.choosePricePS(isPricePS)
        // The fen total is passed on as a Float: 1990 becomes 1990.0f.
        listener?.pay(extra.listBean.filter { it.selected }.map { it.extraId }, fee().toFloat())
        dissmissDialog()
    }

    /** Prices are in fen, as the app switch gives them. */
    private fun fee(): Int {
        val config = AppConfig.instance
        // Only one base price is used. With both clothes and all backgrounds chosen it is
        // clothesMultiplePrice alone, not clothesPrice plus multiplePrice; the fees of the
        // selected extras are then added.
        val base = if (isSelectClothes && isMulti) config.clothesMultiplePrice
        else if (isSelectClothes) config.clothesPrice
        else if (isMulti) config.multiplePrice
        else config.basePrice
        return base + extra.listBean.filter { it.selected }.sumOf { it.fee }
    }

    /**
     * Splits fen into whole units and two-digit cents: 1990 gives ￥19.90, and 5 gives ￥0.05.
     */
    private fun priceText() = String.format(Locale.CHINA, "￥%s.%02d", (fee() / 100).toString(), fee() % 100)

    private fun refresh() {
        val view = contentView ?: return
        // Derived from the selected extras, which overrides the argument value once the view
        // exists.
        isPricePS = extra.listBean.any { it.selected }
        view.findViewById<TextView>(R.id.tv_save_clothes).text = if (isSelectClothes) "正装：已选" else "正装：未选"
        view.findViewById<TextView>(R.id.tv_save_multi).text = if (isMulti) "全部底色：已选" else "全部底色：未选"
        view.findViewById<TextView>(R.id.tv_save_total).text = priceText()
        // Glide loads the photo again on every refresh once one has been set.
        if (image != null) {
            Glide.with(this).load(image).into(view.findViewById<ImageView>(R.id.iv_save_photo))
        }
    }

    /** The photo as shown: a Bitmap, or the URL of the server's photo with the text on it. */
    fun setBitmap(image: Any) {
        this.image = image
        refresh()
    }

    /** The host has switched formal wear: the sheet follows. */
    fun setClothes() {
        isSelectClothes = !isSelectClothes
        refresh()
    }

    fun setClickListener(listener: SavePreviewDialogListener) {
        this.listener = listener
    }
}
