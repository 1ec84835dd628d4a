package com.taptap.sdk.profile;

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
		public static int list_adapter_binding = 0x7f09014a;

		private id(){}
	}

	public static final class drawable{
		public static int icon_user_profile_relation_chat = 0x7f0700c4;
		public static int icon_user_profile_relation_followed = 0x7f0700c5;
		public static int icon_user_profile_relation_game = 0x7f0700c6;
		public static int bg_user_profile = 0x7f07007e;
		public static int profile_tap_logo = 0x7f070116;
		public static int ic_achievement = 0x7f0700a2;

		private drawable(){}
	}

	public static final class dimen{

		public static int tap_web_progress_height = 0x7f0603ff;

		private dimen(){}
	}
}
