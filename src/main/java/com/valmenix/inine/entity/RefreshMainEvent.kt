package com.valmenix.inine.entity

/** EventBus event: a GIF was exported, the main screen may refresh. */
class RefreshMainEvent
