/*
 * Binds 666 names to int values, one public static final field each. The values run from
 * 2130837504 to 2130838169 with no gaps and no repeats, each field one above the field before it.
 * There are no methods and no mutable state, so callers just read fields and no call order
 * applies. Each initializer is a constant expression, so javac copies the number into any class
 * that reads the field. A class compiled against this one keeps the old number until it is
 * compiled again, so a changed value must be followed by recompiling every reader.
 */
package com.torsavel.vcomic;

/**
 * Final with no declared constructor, so Java supplies a public no-argument one, but an instance
 * carries nothing; the fields are static and read through the class name. Since every field is a
 * compile-time constant, the fields can serve as case labels in a switch. Because no two fields
 * share a value, such a switch never has duplicate labels. A new field given an existing number
 * would break that as soon as both names label the same switch.
 */
public final class R$drawable 
{


	/**
	 * Lowest value in the class, and the base for the rest. The field at zero-based position k
	 * holds 2130837504 + k. For example, bg is at position 59, so it holds 2130837504 + 59 =
	 * 2130837563. Inserting a field anywhere without renumbering every field after it would break
	 * this rule.
	 */
	public static final int app_basic_bg = 2130837504;

	/**
	 * Where a name is another name plus "_night" and nothing sorts between them, the night value
	 * is the day value plus one: 2130837504 + 1 = 2130837505. That step is not fixed, as later
	 * fields show, so code should read the named field instead of adding an offset.
	 */
	public static final int app_basic_bg_night = 2130837505;

	public static final int app_bottom_bg = 2130837506;

	public static final int app_bottom_bg_night = 2130837507;

	public static final int app_bottom_tab_focus = 2130837508;

	public static final int app_bottom_tab_focus_night = 2130837509;

	/**
	 * Names ending in "_night_selector" sort before the matching "_selector" name, because 'n'
	 * (110) comes before 's' (115). Here the night field is one below its partner, 2130837510
	 * against 2130837511. Arithmetic that assumes night is always day plus one would land on the
	 * wrong field.
	 */
	public static final int app_bottom_tab_focus_night_selector = 2130837510;

	public static final int app_bottom_tab_focus_selector = 2130837511;

	public static final int app_bottom_tab_unfocus_night_selector = 2130837512;

	public static final int app_bottom_tab_unfocus_selector = 2130837513;

	public static final int app_icon = 2130837514;

	public static final int app_icon_share = 2130837515;

	public static final int app_icon_share_night = 2130837516;

	public static final int app_notify = 2130837517;

	public static final int app_share = 2130837518;

	public static final int app_share_icon = 2130837519;

	/**
	 * Five _n/_p pairs from 2130837520 to 2130837529, each _p one above its _n. For example,
	 * app_tab_icon_shelf_n is 2130837526 and app_tab_icon_shelf_p is 2130837527.
	 */
	public static final int app_tab_icon_comic_n = 2130837520;

	public static final int app_tab_icon_comic_p = 2130837521;

	public static final int app_tab_icon_more_n = 2130837522;

	public static final int app_tab_icon_more_p = 2130837523;

	public static final int app_tab_icon_plaza_n = 2130837524;

	public static final int app_tab_icon_plaza_p = 2130837525;

	public static final int app_tab_icon_shelf_n = 2130837526;

	public static final int app_tab_icon_shelf_p = 2130837527;

	public static final int app_tab_icon_weibo_n = 2130837528;

	public static final int app_tab_icon_weibo_p = 2130837529;

	public static final int app_title_add_comment = 2130837530;

	public static final int app_title_back = 2130837531;

	public static final int app_title_back_night = 2130837532;

	public static final int app_title_bg = 2130837533;

	public static final int app_title_bg_night = 2130837534;

	public static final int app_title_comment = 2130837535;

	public static final int app_title_contants = 2130837536;

	public static final int app_title_contants_night = 2130837537;

	public static final int app_title_month = 2130837538;

	public static final int app_title_month_night = 2130837539;

	public static final int app_title_share = 2130837540;

	public static final int app_title_share_night = 2130837541;

	public static final int app_title_update = 2130837542;

	public static final int app_title_update_night = 2130837543;

	public static final int app_title_write_comment = 2130837544;

	public static final int app_title_write_comment_night = 2130837545;

	/**
	 * Six entries from 2130837546 to 2130837551 follow the same day/night pattern as the
	 * app_bottom_tab group. The night selector sorts ahead of its day selector in both the focus
	 * and unfocus pairs.
	 */
	public static final int app_top_tab_focus = 2130837546;

	public static final int app_top_tab_focus_night = 2130837547;

	public static final int app_top_tab_focus_night_selector = 2130837548;

	public static final int app_top_tab_focus_selector = 2130837549;

	public static final int app_top_tab_unfocus_night_selector = 2130837550;

	public static final int app_top_tab_unfocus_selector = 2130837551;

	/**
	 * app_view_select_style_1 has no "_night" partner, while styles 2, 3 and 4 each have one
	 * directly above. Style 2 is 2130837553 and style 2 night is 2130837554.
	 */
	public static final int app_view_select_style_1 = 2130837552;

	public static final int app_view_select_style_2 = 2130837553;

	public static final int app_view_select_style_2_night = 2130837554;

	public static final int app_view_select_style_3 = 2130837555;

	public static final int app_view_select_style_3_night = 2130837556;

	public static final int app_view_select_style_4 = 2130837557;

	public static final int app_view_select_style_4_night = 2130837558;

	/**
	 * Two day/night pairs: arrow_down 2130837559 with night 2130837560, and arrow_up 2130837561
	 * with night 2130837562.
	 */
	public static final int arrow_down = 2130837559;

	public static final int arrow_down_night = 2130837560;

	public static final int arrow_up = 2130837561;

	public static final int arrow_up_night = 2130837562;

	/**
	 * A name that is a prefix of longer names sorts first, so bg comes ahead of every bg_ field.
	 * That is why bg holds 2130837563 and bg_about_layout_content holds 2130837564.
	 */
	public static final int bg = 2130837563;

	public static final int bg_about_layout_content = 2130837564;

