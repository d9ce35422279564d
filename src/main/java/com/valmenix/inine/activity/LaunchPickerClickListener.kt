/*
 * Launches the registered media picker with a PickerMediaParameter built with max(100). It is
 * attached to the add-frame button.
 */
package com.valmenix.inine.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.valmenix.inine.entity.PickerMediaParameter

class LaunchPickerClickListener(private val launcher: ActivityResultLauncher<PickerMediaParameter>):
    View.OnClickListener{
    override fun onClick(v: View?) {
        launcher.launch(PickerMediaParameter().max(100))
    }
}
