package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f040077;

    public static final int cardCornerRadius = 0x7f040078;

    public static final int cardElevation = 0x7f040079;

    public static final int cardMaxElevation = 0x7f04007b;

    public static final int cardPreventCornerOverlap = 0x7f04007c;

    public static final int cardUseCompatPadding = 0x7f04007d;

    public static final int cardViewStyle = 0x7f04007e;

    public static final int contentPadding = 0x7f0400cb;

    public static final int contentPaddingBottom = 0x7f0400cc;

    public static final int contentPaddingLeft = 0x7f0400cd;

    public static final int contentPaddingRight = 0x7f0400ce;

    public static final int contentPaddingTop = 0x7f0400cf;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f06002b;

    public static final int cardview_light_background = 0x7f06002c;

    public static final int cardview_shadow_end_color = 0x7f06002d;

    public static final int cardview_shadow_start_color = 0x7f06002e;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f070050;

    public static final int cardview_default_elevation = 0x7f070051;

    public static final int cardview_default_radius = 0x7f070052;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f120010;

    public static final int CardView = 0x7f1200dc;

    public static final int CardView_Dark = 0x7f1200dd;

    public static final int CardView_Light = 0x7f1200de;

    private style() {}
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    public static final int[] CardView = new int[] {
      16843071,
      16843072,
      0x7f040077,
      0x7f040078,
      0x7f040079,
      0x7f04007b,
      0x7f04007c,
      0x7f04007d,
      0x7f0400cb,
      0x7f0400cc,
      0x7f0400cd,
      0x7f0400ce,
      0x7f0400cf
    };

    private styleable() {}
  }
}