	public static final int bg_about_layout_content_night = 2130837565;

	public static final int bg_alertdialog_style_1 = 2130837566;

	public static final int bg_alertdialog_style_1_night = 2130837567;

	public static final int bg_app_bg_repeat = 2130837568;

	public static final int bg_app_bg_repeat_night = 2130837569;

	public static final int bg_app_black_big = 2130837570;

	public static final int bg_app_head_1 = 2130837571;

	public static final int bg_bookmarket_title_line = 2130837572;

	public static final int bg_bookshelf_head_title_more = 2130837573;

	public static final int bg_bookshelf_head_title_more_night = 2130837574;

	public static final int bg_bookshelf_head_title_more_p = 2130837575;

	public static final int bg_bookshelf_head_title_more_p_night = 2130837576;

	public static final int bg_bookshelf_item_book_image_logal = 2130837577;

	public static final int bg_bookshelf_item_delete = 2130837578;

	public static final int bg_bookshelf_item_local_noedge = 2130837579;

	public static final int bg_bookshelf_item_update_noedge = 2130837580;

	public static final int bg_bookshelf_item_update_noedge_night = 2130837581;

	public static final int bg_btn_asc_focus_selector = 2130837582;

	public static final int bg_btn_asc_unfocus_selector = 2130837583;

	public static final int bg_btn_continue_next_selector = 2130837584;

	public static final int bg_btn_desc_focus_selector = 2130837585;

	public static final int bg_btn_desc_unfocus_selector = 2130837586;

	public static final int bg_btn_share_comic_selector = 2130837587;

	/**
	 * Another case where the night selector is one below its day partner: 2130837588 against
	 * 2130837589. Every bg_btn_style pair from here down keeps that order.
	 */
	public static final int bg_btn_style_0n_1p_night_selector = 2130837588;

	public static final int bg_btn_style_0n_1p_selector = 2130837589;

	/**
	 * bg_btn_style_0n_4p_selector has no night partner. Not every name has a "_night" counterpart,
	 * so a night value cannot be derived by adding or subtracting a fixed step. Look it up by
	 * name.
	 */
	public static final int bg_btn_style_0n_4p_selector = 2130837590;

	public static final int bg_btn_style_10n_0p_night_selector = 2130837591;

	public static final int bg_btn_style_10n_0p_selector = 2130837592;

	public static final int bg_btn_style_11n_12p_night_selector = 2130837593;

	public static final int bg_btn_style_11n_12p_selector = 2130837594;

	public static final int bg_btn_style_12n_11p_night_selector = 2130837595;

	public static final int bg_btn_style_12n_11p_selector = 2130837596;

	/**
	 * bg_btn_style_1_n (2130837597) comes after bg_btn_style_12n_11p_selector (2130837596). '_' is
	 * 95 and digits are 48 to 57, so "1_" sorts after "12". The order follows character codes, not
	 * numeric order.
	 */
	public static final int bg_btn_style_1_n = 2130837597;

	public static final int bg_btn_style_1_p = 2130837598;

	public static final int bg_btn_style_1n_2p_night_selector = 2130837599;

	public static final int bg_btn_style_1n_2p_selector = 2130837600;

	public static final int bg_btn_style_2_n = 2130837601;

	public static final int bg_btn_style_2_p = 2130837602;

	public static final int bg_btn_style_2n_6p_night_selector = 2130837603;

	public static final int bg_btn_style_2n_6p_selector = 2130837604;

	public static final int bg_btn_style_2n_8p_night_selector = 2130837605;

	public static final int bg_btn_style_2n_8p_selector = 2130837606;

	public static final int bg_btn_style_3n_2p_night_selector = 2130837607;

	public static final int bg_btn_style_3n_2p_selector = 2130837608;

	public static final int bg_btn_style_3n_9p_night_selector = 2130837609;

	public static final int bg_btn_style_3n_9p_selector = 2130837610;

	public static final int bg_btn_style_5n_4p_night_selector = 2130837611;

	public static final int bg_btn_style_5n_4p_selector = 2130837612;

	public static final int bg_btn_style_5n_6p_night_selector = 2130837613;

	public static final int bg_btn_style_5n_6p_selector = 2130837614;

	public static final int bg_btn_style_7n_8p_night_selector = 2130837615;

	public static final int bg_btn_style_7n_8p_selector = 2130837616;

	public static final int bg_btn_style_8n_7p_night_selector = 2130837617;

	public static final int bg_btn_style_8n_7p_selector = 2130837618;

	public static final int bg_btn_style_cn_sp_night_selector = 2130837619;

	public static final int bg_btn_style_cn_sp_selector = 2130837620;

	public static final int bg_btn_style_sn_cp_night_selector = 2130837621;

	public static final int bg_btn_style_sn_cp_selector = 2130837622;

	public static final int bg_btn_style_sn_sp_night_selector = 2130837623;

	public static final int bg_btn_style_sn_sp_selector = 2130837624;

	public static final int bg_btn_write_comm_selector = 2130837625;

	public static final int bg_chapter_end_dialog = 2130837626;

	public static final int bg_chapter_end_dialog_2 = 2130837627;

	/**
	 * Four entries where day and night are three apart. bg_comment_empty is 2130837628 and
	 * bg_comment_empty_night is 2130837631, because bg_comment_empty2 and its night sort between
	 * them ('2' is below '_').
	 */
	public static final int bg_comment_empty = 2130837628;

	public static final int bg_comment_empty2 = 2130837629;

	public static final int bg_comment_empty2_night = 2130837630;

	public static final int bg_comment_empty_night = 2130837631;

	public static final int bg_comment_share_btn = 2130837632;

	public static final int bg_comment_share_btn_night = 2130837633;

	public static final int bg_comment_share_btn_selected = 2130837634;

	public static final int bg_comment_share_btn_selected_night = 2130837635;

	public static final int bg_detail_chapter_rela_s = 2130837636;

	public static final int bg_detail_chapter_state_s = 2130837637;

	public static final int bg_dialog_style_2 = 2130837638;

	public static final int bg_dialog_style_nonine = 2130837639;

