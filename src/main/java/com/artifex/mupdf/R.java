package com.artifex.mupdf;

public final class R {

	public static final class animator {
		public static int info = 2131034112;
	}
	
	public static final class attr {
		public static int aspect_ratio = 2130771978;
		public static int activityClass = 2130771974;
		public static int buttons = 2130771975;
		public static int extraDataKey = 2130771973;
		public static int listItemBraneRixDescriptionStyle = 2130771972;
		public static int listItemBraneRixImageStyle = 2130771970;
		public static int listItemBraneRixStyle = 2130771969;
		public static int listItemBraneRixTitleStyle = 2130771971;
		public static int listViewBraneRixStyle = 2130771968;
		public static int selectorItemStyle = 2130771976;
		public static int zone_id = 2130771977;
	}
	
	public static final class bool {
		public static int branerix__rotated = 2131230720;
		public static int pref_bool_false = 2131230722;
		public static int pref_bool_true = 2131230721;
	}
	
	public static final class color {
		public static int Background_ActionBar = 2131099664;
		public static int Background_Dialog = 2131099665;
		public static int Background_TextEdit = 2131099666;
		public static int Background_Thumbnails = 2131099688;
		public static int Background_Window = 2131099663;
		public static int Divider_Color = 2131099669;
		public static int Stroke_Primary = 2131099667;
		public static int Stroke_Secondary = 2131099668;
		public static int Text_Highlight = 2131099670;
		public static int Text_Primary = 2131099671;
		public static int Text_Primary_Inverse = 2131099673;
		public static int Text_Secondary = 2131099672;
		public static int Text_Secondary_Inverse = 2131099674;
		public static int busy_indicator = 2131099678;
		public static int button_normal = 2131099679;
		public static int button_pressed = 2131099680;
		public static int canvas = 2131099675;
		public static int branerix__shadow_end = 2131099662;
		public static int branerix__shadow_start = 2131099661;
		public static int branerix__swipe_color01 = 2131099657;
		public static int branerix__swipe_color02 = 2131099658;
		public static int branerix__swipe_color03 = 2131099659;
		public static int branerix__swipe_color04 = 2131099660;
		public static int page_indicator = 2131099677;
		public static int seek_progress = 2131099687;
		public static int seek_thumb = 2131099686;
		public static int text_border_focused = 2131099685;
		public static int text_border_normal = 2131099683;
		public static int text_border_pressed = 2131099684;
		public static int text_normal = 2131099681;
		public static int text_pressed = 2131099682;
		public static int toolbar = 2131099676;
	}
	
	public static final class dimen {
		public static int Divider_Height = 2131427332;
		public static int Stroke_Radius = 2131427330;
		public static int Stroke_Width = 2131427331;
		public static int Text_Size1 = 2131427333;
		public static int Text_Size2 = 2131427334;
		public static int Text_Size3 = 2131427335;
		public static int Text_Size4 = 2131427336;
		public static int Text_Size5 = 2131427337;
		public static int Thumbnails_Height = 2131427338;
		public static int Thumbnails_Padding = 2131427339;
		public static int branerix__end_drawer_width = 2131427329;
		public static int branerix__start_drawer_width = 2131427328;
	}
	
	public static final class drawable {
		public static int busy = 2130837603;
		public static int button = 2130837604;
		public static int branerix__drawer_indicator_dark = 2130837606;
		public static int branerix__drawer_indicator_light = 2130837607;
		public static int branerix__dummy = 2130837608;
		public static int branerix__empty_action = 2130837609;
		public static int branerix__home_back_dark = 2130837610;
		public static int branerix__home_back_light = 2130837611;
		public static int branerix__shadow_down = 2130837612;
		public static int branerix__shadow_up = 2130837613;
		public static int darkdenim3 = 2130837614;
		public static int empty_issue = 2130837620;
		public static int ic_annot = 2130837661;
		public static int ic_annotation = 2130837662;
		public static int ic_arrow_left = 2130837663;
		public static int ic_arrow_right = 2130837664;
		public static int ic_arrow_up = 2130837665;
		public static int ic_cancel = 2130837672;
		public static int ic_check = 2130837673;
		public static int ic_clipboard = 2130837675;
		public static int ic_dir = 2130837676;
		public static int ic_doc = 2130837677;
		public static int ic_drawer_dark = 2130837678;
		public static int ic_drawer_light = 2130837679;
		public static int ic_highlight = 2130837680;
		public static int ic_home_back_dark = 2130837681;
		public static int ic_home_back_light = 2130837682;
		public static int ic_link = 2130837684;
		public static int ic_list = 2130837685;
		public static int ic_magnifying_glass = 2130837686;
		public static int ic_more = 2130837687;
		public static int ic_pen = 2130837688;
		public static int ic_print = 2130837689;
		public static int ic_reflow = 2130837690;
		public static int ic_select = 2130837691;
		public static int ic_share = 2130837692;
		public static int ic_strike = 2130837693;
		public static int ic_trash = 2130837694;
		public static int ic_underline = 2130837695;
		public static int ic_updir = 2130837696;
		public static int icon = 2130837697;
		public static int page_num = 2130837709;
		public static int search = 2130837711;
		public static int seek_progress = 2130837712;
		public static int seek_thumb = 2130837713;
		public static int tiled_background = 2130837718;
	}
	
