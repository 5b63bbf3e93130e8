package cn.obvifen.sdk;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int obvifen_block_sele_no = 2131230784;
		public static final int obvifen_block_sele_yes = 2131230783;
		public static final int obvifen_color_grey = 2131230789;
		public static final int obvifen_color_white = 2131230788;
		public static final int obvifen_company_sele_no = 2131230787;
		public static final int obvifen_company_sele_yes = 2131230786;
		public static final int obvifen_gray_646464 = 2131230795;
		public static final int obvifen_gray_bcbcbc = 2131230796;
		public static final int obvifen_gray_bottom_text = 2131230793;
		public static final int obvifen_login_panel_color = 2131230782;
		public static final int obvifen_new_grayline = 2131230794;
		public static final int obvifen_orange = 2131230790;
		public static final int obvifen_translant = 2131230785;
		public static final int obvifen_yellow = 2131230792;
		public static final int obvifen_yellowline = 2131230791;
	}

	public static final class drawable {
		public static final int demobtn0 = 2130837591;
		public static final int demobtn1 = 2130837592;
		public static final int demobtn3 = 2130837593;
		public static final int demobtn4 = 2130837594;
		public static final int demoui = 2130837595;

		public static final int ic_launcher = 2130837596;
		public static final int icon = 2130837597;
		public static final int webus_backward_gray = 2130837728;
		public static final int webus_backward_light = 2130837729;
		public static final int webus_backward_sel = 2130837730;
		public static final int webus_btn_back = 2130837731;
		public static final int webus_btn_close = 2130837732;
		public static final int webus_btn_forw = 2130837733;
		public static final int webus_btn_relo = 2130837734;
		public static final int webus_chat = 2130837735;
		public static final int webus_close_light = 2130837736;
		public static final int webus_close_sel = 2130837737;
		public static final int webus_dialog = 2130837738;
		public static final int webus_error = 2130837739;
		public static final int webus_forward_gray = 2130837740;
		public static final int webus_forward_light = 2130837741;
		public static final int webus_forward_sel = 2130837742;
		public static final int webus_loading = 2130837743;
		public static final int webus_redot = 2130837744;
		public static final int webus_reload_light = 2130837745;
		public static final int webus_reload_sel = 2130837746;
	}

	public static final class dimen {
		public static final int webus_btn_bg_width = 2131296339;
		public static final int webus_btn_margin = 2131296340;
		public static final int webus_btn_size = 2131296338;
		public static final int webus_header_height = 2131296337;

	}

	public static final class style {
		public static final int AppBaseTheme = 2131558717;

		public static final int AppTheme = 2131558405;
		public static final int comm_login_dialog = 2131558714;
		public static final int webus_loading_dialog = 2131558727;
	}

	public static final class id {

		public static final int TestChatModule = 2131362188;
		public static final int TestIMQQModule = 2131362189;
		public static final int TestQuestionModule = 2131362186;
		public static final int TestSVIPModule = 2131362187;
		public static final int webus_btn_back = 2131362194;
		public static final int webus_btn_blank = 2131362197;
		public static final int webus_btn_close = 2131362193;
		public static final int webus_btn_forward = 2131362195;
		public static final int webus_btn_reload = 2131362196;
		public static final int webus_chat_number = 2131362183;
		public static final int webus_dialog_cancel = 2131362184;
		public static final int webus_dialog_confirm = 2131362185;
		public static final int webus_loading_dialog_layout = 2131362190;
		public static final int webus_loading_img = 2131362191;
		public static final int webus_webview_error = 2131362199;
		public static final int webus_webview_layout = 2131362192;
		public static final int webus_webview_page = 2131362198;
	}

	public static final class layout {
		public static final int webus_confirm_view = 2130968670;
		public static final int webus_demo = 2130968671;
		public static final int webus_loading_dialog = 2130968672;
		public static final int webus_webview = 2130968673;

	}

	public static final class anim {
		public static final int webus_in_from_right = 2131034136;
		public static final int webus_loading_anim = 2131034137;
		public static final int webus_out_to_right = 2131034138;
	}

	public static final class string {
		public static final int app_name = 2131492883;
		public static final int webus_btn_back = 2131493121;
		public static final int webus_btn_cancel = 2131493125;
		public static final int webus_btn_close = 2131493120;
		public static final int webus_btn_confirm = 2131493124;
		public static final int webus_btn_forward = 2131493122;
		public static final int webus_btn_reload = 2131493123;
		public static final int webus_chat_desc1 = 2131493126;
		public static final int webus_chat_desc2 = 2131493127;
		public static final int webus_contact_us = 2131493118;
		public static final int webus_demo = 2131493117;
		public static final int webus_loading = 2131493119;
		public static final int webview_error_desc1 = 2131493128;
		public static final int webview_error_desc2 = 2131493129;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a HelloGallery.
		 * <p>
		 * Includes the following attributes:
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * </tr>
		 * <tr>
		 * <td>{@link #HelloGallery_android_galleryItemBackground
		 * android:galleryItemBackground}</td>
		 * </tr>
		 * </table>
		 * 
		 * @see #HelloGallery_android_galleryItemBackground
		 */
		public static final int[] HelloGallery = { 0x0101004c };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#galleryItemBackground}
		 * attribute's value can be found in the {@link #HelloGallery} array.
		 * 
		 * 
		 * 
		 * @attr android:galleryItemBackground
		 */
		public static final int HelloGallery_android_galleryItemBackground = 0;
	}
}