	public static final int bg_download_delete_n = 2130837640;

	public static final int bg_download_delete_p = 2130837641;

	public static final int bg_download_delete_selector = 2130837642;

	public static final int bg_download_item_s = 2130837643;

	public static final int bg_download_pro_default = 2130837644;

	public static final int bg_download_pro_ed = 2130837645;

	public static final int bg_download_pro_style = 2130837646;

	public static final int bg_empty = 2130837647;

	public static final int bg_expander_group_selector = 2130837648;

	public static final int bg_expander_group_selector_night = 2130837649;

	/**
	 * Two expander icon pairs, maximized at 2130837650/2130837651 and minimized at
	 * 2130837652/2130837653. Each night value is one above its day value.
	 */
	public static final int bg_expander_ic_maximized = 2130837650;

	public static final int bg_expander_ic_maximized_night = 2130837651;

	public static final int bg_expander_ic_minimized = 2130837652;

	public static final int bg_expander_ic_minimized_night = 2130837653;

	public static final int bg_img_default_cover = 2130837654;

	public static final int bg_leftmenuui_left = 2130837655;

	public static final int bg_leftmenuui_right_item_play = 2130837656;

	public static final int bg_list_item_normal_shape = 2130837657;

	public static final int bg_list_item_pressed_shape = 2130837658;

	public static final int bg_list_selector_style_2 = 2130837659;

	public static final int bg_list_selector_style_2_night = 2130837660;

	public static final int bg_logo_friends_selector = 2130837661;

	public static final int bg_logo_wechat_selector = 2130837662;

	public static final int bg_logo_weibo_selector = 2130837663;

	public static final int bg_night = 2130837664;

	public static final int bg_nothing = 2130837665;

	public static final int bg_recent_read_back_selector = 2130837666;

	public static final int bg_recent_read_layout_emptyimage = 2130837667;

	public static final int bg_search_clear = 2130837668;

	public static final int bg_search_his_linear = 2130837669;

	public static final int bg_search_result_empty = 2130837670;

	public static final int bg_search_result_empty_night = 2130837671;

	public static final int bg_tab_textview_selector = 2130837672;

	public static final int bg_tags_list_shadow = 2130837673;

	public static final int bg_weibo_image_default = 2130837674;

	public static final int bg_weibo_image_default_night = 2130837675;

	public static final int bg_weibo_image_pro_style = 2130837676;

	public static final int bg_write_comment = 2130837677;

	public static final int bg_write_comment_night = 2130837678;

	public static final int bg_zishen_tab = 2130837679;

	public static final int book_item_divider = 2130837680;

	/**
	 * Three day/night pairs from 2130837681 to 2130837686: image, text1 and text2, with each night
	 * one above.
	 */
	public static final int bookshelf_empty_image = 2130837681;

	public static final int bookshelf_empty_image_night = 2130837682;

	public static final int bookshelf_empty_text1 = 2130837683;

	public static final int bookshelf_empty_text1_night = 2130837684;

	public static final int bookshelf_empty_text2 = 2130837685;

	public static final int bookshelf_empty_text2_night = 2130837686;

	public static final int bookshelf_item_sweeplocal_image = 2130837687;

	public static final int bookshelf_layout_search_linear = 2130837688;

	/**
	 * Five _1/_2 pairs from 2130837689 to 2130837698, each _2 one above its _1. For example,
	 * bottom_tab_shelf_1 is 2130837695 and bottom_tab_shelf_2 is 2130837696.
	 */
	public static final int bottom_tab_comic_1 = 2130837689;

	public static final int bottom_tab_comic_2 = 2130837690;

	public static final int bottom_tab_more_1 = 2130837691;

	public static final int bottom_tab_more_2 = 2130837692;

	public static final int bottom_tab_plaza_1 = 2130837693;

	public static final int bottom_tab_plaza_2 = 2130837694;

	public static final int bottom_tab_shelf_1 = 2130837695;

	public static final int bottom_tab_shelf_2 = 2130837696;

	public static final int bottom_tab_weibo_1 = 2130837697;

	public static final int bottom_tab_weibo_2 = 2130837698;

	public static final int btn_asc_unfocus_n = 2130837699;

	public static final int btn_desc_unfocus_n = 2130837700;

	public static final int btn_edit_style_2 = 2130837701;

	public static final int btn_edit_syle_nonine = 2130837702;

	/**
	 * btn_style_1 (2130837703) is followed by btn_style_10 (2130837704), not btn_style_2, because
	 * names sort by character codes.
	 */
	public static final int btn_style_1 = 2130837703;

	public static final int btn_style_10 = 2130837704;

	public static final int btn_style_10_night = 2130837705;

	public static final int btn_style_11 = 2130837706;

	public static final int btn_style_11_night = 2130837707;

	public static final int btn_style_12 = 2130837708;

	public static final int btn_style_12_night = 2130837709;

	public static final int btn_style_16 = 2130837710;

	public static final int btn_style_16_night = 2130837711;

	/**
	 * btn_style_1_night is 2130837712, nine above btn_style_1 (2130837703). Styles 10, 11, 12 and
	 * 16 with their nights make eight fields between them: 703 + 8 + 1 = 712.
	 */
	public static final int btn_style_1_night = 2130837712;

	public static final int btn_style_2 = 2130837713;

	public static final int btn_style_2_night = 2130837714;

	public static final int btn_style_3 = 2130837715;

	public static final int btn_style_3_night = 2130837716;

	/**
	 * btn_style_4 has no night partner, so btn_style_5 follows at 2130837718, one above
	 * btn_style_4 at 2130837717.
	 */
	public static final int btn_style_4 = 2130837717;

	public static final int btn_style_5 = 2130837718;

	public static final int btn_style_5_night = 2130837719;

	public static final int btn_style_6 = 2130837720;

	public static final int btn_style_6_night = 2130837721;

	public static final int btn_style_7 = 2130837722;

	public static final int btn_style_7_night = 2130837723;

	public static final int btn_style_8 = 2130837724;

	public static final int btn_style_8_night = 2130837725;

