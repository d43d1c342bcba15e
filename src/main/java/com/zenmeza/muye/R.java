package com.zenmeza.muye;

public final class R {
    private R() { }

    public static final class color {
        private color() { }
        public static int colorPrimary = 0x7f060031;
        public static int iconBackground = 0x7f060079;
        public static int splashscreen_background = 0x7f0603c4;
    }

    public static final class drawable {
        private drawable() { }
        public static int assets_dishes_bing_durian = 0x7f080077;
        public static int assets_dishes_bing_pineapple = 0x7f080078;
        public static int assets_dishes_bing_plain = 0x7f080079;
        public static int assets_dishes_bone_marrow = 0x7f08007a;
        public static int assets_dishes_burger_classic = 0x7f08007b;
        public static int assets_dishes_burger_lamb = 0x7f08007c;
        public static int assets_dishes_burger_naipi = 0x7f08007d;
        public static int assets_dishes_chuanr = 0x7f08007e;
        public static int assets_dishes_guotiao = 0x7f08007f;
        public static int assets_dishes_lamb_rib = 0x7f080080;
        public static int assets_dishes_milk_hot = 0x7f080081;
        public static int assets_dishes_milk_ice = 0x7f080082;
        public static int assets_dishes_milk_tea = 0x7f080083;
        public static int assets_dishes_salad = 0x7f080084;
        public static int assets_icon = 0x7f080085;
        public static int assets_papergrain = 0x7f080086;
        public static int assets_xiaoluoface_blink = 0x7f080087;
        public static int assets_xiaoluoface_happy = 0x7f080088;
        public static int assets_xiaoluoface_idle = 0x7f080089;
        public static int assets_xiaoluoface_layers_body = 0x7f08008a;
        public static int assets_xiaoluoface_layers_head_blink = 0x7f08008b;
        public static int assets_xiaoluoface_layers_head_happy = 0x7f08008c;
        public static int assets_xiaoluoface_layers_head_idle = 0x7f08008d;
        public static int assets_xiaoluoface_layers_head_listen = 0x7f08008e;
        public static int assets_xiaoluoface_layers_head_ouch = 0x7f08008f;
        public static int assets_xiaoluoface_layers_head_shy = 0x7f080090;
        public static int assets_xiaoluoface_layers_head_talk_closed = 0x7f080091;
        public static int assets_xiaoluoface_layers_head_talk_half = 0x7f080092;
        public static int assets_xiaoluoface_layers_head_talk_open = 0x7f080093;
        public static int assets_xiaoluoface_layers_head_think = 0x7f080094;
        public static int assets_xiaoluoface_layers_neck = 0x7f080095;
        public static int assets_xiaoluoface_listen = 0x7f080096;
        public static int assets_xiaoluoface_live_blink = 0x7f080097;
        public static int assets_xiaoluoface_live_happy = 0x7f080098;
        public static int assets_xiaoluoface_live_idle = 0x7f080099;
        public static int assets_xiaoluoface_live_listen = 0x7f08009a;
        public static int assets_xiaoluoface_live_ouch = 0x7f08009b;
        public static int assets_xiaoluoface_live_shy = 0x7f08009c;
        public static int assets_xiaoluoface_live_talk_closed = 0x7f08009d;
        public static int assets_xiaoluoface_live_talk_half = 0x7f08009e;
        public static int assets_xiaoluoface_live_talk_open = 0x7f08009f;
        public static int assets_xiaoluoface_live_think = 0x7f0800a0;
        public static int assets_xiaoluoface_ouch = 0x7f0800a1;
        public static int assets_xiaoluoface_shy = 0x7f0800a2;
        public static int assets_xiaoluoface_talk_closed = 0x7f0800a3;
        public static int assets_xiaoluoface_talk_half = 0x7f0800a4;
        public static int assets_xiaoluoface_talk_open = 0x7f0800a5;
        public static int assets_xiaoluoface_think = 0x7f0800a6;
        public static int assets_xiaoluohead = 0x7f0800a7;
        public static int assets_xiaoluohero = 0x7f0800a8;
        public static int ic_launcher_background = 0x7f08012d;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0801c3;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0801c4;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0801c5;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0801c6;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0801c7;
        public static int rn_edit_text_material = 0x7f0801d9;
        public static int splashscreen_logo = 0x7f0801e1;
    }

    public static final class integer {
        private integer() { }
        public static int react_native_dev_server_port = 0x7f0b0048;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_background = 0x7f100001;
        public static int ic_launcher_foreground = 0x7f100002;
        public static int ic_launcher_monochrome = 0x7f100003;
        public static int ic_launcher_round = 0x7f100004;
    }

