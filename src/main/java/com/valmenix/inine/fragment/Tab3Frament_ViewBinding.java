package com.valmenix.inine.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valmenix.inine.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab3Frament_ViewBinding implements Unbinder {

    /**
     * No clicks are bound here. The camera listener is set in initView, but both ids must still
     * exist in the layout.
     */
    public Tab3Frament_ViewBinding(Tab3Frament target, View source) {

        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", QMUIAlphaImageButton.class);

    }

    @Override
    public void unbind() {
    }
}