	public static final int btn_style_9 = 2130837726;

	public static final int btn_style_9_night = 2130837727;

	public static final int chat_pic_loading = 2130837728;

	public static final int chat_pic_loading_gray = 2130837729;

	public static final int checkbox_style_1_selector = 2130837730;

	public static final int checkbox_style_1_selector_night = 2130837731;

	/**
	 * Two day/night pairs, off at 2130837732/2130837733 and on_selected at 2130837734/2130837735.
	 */
	public static final int comic_check_off = 2130837732;

	public static final int comic_check_off_night = 2130837733;

	public static final int comic_check_on_selected = 2130837734;

	public static final int comic_check_on_selected_night = 2130837735;

	public static final int comic_detail_chapter_progressdrawable = 2130837736;

	public static final int comic_detail_chapter_progressdrawable_night = 2130837737;

	public static final int comic_download_error = 2130837738;

	public static final int comic_download_error_night = 2130837739;

	public static final int comic_seek_bar = 2130837740;

	public static final int comic_seek_bar_night = 2130837741;

	public static final int comic_seek_thumb = 2130837742;

	public static final int comic_seek_thumb_night = 2130837743;

	public static final int comic_shape_style_1 = 2130837744;

	public static final int comic_shape_style_2 = 2130837745;

	public static final int comic_shape_style_3 = 2130837746;

	public static final int comment_popwindow_bg_down = 2130837747;

	public static final int comment_popwindow_bg_up = 2130837748;

	public static final int comment_popwindow_divider = 2130837749;

	public static final int detail_chapter_background = 2130837750;

	public static final int detail_chapter_background_p = 2130837751;

	public static final int detail_desc_close = 2130837752;

	public static final int detail_desc_open = 2130837753;

	public static final int detail_divider_h = 2130837754;

	public static final int detail_image_default = 2130837755;

	public static final int detail_image_default_night = 2130837756;

	public static final int detail_tip_asc = 2130837757;

	public static final int detail_tip_asc_night = 2130837758;

	public static final int detail_tip_desc = 2130837759;

	public static final int detail_tip_desc_night = 2130837760;

	/**
	 * Six entries from 2130837761 to 2130837766 in this order: base, night, night_selector,
	 * select, select_night, selector. So detail_vote_black_selector is the base plus 5. The
	 * detail_vote_red group repeats the layout from 2130837767.
	 */
	public static final int detail_vote_black = 2130837761;

	public static final int detail_vote_black_night = 2130837762;

	public static final int detail_vote_black_night_selector = 2130837763;

	public static final int detail_vote_black_select = 2130837764;

	public static final int detail_vote_black_select_night = 2130837765;

	public static final int detail_vote_black_selector = 2130837766;

	public static final int detail_vote_red = 2130837767;

	public static final int detail_vote_red_night = 2130837768;

	public static final int detail_vote_red_night_selector = 2130837769;

	public static final int detail_vote_red_select = 2130837770;

	public static final int detail_vote_red_select_night = 2130837771;

	public static final int detail_vote_red_selector = 2130837772;

	public static final int detail_votes_pop = 2130837773;

	public static final int dlmg_allpause = 2130837774;

	public static final int dlmg_allpause_night = 2130837775;

	public static final int dlmg_allstart = 2130837776;

	public static final int dlmg_allstart_night = 2130837777;

	public static final int dlmr_delete_btn = 2130837778;

	/**
	 * dot_focused and dot_normal have no night partner, while dot_none, dot_preview_point and
	 * dot_selected do. That gives seven dot fields from 2130837779 to 2130837786, with dot_normal
	 * at 2130837782.
	 */
	public static final int dot_focused = 2130837779;

	public static final int dot_none = 2130837780;

	public static final int dot_none_night = 2130837781;

	public static final int dot_normal = 2130837782;

	public static final int dot_preview_point = 2130837783;

	public static final int dot_preview_point_night = 2130837784;

	public static final int dot_selected = 2130837785;

	public static final int dot_selected_night = 2130837786;

	/**
	 * Six states, downloading, failed, idle, none, pause and wait, each with its night one above,
	 * spanning 2130837787 to 2130837798. The order is alphabetical, so the values say nothing
	 * about any sequence between the states.
	 */
	public static final int download_item_state_downloading = 2130837787;

	public static final int download_item_state_downloading_night = 2130837788;

	public static final int download_item_state_failed = 2130837789;

	public static final int download_item_state_failed_night = 2130837790;

	public static final int download_item_state_idle = 2130837791;

	public static final int download_item_state_idle_night = 2130837792;

	public static final int download_item_state_none = 2130837793;

	public static final int download_item_state_none_night = 2130837794;

	public static final int download_item_state_pause = 2130837795;

	public static final int download_item_state_pause_night = 2130837796;

	public static final int download_item_state_wait = 2130837797;

	public static final int download_item_state_wait_night = 2130837798;

	public static final int edittext_holo = 2130837799;

	public static final int end_comment_text = 2130837800;

	public static final int end_comment_text_night = 2130837801;

	/**
	 * file at 2130837802 is followed by folder_close at 2130837803 and folder_open at 2130837804.
	 */
	public static final int file = 2130837802;

	public static final int folder_close = 2130837803;

	public static final int folder_open = 2130837804;

	public static final int friends_logo = 2130837805;

	public static final int ic_background_gray = 2130837806;

	public static final int ic_bg = 2130837807;

	public static final int ic_change_theme = 2130837808;

	public static final int ic_change_theme_night = 2130837809;

	public static final int ic_check_checked = 2130837810;

	public static final int ic_check_uncheck = 2130837811;

	public static final int ic_click_me = 2130837812;

	public static final int ic_click_me_night = 2130837813;

	public static final int ic_comic_state_complete = 2130837814;

	public static final int ic_comic_state_continue = 2130837815;

	public static final int ic_comic_state_gray = 2130837816;

	public static final int ic_comic_state_gray_night = 2130837817;

	public static final int ic_comic_state_red = 2130837818;

	public static final int ic_comic_state_red_night = 2130837819;

	public static final int ic_comic_vote_gray = 2130837820;

