package com.caldarel.youmy;

public final class R {

  public static final class anim {
    public static final int fade_in = 0x7f010000;
    public static final int fade_out = 0x7f010001;
    public static final int slide_in = 0x7f010002;
  }

  public static final class color {
    public static final int accent = 0x7f020000;
    public static final int accent_soft = 0x7f020001;
    public static final int bg = 0x7f020002;
    public static final int brand = 0x7f020003;
    public static final int brand_dark = 0x7f020004;
    public static final int brand_soft = 0x7f020005;
    public static final int card = 0x7f020006;
    public static final int danger = 0x7f020007;
    public static final int icon_bg = 0x7f020008;
    public static final int ink = 0x7f020009;
    public static final int line = 0x7f02000a;
    public static final int muted = 0x7f02000b;
    public static final int success = 0x7f02000c;
  }

  public static final class drawable {
    public static final int geo_chevron = 0x7f030000;
    public static final int geo_chevron_light = 0x7f030001;
    public static final int geo_dots_dark = 0x7f030002;
    public static final int geo_dots_light = 0x7f030003;
    public static final int geo_lattice_gold = 0x7f030004;
    public static final int geo_lattice_teal = 0x7f030005;
    public static final int geo_stripes_dark = 0x7f030006;
    public static final int geo_stripes_light = 0x7f030007;
    public static final int grad_blush = 0x7f030008;
    public static final int grad_forest = 0x7f030009;
    public static final int grad_ice = 0x7f03000a;
    public static final int grad_mintlight = 0x7f03000b;
    public static final int grad_ocean = 0x7f03000c;
    public static final int grad_plum = 0x7f03000d;
    public static final int grad_sand = 0x7f03000e;
    public static final int grad_sunset = 0x7f03000f;
    public static final int ic_brand_mark = 0x7f030010;
    public static final int ic_stat_youmy = 0x7f030011;
    public static final int mesh_cool = 0x7f030012;
    public static final int mesh_light = 0x7f030013;
    public static final int mesh_teal = 0x7f030014;
    public static final int mesh_warm = 0x7f030015;
    public static final int scene_aurora2 = 0x7f030016;
    public static final int scene_dunes2 = 0x7f030017;
    public static final int scene_horizon = 0x7f030018;
    public static final int scene_stars2 = 0x7f030019;
    public static final int tex_charcoal = 0x7f03001a;
    public static final int tex_linen = 0x7f03001b;
    public static final int tex_paper = 0x7f03001c;
    public static final int tex_slate = 0x7f03001d;
    public static final int wall_arabesque = 0x7f03001e;
    public static final int wall_aurora = 0x7f03001f;
    public static final int wall_dunes = 0x7f030020;
    public static final int wall_mint = 0x7f030021;
    public static final int wall_mist = 0x7f030022;
    public static final int wall_night = 0x7f030023;
    public static final int widget_bg = 0x7f030024;
    public static final int widget_pill = 0x7f030025;
  }

  public static final class id {
    public static final int w1 = 0x7f040000;
    public static final int w2 = 0x7f040001;
    public static final int w3 = 0x7f040002;
    public static final int widget_add = 0x7f040003;
    public static final int widget_count = 0x7f040004;
    public static final int widget_next = 0x7f040005;
    public static final int widget_root = 0x7f040006;
    public static final int widget_title = 0x7f040007;
  }

  public static final class layout {
    public static final int widget_medium = 0x7f050000;
    public static final int widget_small = 0x7f050001;
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f060000;
    public static final int ic_launcher_fg = 0x7f060001;
    public static final int ic_launcher_round = 0x7f060002;
  }

  public static final class raw {
    public static final int alert_01 = 0x7f070000;
    public static final int alert_02 = 0x7f070001;
    public static final int alert_03 = 0x7f070002;
    public static final int alert_04 = 0x7f070003;
    public static final int alert_05 = 0x7f070004;
    public static final int alert_06 = 0x7f070005;
    public static final int alert_07 = 0x7f070006;
    public static final int alert_08 = 0x7f070007;
    public static final int alert_09 = 0x7f070008;
    public static final int alert_10 = 0x7f070009;
    public static final int alert_11 = 0x7f07000a;
    public static final int alert_12 = 0x7f07000b;
    public static final int alert_13 = 0x7f07000c;
    public static final int alert_14 = 0x7f07000d;
    public static final int alert_15 = 0x7f07000e;
    public static final int amb_cafe = 0x7f07000f;
    public static final int amb_forest = 0x7f070010;
    public static final int amb_noise = 0x7f070011;
    public static final int amb_rain = 0x7f070012;
    public static final int amb_waves = 0x7f070013;
    public static final int snd_achieve = 0x7f070014;
    public static final int snd_done = 0x7f070015;
    public static final int snd_notify = 0x7f070016;
    public static final int snd_tap = 0x7f070017;
  }

  public static final class string {
    public static final int app_name = 0x7f080000;
    public static final int backup_title = 0x7f080001;
    public static final int budgets_title = 0x7f080002;
    public static final int clock_title = 0x7f080003;
    public static final int content_title = 0x7f080004;
    public static final int crash_title = 0x7f080005;
    public static final int debts_title = 0x7f080006;
    public static final int focus_title = 0x7f080007;
    public static final int goals_title = 0x7f080008;
    public static final int habits_title = 0x7f080009;
    public static final int lock_title = 0x7f08000a;
    public static final int organize_title = 0x7f08000b;
    public static final int prayers_title = 0x7f08000c;
    public static final int qr_title = 0x7f08000d;
    public static final int scan_title = 0x7f08000e;
    public static final int settings_title = 0x7f08000f;
    public static final int shop_title = 0x7f080010;
    public static final int starters_title = 0x7f080011;
    public static final int tools_title = 0x7f080012;
    public static final int weekly_title = 0x7f080013;
    public static final int widget_desc = 0x7f080014;
  }

  public static final class style {
    public static final int AppTheme = 0x7f090000;
    public static final int SheetTheme = 0x7f090001;
  }

  public static final class xml {
    public static final int file_paths = 0x7f0a0000;
    public static final int widget_info = 0x7f0a0001;
    public static final int widget_info_medium = 0x7f0a0002;
  }
}
