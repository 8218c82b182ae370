/*
 * Shows one order passed in the launching intent and runs the actions on it: paying, saving or
 * emailing the photos, deleting, printing, sharing and copying the order id. initUI reads the
 * serialized order into mData, and initData and initRv fill the views from it. The click handlers
 * registered in initEvent read mData when tapped, so they rely on initUI having stored it. Network
 * and download work goes through OrderViewModel, and initModelObserver handles its LiveData
 * results by closing progress and save dialogs and opening follow-up screens. Saving first asks
 * for the write-storage permission with request code 1, and the download starts from the
 * permission callback.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.provider.Settings
import android.os.Vibrator
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterPreview
import com.cymezo.idPhotoVerify.adapter.BodyBgDetailAdapter
import com.cymezo.idPhotoVerify.adapter.AdapterExtraShowDetail
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.InfoOrderEle
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PreferenceStore
import com.cymezo.idPhotoVerify.util.ShareUtil
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog
import com.cymezo.idPhotoVerify.view.dialog.PrintDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.dialog.SaveDialog
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import com.cymezo.idPhotoVerify.view.dialog.ShareSaveDialog
import com.cymezo.idPhotoVerify.viewmodel.OrderViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class OrderDetailActivity : BaseActivity() {
    /**
     * Stays null until showSaveDialog runs, and each later call replaces it with a new instance,
     * which is why the share and download callbacks check it for null before dismissing.
     */
    private var mSaveDialog: SaveDialog? = null
    private lateinit var mData: InfoOrderEle
    /**
     * Set in initData to MessageDialog type 4 for unpaid orders or type 5 for paid ones; deleOrder
     * dereferences it without a null check.
     */
    private var mDelDialog: MessageDialog? = null
    /**
     * Assigned only in goPrint's multi-photo branch, and its item callback uses the instance
     * created by that same call.
     */
    private lateinit var printDialog: PrintDialog
    /**
     * The adapter keeps a reference to mBackgroundColor, so initData refills that list in place
     * and notifies rather than replacing it; lazy creation runs after construction, so the
     * later-declared list is already initialized.
     */
    private val mBgAdapter: BackColorAdapterPreview by lazy {
        BackColorAdapterPreview(this, mBackgroundColor)
    }
    /**
     * Backing list for mBgBodyAdapter, cleared and refilled by initData when the order has
     * background images.
     */
    private val mUrls = ArrayList<InfoOrderEle.UrlBean>()
    private val mBgBodyAdapter: BodyBgDetailAdapter by lazy {
        BodyBgDetailAdapter(this, R.layout.item_head_ovl, mUrls)
    }

    private var mBackgroundColor = ArrayList<SpecColorBean>()

    /**
     * Built on first use through the shared factory and scoped to this activity, so observers and
     * calls all use the same instance.
     */
    private val mModel: OrderViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.orderViewModelFactory()).get(OrderViewModel::class.java)
    }

    /**
     * ShareDialog.instance is reused across clicks, so each show is guarded by its added, visible
     * and removing state to avoid adding the fragment twice.
     */
    private val shareDialog by lazy {
        ShareDialog.instance
    }

    private val mShareSaveDialog by lazy {
        ShareSaveDialog.instance()
    }
    /**
     * Photo index picked in the print dialog; initModelObserver sends it as back_number when the
     * order has more than one photo url.
     */
    private var mCurrentSelectPosition = 0

    /**
     * Logs the page-view event each time the layout id is requested.
     */
    override fun getView(): Int {
        MobclickAgent.onEvent(this, CountClick.OrderDetailPage.key)
        return R.layout.activity_order_detail
    }

    override fun initEvent() {
        initModelObserver()

        tv_item_cancel.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // The same button saves for a paid order (order_state true) and starts payment for
                // an unpaid one.
                if (mData.order_state) {
                    showSaveDialog()
                } else {
                    goPay()
                }
            }
        })

        tv_del_bottom.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                deleOrder()
            }
        })
        tv_item_commit.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                goPrint()
            }
        })
        // Uses a plain click listener rather than NoMultiClickListener, so the dialog-state check
        // below is what stops a second show.
        iv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.OrderDetailPageShare.key)
                if (!shareDialog.isAdded && !shareDialog.isVisible && !shareDialog.isRemoving) {
                    shareDialog.show(supportFragmentManager, "shareDialog")
                }
            }

        })
        mShareSaveDialog.setClickListener(object : ShareSaveDialog.ShareDialogListener {
            override fun friend() {
                ShareUtil.shareFriend(this@OrderDetailActivity)
                mShareSaveDialog.dismissDialog()
                // After sharing, the save dialog is also closed, but only if it exists and is
                // attached, visible or being removed; otherwise the handler returns.
                if (mSaveDialog == null || (!mSaveDialog!!.isAdded && !mSaveDialog!!.isVisible && !mSaveDialog!!.isRemoving))
                    return
                mSaveDialog!!.dissmissDialog()
            }

            override fun moments() {
                ShareUtil.shareMoments(this@OrderDetailActivity)
                mShareSaveDialog.dismissDialog()
                if (mSaveDialog == null || (!mSaveDialog!!.isAdded && !mSaveDialog!!.isVisible && !mSaveDialog!!.isRemoving))
                    return
                mSaveDialog!!.dissmissDialog()
            }

        })
        shareDialog.setClickListener(object : ShareDialog.ShareDialogListener {
            override fun friend() {
                ShareUtil.shareFriend(this@OrderDetailActivity)
                shareDialog.dismissDialog()
            }

            override fun moments() {
                ShareUtil.shareMoments(this@OrderDetailActivity)
                shareDialog.dismissDialog()
            }

        })
        tv_copy.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                copyOrderId(mData.order_id)
            }
        })
    }

    override fun initStatus() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.secondary_color).fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init()
    }

    override fun initUI() {
        // The order extra is required: without it the activity finishes at once and none of the
        // setup below runs.
        val order = intent.getSerializableExtra("data")

        val isPayOrder = intent.getBooleanExtra("fromPay", false)
        if (order == null) {
            finish()
            return
        }
        // The cast throws if the extra is not an InfoOrderEle, and the next line needs url to hold
        // at least one entry.
        mData = order as InfoOrderEle
        Glide.with(this).load(mData.url[0]).into(iv_photo)
        // Printable orders show the first print image; others hide both the print preview and the
        // print button.
        if (mData.is_print) {
            Glide.with(this).load(mData.url_print!![0]).into(iv_photo_print)
        } else {
            iv_photo_print.visibility = View.GONE
            tv_item_commit.visibility = View.GONE
        }

        initData()

        // Arriving from payment clears the model's spec and, for a paid order, goes straight to
        // the permission request that starts saving; otherwise a paid order opens the save dialog.
        if (isPayOrder) {
            mModel.clearSpec()
            if (mData.order_state)
                saveIdPhoto()
        } else {
            if (mData.order_state)
                showSaveDialog()
        }
        initRv()
    }

    /**
     * Returns to the order list explicitly by starting EleOrderActivity, then finishes with the
     * custom transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, EleOrderActivity::class.java))
        finish()
        overridePendingTransition(R.anim.enter, R.anim.edit)
    }

    /**
     * The back key is routed to onBackPressed and reported as consumed without calling super;
     * every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    /**
     * The toolbar home button behaves like back; the superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logger.logError("abc::onRequestPermissionsResult")
        when (requestCode) {
            1 -> if (grantResults.getOrNull(0) != PERMISSION_GRANTED) {
                AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("拍摄需要证件照权限，去权限设置界面打开")
                        .setPositiveButton("") { _, _ -> go2System() }
                        .setNegativeButton("") { _, _ -> Logger.showWarningToast("没有权限无法打开相机") }
                        .setCancelable(false)
                        .show()
            } else {
                // Granted, so the download of all order photos starts.
                savePhoto()
            }
        }
    }

    @SuppressLint("")
    private fun initData() {
        tv_state.text = mData.spec_name
        if (mData.spec_id < 0) {
            tv_size.text = ""
            if (mData.spec_id == -2) {
                tv_size.text = String.format("", mData.px_size!![0].toInt().toString(), mData.px_size!![1].toInt().toString())
            }
        } else
            tv_size.text = String.format("", mData.px_size!![0].toInt().toString(), mData.px_size!![1].toInt().toString(), mData.mm_size!![0].toInt().toString(), mData.mm_size!![1].toInt().toString())

        tv_number.text = mData.order_id
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // create_time is in seconds; multiplying by 1000L gives milliseconds in Long arithmetic,
        // and the result is shown to the minute.
        tv_time.text = sdf.format(Date(mData.create_time * 1000L))
        Logger.logDebug("$mData")
        // fee is split into whole units and remainder, e.g. 1990 gives "19" from fee / 100 and 90
        // from fee % 100.
        tv_fee.text = String.format(Locale.CHINA, "", (mData.fee / 100).toString(), mData.fee % 100)
        tv_detail_state.text = if (mData.order_state) "" else ""
        tv_item_cancel.text = if (mData.order_state) "" else ""
        // Without additional compositions, the value text depends only on whether there are
        // several photo urls; otherwise it uses the first composition's exp, with extra text
        // appended for several urls.
        if (mData.composition == null || mData.composition!!.additional_composition.isEmpty()) {
            tv_value_fee.text = if (mData.url.size > 1) "" else ""
        } else {
            val add = mData.composition!!.additional_composition[0]
            tv_value_fee.text = if (mData.url.size > 1) add.exp + "" else add.exp
        }
        // Background images take precedence over colors, and the recycler's adapter is switched to
        // match; spec_add_params and whichever list is used must be non-null.
        if (mData.spec_add_params!!.background_img!!.isNotEmpty()) {
            rv_pv_bg.adapter = mBgBodyAdapter
            mUrls.clear()
            mUrls.addAll(mData.spec_add_params!!.background_img!!)
            mBgBodyAdapter.notifyDataSetChanged()
        } else {
            rv_pv_bg.adapter = mBgAdapter
            mBackgroundColor.clear()
            mBackgroundColor.addAll(mData.spec_add_params!!.background_color!!)
            mBgAdapter.notifyDataSetChanged()
        }

        // Unpaid orders also hide the print button, and each state gets its own delete dialog
        // variant.
        if (!mData.order_state) {
            tv_item_commit.visibility = View.GONE
            iv_state.setImageResource(R.mipmap.ic_state_nopay)
            tv_del_bottom.text = ""
            mDelDialog = MessageDialog.newInstance(4)
        } else {
            iv_state.setImageResource(R.mipmap.ic_state_pay)
            tv_del_bottom.text = ""
            mDelDialog = MessageDialog.newInstance(5)
        }

    }

    /**
     * Observers are bound to this activity's lifecycle, so results arriving after it is destroyed
     * are not delivered.
     */
    private fun initModelObserver() {
        mModel.sendSuccess.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            // Code 200 closes the save dialog, which exists because sendEmail is only called from
            // that dialog's listener; any other code shows the error text.
            if (it.code == 200) {
                mSaveDialog!!.dissmissDialog()
                Logger.showLongToast("发送邮箱成功！")
            } else
                Logger.showCustomToast("发送邮箱失败，" + it.error)
        })
        // A successful delete returns result code 101 to the caller and closes this screen.
        mModel.delSuccess.observe(this, Observer {
            if (it) {
                setResult(101)
                finish()
            } else
                Logger.showCustomToast("")
        })
        // The progress and save dialogs are closed whether or not the download succeeded. The
        // share prompt then appears only while agreedPrivacy is false, and showSharesaveDialog
        // sets it to true, so later downloads skip it.
        mModel.downSuccess.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            if (mSaveDialog != null)
                mSaveDialog!!.dissmissDialog()
            if (it) {
                Logger.showLongToast("证件照已保存在「最美证件照专业版」的文件夹，请查收！")
            }
            if (!AppConfig.instance.agreedPrivacy)
                showSharesaveDialog()
        })
        // The returned value is opened as a URL in ComposingWebPageActivity; back_number is the
        // printed photo chosen in the dialog for multi-photo orders, or the order's own value
        // otherwise.
        mModel.printPlatform.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            val intent = Intent(this, ComposingWebPageActivity::class.java)
            intent.putExtra("url", it.toString())
            intent.putExtra("serial_number", mData.serial_number)
            if (mData.url.size > 1)
                intent.putExtra("back_number", mCurrentSelectPosition)
            else
                intent.putExtra("back_number", mData.back_number)
            intent.putExtra("is_fair", mData.is_fair)
            intent.putExtra("UserAgent", "app/sampleApp")
            startActivity(intent)
        })
    }

    /**
     * Hides the extra section when url_extra is null; otherwise each item's download button
     * fetches its urls, but only for paid orders.
     */
    private fun initRv() {
        if (mData.url_extra == null) {
            rv_extra_show.visibility = View.GONE
            tv_extra.visibility = View.GONE
        } else {
            rv_extra_show.visibility = View.VISIBLE
            val list = mData.url_extra!!
            Logger.logError("" + list.size)
            val adapter = AdapterExtraShowDetail(this, R.layout.item_extra_show, list)
            rv_extra_show.adapter = adapter
            adapter.setOnOrderClick(object : AdapterExtraShowDetail.OnDownClick {
                override fun onDown(urls: ArrayList<String>) {
                    if (mData.order_state) {
                        mModel.downPhoto(urls, mData.order_id, this@OrderDetailActivity)
                    } else
                        Logger.showShortToast("")
                }

            })
        }

    }

    /**
     * Downloads the photos plus, for printable orders, the print images; e.g. two photos and one
     * print image give three urls. The result arrives through downSuccess.
     */
    private fun savePhoto() {
        val list = ArrayList<String>()
        list.addAll(mData.url)
        if (mData.is_print)
            list.addAll(mData.url_print!!)
        Logger.logDebug(mData.is_print.toString() + "::" + list.size)
        ProgressDialogUtil.showProgressDialog(this, "正在保存照片...")
        mModel.downPhoto(list, mData.order_id, this)
    }

    /**
     * Does nothing while the dialog is already shown. Confirming only calls delOrder, and the
     * outcome is handled by the delSuccess observer.
     */
    private fun deleOrder() {
        if (mDelDialog!!.isAdded || mDelDialog!!.isVisible || mDelDialog!!.isRemoving)
            return
        MobclickAgent.onEvent(this, CountClick.OrderDetailPageCancle.key)
        mDelDialog!!.show(supportFragmentManager, "deleteDialog")
        mDelDialog!!.setClickListener(object : MessageDialog.MessageDialogListener {
            override fun cancel() {
                mDelDialog!!.dismissDialog()
            }

            override fun commit() {
                mModel.delOrder(mData.order_id)
            }

        })
    }

    /**
     * Opens the system details page for this package so the user can grant the permission;
     * NEW_TASK starts it as its own task.
     */
    private fun go2System() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Hands the fee, order id and a "Local" origin marker to PaymentActivity.
     */
    private fun goPay() {
        MobclickAgent.onEvent(this, CountClick.OrderDetailPagePay.key)
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("fee", mData.fee)
        intent.putExtra("orderId", mData.order_id)
        intent.putExtra("fromWhere", "Local")
        startActivity(intent)
    }

    /**
     * Non-printable orders get a warning only. Multi-photo orders pick the photo in PrintDialog,
     * starting at index 0, while single-photo orders request printing directly with the stored
     * back_number.
     */
    private fun goPrint() {
        MobclickAgent.onEvent(this, CountClick.OrderDetailPagePrint.key)
        if (!mData.is_print) {
            Logger.showWarningToast("")
            return
        }
        if (mData.url.size > 1) {
            printDialog = PrintDialog.newInstance(mData.url, mData.px_size!!, 0)
            if (printDialog.isAdded || printDialog.isVisible || printDialog.isRemoving)
                return
            printDialog.isCancelable = false
            printDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
            printDialog.show(supportFragmentManager, "printDialog")
            printDialog.setOnItemClick(object : PrintDialog.OnItemClick {
                override fun click(position: Int) {
                    printDialog.dismissDialog()
                    mCurrentSelectPosition = position
                    ProgressDialogUtil.showProgressDialog(this@OrderDetailActivity, "正在生成冲印订单...")
                    mModel.printPlatform(mData.serial_number, mData.is_fair, position)
                }

            })
        } else {
            ProgressDialogUtil.showProgressDialog(this, "正在生成冲印订单...")
            mModel.printPlatform(mData.serial_number, mData.is_fair, mData.back_number)
        }
    }

    fun copyOrderId(orderId: String) {
        //获取剪贴板管理器：
        val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val clipData: ClipData = ClipData.newPlainText("", orderId)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clipData)
        val vib = getSystemService(VIBRATOR_SERVICE) as Vibrator
        //震动500毫秒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // -1 is VibrationEffect.DEFAULT_AMPLITUDE; devices before API 26 fall back to the
            // older vibrate(long) call.
            vib.vibrate(VibrationEffect.createOneShot(500, -1))
        } else {
            vib.vibrate(500)
        }
        Logger.showShortToast("您的订单号为：${orderId}")
    }

    /**
     * Always goes through the permission request; the result comes back to
     * onRequestPermissionsResult under code 1, which starts savePhoto once the permission is
     * granted.
     */
    fun saveIdPhoto() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1)
    }

    /**
     * Closes the save dialog, which must already exist, and shows a CustomDialog telling where the
     * saved photos are.
     */
    private fun showCustomDialog() {
        mSaveDialog!!.dismiss()
        CustomDialog.newInstance("",
                "证件照已保存！ 请在手机「文件管理」下找到「最美证件照专业版」的文件夹，查找证件照哦~", 8, 0).show(supportFragmentManager, "")
    }

    /**
     * Needs an extraction code, and only warns without one. A new SaveDialog is built each time
     * from the code, whether extra photos exist, and whether spec_id is at least 1000.
     */
    private fun showSaveDialog() {
        MobclickAgent.onEvent(this, CountClick.OrderDetailPageSave.key)
        if (mData.extraction_code == null) {
            Logger.showCustomToast("")
            return
        }
        mSaveDialog = SaveDialog.newInstance(mData.extraction_code!!, mData.url_extra != null, mData.spec_id >= 1000)
        if (mSaveDialog!!.isAdded || mSaveDialog!!.isVisible || mSaveDialog!!.isRemoving)
            return
        mSaveDialog!!.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        mSaveDialog!!.show(supportFragmentManager, "mSaveDialog")
        mSaveDialog!!.setClickListener(object : SaveDialog.SaveDialogListener {
            // The share prompt may open before sending; the send result is handled by the
            // sendSuccess observer.
            override fun sendEmail(mail: String, mailName: String, fileName: String, content: String) {
                if (!AppConfig.instance.agreedPrivacy)
                    showSharesaveDialog()
                ProgressDialogUtil.showProgressDialog(this@OrderDetailActivity, "正在发送邮件...")
                mModel.sendEmail(mData.order_id, mail, mailName, fileName, content)
            }

            override fun saveIdphoto() {
                if (!AppConfig.instance.agreedPrivacy) { showSharesaveDialog() }
                saveIdPhoto()
            }

            // Closes the save dialog and, the first time, shows the share prompt.
            override fun saveCode() {
                mSaveDialog!!.dissmissDialog()
                if (!AppConfig.instance.agreedPrivacy)
                    showSharesaveDialog()
            }

        })
    }

    /**
     * Sets agreedPrivacy and the saved preference before showing, so every caller's agreedPrivacy
     * check skips this dialog from then on; the tip includes the order's spec name.
     */
    fun showSharesaveDialog() {
        AppConfig.instance.agreedPrivacy = true
        PreferenceStore().saveDialogShow = true
        mShareSaveDialog.setTip(
                "您的朋友们肯定也着急拍${mData.spec_name}证件照，赶紧将好物分享出去")
        mShareSaveDialog.show(supportFragmentManager, "SharesaveDialog")
    }

}
