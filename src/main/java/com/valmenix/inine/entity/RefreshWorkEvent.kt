package com.valmenix.inine.entity

/** EventBus event: an edited picture was saved, a works list may refresh. */
class RefreshWorkEvent
