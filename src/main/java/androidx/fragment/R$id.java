/*
 * Holds three final integer id constants, each set once by the static initializer when the class
 * loads.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag;
    public static final int special_effects_controller_view_tag;
    public static final int visible_removing_fragment_view_tag;

    /**
     * The private constructor stops instances being created, so only the static constants are
     * used.
     */
    private R$id() {
    }

    static {
        fragment_container_view_tag = 2131362309;
        special_effects_controller_view_tag = 2131362750;
        visible_removing_fragment_view_tag = 2131362951;
    }
}
