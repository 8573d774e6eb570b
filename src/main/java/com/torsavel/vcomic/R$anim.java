/*
 * Holds the integer IDs of the animation resources as compile-time constants, so code can name an
 * animation instead of passing a raw number when it loads one. Every value shares the upper half
 * 0x7f04, and the lower half rises by one per line from 0x0000 to 0x002b. That gives 44 distinct
 * IDs, declared in value order.
 */
package com.torsavel.vcomic;

/**
 * The class holds only static constants. Each is a static final int with a constant initializer,
 * so Java copies the number into every class that reads it. A changed ID therefore reaches those
 * readers only when they are recompiled.
 */
public final class R$anim {
    /**
     * The entry index is the value minus 0x7f040000, which here is 0.
     */
    public static final int bookgridview_alpha=0x7f040000;
    public static final int bookgridview_grid_light=0x7f040001;
    public static final int bookgridview_out=0x7f040002;
    public static final int dialog_enter_anim=0x7f040003;
    public static final int dialog_exit_anim=0x7f040004;
    public static final int enter_left=0x7f040005;
    public static final int enter_right=0x7f040006;
    public static final int exit_left=0x7f040007;
    public static final int exit_right=0x7f040008;
    public static final int fade_exit=0x7f040009;
    public static final int fading_in=0x7f04000a;
    public static final int fading_out=0x7f04000b;
    public static final int filter_toolbar_in=0x7f04000c;
    public static final int filter_toolbar_out=0x7f04000d;
    public static final int his_layout_enter=0x7f04000e;
    public static final int his_layout_exit=0x7f04000f;
    public static final int layout_animation_table=0x7f040010;
    public static final int play_help_exit=0x7f040011;
    public static final int play_help_left_in=0x7f040012;
    public static final int play_help_left_out=0x7f040013;
    public static final int play_help_right_in=0x7f040014;
    public static final int play_help_right_out=0x7f040015;
    public static final int point_zoom_in=0x7f040016;
    public static final int point_zoom_out=0x7f040017;
    public static final int rotate_down=0x7f040018;
    public static final int rotate_up=0x7f040019;
    public static final int scale_only=0x7f04001a;
    public static final int shake=0x7f04001b;
    public static final int slide_left_in=0x7f04001c;
    public static final int slide_left_out=0x7f04001d;
    public static final int slide_out_scale=0x7f04001e;
    public static final int slide_right_in=0x7f04001f;
    public static final int slide_right_out=0x7f040020;
    public static final int slide_top_to_bottom=0x7f040021;
    public static final int sweep_rotate=0x7f040022;
    public static final int tucao_alpha_enter=0x7f040023;
    public static final int umeng_fb_slide_in_from_left=0x7f040024;
    public static final int umeng_fb_slide_in_from_right=0x7f040025;
    public static final int umeng_fb_slide_out_from_left=0x7f040026;
    public static final int umeng_fb_slide_out_from_right=0x7f040027;
    public static final int wave_scale_enter=0x7f040028;
    public static final int wave_scale_exit=0x7f040029;
    public static final int zoom_enter=0x7f04002a;
    /**
     * This is the highest entry: 0x7f04002b minus 0x7f040000 is 0x2b, or 43, so indices 0 to 43
     * match the 44 fields.
     */
    public static final int zoom_exit=0x7f04002b;
}