	public static final class id {
		public static int THUMB_STATUS = 2131361807;
		public static int THUMB_TASK = 2131361806;
		public static int acceptButton = 2131361900;
		public static int annotType = 2131361899;
		public static int cancelAcceptButton = 2131361898;
		public static int cancelAnnotButton = 2131361883;
		public static int cancelDeleteButton = 2131361889;
		public static int cancelMoreButton = 2131361893;
		public static int cancelSearch = 2131361878;
		public static int copyTextButton = 2131361895;
		public static int branerix__drawer_end = 2131361797;
		public static int branerix__drawer_layout = 2131361795;
		public static int branerix__drawer_start = 2131361796;
		public static int branerix__footerview = 2131361805;
		public static int branerix__headerview = 2131361804;
		public static int branerix__item_container = 2131361802;
		public static int branerix__list_container = 2131361801;
		public static int branerix__main_container = 2131361800;
		public static int branerix__menu_item_image = 2131361798;
		public static int branerix__menu_item_title = 2131361799;
		public static int branerix__metacontainer = 2131361793;
		public static int branerix__modul_gallery_img_url = 2131361794;
		public static int branerix__swipe_container = 2131361803;
		public static int branerix__viewmeta = 2131361792;
		public static int deleteButton = 2131361891;
		public static int deleteLabel = 2131361890;
		public static int docNameText = 2131361871;
		public static int editAnnotButton = 2131361896;
		public static int highlightButton = 2131361884;
		public static int icon = 2131361851;
		public static int info = 2131361904;
		public static int inkButton = 2131361887;
		public static int linkButton = 2131361872;
		public static int lowerButtons = 2131361901;
		public static int moreButton = 2131361876;
		public static int mupdf__btn_save = 2131361955;
		public static int mupdf__layout = 2131361808;
		public static int mupdf__text_note = 2131361954;
		public static int mupdf__thumbnails = 2131361956;
		public static int name = 2131361958;
		public static int outlineButton = 2131361874;
		public static int page = 2131361957;
		public static int pageNumber = 2131361903;
		public static int pageSlider = 2131361902;
		public static int printButton = 2131361894;
		public static int reflowButton = 2131361873;
		public static int searchBack = 2131361880;
		public static int searchButton = 2131361875;
		public static int searchForward = 2131361881;
		public static int searchText = 2131361879;
		public static int strikeOutButton = 2131361886;
		public static int switcher = 2131361869;
		public static int title = 2131361852;
		public static int topBar0Main = 2131361870;
		public static int topBar1Search = 2131361877;
		public static int topBar2Annot = 2131361882;
		public static int topBar3Delete = 2131361888;
		public static int topBar4More = 2131361892;
		public static int topBar5Accept = 2131361897;
		public static int underlineButton = 2131361885;
		public static int webview = 2131361959;
	}
	
	public static final class integer {
		public static int branerix__forced_orientation = 2131296256;
		public static int pref_integer_null = 2131296258;
		public static int pref_version_default = 2131296257;
	}
	
	public static final class layout {
		public static int buttons = 2130903064;
		public static int branerix__empty = 2130903067;
		public static int branerix__layout_drawers = 2130903068;
		public static int branerix__layout_list = 2130903069;
		public static int branerix__layout_swiperefresh_item = 2130903070;
		public static int branerix__layout_swiperefresh_list = 2130903071;
		public static int branerix__menu_item = 2130903072;
		public static int branerix__widget_horizline = 2130903073;
		public static int branerix__widget_tab = 2130903074;
		public static int main = 2130903092;
		public static int mupdf__note = 2130903093;
		public static int mupdf__thumbnails = 2130903094;
		public static int outline_entry = 2130903095;
		public static int picker_entry = 2130903096;
		public static int print_dialog = 2130903097;
		public static int textentry = 2130903099;
	}
	
