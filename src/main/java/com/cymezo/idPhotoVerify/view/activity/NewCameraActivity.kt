/*
 * Shows the front camera's preview on sv_camera and, after a TimeShooting countdown, takes a JPEG
 * and hands its bytes to a view model. In the normal mode MainViewModel uploads the shot and cuts
 * it for the spec; in body mode CameraViewModel uploads it and puts it on the chosen body model.
 * The SurfaceHolder callbacks own the Camera: it is opened in surfaceCreated only when the camera
 * permission is held, and released in surfaceDestroyed. Results come back through LiveData
 * observers, which dismiss the progress dialog and open EditActivity or BodyActivity.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.TimeShooting
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.fragment.ModelFragment
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel
import com.cymezo.idPhotoVerify.viewmodel.ModelFragmentAdapter
import com.cymezo.idPhotoVerify.viewmodel.TabPageSyncCallback
import com.cymezo.idPhotoVerify.viewmodel.TabSelectionSyncListener
import kotlinx.android.synthetic.main.activity_new_camera.*

/**
 * The ID-photo camera: the front camera's preview and a timed shot (TimeShooting). The shot is
 * uploaded and cut for the spec in this screen's extras ("specId", "spec", "customParams"), and
 * EditActivity opens with the cut.
 */
class NewCameraActivity : BaseActivity(), SurfaceHolder.Callback {
    // Non-null only while the preview surface exists with the permission granted; surfaceDestroyed
    // sets it back to null.
    private var camera: Camera? = null
    // Lazy, so the view model is fetched from this activity's store on first use, once the
    // activity exists.
    private val mModel: MainViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.mainViewModelFactory()).get(MainViewModel::class.java)
    }
    private val mCameraModel: CameraViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.cameraViewModelFactory()).get(CameraViewModel::class.java)
    }

    /** Body mode (extra "body"): the body-model tabs, and the shot put on the chosen model for BodyActivity. */
    private val isBody by lazy { intent.getBooleanExtra("body", false) }

    override fun getView() = R.layout.activity_new_camera

    override fun initUI() {
        // Registered first so that surfaceCreated can open the camera as soon as the surface
        // appears.
        sv_camera.holder.addCallback(this)
        if (isBody) initBodyModels()
        // Called for its side effect only: on a first launch without the permission it asks for
        // it, and the Boolean result is ignored.
        cameraPermitted()
    }

    /** True with the camera permission; without it, asks for it again. */
    private fun cameraPermitted(): Boolean {
        val permitted = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        // The request code is 0; onRequestPermissionsResult does not check it.
        if (!permitted) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        return permitted
    }

    override fun initEvent() {
        // Every cut result, failed or not, goes through openEditor with the key MainViewModel
        // holds for the upload and this screen's intent, so the spec extras travel on to the
        // editor.
        mModel.cutResponseBean.observe(this, Observer { openEditor(this, it, mModel.mKey, intent) })
        tv_shoot.setOnClickListener {
            // Without the permission a tap only asks again, and no countdown starts.
            if (!cameraPermitted()) return@setOnClickListener
            // The countdown runs on tv_time, and the picture is taken only when it reports that it
            // has finished.
            TimeShooting(tv_time).apply {
                setTimeFinishListener(object : TimeShooting.TimeFinishListener {
                    override fun timeFinish() {
                        // Only the third callback, the JPEG one, is given, so data holds the
                        // compressed picture; the shutter and raw callbacks are null.
                        camera!!.takePicture(null, null, Camera.PictureCallback { data, _ ->
                            ProgressDialogUtil.showProgressDialog(this@NewCameraActivity)
                            // The dialog stays up until the matching result observer dismisses it.
                            // Outside body mode, specId falls back to 0 and customParams to null
                            // when the extras are absent.
                            if (isBody) mCameraModel.upAndMakeBodyPic(data)
                            else mModel.upAndCut(data, intent.getIntExtra("specId", 0), intent.getSerializableExtra("customParams") as CustomParams?)
                        })
                    }
                })
            }.start()
        }
    }

    // Shows the model tabs and pager, fills them once the groups arrive, and waits for the body
    // picture made from the shot.
    private fun initBodyModels() {
        tl_models.visibility = View.VISIBLE
        vp_models.visibility = View.VISIBLE
        mCameraModel.bodyModels.observe(this, Observer { bean ->
            val groups = bean.result.orEmpty()
            // One page per group, built in the same order as the tabs, so a tab index is also a
            // page index.
            val fragments = ArrayList<Fragment>(groups.map { ModelFragment.newInstance(it) })
            groups.forEach { tl_models.addTab(tl_models.newTab().setText(it.name)) }
            vp_models.adapter = ModelFragmentAdapter(fragments, this, this)
            // Tab selection moves the pager, and the callback below moves the tab when the page
            // changes.
            tl_models.addOnTabSelectedListener(TabSelectionSyncListener(vp_models, fragments))
            vp_models.registerOnPageChangeCallback(TabPageSyncCallback(tl_models, fragments))
        })
        mCameraModel.bodyPicResult().observe(this, Observer {
            ProgressDialogUtil.dismiss()
            // Success needs both code 200 and a result body; otherwise the server's error is
            // shown, or the default text when it has none.
            if (it.code != 200 || it.result == null) {
                Logger.showCustomToast(it.error ?: "制作失败，请重试！")
                return@Observer
            }
            // BodyActivity remakes the picture from the shot's own key for each size.
            val shot = BodyPicBean.ResultBean().apply { key = mCameraModel.mKey; pose_pic = it.result!!.pose_pic }
            startActivity(Intent(this, BodyActivity::class.java).putExtra("data", shot))
        })
        // Requested after both observers are attached.
        mCameraModel.requestBodyModels()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant is checked, since a single permission is requested. recreate runs
        // initUI again, so the surface is made anew and the camera opens.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Without the permission no camera is opened, and the preview stays blank until recreate.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT).apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    // Size or format changes neither restart nor resize the preview.
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Released here so that the next surfaceCreated can open the camera again.
        camera?.release()
        camera = null
    }

    companion object {
        /** Opens the editor with a cut, its photo's key and the spec extras of [spec]; a failed cut shows its error. */
        fun openEditor(activity: Activity, bean: CutResponseBean, key: String, spec: Intent) {
            // Dismisses the dialog the shot opened, whether the cut worked or not.
            ProgressDialogUtil.dismiss()
            if (bean.code != 200) {
                Logger.showCustomToast(bean.error ?: "制作失败，请重试！")
                return
            }
            // The spec extras are copied first, so "data" and "key" replace any extras of the same
            // name.
            activity.startActivity(Intent(activity, EditActivity::class.java).putExtras(spec).putExtra("data", bean).putExtra("key", key))
        }
    }
}
