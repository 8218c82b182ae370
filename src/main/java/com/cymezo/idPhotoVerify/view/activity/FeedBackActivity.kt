/*
 * Collects a feedback message, an optional contact, one of four feedback types and picked photo
 * paths, and sends them through FeedBackViewModel. initEvent wires the text watchers, the send
 * button, the photo list adapter and the type radio group, and these all write into the activity's
 * fields. A send click checks the text, shows a progress dialog and calls feedBack. The result
 * arrives on baseCode, which initUI observes: it closes the dialog and, on code 200, resets the
 * form. The adapter and the request share mData, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.AdapterFeedBack
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.BitmapHelper
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.FeedBackViewModel
import com.umeng.analytics.MobclickAgent
import com.huantansheng.easyphotos.callback.SelectCallback
import kotlinx.android.synthetic.main.activity_feedbacks.*

class FeedBackActivity : BaseActivity() {
    // The text watcher sets this only when the text is longer than 10 characters, and each send
    // click reads the field again, so the click's value is the one sent.
    private var content: String? = null//反馈内容
    // Read on each send click; a blank contact is sent as an empty string.
    private var contactInformation: String? = null//联系方式
    // The adapter and feedBack both use this same list object. Index 0 holds the placeholder entry
    // added in initEvent, and picked photo paths follow it.
    private var mData = ArrayList<String>()//反馈用照片
    // Starts at 2, the code the first radio button sets. The radio group maps buttons 1 to 4 onto
    // codes 2, 3, 4 and 1.
    private var feedBackType = 2//反馈类型

    // Created on first use with the factory from ViewModelFactories. That first use is either the
    // baseCode observation in initUI or the first send click, whichever comes first.
    private val mModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.feedBackViewModelFactory())
            .get(FeedBackViewModel::class.java)
    }
    // Built on mData itself, so edits to mData show on screen only after notifyDataSetChanged.
    private val mAdapter by lazy {
        AdapterFeedBack(this, R.layout.item_feedback, mData)
    }

    override fun getView(): Int {
        // Logs a page-view event each time the layout id is requested.
        MobclickAgent.onEvent(this, CountClick.FeedBackPage.key)
        return R.layout.activity_feedbacks
    }

    // The placeholder is added before the adapter is bound, so the photo list shows its add slot
    // before any photo is picked.
    override fun initEvent() {
        //添加用于加号图片
        mData.add("")
        //用户填写的反馈内容
        et_feedback_content.addTextChangedListener(object : TextWatcher {
            // The button gets the active background only above 10 characters; shorter text
            // restores the grey one.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty() && s.length > 10) {
                    content = et_feedback_content.text.toString()
                    bt_send_feedback_button.background = ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.empty_order_bg)
                } else {
                    bt_send_feedback_button.background = ContextCompat.getDrawable(this@FeedBackActivity, R.drawable.feed_grey_bg)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        //反馈按钮
        bt_send_feedback_button.setOnClickListener(object : NoMultiClickListener() {
            // The checks run in order: empty text, then length, then defaulting the contact, then
            // the dialog and the request.
            override fun onNoMultiClick(v: View) {

                MobclickAgent.onEvent(this@FeedBackActivity, CountClick.FeedBackPageCall.key)
                //用户填写的反馈内容
                content = et_feedback_content.text.toString()
                //联系方式
                contactInformation = et_feedback_contact_information.text.toString()
                // An untouched or cleared field stops here with a toast.
                if (TextUtils.isEmpty(content)) {
                    Logger.showWarningToast("请填写反馈内容，需大于10个字。")
                    return
                }
                // A length of 10 or more passes; for example, a 9-character text gets this toast
                // and nothing is sent.
                if (content!!.length < 10) {
                    Logger.showWarningToast("反馈内容需大于10个字。")
                    return
                }
                Logger.logError("sfy::feedBackType::$feedBackType")
                if (TextUtils.isEmpty(contactInformation)) {
                    contactInformation = ""
                }
                // The dialog stays up until the baseCode observer in initUI dismisses it, on
                // success or failure.
                ProgressDialogUtil.showProgressDialog(this@FeedBackActivity, "正在反馈...")
                // mData is passed as it stands, including the placeholder at index 0 ahead of the
                // photo paths.
                mModel.feedBack(content!!, contactInformation!!, feedBackType, mData)
            }
        })
        //反馈照片recycleView
        rv_feedback_photo.let {
            it.adapter = mAdapter
            // Refreshes right after binding so the placeholder entry appears at once.
            mAdapter.notifyDataSetChanged()
            mAdapter.setOnAddListerner(object : AdapterFeedBack.OnAddListerner {
                // The picker's result is delivered to mSelectCallBack.
                override fun onAdd() {
                    //选择图片
                    BitmapHelper.openPhotoPicker(this@FeedBackActivity, mSelectCallBack)
                }

                override fun onDel(position: Int) {
                    // Removes by index in mData, where index 0 is the placeholder entry.
                    mData.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                }
            })
        }

        // Each branch sets the type code, gives the chosen button the secondary colour and stroke,
        // and resets the other three to the plain style. A new button needs its own branch here
        // and a reset in every other branch.
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_type1 -> {
                    feedBackType = 2
                    rb_type1.let {
                        it.setTextColor(it.resources.getColor(R.color.secondary_color))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_second_stroke)
                    }
                    rb_type2.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type3.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type4.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                }
                R.id.rb_type2 -> {
                    feedBackType = 3
                    rb_type2.let {
                        it.setTextColor(it.resources.getColor(R.color.secondary_color))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_second_stroke)
                    }
                    rb_type1.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type3.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type4.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                }
                R.id.rb_type3 -> {
                    feedBackType = 4
                    rb_type3.let {
                        it.setTextColor(it.resources.getColor(R.color.secondary_color))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_second_stroke)
                    }
                    rb_type2.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type1.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type4.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                }
                R.id.rb_type4 -> {
                    feedBackType = 1
                    rb_type4.let {
                        it.setTextColor(it.resources.getColor(R.color.secondary_color))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_second_stroke)
                    }
                    rb_type2.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type3.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                    rb_type1.let {
                        it.setTextColor(it.resources.getColor(R.color.textColor))
                        it.background = it.resources.getDrawable(R.drawable.bg_6dp_stroke)
                    }
                }
            }
        }

        // A second watcher on the same field updates the character counter after every edit,
        // including the clear on success, which sets it to 0.
        et_feedback_content.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                tv_size.text = s?.length.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    //选择照片的回调消息
    private val mSelectCallBack = object : SelectCallback {
        // Only the last returned photo is added, so each picker result adds at most one entry. A
        // null or empty result shows a toast and leaves mData unchanged.
        override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginalImage: Boolean) {
            if (photos == null || photos.isEmpty()) {
                Logger.showWarningToast("找不到图片路径或已删除！")
                return
            }
            mData.add(photos.last().path)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun initUI() {
        // Dismisses the dialog first, so it closes whatever the result code is.
        mModel.baseCode.observe(this, Observer<BaseCode> {
            ProgressDialogUtil.dismiss()
            if (it.code == 200) {
                // Rebuilds the list down to the placeholder alone. Clearing the content field also
                // fires both of its watchers, which greys the button and resets the counter.
                mData.clear()
                mData.add("")
                mAdapter.notifyDataSetChanged()
                et_feedback_content.setText("")
                et_feedback_contact_information.setText("")
                Logger.showLongToast("发送反馈成功，感谢您的反馈。")
            } else {
                // Puts the error from the response into the failure toast.
                Logger.showCustomToast("发送反馈失败，${it.error}！")
            }
        })
    }
}
