/*
 * Holds int constants that name single views, one static final field per name, in a final class.
 * The values do not follow name order, though several groups hold consecutive values, so code
 * should use these names and not arithmetic on the numbers.
 */
package valrarix._engine30;

public final class ViewIds {
    public static final int ButtonLayoutBottom=0x7f0700bd;
    public static final int LinearLayout01=0x7f0700dc;
    /**
     * In value order the slider ids run center label, left label, bar, right label, not left to
     * right.
     */
    public static final int SliderBar=0x7f0700de;
    public static final int SliderLabelCenter=0x7f0700db;
    public static final int SliderLabelLeft=0x7f0700dd;
    public static final int SliderLabelRight=0x7f0700df;
    /**
     * The TextView numbers do not follow their values: TextView06 is lowest, TextView01 highest,
     * and there is no TextView05.
     */
    public static final int TextView01=0x7f070046;
    public static final int TextView02=0x7f07003b;
    public static final int TextView03=0x7f07003c;
    public static final int TextView04=0x7f07003d;
    public static final int TextView06=0x7f070039;
    public static final int alpha=0x7f07001b;
    public static final int baseappwidget_configurationactivity_cancel_button=0x7f07000b;
    public static final int baseappwidget_configurationactivity_ok_button=0x7f07000c;
    /**
     * button_1 through button_5 hold consecutive values directly after ButtonLayoutBottom.
     */
    public static final int button_1=0x7f0700be;
    public static final int button_2=0x7f0700bf;
    public static final int button_3=0x7f0700c0;
    public static final int button_4=0x7f0700c1;
    public static final int button_5=0x7f0700c2;
    public static final int button_close=0x7f070041;
    public static final int button_otherproducts=0x7f070040;
    public static final int button_settings=0x7f070045;
    public static final int button_takeme=0x7f07003e;
    public static final int button_upgrade=0x7f07003f;
    public static final int button_web=0x7f0700d5;
    public static final int buttons_linearlayout=0x7f0700d4;
    /**
     * In value order the calendar ids run previous, title, next, date.
     */
    public static final int calendarview_date=0x7f070012;
    public static final int calendarview_next=0x7f070011;
    public static final int calendarview_previous=0x7f07000f;
    public static final int calendarview_title=0x7f070010;
    /**
     * In value order the image editor ids run reset, rotate_ccw, rotate_cw, help, image_layout,
     * cancel, ok.
     */
    public static final int dialog_image_editor_cancel=0x7f070036;
    public static final int dialog_image_editor_help=0x7f070034;
    public static final int dialog_image_editor_image_layout=0x7f070035;
    public static final int dialog_image_editor_ok=0x7f070037;
    public static final int dialog_image_editor_reset=0x7f070031;
    public static final int dialog_image_editor_rotate_ccw=0x7f070032;
    public static final int dialog_image_editor_rotate_cw=0x7f070033;
    public static final int gamesurfaceview=0x7f0700bc;
    /**
     * horizlayout, horizlayout2 and horizlayout3 are consecutive and follow upsell_title directly.
     */
    public static final int horizlayout=0x7f0700d7;
    public static final int horizlayout2=0x7f0700d8;
    public static final int horizlayout3=0x7f0700d9;
    public static final int howto_description=0x7f07003a;
    public static final int howto_landscape_column1=0x7f070043;
    public static final int howto_landscape_column2=0x7f070044;
    public static final int howto_landscape_columncontainer=0x7f070042;
    public static final int howto_linearlayout=0x7f070038;
    /**
     * preview, hue, saturation, value and alpha are consecutive, and hue, saturation and value
     * keep the same relative order as the color_picker drawables in DrawableIds.
     */
    public static final int hue=0x7f070018;
    public static final int label_main=0x7f07004e;
    public static final int label_summary=0x7f07004f;
    public static final int listpreference_icon=0x7f070049;
    public static final int listpreferencewithicon_listitem_icon=0x7f070048;
    public static final int listpreferencewithicon_listitem_text=0x7f070047;
    public static final int main_summary_layout=0x7f07004d;
    public static final int preferencecheckboxlistwithicon_listitem_icon=0x7f07004b;
    public static final int preview=0x7f070017;
    public static final int radio_button=0x7f07004a;
    public static final int ringtone_done_btn=0x7f0700a8;
    public static final int ringtone_install_btn=0x7f0700a7;
    public static final int ringtone_preview_btn=0x7f0700a6;
    public static final int saturation=0x7f070019;
    public static final int swatch=0x7f070050;
    /**
     * The five upsell bullets are consecutive and follow upsell_desc; upsell_title comes after the
     * buttons layout and button_web.
     */
    public static final int upsell_bullet1=0x7f0700cf;
    public static final int upsell_bullet2=0x7f0700d0;
    public static final int upsell_bullet3=0x7f0700d1;
    public static final int upsell_bullet4=0x7f0700d2;
    public static final int upsell_bullet5=0x7f0700d3;
    public static final int upsell_desc=0x7f0700ce;
    public static final int upsell_header=0x7f0700cd;
    public static final int upsell_title=0x7f0700d6;
    public static final int value=0x7f07001a;
    public static final int widget_frame=0x7f07004c;
}