	public static final int ic_comic_vote_red = 2130837821;

	public static final int ic_dl_manager_progress_bg = 2130837822;

	public static final int ic_dl_manager_progress_bg_night = 2130837823;

	public static final int ic_dl_manager_progress_shadow = 2130837824;

	public static final int ic_dl_manager_tab_bg = 2130837825;

	public static final int ic_dl_manager_tab_bg_night = 2130837826;

	public static final int ic_dl_manager_tab_ed_focus = 2130837827;

	public static final int ic_dl_manager_tab_ed_focus_night = 2130837828;

	public static final int ic_dl_manager_tab_ed_unfocus = 2130837829;

	public static final int ic_dl_manager_tab_ed_unfocus_night = 2130837830;

	public static final int ic_dl_manager_tab_ing_focus = 2130837831;

	public static final int ic_dl_manager_tab_ing_focus_night = 2130837832;

	public static final int ic_dl_manager_tab_ing_unfocus = 2130837833;

	public static final int ic_dl_manager_tab_ing_unfocus_night = 2130837834;

	public static final int ic_dlmanager_empty = 2130837835;

	public static final int ic_dlmanager_empty_night = 2130837836;

	public static final int ic_dlmanager_tab_select = 2130837837;

	/**
	 * Left and right pairs from 2130837838 to 2130837841, each night one above its day field.
	 */
	public static final int ic_double_quotation_marks_l = 2130837838;

	public static final int ic_double_quotation_marks_l_night = 2130837839;

	public static final int ic_double_quotation_marks_r = 2130837840;

	public static final int ic_double_quotation_marks_r_night = 2130837841;

	public static final int ic_download_background = 2130837842;

	public static final int ic_download_progress = 2130837843;

	public static final int ic_download_tab_background = 2130837844;

	public static final int ic_gif_normal = 2130837845;

	public static final int ic_gif_pressed = 2130837846;

	public static final int ic_gif_selector = 2130837847;

	public static final int ic_girl = 2130837848;

	public static final int ic_horizontal_dividing_line = 2130837849;

	public static final int ic_horizontal_dividing_line_2 = 2130837850;

	public static final int ic_horizontal_dividing_line_2_night = 2130837851;

	public static final int ic_horizontal_image_error = 2130837852;

	/**
	 * Among the horizontal image fields from 2130837853 to 2130837858, only the _edge names have
	 * night partners and the _noedge names have none. The vertical group from 2130837869 repeats
	 * the same shape.
	 */
	public static final int ic_img_horizontal_default_edge = 2130837853;

	public static final int ic_img_horizontal_default_edge_night = 2130837854;

	public static final int ic_img_horizontal_default_noedge = 2130837855;

	public static final int ic_img_horizontal_error_edge = 2130837856;

	public static final int ic_img_horizontal_error_edge_night = 2130837857;

	public static final int ic_img_horizontal_error_noedge = 2130837858;

	public static final int ic_img_horizontal_header_default_edge = 2130837859;

	public static final int ic_img_horizontal_header_default_edge_night = 2130837860;

	public static final int ic_img_horizontal_header_error_edge = 2130837861;

	public static final int ic_img_horizontal_header_error_edge_night = 2130837862;

	public static final int ic_img_onlyhead_default = 2130837863;

	public static final int ic_img_onlyhead_default_night = 2130837864;

	public static final int ic_img_onlyhead_error = 2130837865;

	public static final int ic_img_onlyhead_error_night = 2130837866;

	public static final int ic_img_type_default_bg = 2130837867;

	public static final int ic_img_type_default_bg_night = 2130837868;

	public static final int ic_img_vertical_default_edge = 2130837869;

	public static final int ic_img_vertical_default_edge_night = 2130837870;

	public static final int ic_img_vertical_default_noedge = 2130837871;

	public static final int ic_img_vertical_error_edge = 2130837872;

	public static final int ic_img_vertical_error_edge_night = 2130837873;

	public static final int ic_img_vertical_error_noedge = 2130837874;

	public static final int ic_item_next = 2130837875;

	public static final int ic_item_next_night = 2130837876;

	public static final int ic_item_pre = 2130837877;

	public static final int ic_item_pre_night = 2130837878;

	/**
	 * Ten frames, where ic_loading_data_N holds 2130837879 + N. For example, frame 7 is
	 * 2130837886. Only N from 0 to 9 maps to a frame: 2130837879 + 10 is
	 * ic_loading_data_background, which sorts next because 'b' is above '9'.
	 */
	public static final int ic_loading_data_0 = 2130837879;

	public static final int ic_loading_data_1 = 2130837880;

	public static final int ic_loading_data_2 = 2130837881;

	public static final int ic_loading_data_3 = 2130837882;

	public static final int ic_loading_data_4 = 2130837883;

	public static final int ic_loading_data_5 = 2130837884;

	public static final int ic_loading_data_6 = 2130837885;

	public static final int ic_loading_data_7 = 2130837886;

	public static final int ic_loading_data_8 = 2130837887;

	public static final int ic_loading_data_9 = 2130837888;

	public static final int ic_loading_data_background = 2130837889;

	public static final int ic_loading_progress_style = 2130837890;

	public static final int ic_local_vertical_default_edge = 2130837891;

	public static final int ic_local_vertical_default_edge_night = 2130837892;

	public static final int ic_more_arrow_down = 2130837893;

	public static final int ic_more_arrow_up = 2130837894;

	public static final int ic_moreitem_arrow_right = 2130837895;

	public static final int ic_notify_tip = 2130837896;

	public static final int ic_pre_next_bg = 2130837897;

	public static final int ic_progress = 2130837898;

	public static final int ic_recomm_vote_gray = 2130837899;

	public static final int ic_recomm_vote_red = 2130837900;

	public static final int ic_rect_building = 2130837901;

	public static final int ic_rect_building_night = 2130837902;

	public static final int ic_search_edit_background = 2130837903;

	public static final int ic_search_hot_background = 2130837904;

	public static final int ic_search_view_bg = 2130837905;

	public static final int ic_search_view_bg_night = 2130837906;

