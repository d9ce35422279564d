// Stand-in for Anko's layout property helpers (the margin property of MarginLayoutParams): not served here.
package org.jetbrains.anko

import android.view.ViewGroup

/** Sets the left, top, right and bottom margins at once; it has no getter. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("'margin' has no getter")
    set(px) = setMargins(px, px, px, px)
