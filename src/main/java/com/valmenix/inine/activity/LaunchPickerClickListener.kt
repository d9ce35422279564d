package com.valmenix.inine.activity

import android.view.View
import androidx.activity.result.c
import com.valmenix.inine.entity.PickerMediaParameter

class LaunchPickerClickListener(private val launcher: c<PickerMediaParameter>):
    View.OnClickListener{
    override fun onClick(v: View?) {
        // Every click launches a new picker request with max set to 100.
        launcher.launch(PickerMediaParameter().max(100))
    }
}