	public static final int ic_state_comic_comm_num = 2130837907;

	public static final int ic_state_comic_comm_num_night = 2130837908;

	public static final int ic_state_comm_num = 2130837909;

	public static final int ic_state_comm_num_night = 2130837910;

	public static final int ic_state_repo_num = 2130837911;

	public static final int ic_state_repo_num_night = 2130837912;

	public static final int ic_state_rubish_close = 2130837913;

	public static final int ic_state_rubish_close_night = 2130837914;

	public static final int ic_state_rubish_open = 2130837915;

	public static final int ic_state_rubish_open_night = 2130837916;

	public static final int ic_state_search = 2130837917;

	public static final int ic_state_search_night = 2130837918;

	public static final int ic_state_update = 2130837919;

	public static final int ic_state_update_night = 2130837920;

	public static final int ic_vertical_dividing_line = 2130837921;

	public static final int ic_vertical_dividing_line_night = 2130837922;

	public static final int ic_vip = 2130837923;

	public static final int ic_vote_number = 2130837924;

	public static final int ic_vote_number_night = 2130837925;

	/**
	 * ic_webview_next_night (2130837929) is three above ic_webview_next (2130837926).
	 * ic_webview_next_disabled and its night sort between because 'd' comes before 'n'. The prev
	 * group repeats this from 2130837930.
	 */
	public static final int ic_webview_next = 2130837926;

	public static final int ic_webview_next_disabled = 2130837927;

	public static final int ic_webview_next_disabled_night = 2130837928;

	public static final int ic_webview_next_night = 2130837929;

	public static final int ic_webview_prev = 2130837930;

	public static final int ic_webview_prev_disabled = 2130837931;

	public static final int ic_webview_prev_disabled_night = 2130837932;

	public static final int ic_webview_prev_night = 2130837933;

	public static final int ic_weibo_progressbar_bg = 2130837934;

	public static final int ic_weibo_progressbar_progress = 2130837935;

	public static final int list_selector_style_2 = 2130837936;

	public static final int list_selector_style_2_night = 2130837937;

	public static final int listview_item_selector = 2130837938;

	public static final int listview_item_separator = 2130837939;

	public static final int loading_p = 2130837940;

	public static final int logo_friends = 2130837941;

	public static final int logo_friends_p = 2130837942;

	public static final int logo_wechat = 2130837943;

	public static final int logo_wechat_p = 2130837944;

	public static final int logo_weibo = 2130837945;

	public static final int logo_weibo_p = 2130837946;

	/**
	 * Eight menu_bottom groups of four fields each, from 2130837947 to 2130837978, ordered base,
	 * night, select, select_night. For example, menu_bottom_play is 2130837959 and
	 * menu_bottom_play_select_night is 2130837962, its base plus 3.
	 */
	public static final int menu_bottom_help = 2130837947;

	public static final int menu_bottom_help_night = 2130837948;

	public static final int menu_bottom_help_select = 2130837949;

	public static final int menu_bottom_help_select_night = 2130837950;

	public static final int menu_bottom_light = 2130837951;

	public static final int menu_bottom_light_night = 2130837952;

	public static final int menu_bottom_light_select = 2130837953;

	public static final int menu_bottom_light_select_night = 2130837954;

	public static final int menu_bottom_pause = 2130837955;

	public static final int menu_bottom_pause_night = 2130837956;

	public static final int menu_bottom_pause_select = 2130837957;

	public static final int menu_bottom_pause_select_night = 2130837958;

	public static final int menu_bottom_play = 2130837959;

	public static final int menu_bottom_play_night = 2130837960;

	public static final int menu_bottom_play_select = 2130837961;

	public static final int menu_bottom_play_select_night = 2130837962;

	public static final int menu_bottom_screenfree = 2130837963;

	public static final int menu_bottom_screenfree_night = 2130837964;

	public static final int menu_bottom_screenfree_select = 2130837965;

	public static final int menu_bottom_screenfree_select_night = 2130837966;

	public static final int menu_bottom_screenlock = 2130837967;

	public static final int menu_bottom_screenlock_night = 2130837968;

	public static final int menu_bottom_screenlock_select = 2130837969;

	public static final int menu_bottom_screenlock_select_night = 2130837970;

	public static final int menu_bottom_setup = 2130837971;

	public static final int menu_bottom_setup_night = 2130837972;

	public static final int menu_bottom_setup_select = 2130837973;

	public static final int menu_bottom_setup_select_night = 2130837974;

	public static final int menu_bottom_share = 2130837975;

	public static final int menu_bottom_share_night = 2130837976;

	public static final int menu_bottom_share_select = 2130837977;

	public static final int menu_bottom_share_select_night = 2130837978;

	/**
	 * In these menu pairs the suffix "_night" comes after "_selector", so the night field is one
	 * above: 2130837979 then 2130837980. This is the reverse of the "_night_selector" names
	 * earlier.
	 */
	public static final int menu_help_selector = 2130837979;

	public static final int menu_help_selector_night = 2130837980;

	public static final int menu_lighting_selector = 2130837981;

	public static final int menu_lighting_selector_night = 2130837982;

	public static final int menu_pause_selector = 2130837983;

	public static final int menu_pause_selector_night = 2130837984;

	public static final int menu_play_selector = 2130837985;

	public static final int menu_play_selector_night = 2130837986;

	public static final int menu_screenfree_selector = 2130837987;

	public static final int menu_screenfree_selector_night = 2130837988;

	public static final int menu_screenlock_selector = 2130837989;

	public static final int menu_screenlock_selector_night = 2130837990;

	public static final int menu_seekbar_bg = 2130837991;

	public static final int menu_seekbar_bg_night = 2130837992;

	public static final int menu_seekbar_buffer = 2130837993;

	public static final int menu_seekbar_buffer_night = 2130837994;

	/**
	 * drag and drag_p each have a night, giving four fields from 2130837995 to 2130837998. The
	 * shorter drag_night sorts ahead of drag_p because '_' comes before 'p'.
	 */
	public static final int menu_seekbar_drag = 2130837995;

	public static final int menu_seekbar_drag_night = 2130837996;

