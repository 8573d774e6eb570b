/*
 * IDs of twelve integer resources spanning 0x7f0b0000 to 0x7f0b000b. The integers themselves live
 * in the resources, and these fields only name them.
 */
package com.torsavel.vcomic;

public final class R$integer {
    public static final int widget_content_max_lines=0x7f0b0000;
    public static final int emotion_colnum=0x7f0b0001;
    public static final int check_version_interval=0x7f0b0002;
    public static final int speed_test_interval=0x7f0b0003;
    public static final int check_push_interval=0x7f0b0004;
    public static final int activity_switch_anim_duration=0x7f0b0005;
    /**
     * default_circle_indicator_orientation is 0x07, while the market_ variant declared after it is
     * 0x06. The two are swapped against value order.
     */
    public static final int default_circle_indicator_orientation=0x7f0b0007;
    public static final int market_default_circle_indicator_orientation=0x7f0b0006;
    public static final int default_title_indicator_footer_indicator_style=0x7f0b0008;
    public static final int default_title_indicator_line_position=0x7f0b0009;
    public static final int default_underline_indicator_fade_delay=0x7f0b000a;
    public static final int default_underline_indicator_fade_length=0x7f0b000b;
}