	public static final class string {
		public static int accept = 2131165262;

		public static int apikey_youtube = 2131165198;
		public static int app_name = 2131165185;
		public static int cancel = 2131165217;
		public static int cannot_open_buffer = 2131165255;
		public static int cannot_open_document = 2131165252;
		public static int cannot_open_document_Reason = 2131165253;
		public static int cannot_open_file_Path = 2131165254;
		public static int choose_value = 2131165258;
		public static int copied_to_clipboard = 2131165247;
		public static int copy = 2131165230;
		public static int copy_text = 2131165263;
		public static int copy_text_to_the_clipboard = 2131165260;
		public static int branerix__alert_no_first_network = 2131165205;
		public static int branerix__cancel = 2131165188;
		public static int branerix__close = 2131165189;
		public static int branerix__dataset_empty = 2131165203;
		public static int branerix__drawer_close = 2131165200;
		public static int branerix__drawer_open = 2131165199;
		public static int branerix__metakey_config_apiversion = 2131165191;
		public static int branerix__metakey_config_class = 2131165192;
		public static int branerix__metakey_config_main_class = 2131165194;
		public static int branerix__metakey_config_need_online = 2131165193;
		public static int branerix__metakey_config_token = 2131165190;
		public static int branerix__metakey_databse_name = 2131165196;
		public static int branerix__metakey_databse_version = 2131165197;
		public static int branerix__metakey_gcm_sender = 2131165195;
		public static int branerix__network_not_connected = 2131165202;
		public static int branerix__ok = 2131165187;
		public static int branerix__parse_error = 2131165204;
		public static int branerix__synchronization = 2131165201;
		public static int delete = 2131165232;
		public static int dismiss = 2131165239;
		public static int document_has_changes_save_them_ = 2131165251;
		public static int draw_annotation = 2131165249;
		public static int edit_annotations = 2131165235;
		public static int enter_password = 2131165223;
		public static int entering_reflow_mode = 2131165243;
		public static int fill_out_text_field = 2131165256;
		public static int format_currently_not_supported = 2131165264;
		public static int highlight = 2131165233;
		public static int ink = 2131165236;
		public static int leaving_reflow_mode = 2131165244;
		public static int more = 2131165261;
		public static int no = 2131165242;
		public static int no_further_occurrences_found = 2131165227;
		public static int no_media_hint = 2131165216;
		public static int no_media_warning = 2131165215;
		public static int no_text_selected = 2131165248;
		public static int not_supported = 2131165259;
		public static int nothing_to_save = 2131165250;
		public static int okay = 2131165257;
		public static int outline_title = 2131165222;
		public static int parent_directory = 2131165240;
		public static int picker_title_App_Ver_Dir = 2131165221;
		public static int pref_gcm_registered = 2131165208;
		public static int pref_jsonarray_empty = 2131165212;
		public static int pref_jsonobject_empty = 2131165213;
		public static int pref_lang = 2131165209;
		public static int pref_langs = 2131165210;
		public static int pref_need_online_config = 2131165207;
		public static int pref_string_empty = 2131165211;
		public static int pref_version = 2131165206;
		public static int print = 2131165238;
		public static int print_failed = 2131165245;
		public static int save = 2131165237;
		public static int search = 2131165229;
		public static int search_backwards = 2131165218;
		public static int search_document = 2131165220;
		public static int search_forwards = 2131165219;
		public static int searching_ = 2131165225;
		public static int select = 2131165228;
		public static int select_text = 2131165246;
		public static int strike_out = 2131165231;
		public static int text_not_found = 2131165224;
		public static int toggle_links = 2131165226;
		public static int toggle_reflow_mode = 2131165265;
		public static int underline = 2131165234;
		public static int version = 2131165214;
		public static int yes = 2131165241;
	}
	
	public static final class style {
		public static int AppBaseTheme = 2131492965;
	
		public static int BraneRix = 2131492956;
	
		public static int BraneRix_ImageView = 2131492959;
	
		public static int BraneRix_ImageView_Tab = 2131492960;
	
		public static int BraneRix_ListView = 2131492957;
	
		public static int BraneRix_ListView_SwipeRefresh = 2131492958;
	
