// Stand-in for Anko's layout property helper (obfuscated org.jetbrains.anko.c, the setter of
// MarginLayoutParams.margin): not served here.
package org.jetbrains.anko;

import android.view.ViewGroup;

public final class c {

    private c() {
    }

    /** Sets the left, top, right and bottom margins of {@code lp} to {@code px}. */
    public static void a(ViewGroup.MarginLayoutParams lp, int px) {
        lp.setMargins(px, px, px, px);
    }
}
