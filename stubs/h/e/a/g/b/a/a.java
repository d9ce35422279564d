// Stand-in for the magicshow library's filter list holder (obfuscated h.e.a.g.b.a.a): not served here;
// it lists the named filters a filter picker offers, the unfiltered entry first.
package h.e.a.g.b.a;

import h.e.a.h.b.c.b;

public final class a {

    /** The filters to pick from; NONE (no filter) comes first. */
    public static final b[] a = {b.NONE, b.GRAY, b.SEPIA, b.INVERT, b.VINTAGE};

    private a() {
    }
}
