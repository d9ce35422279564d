package com.valmenix.inine.entity;

import java.util.List;

/**
 * The outcome of PickerMediaContract: whether something was picked, the picked files, and the
 * requestCode of the parameter.
 */
public class PickerMediaResult {

    private final boolean picker;
    private final List<MediaModel> resultData;
    private final int requestCode;

    public PickerMediaResult(boolean picker, List<MediaModel> resultData, int requestCode) {
        this.picker = picker;
        this.resultData = resultData;
        this.requestCode = requestCode;
    }

    /** False when the pick was cancelled or too few items were picked. */
    public boolean isPicker() {
        return picker;
    }

    public List<MediaModel> getResultData() {
        return resultData;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
