package com.valmenix.inine.entity

/** A crop ratio [x]:[y]. */
data class CanvasCropModel(val x: Int, val y: Int)
