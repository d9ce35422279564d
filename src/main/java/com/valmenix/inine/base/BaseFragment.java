package com.valmenix.inine.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the tab fragments: inflates {@link #getLayoutId()}, binds the views with ButterKnife,
 * then calls {@link #initView()}.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set in {@link #onAttach(Context)}. */
    protected Activity activity;

    protected abstract int getLayoutId();

    /** Runs after the views are bound. */
    protected abstract void initView();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * Runs {@link #dispatchPendingAction()}. This is where an interstitial ad would be shown
     * first; the stand-in has none, so it closes at once.
     */
    protected void requestPendingAction() {
        dispatchPendingAction();
    }

    /** Does what the fragment asked for in {@link #requestPendingAction()}. */
    protected void dispatchPendingAction() {
    }
}
