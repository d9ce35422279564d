/*
 * Sends the typed feedback to a mail app. BaseActivity sets the layout and then calls initViews,
 * which wires the back button and the submit handler. The handler checks the text, builds a mailto
 * intent with a fixed subject and the text, and closes the screen only once that intent has
 * started.
 */
package com.valmenix.inine.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity

/**
 * 意见反馈: the text is sent out by mail (ACTION_SENDTO mailto:) and the screen closes.
 */
class FeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("意见反馈")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        val input = findViewById<EditText>(R.id.et_feedback)
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val text = input.text.toString()
            // isBlank counts whitespace-only input as empty, so "   " shows the timed notice tip
            // and nothing is sent.
            if (text.isBlank()) {
                showNoticeTip(topBar, "请输入反馈内容")
                return@setOnClickListener
            }
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "意见反馈")
                .putExtra(Intent.EXTRA_TEXT, text)
            // When no app handles mailto:, startActivity throws. The toast shows and the return
            // skips finish, so the screen and its typed text stay.
            try {
                startActivity(mail)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "未找到邮件应用", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            finish()
        }
    }
}
