package bratania.android.wake_lock_service;

public final class R {
  public static final class attr {
    public static final int res_f869b0ab__display_name = 2130772117;
    public static final int res_f869b0ab__dx = 2130772118;
    public static final int res_f869b0ab__dy = 2130772119;
    public static final int res_f869b0ab__font = 2130772120;
    public static final int res_f869b0ab__font__style = 2130772121;
    public static final int res_f869b0ab__fonts = 2130772122;
    public static final int res_f869b0ab__padding_bottom = 2130772123;
    public static final int res_f869b0ab__padding_left = 2130772124;
    public static final int res_f869b0ab__padding_right = 2130772125;
    public static final int res_f869b0ab__padding_top = 2130772126;
    public static final int res_f869b0ab__uri = 2130772127;
  }
  public static final class bool {
    public static final int res_f869b0ab__apis__10_plus = 2131689474;
    public static final int res_f869b0ab__apis__11_plus = 2131689477;
    public static final int res_f869b0ab__apis__12_plus = 2131689480;
    public static final int res_f869b0ab__apis__13_plus = 2131689483;
    public static final int res_f869b0ab__apis__14_plus = 2131689485;
    public static final int res_f869b0ab__apis__15_plus = 2131689487;
    public static final int res_f869b0ab__apis__16_plus = 2131689491;
    public static final int res_f869b0ab__apis__17_plus = 2131689493;
    public static final int res_f869b0ab__apis__18_plus = 2131689495;
    public static final int res_f869b0ab__apis__19_plus = 2131689497;
    public static final int res_f869b0ab__apis__20_plus = 2131689499;
    public static final int res_f869b0ab__apis__21_plus = 2131689501;
    public static final int res_f869b0ab__apis__22_plus = 2131689503;
    public static final int res_f869b0ab__apis__23_plus = 2131689505;
    public static final int res_f869b0ab__apis__24_plus = 2131689507;
    public static final int res_f869b0ab__apis__25_plus = 2131689509;
    public static final int res_f869b0ab__apis__26_plus = 2131689511;
    public static final int res_f869b0ab__apis__27_plus = 2131689513;
    public static final int res_f869b0ab__apis__28_plus = 2131689515;
    public static final int res_f869b0ab__apis__29_plus = 2131689517;
    public static final int res_f869b0ab__apis__30_plus = 2131689519;
    public static final int res_f869b0ab__apis__4_plus = 2131689521;
    public static final int res_f869b0ab__apis__5_plus = 2131689522;
    public static final int res_f869b0ab__apis__6_plus = 2131689523;
    public static final int res_f869b0ab__apis__7_plus = 2131689524;
    public static final int res_f869b0ab__apis__8_plus = 2131689525;
    public static final int res_f869b0ab__apis__9_plus = 2131689526;
    public static final int res_f869b0ab__apis__less_than_10 = 2131689475;
    public static final int res_f869b0ab__apis__less_than_11 = 2131689478;
    public static final int res_f869b0ab__apis__less_than_12 = 2131689481;
    public static final int res_f869b0ab__apis__less_than_13 = 2131689484;
    public static final int res_f869b0ab__apis__less_than_14 = 2131689486;
    public static final int res_f869b0ab__apis__less_than_15 = 2131689488;
    public static final int res_f869b0ab__apis__less_than_16 = 2131689492;
    public static final int res_f869b0ab__apis__less_than_17 = 2131689494;
    public static final int res_f869b0ab__apis__less_than_18 = 2131689496;
    public static final int res_f869b0ab__apis__less_than_19 = 2131689498;
    public static final int res_f869b0ab__apis__less_than_20 = 2131689500;
    public static final int res_f869b0ab__apis__less_than_21 = 2131689502;
    public static final int res_f869b0ab__apis__less_than_22 = 2131689504;
    public static final int res_f869b0ab__apis__less_than_23 = 2131689506;
    public static final int res_f869b0ab__apis__less_than_24 = 2131689508;
    public static final int res_f869b0ab__apis__less_than_25 = 2131689510;
    public static final int res_f869b0ab__apis__less_than_26 = 2131689512;
    public static final int res_f869b0ab__apis__less_than_27 = 2131689514;
    public static final int res_f869b0ab__apis__less_than_28 = 2131689516;
    public static final int res_f869b0ab__apis__less_than_29 = 2131689518;
    public static final int res_f869b0ab__apis__less_than_30 = 2131689520;
    public static final int res_f869b0ab__apis__less_than_4 = 2131689527;
    public static final int res_f869b0ab__apis__less_than_5 = 2131689528;
    public static final int res_f869b0ab__apis__less_than_6 = 2131689529;
    public static final int res_f869b0ab__apis__less_than_7 = 2131689530;
    public static final int res_f869b0ab__apis__less_than_8 = 2131689531;
    public static final int res_f869b0ab__apis__less_than_9 = 2131689532;
  }
  public static final class dimen {
    public static final int res_f869b0ab__app_widget__margin = 2131492975;
    public static final int res_f869b0ab__app_widget__min_width_1_cell = 2131493189;
    public static final int res_f869b0ab__app_widget__min_width_1p5_cells = 2131493190;
    public static final int res_f869b0ab__app_widget__min_width_2_cells = 2131493191;
    public static final int res_f869b0ab__app_widget__min_width_2p5_cells = 2131493192;
    public static final int res_f869b0ab__app_widget__min_width_3_cells = 2131493193;
    public static final int res_f869b0ab__app_widget__min_width_3p5_cells = 2131493194;
    public static final int res_f869b0ab__app_widget__min_width_4_cells = 2131493195;
    public static final int res_f869b0ab__app_widget__min_width_5_cells = 2131493196;
    public static final int res_f869b0ab__app_widget__min_width_6_cells = 2131493197;
  }
  public static final class id {
    public static final int bold = 2131886131;
    public static final int italic = 2131886132;
    public static final int normal = 2131886129;
  }
  public static final class styleable {
    public static final int[] Res_f869b0ab_Font = {
      2130772117, 2130772118, 2130772119, 2130772121,
      2130772123, 2130772124, 2130772125, 2130772126,
      2130772127
    };
    public static final int Res_f869b0ab_Font_res_f869b0ab__display_name = 0;
    public static final int Res_f869b0ab_Font_res_f869b0ab__dx = 1;
    public static final int Res_f869b0ab_Font_res_f869b0ab__dy = 2;
    public static final int Res_f869b0ab_Font_res_f869b0ab__font__style = 3;
    public static final int Res_f869b0ab_Font_res_f869b0ab__padding_bottom = 4;
    public static final int Res_f869b0ab_Font_res_f869b0ab__padding_left = 5;
    public static final int Res_f869b0ab_Font_res_f869b0ab__padding_right = 6;
    public static final int Res_f869b0ab_Font_res_f869b0ab__padding_top = 7;
    public static final int Res_f869b0ab_Font_res_f869b0ab__uri = 8;
  }
}
