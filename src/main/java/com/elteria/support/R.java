package com.elteria.support;

public final class R {
	
	public static final class color {
		public static final int colorDarkBackground = 2131099648;
		public static final int colorLightBackground = 2131099649;
		public static final int colorContentBackground = 2131099650;
		public static final int colorDialogButtonLight = 2131099651;
		public static final int colorDialogButtonDark = 2131099652;
		public static final int White = 2131099653;
		public static final int Black = 2131099654;
		public static final int Green = 2131099655;
		public static final int Red = 2131099656;
		public static final int Divider = 2131099657;
		public static final int Hint = 2131099658;
		public static final int Mask = 2131099659;
		public static final int RippleLight = 2131099660;
		public static final int RippleDark = 2131099661;
		public static final int colorPrimary = 2131099662;
		public static final int colorPrimaryDark = 2131099663;
		public static final int colorPrimaryLight = 2131099664;
		public static final int colorSecondary = 2131099665;
		public static final int colorSecondaryDark = 2131099666;
		public static final int transparent = 2131099667;
	}
	
	public static final class dimen {
		public static final int keyline_content = 2131230724;
		public static final int keyline_large_margin = 2131230721;
		public static final int keyline_margin = 2131230720;
		public static final int keyline_small_margin = 2131230722;
		public static final int keyline_tiny_margin = 2131230723;
	}
	
	public static final class drawable {
		public static final int bg_ripple_mask = 2130837563;
		public static final int bg_ripple_mask_dark = 2130837565;
		public static final int ic_launcher = 2130837775;
	}
	
	public static final class id {
		public static final int news_title = 2131493079;
		public static final int dialog_title = 2131493078;
		public static final int dialog_message = 2131493080;
		public static final int dialog_custom_view = 2131493081;
		public static final int dialog_actions = 2131493082;
		public static final int dialog_neutral_btn = 2131493083;
		public static final int dialog_neutral = 2131493084;
		public static final int dialog_negative_btn = 2131493085;
		public static final int dialog_negative = 2131493086;
		public static final int dialog_positive_btn = 2131493087;
		public static final int dialog_positive = 2131493088;
		public static final int scrollView1 = 2131492940;
	}
	
	public static final class layout {
		public static final int fragment_support_alert_dialog_dark = 2130903082;
		public static final int fragment_support_alert_dialog_light = 2130903083;
	}
	
	public static final class string {
		public static final int app_name = 2131165184;
	}
}
