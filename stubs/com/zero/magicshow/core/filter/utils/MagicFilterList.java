// Stand-in for the magicshow library's filter list holder: not served here; it lists the named
// filters a filter picker offers, the unfiltered entry first.
package com.zero.magicshow.core.filter.utils;

public final class MagicFilterList {

    /** The filters to pick from; NONE (no filter) comes first. */
    public static final MagicFilterType[] TYPES = {MagicFilterType.NONE, MagicFilterType.GRAY,
            MagicFilterType.SEPIA, MagicFilterType.INVERT, MagicFilterType.VINTAGE};

    private MagicFilterList() {
    }
}