    public static final class raw {
        private raw() { }
        public static int assets_bgmnight = 0x7f120000;
        public static int assets_connect = 0x7f120001;
        public static int assets_fonts_longcangregular = 0x7f120002;
        public static int assets_fonts_lxgwwenkairegular = 0x7f120003;
        public static int assets_ring = 0x7f120004;
        public static int assets_voicexiaoluo1 = 0x7f120005;
        public static int assets_voicexiaoluo1girl = 0x7f120006;
        public static int assets_voicexiaoluo2 = 0x7f120007;
        public static int assets_voicexiaoluo2girl = 0x7f120008;
        public static int assets_xiaoluoface_clips_dance_zouma = 0x7f120009;
        public static int assets_xiaoluoface_clips_earflick = 0x7f12000a;
        public static int assets_xiaoluoface_clips_first_dance = 0x7f12000b;
        public static int assets_xiaoluoface_clips_giggle = 0x7f12000c;
        public static int assets_xiaoluoface_clips_happy = 0x7f12000d;
        public static int assets_xiaoluoface_clips_idle = 0x7f12000e;
        public static int assets_xiaoluoface_clips_lick = 0x7f12000f;
        public static int assets_xiaoluoface_clips_listen = 0x7f120010;
        public static int assets_xiaoluoface_clips_lookaround = 0x7f120011;
        public static int assets_xiaoluoface_clips_ouch = 0x7f120012;
        public static int assets_xiaoluoface_clips_shake = 0x7f120013;
        public static int assets_xiaoluoface_clips_shy = 0x7f120014;
        public static int assets_xiaoluoface_clips_splash = 0x7f120015;
        public static int assets_xiaoluoface_clips_squint = 0x7f120016;
        public static int assets_xiaoluoface_clips_stomp = 0x7f120017;
        public static int assets_xiaoluoface_clips_talk = 0x7f120018;
        public static int assets_xiaoluoface_clips_think = 0x7f120019;
        public static int assets_xiaoluoface_clips_yawn = 0x7f12001a;
        public static int assets_xiaoluovoice_v000 = 0x7f12001b;
        public static int assets_xiaoluovoice_v001 = 0x7f12001c;
        public static int assets_xiaoluovoice_v002 = 0x7f12001d;
        public static int assets_xiaoluovoice_v003 = 0x7f12001e;
        public static int assets_xiaoluovoice_v004 = 0x7f12001f;
        public static int assets_xiaoluovoice_v005 = 0x7f120020;
        public static int assets_xiaoluovoice_v006 = 0x7f120021;
        public static int assets_xiaoluovoice_v007 = 0x7f120022;
        public static int assets_xiaoluovoice_v008 = 0x7f120023;
        public static int assets_xiaoluovoice_v009 = 0x7f120024;
        public static int assets_xiaoluovoice_v010 = 0x7f120025;
        public static int assets_xiaoluovoice_v011 = 0x7f120026;
        public static int assets_xiaoluovoice_v012 = 0x7f120027;
        public static int assets_xiaoluovoice_v013 = 0x7f120028;
        public static int assets_xiaoluovoice_v014 = 0x7f120029;
        public static int assets_xiaoluovoice_v015 = 0x7f12002a;
        public static int assets_xiaoluovoice_v016 = 0x7f12002b;
        public static int assets_xiaoluovoice_v017 = 0x7f12002c;
        public static int assets_xiaoluovoice_v018 = 0x7f12002d;
        public static int assets_xiaoluovoice_v019 = 0x7f12002e;
        public static int assets_xiaoluovoice_v020 = 0x7f12002f;
        public static int assets_xiaoluovoice_v021 = 0x7f120030;
        public static int assets_xiaoluovoice_v022 = 0x7f120031;
        public static int assets_xiaoluovoice_v023 = 0x7f120032;
        public static int assets_xiaoluovoice_v024 = 0x7f120033;
        public static int assets_xiaoluovoice_v025 = 0x7f120034;
        public static int assets_xiaoluovoice_v026 = 0x7f120035;
        public static int assets_xiaoluovoice_v027 = 0x7f120036;
        public static int assets_xiaoluovoice_v028 = 0x7f120037;
        public static int assets_xiaoluovoice_v029 = 0x7f120038;
        public static int assets_xiaoluovoice_v030 = 0x7f120039;
        public static int assets_xiaoluovoice_v031 = 0x7f12003a;
        public static int assets_xiaoluovoice_v032 = 0x7f12003b;
        public static int assets_xiaoluovoice_v033 = 0x7f12003c;
        public static int assets_xiaoluovoice_v034 = 0x7f12003d;
        public static int assets_xiaoluovoice_v035 = 0x7f12003e;
        public static int assets_xiaoluovoice_v036 = 0x7f12003f;
        public static int assets_xiaoluovoice_v037 = 0x7f120040;
        public static int assets_xiaoluovoice_v038 = 0x7f120041;
        public static int assets_xiaoluovoice_v039 = 0x7f120042;
        public static int assets_xiaoluovoice_v040 = 0x7f120043;
        public static int assets_xiaoluovoice_v041 = 0x7f120044;
        public static int assets_xiaoluovoice_v042 = 0x7f120045;
        public static int assets_xiaoluovoice_v043 = 0x7f120046;
        public static int assets_xiaoluovoicegirl_g000 = 0x7f120047;
        public static int assets_xiaoluovoicegirl_g001 = 0x7f120048;
        public static int assets_xiaoluovoicegirl_g002 = 0x7f120049;
        public static int assets_xiaoluovoicegirl_g003 = 0x7f12004a;
        public static int assets_xiaoluovoicegirl_g004 = 0x7f12004b;
        public static int assets_xiaoluovoicegirl_g005 = 0x7f12004c;
        public static int assets_xiaoluovoicegirl_g006 = 0x7f12004d;
        public static int assets_xiaoluovoicegirl_g007 = 0x7f12004e;
        public static int assets_xiaoluovoicegirl_g008 = 0x7f12004f;
        public static int assets_xiaoluovoicegirl_g009 = 0x7f120050;
        public static int assets_xiaoluovoicegirl_g010 = 0x7f120051;
        public static int assets_xiaoluovoicegirl_g011 = 0x7f120052;
        public static int assets_xiaoluovoicegirl_g012 = 0x7f120053;
        public static int assets_xiaoluovoicegirl_g013 = 0x7f120054;
        public static int assets_xiaoluovoicegirl_g014 = 0x7f120055;
        public static int assets_xiaoluovoicegirl_g015 = 0x7f120056;
        public static int assets_xiaoluovoicegirl_g016 = 0x7f120057;
        public static int assets_xiaoluovoicegirl_g017 = 0x7f120058;
        public static int assets_xiaoluovoicegirl_g018 = 0x7f120059;
        public static int assets_xiaoluovoicegirl_g019 = 0x7f12005a;
        public static int assets_xiaoluovoicegirl_g020 = 0x7f12005b;
        public static int assets_xiaoluovoicegirl_g021 = 0x7f12005c;
        public static int assets_xiaoluovoicegirl_g022 = 0x7f12005d;
        public static int assets_xiaoluovoicegirl_g023 = 0x7f12005e;
        public static int assets_xiaoluovoicegirl_g024 = 0x7f12005f;
        public static int assets_xiaoluovoicegirl_g025 = 0x7f120060;
        public static int assets_xiaoluovoicegirl_g026 = 0x7f120061;
        public static int assets_xiaoluovoicegirl_g027 = 0x7f120062;
        public static int assets_xiaoluovoicegirl_g028 = 0x7f120063;
        public static int assets_xiaoluovoicegirl_g029 = 0x7f120064;
        public static int assets_xiaoluovoicegirl_g030 = 0x7f120065;
        public static int assets_xiaoluovoicegirl_g031 = 0x7f120066;
        public static int assets_xiaoluovoicegirl_g032 = 0x7f120067;
        public static int assets_xiaoluovoicegirl_g033 = 0x7f120068;
        public static int assets_xiaoluovoicegirl_g034 = 0x7f120069;
        public static int assets_xiaoluovoicegirl_g035 = 0x7f12006a;
        public static int assets_xiaoluovoicegirl_g036 = 0x7f12006b;
        public static int assets_xiaoluovoicegirl_g037 = 0x7f12006c;
        public static int assets_xiaoluovoicegirl_g038 = 0x7f12006d;
        public static int assets_xiaoluovoicegirl_g039 = 0x7f12006e;
        public static int assets_xiaoluovoicegirl_g040 = 0x7f12006f;
        public static int assets_xiaoluovoicegirl_g041 = 0x7f120070;
        public static int assets_xiaoluovoicegirl_g042 = 0x7f120071;
        public static int assets_xiaoluovoicegirl_g043 = 0x7f120072;
        public static int keep = 0x7f120074;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120075;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120076;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120077;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120078;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120079;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f12007a;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f12007b;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f12007c;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f12007d;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f12007e;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f12007f;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f120080;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f120081;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f120082;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f120083;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f120084;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120085;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120086;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120087;
    }

    public static final class string {
        private string() { }
        public static int app_name = 0x7f13001d;
        public static int react_native_dev_server_ip = 0x7f130142;
    }

    public static final class style {
        private style() { }
        public static int AppTheme = 0x7f14000d;
        public static int Theme_App_SplashScreen = 0x7f140280;
    }
}
