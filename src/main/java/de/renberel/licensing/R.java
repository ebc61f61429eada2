package de.renberel.licensing;

public final class R {
	public static final class layout {
		public static final int authenticate = 0x7f03003d;
	}
	
	public static final class string {
		public static final int login_button_cancel = 0x7f0e02e2;
		public static final int login_button_login = 0x7f0e02e3;
		public static final int login_dialog_intro = 0x7f0e02e5;
		public static final int login_dialog_title = 0x7f0e02e8;
		public static final int login_dialog_emailAddress = 0x7f0e02e4;
		public static final int login_dialog_password = 0x7f0e02e6;
		public static final int login_dialog_remember = 0x7f0e02e7;
	}
	
	public static final class id {
		public static final int checkBoxRemember = 0x7f0b00f0;
		public static final int editEmailAddress = 0x7f0b00ee;
		public static final int editPassword = 0x7f0b00ef;
	}
}
