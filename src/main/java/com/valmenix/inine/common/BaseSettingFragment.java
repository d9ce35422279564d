package com.valmenix.inine.common;

import com.valmenix.inine.base.BaseFragment;

/**
 * Base of the settings fragment; the same inflate, bind and initView sequence as
 * {@link BaseFragment}.
 */
public abstract class BaseSettingFragment extends BaseFragment {
}
