/*
 * Maps color resource names to integer IDs under the common upper half 0x7f07, for code that must
 * refer to a color resource by constant. The 57 fields cover every low value from 0x0000 to 0x0038
 * exactly once. The declaration order jumps around, so neither a field's position in the file nor
 * its neighbouring names predict its ID.
 */
package com.torsavel.vcomic;

/**
 * Like the other ID holders, this is a final class of compile-time constants. Readers inline each
 * number, so any ID change needs those readers rebuilt before they see it.
 */
public final class R$color {
    /**  
 全局透明颜色 
 */
    public static final int transparent=0x7f070000;
    /**  
 app标题颜色 
 */
    public static final int app_title_textview=0x7f070002;
    /**
     * From here the IDs run upward from 0x0f. The values 0x03 to 0x0e are taken by the comment_,
     * detail_, res_, more_item_ and default_text_color fields further down.
     */
    public static final int weibo_color_1=0x7f07000f;
    public static final int text_btn_text_color_1=0x7f070010;
    public static final int text_btn_text_color_2=0x7f070011;
    public static final int text_btn_text_color_3=0x7f070012;
    public static final int text_btn_text_color_4=0x7f070013;
    public static final int text_btn_text_color_5=0x7f070014;
    public static final int text_btn_text_color_6=0x7f070015;
    public static final int text_btn_text_color_7=0x7f070016;
    public static final int text_dl_manager_child_item=0x7f070017;
    public static final int text_dl_manager_group_item=0x7f070018;
    public static final int color_323232=0x7f070019;
    public static final int color_fe4300=0x7f07001a;
    /**
     * color_e5e5e5 is 0x1c and color_5a5a5a on the next line is 0x1b. The pair is swapped against
     * value order, so IDs cannot be worked out by counting lines.
     */
    public static final int color_e5e5e5=0x7f07001c;
    public static final int color_5a5a5a=0x7f07001b;
    public static final int color_787878=0x7f07001d;
    public static final int color_ffffff=0x7f07001e;
    public static final int color_f15a24=0x7f07001f;
    public static final int color_7A8495=0x7f070020;
    public static final int color_B32B2A=0x7f070021;
    public static final int color_cc0000=0x7f070022;
    public static final int color_c8c8c8=0x7f070023;
    public static final int color_cacaca=0x7f070024;
    public static final int color_bebebe=0x7f070025;
    public static final int text_search_edit_color=0x7f070026;
    /**
     * Each _night field is a separate ID from its daytime partner. For example,
     * text_search_edit_color is 0x26 and this one is 0x27, and text_btn_text_color_4 is 0x13 while
     * its night form is 0x28. Code gets a night variant only by naming it.
     */
    public static final int text_search_edit_color_night=0x7f070027;
    public static final int text_btn_text_color_4_night=0x7f070028;
    /**
     * translucent takes 0x01, the value between transparent at 0x00 and app_title_textview at
     * 0x02, even though it is declared far below both.
     */
    public static final int translucent=0x7f070001;
    public static final int umeng_fb_color_btn_pressed=0x7f070029;
    public static final int umeng_fb_color_btn_normal=0x7f07002a;
    /**
     * From here to the end of this run the IDs rise by one per line, from 0x2b up to 0x38, the
     * highest color ID in the class.
     */
    public static final int button_bookmarket_head_fontcolor_selector=0x7f07002b;
    public static final int item_font_selector=0x7f07002c;
    public static final int item_red_font_selector=0x7f07002d;
    public static final int primary_text_holo_light=0x7f07002e;
    public static final int primary_text_holo_night=0x7f07002f;
    public static final int primary_text_hot_light=0x7f070030;
    public static final int primary_text_hot_night=0x7f070031;
    public static final int res_clean_all_search_history=0x7f070032;
    public static final int res_clean_all_search_history_night=0x7f070033;
    public static final int res_content_color_selector=0x7f070034;
    public static final int tab_font_selector=0x7f070035;
    public static final int text_color_gray_selector=0x7f070036;
    public static final int text_color_red_selector=0x7f070037;
    public static final int zhainanzhainv_item_font_selector=0x7f070038;
    /**  
 作者名称文字颜色 
 */
    public static final int comment_author_text=0x7f070003;
    /**  
 摘要文字颜色 
 */
    public static final int comment_content_text=0x7f070004;
    /**  
 字体颜色 
 */
    public static final int detail_color_1=0x7f070005;
    /**
     * These nine fields run 0x06 to 0x0e in order. Together with the three commented fields just
     * above (0x03 to 0x05), they fill the low values skipped earlier.
     */
    public static final int detail_chapter_name=0x7f070006;
    public static final int comic_loading_text=0x7f070007;
    public static final int res_content_color_normal=0x7f070008;
    public static final int res_content_color_other=0x7f070009;
    public static final int res_clean_history_normal=0x7f07000a;
    public static final int res_clean_history_other=0x7f07000b;
    public static final int more_item_text_normal=0x7f07000c;
    public static final int more_item_text_exit=0x7f07000d;
    public static final int default_text_color=0x7f07000e;
}
