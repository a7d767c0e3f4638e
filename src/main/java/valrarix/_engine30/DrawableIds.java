/*
 * Holds int constants that name drawables, one static final field per name, in a final class. The
 * values serve only as identifiers, and nothing in this class reads them.
 */
package valrarix._engine30;

public final class DrawableIds {
    public static final int calendarview_header_background=0x7f020001;
    public static final int color_picker_frame=0x7f020009;
    public static final int color_picker_hues=0x7f02000a;
    public static final int color_picker_saturation=0x7f02000b;
    public static final int color_picker_saturation_bg=0x7f02000c;
    public static final int color_picker_value=0x7f02000d;
    public static final int crop_frame=0x7f02002e;
    public static final int fifty_percent_black=0x7f02002f;
    public static final int help=0x7f020033;
    public static final int listpreferencewithicon_listitem_highlight=0x7f02003b;
    public static final int preferencecolor_swatch=0x7f020049;
    public static final int rotate_ccw=0x7f020053;
    public static final int rotate_cw=0x7f020054;
    public static final int twentyfive_percent_black=0x7f020068;
    /**
     * ParticleEmitter names its default texture with the string "white_dot" and binds it by that
     * name, not by this constant.
     */
    public static final int white_dot=0x7f020081;
}
