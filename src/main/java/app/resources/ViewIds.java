/*
 * Holds view resource IDs as static ints in a non-instantiable class, used to find views by ID
 * such as buttons, web views, text views and containers.
 */
package app.resources;

public final class ViewIds {
    private ViewIds() {}

    public static int root_layout = 0x7f090207;
    public static int ll_content_layout = 0x7f09014e;
    public static int btn_exit = 0x7f09007c;
    public static int btn_enter = 0x7f09007b;
    public static int web_yszc = 0x7f0902fd;
    public static int web_yhxy = 0x7f0902fc;

    public static int tv_content_last = 0x7f0902c0;
    public static int tv_content = 0x7f0902bf;
    public static int tv_title = 0x7f0902df;
}
