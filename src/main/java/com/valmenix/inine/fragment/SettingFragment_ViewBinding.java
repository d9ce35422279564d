/*
 * Binds SettingFragment's top bar and recommendation toggle from the inflated layout. It routes
 * clicks on the toggle and the feedback, policy and privacy rows to viewClick. Every lookup throws
 * if its id is absent. unbind clears the two fields and the target, and throws if called a second
 * time.
 */
package com.valmenix.inine.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valmenix.inine.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment_ViewBinding implements Unbinder {

    private SettingFragment target;

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;
        target.topBar = Utils.findRequiredViewAsType(source,R.id.topbar,"field \'topBar\'", QMUITopBarLayout.class);
        // The toggle is both a field and a click source. It is found once and cast to ImageView
        // for the field, and that same view gets the listener.
        View view = Utils.findRequiredView(source,R.id.qib_user_notice,"field \'qib_user_notice\' and method \'viewClick\'");
        target.qib_user_notice = Utils.castView(view,R.id.qib_user_notice,"field \'qib_user_notice\'", ImageView.class);
        // Debounced, so a quick double tap reaches viewClick only once instead of flipping the
        // flag twice.
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View p0)
            {
                target.viewClick(p0);
            }
        });
        // The remaining rows are looked up only to attach listeners and are not stored on the
        // fragment.
        view = Utils.findRequiredView(source,R.id.feedback,"method \'viewClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View p0)
            {
                target.viewClick(p0);
            }
        });
        view = Utils.findRequiredView(source,R.id.policy,"method \'viewClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View p0)
            {
                target.viewClick(p0);
            }
        });
        view = Utils.findRequiredView(source,R.id.layoutPrivacy,"method \'viewClick\'");
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View p0)
            {
                target.viewClick(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        SettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.topBar = null;
        target.qib_user_notice = null;
    }
}
