package com.valmenix.inine.entity

/** A frame overlay: [bigIcon] is its drawable resource. */
data class CanvasFrameModel(val bigIcon: Int)
