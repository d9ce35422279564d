package com.valmenix.inine.view

/** Runs once the editor has applied (or dropped) the pending edit. */
interface EditorApplyCallback {
    fun onBack()
}