	public static final int menu_seekbar_drag_p = 2130837997;

	public static final int menu_seekbar_drag_p_night = 2130837998;

	public static final int menu_seekbar_progress = 2130837999;

	public static final int menu_seekbar_progress_night = 2130838000;

	public static final int menu_setup_selector = 2130838001;

	public static final int menu_setup_selector_night = 2130838002;

	public static final int menu_share_selector = 2130838003;

	public static final int menu_share_selector_night = 2130838004;

	public static final int noread = 2130838005;

	public static final int nothing = 2130838006;

	/**
	 * Two help fields come first, then two point fields, from 2130838007 to 2130838010.
	 */
	public static final int play_help1 = 2130838007;

	public static final int play_help2 = 2130838008;

	public static final int play_help_point1 = 2130838009;

	public static final int play_help_point2 = 2130838010;

	/**
	 * Six frames, where play_loadingN holds 2130838010 + N, so frame 6 is 2130838016. Frame
	 * numbers start at 1, unlike the ic_loading_data frames. play_loading_progress_style
	 * (2130838017) comes next because '_' is above '6'.
	 */
	public static final int play_loading1 = 2130838011;

	public static final int play_loading2 = 2130838012;

	public static final int play_loading3 = 2130838013;

	public static final int play_loading4 = 2130838014;

	public static final int play_loading5 = 2130838015;

	public static final int play_loading6 = 2130838016;

	public static final int play_loading_progress_style = 2130838017;

	public static final int play_loading_text = 2130838018;

	public static final int play_loading_text_night = 2130838019;

	/**
	 * Nine fields from 2130838020 to 2130838028. Each _p variant is one above its base name, for
	 * example playend_share_comic at 2130838023 and playend_share_comic_p at 2130838024.
	 */
	public static final int playend_continue_next = 2130838020;

	public static final int playend_continue_next_p = 2130838021;

	public static final int playend_girl_left = 2130838022;

	public static final int playend_share_comic = 2130838023;

	public static final int playend_share_comic_p = 2130838024;

	public static final int playend_text_message = 2130838025;

	public static final int playend_text_title = 2130838026;

	public static final int playend_write_comment = 2130838027;

	public static final int playend_write_comment_p = 2130838028;

	public static final int pop_bookshelf_title_back = 2130838029;

	public static final int pop_bookshelf_title_n = 2130838030;

	public static final int pop_bookshelf_title_p = 2130838031;

	public static final int pop_shelf_recent_choise = 2130838032;

	public static final int pop_shelf_recent_choise_night = 2130838033;

	public static final int preview_plaza_grid = 2130838034;

	public static final int preview_zhainan_zhainv_small = 2130838035;

	public static final int priview_grid_item_add = 2130838036;

	public static final int progress_style_cycle = 2130838037;

	public static final int recently_read_empty_img = 2130838038;

	public static final int recently_read_empty_img_night = 2130838039;

	public static final int recommand_gridview_item_preview = 2130838040;

	public static final int recommand_gridview_item_selector = 2130838041;

	public static final int recommand_item_select = 2130838042;

	public static final int recommand_land_divider2 = 2130838043;

	public static final int recommand_list_select = 2130838044;

	public static final int recommand_list_selector = 2130838045;

	public static final int recommand_more_divider = 2130838046;

	public static final int recommand_vote_divider = 2130838047;

	public static final int recommand_vote_divider_vertical = 2130838048;

	public static final int replylist_linear_background = 2130838049;

	public static final int replylist_linear_background_night = 2130838050;

	public static final int res_content_color_selector = 2130838051;

	public static final int scrollbar_handle_vertical = 2130838052;

	public static final int scrollbar_handle_vertical_night = 2130838053;

	public static final int search_divide = 2130838054;

	public static final int tucao_btn_nomarl = 2130838055;

	public static final int tucao_btn_select = 2130838056;

	public static final int tucao_cancel_selector = 2130838057;

	public static final int tucao_clip_serch = 2130838058;

	public static final int tucao_clip_tip = 2130838059;

	public static final int tucao_ctrl_btn_selector = 2130838060;

	public static final int tucao_ctrl_color_selector = 2130838061;

	public static final int tucao_delete_selector = 2130838062;

	public static final int tucao_dialog_bg = 2130838063;

	public static final int tucao_dialog_btn_normal = 2130838064;

	public static final int tucao_dialog_btn_select = 2130838065;

	public static final int tucao_dialog_btn_selector = 2130838066;

	public static final int tucao_dialog_edit = 2130838067;

	/**
	 * Eight fields, where tucao_edit_bgN holds 2130838067 + N, so bg8 is 2130838075. There is no
	 * bg0 and no bg9.
	 */
	public static final int tucao_edit_bg1 = 2130838068;

	public static final int tucao_edit_bg2 = 2130838069;

	public static final int tucao_edit_bg3 = 2130838070;

	public static final int tucao_edit_bg4 = 2130838071;

	public static final int tucao_edit_bg5 = 2130838072;

	public static final int tucao_edit_bg6 = 2130838073;

	public static final int tucao_edit_bg7 = 2130838074;

	public static final int tucao_edit_bg8 = 2130838075;

	public static final int tucao_edit_cancel = 2130838076;

	public static final int tucao_edit_cancel_select = 2130838077;

	public static final int tucao_edit_delete = 2130838078;

	public static final int tucao_edit_delete_select = 2130838079;

	public static final int tucao_edit_move = 2130838080;

	public static final int tucao_edit_move_select = 2130838081;

	public static final int tucao_edit_ok = 2130838082;

	public static final int tucao_edit_ok_select = 2130838083;

	public static final int tucao_edit_send = 2130838084;

	public static final int tucao_edit_send_select = 2130838085;

	public static final int tucao_move_selector = 2130838086;

	public static final int tucao_ok_selector = 2130838087;

	public static final int tucao_send_selector = 2130838088;

	public static final int tucao_tab_bg = 2130838089;

