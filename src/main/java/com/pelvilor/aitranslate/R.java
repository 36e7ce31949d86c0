package com.pelvilor.aitranslate;

/**
 * Helper class that has references for all resources.
 */
public final class R {
     private R() {}


    public static final class color {
        
        private color() {}

        public static int adstext = 0x7f05001b;
        public static int black = 0x7f050022;
        public static int black1 = 0x7f050023;
        public static int blackads = 0x7f050024;
        public static int blue = 0x7f050025;
        public static int colorAccent = 0x7f05002e;
        public static int colorPrimary = 0x7f05002f;
        public static int colorPrimaryDark = 0x7f050030;
        public static int coloracent = 0x7f050031;
        public static int colorlight = 0x7f050032;
        public static int colorlightdark = 0x7f050033;
        public static int primarymain = 0x7f05005f;
        public static int purple_200 = 0x7f050060;
        public static int purple_500 = 0x7f050061;
        public static int purple_700 = 0x7f050062;
        public static int shimmer_color = 0x7f050069;
        public static int teal_200 = 0x7f050070;
        public static int teal_700 = 0x7f050071;
        public static int white = 0x7f050076;
    }

    public static final class dimen {
        
        private dimen() {}

        public static int _10sdp = 0x7f060000;
        public static int _12sdp = 0x7f060001;
        public static int _14sdp = 0x7f060002;
        public static int _18sdp = 0x7f060003;
        public static int _20sdp = 0x7f060004;
        public static int _50sdp = 0x7f060005;
        public static int _5sdp = 0x7f060006;
        public static int _70sdp = 0x7f060007;
        public static int _80sdp = 0x7f060008;
        public static int _8sdp = 0x7f060009;
        public static int _90sdp = 0x7f06000a;
    }

    public static final class drawable {
        
        private drawable() {}

        public static int back = 0x7f070057;
        public static int back_press = 0x7f070058;
        public static int camera_press = 0x7f070061;
        public static int camera_unpress = 0x7f070062;
        public static int clear = 0x7f070065;
        public static int clear_press = 0x7f070066;
        public static int click_button = 0x7f070067;
        public static int click_button_press = 0x7f070068;
        public static int convert = 0x7f07007c;
        public static int copy = 0x7f07007d;
        public static int copy_press = 0x7f07007e;
        public static int edit = 0x7f07007f;
        public static int edit_press = 0x7f070080;
        public static int effect_back_button_language = 0x7f070081;
        public static int effect_camera_main = 0x7f070082;
        public static int effect_clear = 0x7f070083;
        public static int effect_click_camera = 0x7f070084;
        public static int effect_close_gallery = 0x7f070085;
        public static int effect_copy = 0x7f070086;
        public static int effect_edit = 0x7f070087;
        public static int effect_flash_camera = 0x7f070088;
        public static int effect_folder_gallery = 0x7f070089;
        public static int effect_gallery_camera = 0x7f07008a;
        public static int effect_paste = 0x7f07008b;
        public static int effect_sound = 0x7f07008c;
        public static int effect_translate_text = 0x7f07008d;
        public static int effect_voice_text = 0x7f07008e;
        public static int fav_press = 0x7f07008f;
        public static int fav_unpress = 0x7f070090;
        public static int flash = 0x7f070091;
        public static int flash_press = 0x7f070092;
        public static int flsh_off = 0x7f070093;
        public static int flsh_off_press = 0x7f070094;
        public static int folder_press = 0x7f070095;
        public static int folder_unpress = 0x7f070096;
        public static int footer_bg = 0x7f070097;
        public static int galley = 0x7f070098;
        public static int galley_press = 0x7f070099;
        public static int gallry_close = 0x7f07009a;
        public static int gallry_close_press = 0x7f07009b;
        public static int header_bg = 0x7f07009e;
        public static int ic_empty_star = 0x7f07009f;
        public static int ic_filled_star = 0x7f0700a0;
        public static int ic_half_star = 0x7f0700a1;
        public static int ic_launcher_background = 0x7f0700a2;
        public static int ic_launcher_foreground = 0x7f0700a3;
        public static int ic_unfill_fav = 0x7f0700a4;
        public static int iclose = 0x7f0700a5;
        public static int lan_convert_bg = 0x7f0700a6;
        public static int lan_fav_bg = 0x7f0700a7;
        public static int layout_bg = 0x7f0700a8;
        public static int main_bg = 0x7f0700a9;
        public static int paste = 0x7f0700b6;
        public static int paste_press = 0x7f0700b7;
        public static int ratebox = 0x7f0700b8;
        public static int roundcornerapp = 0x7f0700b9;
        public static int rounded_rectangle = 0x7f0700ba;
        public static int sound = 0x7f0700bb;
        public static int sound_press = 0x7f0700bc;
        public static int text_tras_bg = 0x7f0700c0;
        public static int text_voice = 0x7f0700c1;
        public static int text_voice_press = 0x7f0700c2;
        public static int translate_bg = 0x7f0700c5;
        public static int translate_bg_press = 0x7f0700c6;
    }

    public static final class id {
        
        private id() {}

