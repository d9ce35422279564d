/*
 * Camera tab. A tap on the camera button sets pendingAction to 1 and calls requestPendingAction,
 * and dispatchPendingAction posts onto the top bar to start CameraActivity.
 */
package com.valmenix.inine.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.valmenix.inine.R;
import com.valmenix.inine.activity.CameraActivity;
import com.valmenix.inine.base.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 相机框架
 *
 */

public class Tab3Frament extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.camera)
    QMUIAlphaImageButton camera;
    /**
     * 1 means a camera launch is pending and -1 means nothing is. It is reset after every
     * dispatch, so a later dispatch without a new tap starts nothing.
     */
    private int pendingAction = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initView() {
        topbar.setTitle("相机");
        camera.setOnClickListener(this::onCameraClick);
    }

    private void onCameraClick(View v) {
        pendingAction = 1;
        requestPendingAction();
    }

    @Override
    protected void dispatchPendingAction() {
        topbar.post(new Runnable() {
            @Override
            public void run() {
                if (pendingAction == 1) {
                    startActivity(new Intent(activity, CameraActivity.class));
                }
                pendingAction = -1;
            }
        });
    }
}
