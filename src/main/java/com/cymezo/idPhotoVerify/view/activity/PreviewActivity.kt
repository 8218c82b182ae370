/*
 * Shows the cut-out ID photo on each background colour the spec allows, and lets the user switch
 * the formal-clothes variant on or off, add text, view one or all backgrounds, and start a paid
 * save or a print order. Intent extras read in initUI trigger a spec fetch through
 * PreviewViewModel. Its LiveData reply runs initNoText, which loads the cut image with Glide,
 * recolours it per background into mPreviewBitmap, and then calls initRv and initNoClothes.
 * mBitmapData is the adapter's backing list; it is refilled from mPreviewBitmap (the entry at
 * mPosition, or all entries) whenever the clothes, multiple or text state changes, and
 * notifyDataSetChanged follows. Server calls go through the view model, and observers registered
 * in initEvent handle the replies, dismiss the progress dialog and open the next activity.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.PreviewRecyclerViewAdapter
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.ExtraKeyBean
import com.cymezo.idPhotoVerify.model.ItemExtraBean
import com.cymezo.idPhotoVerify.model.ListItemExtra
import com.cymezo.idPhotoVerify.model.PreviewBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.BitmapBackgroundUtil
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PayAppChecker
import com.cymezo.idPhotoVerify.util.PhotoPrintUtil
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.dialog.SavePreviewDialog
import com.cymezo.idPhotoVerify.view.recycleview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recycleview.ScrollZoomLayoutManager
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_preview.*
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The boolean flags below are shared by click handlers, dialogs and view-model observers. Handlers
 * set them before refreshing the adapter, because the adapter refresh and the later order calls
 * read them.
 */
class PreviewActivity : BaseActivity() {

    /**
     * Read from the intent in initUI. result[0] supplies the image that is shown by default.
     * result[1] supplies the image without clothes and is read only on paths that handle the
     * no-clothes variant.
     */
    private lateinit var mCutResponseBean: CutResponseBean
    private var mSpecId: Int = 0
    /**
     * Index into the spec's background colours and into mPreviewBitmap. It picks the single entry
     * shown when multiple mode is off.
     */
    private var mPosition: Int = 0
    private var mHasClothers: Boolean = false
    private var mHasInputText: Boolean = false
    private var mCanInputText: Boolean = false
    /**
     * Tells setTextBitmap whether the reply came from the save dialog, so that the dialog's bitmap
     * is replaced too.
     */
    private var mIsFromDialog: Boolean = false
    private lateinit var mSpecInfo: SpecInfo
    private var mIsSelectClothes: Boolean = false
    private var mIsSelectMultiple: Boolean = false
    /**
     * Gate for the print and download buttons. It stays false until every background bitmap
     * exists.
     */
    private var mIsImageSuccess: Boolean = false
    /**
     * Set only by showPrintDialog. Until then bt_save does nothing after the payment-app check.
     */
    private var mIsPrintClick: Boolean = false

    private var mPreviewAdapter: PreviewRecyclerViewAdapter? = null
    /**
     * One PreviewBean per background colour, in the spec's colour order.
     */
    private var mPreviewBitmap = ArrayList<PreviewBean>()
    /**
     * The adapter's list. It holds either mPreviewBitmap[mPosition] alone or every entry of
     * mPreviewBitmap.
     */
    private var mBitmapData = ArrayList<PreviewBean>()
    /**
     * Both lists are filled with the same colours by initNoText. mColorsBean supplies the colour
     * name for the print label.
     */
    private var mBackgroundColor = ArrayList<SpecColorBean>()
    private var mColorsBean = ArrayList<SpecColorBean>()

    private var mSpecColorBean: SpecColorBean? = null

    /**
     * Draws the formal-clothes print option as unselected. setPrintLayoutPass below is its
     * selected counterpart, and the two are switched together with mIsSelectClothes.
     */
    private fun setPrintLayoutUnCheck() {
        ll_cb_print.setBackgroundResource(R.drawable.preview_tv_normal)
        view_print.visibility = View.GONE
        iv_print_close.visibility = View.GONE
        text_print.setTextColor(resources.getColor(R.color.textColor))
        tv_print_sign.setTextColor(resources.getColor(R.color.textColor))
        tv_clothes_print.setTextColor(resources.getColor(R.color.textColor))
    }

    private fun setPrintLayoutPass() {
        ll_cb_print.setBackgroundResource(R.drawable.preview_tv_press)
        view_print.visibility = View.VISIBLE
        iv_print_close.visibility = View.VISIBLE
        text_print.setTextColor(resources.getColor(R.color.colorPrimary))
        tv_print_sign.setTextColor(resources.getColor(R.color.colorPrimary))
        tv_clothes_print.setTextColor(resources.getColor(R.color.colorPrimary))
    }

