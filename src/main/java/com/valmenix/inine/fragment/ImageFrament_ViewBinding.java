/*
 * Looks up ImageFrament's list1 and img in the inflated layout and throws if either id is missing
 * or has the wrong type. unbind clears both fields and throws if called twice. No click listener
 * is bound here; img gets its listener in initView.
 */
package com.valmenix.inine.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valmenix.inine.R;

public class ImageFrament_ViewBinding implements Unbinder {

    private ImageFrament target;

    public ImageFrament_ViewBinding(ImageFrament target, View source) {
        this.target = target;

        target.list1=Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
        target.img=Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);

    }

    @Override
    public void unbind() {
        ImageFrament target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.list1 = null;
        target.img = null;
    }
}
