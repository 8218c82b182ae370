/*
 * Shows a full-body photo and its print-layout copy over the background chosen earlier, with a
 * switch between that one background and the full background list, then starts payment. initUI
 * reads the photos, spec, size, chosen position and background list from the Intent, loads images
 * with Glide, binds the switch to swap thumbnail adapters and refresh the price, and observes
 * bodySN. Tapping the price button asks CameraViewModel for a serial number. When bodySN returns
 * success, PaymentActivity opens with a fee and background choice that match the switch.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BodyBackgroundThumbAdapter
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.LabeledSwitch
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel
import kotlinx.android.synthetic.main.activity_body_preview.*
import java.util.Locale

class BodyPreviewActivity: BaseActivity(){
    /**
     * Created lazily, so the ViewModel is first built on first access, once the activity exists.
     */
    private val mModel by lazy { ViewModelProvider(this, ViewModelFactories.cameraViewModelFactory()).get(
        CameraViewModel::class.java) }

    private var mSpecId = 0
    private var mBodyBean: BodyPicBean? = null

    private var mPosition = 0

    /**
     * Prices are whole units of one hundredth, split into integer and two-digit parts; for example
     * 1250 prints as ￥12.50.
     */
    private fun initPrice(){
        if(ls_bg.isOn){
            pv_price.text =
                String.format(Locale.CHINA, "支付￥%s.%02d保存电子照", (AppConfig.instance.multiplePrice / 100).toString(), AppConfig.instance.multiplePrice % 100)
        }else if(!ls_bg.isOn){
            pv_price.text = String.format(Locale.CHINA, "支付￥%s.%02d保存电子照", (AppConfig.instance.basePrice / 100).toString(), AppConfig.instance.basePrice % 100)
        }
    }

    override fun initEvent() {
        pv_price.setOnClickListener(object : NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                // The progress dialog shown below stays up until the bodySN observer in initUI
                // dismisses it.
                if (mBodyBean == null) {
                    Logger.showCustomToast("获取照片出错，请重试！")
                    finish()
                } else {
                    ProgressDialogUtil.showProgressDialog(this@BodyPreviewActivity, "正在生成流水号...")
                    mModel.run {
                        // The result is not returned here; it arrives later through bodySN.
                        generateBodySN(mSpecId.toString(), mBodyBean!!.result!!.key!!, mPosition, ls_bg.isOn)
                    }
                }
            }
        })
        tv_retake.setOnClickListener {
            // Result code 1 tells the caller that the user chose to retake the photo.
            setResult(1)
            finish()
        }
    }

    override fun getView(): Int  = R.layout.activity_body_preview

    override fun initUI() {
        // Both "pic" and "avatar" extras must be present BodyPicBean values, or these casts throw.
        mBodyBean = intent.getSerializableExtra("pic") as BodyPicBean
        val avatar = intent.getSerializableExtra("avatar") as BodyPicBean
        mPosition = intent.getIntExtra("position", 0)

        tv_pv_size.text = intent.getStringExtra("size")
        mSpecId = intent.getIntExtra("spec", 0)

        val bg = intent.getParcelableArrayListExtra<BodyBackgroundBean.ResultBean>("bg")

        Glide.with(this).load(mBodyBean!!.result!!.pose_pic).into(iv_photo)
        Glide.with(this).load(avatar.result!!.pose_pic).into(iv_photo_print)

        // The background bitmap is set as the background of both image views, so the posed photo
        // appears over it; mPosition must be a valid index into bg.
        Glide.with(this).asBitmap().load(bg[mPosition].url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                iv_photo.background = BitmapDrawable(resource)
                iv_photo_print.background = BitmapDrawable(resource)
            }
        })


        // The one-item adapter shows only the chosen background; the other shows every background
        // and is used while the switch is on.
        val selectedAdapter =
            BodyBackgroundThumbAdapter(
                this@BodyPreviewActivity,
                R.layout.item_head_ovl,
                listOf(bg[mPosition])
            )
        val availableAdapter =
            BodyBackgroundThumbAdapter(
                this@BodyPreviewActivity,
                R.layout.item_head_ovl,
                bg
            )


        rv_pv_bg.adapter = selectedAdapter

        // Each toggle swaps the adapter and rewrites the pay button price to match the new state.
        ls_bg.setOnToggledListener { _, isOn ->
            if (isOn) {
                rv_pv_bg.adapter = availableAdapter
                initPrice()
            } else if (!isOn) {
                rv_pv_bg.adapter = selectedAdapter
                initPrice()
            }
        }
        tv_pv_price.text = String.format(
            Locale.CHINA,
            "￥%s.%02d",
            (AppConfig.instance.basePrice / 100).toString(),
            AppConfig.instance.basePrice % 100
        )
        // The extra cost of all backgrounds is the difference of the two prices; for example 1500
        // minus 1000 prints as ￥5.00.
        pv_price_bg.text = String.format(
            Locale.CHINA,
            "￥%s.%02d",
            ((AppConfig.instance.multiplePrice - AppConfig.instance.basePrice) / 100).toString(),
            (AppConfig.instance.multiplePrice - AppConfig.instance.basePrice) % 100
        )

        initPrice()

        mModel.bodySN.observe(this, Observer {
            // Dismissed on every emission, success or failure, which closes the dialog opened by
            // the price button.
            ProgressDialogUtil.dismiss()
            if (it.code == 200 && it.result != null) {
                val intent = Intent(this@BodyPreviewActivity, PaymentActivity::class.java)
                intent.putExtra("fromWhere", "Body")
                intent.putExtra(
                    "fee",
                    if (ls_bg.isOn) AppConfig.instance.multiplePrice else AppConfig.instance.basePrice
                )

                // With all backgrounds selected, -1 is sent instead of a single background index.
                intent.putExtra("backNumber", if (ls_bg.isOn) -1 else mPosition)
                intent.putExtra("clothes", false)
                intent.putExtra("serialNumber", it.result!!.serial_number)
                intent.putExtra("specId", mSpecId)
                startActivity(intent)
            } else {
                // A missing error message falls back to an empty string.
                Logger.showCustomToast(it.error ?: "")
            }
        })
    }
}