    /**
     * Internal so that code outside the class can call it. When text has been added, the
     * no-clothes image (result[1]) must be re-rendered with that text on the server, and the reply
     * arrives in textSmudgeResult. Otherwise the local no-clothes bitmaps are shown and pushed to
     * an open save dialog.
     */
    internal fun clothesCancelClick() {
        mIsSelectClothes = false

        if (mCanInputText && mHasInputText) {
            ProgressDialogUtil.showProgressDialog(this, "正在去除正装...")
            mIsFromDialog = true
            mModel.applyText(mSpecId, mKey, mCutResponseBean.result[1].key, mInputText)
        } else {
            mPreviewAdapter!!.setShowClothes(false)
            mPreviewAdapter!!.notifyDataSetChanged()

            if (mSavePreviewDialog != null) {
                mSavePreviewDialog!!.setBitmap(mPreviewBitmap[mPosition].mBitmapNoClothes!!)
                mSavePreviewDialog!!.setClothes()
            }
        }
    }

    /**
     * Turns clothes on. With no clothes variant at all, it offers the no-clothes dialog instead.
     * The text case re-renders result[0] on the server; the other case shows the local bitmaps.
     */
    internal fun clothesChooseClick() {
        if (mHasClothers) {
            mIsSelectClothes = true
            if (mCanInputText && mHasInputText) {
                ProgressDialogUtil.showProgressDialog(this, "正在生成正装...")
                mIsFromDialog = true
                mModel.applyText(mSpecId, mKey, mCutResponseBean.result[0].key, mInputText)
            } else {
                mPreviewAdapter!!.setShowClothes(true)
                mPreviewAdapter!!.notifyDataSetChanged()

                if (mSavePreviewDialog != null) {
                    mSavePreviewDialog!!.setBitmap(mPreviewBitmap[mPosition].mBitmap!!)
                    mSavePreviewDialog!!.setClothes()
                }
            }
        } else {
            showNoClothesDialog()
        }
    }