        public static int appTitle = 0x7f080050;
        public static int auto_icon = 0x7f080058;
        public static int auto_text = 0x7f080059;
        public static int camera_icon = 0x7f08006b;
        public static int camera_view = 0x7f08006c;
        public static int click = 0x7f080076;
        public static int constraint_bottom = 0x7f08007d;
        public static int constraint_lang = 0x7f08007e;
        public static int constraint_main = 0x7f08007f;
        public static int constraint_text = 0x7f080080;
        public static int constraint_text_2 = 0x7f080081;
        public static int constraint_topbar = 0x7f080082;
        public static int dialog_rating_button_feedback_submit = 0x7f080095;
        public static int dialog_rating_button_negative = 0x7f080096;
        public static int dialog_rating_buttons = 0x7f080097;
        public static int dialog_rating_feedback = 0x7f080098;
        public static int dialog_rating_feedback_buttons = 0x7f080099;
        public static int dialog_rating_feedback_title = 0x7f08009a;
        public static int dialog_rating_icon = 0x7f08009b;
        public static int dialog_rating_rating_bar = 0x7f08009c;
        public static int dialog_rating_title = 0x7f08009d;
        public static int dialogexit = 0x7f08009e;
        public static int ebottom = 0x7f0800b5;
        public static int edt_input = 0x7f0800b7;
        public static int edt_input_2 = 0x7f0800b8;
        public static int flash = 0x7f0800bf;
        public static int gallery = 0x7f0800c8;
        public static int icon_buttons = 0x7f0800db;
        public static int img_auto_icon = 0x7f0800e2;
        public static int img_back = 0x7f0800e3;
        public static int img_camera = 0x7f0800e4;
        public static int img_camera_icon = 0x7f0800e5;
        public static int img_camera_inner = 0x7f0800e6;
        public static int img_clear = 0x7f0800e7;
        public static int img_clear_inner = 0x7f0800e8;
        public static int img_close = 0x7f0800e9;
        public static int img_copy = 0x7f0800ea;
        public static int img_copy_2 = 0x7f0800eb;
        public static int img_copy_inner = 0x7f0800ec;
        public static int img_copy_input = 0x7f0800ed;
        public static int img_copy_input_inner = 0x7f0800ee;
        public static int img_done = 0x7f0800ef;
        public static int img_paste = 0x7f0800f0;
        public static int img_paste_inner = 0x7f0800f1;
        public static int img_photo = 0x7f0800f2;
        public static int img_prev = 0x7f0800f3;
        public static int img_speak = 0x7f0800f4;
        public static int img_speak_inner = 0x7f0800f5;
        public static int img_sweep = 0x7f0800f6;
        public static int img_sweep_inner = 0x7f0800f7;
        public static int img_voice = 0x7f0800f8;
        public static int img_voice_icon = 0x7f0800f9;
        public static int img_voice_inner = 0x7f0800fa;
        public static int languageList = 0x7f080107;
        public static int languageTitle = 0x7f080108;
        public static int language_list_layout = 0x7f080109;
        public static int language_list_layout_inner = 0x7f08010a;
        public static int loading_container = 0x7f080114;
        public static int main_view = 0x7f080115;
        public static int no = 0x7f080120;
        public static int rate = 0x7f08013a;
        public static int rate_outside = 0x7f08013b;
        public static int rate_view = 0x7f08013c;
        public static int ratingDialog = 0x7f08013d;
        public static int recycler_view = 0x7f080140;
        public static int textView = 0x7f08018c;
        public static int text_change = 0x7f08018d;
        public static int text_first_lan = 0x7f08018e;
        public static int text_name = 0x7f08018f;
        public static int text_number = 0x7f080190;
        public static int text_second_lan = 0x7f080191;
        public static int text_title = 0x7f080192;
        public static int text_translate = 0x7f080193;
        public static int translateLoading = 0x7f0801a0;
        public static int upper_block = 0x7f0801a5;
        public static int voice_icon = 0x7f0801b0;
        public static int yes = 0x7f0801ba;
    }

    public static final class layout {
        
        private layout() {}

        public static int activity_camera = 0x7f0b001c;
        public static int activity_gallery = 0x7f0b001d;
        public static int activity_gallery_list = 0x7f0b001e;
        public static int activity_main = 0x7f0b001f;
        public static int activity_rate = 0x7f0b0020;
        public static int activity_select = 0x7f0b0021;
        public static int gallery_layout = 0x7f0b0027;
        public static int gallery_list_layout = 0x7f0b0028;
        public static int listview = 0x7f0b0029;
        public static int popup_exit_dialog = 0x7f0b0030;
        public static int popup_rate_dialog = 0x7f0b0031;
    }

    public static final class mipmap {
        
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        
        private string() {}

        public static int Auto_Button_Text = 0x7f0d0000;
        public static int Camera_Button_Text = 0x7f0d0001;
        public static int Enter_Text = 0x7f0d0002;
        public static int Manual_Button_Text = 0x7f0d0003;
        public static int Translate_Button_Text = 0x7f0d0004;
        public static int Voice_Button_Text = 0x7f0d0005;
        public static int app_name = 0x7f0d0022;
        public static int developers_email = 0x7f0d0051;
    }

    public static final class style {
        
        private style() {}

        public static int AppTheme = 0x7f0e0005;
        public static int DialogTheme = 0x7f0e00a2;
        public static int Theme_MyApplication = 0x7f0e010f;
        public static int Theme_Transparent = 0x7f0e0110;
    }

    public static final class xml {
        
        private xml() {}

        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
    }
}