		public static int BraneRix_TextView = 2131492961;
	
		public static int BraneRix_TextView_Tab = 2131492962;
	
		public static int BraneRix_Widget = 2131492963;
	
		public static int BraneRix_Widget_Tab = 2131492964;
	
		public static int TextAppearance = 2131492864;
		
		public static int TextAppearance_BraneRix = 2131492865;
	
		public static int TextAppearance_BraneRix_H = 2131492902;

		public static int TextAppearance_BraneRix_H_B = 2131492908;

		public static int TextAppearance_BraneRix_H_B_S1 = 2131492909;

		public static int TextAppearance_BraneRix_H_B_S2 = 2131492910;

		public static int TextAppearance_BraneRix_H_B_S3 = 2131492911;

		public static int TextAppearance_BraneRix_H_B_S4 = 2131492912;

		public static int TextAppearance_BraneRix_H_B_S5 = 2131492913;

		public static int TextAppearance_BraneRix_H_I = 2131492914;

		public static int TextAppearance_BraneRix_H_I_S1 = 2131492915;

		public static int TextAppearance_BraneRix_H_I_S2 = 2131492916;

		public static int TextAppearance_BraneRix_H_I_S3 = 2131492917;

		public static int TextAppearance_BraneRix_H_I_S4 = 2131492918;

		public static int TextAppearance_BraneRix_H_I_S5 = 2131492919;

		public static int TextAppearance_BraneRix_H_S1 = 2131492903;

		public static int TextAppearance_BraneRix_H_S2 = 2131492904;

		public static int TextAppearance_BraneRix_H_S3 = 2131492905;

		public static int TextAppearance_BraneRix_H_S4 = 2131492906;

		public static int TextAppearance_BraneRix_H_S5 = 2131492907;

		public static int TextAppearance_BraneRix_P = 2131492866;

		public static int TextAppearance_BraneRix_P_B = 2131492872;

		public static int TextAppearance_BraneRix_P_B_S1 = 2131492873;

		public static int TextAppearance_BraneRix_P_B_S2 = 2131492874;

		public static int TextAppearance_BraneRix_P_B_S3 = 2131492875;

		public static int TextAppearance_BraneRix_P_B_S4 = 2131492876;

		public static int TextAppearance_BraneRix_P_B_S5 = 2131492877;

		public static int TextAppearance_BraneRix_P_I = 2131492878;

		public static int TextAppearance_BraneRix_P_I_S1 = 2131492879;

		public static int TextAppearance_BraneRix_P_I_S2 = 2131492880;

		public static int TextAppearance_BraneRix_P_I_S3 = 2131492881;

		public static int TextAppearance_BraneRix_P_I_S4 = 2131492882;

		public static int TextAppearance_BraneRix_P_I_S5 = 2131492883;

		public static int TextAppearance_BraneRix_P_S1 = 2131492867;

		public static int TextAppearance_BraneRix_P_S2 = 2131492868;

		public static int TextAppearance_BraneRix_P_S3 = 2131492869;

		public static int TextAppearance_BraneRix_P_S4 = 2131492870;

		public static int TextAppearance_BraneRix_P_S5 = 2131492871;

		public static int TextAppearance_BraneRix_Pi = 2131492884;

		public static int TextAppearance_BraneRix_Pi_B = 2131492890;

		public static int TextAppearance_BraneRix_Pi_B_S1 = 2131492891;

		public static int TextAppearance_BraneRix_Pi_B_S2 = 2131492892;

		public static int TextAppearance_BraneRix_Pi_B_S3 = 2131492893;

		public static int TextAppearance_BraneRix_Pi_B_S4 = 2131492894;

		public static int TextAppearance_BraneRix_Pi_B_S5 = 2131492895;

		public static int TextAppearance_BraneRix_Pi_I = 2131492896;

		public static int TextAppearance_BraneRix_Pi_I_S1 = 2131492897;

		public static int TextAppearance_BraneRix_Pi_I_S2 = 2131492898;

		public static int TextAppearance_BraneRix_Pi_I_S3 = 2131492899;

		public static int TextAppearance_BraneRix_Pi_I_S4 = 2131492900;

		public static int TextAppearance_BraneRix_Pi_I_S5 = 2131492901;

		public static int TextAppearance_BraneRix_Pi_S1 = 2131492885;

		public static int TextAppearance_BraneRix_Pi_S2 = 2131492886;

