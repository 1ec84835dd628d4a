package com.taptap.sdk.profile.androidx;

/**
 * profile的R文件
 *
 */
public final class R {

	private R() {
	}

	public static final class id{

		public static int adapter = 0x7f09004d;

		public static int adapter_item = 0x7f09004e;

		public static int adapter_recyclerView = 0x7f09004f;

		public static int btn_cancel = 0x7f090078;

		public static int btn_confirm = 0x7f09007a;

		public static int ditem_user_profile_leaderboard_dropdown_icon = 0x7f0900bb;

		public static int item_user_profile_achievement_icon = 0x7f09011c;

		public static int item_user_profile_achievement_label_text = 0x7f09011d;

		public static int item_user_profile_achievement_value_text = 0x7f09011e;

		public static int item_user_profile_follow_btn = 0x7f09011f;

		public static int item_user_profile_game_duration_label = 0x7f090120;

		public static int item_user_profile_game_duration_value = 0x7f090121;

		public static int item_user_profile_header_avatar_container = 0x7f090122;

		public static int item_user_profile_header_avatar_iv = 0x7f090123;

		public static int item_user_profile_header_background = 0x7f090124;

		public static int item_user_profile_header_title_bar = 0x7f090125;

		public static int item_user_profile_header_title_tap_logo = 0x7f090126;

		public static int item_user_profile_header_username = 0x7f090127;

		public static int item_user_profile_leaderboard_rank_name = 0x7f090128;

		public static int item_user_profile_leaderboard_rank_name_container = 0x7f090129;

		public static int item_user_profile_leaderboard_rank_value = 0x7f09012a;

		public static int list_adapter_binding = 0x7f09014a;

		public static int profile_chat_container = 0x7f0901d7;

		public static int profile_fragment_container = 0x7f0901d8;

		public static int profile_invite_container = 0x7f0901d9;

		public static int profile_landscape_close = 0x7f0901da;

		public static int profile_portrait_close = 0x7f0901db;

		public static int profile_unfollow_button = 0x7f0901dc;

		public static int profile_unfollow_container = 0x7f0901dd;

		public static int rcv = 0x7f0901f5;

		public static int user_profile_dialog_container = 0x7f0902ec;

		private id(){}
	}

	public static final class layout{

		public static int dialog_fragment_user_profile = 0x7f0c0039;

		public static int activity_user_profile = 0x7f0c001d;

		public static int item_user_profile_achievement_portrait = 0x7f0c0042;

		public static int item_user_profile_achievement_landscape = 0x7f0c0041;

		public static int item_user_profile_follow_button_portrait = 0x7f0c0044;

		public static int item_user_profile_follow_button_landscape = 0x7f0c0043;

		public static int item_user_profile_game_duration_portrait = 0x7f0c0046;

		public static int item_user_profile_game_duration_landscape = 0x7f0c0045;

		public static int item_user_profile_relation = 0x7f0c004b;

		public static int item_user_profile_header_portrait = 0x7f0c0048;

		public static int item_user_profile_header_landscape = 0x7f0c0047;

		public static int item_user_profile_leaderboard_portrait = 0x7f0c004a;

		public static int item_user_profile_leaderboard_landscape = 0x7f0c0049;

		public static int user_profile_unfollow_dialog = 0x7f0c00b8;

		private layout(){}
	}

	public static final class drawable{

		public static int ic_achievement = 0x7f0700a2;

		public static int ic_achievement_platinum = 0x7f0700a3;

		public static int ic_arrow_dropdown = 0x7f0700a5;

		public static int ic_leaderboard_close = 0x7f0700b2;

		public static int ic_placeholder_avatar = 0x7f0700bb;

		public static int ic_placeholder_user_profile_header = 0x7f0700bc;

		public static int ic_selected = 0x7f0700bf;

		public static int com_taptap_sdk_unfollow_dialog_background = 0x7f07008b;

		public static int com_taptap_sdk_unfollow_dialog_cancal_bg = 0x7f07008c;

		public static int com_taptap_sdk_unfollow_dialog_confirm = 0x7f07008d;

		private drawable(){}
	}

	public static final class style{

		public static int TapSDKTheme_FullScreenTheme = 0x7f1201db;

		public static int TapSDKTheme_ActivityDialogStyle = 0x7f1201da;

		private style(){}
	}
}
