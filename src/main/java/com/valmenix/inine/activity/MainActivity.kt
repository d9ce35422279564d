package com.valmenix.inine.activity

import android.graphics.Color
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.valmenix.inine.R
import com.valmenix.inine.base.BaseActivity
import com.valmenix.inine.fragment.HomeFrament
import com.valmenix.inine.fragment.ImageFrament
import com.valmenix.inine.fragment.SettingFragment
import com.valmenix.inine.fragment.Tab3Frament

/**
 * 主界面: hosts the four tab fragments above a plain bottom bar (首页, 图片, 相机, 我的).
 * A tap on a tab replaces the content with a new instance of that tab's fragment.
 */
class MainActivity : BaseActivity() {

    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_image, R.id.tab_camera, R.id.tab_mine)

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        val tabs = findViewById<RadioGroup>(R.id.rg_tabs)
        tabs.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
        tabs.check(R.id.tab_home)
    }

    private fun showTab(checkedId: Int) {
        val fragment: Fragment = when (checkedId) {
            R.id.tab_image -> ImageFrament()
            R.id.tab_camera -> Tab3Frament()
            R.id.tab_mine -> SettingFragment()
            else -> HomeFrament()
        }
        for (id in tabIds) {
            findViewById<RadioButton>(id).setTextColor(if (id == checkedId) Color.BLACK else Color.GRAY)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, fragment)
            .commit()
    }
}
