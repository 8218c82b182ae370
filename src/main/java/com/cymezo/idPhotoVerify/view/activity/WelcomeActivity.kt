/*
 * Serves as the launch screen: it makes sure a user id is known, requests specs, and then sends
 * the user on. initUI styles the status bar, refreshes online config, copies three stored flags
 * into AppConfig and then calls initModel, which attaches two LiveData observers. A successful
 * user id response stores the key and id in both preferences and AppConfig, then calls initSpecs.
 * initSpecs requests specs only once AppConfig holds a non-empty userKey. Any specs-loaded
 * emission either opens MainActivity straight away, when the stored launch flag is set, or shows a
 * LaunchDialog that decides between continuing and closing.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.gyf.immersionbar.ImmersionBar
import com.braviro.Beauty
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PreferenceStore
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.dialog.LaunchDialog
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel
import com.umeng.onlineconfig.OnlineConfigAgent
import io.reactivex.disposables.CompositeDisposable

class WelcomeActivity : BaseActivity() {
    /**
     * Created lazily on first use and obtained through ViewModelProviders for this activity, so
     * the same MainViewModel serves both observers.
     */
    private val mModel by lazy { ViewModelProviders.of(this, ViewModelFactories.mainViewModelFactory()).get(MainViewModel::class.java) }
    private var mLaunchDialog: LaunchDialog? = null
    private var mCompositeDisposable = CompositeDisposable()
    private var isAppOK:Boolean = false
    private var isTimeOK:Boolean = true

    override fun changeWindowStyle() {
        super.changeWindowStyle()
        setTheme(R.style.AnimationTheme)
    }

    override fun initEvent() {
        // initSpecs does nothing while userKey is empty. On a first launch the specs are
        // requested again from the user id observer once the id arrives.
        initSpecs()
    }

    override fun getView(): Int {
        return R.layout.activity_welcome
    }

    override fun initUI() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init()
        OnlineConfigAgent.getInstance().updateOnlineConfig(this)
        OnlineConfigAgent.getInstance().setDebugMode(false)
        // The pairs are copied as written: showGuide from specDialogFirst, agreedPrivacy from
        // saveDialogShow, and showShooting from guide.
        AppConfig.instance.showGuide = PreferenceStore().specDialogFirst
        AppConfig.instance.agreedPrivacy = PreferenceStore().saveDialogShow
        AppConfig.instance.showShooting = PreferenceStore().guide
        initModel()

        Beauty().BeautyVersion()
    }

    private fun initModel() {
        mModel.getUserIDData().observe(this) {
            when {
                // A null or non-200 response only logs an error and closes the screen; no retry is
                // made here.
                it == null || it.code != 200 -> {
                    Logger.logError("软件初始化失败！请确保网络后重试~~")
                    finish()
                }
                // Every 200 response is expected to carry both user_key and user_id; if either is
                // null, the non-null assertions throw.
                it.code == 200 -> {
                    Logger.logDebug("获取到userID====${it.user_key}")
                    PreferenceStore().userKey = it.user_key!!
                    PreferenceStore().userId = it.user_id!!
                    AppConfig.instance.userKey = it.user_key!!
                    AppConfig.instance.userId = it.user_id!!
                    // AppConfig.userKey was set just above, so this call passes initSpecs'
                    // empty-key check.
                    initSpecs()

                }
            }
        }

        // Request a user id if none is stored, otherwise sync the stored one into the config
        if (PreferenceStore().userKey == "" || PreferenceStore().userId == "") {
            mModel.requestUserID()
        } else {
            // initSpecs needs a non-empty userKey. For a stored id it is copied here; for a new
            // id it is set in the observer above.
            if (AppConfig.instance.userKey.length == 0 || AppConfig.instance.userKey != PreferenceStore().userKey) {
                AppConfig.instance.userKey = PreferenceStore().userKey
                AppConfig.instance.userId = PreferenceStore().userId
                Logger.logDebug("IDApplication:::::::Config.USERID===${AppConfig.instance.userKey}")
            }
        }

        // The value emitted is never read; any emission starts the routing. The stored launch flag
        // decides whether to go straight to MainActivity or show the dialog.
        mModel.getSpecsLoaded().observe(this) {
            if (PreferenceStore().launch) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                mLaunchDialog = LaunchDialog()
                if (!mLaunchDialog!!.isAdded && !mLaunchDialog!!.isVisible && !mLaunchDialog!!.isRemoving) {
                    mLaunchDialog!!.show(supportFragmentManager, "launchDialog")
                    // The dialog cannot be cancelled, so it can only be closed through its two
                    // buttons.
                    mLaunchDialog!!.isCancelable = false
                    mLaunchDialog!!.setOnLaunchDialogListerner(object : LaunchDialog.LaunchDialogListerner {
                        // Only this path sets the launch flag, so later launches skip the dialog
                        // and go straight to MainActivity.
                        override fun goClick() {
                            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                            PreferenceStore().launch = true
                            finish()
                        }

                        // Closes without setting the launch flag, so the dialog appears again on
                        // the next launch.
                        override fun cancelClick() {
                            finish()
                        }
                    })
                }
            }
        }
    }

    private fun initSpecs() {
        // An empty userKey means no user id is known yet. Requesting specs is skipped until one
        // is set.
        if (AppConfig.instance.userKey.length == 0) {
            return
        }
        mModel.requestSpecs()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The disposables are cleared on back press and again in onStop.
        mCompositeDisposable.clear()
    }

    override fun onStop() {
        super.onStop()
        mCompositeDisposable.clear()
    }
}
