package com.valmenix.inine.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.valmenix.inine.util.PermissionUtils

/**
 * Base of the app's screens: sets the layout, routes back presses and save/close buttons to open
 * hooks, asks for permissions and shows tip dialogs (one at a time).
 */
abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mContext: Context

    /** The tip dialog on screen, if any; a new tip dismisses it first. */
    private var tipDialog: QMUITipDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mContext = this
        initViews()
    }

    /** Runs once the layout is set. */
    open fun initViews() {
    }

    override fun onBackPressed() {
        onBackPressedHandler()
    }

    /** Back press step 1; by default goes on to [showExitConfirm]. */
    open fun onBackPressedHandler() {
        showExitConfirm()
    }

    /** Back press step 2; by default leaves the screen. */
    open fun showExitConfirm() {
        finish()
    }

    /** The close/export button: goes on to [onClosePressed]. */
    fun triggerClose() {
        onClosePressed()
    }

    open fun onClosePressed() {
    }

    /** Interstitial ad stand-in: there is no ad, so it "closes" at once. */
    fun showAd() {
        adCloseCallback()
    }

    open fun adCloseCallback() {
    }

    /** Banner ad stand-in: there are no ads, so it shows nothing. */
    fun loadBanner(container: ViewGroup, banner: ViewGroup) {
    }

    /** Calls [onPermissionGranted] once all [permissions] are held; otherwise asks for them. */
    fun requestPermission(vararg permissions: String) {
        PermissionUtils.request(this, { onPermissionGranted() }, *permissions)
    }

    open fun onPermissionGranted() {
    }

    /** Shows a loading tip until [dismissLoading] or another tip. */
    fun showLoading(msg: String) {
        showTip(QMUITipDialog.Builder.ICON_TYPE_LOADING, msg)
    }

    fun dismissLoading() {
        tipDialog?.dismiss()
        tipDialog = null
    }

    /** Shows an error tip that goes away by itself after a moment. */
    fun showErrorTip(view: View, msg: String?) {
        showTimedTip(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg)
    }

    /** Shows a notice tip that goes away by itself after a moment. */
    fun showNoticeTip(view: View, msg: String?) {
        showTimedTip(view, QMUITipDialog.Builder.ICON_TYPE_INFO, msg)
    }

    private fun showTimedTip(view: View, iconType: Int, msg: String?) {
        val dialog = showTip(iconType, msg)
        view.postDelayed({
            dialog.dismiss()
            if (tipDialog === dialog) {
                tipDialog = null
            }
        }, TIP_DURATION_MS)
    }

    private fun showTip(iconType: Int, msg: String?): QMUITipDialog {
        tipDialog?.dismiss()
        val dialog = QMUITipDialog.Builder(this)
            .setIconType(iconType)
            .setTipWord(msg)
            .create()
        tipDialog = dialog
        dialog.show()
        return dialog
    }

    private companion object {
        const val TIP_DURATION_MS = 1500L
    }
}
