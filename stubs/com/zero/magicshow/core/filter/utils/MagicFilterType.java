// Stand-in for the magicshow library's filter-type enum: not served here; it names the adjust types,
// the adjust mode and a few named filters that MagicImageView previews.
package com.zero.magicshow.core.filter.utils;

/** Filter types understood by {@code MagicImageView}. */
public enum MagicFilterType {
    /** No filter. */
    NONE,
    /** Adjust types, set with {@code MagicImageView.adjust(value, type)}. */
    CONTRAST,
    BRIGHTNESS,
    EXPOSURE,
    HUE,
    SATURATION,
    SHARPEN,
    /** Adjust mode: the picture is shown with its adjust values only. */
    IMAGE_ADJUST,
    /** Named filters. */
    GRAY,
    SEPIA,
    INVERT,
    VINTAGE
}
