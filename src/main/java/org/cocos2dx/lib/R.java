package org.cocos2dx.lib;

public final class R {
    public static final class drawable {
        public static final int bkgnd=0x7f020000;
        public static final int btn=0x7f020001;
        public static final int ic_launcher=0x7f020046;
    }
    public static final class id {
        public static final int NowPlaying=0x7f090050;
        public static final int PlayerLayout=0x7f09004f;
        public static final int VideoView=0x7f090051;
        public static final int appIcon=0x7f090046;
        public static final int approveCellular=0x7f090022;
        public static final int buttonRow=0x7f090025;
        public static final int cancelButton=0x7f090021;
        public static final int close=0x7f090045;
        public static final int crashHandlerLayout=0x7f090042;
        public static final int crashText=0x7f090043;
        public static final int description=0x7f09004c;
        public static final int downloaderDashboard=0x7f090019;
        public static final int downloaderDashboard1=0x7f09001f;
        public static final int paused_text=0x7f09004d;
        public static final int pauseButton=0x7f090020;
        public static final int progressAsFraction=0x7f09001a;
        public static final int progressAsPercentage=0x7f09001b;
        public static final int progressAverageSpeed=0x7f09001d;
        public static final int progressBar=0x7f09001c;
        public static final int progressTimeRemaining=0x7f09001e;
        public static final int progress_bar=0x7f09004b;
        public static final int progress_bar_frame=0x7f09004a;
        public static final int progress_text=0x7f090047;
        public static final int report=0x7f090044;
        public static final int resumeOverCellular=0x7f090026;
        public static final int statusText=0x7f090018;
        public static final int textPausedParagraph1=0x7f090023;
        public static final int textPausedParagraph2=0x7f090024;
        public static final int time_remaining=0x7f090049;
        public static final int title=0x7f090048;
        public static final int webviewbackbutton=0x7f090053;
        public static final int webviewlinear=0x7f090052;
        public static final int webviewobject=0x7f090054;
        public static final int wifiSettingsButton=0x7f090027;
    }
    public static final class layout {
        public static final int apkxdownloader=0x7f030003;
        public static final int crashhandler=0x7f030013;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030015;
        public static final int videoplayer=0x7f030017;
        public static final int webview = 0x7f030018;
    }
    public static final class string {
        public static final int app_name=0x7f060051;
        public static final int author_email=0x7f060052;
        public static final int close=0x7f06005a;
        public static final int crashed=0x7f060058;
        public static final int crash_preamble=0x7f06005c;
        public static final int crash_subject=0x7f060057;
        public static final int crash_title=0x7f06005b;
        public static final int get_log_failed=0x7f060054;
        public static final int getting_log=0x7f060053;
        public static final int kilobytes_per_second=0x7f060014;
        public static final int notification_download_complete=0x7f060000;
        public static final int notification_download_failed=0x7f060001;
        public static final int report=0x7f060059;
        public static final int starting_email=0x7f060056;
        public static final int state_completed=0x7f060007;
        public static final int state_connecting=0x7f060005;
        public static final int state_downloading=0x7f060006;
        public static final int state_failed=0x7f060013;
        public static final int state_failed_cancelled=0x7f060012;
        public static final int state_failed_fetching_url=0x7f060010;
        public static final int state_failed_sdcard_full=0x7f060011;
        public static final int state_failed_unlicensed=0x7f06000f;
        public static final int state_fetching_url=0x7f060004;
        public static final int state_idle=0x7f060003;
        public static final int state_paused_by_request=0x7f06000a;
        public static final int state_paused_need_cellular_permission=0x7f06000b;
        public static final int state_paused_network_setup_failure=0x7f060009;
        public static final int state_paused_network_unavailable=0x7f060008;
        public static final int state_paused_roaming=0x7f06000d;
        public static final int state_paused_sdcard_unavailable=0x7f06000e;
        public static final int state_paused_wifi_disabled=0x7f06000c;
        public static final int state_unknown=0x7f060002;
        public static final int text_button_cancel=0x7f060066;
        public static final int text_button_cancel_verify=0x7f060067;
        public static final int text_button_pause=0x7f060064;
        public static final int text_button_resume=0x7f060065;
        public static final int text_button_resume_cellular=0x7f06005f;
        public static final int text_button_wifi_settings=0x7f060060;
        public static final int text_paused_cellular=0x7f06005d;
        public static final int text_paused_cellular_2=0x7f06005e;
        public static final int text_validation_complete=0x7f060062;
        public static final int text_validation_failed=0x7f060063;
        public static final int text_verifying_download=0x7f060061;
        public static final int time_remaining=0x7f060015;
        public static final int time_remaining_notification=0x7f060016;
        public static final int unknown_version=0x7f060055;
    }
    public static final class style {
        public static final int ButtonBackground=0x7f070003;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTextShadow=0x7f070001;
        public static final int NotificationTitle=0x7f070002;
        public static final int VideoFullScreen=0x7f07000b;
    }
}