		public static int TextAppearance_BraneRix_Pi_S3 = 2131492887;

		public static int TextAppearance_BraneRix_Pi_S4 = 2131492888;

		public static int TextAppearance_BraneRix_Pi_S5 = 2131492889;

		public static int TextAppearance_BraneRix_S = 2131492920;
	
		public static int TextAppearance_BraneRix_S_B = 2131492926;
	
		public static int TextAppearance_BraneRix_S_B_S1 = 2131492927;
	
		public static int TextAppearance_BraneRix_S_B_S2 = 2131492928;
	
		public static int TextAppearance_BraneRix_S_B_S3 = 2131492929;
	
		public static int TextAppearance_BraneRix_S_B_S4 = 2131492930;
	
		public static int TextAppearance_BraneRix_S_B_S5 = 2131492931;
	
		public static int TextAppearance_BraneRix_S_I = 2131492932;
	
		public static int TextAppearance_BraneRix_S_I_S1 = 2131492933;
	
		public static int TextAppearance_BraneRix_S_I_S2 = 2131492934;
	
		public static int TextAppearance_BraneRix_S_I_S3 = 2131492935;
	
		public static int TextAppearance_BraneRix_S_I_S4 = 2131492936;
	
		public static int TextAppearance_BraneRix_S_I_S5 = 2131492937;
	
		public static int TextAppearance_BraneRix_S_S1 = 2131492921;
	
		public static int TextAppearance_BraneRix_S_S2 = 2131492922;
	
		public static int TextAppearance_BraneRix_S_S3 = 2131492923;
	
		public static int TextAppearance_BraneRix_S_S4 = 2131492924;
	
		public static int TextAppearance_BraneRix_S_S5 = 2131492925;
	
		public static int TextAppearance_BraneRix_Si = 2131492938;
	
		public static int TextAppearance_BraneRix_Si_B = 2131492944;
	
		public static int TextAppearance_BraneRix_Si_B_S1 = 2131492945;
	
		public static int TextAppearance_BraneRix_Si_B_S2 = 2131492946;
	
		public static int TextAppearance_BraneRix_Si_B_S3 = 2131492947;
	
		public static int TextAppearance_BraneRix_Si_B_S4 = 2131492948;
	
		public static int TextAppearance_BraneRix_Si_B_S5 = 2131492949;
	
		public static int TextAppearance_BraneRix_Si_I = 2131492950;
	
		public static int TextAppearance_BraneRix_Si_I_S1 = 2131492951;
	
		public static int TextAppearance_BraneRix_Si_I_S2 = 2131492952;
	
		public static int TextAppearance_BraneRix_Si_I_S3 = 2131492953;
	
		public static int TextAppearance_BraneRix_Si_I_S4 = 2131492954;
	
		public static int TextAppearance_BraneRix_Si_I_S5 = 2131492955;
	
		public static int TextAppearance_BraneRix_Si_S1 = 2131492939;
	
		public static int TextAppearance_BraneRix_Si_S2 = 2131492940;
	
		public static int TextAppearance_BraneRix_Si_S3 = 2131492941;
	
		public static int TextAppearance_BraneRix_Si_S4 = 2131492942;
	
		public static int TextAppearance_BraneRix_Si_S5 = 2131492943;
	
		public static int noteDialog = 2131492966;
	}
	
	public static final class styleable {
		public static final int[] AdverticumView = { 0x7f010009  };
		public static final int[] BranerixActivityButton = { 0x7f010005, 0x7f010006 };
		public static final int[] BranerixSelectorView = { 0x7f010007, 0x7f010008 };
		public static final int[] BranerixThemeListItem = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int[] ImageView = { 0x7f01000a  };
		public static int AdverticumView_zone_id = 0;
		public static int BranerixActivityButton_activityClass = 1;
		public static int BranerixActivityButton_extraDataKey = 0;
		public static int BranerixSelectorView_buttons = 0;
		public static int BranerixSelectorView_selectorItemStyle = 1;
		public static int BranerixThemeListItem_listItemBraneRixDescriptionStyle = 4;
		public static int BranerixThemeListItem_listItemBraneRixImageStyle = 2;
		public static int BranerixThemeListItem_listItemBraneRixStyle = 1;
		public static int BranerixThemeListItem_listItemBraneRixTitleStyle = 3;
		public static int BranerixThemeListItem_listViewBraneRixStyle = 0;
		public static int ImageView_aspect_ratio = 0;
	}
}
