package pl.privozo.lib.videoplayer;

public final class R {
    public static final class array {
        public static final int quality1_array = 2131230721;
        public static final int quality2_array = 2131230722;
        public static final int quality3_array = 2131230723;
        public static final int quality4_array = 2131230724;
        public static final int quality5_array = 2131230725;
        public static final int quality_array_pre = 2131230720;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle = 2130771969;
        public static final int buttonBarStyle = 2130771968;
    }
    public static final class color {
        public static final int black_overlay = 2131099648;
        public static final int white = 2131099649;
    }
    public static final class drawable {
        public static final int audio = 2130837516;
        public static final int bright = 2130837524;
        public static final int btn_audio_off = 2130837525;
        public static final int btn_audio_on = 2130837526;
        public static final int btn_pause = 2130837528;
        public static final int btn_play = 2130837529;
        public static final int empty = 2130837618;
        public static final int ic_launcher = 2130837626;
        public static final int info = 2130837655;
        public static final int rating_12 = 2130837668;
        public static final int rating_16 = 2130837669;
        public static final int rating_18 = 2130837670;
        public static final int rating_all = 2130837671;
        public static final int roundbuffer = 2130837674;
        public static final int roundprogress = 2130837675;
        public static final int spinner_ab_default_holo_dark = 2130837677;
        public static final int timeline = 2130837700;
    }
    public static final class id {
    	public static final int VideoPlayerView = 2131492869;
    	public static final int controlsBar = 2131492891;
    	public static final int audioControll = 2131492871;
        public static final int allView = 2131492868;
        public static final int audioControllValue = 2131492872;
        public static final int brightnessControll = 2131492875;
        public static final int brightnessControllValue = 2131492876;
        public static final int buttonAudio = 2131492901;
        public static final int buttonPausePlay = 2131492892;
        public static final int cue = 2131492898;
        public static final int debug = 2131492887;
        public static final int frameContainer4Controls = 2131492885;
        public static final int infoScheme = 2131492877;
        public static final int loader = 2131492870;
        public static final int overAge = 2131492878;
        public static final int progressContainer = 2131492894;
        public static final int seekControll = 2131492873;
        public static final int seekControllValue = 2131492874;
        public static final int sourceBottomLeft = 2131492881;
        public static final int sourceBottomRight = 2131492882;
        public static final int sourceIcon = 2131492888;
        public static final int sourceTopLeft = 2131492879;
        public static final int sourceTopRight = 2131492880;
        public static final int timeDisplayActual = 2131492893;
        public static final int timeDisplayAll = 2131492900;
        public static final int timeDisplayPipe = 2131492899;
        public static final int timeline = 2131492895;
        public static final int timelineBuffer = 2131492896;
        public static final int timelineProgress = 2131492897;
        public static final int topBar = 2131492886;
        public static final int videoTitle = 2131492890;
        public static final int videoView = 2131492902;
        public static final int adTime = 2131492884;
        public static final int adInfo = 2131492883;
        public static final int spinner = 2131492889;
    }
    public static final class layout {
        public static final int activity_video_container = 2130903041;
        public static final int activity_video_player = 2130903042;
        public static final int dropdown_item = 2130903054;
    }
    public static final class string {
        public static final int app_ad = 2131165186;
        public static final int app_debug = 2131165188;
        public static final int app_name = 2131165185;
        public static final int app_slash = 2131165189;
        public static final int app_time = 2131165187;
        public static final int dialog_button_18ko = 2131165201;
        public static final int dialog_button_18ok = 2131165200;
        public static final int dialog_button_ack = 2131165193;
        public static final int dialog_button_can = 2131165194;
        public static final int dialog_button_cancel = 2131165205;
        public static final int dialog_button_retry = 2131165204;
        public static final int dialog_content_18 = 2131165199;
        public static final int dialog_content_404 = 2131165196;
        public static final int dialog_content_conerror = 2131165197;
        public static final int dialog_content_failure = 2131165203;
        public static final int dialog_content_gsm = 2131165192;
        public static final int dialog_title_confirm = 2131165198;
        public static final int dialog_title_error = 2131165195;
        public static final int dialog_title_error_oc = 2131165202;
        public static final int dialog_title_warning = 2131165191;
        public static final int quality_select = 2131165190;
        public static final int screen_type = 2131165184;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int ButtonBar = 2131296259;
        public static final int ButtonBarButton = 2131296260;
        public static final int FullscreenActionBarStyle = 2131296261;
        public static final int FullscreenTheme = 2131296258;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
}
