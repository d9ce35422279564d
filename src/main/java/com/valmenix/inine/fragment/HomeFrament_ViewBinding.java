/*
 * Wires HomeFrament to its inflated layout: list1 is looked up and cast to RecyclerView, and all
 * five action buttons forward their clicks to onClick. Each lookup throws if its id is missing
 * from the layout. unbind releases the fragment and list1 and may run only once.
 */
package com.valmenix.inine.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valmenix.inine.R;

public class HomeFrament_ViewBinding implements Unbinder {

    private HomeFrament target;

    public HomeFrament_ViewBinding(final HomeFrament target, View source) {
        this.target = target;

        // Type-checked lookup, so a view of the wrong class fails here rather than at first use.
        target.list1=Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.vid, "method 'onClick'");
        // DebouncingOnClickListener drops further clicks until it re-enables itself, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.pic, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.gif, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.head, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.meme, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HomeFrament target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.list1 = null;
    }
}
