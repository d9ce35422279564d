/*
 * Shows one of two legal texts chosen by the int extra "TYPE". start puts the value into the
 * intent, and initViews reads it back to pick both the top bar title and the body text from the
 * same flag.
 */
package com.valmenix.inine.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity

/**
 * Shows the user agreement (type 1) or the privacy policy (type 0) from string resources.
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, PrivacyActivity::class.java).putExtra("TYPE", type))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initViews() {
        // Only 1 selects the agreement. A missing extra falls back to 0, and any other value, e.g.
        // 2, also shows the privacy policy.
        val agreement = intent.getIntExtra("TYPE", 0) == 1
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(getString(if (agreement) R.string.user_agreement_title else R.string.privacy_policy_title))
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_content)
            .setText(if (agreement) R.string.user_agreement_text else R.string.privacy_policy_text)
    }
}
