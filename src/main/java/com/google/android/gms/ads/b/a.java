/*
 * Holds seven consecutive int constants in a nested class; there is no behavior or state beyond
 * these fixed values.
 */
package com.google.android.gms.ads.b;

public final class a {
    public static final class a_2 {
        /**
         * Values rise by one from s1 to s7, and callers compile these constants inline.
         */
        public static final int s1 = 2131558472;
        public static final int s2 = 2131558473;
        public static final int s3 = 2131558474;
        public static final int s4 = 2131558475;
        public static final int s5 = 2131558476;
        public static final int s6 = 2131558477;
        public static final int s7 = 2131558478;
    }
}
