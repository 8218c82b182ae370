/*
 * Shows the three order pages of EleOrderActivity, one per bound position, and turns their clicks
 * into OrderViewModel requests. Each bind creates a list and an AdapterEleOrder, then observes one
 * order stream: position 0 uses orderList, 1 uses unpaidOrderList and 2 uses paidOrderList.
 * Pull-to-refresh calls getOrderListState(position), and the page observer refills the list when
 * the result arrives. Print, delete, save, email and download clicks call the view model, and
 * observers registered once in init close the progress and save dialogs or open the print web
 * page. The click handlers and those observers share the last print click fields and the current
 * SaveDialog, so onSave must create that dialog before its observers read it.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.InfoOrderEle
import com.cymezo.idPhotoVerify.model.OrderListInfoEleBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PreferenceStore
import com.cymezo.idPhotoVerify.util.ShareUtil
import com.cymezo.idPhotoVerify.view.activity.ComposingWebPageActivity
import com.cymezo.idPhotoVerify.view.activity.EleOrderActivity
import com.cymezo.idPhotoVerify.view.activity.OrderDetailActivity
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.dialog.SaveDialog
import com.cymezo.idPhotoVerify.view.dialog.ShareSaveDialog
import com.cymezo.idPhotoVerify.viewmodel.OrderViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

/**
 * Each bound position is one page, and convert never reads the String item. The context must be an
 * EleOrderActivity, or the cast in the field below throws ClassCastException.
 */
