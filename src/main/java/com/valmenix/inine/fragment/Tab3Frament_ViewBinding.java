/*
 * Finds the top bar and camera button in the inflated layout, checking each view's type. unbind
 * clears them and throws if the bindings were already cleared. The camera click is attached in
 * initView, not here.
 */
package com.valmenix.inine.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valmenix.inine.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab3Frament_ViewBinding implements Unbinder {

    private Tab3Frament target;

    public Tab3Frament_ViewBinding(Tab3Frament target, View source) {
        this.target = target;

        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", QMUIAlphaImageButton.class);

    }

    @Override
    public void unbind() {
        Tab3Frament target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.topbar = null;
        target.camera = null;
    }
}
