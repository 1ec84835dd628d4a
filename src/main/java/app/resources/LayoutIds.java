/*
 * Holds layout resource IDs as static ints in a non-instantiable class.
 */
package app.resources;

public final class LayoutIds {
    private LayoutIds() {}

    public static int activity_first = 0x7f0c001c;
    public static int dialog_privacy = 0x7f0c003a;
}