class OrderViewPagerAdapter(
        context: Context,
        layoutId: Int, data: List<String>,
        model: OrderViewModel) :
        BaseRecyclerAdapter<String>(context, layoutId, data) {
    private val mContext: EleOrderActivity = context as EleOrderActivity
    private val mModel: OrderViewModel = model
    /**
     * Only onSave assigns this. The sendSuccess and downSuccess observers and the share callbacks
     * read it, so reading it before the first onSave throws UninitializedPropertyAccessException.
     */
    private lateinit var mSaveDialog: SaveDialog
    /**
     * These three hold the last print click from any page, so the printPlatform observer can
     * forward them; a later click overwrites them.
     */
    private var mBackNumber: Int = 0
    private var mSerialNumber: String = ""
    private var mIsFair: Boolean = true
    /**
     * The instance is created on first access, which is the setClickListener call in init.
     * showSharesaveDialog reuses it, so its listener is set once.
     */
    private val mShareSaveDialog: ShareSaveDialog by lazy {
        ShareSaveDialog.instance()
    }

    init {
        // These observers use the activity as lifecycle owner and are registered once per adapter.
        // They are never removed per bind, unlike the page observers in convert.
        mModel.printPlatform.observe(mContext, Observer {
            ProgressDialogUtil.dismiss()
            val intent = Intent(mContext, ComposingWebPageActivity::class.java)
            // The URL is the emitted value's toString(), and the serial number, back number and
            // fair flag come from the fields that onPrintClick set just before the request.
            intent.putExtra("url", it.toString())
            intent.putExtra("serial_number", mSerialNumber)
            intent.putExtra("back_number", mBackNumber)
            intent.putExtra("is_fair", mIsFair)
            intent.putExtra("UserAgent", "app/sampleApp") //设置User-Agent
            mContext.startActivity(intent)

        })
        mModel.sendSuccess.observe(mContext, Observer {
            ProgressDialogUtil.dismiss()
            // Only code 200 closes the save dialog. On any other code the dialog stays open and
            // the toast includes the error text.
            if (it.code == 200) {
                mSaveDialog.dissmissDialog()
                Logger.showLongToast("发送邮箱成功！")
            } else {
                Logger.showCustomToast("发送邮箱失败，${it.error}")
            }
        })

        mModel.downSuccess.observe(mContext, Observer {
            // The save dialog closes and the progress ends whether the download reports true or
            // false, but the saved toast appears only on true.
            mSaveDialog.dissmissDialog()
            ProgressDialogUtil.dismiss()
            if (it) {
                Logger.showLongToast("证件照已保存在「最美证件照专业版」的文件夹，请查收！")
            }
        })
        // Both share targets close the share dialog. They also close the save dialog, but only
        // while it is still attached to a fragment manager.
        mShareSaveDialog.setClickListener(object : ShareSaveDialog.ShareDialogListener {
            override fun friend() {
                ShareUtil.shareFriend(mContext)
                mShareSaveDialog.dismissDialog()
                if (mSaveDialog.isAdded) {
                    mSaveDialog.dissmissDialog()
                }
            }

            override fun moments() {
                ShareUtil.shareMoments(mContext)
                mShareSaveDialog.dismissDialog()
                if (mSaveDialog.isAdded) {
                    mSaveDialog.dissmissDialog()
                }
            }
        })
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: String) {
        // A rebind first drops the observers of this holder's earlier bind, so only this page's
        // data reaches its views.
        (holder.itemView.getTag(R.id.rv_order) as? Runnable)?.run()
        holder.itemView.setTag(R.id.rv_order, null)
        // The page observer refills this one list by reference and the click listener indexes into
        // it, so a clicked index matches the row on screen.
        val orderList = ArrayList<InfoOrderEle>()
        val rv = holder.getView<RecyclerView>(R.id.rv_order)
        val srl = holder.getView<SmartRefreshLayout>(R.id.srl_order)
        val llEmpty = holder.getView<LinearLayout>(R.id.ll_empty)
        val llOrder = holder.getView<LinearLayout>(R.id.ll_order)
        val btTake = holder.getView<Button>(R.id.bt_take)
        val adapter = AdapterEleOrder(mContext, R.layout.item_ele_order, orderList)

        // The empty-page button acts as back, leaving the activity.
        btTake.setOnClickListener {
            mContext.onBackPressed()
        }
        rv.adapter = adapter
        // Pulling down asks for this page's orders by position, and the matching observer below
        // ends the refresh when the result arrives.
        srl.setOnRefreshListener {
            mModel.getOrderListState(position)
        }
        // Any position other than 0, 1 or 2 gets no list observer, so nothing calls finishRefresh
        // on that page.
        when (position) {
            0 ->
                mModel.orderList.observeFor(holder, OrderListFirstObserver(srl, orderList, llEmpty, llOrder, adapter))
            1 ->
                mModel.unpaidOrderList.observeFor(holder, OrderListSecondObserver(srl, orderList, llEmpty, llOrder, adapter))
            2 ->
                mModel.paidOrderList.observeFor(holder, OrderListThirdObserver(srl, orderList, llEmpty, llOrder, adapter))
        }
        // Any delete result, true or false, calls srl.autoRefresh() again on this page.
        mModel.delSuccess.observeFor(holder, RefreshStopObserver(srl))
        // Refreshing programmatically fires the refresh listener, so every bind reloads the page's
        // orders.
        srl.autoRefresh()

        adapter.setOnOrderClick(OrderItemClickListener(orderList))
    }

    /** Observes for the bind of [holder]; its next bind removes the observer again. */
    private fun <T> LiveData<T>.observeFor(holder: BaseViewHolder, observer: Observer<T>) {
        // The observer uses the activity lifecycle, not the holder's, so only the tag runnable
        // detaches it when the holder is rebound.
        observe(mContext, observer)
        val earlier = holder.itemView.getTag(R.id.rv_order) as? Runnable
        // Each call wraps the earlier runnable. For example, observing orderList and then
        // delSuccess in one bind first stores R1, which removes the list observer, then R2, which
        // runs R1 and removes the delete observer. Running R2 at the next bind removes both.
        holder.itemView.setTag(R.id.rv_order, Runnable { earlier?.run(); removeObserver(observer) })
    }

    /**
     * Setting agreedPrivacy to true means the SaveDialogCallback checks skip later calls, so they
     * show the share dialog only while that flag is still false.
     */
    fun showSharesaveDialog(name: String) {
        AppConfig.instance.agreedPrivacy = true
        PreferenceStore().saveDialogShow = true
        mShareSaveDialog.setTip("您的朋友们肯定也着急拍${name}证件照，赶紧将好物分享出去")
        mShareSaveDialog.show(mContext.supportFragmentManager, "SharesaveDialog")
    }

    /**
     * finishRefresh runs before the code check, so the spinner stops on any result. On code 200
     * the list is replaced: an empty result shows llEmpty and hides llOrder, and a non-empty one
     * does the reverse. On any other code the list and visibility stay as they were and only a
     * toast appears.
     */
    private class OrderListFirstObserver(private val srl: SmartRefreshLayout,
                                         private val orderList: MutableList<InfoOrderEle>,
                                         private val llEmpty: LinearLayout,
                                         private val llOrder: LinearLayout,
                                         private val adapter: AdapterEleOrder) : Observer<OrderListInfoEleBean> {
        override fun onChanged(it: OrderListInfoEleBean) {
            srl.finishRefresh()
            if (it.code == 200) {
                orderList.clear()
                if (it.order_list_final_ordered.isEmpty()) {
                    llEmpty.visibility = View.VISIBLE
                    llOrder.visibility = View.GONE
                } else {
                    llEmpty.visibility = View.GONE
                    llOrder.visibility = View.VISIBLE
                    orderList.addAll(it.order_list_final_ordered)
                }
                adapter.notifyDataSetChanged()
            } else {
                Logger.showCustomToast(it.error ?: "")
            }
        }
    }

    /**
     * Handles results exactly like OrderListFirstObserver, for the unpaidOrderList stream on page
     * 1.
     */
    private class OrderListSecondObserver(private val srl: SmartRefreshLayout,
                                          private val orderList: MutableList<InfoOrderEle>,
                                          private val llEmpty: LinearLayout,
                                          private val llOrder: LinearLayout,
                                          private val adapter: AdapterEleOrder) : Observer<OrderListInfoEleBean> {
        override fun onChanged(it: OrderListInfoEleBean) {
            srl.finishRefresh()
            if (it.code == 200) {
                orderList.clear()
                if (it.order_list_final_ordered.isEmpty()) {
                    llEmpty.visibility = View.VISIBLE
                    llOrder.visibility = View.GONE
                } else {
                    llEmpty.visibility = View.GONE
                    llOrder.visibility = View.VISIBLE
                    orderList.addAll(it.order_list_final_ordered)
                }
                adapter.notifyDataSetChanged()
            } else {
                Logger.showCustomToast(it.error ?: "")
            }
        }
    }

    /**
     * Handles results exactly like OrderListFirstObserver, for the paidOrderList stream on page 2.
     */
    private class OrderListThirdObserver(private val srl: SmartRefreshLayout,
                                         private val orderList: MutableList<InfoOrderEle>,
                                         private val llEmpty: LinearLayout,
                                         private val llOrder: LinearLayout,
                                         private val adapter: AdapterEleOrder) : Observer<OrderListInfoEleBean> {
        override fun onChanged(it: OrderListInfoEleBean) {
            srl.finishRefresh()
            if (it.code == 200) {
                orderList.clear()
                if (it.order_list_final_ordered.isEmpty()) {
                    llEmpty.visibility = View.VISIBLE
                    llOrder.visibility = View.GONE
                } else {
                    llEmpty.visibility = View.GONE
                    llOrder.visibility = View.VISIBLE
                    orderList.addAll(it.order_list_final_ordered)

                }
                adapter.notifyDataSetChanged()
            } else {
                Logger.showCustomToast(it.error ?: "")
            }
        }
    }


    /**
     * Despite its name, this restarts the refresh on each delete result, which reloads the page
     * list.
     */
    private class RefreshStopObserver(private val srl: SmartRefreshLayout) : Observer<Boolean> {
        override fun onChanged(it: Boolean) {
            srl.autoRefresh()
        }
    }

    /**
     * An inner class, so its handlers can write the adapter's print fields and mSaveDialog.
     */
    private inner class OrderItemClickListener(private val orderList: MutableList<InfoOrderEle>) : AdapterEleOrder.OnOrderClick {
        override fun onPrintClick(item: InfoOrderEle, backNumber: Int) {
            MobclickAgent.onEvent(mContext, CountClick.EleOrderPagePrint.key)

            ProgressDialogUtil.showProgressDialog(mContext, "正在生成冲印订单...")
            // The fields must be stored before the request, because the printPlatform observer in
            // init reads them when the response arrives.
            mSerialNumber = item.serial_number
            mIsFair = item.is_fair
            mBackNumber = backNumber
            mModel.printPlatform(item.serial_number, item.is_fair, backNumber)
        }

        override fun onContentClick(item: InfoOrderEle) {
            MobclickAgent.onEvent(mContext, CountClick.EleOrderPageDetail.key)


            val intent = Intent(mContext, OrderDetailActivity::class.java)
            intent.putExtra("data", item)
            intent.putExtra("fromPay", false)
            mContext.startActivityForResult(intent, 100)
        }

        override fun onDelClick(i: Int) {
            // An index at or past the end of the list sends no delete request. The list reloads
            // through delSuccess.
            if (i >= orderList.size) return
            mModel.delOrder(orderList[i].order_id)
        }

        override fun onSave(i: Int) {
            MobclickAgent.onEvent(mContext, CountClick.EleOrderPageSave.key)

            val item = orderList[i]
            // extraction_code must not be null, or the !! throws. The last argument is true when
            // spec_id is 1000 or more, for example 1200 gives true and 999 gives false.
            mSaveDialog = SaveDialog.newInstance(item.extraction_code!!, item.url_extra != null, item.spec_id >= 1000)
            if (!mSaveDialog.isAdded && !mSaveDialog.isVisible && !mSaveDialog.isRemoving) {
                mSaveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
                mSaveDialog.show(mContext.supportFragmentManager, "mSaveDialog")
                // The listener is attached after show, and each new SaveDialog gets its own
                // callback with the clicked index and entry.
                mSaveDialog.setClickListener(SaveDialogCallback(i, item))
            }
        }

        /**
         * ele is the entry captured at click time, while spec_name is read from orderList at
         * position when the callback runs.
         */
        private inner class SaveDialogCallback(private val position: Int,
                                               private val ele: InfoOrderEle) : SaveDialog.SaveDialogListener {
            override fun saveCode() {
                // The share dialog is offered only while agreedPrivacy is false, after the save
                // dialog has closed.
                mSaveDialog.dissmissDialog()
                if (!AppConfig.instance.agreedPrivacy) {
                    this@OrderViewPagerAdapter.showSharesaveDialog(orderList[position].spec_name)
                }
            }

            override fun saveIdphoto() {
                if (!AppConfig.instance.agreedPrivacy) {
                    this@OrderViewPagerAdapter.showSharesaveDialog(orderList[position].spec_name)
                }
                // The download starts even when the share dialog was just shown, and the
                // downSuccess observer later closes the save dialog.
                savePhoto(this.ele)
            }

            override fun sendEmail(mail: String, mailName: String, fileName: String, content: String) {
                if (!AppConfig.instance.agreedPrivacy) {
                    this@OrderViewPagerAdapter.showSharesaveDialog(orderList[position].spec_name)
                }
                ProgressDialogUtil.showProgressDialog(mContext, "正在发送邮件...")
                // The result comes back through the sendSuccess observer in init, which closes the
                // progress dialog.
                mModel.sendEmail(ele.order_id, mail, mailName, fileName, content)

            }
        }
    }

    /**
     * Builds the download list from the plain URLs, plus the print URLs when is_print is set. For
     * example, 2 plain URLs and 1 print URL give 3 entries and the log line "sfy::true::3".
     * url_print must not be null when is_print is true, or the !! throws.
     */
    private fun savePhoto(ele: InfoOrderEle) {
        val url = arrayListOf<String>()
        url.addAll(ele.url)
        if (ele.is_print)
            url.addAll(ele.url_print!!)
        Logger.logInfo("sfy::" + ele.is_print + "::" + url.size)
        ProgressDialogUtil.showProgressDialog(mContext, "正在保存照片...")

        // The downSuccess observer in init reports the result and closes the progress and save
        // dialogs.
        mModel.downPhoto(url, ele.order_id,mContext)

    }
}
