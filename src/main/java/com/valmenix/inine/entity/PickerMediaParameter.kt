package com.valmenix.inine.entity

/**
 * What to pick with PickerMediaContract: pictures (default) or videos, between [minCount] and
 * [maxCount] items (both default 1); [code] comes back in the result as its requestCode.
 * Every setter returns this parameter, so calls chain.
 */
class PickerMediaParameter {

    var isVideo = false
        private set
    var minCount = 1
        private set
    var maxCount = 1
        private set
    var code = 0
        private set

    fun picture(): PickerMediaParameter = apply { isVideo = false }

    fun video(): PickerMediaParameter = apply { isVideo = true }

    fun min(count: Int): PickerMediaParameter = apply { minCount = count }

    fun max(count: Int): PickerMediaParameter = apply { maxCount = count }

    fun requestCode(code: Int): PickerMediaParameter = apply { this.code = code }
}