    /**
     * Both top layouts run the same topClick, so the bottom bar resets the same way from either
     * one.
     */
    private fun initBottom() {
        ll_top_print.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                topClick()
            }
        })

        ll_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                topClick()
            }
        })

        initSave()

        tv_tip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only for specs that cannot be printed. The adapter is switched to flag 1, and
                // topClick triggers this listener after a short delay.
                if (mPreviewAdapter != null && mSpecInfo.photo_params != null && !mSpecInfo.photo_params!!.is_print) {
                    mPreviewAdapter!!.setFlag(1)
                    mPreviewAdapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Hold only the bitmap made last in the loop. The per-colour copies live in mPreviewBitmap.
     */
    private var mBitmapNoClothes: Bitmap? = null
    private var mBitmapNoClothesPrint: Bitmap? = null
    /**
     * Builds the no-clothes variant of every background, so nothing is done when the photo has no
     * clothes variant. It writes into existing mPreviewBitmap entries, so it must run after
     * initNoText has added one bean per colour.
     */
    private fun initNoClothes(backgroundColor: List<SpecColorBean>) {
        if (!mHasClothers) {
            return
        }
        Glide.with(this).asBitmap()
            .load(mCutResponseBean.result[1].image_url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Index i matches mPreviewBitmap[i] because both follow the order of
                    // backgroundColor. For example, with 3 colours, entries 0 to 2 each get their
                    // no-clothes bitmap.
                    for (i in backgroundColor.indices) {
                        mBitmapNoClothes = BitmapBackgroundUtil.changeBackground(
                            resource,
                            backgroundColor[i]
                        )
                        mPreviewBitmap[i].mBitmapNoClothes = mBitmapNoClothes
                        // The print-layout bitmap is made only for printable specs. Otherwise
                        // mBitmapNoClothesPrint stays null.
                        if (mSpecInfo.photo_params!!.is_print) {
                            mBitmapNoClothesPrint = PhotoPrintUtil.makePrintBitmap(mBitmapNoClothes!!, mSpecInfo)
                            mPreviewBitmap[i].mBitmapNoClothesPrint = mBitmapNoClothesPrint
                        }
                    }
                    // With a clothes variant, this is the point that unlocks the print and
                    // download buttons, since initNoText leaves the flag false in that case.
                    mIsImageSuccess = true
                }
            })
    }

    private var mBitmap: Bitmap? = null
    private var mBitmapPrint: Bitmap? = null

    private var mKey = ""
    /**
     * Runs once the spec arrives. It keeps the colour lists, loads result[0], and builds one
     * PreviewBean per colour with the recoloured bitmap plus, for printable specs, its print
     * version. initRv and initNoClothes are then called in that order.
     */
    private fun initNoText() {
        val photoParam = mSpecInfo.photo_params!!
        val backgroundColor = photoParam.background_color!!
        mColorsBean.addAll(backgroundColor)
        // mPosition must be a valid index into the spec's background colours, or this throws.
        mSpecColorBean = backgroundColor[mPosition]
        mBackgroundColor.addAll(backgroundColor)
        Glide.with(this).asBitmap()
            .load(mCutResponseBean.result[0].image_url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        // For example, colours white, blue and red give three beans at indices 0,
                        // 1 and 2, which is the order initRv and initNoClothes rely on.
                        for (bean in backgroundColor) {
                            val previewBean = PreviewBean()
                            mBitmap = BitmapBackgroundUtil.changeBackground(resource, bean)
                            if (mSpecInfo.photo_params!!.is_print) {
                                mBitmapPrint = PhotoPrintUtil.makePrintBitmap(mBitmap!!, mSpecInfo)
                                previewBean.mBitmapPrint = mBitmapPrint
                            }
                            previewBean.mBitmap = mBitmap
                            mPreviewBitmap.add(previewBean)
                        }
                        initRv(backgroundColor)

                        initNoClothes(backgroundColor)

                        // Set last: the print and save buttons refuse to act until every
                        // background bitmap exists, with clothes until initNoClothes has made
                        // the ones without them too.
                        mIsImageSuccess = !mHasClothers
                    } catch (e: Exception) {
                        // Any failure while recolouring or building the list ends the screen after
                        // a toast.
                        Logger.showCustomToast("出现未知异常，请重试！")
                        Logger.logError("err:::$e")
                        finish()
                    }
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun initRv(backgroundColor: List<SpecColorBean>) {
        // The label is built as spec name, a bar, then the selected colour's name with a colour
        // suffix.
        tv_spec_name.text = mSpecInfo.photo_params!!.spec_name + "|" + backgroundColor[mPosition].color_name + "色"

        // A 10 dp spacing, converted to pixels, is handed to the zooming layout manager.
        val dp10 = DensityTool(this).dip2px(10f)
        val scrollZoomLayoutManager = ScrollZoomLayoutManager(
            this,
            dp10,
            true
        )
        rv_preview.layoutManager = scrollZoomLayoutManager

        // The preview starts with only the selected background.
        mBitmapData.clear()
        mBitmapData.add(mPreviewBitmap[mPosition])

        // The adapter gets mode 0 for printable specs and mode 1 otherwise, along with whether a
        // clothes variant exists.
        if (mSpecInfo.photo_params!!.is_print) {
            mPreviewAdapter =
                PreviewRecyclerViewAdapter(this, mBitmapData, rv_preview, 0, mHasClothers)
        } else {
            mPreviewAdapter =
                PreviewRecyclerViewAdapter(this, mBitmapData, rv_preview, 1, mHasClothers)
        }
        mPreviewAdapter!!.setShowClothes(mHasClothers)
        rv_preview.adapter = mPreviewAdapter

        // Every scroll-state change redraws the whole list.
        rv_preview.addOnScrollListener(object : CenterScrollListener(object : CenterScrollListener.ScrollStateListener {
            override fun scrollStateListener(recyclerView: View?, state: Int) {
                mPreviewAdapter!!.notifyDataSetChanged()
            }

        }) {})

        // Refuses while bitmaps are still loading or when the spec cannot be printed. Otherwise it
        // logs an event and switches the bottom area to the print panel.
        tv_print.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!mIsImageSuccess) {
                    Logger.showShortToast("图片正在加载中，请稍后再试！")
                    return
                }
                if (!mSpecInfo.photo_params!!.is_print) {
                    Logger.showWarningToast("此规格不支持冲印！")
                    return
                }
                MobclickAgent.onEvent(
                    this@PreviewActivity,
                    CountClick.PreviewSavePrint.key
                )
                showPrintDialog()
            }
        })
    }

    /**
     * Wires the print panel: selecting clothes, closing the clothes option, and submitting the
     * print order.
     */
    private fun initSave() {
        ll_cb_print.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Without a clothes variant, the user is offered the no-clothes dialog instead.
                if (!mHasClothers) {
                    showNoClothesDialog()
                    return
                }
                // A repeat tap while clothes are already selected changes nothing.
                if (mIsSelectClothes) {
                    return
                }
                setPrintLayoutPass()

                mIsSelectClothes = true
                mPreviewAdapter!!.setFlag(2)

                // With text added, the clothes image must be re-rendered with the text, and
                // textSmudgeResult applies the reply. mIsFromDialog is false because the save
                // dialog is not involved.
                if (mCanInputText && mHasInputText) {
                    ProgressDialogUtil.showProgressDialog(
                        this@PreviewActivity,
                        "正在生成正装..."
                    )
                    mIsFromDialog = false
                    mModel.applyText(mSpecId, mKey, mCutResponseBean.result[0].key, mInputText)
                } else {
                    // Print mode always previews the single selected background.
                    mBitmapData.clear()
                    mBitmapData.add(mPreviewBitmap[mPosition])

                    mPreviewAdapter!!.setShowClothes(true)
                    mPreviewAdapter!!.notifyDataSetChanged()
                }
            }
        })

        // Clears the clothes selection in the print panel. With text, the no-clothes image is
        // re-rendered with the text on the server.
        iv_print_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setPrintLayoutUnCheck()

                mIsSelectClothes = false
                mPreviewAdapter!!.setFlag(2)

                if (mCanInputText && mHasInputText) {
                    ProgressDialogUtil.showProgressDialog(
                        this@PreviewActivity,
                        "正在去除正装..."
                    )
                    mIsFromDialog = false
                    mModel.applyText(mSpecId, mKey, mCutResponseBean.result[1].key, mInputText)
                } else {
                    // In this branch mCanInputText && mHasInputText is false, so the clothes
                    // variant is turned off.
                    mPreviewAdapter!!.setShowClothes(mCanInputText && mHasInputText)
                    mPreviewAdapter!!.notifyDataSetChanged()
                }
            }

        })

        bt_save.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(view: View) {
                // Continues only if at least one of the payment apps checked with ids 1 and 3 is
                // installed.
                if (!PayAppChecker.isPayAppInstalled(this@PreviewActivity, 1) && !PayAppChecker.isPayAppInstalled(
                        this@PreviewActivity,
                        3
                    )
                ) {
                    Logger.showWarningToast("请先安装微信或支付宝！")
                    return
                }
                if (mIsPrintClick) {
                    MobclickAgent.onEvent(
                        this@PreviewActivity,
                        CountClick.PreviewSavePrint.key
                    )
                    ProgressDialogUtil.showProgressDialog(this@PreviewActivity, "正在生成冲印订单...")
                    // The keys sent depend on the clothes state. With a clothes variant that is
                    // not selected, only result[1] is sent. Without any clothes variant, only
                    // result[0] is sent. With clothes selected, both are sent, result[1] first.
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
                            listOf(mCutResponseBean.result[1].key, mCutResponseBean.result[0].key),
                            mInputText
                        )
                    }

                }

            }

        })
    }

    /**
     * Shows every background. Clothes are shown if selected, or if text was added where text is
     * allowed.
     */
    internal fun multiClick() {
        mIsSelectMultiple = true
        mBitmapData.clear()
        mBitmapData.addAll(mPreviewBitmap)

        if (mIsSelectClothes) {
            mPreviewAdapter!!.setShowClothes(true)
        } else {
            mPreviewAdapter!!.setShowClothes(mCanInputText && mHasInputText)
        }

        mPreviewAdapter!!.notifyDataSetChanged()
    }

    /**
     * Back to the single background at mPosition, keeping the same clothes rule as multiClick.
     */
    internal fun multiCancel() {
        mIsSelectMultiple = false
        mBitmapData.clear()
        mBitmapData.add(mPreviewBitmap[mPosition])


        if (mIsSelectClothes) {
            mPreviewAdapter!!.setShowClothes(true)
        } else {
            mPreviewAdapter!!.setShowClothes(mCanInputText && mHasInputText)
        }

        mPreviewAdapter!!.notifyDataSetChanged()
    }

    /**
     * Filled by the serial-number and print-order replies, then passed to the composing page.
     */
    private var mSerialNumber = ""

    /**
     * Internal so that code outside the class can call it with the chosen sizes. After the
     * payment-app check and analytics events, it either places an extra-service order when
     * mIsPricePS is set, or requests a serial number. serialNumberResult or cutResponseBean
     * carries the reply on.
     */
    internal fun save2pay(sizes: List<Int>) {
        if (!PayAppChecker.isPayAppInstalled(this, 1) && !PayAppChecker.isPayAppInstalled(
                this,
                3
            )
        ) {
            Logger.showWarningToast("请先安装微信或支付宝！")
            return
        }
        MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSaveChoose.key)
        if (mIsSelectClothes)
            MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewHasClothes.key)
        if (mIsSelectMultiple)
            MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewMultiple.key)
        if (mIsPricePS) {
            MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewExtra.key)
            ProgressDialogUtil.showProgressDialog(this@PreviewActivity, "正在制作优惠服务...")
            // Reading mListClothes[1] needs at least two entries, while the default list has one.
            // initUI replaces it from the intent.
            if (mHasClothers && !mIsSelectClothes) {
                mModel.createExtraOrder(
                    sizes,
                    mKey, mBeautyLevelBean,
                    listOf(mListClothes[1])
                )
            } else {
                mModel.createExtraOrder(
                    sizes,
                    mKey, mBeautyLevelBean,
                    listOf(mListClothes[0])
                )
            }

        } else {
            ProgressDialogUtil.showProgressDialog(this@PreviewActivity, "正在生成流水号...")
            // Like the print order, the no-clothes key result[1] is used only when a clothes
            // variant exists but is not selected.
            if (mHasClothers && !mIsSelectClothes) {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[1].key,
                    mInputText,
                    null,
                    null
                )
            } else {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[0].key,
                    mInputText,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Rebuilds the adapter list from the two flags, covering four cases. Clothes and multiple
     * gives all entries with clothes. Clothes only gives the mPosition entry with clothes.
     * Multiple only gives all entries, with clothes shown only if text was added. Neither gives
     * the mPosition entry under the same text rule.
     */
    private fun setDownClick() {
        if (mPreviewAdapter == null) {
            return
        }

        mBitmapData.clear()
        if (mIsSelectClothes && mIsSelectMultiple) {
            mBitmapData.addAll(mPreviewBitmap)
            mPreviewAdapter!!.setShowClothes(true)
        } else if (mIsSelectClothes) {
            mBitmapData.add(mPreviewBitmap[mPosition])
            mPreviewAdapter!!.setShowClothes(true)
        } else if (mIsSelectMultiple) {
            mBitmapData.addAll(mPreviewBitmap)
            mPreviewAdapter!!.setShowClothes(mCanInputText && mHasInputText)
        } else {
            mBitmapData.add(mPreviewBitmap[mPosition])
            mPreviewAdapter!!.setShowClothes(mCanInputText && mHasInputText)
        }

        // Flag 0 returns the adapter to its normal preview state after the print panel used flag
        // 2.
        mPreviewAdapter!!.setFlag(0)
        mPreviewAdapter!!.notifyDataSetChanged()
    }

    private lateinit var mBackDialog: MessageDialog
    private var mSavePreviewDialog: SavePreviewDialog? = null

    /**
     * Replaces every PreviewBean with one built from the server's rendered urls. This drops the
     * local no-clothes bitmaps, so later code checks mHasInputText and reads mBitmap instead of
     * mBitmapNoClothes.
     */
    private fun setTextBitmap(bean: SmudgResponseBean) {
        mHasInputText = true
        mPreviewBitmap.clear()
        val urls = bean.result!!.url
        var urlsPrint: List<String>? = null
        if (mSpecInfo.photo_params!!.is_print) {
            urlsPrint = bean.result!!.url_print
        }
        // url and url_print are indexed together, so for printable specs url_print must be at
        // least as long as url.
        for (i in urls.indices) {
            val previewBean = PreviewBean()
            previewBean.mBitmap = urls[i]
            if (mSpecInfo.photo_params!!.is_print) {
                previewBean.mBitmapPrint = urlsPrint!![i]
            }
            mPreviewBitmap.add(previewBean)
        }

        // Keeps the current single or multiple view after the list is replaced.
        mBitmapData.clear()
        if (mIsSelectMultiple) {
            mBitmapData.addAll(mPreviewBitmap)
        } else {
            mBitmapData.add(mPreviewBitmap[mPosition])
        }

        // After text is applied, clothes visibility follows whether the spec allows text.
        mPreviewAdapter!!.setShowClothes(mCanInputText)
        mPreviewAdapter!!.notifyDataSetChanged()

        // Only updates an open save dialog when the request came from it.
        if (mIsFromDialog) {
            if (mSavePreviewDialog != null) {
                mSavePreviewDialog!!.setBitmap(mPreviewBitmap[mPosition].mBitmap!!)
                mSavePreviewDialog!!.setClothes()
            }
        }
    }

    /**
     * Created on first use through the app's factory, so the lifecycle-scoped PreviewViewModel is
     * shared by every observer registered here.
     */
    private val mModel: PreviewViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.previewViewModelFactory())
            .get(PreviewViewModel::class.java)
    }
    /**
     * These dialogs and the save-dialog listener are built lazily on first use, so the same
     * instances are reused on later shows.
     */
    private val mNoClothesDialog: MessageDialog by lazy(PreviewActivityNoClothesDialog)
    private val mInputDialog: MessageDialog by lazy(PreviewActivityInputDialog)
    private val dialogListener: SavePreviewDialog.SavePreviewDialogListener by lazy(PreviewDialogListenerProvider(this))


    private var mSaveEle = true
    /**
     * Both are replaced in initUI from the intent. mListClothes supplies the keys for
     * extra-service orders.
     */
    private var mBeautyLevelBean = BeautyLevelBean()
    private var mListClothes = arrayListOf("-1")
    /**
     * Logs an analytics event each time the layout id is requested.
     */
    override fun getView(): Int {
        MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSave.key)
        return R.layout.activity_preview
    }

    override fun initUI() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // A missing key or clothes list extra throws here, because of the non-null assertions.
        mCutResponseBean = intent.getSerializableExtra("data") as CutResponseBean
        mSpecId = intent.getIntExtra("specId", 0)
        mPosition = intent.getIntExtra("position", 0)
        mKey = intent.getStringExtra("key")!!
        mBeautyLevelBean = intent.getSerializableExtra("mBeautyLeveBean") as BeautyLevelBean
        mListClothes = intent.getStringArrayListExtra("mListClothes")!!
        mHasClothers = intent.getBooleanExtra("hasclothers", false)
        // Clothes start selected whenever a clothes variant exists.
        mIsSelectClothes = mHasClothers

        // Everything below depends on the spec reply. A non-200 code or a null result ends the
        // screen.
        mModel.fetchSpecInfo(mSpecId)
        mModel.searchSpecIdLiveData.observe(this, Observer {
            if (it.code == 200 && it.result != null) {
                mSpecInfo = it.result!!
                mCanInputText = mSpecInfo.photo_params!!.can_custom_text
                // For specs that allow custom text, the retake button becomes the add-text button,
                // and initEvent checks this label to decide what it opens.
                if (mCanInputText)
                    tv_retake.text = "添加文字"
                initNoText()

            } else {
                Logger.showCustomToast("图片预览出错，请重试")
                finish()
            }
        })
    }

    /**
     * Registers click handlers and every view-model observer. The observers outlive single
     * requests, so each reply is handled here, whichever handler sent it.
     */
    override fun initEvent() {
        tv_retake.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(view: View) {
                MobclickAgent.onEvent(
                    this@PreviewActivity,
                    CountClick.PreviewRetake.key
                )
                // The button's current label selects between the text input and the back dialog.
                if (tv_retake.text == "添加文字") {
                    showInputDialog()
                } else {
                    showBackDialog()
                }

            }
        })

        initBottom()

        // Reply to fetchAppSwitch. Success opens the save dialog; failure ends the screen.
        mModel.appSwitch.observe(this, Observer {
            if (it.code == 200) {
                showSavePreviewDialog()
            } else {
                Logger.showWarningToast("价格获取出错，请重试")
                finish()
            }
        })

        tv_down.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mIsImageSuccess) {
                    Logger.showShortToast("图片正在加载中，请稍后再试！")
                    return
                }
                MobclickAgent.onEvent(
                    this@PreviewActivity,
                    CountClick.PreviewSaveDown.key
                )
                // When the network is not marked ready, the app switch is fetched first, and its
                // observer then opens the save dialog.
                if (AppConfig.instance.networkReady) {
                    showSavePreviewDialog()
                } else {
                    mModel.fetchAppSwitch()
                }

            }
        })

        // One reply per print order. The first entry's serial number is kept in mSerialNumber, and
        // any failed entry dismisses the progress dialog and stops before submitting.
        mModel.printListLiveData.observe(this, Observer { results ->
            val serialNumberList = ArrayList<String>()
            results.forEach { bean ->
                if (bean.code == 200) {
                    // indexOf finds the first equal element, so this matches the first result in
                    // the list.
                    if (results.indexOf(bean) == 0) {
                        mSerialNumber = bean.result!!.serial_number!!
                    }
                    serialNumberList.add(bean.result!!.serial_number!!)
                } else {
                    ProgressDialogUtil.dismiss()
                    Logger.showCustomToast("生成冲印订单失败！")
                    return@Observer
                }
            }
            // The third argument to submitPrint is 1 when the app checked with id 1 is missing, 2
            // when only the one with id 3 is missing, and 3 when both are installed.
            if (!PayAppChecker.isPayAppInstalled(this@PreviewActivity, 1)) {
                mModel.submitPrint(serialNumberList, mPosition, 1)
            } else if (!PayAppChecker.isPayAppInstalled(this@PreviewActivity, 3)) {
                mModel.submitPrint(serialNumberList, mPosition, 2)
            } else {
                //支付宝/微信同时安装了
                mModel.submitPrint(serialNumberList, mPosition, 3)
            }
        })

        // A successful serial number opens PaymentActivity with the fee and the selection.
        mModel.serialNumberResult.observe(this, Observer {
            if (it.code == 200 && it.result != null) {
                mSerialNumber = it.result!!.serial_number!!
                val intent = Intent(
                    this@PreviewActivity,
                    PaymentActivity::class.java
                )
                intent.putExtra("fromWhere", "Preview")
                intent.putExtra("fee", mTotalFee)
                // backNumber is -1 for multiple mode and mPosition otherwise, and clothes follows
                // mIsSelectClothes.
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
                intent.putExtra("serialNumber", it.result!!.serial_number)
                intent.putExtra("specId", mSpecId)
                startActivity(intent)
                ProgressDialogUtil.dismiss()
            } else {
                ProgressDialogUtil.dismiss()
                Logger.showCustomToast("生成流水号失败，请重试！")
            }
        })

        // Opens the composing web page with the last stored serial number and the selected
        // background index.
        mModel.composingUrl.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            val intent = Intent(
                this@PreviewActivity,
                ComposingWebPageActivity::class.java
            )
            intent.putExtra("url", it.toString())
            intent.putExtra("serial_number", mSerialNumber)
            intent.putExtra("back_number", mPosition)
            intent.putExtra("is_fair", true)
            // The user-agent suffix marks whether the formal-clothes image was chosen.
            if (mIsSelectClothes) {
                intent.putExtra("UserAgent", " app/exampleApp" + "/formal")
            } else {
                intent.putExtra("UserAgent", " app/exampleApp")
            }
            startActivity(intent)
        })

        // On success the text-rendered images replace the preview. Otherwise the server's error is
        // shown, with an empty string appended so a null error still yields a string.
        mModel.textSmudgeResult.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            if (it.code == 200 && it.result != null) {
                setTextBitmap(it)
            } else {
                Logger.showCustomToast(it.error + "")
            }
        })

        // Reply to createExtraOrder: one ExtraKeyBean per successful response, using the last key
        // of its result. A single failure shows the error and stops before the serial number is
        // requested.
        mModel.cutResponseBean.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            val list = ArrayList<ExtraKeyBean>()
            for (bean in it) {
                if (bean.bean!!.code == 200 && bean.bean!!.result.isNotEmpty()) {
                    val extraKeyBean = ExtraKeyBean()
                    // -1 marks every background in multiple mode, as with PaymentActivity's
                    // backNumber.
                    extraKeyBean.back_number = if (mIsSelectMultiple) -1 else mPosition
                    extraKeyBean.img_key = bean.bean!!.result.last().key
                    extraKeyBean.spec_id = bean.id
                    list.add(extraKeyBean)
                } else {
                    Logger.showCustomToast(bean.bean!!.error + "")
                    return@Observer
                }
            }

            // Requests the serial number with the extra keys attached, choosing the image key by
            // the same clothes rule as save2pay.
            ProgressDialogUtil.showProgressDialog(this@PreviewActivity, "正在生成流水号...")
            if (mHasClothers && !mIsSelectClothes) {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[1].key,
                    mInputText,
                    list,
                    null
                )
            } else {
                mModel.makeSerialNumber(
                    mSpecId,
                    mKey,
                    mCutResponseBean.result[0].key,
                    mInputText,
                    list,
                    null
                )
            }
        })

        // listExtra shares the mListExtra list object. showSavePreviewDialog passes listExtra on
        // to the save dialog.
        listExtra.listBean = mListExtra

    }

    /**
     * The last committed custom text. It is sent with every order and render request.
     */
    private var mInputText = ""
    /**
     * Builds a new dialog on each call. Its cancel action closes every activity except the first
     * one, and this one too, with a custom transition.
     */
    private fun showBackDialog() {
        mBackDialog = MessageDialog.newInstance(1)
        if (!mBackDialog.isAdded && !mBackDialog.isVisible && !mBackDialog.isRemoving) {
            mBackDialog.show(supportFragmentManager, "backDialog")
            mBackDialog.setClickListener(object : MessageDialog.MessageDialogListener {
                override fun commit() {
                    mBackDialog.dismissDialog()
                }

                override fun cancel() {
                    ActivityStack.finishAllExceptFirst()
                    finish()
                    overridePendingTransition(R.anim.enter, R.anim.edit)
                }

            })
        }
    }

    /**
     * Commit returns result code 107 to the caller and closes the screen. Cancel only resets the
     * print option's background and close icon, not its text colours.
     */
    private fun showNoClothesDialog() {
        if (!mNoClothesDialog.isAdded && !mNoClothesDialog.isVisible && !mNoClothesDialog.isRemoving) {
            mNoClothesDialog.show(supportFragmentManager, "mNoClothesDialog")
            mNoClothesDialog.setClickListener(object : MessageDialog.MessageDialogListener {
                override fun commit() {
                    setResult(107)
                    finish()
                }

                override fun cancel() {
                    ll_cb_print.setBackgroundResource(R.drawable.preview_tv_normal)
                    view_print.visibility = View.GONE
                    iv_print_close.visibility = View.GONE
                }

            })
        }
    }

    /**
     * Empty text is ignored only when no text was set before, so clearing existing text still
     * sends a render request. The image key follows the clothes state.
     */
    private fun showInputDialog() {
        if (!mInputDialog.isAdded && !mInputDialog.isVisible && !mInputDialog.isRemoving) {
            mInputDialog.show(supportFragmentManager, "mInputDialog")
            mInputDialog.setEtClickListener(object : MessageDialog.EditTextListener {
                override fun commit(editText: String) {
                    if (mInputText.isEmpty() && editText.isEmpty()) return
                    mInputText = editText
                    ProgressDialogUtil.showProgressDialog(this@PreviewActivity, "正在添加文字...")
                    if (mHasClothers && !mIsSelectClothes) {
                        mIsFromDialog = false
                        mModel.applyText(
                            mSpecId,
                            mKey,
                            mCutResponseBean.result[1].key,
                            editText
                        )
                    } else {
                        mIsFromDialog = false
                        mModel.applyText(
                            mSpecId,
                            mKey,
                            mCutResponseBean.result[0].key,
                            editText
                        )
                    }
                }

            })
        }
    }

    /**
     * Internal so that code outside the class can set it. When true, save2pay places an
     * extra-service order instead of requesting a serial number directly.
     */
    internal var mIsPricePS = false

    /**
     * Switches the bottom area to the print panel. It also enables print-order submission, fills
     * mSizes from the spec's pixel size, shows the print size in mm, and previews only the
     * selected background with adapter flag 2.
     */
    @SuppressLint("SetTextI18n")
    private fun showPrintDialog() {
        mIsPrintClick = true

        mSaveEle = false
        // Values are appended on each call; mSizes is not cleared first.
        for (i in mSpecInfo.photo_params!!.px_size) {
            mSizes.add(i.toInt())
        }

        tv_spec_name.visibility = View.VISIBLE
        ll_top_print.visibility = View.VISIBLE
        ll_top.visibility = View.GONE

        ll_bottom_bt.visibility = View.GONE
        ll_bottom_sv.visibility = View.VISIBLE
        ll_cb_print.visibility = View.VISIBLE
        tv_print_size.visibility = View.VISIBLE
        bt_save.visibility = View.VISIBLE
        tv_print_size.text = "冲印规格：" + mSpecInfo.photo_params!!.mm_size!![0] + "x" + mSpecInfo.photo_params!!.mm_size!![1] + "mm"
        tv_spec_name.text = mSpecInfo.photo_params!!.spec_name + "|" + mColorsBean[mPosition].color_name + "色"

        mPreviewAdapter!!.setFlag(2)
        mBitmapData.clear()
        mBitmapData.add(mPreviewBitmap[mPosition])
        mPreviewAdapter!!.notifyDataSetChanged()

        bt_save.text = "提交冲印"


        // previewClothesPrice is split into whole and two-digit parts, e.g. 1234 becomes "12.34" and 5
        // becomes "0.05".
        tv_clothes_print.text = String.format(
            Locale.CHINA, "%s.%02d",
            (AppConfig.instance.previewClothesPrice / 100).toString(), (AppConfig.instance.previewClothesPrice % 100)
        )

        // Brings the print option's look in line with the current clothes selection.
        if (mIsSelectClothes) {
            setPrintLayoutPass()
        } else {
            setPrintLayoutUnCheck()
        }
    }

    private var mSizes = ArrayList<Int>()
    /**
     * Passed to each new save dialog. Its list is the shared mListExtra.
     */
    private val listExtra = ListItemExtra()
    private val mListExtra = ArrayList<ItemExtraBean>()

    /**
     * Creates a fresh save dialog with the current flags, then shows the bitmap matching the
     * clothes and text state.
     */
    private fun showSavePreviewDialog() {
        mSavePreviewDialog = SavePreviewDialog.instance(
            mIsSelectClothes,
            mIsSelectMultiple,
            mIsPricePS,
            mSpecInfo,
            mPosition,
            listExtra
        )
        if (!mSavePreviewDialog!!.isVisible && !mSavePreviewDialog!!.isRemoving && !mSavePreviewDialog!!.isAdded) {
            mSavePreviewDialog!!.show(supportFragmentManager, "mSavePreviewDialog")

            // A single-entry list holds the selected background at index 0. In multiple mode,
            // index mPosition reaches the same bean. For example, with mPosition 2, both cases
            // read mPreviewBitmap[2].
            if (mBitmapData.size == 1) {
                if (!mIsSelectClothes && mHasClothers && !mHasInputText) {
                    mSavePreviewDialog!!.setBitmap(mBitmapData[0].mBitmapNoClothes!!)
                } else {
                    mSavePreviewDialog!!.setBitmap(mBitmapData[0].mBitmap!!)
                }
            } else {
                if (!mIsSelectClothes && mHasClothers && !mHasInputText) {
                    mSavePreviewDialog!!.setBitmap(mBitmapData[mPosition].mBitmapNoClothes!!)
                } else {
                    mSavePreviewDialog!!.setBitmap(mBitmapData[mPosition].mBitmap!!)
                }
            }

            mSavePreviewDialog!!.setClickListener(dialogListener)
        }
    }

    /**
     * Internal so that code outside the class can set it. It is sent as the fee to
     * PaymentActivity.
     */
    internal var mTotalFee = 0
    /**
     * Leaves the print panel, resets the adapter from the flags, and for non-printable specs
     * schedules the tip click.
     */
    @SuppressLint("CheckResult")
    private fun topClick() {
        topClickEvent()
        setDownClick()
        // Before the spec info arrives there is no list to mark yet.
        if (!::mSpecInfo.isInitialized || mSpecInfo.photo_params!!.is_print) return

        //执行下一个状态
        Observable.timer(10, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // After a 10 ms timer, the tip listener runs on the main thread and sets adapter
                // flag 1.
                tv_tip.callOnClick()
            }
    }

    /**
     * Hides the print panel's bottom bar and shows the normal buttons.
     */
    private fun topClickEvent() {
        ll_bottom_sv.visibility = View.GONE
        ll_bottom_bt.visibility = View.VISIBLE
    }
}