	/**
	 * Groups of three: item, item_select and item_selector. tucao_tab_itemN holds 2130838087 + 3N
	 * and its selector is the item plus 2. For example, item2 is 2130838093 and item2_selector is
	 * 2130838095.
	 */
	public static final int tucao_tab_item1 = 2130838090;

	public static final int tucao_tab_item1_select = 2130838091;

	public static final int tucao_tab_item1_selector = 2130838092;

	public static final int tucao_tab_item2 = 2130838093;

	public static final int tucao_tab_item2_select = 2130838094;

	public static final int tucao_tab_item2_selector = 2130838095;

	public static final int tucao_tab_item3 = 2130838096;

	public static final int tucao_tab_item3_select = 2130838097;

	public static final int tucao_tab_item3_selector = 2130838098;

	public static final int umeng_common_gradient_green = 2130838099;

	public static final int umeng_common_gradient_orange = 2130838100;

	public static final int umeng_common_gradient_red = 2130838101;

	public static final int umeng_fb_arrow_right = 2130838102;

	public static final int umeng_fb_back_normal = 2130838103;

	public static final int umeng_fb_back_selected = 2130838104;

	public static final int umeng_fb_back_selector = 2130838105;

	public static final int umeng_fb_bar_bg = 2130838106;

	public static final int umeng_fb_blank_selector = 2130838107;

	public static final int umeng_fb_bottom_banner = 2130838108;

	public static final int umeng_fb_btn_bg_selector = 2130838109;

	public static final int umeng_fb_conversation_bg = 2130838110;

	public static final int umeng_fb_dev_bubble = 2130838111;

	public static final int umeng_fb_gradient_green = 2130838112;

	public static final int umeng_fb_gradient_orange = 2130838113;

	public static final int umeng_fb_gray_frame = 2130838114;

	public static final int umeng_fb_list_item = 2130838115;

	public static final int umeng_fb_list_item_pressed = 2130838116;

	public static final int umeng_fb_list_item_selector = 2130838117;

	public static final int umeng_fb_logo = 2130838118;

	public static final int umeng_fb_point_new = 2130838119;

	public static final int umeng_fb_point_normal = 2130838120;

	public static final int umeng_fb_reply_left_bg = 2130838121;

	public static final int umeng_fb_reply_right_bg = 2130838122;

	public static final int umeng_fb_see_list_normal = 2130838123;

	public static final int umeng_fb_see_list_pressed = 2130838124;

	public static final int umeng_fb_see_list_selector = 2130838125;

	public static final int umeng_fb_statusbar_icon = 2130838126;

	public static final int umeng_fb_submit_selector = 2130838127;

	public static final int umeng_fb_tick_normal = 2130838128;

	public static final int umeng_fb_tick_selected = 2130838129;

	public static final int umeng_fb_tick_selector = 2130838130;

	public static final int umeng_fb_top_banner = 2130838131;

	public static final int umeng_fb_user_bubble = 2130838132;

	public static final int umeng_fb_write_normal = 2130838133;

	public static final int umeng_fb_write_pressed = 2130838134;

	public static final int umeng_fb_write_selector = 2130838135;

	public static final int v_blue = 2130838136;

	public static final int v_yellow = 2130838137;

	public static final int vcomic_loading = 2130838138;

	public static final int vcomic_loading_bottom = 2130838139;

	/**
	 * Four fields from 2130838140 to 2130838143. Each night selector is one above its day
	 * selector, because "_night" is appended after "_selector".
	 */
	public static final int webview_next_img_selector = 2130838140;

	public static final int webview_next_img_selector_night = 2130838141;

	public static final int webview_prev_img_selector = 2130838142;

	public static final int webview_prev_img_selector_night = 2130838143;

	public static final int wechat_logo = 2130838144;

	public static final int weibo_logo = 2130838145;

	public static final int weibo_pic_default_small = 2130838146;

	/**
	 * zishen_tab_select (2130838147) and its night (2130838148) are the last fields in
	 * character-code name order. Nothing after them follows that order.
	 */
	public static final int zishen_tab_select = 2130838147;

	public static final int zishen_tab_select_night = 2130838148;

	/**
	 * translucent_background comes after zishen_tab_select_night even though 't' sorts before 'z',
	 * yet its value still continues the run at 2130838149. From here on, position in the list sets
	 * the value and the name does not.
	 */
	public static final int translucent_background = 2130838149;

	public static final int transparent_background = 2130838150;

	/**
	 * Six fields, where color_drawable_N holds 2130838150 + N, so color_drawable_6 is 2130838156.
	 */
	public static final int color_drawable_1 = 2130838151;

	public static final int color_drawable_2 = 2130838152;

	public static final int color_drawable_3 = 2130838153;

	public static final int color_drawable_4 = 2130838154;

	public static final int color_drawable_5 = 2130838155;

	public static final int color_drawable_6 = 2130838156;

	/**
	 * Three day/night pairs from 2130838157 to 2130838162, each night one above its day field.
	 */
	public static final int color_drawable_tab_item = 2130838157;

	public static final int color_drawable_tab_item_night = 2130838158;

	public static final int color_drawable_text_name = 2130838159;

	public static final int color_drawable_text_name_night = 2130838160;

	public static final int color_drawable_comic_left_tab = 2130838161;

	public static final int color_drawable_comic_left_tab_night = 2130838162;

	/**
	 * In this group night is two above day: publish_btn_n is 2130838163 and publish_btn_n_night is
	 * 2130838165. The order is n, p, n_night, p_night, not character-code order, which would put
	 * n_night before p.
	 */
	public static final int color_drawable_recommand_publish_btn_n = 2130838163;

	public static final int color_drawable_recommand_publish_btn_p = 2130838164;

	public static final int color_drawable_recommand_publish_btn_n_night = 2130838165;

	public static final int color_drawable_recommand_publish_btn_p_night = 2130838166;

	public static final int color_drawable_recommand_input = 2130838167;

	public static final int color_drawable_recommand_input_night = 2130838168;

	/**
	 * Highest value, 2130838169, which is 2130837504 + 665 across 666 fields. The int ceiling of
	 * 2147483647 leaves 16645478 more values before the next number would overflow.
	 */
	public static final int transparent = 2130838169;
}
