/*
 * Holds int constants that name layouts, one static final field per name, in a final class that
 * has no other members. Callers pass these numbers where a layout is wanted, and nothing in this
 * class reads or checks them.
 */
package valrarix._engine30;

public final class LayoutIds {
    public static final int baseappwidget_configurationactivity=0x7f030004;
    public static final int calendarview_calendar=0x7f030005;
    public static final int calendarview_header=0x7f030006;
    public static final int calendarview_item=0x7f030007;
    public static final int color_picker=0x7f030009;
    public static final int dialog_image_editor=0x7f030018;
    /**
     * howto has landscape, nook and nosupport variants, and upsell has a landscape one. These are
     * only separate constants, and nothing here picks between them.
     */
    public static final int howto=0x7f030019;
    public static final int howto_landscape=0x7f03001a;
    public static final int howto_nook=0x7f03001b;
    public static final int howto_nosupport=0x7f03001c;
    public static final int listpreferencewithicon_listitem=0x7f03001d;
    /**
     * Several layouts come as a plain entry and one suffixed _23. preferencecolor_layout23 has no
     * underscore, so each name must be used exactly as spelled.
     */
    public static final int listpreferencewithicon_listitem_23=0x7f03001e;
    public static final int listpreferencewithicon_widget=0x7f03001f;
    public static final int listpreferencewithicon_widget_23=0x7f030020;
    public static final int preference_radio_widget=0x7f030021;
    public static final int preferencecheckboxlistwithicon_listitem=0x7f030022;
    public static final int preferencecheckboxlistwithicon_listitem_23=0x7f030023;
    public static final int preferencecolor_layout=0x7f030024;
    public static final int preferencecolor_layout23=0x7f030025;
    public static final int preferencecolor_widget=0x7f030026;
    public static final int preferencecolor_widget_23=0x7f030027;
    public static final int ringtone_preview_dialog=0x7f030037;
    public static final int testactivitylayout=0x7f03003e;
    public static final int upsell=0x7f030041;
    public static final int upsell_landscape=0x7f030042;
    public static final int value_slider=0x7f030044;
}
