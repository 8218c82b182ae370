/*
 * Shows a paid preview of a cut ID photo and turns the user's choices into an order. The user can
 * switch formal clothes on or off, buy every background colour, pick extra services and add a text
 * overlay. initUI reads the intent extras and then takes one of two routes: it uses custom
 * parameters directly, or it fetches the spec through PreviewViewModel. After that, initNoText
 * loads the photo with Glide, and initView or initPrice fills in the labels. Each switch or item
 * click updates the shared flags and then calls showPrice, which also stores mTotalFee for the
 * payment screen. The pay button starts one of two request chains, both ending in observers
 * registered in initEvent: a print order that opens a web page, or a serial number (sometimes
 * after extra orders) that opens PaymentActivity.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.ExtraPriceAdapter
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterPreview
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.ExtraKeyBean
import com.cymezo.idPhotoVerify.model.IdCutResponstAwaitBean
import com.cymezo.idPhotoVerify.model.ItemExtraBean
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.BitmapBackgroundUtil
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PayAppChecker
import com.cymezo.idPhotoVerify.util.PhotoPrintUtil
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.LabeledSwitch
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_payment_preview.*
import java.util.Locale

class PaymentPreviewActivity : BaseActivity() {
    /**
     * Created once and reused, so the isAdded, isVisible and isRemoving check in showInputDialog
     * always looks at the same dialog instance.
     */
    private val mInputDialog by lazy {
        MessageDialog.newInstance(MessageDialog.REMARK_DIALOG)
    }
    /**
     * Adapter over every background colour of the spec. It is built lazily, so it first exists
     * when the multiple-background switch is turned on, and by then initNoText has normally filled
     * mBackgroundColor.
     */
    private val mBgAdapter: BackColorAdapterPreview by lazy {
        BackColorAdapterPreview(this@PaymentPreviewActivity, mBackgroundColor)
    }

    /**
     * Adapter over mColorBean, which holds only the colour at mPosition. It is attached in initUI
     * before the list has data, and initNoText refreshes it after adding that colour.
     */
    private val mBgSingleAdapter: BackColorAdapterPreview by lazy {
        BackColorAdapterPreview(this@PaymentPreviewActivity, mColorBean)
    }

    private val mNoClothesDialog by lazy {
        MessageDialog.newInstance(MessageDialog.NOCLOTHES_DIALOG)
    }
    /**
     * Gets a fresh instance on every showBackDialog call.
     */
    private lateinit var mBackDialog: MessageDialog

    /**
     * Index of the chosen background colour. It picks the colour in initNoText, picks the overlay
     * URL in setTextBitmap, and is sent as the back number with orders and to the web page.
     */
    private var mPosition: Int = 0
    private var mSpecId = 0
    /**
     * Read from the intent. When true, result[0] of mCutResponseBean is the version with formal
     * clothes and result[1] the version without; when false, only result[0] is read.
     */
    private var mHasClothers = false
    /**
     * Whether the clothed version is the one currently chosen. It starts equal to mHasClothers, so
     * the clothes switch is initially on exactly when a clothes variant exists.
     */
    private var mIsSelectClothes = false
    /**
     * Set only after the main bitmap has been recoloured and shown; the pay button refuses to act
     * until then.
     */
    private var mIsImageSuccess = false
    /**
     * Mirrors the background switch. True means all colours are bought, and the back number sent
     * with orders becomes -1.
     */
    private var mIsSelectMultiple = false
    /**
     * Becomes true once an overlay has been applied. From then on, clothes toggles call applyText
     * again instead of swapping cached bitmaps.
     */
    private var mHasInputText = false
    /**
     * True while at least one extra service is selected; changePsText recomputes it after each
     * item click.
     */
    private var mIsPricePS = false
    /**
     * Print mode from the intent. It hides the photo, background and extras sections, and routes
     * the pay button to createPrintOrder.
     */
    private var mIsPrint = false
    private var mIsPrintClick = false
    /**
     * Taken from the spec's can_custom_text, and forced false when custom parameters are present.
     */
    private var mCanInputText = false

    /**
     * Sum of the fees of the selected extras, in the same hundredths unit as the AppConfig prices.
     */
    private var mPricePS = 0
    /**
     * Amount last computed by showPrice; it is sent to PaymentActivity as "fee". Print mode never
     * updates it.
     */
    private var mTotalFee = 0
    /**
     * Clothed cut recoloured to the chosen background.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Unclothed cut recoloured the same way. It stays null until its Glide load finishes, and
     * clothesCancelClick checks for that.
     */
    private var mBitmapNoClothes: Bitmap? = null
    /**
     * Print-layout rendering of mBitmap, made only for specs marked is_print.
     */
    private var mBitmapPrint: Bitmap? = null
    private var mBitmapNoClothesPrint: Bitmap? = null
    private var mCustomParams: CustomParams? = null

    /**
     * Key from the intent, passed unchanged to every order and text request.
     */
    private var mKey = ""
    /**
     * Serial number of the latest order. For print orders it holds the first returned number,
     * which the composing web page then receives.
     */
    private var mSerialNumber = ""
    /**
     * Overlay text. It stays empty until the dialog commits something, and is sent as is with
     * every order.
     */
    private var mInputText = ""

    private lateinit var mCutResponseBean: CutResponseBean
    private lateinit var mSpecInfo: SpecInfo
    private lateinit var mSpecColorBean: SpecColorBean
    private var mBeautyLevelBean = BeautyLevelBean()
    /**
     * Defaults to one placeholder entry. save2pay reads index 1 when the unclothed version is
     * chosen, so in that case the intent list must hold at least two entries.
     */
    private var mListClothes: ArrayList<String> = arrayListOf("-1")
    /**
     * All background colours for the spec, added by initNoText.
     */
    private var mBackgroundColor = ArrayList<SpecColorBean>()
    private val mListExtra = ArrayList<ItemExtraBean>()
    private var mSizes: ArrayList<Int> = ArrayList()
    /**
     * One-entry list holding the selected colour, shown by mBgSingleAdapter.
     */
    private var mColorBean = ArrayList<SpecColorBean>()
    /**
     * IDs of the selected extra services, rebuilt on each pay click while mIsPricePS is true and
     * then passed to createExtraOrder.
     */
    private var extraId = ArrayList<Int>()

    private val mAdapter: ExtraPriceAdapter by lazy {
        ExtraPriceAdapter(
            this,
            R.layout.item_extra_service_pv,
            mListExtra
        )
    }

    /**
     * Obtained lazily through the project factory. Every observer in initEvent and every request
     * goes through this one model.
     */
    private val mModel: PreviewViewModel by lazy {
        ViewModelProviders.of(
            this,
            ViewModelFactories.previewViewModelFactory()
        ).get(PreviewViewModel::class.java)
    }

    override fun getView(): Int {
        return R.layout.activity_payment_preview
    }

    /**
     * Reads the launch extras. "data", "key", "mBeautyLeveBean" and "mListClothes" must be
     * present: a missing one makes the cast or !! throw here.
     */
    override fun initUI() {

        // Marks the window secure, so the system blocks screenshots and screen recording of the
        // preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        mCutResponseBean = intent.getSerializableExtra("data") as CutResponseBean
        mSpecId = intent.getIntExtra("specId", 0)
        mPosition = intent.getIntExtra("position", 0)
        mKey = intent.getStringExtra("key")!!
        mBeautyLevelBean = intent.getSerializableExtra("mBeautyLeveBean") as BeautyLevelBean
        mListClothes = intent.getStringArrayListExtra("mListClothes")!!
        mHasClothers = intent.getBooleanExtra("hasclothers", false)
        mIsPrint = intent.getBooleanExtra("isPrint", false)

        // Optional extra; its presence switches the screen to the custom-size route below.
        intent.getSerializableExtra("customParams")?.let {
            mCustomParams = it as CustomParams
        }

        mIsSelectClothes = mHasClothers
        ls_clothes.setOn(mHasClothers)

        rv_pv_bg.adapter = mBgSingleAdapter

        // Print mode keeps the print layout but hides the normal photo and the sections that only
        // affect electronic photos.
        if (mIsPrint) {
            iv_photo.visibility = View.GONE
            ll_pv_bg.visibility = View.GONE
            v_pv_bg.visibility = View.GONE
            ll_pv_extra.visibility = View.GONE
        }

        // Custom photos skip the spec fetch. The size label uses custom_size in pixels and
        // mm_size, and neither text overlay nor extras are offered; mSpecInfo is never set on this
        // route.
        if(mCustomParams != null){
            mCanInputText = false
            ll_pv_extra.visibility = View.GONE
            tv_pv_name.text = "自定义电子照"
            tv_pv_size.text =
                String.format(
                    "%s*%spx | %s*%smm",
                    mCustomParams!!.custom_size!![0],
                    mCustomParams!!.custom_size!![1],
                    mCustomParams!!.mm_size!![0],
                    mCustomParams!!.mm_size!![1]
                )
            initNoText()
            initPrice()
        }else{
            // The spec reply arrives on searchSpecIdLiveData. mSpecInfo may only be read after it
            // has arrived, so initNoText and initView are called from the observer.
            mModel.fetchSpecInfo(mSpecId)
            mModel.searchSpecIdLiveData.observe(this, object : Observer<SearchSpecIdBean> {
                override fun onChanged(t: SearchSpecIdBean) {
                    if (t.code == 200 && t.result != null) {
                        mSpecInfo = t.result!!
                        mCanInputText = mSpecInfo.photo_params!!.can_custom_text
                        // Relabelling tv_retake is what later makes its click open the text dialog
                        // instead of the leave dialog.
                        if (mCanInputText) {
                            tv_retake.text = "添加文字"
                        }
                        initNoText()
                        initView()
                    } else {
                        // A non-200 code or a null result closes the screen.
                        Logger.showCustomToast("图片预览出错，请重试")
                        finish()
                    }
                }
            })
        }
    }

    override fun initEvent() {

        // The button's current label decides its action: the text dialog when it carries the label
        // set in initUI, otherwise the leave dialog.
        tv_retake.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@PaymentPreviewActivity, CountClick.PreviewRetake.key)
                if (tv_retake.text == "添加文字") {
                    showInputDialog()
                } else {
                    showBackDialog()
                }
            }
        })

        // Swaps the colour list between the single chosen colour and all colours. The fee follows
        // through showPrice.
        ls_bg.setOnToggledListener(object : LabeledSwitch.OnToggledListener {
            override fun onSwitched(labeledSwitch: LabeledSwitch, isOn: Boolean) {
                if (isOn) {
                    mIsSelectMultiple = true
                    rv_pv_bg.adapter = mBgAdapter
                } else if (!isOn) {
                    mIsSelectMultiple = false
                    rv_pv_bg.adapter = mBgSingleAdapter
                }

                showPrice()
            }
        })

        // On goes through clothesChooseClick and off through clothesCancelClick; both end in
        // showPrice, or in an applyText request whose reply calls showPrice.
        ls_clothes.setOnToggledListener(object : LabeledSwitch.OnToggledListener {
            override fun onSwitched(labeledSwitch: LabeledSwitch, isOn: Boolean) {
                if (isOn) {
                    clothesChooseClick()
                } else if (!isOn) {
                    clothesCancelClick()
                }
            }
        })

        pv_price.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Blocks ordering until initNoText has rendered the main photo.
                if (!mIsImageSuccess) {
                    Logger.showShortToast("图片正在加载中，请稍后再试！")
                    return
                }
                if (mIsPrint) {
                    MobclickAgent.onEvent(
                        this@PaymentPreviewActivity,
                        CountClick.PreviewSavePrint.key
                    )
                    ProgressDialogUtil.showProgressDialog(
                        this@PaymentPreviewActivity,
                        "正在生成冲印订单..."
                    )
                    // Cut keys sent by clothes state. Unclothed chosen: [result[1]]. No clothes
                    // variant: [result[0]]. Clothed chosen with a variant: [result[1], result[0]].
                    if (mHasClothers && !mIsSelectClothes) {
                        mModel.createPrintOrder(
                            mSpecId,
                            mKey,
                            listOf(mCutResponseBean.result[1].key),
                            mInputText
                        )
                    } else if (!mHasClothers) {
                        mModel.createPrintOrder(
                            mSpecId,
                            mKey,
                            listOf(mCutResponseBean.result[0].key),
                            mInputText
                        )
                    } else {
                        mModel.createPrintOrder(
                            mSpecId,
                            mKey,
                            listOf(
                                mCutResponseBean.result[1].key,
                                mCutResponseBean.result[0].key
                            ),
                            mInputText
                        )
                    }
                } else {
                    MobclickAgent.onEvent(
                        this@PaymentPreviewActivity,
                        CountClick.PreviewSaveDown.key
                    )
                    // When the network flag is not ready, the click only calls fetchAppSwitch, and
                    // the user has to tap again.
                    if (AppConfig.instance.networkReady) {
                        // Extra IDs are collected only while some extra is selected. Otherwise
                        // extraId keeps its earlier contents, but save2pay does not use it.
                        if (mIsPricePS) {
                            extraId.clear()
                            for (item in mListExtra) {
                                if (item.selected)
                                    extraId.add(item.extraId)
                            }
                        }
                        save2pay()
                    } else {
                        mModel.fetchAppSwitch()
                    }
                }
            }
        })

        // Handles print-order replies. Any non-200 entry aborts the chain with a toast; otherwise
        // the serial numbers of all entries are submitted together.
        mModel.printListLiveData.observe(this, object : Observer<List<SmudgResponseBean>> {
            override fun onChanged(t: List<SmudgResponseBean>) {
                val serialNumberList = ArrayList<String>()
                for (item in t) {
                    if (item.code != 200) {
                        ProgressDialogUtil.dismiss()
                        Logger.showCustomToast("生成冲印订单失败！")
                        return
                    }
                    // The number of the entry at index 0 is kept in mSerialNumber for the
                    // composing page.
                    if (t.indexOf(item) == 0) {
                        mSerialNumber = item.result!!.serial_number!!
                    }
                    serialNumberList.add(item.result!!.serial_number!!)
                }

                // Picks the channel argument by which apps are installed: 1 when app 1 is missing,
                // 2 when app 1 is present but app 3 is missing, 3 when both are present.
                if (!PayAppChecker.isPayAppInstalled(this@PaymentPreviewActivity, 1)) {
                    mModel.submitPrint(serialNumberList, mPosition, 1)
                } else if (!PayAppChecker.isPayAppInstalled(this@PaymentPreviewActivity, 3)) {
                    mModel.submitPrint(serialNumberList, mPosition, 2)
                } else {
                    mModel.submitPrint(serialNumberList, mPosition, 3)
                }
            }
        })

        // Reply to makeSerialNumber from either save route. On success it opens PaymentActivity
        // with the fee last computed by showPrice.
        mModel.serialNumberResult.observe(this, object : Observer<SmudgResponseBean> {
            override fun onChanged(t: SmudgResponseBean) {
                if (t.code == 200 && t.result != null) {
                    mSerialNumber = t.result!!.serial_number!!
                    val intent = Intent(this@PaymentPreviewActivity, PaymentActivity::class.java)
                    intent.putExtra("fromWhere", "Preview")
                    intent.putExtra("fee", mTotalFee)
                    // backNumber is -1 when all backgrounds are bought and mPosition otherwise;
                    // the clothes flag mirrors mIsSelectClothes.
                    if (mIsSelectMultiple && mIsSelectClothes) {
                        intent.putExtra("backNumber", -1)
                        intent.putExtra("clothes", true)
                    } else if (mIsSelectMultiple) {
                        intent.putExtra("backNumber", -1)
                        intent.putExtra("clothes", false)

                    } else if (mIsSelectClothes) {
                        intent.putExtra("backNumber", mPosition)
                        intent.putExtra("clothes", true)

                    } else {
                        intent.putExtra("backNumber", mPosition)
                        intent.putExtra("clothes", false)
                    }
                    intent.putExtra("serialNumber", t.result!!.serial_number)
                    intent.putExtra("specId", mSpecId)
                    startActivity(intent)
                    ProgressDialogUtil.dismiss()
                } else {
                    ProgressDialogUtil.dismiss()
                    Logger.showCustomToast("生成流水号失败，请重试！")
                }
            }
        })

        // End of the print chain: submitPrint's result arrives as a URI builder. The page gets
        // mSerialNumber and mPosition, and the user-agent suffix gains "/formal" when the clothed
        // version is chosen.
        mModel.composingUrl.observe(this, object : Observer<Uri.Builder> {
            override fun onChanged(t: Uri.Builder) {
                ProgressDialogUtil.dismiss()
                val intent =
                    Intent(this@PaymentPreviewActivity, ComposingWebPageActivity::class.java)
                intent.putExtra("url", t.toString())
                intent.putExtra("serial_number", mSerialNumber)
                intent.putExtra("back_number", mPosition)
                intent.putExtra("is_fair", true)

                if (mIsSelectClothes)
                    intent.putExtra("UserAgent", " app/leqiApp/formal")
                else
                    intent.putExtra("UserAgent", " app/leqiApp")

                startActivity(intent)
            }
        })

        // Reply to applyText, whether it came from the text dialog or from a clothes toggle.
        mModel.textSmudgeResult.observe(this, object : Observer<SmudgResponseBean> {
            override fun onChanged(t: SmudgResponseBean) {
                ProgressDialogUtil.dismiss()
                if (t.code == 200 && t.result != null) {
                    setTextBitmap(t)
                    // The text path switches clothes too: the fee follows the photo shown.
                    showPrice()
                } else {
                    Logger.showCustomToast(t.error.toString())
                }

            }
        })

        // Reply to createExtraOrder. Each entry must succeed with a non-empty result, or the whole
        // chain stops with that entry's error. Otherwise the last cut key of each entry becomes
        // one ExtraKeyBean.
        mModel.cutResponseBean.observe(this, object : Observer<List<IdCutResponstAwaitBean>> {
            override fun onChanged(t: List<IdCutResponstAwaitBean>) {
                ProgressDialogUtil.dismiss()
                val list = ArrayList<ExtraKeyBean>()
                for (item in t) {
                    if (item.bean!!.code != 200 || item.bean!!.result.isEmpty()) {
                        Logger.showCustomToast(item.bean!!.error.toString())
                        return
                    } else {
                        val bean = ExtraKeyBean()
                        // Same back number rule as the payment intent: -1 for all backgrounds,
                        // else the chosen index.
                        bean.back_number = if (mIsSelectMultiple) -1 else mPosition
                        bean.img_key = item.bean!!.result.last().key
                        bean.spec_id = item.id
                        list.add(bean)
                    }
                }
                ProgressDialogUtil.showProgressDialog(this@PaymentPreviewActivity, "正在生成流水号...")
                // The photo key follows the same rule as save2pay, but the extras list is now
                // passed along with it.
                if (mHasClothers && !mIsSelectClothes) {
                    mModel.makeSerialNumber(
                        mSpecId,
                        mKey,
                        mCutResponseBean.result[1].key,
                        mInputText,
                        list,
                        mCustomParams
                    )
                } else {
                    mModel.makeSerialNumber(
                        mSpecId,
                        mKey,
                        mCutResponseBean.result[0].key,
                        mInputText,
                        list,
                        mCustomParams
                    )
                }
            }
        })
    }

    /**
     * Turning clothes on. Without a clothes variant, the user is offered the dialog instead. With
     * an overlay applied, the text is re-applied to result[0]. Otherwise the cached clothed
     * bitmaps are shown again.
     */
    private fun clothesChooseClick() {
        if (mHasClothers) {
            mIsSelectClothes = true
            if (mCanInputText && mHasInputText) {
                ProgressDialogUtil.showProgressDialog(this@PaymentPreviewActivity, "正在生成正装...")
                mModel.applyText(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[0].key,
                    mInputText
                )
            } else {
                iv_photo.setImageBitmap(mBitmap)
                // The print view is only refreshed while it is visible, which happens only for
                // printable specs.
                if (iv_photo_print.visibility == View.VISIBLE) {
                    iv_photo_print.setImageBitmap(mBitmapPrint)
                }
                showPrice()
            }
        } else {
            showNoClothesDialog()
        }
    }

    /**
     * Turning clothes off mirrors clothesChooseClick, using result[1] and the unclothed bitmaps.
     * With no clothes variant there is nothing to switch.
     */
    private fun clothesCancelClick() {
        if (!mHasClothers) {
            return
        }
        mIsSelectClothes = false
        if (mCanInputText && mHasInputText) {
            ProgressDialogUtil.showProgressDialog(this@PaymentPreviewActivity, "正在去除正装...")
            mModel.applyText(
                mSpecId,
                mKey,
                mCutResponseBean.result[1].key,
                mInputText
            )
        } else {
            // The unclothed bitmap only starts loading after the clothed one has finished. If it
            // is not ready yet, the switch is put back on and a warning is shown.
            if (mBitmapNoClothes == null) {
                ls_clothes.setOn(true)
                Logger.showWarningToast("无正装证件照暂未加载好，请稍后再试！")
                return
            }
            iv_photo.setImageBitmap(mBitmapNoClothes)
            if (iv_photo_print.visibility == View.VISIBLE) {
                iv_photo_print.setImageBitmap(mBitmapNoClothesPrint)
            }
            showPrice()
        }
    }

    /**
     * Non-print save route. At least one of the two checked payment apps must be installed. It
     * logs one analytics event per chosen option, then either goes through extra orders when
     * extras are selected or asks for a serial number directly.
     */
    private fun save2pay() {
        if (!PayAppChecker.isPayAppInstalled(
                this@PaymentPreviewActivity,
                1
            ) && !PayAppChecker.isPayAppInstalled(
                this@PaymentPreviewActivity,
                3
            )
        ) {
            Logger.showWarningToast("请先安装微信或支付宝！")
            return
        }

        MobclickAgent.onEvent(this@PaymentPreviewActivity, CountClick.PreviewSaveChoose.key)
        if (mIsSelectClothes) {
            MobclickAgent.onEvent(this@PaymentPreviewActivity, CountClick.PreviewHasClothes.key)
        }
        if (mIsSelectMultiple) {
            MobclickAgent.onEvent(this@PaymentPreviewActivity, CountClick.PreviewMultiple.key)
        }
        if (mIsPricePS) {
            MobclickAgent.onEvent(this@PaymentPreviewActivity, CountClick.PreviewExtra.key)
            ProgressDialogUtil.showProgressDialog(this@PaymentPreviewActivity, "正在制作优惠服务...")
            // The mListClothes entry follows the clothes state: index 1 when the unclothed version
            // is chosen, index 0 otherwise.
            if (mHasClothers && !mIsSelectClothes) {
                mModel.createExtraOrder(
                    extraId,
                    mKey,
                    mBeautyLevelBean,
                    listOf(mListClothes[1])
                )
            } else {
                mModel.createExtraOrder(
                    extraId,
                    mKey,
                    mBeautyLevelBean,
                    listOf(mListClothes[0])
                )
            }

        } else {
            ProgressDialogUtil.showProgressDialog(this@PaymentPreviewActivity, "正在生成流水号...")
            // Without extras, the serial number request carries a null extras list; the cut key
            // rule matches the one in the extra-order observer.
            if (mHasClothers && !mIsSelectClothes) {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[1].key,
                    mInputText,
                    null,
                    mCustomParams
                )
            } else {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[0].key,
                    mInputText,
                    null,
                    mCustomParams
                )
            }
        }
    }

    /**
     * Picks the colour list from the spec or from the custom parameters and keeps the entry at
     * mPosition. Example: with five colours and mPosition 2, mColorBean holds the third colour and
     * mBackgroundColor holds all five.
     */
    private fun initNoText() {
        val colorBean = if(mCustomParams == null) mSpecInfo.photo_params!!.background_color!! else mCustomParams!!.background_color!!
        mSpecColorBean = colorBean[mPosition]
        mBackgroundColor.addAll(colorBean)
        mColorBean.add(mSpecColorBean)
        mBgSingleAdapter.notifyDataSetChanged()

        // Loads the clothed cut. The callback recolours it, builds the print layout only for
        // printable non-custom specs, shows it, starts the unclothed load, and sets
        // mIsImageSuccess last so the pay button unlocks only after all of that succeeded.
        Glide.with(this).asBitmap().load(mCutResponseBean.result[0].image_url)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        mBitmap = BitmapBackgroundUtil.changeBackground(resource, mSpecColorBean)
                        if(mCustomParams == null){
                            if(mSpecInfo.photo_params!!.is_print){
                                mBitmapPrint = PhotoPrintUtil.makePrintBitmap(mBitmap!!, mSpecInfo)
                                iv_photo_print.setImageBitmap(mBitmapPrint)
                            }else{
                                iv_photo_print.visibility = View.GONE
                                tv_presentation.visibility = View.GONE
                            }
                        }else{
                            iv_photo_print.visibility = View.GONE
                            tv_presentation.visibility = View.GONE
                        }
                        iv_photo.setImageBitmap(mBitmap)

                        initNoClothes(mSpecColorBean)
                        mIsImageSuccess = true
                    } catch (e: Exception) {
                        Logger.showCustomToast("出现未知异常，请重试！")
                        Logger.logError("sfy:::$e")
                        finish()
                    }
                }
            })
    }

    /**
     * Runs only when a clothes variant exists. It recolours result[1] with the same background and
     * updates no view; the bitmaps wait for clothesCancelClick.
     */
    private fun initNoClothes(backgroundColor: SpecColorBean) {
        if (!mHasClothers) {
            return
        }

        Glide.with(this).asBitmap().load(mCutResponseBean.result[1].image_url)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    mBitmapNoClothes = BitmapBackgroundUtil.changeBackground(resource, backgroundColor)
                    if(mCustomParams == null){
                        if(mSpecInfo.photo_params!!.is_print){
                            mBitmapNoClothesPrint = PhotoPrintUtil.makePrintBitmap(mBitmapNoClothes!!, mSpecInfo)
                        }
                    }
                }
            })
    }

    /**
     * Marks that text is applied. url and url_print are lists indexed by background position;
     * Glide loads them straight into the views, so the cached bitmaps keep the overlay-free
     * images.
     */
    private fun setTextBitmap(it: SmudgResponseBean) {
        mHasInputText = true
        val path = it.result!!.url

        if(mSpecInfo.photo_params!!.is_print){
            Glide.with(this@PaymentPreviewActivity).load(it.result!!.url_print[mPosition])
                .into(iv_photo_print)
        }

        Glide.with(this@PaymentPreviewActivity).load(path[mPosition])
            .into(iv_photo)
    }

    /**
     * Leave dialog. Commit only closes it; cancel finishes every activity on ActivityStack except
     * the first, then this one, with the enter and edit animations.
     */
    private fun showBackDialog() {
        mBackDialog = MessageDialog.newInstance(1)
        if (mBackDialog.isAdded || mBackDialog.isVisible || mBackDialog.isRemoving) {
            //already be shown
        } else {
            mBackDialog.show(supportFragmentManager, "backDialog")
            mBackDialog.setClickListener(object : MessageDialog.MessageDialogListener {
                override fun commit() {
                    mBackDialog.dismissDialog()
                }

                override fun cancel() {
                    ActivityStack.finishAllExceptFirst()
                    this@PaymentPreviewActivity.finish()
                    this@PaymentPreviewActivity.overridePendingTransition(
                        R.anim.enter,
                        R.anim.edit
                    )
                }
            })
        }
    }

    /**
     * Computes the fee from the three flags. The clothes and multiple combination uses
     * clothesMultiplePrice, and extras add mPricePS. Amounts are hundredths, printed as value/100
     * and two-digit value%100: for example, clothesPrice 2500 plus mPricePS 1000 gives 3500, shown
     * as ￥35.00. Print mode only sets the label.
     */
    private fun showPrice() {
        if (mIsPrint) {
            pv_price.text = "提交冲印"
        } else {
            if (mIsSelectClothes && mIsSelectMultiple && mIsPricePS) {
                pv_price.text =
                    String.format(
                        Locale.CHINA,
                        "支付￥%s.%02d保存电子照",
                        ((AppConfig.instance.clothesMultiplePrice + mPricePS) / 100).toString(),
                        (AppConfig.instance.clothesMultiplePrice + mPricePS) % 100
                    )
                mTotalFee = AppConfig.instance.clothesMultiplePrice + mPricePS
            } else if (mIsSelectClothes && !mIsSelectMultiple && mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    ((AppConfig.instance.clothesPrice + mPricePS) / 100).toString(),
                    (AppConfig.instance.clothesPrice + mPricePS) % 100
                )
                mTotalFee = AppConfig.instance.clothesPrice + mPricePS
            } else if (mIsSelectClothes && mIsSelectMultiple && !mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    ((AppConfig.instance.clothesMultiplePrice) / 100).toString(),
                    (AppConfig.instance.clothesMultiplePrice) % 100
                )
                mTotalFee = AppConfig.instance.clothesMultiplePrice
            } else if (!mIsSelectClothes && mIsSelectMultiple && mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    ((AppConfig.instance.multiplePrice + mPricePS) / 100).toString(),
                    (AppConfig.instance.multiplePrice + mPricePS) % 100
                )
                mTotalFee = AppConfig.instance.multiplePrice + mPricePS
            } else if (mIsSelectClothes && !mIsSelectMultiple && !mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    ((AppConfig.instance.clothesPrice) / 100).toString(),
                    (AppConfig.instance.clothesPrice) % 100
                )
                mTotalFee = AppConfig.instance.clothesPrice
            } else if (!mIsSelectClothes && !mIsSelectMultiple && mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    ((mPricePS + AppConfig.instance.basePrice) / 100).toString(),
                    (mPricePS + AppConfig.instance.basePrice) % 100
                )
                mTotalFee = mPricePS + AppConfig.instance.basePrice
            } else if (!mIsSelectClothes && mIsSelectMultiple && !mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA, "支付￥%s.%02d保存电子照", ((AppConfig.instance.multiplePrice) / 100).toString(),
                    (AppConfig.instance.multiplePrice) % 100
                )
                mTotalFee = AppConfig.instance.multiplePrice
            } else if (!mIsSelectClothes && !mIsSelectMultiple && !mIsPricePS) {
                pv_price.text = String.format(
                    Locale.CHINA,
                    "支付￥%s.%02d保存电子照",
                    (AppConfig.instance.basePrice / 100).toString(),
                    AppConfig.instance.basePrice % 100
                )
                mTotalFee = AppConfig.instance.basePrice
            }
        }
    }

    /**
     * Text dialog. Its commit stores the text and requests an overlay on whichever cut version is
     * currently chosen.
     */
    private fun showInputDialog() {
        if (mInputDialog.isAdded || mInputDialog.isVisible || mInputDialog.isRemoving) {
            //already be shown
        } else {
            mInputDialog.show(supportFragmentManager, "mInputDialog")
            mInputDialog.setEtClickListener(object : MessageDialog.EditTextListener {
                override fun commit(content: String) {
                    // A request is skipped only when there was no text before and the entry is
                    // empty; an empty entry after earlier text is still sent.
                    if (mInputText.isEmpty() && content.isEmpty()) return
                    mInputText = content
                    ProgressDialogUtil.showProgressDialog(
                        this@PaymentPreviewActivity,
                        "正在添加文字..."
                    )
                    if (mHasClothers && !mIsSelectClothes) {
                        mModel.applyText(
                            mSpecId,
                            mKey,
                            mCutResponseBean.result[1].key,
                            content
                        )
                    } else {
                        mModel.applyText(
                            mSpecId,
                            mKey,
                            mCutResponseBean.result[0].key,
                            content
                        )
                    }
                }
            })
        }
    }

    /**
     * No-clothes dialog. Commit closes the screen with result code 301 for the caller; cancel
     * turns the clothes switch back off.
     */
    private fun showNoClothesDialog() {
        if (mNoClothesDialog.isAdded || mNoClothesDialog.isVisible || mNoClothesDialog.isRemoving) {
            //already be shown
        } else {
            mNoClothesDialog.show(supportFragmentManager, "mNoClothesDialog")
            mNoClothesDialog.setClickListener(object : MessageDialog.MessageDialogListener {
                override fun commit() {
                    setResult(301)
                    finish()
                }

                override fun cancel() {
                    ls_clothes.setOn(false)
                }
            })
        }
    }

    /**
     * Recomputes the extras state from the item flags. Example: three selected items with fee 500
     * each give mIsPricePS true and mPricePS 1500; with none selected, both reset to false and 0.
     */
    private fun changePsText() {
        mIsPricePS = false
        for (item in mListExtra) {
            if (item.selected) {
                mIsPricePS = true
            }
        }
        mPricePS = 0
        if (mIsPricePS) {
            for (item in mListExtra) {
                if (item.selected) {
                    mPricePS += item.fee
                }
            }
        }
    }

    /**
     * Fills the base price and the surcharges for all backgrounds and for clothes, each shown as
     * the difference from basePrice. Example: basePrice 1000 and multiplePrice 1500 show ￥5.00 for
     * backgrounds. It then sets the pay label through showPrice.
     */
    private fun initPrice() {

        tv_pv_price.text = String.format(
            Locale.CHINA,
            "￥%s.%02d",
            (AppConfig.instance.basePrice / 100).toString(),
            AppConfig.instance.basePrice % 100
        )

        pv_price_bg.text = String.format(
            Locale.CHINA, "￥%s.%02d",
            ((AppConfig.instance.multiplePrice - AppConfig.instance.basePrice) / 100).toString(),
            (AppConfig.instance.multiplePrice - AppConfig.instance.basePrice) % 100
        )

        pv_price_clothes.text = String.format(
            Locale.CHINA,
            "￥%s.%02d",
            ((AppConfig.instance.clothesPrice - AppConfig.instance.basePrice) / 100).toString(),
            (AppConfig.instance.clothesPrice - AppConfig.instance.basePrice) % 100
        )

        showPrice()
    }

    /**
     * Spec route only. It hides the background section when the spec has a single colour, then
     * fills name and size labels and sets up prices and extras.
     */
    private fun initView() {

        if (mSpecInfo.photo_params!!.background_color!!.size == 1) {
            ll_pv_bg.visibility = View.GONE
            v_pv_bg.visibility = View.GONE
        }
        tv_pv_name.text = String.format(
            if (mIsPrint) "%s冲印照" else "%s电子照",
            mSpecInfo.photo_params!!.spec_name
        )
        tv_pv_size.text = String.format(
            "%s*%spx | %s*%smm",
            mSpecInfo.photo_params!!.px_size!![0],
            mSpecInfo.photo_params!!.px_size!![1],
            mSpecInfo.photo_params!!.mm_size!![0],
            mSpecInfo.photo_params!!.mm_size!![1]
        )

        initPrice()
        initExtraRv()
        initExtraSpecs()
    }

    /**
     * Adds one item per extra spec, each priced at AppConfig.extraFee. The isEmpty guard keeps a
     * repeated spec reply from adding the items twice.
     */
    private fun initExtraSpecs() {
        mSpecInfo.extra_spec_info?.let { list ->
            if (mListExtra.isEmpty()) {
                list.forEach {
                    ItemExtraBean().apply {
                        fee = AppConfig.instance.extraFee
                        extraId = it.extra_id
                        name = it.extra_name
                        mListExtra.add(this)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Each click flips that item's selection, then recomputes the extras total and the fee in that
     * order, because showPrice reads mIsPricePS and mPricePS.
     */
    private fun initExtraRv() {
        rv_extra.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener<ItemExtraBean> {
            override fun onItemClick(
                view: View,
                position: Int,
                bean: ItemExtraBean
            ) {
                bean.selected = !bean.selected
                mAdapter.notifyDataSetChanged()

                changePsText()
                showPrice()
            }
        })
    }
}
