/*
 * Gives each dimension resource an integer ID, so code can ask for a size, margin, padding or text
 * size by name rather than by a fixed pixel count. All values share the upper half 0x7f08, and the
 * lower half ranges from 0x0000 up to 0x00e1. Fields are grouped by screen rather than by number,
 * so IDs jump back and forth through the file. Several names differ only in spelling or by an
 * extra underscore, yet each holds its own ID and resolves its own resource.
 */
package com.torsavel.vcomic;

/**
 * Final class of static final int fields with constant initializers. Java folds each value into
 * the classes that read it, so those readers keep the old number until they are rebuilt. The
 * fields can also serve as switch case labels.
 */
public final class R$dimen {
    /**
     * These four margins take 0x06 to 0x09. The app_ and chapter_end_ fields declared below them
     * hold the lower values 0x00 to 0x05, so declaration order is not ID order here.
     */
    public static final int weibosdk_dialog_left_margin=0x7f080006;
    public static final int weibosdk_dialog_top_margin=0x7f080007;
    public static final int weibosdk_dialog_right_margin=0x7f080008;
    public static final int weibosdk_dialog_bottom_margin=0x7f080009;
    /**
     * Entry index 0: 0x7f080000 minus the 0x7f080000 base.
     */
    public static final int app_defaultsize_w=0x7f080000;
    /**  
 高度 
 */
    public static final int app_defaultsize_h=0x7f080001;
    /**  
 最小宽度 
 */
    public static final int app_minimumsize_w=0x7f080002;
    /**  
 最小高度 
 */
    public static final int app_minimumsize_h=0x7f080003;
    /**  
 章节结尾按钮大小 
 */
    public static final int chapter_end_btn_width=0x7f080004;
    /**
     * chapter_end_btn_height is 0x05, one above the width declared just before it.
     */
    public static final int chapter_end_btn_height=0x7f080005;
    /**  
 app左侧按钮控件的大小 
 */
    public static final int app_title_left_tab_width=0x7f08000a;
    /**  
 app右侧按钮控件的大小 
 */
    public static final int app_title_right_tab_width=0x7f08000b;
    /**
     * bottom_tab_img_width and _height take 0x0e and 0x0f. application_bottom_height, declared
     * after them, takes 0x0d, so these three sit out of value order.
     */
    public static final int bottom_tab_img_width=0x7f08000e;
    public static final int bottom_tab_img_height=0x7f08000f;
    /**  
 application 界面主布局底部的高度 
 */
    public static final int application_bottom_height=0x7f08000d;
    /**  
 app的标题高度 
 */
    public static final int app_title_height=0x7f080010;
    /**  
 app 标题左侧图标距离左边的距离 
 */
    public static final int app_title_left_botton=0x7f080011;
    /**  
 app 左侧标题栏图标的大小 
 */
    public static final int app_title_left_imgwidth=0x7f080012;
    /**  
 app 右侧标题 菜单名的大小 
 */
    public static final int app_title_right_textsize=0x7f080013;
    /**  
 general dowload tab's height 
 */
    public static final int download_tab_height=0x7f080014;
    /**  
 详情vote图片的宽度 
 */
    public static final int detail_vote_src_width=0x7f080015;
    /**  
 详情vote图片的高度 
 */
    public static final int detail_vote_src_height=0x7f080016;
    /**  
 写评论Dialog的高度 
 */
    public static final int write_comment_dialog_height=0x7f080017;
    /**
     * The detail_button_ and detail_desc_switch_btn_ pairs take 0x18 to 0x1b in order, each width
     * one below its height.
     */
    public static final int detail_button_width=0x7f080018;
    public static final int detail_button_height=0x7f080019;
    public static final int detail_desc_switch_btn_width=0x7f08001a;
    public static final int detail_desc_switch_btn_height=0x7f08001b;
    /**  
 章节item的高度 
 */
    public static final int detail_chapter_item_height=0x7f08001c;
    /**  
 item 状态的长度 
 */
    public static final int detail_chapter_item_state_width=0x7f08001d;
    /**  
 书名的大小 
 */
    public static final int book_name_item_text_size=0x7f08001f;
    /**  
 上下间距 可设置成非常大的值和单词比较长的时候，需要用到 
 */
    public static final int top_or_bottom_dipace_text=0x7f080020;
    /**  
 标题上下间距 
 */
    public static final int title_dipace_text=0x7f080021;
    /**  
 左右间距 
 */
    public static final int left_or_right_dipace_preview=0x7f08001e;
    /**
     * head_height starts a run rising from 0x22. The spacing field declared just above is 0x1e,
     * although it follows fields holding 0x1f to 0x21.
     */
    public static final int head_height=0x7f080022;
    public static final int head_text_size=0x7f080023;
    public static final int head_en_text_size=0x7f080024;
    /**
     * grid_view_image_height is 0x25. vertical_grid_view_image_height, much further down, is a
     * separate entry at 0xce, so changing one leaves the other as it is.
     */
    public static final int grid_view_image_height=0x7f080025;
    public static final int dot_view_image_height=0x7f080026;
    /**
     * leftmenuui_right_prev_height is 0x28 and the width on the next line is 0x27. This pair is
     * reversed against value order, so do not assume a width always precedes its height.
     */
    public static final int leftmenuui_right_prev_height=0x7f080028;
    public static final int leftmenuui_right_prev_width=0x7f080027;
    public static final int weibo_head_icon_width=0x7f080029;
    public static final int weibo_head_icon_height=0x7f08002a;
    public static final int more_item_height=0x7f08002b;
    public static final int more_item_text_size=0x7f08002c;
    public static final int list_item_pop_text_size=0x7f08002d;
    public static final int bookshelf_head_image_width=0x7f08002e;
    public static final int bookshelf_head_imageLine_width=0x7f08002f;
    public static final int bookshelf_head_linear_paddingLeft=0x7f080030;
    public static final int bookshelf_head_title_textView=0x7f080031;
    public static final int bookshelf_head_title_more=0x7f080032;
    public static final int bookshelf_head_title_more_marginBottom=0x7f080033;
    public static final int bookshelf_head_title_more_marginLeft=0x7f080034;
    /**
     * The bookshelf_ run climbs from 0x35 to 0x51 but is not strictly ordered. The bookItemName
     * textView (0x3b) comes before its marginTop (0x3a).
     */
    public static final int bookshelf_layout_loading_hight=0x7f080035;
    public static final int bookshelf_item_root_width=0x7f080036;
    public static final int bookshelf_item_root_hight=0x7f080037;
    public static final int bookshelf_item_book_image_hight=0x7f080038;
    public static final int bookshelf_item_book_image_margin=0x7f080039;
    public static final int bookshelf_item_bookItemName_textView=0x7f08003b;
    public static final int bookshelf_item_bookItemName_marginTop=0x7f08003a;
    public static final int bookshelf_item_local_width=0x7f08003c;
    public static final int bookshelf_item_local_hight=0x7f08003d;
    public static final int bookshelf_item_local_marginLeft=0x7f08003e;
    public static final int bookshelf_item_local_marginTop=0x7f08003f;
    /**
     * bookshelf_item_delete_marginLeft is 0x41, while the matching marginRight is a separate entry
     * near the end of the class at 0xd0.
     */
    public static final int bookshelf_item_delete=0x7f080040;
    public static final int bookshelf_item_delete_marginLeft=0x7f080041;
    public static final int bookshelf_item_update=0x7f080042;
    public static final int bookshelf_item_update_marginRight=0x7f080043;
    public static final int bookshelf_item_update_textView=0x7f080044;
    public static final int bookshelf_item_enter_hight=0x7f080045;
    public static final int bookshelf_item_enter_marginTop=0x7f080046;
    public static final int bookshelf_item_enter_textView=0x7f080047;
    public static final int bookshelf_layout_edit_linear_hight=0x7f080048;
    public static final int bookshelf_empty_text1_wight=0x7f080049;
    public static final int bookshelf_empty_text1_hight=0x7f08004a;
    public static final int bookshelf_empty_button_wight=0x7f08004b;
    public static final int bookshelf_empty_button_hight=0x7f08004c;
    public static final int bookshelf_empty_text2_wight=0x7f08004d;
    public static final int bookshelf_empty_text2_hight=0x7f08004e;
    public static final int bookshelf_empty_image_wight=0x7f08004f;
    public static final int bookshelf_empty_image_hight=0x7f080050;
    public static final int bookshelf_empty_image_top=0x7f080051;
    /**
     * Here the margin field holds 0x53 and the loading height after it holds 0x52. From the root
     * padding onward, the recent_read_item_ fields run 0x54 to 0x61 in order.
     */
    public static final int recent_read_layout_emptyImage_margin=0x7f080053;
    public static final int recent_read_layout_loading_hight=0x7f080052;
    public static final int recent_read_item_root_padding=0x7f080054;
    public static final int recent_read_item_image_width=0x7f080055;
    public static final int recent_read_item_image_hight=0x7f080056;
    public static final int recent_read_item_image_marginLeft=0x7f080057;
    public static final int recent_read_item_btn_width=0x7f080058;
    public static final int recent_read_item_btn_hight=0x7f080059;
    public static final int recent_read_item_btn_textView=0x7f08005a;
    public static final int recent_read_item_linear_padding=0x7f08005b;
    public static final int recent_read_item_bookName_marginBottom=0x7f08005c;
    public static final int recent_read_item_bookName_textView=0x7f08005d;
    public static final int recent_read_item_time_marginTop=0x7f08005e;
    public static final int recent_read_item_time_textView=0x7f08005f;
    public static final int recent_read_item_lastBookName_marginTop=0x7f080060;
    public static final int recent_read_item_lastBookName_textView=0x7f080061;
    /**
     * The two tab imageview widths are 0x63 and 0x64. The bottomRel height, declared third, is
     * 0x62, and the center linear pair continues with 0x65 and 0x66.
     */
    public static final int main_layout_tab_imageview_width=0x7f080063;
    public static final int main_layout_tab_imageview_center_width=0x7f080064;
    public static final int main_layout_bottomRel_hight=0x7f080062;
    public static final int main_layout_center_linear_hight=0x7f080065;
    public static final int main_layout_center_linear_width=0x7f080066;
    /**
     * The values between 0x66 and 0x6e, namely 0x67 to 0x6d, belong to the seven comment_ fields
     * declared near the end of the class. menu_anim_dipace is 0x6e, and menu_anim_space further
     * down is a different entry at 0xd4.
     */
    public static final int menu_anim_dipace=0x7f08006e;
    public static final int menu_bottom_height=0x7f08006f;
    public static final int menu_bottom_menustrip_heihgt=0x7f080070;
    public static final int menu_bottom_play_left_width=0x7f080071;
    public static final int menu_bottom_play_image=0x7f080072;
    public static final int menu_bottom_light_image2=0x7f080073;
    public static final int menu_bottom_light_image=0x7f080074;
    public static final int menu_bottom_seekbar_height=0x7f080075;
    public static final int menu_bottom_menustrip_imgw=0x7f080076;
    public static final int menu_bottom_padding_left=0x7f080077;
    public static final int menu_bottom_pagenum_textsize=0x7f080078;
    /**
     * From here the play_ and recommand_ fields rise one per line from 0x79 to 0x9d, until the one
     * out-of-order width noted below.
     */
    public static final int play_loading_progressbar_width=0x7f080079;
    public static final int play_loading_progressbar_height=0x7f08007a;
    public static final int play_loading_weibo_imageview_width=0x7f08007b;
    public static final int play_loading_weibo_imageview_height=0x7f08007c;
    public static final int play_loading_weibo_progressbar_width=0x7f08007d;
    public static final int play_loading_weibo_loading_imgwidth=0x7f08007e;
    public static final int play_loading_imageview_height=0x7f08007f;
    public static final int play_loading_progressbar_imageview_margin=0x7f080080;
    public static final int play_comic_progressbar_width=0x7f080081;
    public static final int play_menu_title_comment_textsize=0x7f080082;
    public static final int play_tucao_nor_textsize=0x7f080083;
    public static final int play_tucao_max_textsize=0x7f080084;
    public static final int play_tucao_min_textsize=0x7f080085;
    public static final int play_tucao_text_ems=0x7f080086;
    public static final int play_tucao_pc_width=0x7f080087;
    /**
     * The capital H is part of the identifier. Java names are case-sensitive, so a reader must
     * spell play_tucao_pc_Height exactly this way.
     */
    public static final int play_tucao_pc_Height=0x7f080088;
    public static final int play_tucao_ctrl_textsize=0x7f080089;
    public static final int play_tucao_pop_btn_width=0x7f08008a;
    public static final int play_tucao_pop_btn_margin=0x7f08008b;
    public static final int play_tucao_cursor_panding=0x7f08008c;
    public static final int play_tucao_textview_paddingtop=0x7f08008d;
    public static final int play_tucao_textview_paddingbottom=0x7f08008e;
    public static final int play_tucao_textview_paddingleft=0x7f08008f;
    /**
     * recommand_left_dipace is 0x90. recommand_left_space, further down, is a separate entry at
     * 0xd5.
     */
    public static final int recommand_left_dipace=0x7f080090;
    public static final int recommand_vote_height=0x7f080091;
    public static final int recommand_vote_redblack_width=0x7f080092;
    public static final int recommand_vote_imageview_margin=0x7f080093;
    public static final int recommand_vote_textsize=0x7f080094;
    public static final int recommand_vote_progress_textsize=0x7f080095;
    public static final int recommand_vote_progress_height=0x7f080096;
    public static final int recommand_list_container_height=0x7f080097;
    public static final int recommand_list_imageview_width=0x7f080098;
    public static final int recommand_list_textview_textsize=0x7f080099;
    public static final int recommand_list_monthnum_textsize=0x7f08009a;
    public static final int recommand_list_monthnum_width=0x7f08009b;
    public static final int recommand_list_monthnum_marginleft=0x7f08009c;
    public static final int recommand_list_monthnum_margintop=0x7f08009d;
    /**
     * This width holds 0xdf even though its neighbours hold 0x9d and 0x9e; it belongs to the high
     * block at the end of the ID range.
     */
    public static final int recommand_more_textview_width=0x7f0800df;
    public static final int recommand_more_textview_textsize=0x7f08009e;
    /**
     * The container width is 0x9f, but the matching container height sits near the end at 0xe0,
     * next to the bookshelf textsize at 0xe1.
     */
    public static final int recommand_bookshelf_container_width=0x7f08009f;
    public static final int recommand_bookshelf_textview_width=0x7f0800a0;
    public static final int recommand_bookshelf_textview_height=0x7f0800a1;
    public static final int recommand_gridview_item_width=0x7f0800a2;
    public static final int recommand_gridview_item_height=0x7f0800a3;
    public static final int recommand_gridview_item_textsize=0x7f0800a4;
    public static final int recommand_land_right_width=0x7f0800a5;
    public static final int updatebar_height=0x7f0800a6;
    public static final int updatebar_content_height=0x7f0800a7;
    public static final int updatebar_padding=0x7f0800a8;
    public static final int main_text_size=0x7f0800a9;
    /**
     * The numbers in the demin_dip_ names are only part of each name. This class holds the
     * resource ID, not the size; demin_dip_width_200, for example, is 0x7f0800c0, not 200.
     */
    public static final int demin_dip_5=0x7f0800aa;
    public static final int demin_dip_10=0x7f0800ab;
    public static final int demin_dip_half_one=0x7f0800ac;
    public static final int demin_dip_height_1=0x7f0800ad;
    public static final int demin_dip_height_5=0x7f0800ae;
    public static final int demin_dip_height_27=0x7f0800af;
    public static final int demin_dip_width_30=0x7f0800b0;
    public static final int demin_dip_width_14=0x7f0800b1;
    public static final int demin_dip_width_20=0x7f0800b2;
    public static final int demin_dip_height_30=0x7f0800b3;
    /**
     * This block covers 0xb4 to 0xc0 in mixed order. width_200 is 0xc0, width_250 is 0xbf, and
     * width_115 and height_115 are 0xbc and 0xbd.
     */
    public static final int demin_dip_width_200=0x7f0800c0;
    public static final int demin_dip_width_250=0x7f0800bf;
    public static final int demin_dip_width_120=0x7f0800be;
    public static final int demin_dip_width_115=0x7f0800bc;
    public static final int demin_dip_height_115=0x7f0800bd;
    public static final int demin_dip_height_40=0x7f0800b5;
    public static final int demin_dip_width_60=0x7f0800b9;
    public static final int demin_dip_height_150=0x7f0800bb;
    public static final int demin_dip_height_60=0x7f0800ba;
    public static final int demin_dip_height_55=0x7f0800b8;
    public static final int demin_dip_width_50=0x7f0800b6;
    public static final int demin_dip_height_50=0x7f0800b7;
    public static final int demin_dip_width_40=0x7f0800b4;
    /**
     * text_name_size_1 is 0xc4 and text_name_height_1 on the next line is 0xc3. The values 0xc1
     * and 0xc2 belong to two fields declared further down.
     */
    public static final int text_name_size_1=0x7f0800c4;
    public static final int text_name_height_1=0x7f0800c3;
    public static final int comic_detail_normal_size=0x7f0800c5;
    public static final int comic_detail_small_size=0x7f0800c6;
    public static final int comic_detail_desc_size=0x7f0800c7;
    public static final int custom_dialog_width=0x7f0800c8;
    public static final int xlistview_item_divider_height=0x7f0800c9;
    public static final int xlistview_item_divider_margin_top=0x7f0800ca;
    public static final int detail_vote_height=0x7f0800cb;
    /**
     * left_or_right_space_preview is 0xcc, a different entry from left_or_right_dipace_preview at
     * 0x1e. Each name reaches only its own resource.
     */
    public static final int left_or_right_space_preview=0x7f0800cc;
    /**  
       标题上下间距
    */
    public static final int title_space_text=0x7f0800cd;
    public static final int vertical_grid_view_image_height=0x7f0800ce;
    /**  
 主界面底部左右两边imageview上边距 
 */
    public static final int app_bottom_tab_btn_margin_top=0x7f0800c1;
    /**
     * This entry is 0xc2, and app_bottom_tab_btn_margin_top just above is 0xc1. Both are declared
     * after the field holding 0xce.
     */
    public static final int weibo_item_comm_repost_container_height=0x7f0800c2;
    /**
     * The seven comment_ fields from here run 0x67 to 0x6d in declaration order and fill the gap
     * left in the menu_ run.
     */
    public static final int comment_popwindow_item_width=0x7f080067;
    public static final int comment_popwindow_item_height=0x7f080068;
    public static final int comment_author_height=0x7f080069;
    public static final int comment_author_textsize=0x7f08006a;
    public static final int comment_content_textsize=0x7f08006b;
    public static final int comment_time_textsize=0x7f08006c;
    public static final int comment_reply_author_textsize=0x7f08006d;
    /**
     * menu_anim_space is 0xd4. The earlier menu_anim_dipace is 0x6e, so the two spellings map to
     * two resources.
     */
    public static final int menu_anim_space=0x7f0800d4;
    /**  
 上下间距 可设置成非常大的值和单词比较长的时候，需要用到
    */
    public static final int top_or_bottom_space_text=0x7f0800d8;
    /**  
 标题上间距
    */
    public static final int top_space_text=0x7f0800d9;
    /**  
 更删除Textview的大小
    */
    public static final int update_text_size=0x7f0800da;
    /**  
 滑动图在Y坐标上的大小
    */
    public static final int scroll_img_y=0x7f0800db;
    /**  
 BookItem下载或者更新布局距离图书的距离  */
    public static final int bookshelf_item_book_image_margin_top=0x7f0800cf;
    /**
     * recommand_left_space is 0xd5, distinct from recommand_left_dipace at 0x90.
     */
    public static final int recommand_left_space=0x7f0800d5;
    /**  
                弹窗剧宽  */
    public static final int comment_popwindow_width=0x7f0800dc;
    /**
     * This marginRight is 0xd0, while the matching delete marginLeft earlier in the class is 0x41.
     */
    public static final int bookshelf_item_delete_marginRight=0x7f0800d0;
    /**  
 书架中Item的高度变化
    */
    public static final int bookshelf_item_hight_margenhigh=0x7f0800d1;
    /**  
 最近阅读预览小图宽度
    */
    public static final int recent_read_prev_width=0x7f0800d2;
    /**  
 最近阅读预览小图高度
    */
    public static final int recent_read_prev_height=0x7f0800d3;
    /**  
 推荐分类 书架区域字体大小
    */
    public static final int recommand_bookshelf_textview_textsize=0x7f0800e1;
    /**
     * The container height is 0xe0, declared after the textsize at 0xe1. That textsize is the
     * largest value in the class: 0xe1 minus 0x00 gives index 225.
     */
    public static final int recommand_bookshelf_container_height=0x7f0800e0;
    /**
     * This is a single entry at 0xd6. The name mentions both width and height, but only one value
     * stands behind it.
     */
    public static final int leftmenui_right_grid_item_widht_height=0x7f0800d6;
    /**  
 最近阅读预览小图宽度
    */
    public static final int recent_read__prev_width=0x7f0800dd;
    /**  
 最近阅读预览小图高度
    */
    public static final int recent_read__prev_height=0x7f0800de;
    /**
     * zishen_left_lab_text_size is the last field declared, but its ID 0xd7 is neither the highest
     * nor next to the recent_read__ fields (0xdd and 0xde) just above it. Those double-underscore
     * names are separate from recent_read_prev_width and _height at 0xd2 and 0xd3.
     */
    public static final int zishen_left_lab_text_size=0x7f0800d7;
}
