/*
 * Settings tab that opens the two privacy pages and the feedback screen, and toggles the
 * recommendation flag kept in SettingsStore. The toggle's icon is set from the stored flag in
 * initView. Each click then flips the icon together with the flag, so the icon and the store stay
 * in step.
 */
package com.valmenix.inine.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valmenix.inine.R;
import com.valmenix.inine.activity.FeedbackActivity;
import com.valmenix.inine.activity.PrivacyActivity;
import com.valmenix.inine.base.SettingsStore;
import com.valmenix.inine.common.BaseSettingFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment extends BaseSettingFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initView() {
        topBar.setTitle("我的");

        if (SettingsStore.isRecommendEnabled()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }

        // The toggle is shown only when the channel string resource equals the literal compared
        // here. On any other channel it is GONE and cannot be clicked.
        if ("vivo".equals(getString(R.string.channel))) {
            qib_user_notice.setVisibility(View.VISIBLE);
        } else {
            qib_user_notice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.policy, R.id.feedback, R.id.qib_user_notice,R.id.layoutPrivacy})
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.policy:
                // The policy row and the privacy row open the same activity; only the int
                // argument, 1 or 0, tells them apart.
                PrivacyActivity.start(getContext(), 1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(getContext(), 0);
                break;
            case R.id.qib_user_notice:
                // Reads the stored flag rather than the icon, writes the opposite value, and shows
                // a toast naming the new state.
                if (SettingsStore.isRecommendEnabled()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    SettingsStore.setRecommendEnabled(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    SettingsStore.setRecommendEnabled(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
        }
    }
}
