/*
 * Maps getter calls to int constants. Each of the twelve getXxxIds overrides builds a new instance
 * of a matching inner holder. Every holder except the empty AttrIds overrides getters, and each
 * getter returns one constant from R.dimen, R.array, R.color, R.drawable, R.layout, R.menu, R.raw,
 * R.string, R.style, R.id or R.xml. Callers fetch a holder, then read single values from it;
 * nothing is cached, counted or shared between calls. Some getters return -1 instead, and two
 * return platform constants from android.R. The holders are inner classes, so each keeps a
 * reference to the AppResourceIds that built it.
 */
package app.call.resources;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.CallServiceApi;

/**
 * Declares no fields and no explicit constructor, so only the default no-argument constructor
 * builds it. Every holder's outer reference therefore points at an object with no state of its
 * own, and building any number of holders from one instance changes nothing.
 */
public class AppResourceIds extends CallServiceApi {

  /**
   * Builds a new AttrIds on every call. AttrIds adds nothing to EmptyHolder, so whatever a caller
   * reads from it is EmptyHolder's behaviour as written there, not anything chosen in this file.
   */
  @Override
  public AttrIds getAttrIds() {
    return new AppResourceIds.AttrIds();
  }

  /**
   * The unqualified new ArrayIds() here and the qualified new AppResourceIds.X() forms in other
   * factories name the same kind of inner class, and both bind the new holder to this. The two
   * spellings can be swapped without any change in behaviour.
   */
  @Override
  public ArrayIds getArrayIds() {
    return new ArrayIds();
  }

  /**
   * Allocates a fresh ColorIds per call. Its getters are stateless and return the same constant
   * each time, so a caller that reads many colors can keep one holder instead of calling this
   * factory again for each read.
   */
  @Override
  public ColorIds getColorIds() {
    return new ColorIds();
  }

  /**
   * The returned holder overrides only the two common_list dimension getters. Any other dimension
   * getter a caller invokes on it runs the version inherited from CallOptions, which this file
   * does not replace.
   */
  @Override
  public DimenIds getDimenIds() {
    return new DimenIds();
  }

  /**
   * This holder mixes three kinds of result: app constants from R.drawable, two platform constants
   * from android.R.drawable, and the -1 sentinel. A caller has to be ready for all three before it
   * uses a value.
   */
  @Override
  public DrawableIds getDrawableIds() {
    return new AppResourceIds.DrawableIds();
  }

  /**
   * The getters of the returned ViewIds give R.id constants, which are identifiers only; finding
   * the matching view still needs the caller's view hierarchy. The five unset getters return -1,
   * which equals Android's View.NO_ID, the id of a view that has none.
   */
  @Override
  public ViewIds getViewIds() {
    return new AppResourceIds.ViewIds();
  }

  /**
   * Each call yields a new LayoutIds. Its getters return R.layout constants that a caller still
   * has to inflate, and none of them returns -1, so no sentinel check is needed on this holder's
   * values.
   */
  @Override
  public LayoutIds getLayoutIds() {
    return new AppResourceIds.LayoutIds();
  }

  /**
   * The holder overrides a single getter, the one for menu_com9902. Every other menu getter a
   * caller reaches keeps whatever MenuResources defines for it.
   */
  @Override
  public MenuIds getMenuIds() {
    return new MenuIds();
  }

  /**
   * The RawIds holder returns five R.raw constants and one -1 sentinel from getUnsetRaw. A caller
   * that plays a sound must test for -1 before treating the value as a constant from R.raw.
   */
  @Override
  public RawIds getRawIds() {
    return new AppResourceIds.RawIds();
  }

  /**
   * StringIds is the largest holder. Most of its getters map a defval_ name to its R.string
   * constant, a few pairs return the same constant, and nine getters return -1 instead of a
   * constant.
   */
  @Override
  public StringIds getStringIds() {
    return new AppResourceIds.StringIds();
  }

  /**
   * Returns a holder with two R.style getters and no sentinel values. Any other style getter
   * declared by CallCallback is left as that class defines it.
   */
  @Override
  public StyleIds getStyleIds() {
    return new StyleIds();
  }

  /**
   * Hands out the XmlIds holder. Its getters return R.xml constants, most of them named pref_, and
   * none of them returns -1.
   */
  @Override
  public XmlIds getXmlIds() {
    return new AppResourceIds.XmlIds();
  }

  /**
   * Holder for the two common_list dimension constants. Like every inner class here it is
   * non-static, so code outside this file can only create one through an AppResourceIds instance,
   * as outer.new DimenIds(), or through getDimenIds.
   */
  public class DimenIds extends CallOptions {
    /**
     * Returns the constant itself rather than a size. Turning it into a text size or pixel count
     * is left to the caller, so a change in the dimension file takes effect without touching this
     * getter.
     */
    @Override
    public int getCommonListEmptyTextSize() {
      return R.dimen.common_list_empty_text_size;
    }
    @Override
    public int getCommonListPadding() {
      return R.dimen.common_list_padding;
    }
  }

  public class AttrIds extends EmptyHolder {
  }

  /**
   * Returns two R.array constants. The array entries stay in the resources, and reading or parsing
   * them is up to whoever receives the constant.
   */
  public class ArrayIds extends CallListener {
    @Override
    public int getSipIpHeaderTosValues() {
      return R.array.sip_ip_header_tos_values;
    }

    @Override
    public int getSp01CreateTabVals() {
      return R.array.sp01_create_tab_vals;
    }
  }

  public class ColorIds extends CapabilityCodes {
    @Override
    public int getDarkkhaki() {
      return R.color.darkkhaki;
    }

    @Override
    public int getLinen() {
      return R.color.linen;
    }

    @Override
    public int getTeal() {
      return R.color.teal;
    }

    @Override
    public int getDarkmagenta() {
      return R.color.darkmagenta;
    }

    @Override
    public int getMagenta() {
      return R.color.magenta;
    }

    @Override
    public int getThistle() {
      return R.color.thistle;
    }

    @Override
    public int getDarkolivegreen() {
      return R.color.darkolivegreen;
    }

    @Override
    public int getMaroon() {
      return R.color.maroon;
    }

    @Override
    public int getTomato() {
      return R.color.tomato;
    }

    @Override
    public int getDarkorange() {
      return R.color.darkorange;
    }

    @Override
    public int getMediumaquamarine() {
      return R.color.mediumaquamarine;
    }

    @Override
    public int getTurquoise() {
      return R.color.turquoise;
    }

    @Override
    public int getDarkorchid() {
      return R.color.darkorchid;
    }

    @Override
    public int getMediumblue() {
      return R.color.mediumblue;
    }

    @Override
    public int getViolet() {
      return R.color.violet;
    }

    @Override
    public int getDarkred() {
      return R.color.darkred;
    }

    @Override
    public int getMediumorchid() {
      return R.color.mediumorchid;
    }

    @Override
    public int getWheat() {
      return R.color.wheat;
    }

    @Override
    public int getDarksalmon() {
      return R.color.darksalmon;
    }

    @Override
    public int getMediumpurple() {
      return R.color.mediumpurple;
    }

    @Override
    public int getWhite() {
      return R.color.white;
    }

    @Override
    public int getDarkseagreen() {
      return R.color.darkseagreen;
    }

    @Override
    public int getMediumseagreen() {
      return R.color.mediumseagreen;
    }

    @Override
    public int getWhitesmoke() {
      return R.color.whitesmoke;
    }

    @Override
    public int getDarkslateblue() {
      return R.color.darkslateblue;
    }

    @Override
    public int getMediumslateblue() {
      return R.color.mediumslateblue;
    }

    @Override
    public int getYellow() {
      return R.color.yellow;
    }

    @Override
    public int getDarkslategray() {
      return R.color.darkslategray;
    }

    @Override
    public int getMediumspringgreen() {
      return R.color.mediumspringgreen;
    }

    @Override
    public int getYellowgreen() {
      return R.color.yellowgreen;
    }

    @Override
    public int getDarkturquoise() {
      return R.color.darkturquoise;
    }

    @Override
    public int getMediumturquoise() {
      return R.color.mediumturquoise;
    }

    @Override
    public int getDarkviolet() {
      return R.color.darkviolet;
    }

    @Override
    public int getMediumvioletred() {
      return R.color.mediumvioletred;
    }

    @Override
    public int getDeeppink() {
      return R.color.deeppink;
    }

    @Override
    public int getMidnightblue() {
      return R.color.midnightblue;
    }

    @Override
    public int getDeepskyblue() {
      return R.color.deepskyblue;
    }

    @Override
    public int getMintcream() {
      return R.color.mintcream;
    }

    @Override
    public int getDimgray() {
      return R.color.dimgray;
    }

    @Override
    public int getMistyrose() {
      return R.color.mistyrose;
    }

    @Override
    public int getDodgerblue() {
      return R.color.dodgerblue;
    }

    @Override
    public int getMoccasin() {
      return R.color.moccasin;
    }

    @Override
    public int getFirebrick() {
      return R.color.firebrick;
    }

    @Override
    public int getNavajowhite() {
      return R.color.navajowhite;
    }

    @Override
    public int getFloralwhite() {
      return R.color.floralwhite;
    }

    @Override
    public int getNavy() {
      return R.color.navy;
    }

    @Override
    public int getForestgreen() {
      return R.color.forestgreen;
    }

    @Override
    public int getOldlace() {
      return R.color.oldlace;
    }

    @Override
    public int getFuchsia() {
      return R.color.fuchsia;
    }

    @Override
    public int getOlive() {
      return R.color.olive;
    }

    @Override
    public int getGainsboro() {
      return R.color.gainsboro;
    }

    @Override
    public int getOlivedrab() {
      return R.color.olivedrab;
    }

    @Override
    public int getGhostwhite() {
      return R.color.ghostwhite;
    }

    @Override
    public int getOrange() {
      return R.color.orange;
    }

    @Override
    public int getGold() {
      return R.color.gold;
    }

    @Override
    public int getOrangered() {
      return R.color.orangered;
    }

    @Override
    public int getGoldenrod() {
      return R.color.goldenrod;
    }

    @Override
    public int getOrchid() {
      return R.color.orchid;
    }

    @Override
    public int getGray() {
      return R.color.gray;
    }

    @Override
    public int getPalegoldenrod() {
      return R.color.palegoldenrod;
    }

    @Override
    public int getGreen() {
      return R.color.green;
    }

    @Override
    public int getPalegreen() {
      return R.color.palegreen;
    }

    /**
     * The methods follow no alphabetical order; aliceblue sits in the middle of the list. Order
     * has no effect on lookup, so a new getter can be placed anywhere inside ColorIds.
     */
    @Override
    public int getAliceblue() {
      return R.color.aliceblue;
    }

    @Override
    public int getGreenyellow() {
      return R.color.greenyellow;
    }

    @Override
    public int getPaleturquoise() {
      return R.color.paleturquoise;
    }

    @Override
    public int getAntiquewhite() {
      return R.color.antiquewhite;
    }

    @Override
    public int getHoneydew() {
      return R.color.honeydew;
    }

    @Override
    public int getPalevioletred() {
      return R.color.palevioletred;
    }

    @Override
    public int getAqua() {
      return R.color.aqua;
    }

    @Override
    public int getHotpink() {
      return R.color.hotpink;
    }

    @Override
    public int getPapayawhip() {
      return R.color.papayawhip;
    }

    @Override
    public int getAquamarine() {
      return R.color.aquamarine;
    }

    @Override
    public int getIndianred() {
      return R.color.indianred;
    }

    @Override
    public int getPeachpuff() {
      return R.color.peachpuff;
    }

    @Override
    public int getAzure() {
      return R.color.azure;
    }

    @Override
    public int getIndigo() {
      return R.color.indigo;
    }

    @Override
    public int getPeru() {
      return R.color.peru;
    }

    @Override
    public int getBeige() {
      return R.color.beige;
    }

    @Override
    public int getIvory() {
      return R.color.ivory;
    }

    @Override
    public int getPink() {
      return R.color.pink;
    }

    @Override
    public int getBisque() {
      return R.color.bisque;
    }

    @Override
    public int getKhaki() {
      return R.color.khaki;
    }

    @Override
    public int getPlum() {
      return R.color.plum;
    }

    @Override
    public int getBlack() {
      return R.color.black;
    }

    @Override
    public int getLavender() {
      return R.color.lavender;
    }

    @Override
    public int getPowderblue() {
      return R.color.powderblue;
    }

    @Override
    public int getBlanchedalmond() {
      return R.color.blanchedalmond;
    }

    @Override
    public int getLavenderblush() {
      return R.color.lavenderblush;
    }

    @Override
    public int getPurple() {
      return R.color.purple;
    }

    @Override
    public int getBlue() {
      return R.color.blue;
    }

    @Override
    public int getLawngreen() {
      return R.color.lawngreen;
    }

    @Override
    public int getRed() {
      return R.color.red;
    }

    @Override
    public int getBlueviolet() {
      return R.color.blueviolet;
    }

    @Override
    public int getLemonchiffon() {
      return R.color.lemonchiffon;
    }

    @Override
    public int getRosybrown() {
      return R.color.rosybrown;
    }

    @Override
    public int getBrown() {
      return R.color.brown;
    }

    @Override
    public int getLightblue() {
      return R.color.lightblue;
    }

    @Override
    public int getRoyalblue() {
      return R.color.royalblue;
    }

    @Override
    public int getBurlywood() {
      return R.color.burlywood;
    }

    @Override
    public int getLightcoral() {
      return R.color.lightcoral;
    }

    @Override
    public int getSaddlebrown() {
      return R.color.saddlebrown;
    }

    @Override
    public int getCadetblue() {
      return R.color.cadetblue;
    }

    @Override
    public int getLightcyan() {
      return R.color.lightcyan;
    }

    @Override
    public int getSalmon() {
      return R.color.salmon;
    }

    @Override
    public int getChartreuse() {
      return R.color.chartreuse;
    }

    @Override
    public int getLightgoldenrodyellow() {
      return R.color.lightgoldenrodyellow;
    }

    @Override
    public int getSandybrown() {
      return R.color.sandybrown;
    }

    @Override
    public int getChocolate() {
      return R.color.chocolate;
    }

    @Override
    public int getLightgreen() {
      return R.color.lightgreen;
    }

    @Override
    public int getSeagreen() {
      return R.color.seagreen;
    }

    @Override
    public int getCoral() {
      return R.color.coral;
    }

    @Override
    public int getLightgrey() {
      return R.color.lightgrey;
    }

    @Override
    public int getSeashell() {
      return R.color.seashell;
    }

    @Override
    public int getCornflowerblue() {
      return R.color.cornflowerblue;
    }

    @Override
    public int getLightpink() {
      return R.color.lightpink;
    }

    @Override
    public int getSienna() {
      return R.color.sienna;
    }

    @Override
    public int getCornsilk() {
      return R.color.cornsilk;
    }

    @Override
    public int getLightsalmon() {
      return R.color.lightsalmon;
    }

    @Override
    public int getSilver() {
      return R.color.silver;
    }

    @Override
    public int getCrimson() {
      return R.color.crimson;
    }

    @Override
    public int getLightseagreen() {
      return R.color.lightseagreen;
    }

    @Override
    public int getSkyblue() {
      return R.color.skyblue;
    }

    @Override
    public int getCyan() {
      return R.color.cyan;
    }

    @Override
    public int getLightskyblue() {
      return R.color.lightskyblue;
    }

    @Override
    public int getSlateblue() {
      return R.color.slateblue;
    }

    @Override
    public int getDarkblue() {
      return R.color.darkblue;
    }

    @Override
    public int getLightslategray() {
      return R.color.lightslategray;
    }

    @Override
    public int getSlategray() {
      return R.color.slategray;
    }

    @Override
    public int getDarkcyan() {
      return R.color.darkcyan;
    }

    @Override
    public int getLightsteelblue() {
      return R.color.lightsteelblue;
    }

    @Override
    public int getSnow() {
      return R.color.snow;
    }

    @Override
    public int getDarkgoldenrod() {
      return R.color.darkgoldenrod;
    }

    @Override
    public int getLightyellow() {
      return R.color.lightyellow;
    }

    @Override
    public int getSpringgreen() {
      return R.color.springgreen;
    }

    @Override
    public int getDarkgray() {
      return R.color.darkgray;
    }

    @Override
    public int getLime() {
      return R.color.lime;
    }

    @Override
    public int getSteelblue() {
      return R.color.steelblue;
    }

    @Override
    public int getDarkgreen() {
      return R.color.darkgreen;
    }

    @Override
    public int getLimegreen() {
      return R.color.limegreen;
    }

    @Override
    public int getTan() {
      return R.color.tan;
    }
    /**
     * The last four getters map state-named colors (monitor_bad, monitor_good, monitor_neutral,
     * search_text) rather than color names. Their color values can be retuned in the resources
     * without changing these getters.
     */
    @Override
    public int getMonitorBad() {
      return R.color.monitor_bad;
    }
    @Override
    public int getMonitorGood() {
      return R.color.monitor_good;
    }
    @Override
    public int getMonitorNeutral() {
      return R.color.monitor_neutral;
    }
    @Override
    public int getSearchText() {
      return R.color.search_text;
    }
  }

  /**
   * Getters map d_<number> and other drawable names one-to-one, dropping underscores and
   * capitalising each part: d_6_index_bg_s_p becomes getD6IndexBgSP. The -1 getters and the two
   * android.R getters are mixed in between, so a value from this holder is not always an
   * R.drawable constant.
   */
  public class DrawableIds extends CallStateCodes {
    @Override
    public int getD6IndexBgSP() {
      return R.drawable.d_6_index_bg_s_p;
    }

    @Override
    public int getD6MenuIconColor() {
      return R.drawable.d_6_menu_icon_color;
    }

    @Override
    public int getD6MenuIconDelete() {
      return R.drawable.d_6_menu_icon_delete;
    }

    @Override
    public int getD6MenuIconEdit() {
      return R.drawable.d_6_menu_icon_edit;
    }

    @Override
    public int getD6MenuIconGroupPlus() {
      return R.drawable.d_6_menu_icon_group_plus;
    }

    @Override
    public int getD6MenuIconListPlus() {
      return R.drawable.d_6_menu_icon_list_plus;
    }

    @Override
    public int getDUserImg() {
      return R.drawable.d_user_img;
    }

    /**
     * This getter and the four after it (H to L) return the sentinel -1, which is 0xFFFFFFFF as an
     * int, instead of an R.drawable constant. A caller has to test for -1 before using the value
     * as a drawable.
     */
    @Override
    public int getUnsetDrawableH() {
      return -1;
    }

    @Override
    public int getUnsetDrawableI() {
      return -1;
    }

    @Override
    public int getUnsetDrawableJ() {
      return -1;
    }

    @Override
    public int getUnsetDrawableK() {
      return -1;
    }

    @Override
    public int getUnsetDrawableL() {
      return -1;
    }

    /**
     * Returns a constant from the Android platform's own android.R.drawable rather than from the
     * app's R. Its value comes from the platform, and editing the app's drawable files never
     * changes what this getter yields.
     */
    @Override
    public int getIcMenuCloseClearCancel() {
      return android.R.drawable.ic_menu_close_clear_cancel;
    }

    /**
     * A second android.R.drawable constant. Although it sits between the unset getters, it is an
     * ordinary platform value and is never -1.
     */
    @Override
    public int getIcMenuPreferences() {
      return android.R.drawable.ic_menu_preferences;
    }

    /**
     * getUnsetDrawableO and getUnsetDrawableP return -1 like the H to L group, so the same check
     * for -1 applies before any use.
     */
    @Override
    public int getUnsetDrawableO() {
      return -1;
    }

    @Override
    public int getUnsetDrawableP() {
      return -1;
    }

    /**
     * d_callend_user_img is a separate constant from the d_user_img returned by getDUserImg.
     * Replacing one image does not affect the other.
     */
    @Override
    public int getDCallendUserImg() {
      return R.drawable.d_callend_user_img;
    }

    @Override
    public int getDIcStatNotifyTalking() {
      return R.drawable.d_ic_stat_notify_talking;
    }

    /**
     * This getter and the five after it (S to X) form the last block of -1 sentinels in
     * DrawableIds. Thirteen getters in this class return -1 in all.
     */
    @Override
    public int getUnsetDrawableS() {
      return -1;
    }

    @Override
    public int getUnsetDrawableT() {
      return -1;
    }

    @Override
    public int getUnsetDrawableU() {
      return -1;
    }

    @Override
    public int getUnsetDrawableV() {
      return -1;
    }

    @Override
    public int getUnsetDrawableW() {
      return -1;
    }

    @Override
    public int getUnsetDrawableX() {
      return -1;
    }

    @Override
    public int getDIcStatNotifyDeclineg() {
      return R.drawable.d_ic_stat_notify_declineg;
    }

    /**
     * stat_network_bad has its counterpart stat_network_good far below, in getStatNetworkGood. The
     * two getters are independent and can be moved without affecting each other.
     */
    @Override
    public int getStatNetworkBad() {
      return R.drawable.stat_network_bad;
    }

    @Override
    public int getBtnSelecter() {
      return R.drawable.btn_selecter;
    }

    /**
     * stat_kennel_disconnected pairs with stat_kennel_up. stat_kennel_up is reached through two
     * getters: getStatKennelUp and getStatKennelUpAlt.
     */
    @Override
    public int getStatKennelDisconnected() {
      return R.drawable.stat_kennel_disconnected;
    }

    /**
     * The microphone and speaker level images come as max and min pairs, config_mic_max and
     * config_mic_min, and config_spk_max and config_spk_min. Each end has its own getter.
     */
    @Override
    public int getConfigMicMax() {
      return R.drawable.config_mic_max;
    }

    @Override
    public int getStatKennelUp() {
      return R.drawable.stat_kennel_up;
    }

    @Override
    public int getConfigMicMin() {
      return R.drawable.config_mic_min;
    }

    /**
     * Returns the same stat_kennel_up constant as getStatKennelUp. Results from the two getters
     * always compare equal, and pointing one at a new drawable leaves the other unchanged.
     */
    @Override
    public int getStatKennelUpAlt() {
      return R.drawable.stat_kennel_up;
    }

    @Override
    public int getConfigSpkMax() {
      return R.drawable.config_spk_max;
    }

    @Override
    public int getConfigSpkMin() {
      return R.drawable.config_spk_min;
    }

    @Override
    public int getD4ListLine() {
      return R.drawable.d_4_list_line;
    }

    @Override
    public int getD1NumberBg() {
      return R.drawable.d_1_number_bg;
    }

    @Override
    public int getD1NumberBgG() {
      return R.drawable.d_1_number_bg_g;
    }

    /**
     * The d_2_2 answer and decline images are separate constants. Each getter keeps the _n_nf_p
     * ending in its name as NNfP.
     */
    @Override
    public int getD22AnswerNNfP() {
      return R.drawable.d_2_2_answer_n_nf_p;
    }

    @Override
    public int getD22DeclineNNfP() {
      return R.drawable.d_2_2_decline_n_nf_p;
    }

    /**
     * The five d_4_history_icon getters (incoming, missed, missed_w, outgoing, return) each map to
     * their own constant. Only missed has a _w variant, reached through getD4HistoryIconMissedW.
     */
    @Override
    public int getD4HistoryIconIncoming() {
      return R.drawable.d_4_history_icon_incoming;
    }

    @Override
    public int getD4HistoryIconMissed() {
      return R.drawable.d_4_history_icon_missed;
    }

    @Override
    public int getD4HistoryIconMissedW() {
      return R.drawable.d_4_history_icon_missed_w;
    }

    @Override
    public int getD4HistoryIconOutgoing() {
      return R.drawable.d_4_history_icon_outgoing;
    }

    @Override
    public int getD4HistoryIconReturn() {
      return R.drawable.d_4_history_icon_return;
    }

    @Override
    public int getD4TimeIconCallingW() {
      return R.drawable.d_4_time_icon_calling_w;
    }

    @Override
    public int getD4TimeIconTalking() {
      return R.drawable.d_4_time_icon_talking;
    }

    /**
     * The d_5 getters keep the names as spelled in the drawable files, including costom. Renaming
     * a drawable means changing the constant on the return line here as well.
     */
    @Override
    public int getD5Costom() {
      return R.drawable.d_5_costom;
    }

    @Override
    public int getD5IconGmail() {
      return R.drawable.d_5_icon_gmail;
    }

    @Override
    public int getD5IconMain() {
      return R.drawable.d_5_icon_main;
    }

    @Override
    public int getD5Other() {
      return R.drawable.d_5_other;
    }

    @Override
    public int getD5Work() {
      return R.drawable.d_5_work;
    }
    /**
     * d_ic_stat_notify_holding completes the set of notify icons alongside the talking and
     * declineg ones mapped higher up in this class.
     */
    @Override
    public int getDIcStatNotifyHolding() {
      return R.drawable.d_ic_stat_notify_holding;
    }
    /**
     * These three sp01 tab icons are drawables. The tab layouts with similar names are separate
     * R.layout constants returned by LayoutIds, and the tab titles are R.string constants in
     * StringIds.
     */
    @Override
    public int getDSp01TabContactsIcon() {
      return R.drawable.d_sp01_tab_contacts_icon;
    }
    @Override
    public int getDSp01TabHistoryIcon() {
      return R.drawable.d_sp01_tab_history_icon;
    }
    @Override
    public int getDSp01TabKeypadIcon() {
      return R.drawable.d_sp01_tab_keypad_icon;
    }
    /**
     * d_sp21_call_disabled and d_sp21_call_enabled are two separate constants, one per state. The
     * caller picks one; nothing here selects between them.
     */
    @Override
    public int getDSp21CallDisabled() {
      return R.drawable.d_sp21_call_disabled;
    }
    @Override
    public int getDSp21CallEnabled() {
      return R.drawable.d_sp21_call_enabled;
    }
    /**
     * The sp21 switch off and on images follow the same pattern: one getter per state, with no
     * state logic in this class.
     */
    @Override
    public int getDSp21SwitchOff() {
      return R.drawable.d_sp21_switch_off;
    }
    @Override
    public int getDSp21SwitchOn() {
      return R.drawable.d_sp21_switch_on;
    }
    /**
     * The sp50 hold off and on images are likewise two independent constants. The getter named
     * HoldOn returns the _on image and HoldOff the _off one.
     */
    @Override
    public int getDSp50HoldOff() {
      return R.drawable.d_sp50_hold_off;
    }
    @Override
    public int getDSp50HoldOn() {
      return R.drawable.d_sp50_hold_on;
    }
    @Override
    public int getDSp50MenuBoot() {
      return R.drawable.d_sp50_menu_boot;
    }
    /**
     * ic_notify_app comes from the app's R.drawable, unlike the two platform icons returned from
     * android.R earlier in this class.
     */
    @Override
    public int getIcNotifyApp() {
      return R.drawable.ic_notify_app;
    }
    @Override
    public int getReceiveGroupCall() {
      return R.drawable.receive_group_call;
    }
    @Override
    public int getStatNetworkGood() {
      return R.drawable.stat_network_good;
    }
  }

  /**
   * Every getter returns an R.layout constant. None returns -1 and no two share a constant, so
   * every layout value from this holder can be inflated directly.
   */
  public class LayoutIds extends MediaCodes {
    /**
     * com0504_item and com0504 (getCom0504, lower down) are separate layouts with separate
     * getters. A change to one file does not move the other.
     */
    @Override
    public int getCom0504Item() {
      return R.layout.com0504_item;
    }

    /**
     * com9902_passwd is one of three com9902 entries spread over holders: this layout,
     * menu_com9902 in MenuIds, and pref_com9902 and pref_com9902s in XmlIds.
     */
    @Override
    public int getCom9902Passwd() {
      return R.layout.com9902_passwd;
    }

    @Override
    public int getComContact() {
      return R.layout.com_contact;
    }

    @Override
    public int getCustomIncomingNotification() {
      return R.layout.custom_incoming_notification;
    }

    @Override
    public int getExplainPermission() {
      return R.layout.explain_permission;
    }

    @Override
    public int getNetworkMonitor() {
      return R.layout.network_monitor;
    }

    /**
     * preference_widget_radiobutton is a layout constant. The view constant radiobutton returned
     * by ViewIds.getRadiobutton is a different R.id value.
     */
    @Override
    public int getPreferenceWidgetRadiobutton() {
      return R.layout.preference_widget_radiobutton;
    }

    @Override
    public int getPrivacyPolicy() {
      return R.layout.privacy_policy;
    }

    /**
     * com0107 and com0107_item are separate layouts; ViewIds also supplies the com0107 view
     * constants (buttons, media layout, tone list, text fields).
     */
    @Override
    public int getCom0107() {
      return R.layout.com0107;
    }

    @Override
    public int getCom0107Item() {
      return R.layout.com0107_item;
    }

    /**
     * sub_com0402_item_a and sub_com0402_item_b are two distinct layouts. Picking one for a given
     * row is left to the caller.
     */
    @Override
    public int getSubCom0402ItemA() {
      return R.layout.sub_com0402_item_a;
    }

    @Override
    public int getSubCom0402ItemB() {
      return R.layout.sub_com0402_item_b;
    }

    @Override
    public int getSubCom0407Item() {
      return R.layout.sub_com0407_item;
    }

    @Override
    public int getSubSp11Item() {
      return R.layout.sub_sp11_item;
    }

    @Override
    public int getSubSp31Item() {
      return R.layout.sub_sp31_item;
    }

    @Override
    public int getSubSp31List() {
      return R.layout.sub_sp31_list;
    }

    @Override
    public int getSubSp32Item() {
      return R.layout.sub_sp32_item;
    }

    @Override
    public int getSubSp50Dealsdialog() {
      return R.layout.sub_sp50_dealsdialog;
    }

    /**
     * The slide terminate button and the plain terminate button are separate layouts with their
     * own getters; nothing here chooses which one is used.
     */
    @Override
    public int getSubSp50SlideTerminateBtn() {
      return R.layout.sub_sp50_slide_terminate_btn;
    }

    @Override
    public int getSubSp50TerminateBtn() {
      return R.layout.sub_sp50_terminate_btn;
    }

    @Override
    public int getActCom0102() {
      return R.layout.act_com0102;
    }

    /**
     * The d_sp01_tab layouts (contacts, keypad, history, settings, and favorites further down)
     * share a prefix with the sp01 tab icons in DrawableIds, but they are R.layout constants and
     * cannot stand in for them.
     */
    @Override
    public int getDSp01TabContacts() {
      return R.layout.d_sp01_tab_contacts;
    }

    @Override
    public int getActSp01Container() {
      return R.layout.act_sp01_container;
    }

    @Override
    public int getDSp01TabKeypad() {
      return R.layout.d_sp01_tab_keypad;
    }

    @Override
    public int getDSp01TabHistory() {
      return R.layout.d_sp01_tab_history;
    }

    @Override
    public int getDSp01TabSettings() {
      return R.layout.d_sp01_tab_settings;
    }

    @Override
    public int getActSp11() {
      return R.layout.act_sp11;
    }

    /**
     * act_sp11_contact_no_permission is a separate layout from act_sp11. Choosing between them is
     * left to the caller.
     */
    @Override
    public int getActSp11ContactNoPermission() {
      return R.layout.act_sp11_contact_no_permission;
    }

    @Override
    public int getActSp21() {
      return R.layout.act_sp21;
    }

    @Override
    public int getActSp31() {
      return R.layout.act_sp31;
    }

    @Override
    public int getActSp32() {
      return R.layout.act_sp32;
    }

    @Override
    public int getActSp50() {
      return R.layout.act_sp50;
    }

    @Override
    public int getCodecselectionPreferenceList() {
      return R.layout.codecselection_preference_list;
    }

    @Override
    public int getCom0303() {
      return R.layout.com0303;
    }

    @Override
    public int getCom0303Item() {
      return R.layout.com0303_item;
    }

    @Override
    public int getCom0402() {
      return R.layout.com0402;
    }

    @Override
    public int getCom0404() {
      return R.layout.com0404;
    }

    @Override
    public int getCom0404Item() {
      return R.layout.com0404_item;
    }

    @Override
    public int getCom0407() {
      return R.layout.com0407;
    }

    @Override
    public int getCom0415() {
      return R.layout.com0415;
    }

    @Override
    public int getCom0418() {
      return R.layout.com0418;
    }

    @Override
    public int getCom0419() {
      return R.layout.com0419;
    }

    @Override
    public int getCom0501() {
      return R.layout.com0501;
    }

    @Override
    public int getCom0501Item() {
      return R.layout.com0501_item;
    }

    @Override
    public int getCom0504() {
      return R.layout.com0504;
    }
    /**
     * cost_saving is the layout whose views are the cost_saving_ constants returned near the end
     * of ViewIds.
     */
    @Override
    public int getCostSaving() {
      return R.layout.cost_saving;
    }
    @Override
    public int getDSp01TabFavorites() {
      return R.layout.d_sp01_tab_favorites;
    }
    @Override
    public int getPreferenceMaterial() {
      return R.layout.preference_material;
    }
    /**
     * remote_control_main pairs with the remote_control_start and remote_control_stop view
     * constants in ViewIds.
     */
    @Override
    public int getRemoteControlMain() {
      return R.layout.remote_control_main;
    }
  }

  public class MenuIds extends MenuResources {
    @Override
    public int getMenuCom9902() {
      return R.menu.menu_com9902;
    }
  }

  /**
   * Five getters return R.raw sound constants and one, getUnsetRaw, returns -1. Each method
   * carries the Raw prefix ahead of the file name: bt becomes getRawBt.
   */
  public class RawIds extends RegistrationCodes {
    @Override
    public int getRawBt() {
      return R.raw.bt;
    }

    @Override
    public int getRawHold() {
      return R.raw.hold;
    }

    @Override
    public int getRawRbt() {
      return R.raw.rbt;
    }

    @Override
    public int getRawSdt5s() {
      return R.raw.sdt5s;
    }

    @Override
    public int getRawSilent() {
      return R.raw.silent;
    }

    /**
     * Returns the sentinel -1 rather than an R.raw constant. A caller has to check for -1 before
     * playing or opening the value.
     */
    @Override
    public int getUnsetRaw() {
      return -1;
    }
  }

  /**
   * The getters map names to R.string constants. Several return -1, a few pairs return the same
   * constant, and the defval_ group holds the text of defaults rather than typed values.
   */
  public class StringIds extends ConfigKeys {
    /**
     * The four advanced_settings codec messages cover mobile and wifi, each with a plain and a
     * _gsm variant. Each combination has its own getter.
     */
    @Override
    public int getAdvancedSettingsMobileCodecGsmMsg() {
      return R.string.advanced_settings_mobile_codec_gsm_msg;
    }

    @Override
    public int getAdvancedSettingsMobileCodecMsg() {
      return R.string.advanced_settings_mobile_codec_msg;
    }

    @Override
    public int getAdvancedSettingsWifiCodecGsmMsg() {
      return R.string.advanced_settings_wifi_codec_gsm_msg;
    }

    @Override
    public int getAdvancedSettingsWifiCodecMsg() {
      return R.string.advanced_settings_wifi_codec_msg;
    }

    @Override
    public int getAppSpitz() {
      return R.string.app_spitz;
    }

    /**
     * The three clog strings are separate constants (payphone, private number, unknown). A fourth
     * case would need both a new string and a new getter.
     */
    @Override
    public int getClogPayphone() {
      return R.string.clog_payphone;
    }

    @Override
    public int getClogPrivateNum() {
      return R.string.clog_private_num;
    }

    @Override
    public int getClogUnknown() {
      return R.string.clog_unknown;
    }

    @Override
    public int getCom0101ClearDefaultCompleteMsg() {
      return R.string.com0101_clear_default_complete_msg;
    }

    @Override
    public int getCom0101TelnoAlertNone() {
      return R.string.com0101_telno_alert_none;
    }

    @Override
    public int getCom0102LicenseText() {
      return R.string.com0102_license_text;
    }

    @Override
    public int getCom0102PrivacyPolicy() {
      return R.string.com0102_privacy_policy;
    }

    @Override
    public int getCom0102Txt01Smartpbx() {
      return R.string.com0102_txt01_smartpbx;
    }

    @Override
    public int getCom0103AutoBootSummarySmartpbx() {
      return R.string.com0103_auto_boot_summary_smartpbx;
    }

    @Override
    public int getCom0103PrivacyId() {
      return R.string.com0103_privacy_id;
    }

    @Override
    public int getCom0103PrivacyNone() {
      return R.string.com0103_privacy_none;
    }

    @Override
    public int getCom0103PrivacyUndef() {
      return R.string.com0103_privacy_undef;
    }

    @Override
    public int getCom0103UseBluetoothSummarySmartpbx() {
      return R.string.com0103_use_bluetooth_summary_smartpbx;
    }

    @Override
    public int getCom0103WpbDisabled() {
      return R.string.com0103_wpb_disabled;
    }

    @Override
    public int getCom0103WpbEnabled() {
      return R.string.com0103_wpb_enabled;
    }

    /**
     * The com0104 gain strings cover default, max, min, receive and send. They are texts from
     * R.string, so any number inside them is read by the caller.
     */
    @Override
    public int getCom0104DefaultGain() {
      return R.string.com0104_default_gain;
    }

    @Override
    public int getCom0104GainMax() {
      return R.string.com0104_gain_max;
    }

    @Override
    public int getCom0104GainMin() {
      return R.string.com0104_gain_min;
    }

    @Override
    public int getCom0104ReceiveGain() {
      return R.string.com0104_receive_gain;
    }

    @Override
    public int getCom0104SendGain() {
      return R.string.com0104_send_gain;
    }

    /**
     * The com0106 stat getters map one constant per status name. Adding a status needs its own
     * string and getter, since nothing here derives one from another.
     */
    @Override
    public int getCom0106StatAppInternal() {
      return R.string.com0106_stat_app_internal;
    }

    @Override
    public int getCom0106StatAppNetwork() {
      return R.string.com0106_stat_app_network;
    }

    @Override
    public int getCom0106StatAppNolink() {
      return R.string.com0106_stat_app_nolink;
    }

    @Override
    public int getCom0106StatAppTimeout() {
      return R.string.com0106_stat_app_timeout;
    }

    @Override
    public int getCom0106StatAppUndef() {
      return R.string.com0106_stat_app_undef;
    }

    @Override
    public int getCom0106StatNone() {
      return R.string.com0106_stat_none;
    }

    /**
     * The SIP number in each of these names is only part of the constant name. Nothing here maps a
     * status code to a getter, so a new code needs its own string and getter.
     */
    @Override
    public int getCom0106StatSip486() {
      return R.string.com0106_stat_sip_486;
    }

    @Override
    public int getCom0106StatSip487() {
      return R.string.com0106_stat_sip_487;
    }

    @Override
    public int getCom0106StatSip603() {
      return R.string.com0106_stat_sip_603;
    }

    @Override
    public int getCom0106StatSipXxx() {
      return R.string.com0106_stat_sip_xxx;
    }

    @Override
    public int getCom0303LabelCall() {
      return R.string.com0303_label_call;
    }

    @Override
    public int getCom0303LabelDial() {
      return R.string.com0303_label_dial;
    }

    @Override
    public int getCom0303aMessage() {
      return R.string.com0303a_message;
    }

    @Override
    public int getCom0303aTitle() {
      return R.string.com0303a_title;
    }

    /**
     * Several com0402 strings come in pairs, a plain one and a _sys one: coworkers, family,
     * friends, mycontact and starredinandroid. Each half of a pair has its own getter and
     * constant.
     */
    @Override
    public int getCom0402AccountGoogle() {
      return R.string.com0402_account_google;
    }

    @Override
    public int getCom0402Allcontact() {
      return R.string.com0402_allcontact;
    }

    @Override
    public int getCom0402Coworkers() {
      return R.string.com0402_coworkers;
    }

    @Override
    public int getCom0402CoworkersSys() {
      return R.string.com0402_coworkers_sys;
    }

    @Override
    public int getCom0402DeleteMessage() {
      return R.string.com0402_delete_message;
    }

    @Override
    public int getCom0402DeleteTitle() {
      return R.string.com0402_delete_title;
    }

    @Override
    public int getCom0402Family() {
      return R.string.com0402_family;
    }

    @Override
    public int getCom0402FamilySys() {
      return R.string.com0402_family_sys;
    }

    @Override
    public int getCom0402Freecall() {
      return R.string.com0402_freecall;
    }

    @Override
    public int getCom0402Friends() {
      return R.string.com0402_friends;
    }

    @Override
    public int getCom0402FriendsSys() {
      return R.string.com0402_friends_sys;
    }

    @Override
    public int getCom0402GroupaddTitle() {
      return R.string.com0402_groupadd_title;
    }

    @Override
    public int getCom0402MenuAddagroup() {
      return R.string.com0402_menu_addagroup;
    }

    @Override
    public int getCom0402MenuAddtocontact() {
      return R.string.com0402_menu_addtocontact;
    }

    @Override
    public int getCom0402MenuAddtogroup() {
      return R.string.com0402_menu_addtogroup;
    }

    @Override
    public int getCom0402MenuButtoncolor() {
      return R.string.com0402_menu_buttoncolor;
    }

    @Override
    public int getCom0402MenuDeletegroup() {
      return R.string.com0402_menu_deletegroup;
    }

    @Override
    public int getCom0402MenuEditgroup() {
      return R.string.com0402_menu_editgroup;
    }

    @Override
    public int getCom0402Mycontact() {
      return R.string.com0402_mycontact;
    }

    @Override
    public int getCom0402MycontactSys() {
      return R.string.com0402_mycontact_sys;
    }

    /**
     * The getter adds InAndroid to its name, but the constant it returns is
     * com0402_starredinandroid, the plain half of the pair with com0402_starredinandroid_sys
     * below.
     */
    @Override
    public int getCom0402StarredinandroidInAndroid() {
      return R.string.com0402_starredinandroid;
    }

    @Override
    public int getCom0402StarredinandroidSys() {
      return R.string.com0402_starredinandroid_sys;
    }

    @Override
    public int getCom0402Unregisterd() {
      return R.string.com0402_unregisterd;
    }

    @Override
    public int getCom0404AddFavorite() {
      return R.string.com0404_add_favorite;
    }

    @Override
    public int getCom0404Callto() {
      return R.string.com0404_callto;
    }

    @Override
    public int getCom0404DeleteFavorite() {
      return R.string.com0404_delete_favorite;
    }

    @Override
    public int getCom0404Mailto() {
      return R.string.com0404_mailto;
    }

    @Override
    public int getCom0404Mapto() {
      return R.string.com0404_mapto;
    }

    @Override
    public int getCom0407Alreadytitle() {
      return R.string.com0407_alreadytitle;
    }

    @Override
    public int getCom0407Notitle() {
      return R.string.com0407_notitle;
    }

    @Override
    public int getCom0419BtnGroup() {
      return R.string.com0419_btn_group;
    }

    @Override
    public int getCom0419DlgTitle() {
      return R.string.com0419_dlg_title;
    }

    @Override
    public int getCom0501MenuEdit() {
      return R.string.com0501_menu_edit;
    }

    @Override
    public int getCom0501MenuEditContact() {
      return R.string.com0501_menu_edit_contact;
    }

    @Override
    public int getCom0501MenuSearch() {
      return R.string.com0501_menu_search;
    }

    @Override
    public int getCom0501Nodata() {
      return R.string.com0501_nodata;
    }

    /**
     * com0501_tag_resource_id is returned like any other string constant. This getter yields its
     * R.string value and nothing else.
     */
    @Override
    public int getCom0501TagResourceId() {
      return R.string.com0501_tag_resource_id;
    }

    @Override
    public int getCom0501UnknownName() {
      return R.string.com0501_unknown_name;
    }

    @Override
    public int getCom0501CallCancelSmartpbx() {
      return R.string.com0501_call_cancel_smartpbx;
    }

    @Override
    public int getCom0501MenuAdd() {
      return R.string.com0501_menu_add;
    }

    @Override
    public int getCom0501MenuCall() {
      return R.string.com0501_menu_call;
    }

    @Override
    public int getCom0501MenuDelete() {
      return R.string.com0501_menu_delete;
    }

    @Override
    public int getCom0501MenuDetail() {
      return R.string.com0501_menu_detail;
    }

    @Override
    public int getCom0504aCancel() {
      return R.string.com0504a_cancel;
    }

    @Override
    public int getCom0504aMessage() {
      return R.string.com0504a_message;
    }

    @Override
    public int getCom0504aTitle() {
      return R.string.com0504a_title;
    }

    @Override
    public int getViewsCalllogEmpty() {
      return R.string.views_calllog_empty;
    }

    @Override
    public int getCom9901Label() {
      return R.string.com9901_label;
    }

    /**
     * The com9902 alert strings each cover one input check by name (invalid char, pass, prefix,
     * sipid, sipserver, service code, voice mail password, too long, too short). The checks
     * themselves are outside this class.
     */
    @Override
    public int getCom9902AccountEssentialSuffix() {
      return R.string.com9902_account_essential_suffix;
    }

    @Override
    public int getCom9902AlertClose() {
      return R.string.com9902_alert_close;
    }

    @Override
    public int getCom9902AlertInvalChar() {
      return R.string.com9902_alert_inval_char;
    }

    @Override
    public int getCom9902AlertInvalPass() {
      return R.string.com9902_alert_inval_pass;
    }

    @Override
    public int getCom9902AlertInvalPrefix() {
      return R.string.com9902_alert_inval_prefix;
    }

    @Override
    public int getCom9902AlertInvalSipid() {
      return R.string.com9902_alert_inval_sipid;
    }

    @Override
    public int getCom9902AlertInvalDotSipserver() {
      return R.string.com9902_alert_inval_dot_sipserver;
    }

    @Override
    public int getCom9902AlertInvalServiceCode() {
      return R.string.com9902_alert_inval_service_code;
    }

    @Override
    public int getCom9902AlertInvalSipserver() {
      return R.string.com9902_alert_inval_sipserver;
    }

    @Override
    public int getCom9902AlertInvalVoiceMailPasswd() {
      return R.string.com9902_alert_inval_voice_mail_passwd;
    }

    @Override
    public int getCom9902AlertTooLong() {
      return R.string.com9902_alert_too_long;
    }

    @Override
    public int getCom9902AlertTooShort() {
      return R.string.com9902_alert_too_short;
    }

    @Override
    public int getCom9902DialogDeleteSettingsMsg() {
      return R.string.com9902_dialog_delete_settings_msg;
    }

    @Override
    public int getCom9902DialogDeleteSettingsTitle() {
      return R.string.com9902_dialog_delete_settings_title;
    }

    @Override
    public int getCom9902DialogDismissChangeMsg() {
      return R.string.com9902_dialog_dismiss_change_msg;
    }

    @Override
    public int getCom9902Label() {
      return R.string.com9902_label;
    }

    @Override
    public int getCom9902PasswdDlg() {
      return R.string.com9902_passwd_dlg;
    }

    @Override
    public int getCom9902SipidDlg() {
      return R.string.com9902_sipid_dlg;
    }

    @Override
    public int getCom9902ServiceCodeMessage() {
      return R.string.com9902_service_code_message;
    }

    @Override
    public int getCom9902TelnoDlg() {
      return R.string.com9902_telno_dlg;
    }

    /**
     * com9903 supplies a label and two pcscf texts, one for the address dialog and one for the SIP
     * port message. Each has its own constant.
     */
    @Override
    public int getCom9903PcscfAddrDlg() {
      return R.string.com9903_pcscf_addr_dlg;
    }

    @Override
    public int getCom9903Label() {
      return R.string.com9903_label;
    }

    @Override
    public int getCom9903PcscfSipPortMsg() {
      return R.string.com9903_pcscf_sip_port_msg;
    }

    @Override
    public int getCom9904Label() {
      return R.string.com9904_label;
    }

    @Override
    public int getCom9905Label() {
      return R.string.com9905_label;
    }

    /**
     * The com9906 label has 3g and wifi variants. The 3g getter keeps an underscore in its name,
     * getCom9906_3g, unlike the camel-case names around it.
     */
    @Override
    public int getCom9906_3g() {
      return R.string.com9906_3g;
    }

    @Override
    public int getCom9906Label() {
      return R.string.com9906_label;
    }

    @Override
    public int getCom9906Wifi() {
      return R.string.com9906_wifi;
    }

    @Override
    public int getCom9909Label() {
      return R.string.com9909_label;
    }

    @Override
    public int getCom9916Label() {
      return R.string.com9916_label;
    }

    @Override
    public int getCom9917Label() {
      return R.string.com9917_label;
    }

    @Override
    public int getCom9922Label() {
      return R.string.com9922_label;
    }

    @Override
    public int getCom9923Comp() {
      return R.string.com9923_comp;
    }

    @Override
    public int getCom9923Label() {
      return R.string.com9923_label;
    }

    @Override
    public int getCom9923Reset() {
      return R.string.com9923_reset;
    }

    @Override
    public int getCom9923Wait() {
      return R.string.com9923_wait;
    }

    @Override
    public int getCom9924Label() {
      return R.string.com9924_label;
    }

    /**
     * The constant is spelled key_puch_call_addr, and the getter matches as
     * getCom9925KeyPuchCallAddr. Renaming either side means renaming the other too, or the getter
     * stops compiling.
     */
    @Override
    public int getCom9925KeyPuchCallAddr() {
      return R.string.com9925_key_puch_call_addr;
    }

    @Override
    public int getCom9925KeyPushCallSettingIsCheckCert() {
      return R.string.com9925_key_push_call_setting_is_check_cert;
    }

    @Override
    public int getCom9925KeyPushCallSettingIsSecure() {
      return R.string.com9925_key_push_call_setting_is_secure;
    }

    @Override
    public int getCom9925Label() {
      return R.string.com9925_label;
    }

    @Override
    public int getCom9926Label() {
      return R.string.com9926_label;
    }

    @Override
    public int getCom9926NotifyIncomingMsg() {
      return R.string.com9926_notify_incoming_msg;
    }

    @Override
    public int getCom9926NotifyOutgoingMsg() {
      return R.string.com9926_notify_outgoing_msg;
    }

    /**
     * The defval_ getters return the constant that names a default's text, not the default itself.
     * Fetching that string, and any conversion of it to a number or flag, is left to the caller.
     */
    @Override
    public int getDefvalCrashMaxFiles() {
      return R.string.defval_crash_max_files;
    }

    @Override
    public int getDefvalCrashPrefix() {
      return R.string.defval_crash_prefix;
    }

    @Override
    public int getDefvalCrashSuffix() {
      return R.string.defval_crash_suffix;
    }

    @Override
    public int getDefvalCrashZipPathname() {
      return R.string.defval_crash_zip_pathname;
    }

    @Override
    public int getDefvalCsCarrierPlan() {
      return R.string.defval_cs_carrier_plan;
    }

    @Override
    public int getDefvalCsOtokuCarrier() {
      return R.string.defval_cs_otoku_carrier;
    }

    /**
     * Each codec gets a priority and a support constant for each network, 3g and wifi. A new codec
     * needs four strings and four getters to follow the same layout.
     */
    @Override
    public int getDefvalG711aPriority3g() {
      return R.string.defval_g711a_priority_3g;
    }

    @Override
    public int getDefvalG711aPriorityWifi() {
      return R.string.defval_g711a_priority_wifi;
    }

    @Override
    public int getDefvalG711aSupport3g() {
      return R.string.defval_g711a_support_3g;
    }

    @Override
    public int getDefvalG711aSupportWifi() {
      return R.string.defval_g711a_support_wifi;
    }

    @Override
    public int getDefvalG711uPriority3g() {
      return R.string.defval_g711u_priority_3g;
    }

    @Override
    public int getDefvalG711uPriorityWifi() {
      return R.string.defval_g711u_priority_wifi;
    }

    @Override
    public int getDefvalG711uSupport3g() {
      return R.string.defval_g711u_support_3g;
    }

    @Override
    public int getDefvalG711uSupportWifi() {
      return R.string.defval_g711u_support_wifi;
    }

    @Override
    public int getDefvalG722PriorityWifi3g() {
      return R.string.defval_g722_priority_3g;
    }

    @Override
    public int getDefvalG722PriorityWifi() {
      return R.string.defval_g722_priority_wifi;
    }

    @Override
    public int getDefvalG722Support3g() {
      return R.string.defval_g722_support_3g;
    }

    @Override
    public int getDefvalG722SupportWifi() {
      return R.string.defval_g722_support_wifi;
    }

    @Override
    public int getDefvalG729Priority3g() {
      return R.string.defval_g729_priority_3g;
    }

    @Override
    public int getDefvalG729PriorityWifi() {
      return R.string.defval_g729_priority_wifi;
    }

    @Override
    public int getDefvalG729Support3g() {
      return R.string.defval_g729_support_3g;
    }

    @Override
    public int getDefvalG729SupportWifi() {
      return R.string.defval_g729_support_wifi;
    }

    /**
     * The gcm retry count and timeout defaults are separate strings. A caller that reads both must
     * convert each one itself.
     */
    @Override
    public int getDefvalGcmRequestRetryCount() {
      return R.string.defval_gcm_request_retry_count;
    }

    @Override
    public int getDefvalGcmRequestTimeout() {
      return R.string.defval_gcm_request_timeout;
    }

    @Override
    public int getDefvalGoodSeq() {
      return R.string.defval_good_seq;
    }

    @Override
    public int getDefvalGsmFrPriority3g() {
      return R.string.defval_gsm_fr_priority_3g;
    }

    @Override
    public int getDefvalGsmFrPriorityWifi() {
      return R.string.defval_gsm_fr_priority_wifi;
    }

    @Override
    public int getDefvalGsmFrSupport3g() {
      return R.string.defval_gsm_fr_support_3g;
    }

    @Override
    public int getDefvalGsmFrSupportWifi() {
      return R.string.defval_gsm_fr_support_wifi;
    }

    @Override
    public int getDefvalH263Priority3g() {
      return R.string.defval_h263_priority_3g;
    }

    @Override
    public int getDefvalH263PriorityWifi() {
      return R.string.defval_h263_priority_wifi;
    }

    @Override
    public int getDefvalH263PtNum() {
      return R.string.defval_h263_pt_num;
    }

    @Override
    public int getDefvalH263Support3g() {
      return R.string.defval_h263_support_3g;
    }

    @Override
    public int getDefvalH263SupportWifi() {
      return R.string.defval_h263_support_wifi;
    }

    @Override
    public int getDefvalHash() {
      return R.string.defval_hash;
    }

    @Override
    public int getDefvalHoldMode() {
      return R.string.defval_hold_mode;
    }

    @Override
    public int getDefvalHoldSoundFile() {
      return R.string.defval_hold_sound_file;
    }

    @Override
    public int getDefvalHoldSoundOn() {
      return R.string.defval_hold_sound_on;
    }

    @Override
    public int getDefvalHttpsCipherSuites() {
      return R.string.defval_https_cipher_suites;
    }

    @Override
    public int getDefvalIncomeResponderServer() {
      return R.string.defval_income_responder_server;
    }

    @Override
    public int getDefvalNickname() {
      return R.string.defval_nickname;
    }

    /**
     * Returns the same defval_nickname constant as getDefvalNickname. Both getters always agree,
     * and changing the nickname default changes what both return.
     */
    @Override
    public int getDefvalNicknameAlt() {
      return R.string.defval_nickname;
    }

    @Override
    public int getDefvalNumberCallmsg() {
      return R.string.defval_number_callmsg;
    }

    /**
     * The park getters are ordered by text, so park10 sits between park1 and park2. There are ten
     * park constants, one getter each, and order has no effect.
     */
    @Override
    public int getDefvalNumberPark1() {
      return R.string.defval_number_park1;
    }

    @Override
    public int getDefvalNumberPark10() {
      return R.string.defval_number_park10;
    }

    @Override
    public int getDefvalNumberPark2() {
      return R.string.defval_number_park2;
    }

    @Override
    public int getDefvalNumberPark3() {
      return R.string.defval_number_park3;
    }

    @Override
    public int getDefvalNumberPark4() {
      return R.string.defval_number_park4;
    }

    @Override
    public int getDefvalNumberPark5() {
      return R.string.defval_number_park5;
    }

    @Override
    public int getDefvalNumberPark6() {
      return R.string.defval_number_park6;
    }

    @Override
    public int getDefvalNumberPark7() {
      return R.string.defval_number_park7;
    }

    @Override
    public int getDefvalNumberPark8() {
      return R.string.defval_number_park8;
    }

    @Override
    public int getDefvalNumberPark9() {
      return R.string.defval_number_park9;
    }

    @Override
    public int getDefvalNumberPickup() {
      return R.string.defval_number_pickup;
    }

    /**
     * Network profiles 1 to 8 each have an enable_ping and a ping_interval default, sixteen
     * getters in all. For profile 7 the interval getter comes before the enable getter, which has
     * no effect.
     */
    @Override
    public int getDefvalNwprof1VpnEnablePing() {
      return R.string.defval_nwprof_1_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof1VpnPingInterval() {
      return R.string.defval_nwprof_1_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof2VpnEnablePing() {
      return R.string.defval_nwprof_2_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof2VpnPingInterval() {
      return R.string.defval_nwprof_2_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof3VpnEnablePing() {
      return R.string.defval_nwprof_3_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof3VpnPingInterval() {
      return R.string.defval_nwprof_3_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof4VpnEnablePing() {
      return R.string.defval_nwprof_4_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof4VpnPingInterval() {
      return R.string.defval_nwprof_4_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof5VpnEnablePing() {
      return R.string.defval_nwprof_5_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof5VpnPingInterval() {
      return R.string.defval_nwprof_5_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof6VpnEnablePing() {
      return R.string.defval_nwprof_6_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof6VpnPingInterval() {
      return R.string.defval_nwprof_6_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof7VpnPingInterval() {
      return R.string.defval_nwprof_7_vpn_ping_interval;
    }

    @Override
    public int getDefvalNwprof7VpnEnablePing() {
      return R.string.defval_nwprof_7_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof8VpnEnablePing() {
      return R.string.defval_nwprof_8_vpn_enable_ping;
    }

    @Override
    public int getDefvalNwprof8VpnPingInterval() {
      return R.string.defval_nwprof_8_vpn_ping_interval;
    }

    /**
     * Three profile-wide ping defaults follow, 3g, default and wifi, each with a ping_interval and
     * a pong_expires constant.
     */
    @Override
    public int getDefvalNwprofVpn3gPingInterval() {
      return R.string.defval_nwprof_vpn_3g_ping_interval;
    }

    @Override
    public int getDefvalNwprofVpn3gPongExpires() {
      return R.string.defval_nwprof_vpn_3g_pong_expires;
    }

    @Override
    public int getDefvalNwprofVpnDefaultPingInterval() {
      return R.string.defval_nwprof_vpn_default_ping_interval;
    }

    @Override
    public int getDefvalNwprofVpnDefaultPongExpires() {
      return R.string.defval_nwprof_vpn_default_pong_expires;
    }

    @Override
    public int getDefvalNwprofVpnWifiPingInterval() {
      return R.string.defval_nwprof_vpn_wifi_ping_interval;
    }

    @Override
    public int getDefvalNwprofVpnWifiPongExpires() {
      return R.string.defval_nwprof_vpn_wifi_pong_expires;
    }

    @Override
    public int getDefvalOptionsReqTimeout() {
      return R.string.defval_options_req_timeout;
    }

    @Override
    public int getDefvalPacketTime() {
      return R.string.defval_packet_time;
    }

    /**
     * defval_pcscf_addr and defval_pcscf_addr_domain_smartpbx are two separate defaults. Choosing
     * between them is left to the caller.
     */
    @Override
    public int getDefvalPcscfAddr() {
      return R.string.defval_pcscf_addr;
    }

    @Override
    public int getDefvalPcscfAddrDomainSmartpbx() {
      return R.string.defval_pcscf_addr_domain_smartpbx;
    }

    @Override
    public int getDefvalPingInterval() {
      return R.string.defval_ping_interval;
    }

    @Override
    public int getDefvalPingRemoteAddress() {
      return R.string.defval_ping_remote_address;
    }

    @Override
    public int getDefvalPingRemotePort() {
      return R.string.defval_ping_remote_port;
    }

    @Override
    public int getDefvalPongExpires() {
      return R.string.defval_pong_expires;
    }

    @Override
    public int getDefvalPrecTag() {
      return R.string.defval_precondition_tag;
    }

    @Override
    public int getDefvalPrivacyMode() {
      return R.string.defval_privacy_mode;
    }

    @Override
    public int getDefvalPrivacyPolicyAgreementVersion() {
      return R.string.defval_privacy_policy_agreement_version;
    }

    @Override
    public int getDefvalPrivacyPolicyUrl() {
      return R.string.defval_privacy_policy_url;
    }

    /**
     * The push_call_ defaults are one string per setting. Each value is read and interpreted by
     * the caller; this class only points at the strings.
     */
    @Override
    public int getDefvalPushCallHttpReqTimeout() {
      return R.string.defval_push_call_http_req_timeout;
    }

    @Override
    public int getDefvalPushCallReceiveDelay() {
      return R.string.defval_push_call_receive_delay;
    }

    @Override
    public int getDefvalPushCallSettingAplid() {
      return R.string.defval_push_call_setting_aplid;
    }

    @Override
    public int getDefvalPushCallSettingEncodeAesIv() {
      return R.string.defval_push_call_setting_encode_aes_iv;
    }

    @Override
    public int getDefvalPushCallSettingEncodeAesKey() {
      return R.string.defval_push_call_setting_encode_aes_key;
    }

    @Override
    public int getDefvalPushCallSettingIfVer() {
      return R.string.defval_push_call_setting_if_ver;
    }

    @Override
    public int getDefvalPushCallSettingIsCheckCert() {
      return R.string.defval_push_call_setting_is_check_cert;
    }

    @Override
    public int getDefvalPushCallSettingIsSecure() {
      return R.string.defval_push_call_setting_is_secure;
    }

    @Override
    public int getDefvalPushCallSettingOsid() {
      return R.string.defval_push_call_setting_osid;
    }

    @Override
    public int getDefvalPushCallSettingServer() {
      return R.string.defval_push_call_setting_server;
    }

    @Override
    public int getDefvalPushEmailOfSender() {
      return R.string.defval_push_email_of_sender;
    }

    @Override
    public int getDefvalPushProviderAddr() {
      return R.string.defval_push_provider_addr;
    }

    @Override
    public int getDefvalPushProviderHttpTimeout() {
      return R.string.defval_push_provider_http_timeout;
    }

    @Override
    public int getDefvalPushRequestRetryCount() {
      return R.string.defval_push_request_retry_count;
    }

    @Override
    public int getDefvalPushRequestRetryInterval() {
      return R.string.defval_push_request_retry_interval;
    }

    @Override
    public int getDefvalReceiveGain() {
      return R.string.defval_receive_gain;
    }

    @Override
    public int getDefvalRecoveryStart() {
      return R.string.defval_recovery_start;
    }

    @Override
    public int getDefvalRecoveryStop() {
      return R.string.defval_recovery_stop;
    }

    @Override
    public int getDefvalRegExpires() {
      return R.string.defval_reg_expires;
    }

    @Override
    public int getDefvalRegForcingGuardTimer() {
      return R.string.defval_reg_forcing_guard_timer;
    }

    @Override
    public int getDefvalReportHangover() {
      return R.string.defval_report_hangover;
    }

    @Override
    public int getDefvalRfCalcPeriod() {
      return R.string.defval_rf_calc_period;
    }

    @Override
    public int getDefvalRfEchoLevel() {
      return R.string.defval_rf_echo_level;
    }

    @Override
    public int getDefvalRfNetDelay() {
      return R.string.defval_rf_net_delay;
    }

    @Override
    public int getDefvalRfactorMode() {
      return R.string.defval_rfactor_mode;
    }

    @Override
    public int getDefvalRrBandwidth() {
      return R.string.defval_rr_bandwidth;
    }

    @Override
    public int getDefvalRsBandwidth() {
      return R.string.defval_rs_bandwidth;
    }

    /**
     * The four scode defaults (busy, inval, quit, reject) are separate strings with their own
     * getters.
     */
    @Override
    public int getDefvalScodeBusy() {
      return R.string.defval_scode_busy;
    }

    @Override
    public int getDefvalScodeInval() {
      return R.string.defval_scode_inval;
    }

    @Override
    public int getDefvalScodeQuit() {
      return R.string.defval_scode_quit;
    }

    @Override
    public int getDefvalScodeReject() {
      return R.string.defval_scode_reject;
    }

    @Override
    public int getDefvalSdt5s() {
      return R.string.defval_sdt_wait_timer;
    }

    @Override
    public int getDefvalSendGain() {
      return R.string.defval_send_gain;
    }

    @Override
    public int getDefvalSendInviteTimer() {
      return R.string.defval_send_invite_timer;
    }

    @Override
    public int getDefvalServiceMode() {
      return R.string.defval_service_mode;
    }

    @Override
    public int getDefvalServiceRecoveryInterval() {
      return R.string.defval_service_recovery_interval;
    }

    @Override
    public int getDefvalSessionExpires() {
      return R.string.defval_session_expires;
    }

    /**
     * The defval_show_ defaults come one per setting name: codec settings (plain and gsm), dialer
     * special buttons, several esound options, invite wait timer, otoku info, SIP IP header TOS
     * and VPN settings.
     */
    @Override
    public int getDefvalShowCodecSettings() {
      return R.string.defval_show_codec_settings;
    }

    @Override
    public int getDefvalShowCodecSettingsGsm() {
      return R.string.defval_show_codec_settings_gsm;
    }

    @Override
    public int getDefvalShowDialerSpecialButtons() {
      return R.string.defval_show_dialer_special_buttons;
    }

    @Override
    public int getDefvalShowEsoundDtmfDuration() {
      return R.string.defval_show_esound_dtmf_duration;
    }

    @Override
    public int getDefvalShowEsoundIpPrecedence() {
      return R.string.defval_show_esound_ip_precedence;
    }

    @Override
    public int getDefvalShowEsoundMicChannel() {
      return R.string.defval_show_esound_mic_channel;
    }

    @Override
    public int getDefvalShowEsoundNoiseReduction() {
      return R.string.defval_show_esound_noise_reduction;
    }

    @Override
    public int getDefvalShowEsoundSamplingRate() {
      return R.string.defval_show_esound_sampling_rate;
    }

    @Override
    public int getDefvalShowEsoundSpkChannel() {
      return R.string.defval_show_esound_spk_channel;
    }

    @Override
    public int getDefvalShowInviteWaitTimer() {
      return R.string.defval_show_invite_wait_timer;
    }

    @Override
    public int getDefvalShowOtokuInfo() {
      return R.string.defval_show_otoku_info;
    }

    @Override
    public int getDefvalShowSipIpHeaderTos() {
      return R.string.defval_show_sip_ip_header_tos;
    }

    @Override
    public int getDefvalShowVpnSettings() {
      return R.string.defval_show_vpn_settings;
    }

    /**
     * silk_mb starts four parallel blocks: mb, nb, sb and wb. Each block has fifteen getters:
     * complexity, dtx, inband_fec, marbr, packet_loss_rate, priority and support for both 3g and
     * wifi, plus one pt_num.
     */
    @Override
    public int getDefvalSilkMbComplexity3g() {
      return R.string.defval_silk_mb_complexity_3g;
    }

    @Override
    public int getDefvalSilkMbComplexityWifi() {
      return R.string.defval_silk_mb_complexity_wifi;
    }

    @Override
    public int getDefvalSilkMbDtx3g() {
      return R.string.defval_silk_mb_dtx_3g;
    }

    @Override
    public int getDefvalSilkMbDtxWifi() {
      return R.string.defval_silk_mb_dtx_wifi;
    }

    @Override
    public int getDefvalSilkMbInbandFec3g() {
      return R.string.defval_silk_mb_inband_fec_3g;
    }

    @Override
    public int getDefvalSilkMbInbandFecWifi() {
      return R.string.defval_silk_mb_inband_fec_wifi;
    }

    @Override
    public int getDefvalSilkMbMarbr3g() {
      return R.string.defval_silk_mb_marbr_3g;
    }

    @Override
    public int getDefvalSilkMbMarbrWifi() {
      return R.string.defval_silk_mb_marbr_wifi;
    }

    @Override
    public int getDefvalSilkMbPacketLossRate3g() {
      return R.string.defval_silk_mb_packet_loss_rate_3g;
    }

    @Override
    public int getDefvalSilkMbPacketLossRateWifi() {
      return R.string.defval_silk_mb_packet_loss_rate_wifi;
    }

    @Override
    public int getDefvalSilkMbPriority3g() {
      return R.string.defval_silk_mb_priority_3g;
    }

    @Override
    public int getDefvalSilkMbPriorityWifi() {
      return R.string.defval_silk_mb_priority_wifi;
    }

    @Override
    public int getDefvalSilkMbPtNum() {
      return R.string.defval_silk_mb_pt_num;
    }

    @Override
    public int getDefvalSilkMbSupport3g() {
      return R.string.defval_silk_mb_support_3g;
    }

    @Override
    public int getDefvalSilkMbSupportWifi() {
      return R.string.defval_silk_mb_support_wifi;
    }

    /**
     * The silk_nb block has the same fifteen-getter layout as silk_mb above. A new setting added
     * to one band needs matching getters in the other three to keep them parallel.
     */
    @Override
    public int getDefvalSilkNbComplexity3g() {
      return R.string.defval_silk_nb_complexity_3g;
    }

    @Override
    public int getDefvalSilkNbComplexityWifi() {
      return R.string.defval_silk_nb_complexity_wifi;
    }

    @Override
    public int getDefvalSilkNbDtx3g() {
      return R.string.defval_silk_nb_dtx_3g;
    }

    @Override
    public int getDefvalSilkNbDtxWifi() {
      return R.string.defval_silk_nb_dtx_wifi;
    }

    @Override
    public int getDefvalSilkNbInbandFec3g() {
      return R.string.defval_silk_nb_inband_fec_3g;
    }

    @Override
    public int getDefvalSilkNbInbandFecWifi() {
      return R.string.defval_silk_nb_inband_fec_wifi;
    }

    @Override
    public int getDefvalSilkNbMarbr3g() {
      return R.string.defval_silk_nb_marbr_3g;
    }

    @Override
    public int getDefvalSilkNbMarbrWifi() {
      return R.string.defval_silk_nb_marbr_wifi;
    }

    @Override
    public int getDefvalSilkNbPacketLossRate3g() {
      return R.string.defval_silk_nb_packet_loss_rate_3g;
    }

    @Override
    public int getDefvalSilkNbPacketLossRateWifi() {
      return R.string.defval_silk_nb_packet_loss_rate_wifi;
    }

    @Override
    public int getDefvalSilkNbPriority3g() {
      return R.string.defval_silk_nb_priority_3g;
    }

    @Override
    public int getDefvalSilkNbPriorityWifi() {
      return R.string.defval_silk_nb_priority_wifi;
    }

    @Override
    public int getDefvalSilkNbPtNum() {
      return R.string.defval_silk_nb_pt_num;
    }

    @Override
    public int getDefvalSilkNbSupport3g() {
      return R.string.defval_silk_nb_support_3g;
    }

    @Override
    public int getDefvalSilkNbSupportWifi() {
      return R.string.defval_silk_nb_support_wifi;
    }

    /**
     * The silk_sb block repeats the same fifteen-getter layout.
     */
    @Override
    public int getDefvalSilkSbComplexity3g() {
      return R.string.defval_silk_sb_complexity_3g;
    }

    @Override
    public int getDefvalSilkSbComplexityWifi() {
      return R.string.defval_silk_sb_complexity_wifi;
    }

    @Override
    public int getDefvalSilkSbDtx3g() {
      return R.string.defval_silk_sb_dtx_3g;
    }

    @Override
    public int getDefvalSilkSbDtxWifi() {
      return R.string.defval_silk_sb_dtx_wifi;
    }

    @Override
    public int getDefvalSilkSbInbandFec3g() {
      return R.string.defval_silk_sb_inband_fec_3g;
    }

    @Override
    public int getDefvalSilkSbInbandFecWifi() {
      return R.string.defval_silk_sb_inband_fec_wifi;
    }

    @Override
    public int getDefvalSilkSbMarbr3g() {
      return R.string.defval_silk_sb_marbr_3g;
    }

    @Override
    public int getDefvalSilkSbMarbrWifi() {
      return R.string.defval_silk_sb_marbr_wifi;
    }

    @Override
    public int getDefvalSilkSbPacketLossRate3g() {
      return R.string.defval_silk_sb_packet_loss_rate_3g;
    }

    @Override
    public int getDefvalSilkSbPacketLossRateWifi() {
      return R.string.defval_silk_sb_packet_loss_rate_wifi;
    }

    @Override
    public int getDefvalSilkSbPriority3g() {
      return R.string.defval_silk_sb_priority_3g;
    }

    @Override
    public int getDefvalSilkSbPriorityWifi() {
      return R.string.defval_silk_sb_priority_wifi;
    }

    @Override
    public int getDefvalSilkSbPtNum() {
      return R.string.defval_silk_sb_pt_num;
    }

    @Override
    public int getDefvalSilkSbSupport3g() {
      return R.string.defval_silk_sb_support_3g;
    }

    @Override
    public int getDefvalSilkSbSupportWifi() {
      return R.string.defval_silk_sb_support_wifi;
    }

    /**
     * The silk_wb block is the last of the four silk groups and repeats the same layout.
     */
    @Override
    public int getDefvalSilkWbComplexity3g() {
      return R.string.defval_silk_wb_complexity_3g;
    }

    @Override
    public int getDefvalSilkWbComplexityWifi() {
      return R.string.defval_silk_wb_complexity_wifi;
    }

    @Override
    public int getDefvalSilkWbDtx3g() {
      return R.string.defval_silk_wb_dtx_3g;
    }

    @Override
    public int getDefvalSilkWbDtxWifi() {
      return R.string.defval_silk_wb_dtx_wifi;
    }

    @Override
    public int getDefvalSilkWbInbandFec3g() {
      return R.string.defval_silk_wb_inband_fec_3g;
    }

    @Override
    public int getDefvalSilkWbInbandFecWifi() {
      return R.string.defval_silk_wb_inband_fec_wifi;
    }

    @Override
    public int getDefvalSilkWbMarbr3g() {
      return R.string.defval_silk_wb_marbr_3g;
    }

    @Override
    public int getDefvalSilkWbMarbrWifi() {
      return R.string.defval_silk_wb_marbr_wifi;
    }

    @Override
    public int getDefvalSilkWbPacketLossRate3g() {
      return R.string.defval_silk_wb_packet_loss_rate_3g;
    }

    @Override
    public int getDefvalSilkWbPacketLossRateWifi() {
      return R.string.defval_silk_wb_packet_loss_rate_wifi;
    }

    @Override
    public int getDefvalSilkWbPriority3g() {
      return R.string.defval_silk_wb_priority_3g;
    }

    @Override
    public int getDefvalSilkWbPriorityWifi() {
      return R.string.defval_silk_wb_priority_wifi;
    }

    @Override
    public int getDefvalSilkWbPtNum() {
      return R.string.defval_silk_wb_pt_num;
    }

    @Override
    public int getDefvalSilkWbSupport3g() {
      return R.string.defval_silk_wb_support_3g;
    }

    @Override
    public int getDefvalSilkWbSupportWifi() {
      return R.string.defval_silk_wb_support_wifi;
    }

    @Override
    public int getDefvalSipDomain() {
      return R.string.defval_sip_domain;
    }

    /**
     * The spbx silk marbr defaults are apart from the four silk blocks: one middle and one sb
     * value, with no 3g or wifi split.
     */
    @Override
    public int getDefvalSpbxSilkMiddleMarbr() {
      return R.string.defval_spbx_silk_middle_marbr;
    }

    @Override
    public int getDefvalSpbxSilkSbMarbr() {
      return R.string.defval_spbx_silk_sb_marbr;
    }

    @Override
    public int getDefvalSpecMode() {
      return R.string.defval_spec_mode;
    }

    @Override
    public int getDefvalSrtpSupport3g() {
      return R.string.defval_srtp_support_3g;
    }

    @Override
    public int getDefvalSrtpSupportWifi() {
      return R.string.defval_srtp_support_wifi;
    }

    @Override
    public int getDefvalStartCallActivityCount() {
      return R.string.defval_start_call_activity_count;
    }

    @Override
    public int getDefvalStartCallActivityTimeout() {
      return R.string.defval_start_call_activity_timeout;
    }

    @Override
    public int getDefvalSupportHandover() {
      return R.string.defval_support_handover;
    }

    @Override
    public int getDefvalTcallTelnos() {
      return R.string.defval_tcall_telnos;
    }

    /**
     * The tcp_recovery defaults are x1, x2_1 and x2_2. Getter names drop the underscores, so x2_1
     * is reached through getDefvalTcpRecoveryX21.
     */
    @Override
    public int getDefvalTcpRecoveryX1() {
      return R.string.defval_tcp_recovery_x1;
    }

    @Override
    public int getDefvalTcpRecoveryX21() {
      return R.string.defval_tcp_recovery_x2_1;
    }

    @Override
    public int getDefvalTcpRecoveryX22() {
      return R.string.defval_tcp_recovery_x2_2;
    }

    @Override
    public int getDefvalTelEventPtNum() {
      return R.string.defval_tel_event_pt_num;
    }

    @Override
    public int getDefvalTelecomFrameworkEnabled() {
      return R.string.defval_telecom_framework_enabled;
    }

    @Override
    public int getDefvalTelno() {
      return R.string.defval_telno;
    }

    @Override
    public int getDefvalTimerTag() {
      return R.string.defval_timer_tag;
    }

    @Override
    public int getDefvalTlsSrtp() {
      return R.string.defval_tls_srtp;
    }

    @Override
    public int getDefvalTransferTimeout() {
      return R.string.defval_transfer_timeout;
    }

    @Override
    public int getDefvalUdpPingInterval() {
      return R.string.defval_udp_ping_interval;
    }

    @Override
    public int getDefvalUseAgc() {
      return R.string.defval_use_agc;
    }

    @Override
    public int getDefvalUseBluetooth() {
      return R.string.defval_use_bluetooth;
    }

    @Override
    public int getDefvalUseDefaultRtcpBw() {
      return R.string.defval_use_default_rtcp_bw;
    }

    @Override
    public int getDefvalUseIncomingMonitor() {
      return R.string.defval_use_incoming_monitor;
    }

    @Override
    public int getDefvalUseLocalCallLog() {
      return R.string.defval_use_local_call_log;
    }

    @Override
    public int getDefvalUseRtcp() {
      return R.string.defval_use_rtcp;
    }

    @Override
    public int getDefvalUseStun() {
      return R.string.defval_use_stun;
    }

    @Override
    public int getDefvalUserManualUrl() {
      return R.string.defval_user_manual_url;
    }

    @Override
    public int getDefvalVersionCheckUrl() {
      return R.string.defval_version_check_url;
    }

    /**
     * The version defaults cover info code, interval, name, pass and two up URLs.
     * getDefvalVersionUpUrl2 returns its own constant, version_up_url2.
     */
    @Override
    public int getDefvalVersionInfoCode() {
      return R.string.defval_version_info_code;
    }

    @Override
    public int getDefvalVersionInterval() {
      return R.string.defval_version_interval;
    }

    @Override
    public int getDefvalVersionName() {
      return R.string.defval_version_name;
    }

    @Override
    public int getDefvalVersionPass() {
      return R.string.defval_version_pass;
    }

    @Override
    public int getDefvalVersionUpUrl() {
      return R.string.defval_version_up_url;
    }

    @Override
    public int getDefvalVersionUpUrl2() {
      return R.string.defval_version_up_url2;
    }

    @Override
    public int getDefvalVideoPort() {
      return R.string.defval_video_port;
    }

    @Override
    public int getDefvalVoiceMailCount() {
      return R.string.defval_voice_mail_count;
    }

    @Override
    public int getDefvalVoiceMailNotification() {
      return R.string.defval_voice_mail_notification;
    }

    @Override
    public int getDefvalVoiceMailPasswd() {
      return R.string.defval_voice_mail_passwd;
    }

    @Override
    public int getDefvalVpnAddrMode() {
      return R.string.defval_vpn_addr_mode;
    }

    @Override
    public int getDefvalVpnDefaultApn() {
      return R.string.defval_vpn_default_apn;
    }

    @Override
    public int getDefvalVpnMode() {
      return R.string.defval_vpn_mode;
    }

    @Override
    public int getDefvalVpnServerAddr() {
      return R.string.defval_vpn_server_addr;
    }

    @Override
    public int getDefvalVpnServerAddrAny() {
      return R.string.defval_vpn_server_addr_any;
    }

    @Override
    public int getDefvalVpnServerAddrGlobal() {
      return R.string.defval_vpn_server_addr_global;
    }

    @Override
    public int getDefvalVpnServerAddrPrivate() {
      return R.string.defval_vpn_server_addr_private;
    }

    @Override
    public int getDefvalVpnServerPort() {
      return R.string.defval_vpn_server_port;
    }

    @Override
    public int getDefvalWebProfit() {
      return R.string.defval_web_profit;
    }

    /**
     * The wpb_calllog defaults (request timeout, retry count, retry timer max and min) are four
     * separate strings. Checking that min is below max is left to the caller.
     */
    @Override
    public int getDefvalWpbCalllogReqTimeout() {
      return R.string.defval_wpb_calllog_req_timeout;
    }

    @Override
    public int getDefvalWpbCalllogRetryCount() {
      return R.string.defval_wpb_calllog_retry_count;
    }

    @Override
    public int getDefvalWpbCalllogRetryTimerMax() {
      return R.string.defval_wpb_calllog_retry_timer_max;
    }

    @Override
    public int getDefvalWpbCalllogRetryTimerMin() {
      return R.string.defval_wpb_calllog_retry_timer_min;
    }

    @Override
    public int getDefvalWpbCheckLoginTimeout() {
      return R.string.defval_wpb_check_login_timeout;
    }

    @Override
    public int getDefvalWpbErrorStringAlpha() {
      return R.string.defval_wpb_error_string_alpha;
    }

    @Override
    public int getDefvalWpbErrorStringFadeoutTime() {
      return R.string.defval_wpb_error_string_fadeout_time;
    }

    @Override
    public int getDefvalWpbErrorStringShowTime() {
      return R.string.defval_wpb_error_string_show_time;
    }

    @Override
    public int getDefvalWpbIsCheckCert() {
      return R.string.defval_wpb_is_check_cert;
    }

    @Override
    public int getDefvalWpbIsEnabled() {
      return R.string.defval_wpb_is_enabled;
    }

    @Override
    public int getDefvalWpbIsSecure() {
      return R.string.defval_wpb_is_secure;
    }

    @Override
    public int getDefvalWpbIsSecureForUno() {
      return R.string.defval_wpb_is_secure_for_uno;
    }

    @Override
    public int getDefvalWpbIsUnoEnabled() {
      return R.string.defval_wpb_is_uno_enabled;
    }

    @Override
    public int getDefvalWpbPassword() {
      return R.string.defval_wpb_password;
    }

    @Override
    public int getDefvalWpbPhonebookMoconaviAuthPath() {
      return R.string.defval_wpb_phonebook_moconavi_auth_path;
    }

    @Override
    public int getDefvalWpbPhonebookMoconaviCallHistoryPath() {
      return R.string.defval_wpb_phonebook_moconavi_call_history_path;
    }

    @Override
    public int getDefvalWpbPhonebookMoconaviContact() {
      return R.string.defval_wpb_phonebook_moconavi_contact;
    }

    @Override
    public int getDefvalWpbPhonebookMoconaviHistory() {
      return R.string.defval_wpb_phonebook_moconavi_history;
    }

    @Override
    public int getDefvalWpbPhonebookMoconaviSearchPath() {
      return R.string.defval_wpb_phonebook_moconavi_search_path;
    }

    @Override
    public int getDefvalWpbPhonebookRenrakutorerukunContact() {
      return R.string.defval_wpb_phonebook_renrakutorerukun_contact;
    }

    @Override
    public int getDefvalWpbPhonebookRenrakutorerukunHistory() {
      return R.string.defval_wpb_phonebook_renrakutorerukun_history;
    }

    @Override
    public int getDefvalWpbPhonebookSalesforceContact() {
      return R.string.defval_wpb_phonebook_salesforce_contact;
    }

    @Override
    public int getDefvalWpbPhonebookSalesforceHistory() {
      return R.string.defval_wpb_phonebook_salesforce_history;
    }

    @Override
    public int getDefvalWpbPhonebookService() {
      return R.string.defval_wpb_phonebook_service;
    }

    @Override
    public int getDefvalWpbPhotoCancelOnAccept() {
      return R.string.defval_wpb_photo_cancel_on_accept;
    }

    @Override
    public int getDefvalWpbPhotoEnabled() {
      return R.string.defval_wpb_photo_enabled;
    }

    @Override
    public int getDefvalWpbReqPictureTimeout() {
      return R.string.defval_wpb_req_picture_timeout;
    }

    @Override
    public int getDefvalWpbReqWpbTimeout() {
      return R.string.defval_wpb_req_wpb_timeout;
    }

    @Override
    public int getDefvalWpbServerUrl() {
      return R.string.defval_wpb_server_url;
    }

    @Override
    public int getDefvalWpbShowlogReqTimeout() {
      return R.string.defval_wpb_showlog_req_timeout;
    }

    @Override
    public int getDefvalWpbUseWebPhoneBook() {
      return R.string.defval_wpb_use_web_phone_book;
    }

    @Override
    public int getDefvalWpbUsername() {
      return R.string.defval_wpb_username;
    }

    @Override
    public int getDefvalWpbRetryCount() {
      return R.string.defval_wpb_retry_count;
    }

    @Override
    public int getDefvalLossSeq() {
      return R.string.defval_loss_seq;
    }

    @Override
    public int getDefvalMailAddr() {
      return R.string.defval_mail_addr;
    }

    @Override
    public int getDefvalMailZipPasswd() {
      return R.string.defval_mail_zip_passwd;
    }

    @Override
    public int getDefvalMaxBandwidth() {
      return R.string.defval_max_bandwidth;
    }

    @Override
    public int getDefvalMaxMissedNotification() {
      return R.string.defval_max_missed_notification;
    }

    @Override
    public int getDefvalMaxPacketTime() {
      return R.string.defval_max_packet_time;
    }

    /**
     * defval_max_rtp_port and defval_min_rtp_port are kept apart by other getters. Any check that
     * they form a valid range happens outside this class.
     */
    @Override
    public int getDefvalMaxRtpPort() {
      return R.string.defval_max_rtp_port;
    }

    @Override
    public int getDefvalMaxSessions() {
      return R.string.defval_max_sessions;
    }

    @Override
    public int getDefvalMinRtpPort() {
      return R.string.defval_min_rtp_port;
    }

    @Override
    public int getDefvalMinSe() {
      return R.string.defval_min_se;
    }

    @Override
    public int getDefvalMissedCount() {
      return R.string.defval_missed_count;
    }

    @Override
    public int getDefvalModeInitial() {
      return R.string.defval_mode_initial;
    }

    /**
     * The monitor defaults here line up with the monitor_key strings further down (alarm, check,
     * check durations, check interval, delete timer, incoming check). Both sets are plain string
     * constants.
     */
    @Override
    public int getDefvalMonitorAlarm() {
      return R.string.defval_monitor_alarm;
    }

    @Override
    public int getDefvalMonitorCheck() {
      return R.string.defval_monitor_check;
    }

    @Override
    public int getDefvalMonitorCheckAutoDuration() {
      return R.string.defval_monitor_check_auto_duration;
    }

    @Override
    public int getDefvalMonitorCheckInterval() {
      return R.string.defval_monitor_check_interval;
    }

    @Override
    public int getDefvalMonitorCheckManualDuration() {
      return R.string.defval_monitor_check_manual_duration;
    }

    @Override
    public int getDefvalMonitorDeleteTimer() {
      return R.string.defval_monitor_delete_timer;
    }

    @Override
    public int getDefvalMonitorIncomingCheck() {
      return R.string.defval_monitor_incoming_check;
    }

    @Override
    public int getDefvalMonitorIncomingCheckInterval() {
      return R.string.defval_monitor_incoming_check_interval;
    }

    @Override
    public int getDefvalMonitorSettingDone() {
      return R.string.defval_monitor_setting_done;
    }

    /**
     * The delay defaults are strings like the rest; their units and ranges are not checked here.
     */
    @Override
    public int getDefvalDelayToCheckScoDisconnection() {
      return R.string.defval_delay_to_check_sco_disconnection;
    }

    @Override
    public int getDefvalDelayToEnableTerminateButton() {
      return R.string.defval_delay_to_enable_terminate_button;
    }

    /**
     * The DTMF defaults come as a base and an _additional variant for both delay period and
     * interval, plus a mode default.
     */
    @Override
    public int getDefvalDtmfDelayPeriod() {
      return R.string.defval_dtmf_delay_period;
    }

    @Override
    public int getDefvalDtmfDelayPeriodAdditional() {
      return R.string.defval_dtmf_delay_period_additional;
    }

    @Override
    public int getDefvalDtmfInterval() {
      return R.string.defval_dtmf_interval;
    }

    @Override
    public int getDefvalDtmfIntervalAdditional() {
      return R.string.defval_dtmf_interval_additional;
    }

    @Override
    public int getDefvalDtmfMode() {
      return R.string.defval_dtmf_mode;
    }

    @Override
    public int getDefvalEchoCancellerNormal() {
      return R.string.defval_echo_canceller_normal;
    }

    @Override
    public int getDefvalEchoCancellerSpeaker() {
      return R.string.defval_echo_canceller_speaker;
    }

    @Override
    public int getDefvalEchoReduction() {
      return R.string.defval_echo_reduction;
    }

    @Override
    public int getDefvalEnablePhoneCallButton() {
      return R.string.defval_enable_phone_call_button;
    }

    @Override
    public int getDefvalEnablePhoneCallButtonRos() {
      return R.string.defval_enable_phone_call_button_ros;
    }

    @Override
    public int getDefvalEnablePushCall() {
      return R.string.defval_enable_push_call;
    }

    @Override
    public int getDefvalEnableSlideEndCallButton() {
      return R.string.defval_enable_slide_end_call_button;
    }

    @Override
    public int getDefvalEnhanceMode() {
      return R.string.defval_enhance_mode;
    }

    @Override
    public int getDefvalErrorCount() {
      return R.string.defval_error_count;
    }

    /**
     * The esound defaults run from here to getDefvalEsoundSpkChannel; more esound defaults (echo
     * tail, output level) sit near the end of StringIds.
     */
    @Override
    public int getDefvalEsoundBluetoothConnect() {
      return R.string.defval_esound_bluetooth_connect;
    }

    @Override
    public int getDefvalEsoundDtmfDuration() {
      return R.string.defval_esound_dtmf_duration;
    }

    @Override
    public int getDefvalEsoundIpPrecedence() {
      return R.string.defval_esound_ip_precedence;
    }

    @Override
    public int getDefvalEsoundIpPrecedenceNetworkMonitor() {
      return R.string.defval_esound_ip_precedence_network_monitor;
    }

    @Override
    public int getDefvalEsoundLocalPlayback() {
      return R.string.defval_esound_local_playback;
    }

    @Override
    public int getDefvalEsoundMicChannel() {
      return R.string.defval_esound_mic_channel;
    }

    @Override
    public int getDefvalEsoundModeBluetooth() {
      return R.string.defval_esound_mode_bluetooth;
    }

    @Override
    public int getDefvalEsoundModeDevice() {
      return R.string.defval_esound_mode_device;
    }

    @Override
    public int getDefvalEsoundModeRingtone() {
      return R.string.defval_esound_mode_ringtone;
    }

    @Override
    public int getDefvalEsoundModuleAgc() {
      return R.string.defval_esound_module_agc;
    }

    @Override
    public int getDefvalEsoundModuleEchoCanceller() {
      return R.string.defval_esound_module_echo_canceller;
    }

    @Override
    public int getDefvalEsoundModuleNoiseReduct() {
      return R.string.defval_esound_module_noise_reduct;
    }

    @Override
    public int getDefvalEsoundNoiseReduction() {
      return R.string.defval_esound_noise_reduction;
    }

    @Override
    public int getDefvalEsoundSamplingRate() {
      return R.string.defval_esound_sampling_rate;
    }

    @Override
    public int getDefvalEsoundSpkChannel() {
      return R.string.defval_esound_spk_channel;
    }

    /**
     * The call_automation defaults cover delays, direction, maximum test count and remote number.
     * Each is a separate string for the caller to read.
     */
    @Override
    public int getDefvalCallAutomationDelayAccept() {
      return R.string.defval_call_automation_delay_accept;
    }

    @Override
    public int getDefvalCallAutomationDelayCloseOtoku() {
      return R.string.defval_call_automation_delay_close_otoku;
    }

    @Override
    public int getDefvalCallAutomationDelayDial() {
      return R.string.defval_call_automation_delay_dial;
    }

    @Override
    public int getDefvalCallAutomationDelayInitial() {
      return R.string.defval_call_automation_delay_initial;
    }

    @Override
    public int getDefvalCallAutomationDelayStart() {
      return R.string.defval_call_automation_delay_start;
    }

    @Override
    public int getDefvalCallAutomationDelayStop() {
      return R.string.defval_call_automation_delay_stop;
    }

    @Override
    public int getDefvalCallAutomationIsOutgoing() {
      return R.string.defval_call_automation_is_outgoing;
    }

    @Override
    public int getDefvalCallAutomationMaxTestCount() {
      return R.string.defval_call_automation_max_test_count;
    }

    @Override
    public int getDefvalCallAutomationRemoteNumber() {
      return R.string.defval_call_automation_remote_number;
    }

    @Override
    public int getDefvalCallCryptType() {
      return R.string.defval_call_crypt_type;
    }

    @Override
    public int getDefvalCallMonitor() {
      return R.string.defval_call_monitor;
    }

    @Override
    public int getDefvalCallTransferTimerTn() {
      return R.string.defval_call_transfer_timer_tn;
    }

    @Override
    public int getDefvalCallTransferTimerTr() {
      return R.string.defval_call_transfer_timer_tr;
    }

    @Override
    public int getDefvalCautionThreshold() {
      return R.string.defval_caution_threshold;
    }

    @Override
    public int getDefvalChangeDefaultMobileWideBandCodec() {
      return R.string.defval_change_default_mobile_wide_band_codec;
    }

    @Override
    public int getDefvalByecancelTimer() {
      return R.string.defval_byecancel_timer;
    }

    @Override
    public int getDefvalClose() {
      return R.string.defval_close_on_bye;
    }

    @Override
    public int getDefvalCloseOnCancel() {
      return R.string.defval_close_on_cancel;
    }

    @Override
    public int getDefvalCloseOnFail() {
      return R.string.defval_close_on_fail;
    }

    @Override
    public int getDefvalCloseOnMiss() {
      return R.string.defval_close_on_miss;
    }

    @Override
    public int getDefvalCoverageOutTimer() {
      return R.string.defval_coverage_out_timer;
    }

    @Override
    public int getDefvalCrashFolder() {
      return R.string.defval_crash_folder;
    }

    /**
     * The two 0035 defaults keep the digits in their getter names as written.
     */
    @Override
    public int getDefval0035Call() {
      return R.string.defval_0035_call;
    }

    @Override
    public int getDefval0035PrivacyMode() {
      return R.string.defval_0035_privacy_mode;
    }

    @Override
    public int getDefval100relTag() {
      return R.string.defval_100rel_tag;
    }

    @Override
    public int getDefvalAgcTargetlevel() {
      return R.string.defval_agc_targetlevel;
    }

    /**
     * The AMR defaults follow the per-network pattern for modeset, priority and support, plus
     * octet_align and pt_num with no network split.
     */
    @Override
    public int getDefvalAmrModeset3g() {
      return R.string.defval_amr_modeset_3g;
    }

    @Override
    public int getDefvalAmrModesetWifi() {
      return R.string.defval_amr_modeset_wifi;
    }

    @Override
    public int getDefvalAmrOctetAlign() {
      return R.string.defval_amr_octet_align;
    }

    @Override
    public int getDefvalAmrPriority3g() {
      return R.string.defval_amr_priority_3g;
    }

    @Override
    public int getDefvalAmrPriorityWifi() {
      return R.string.defval_amr_priority_wifi;
    }

    @Override
    public int getDefvalAmrPtNum() {
      return R.string.defval_amr_pt_num;
    }

    @Override
    public int getDefvalAmrSupport3g() {
      return R.string.defval_amr_support_3g;
    }

    @Override
    public int getDefvalAmrSupportWifi() {
      return R.string.defval_amr_support_wifi;
    }

    @Override
    public int getDefvalAttentionThreshold() {
      return R.string.defval_attention_threshold;
    }

    @Override
    public int getDefvalAppMode() {
      return R.string.defval_app_mode;
    }

    @Override
    public int getDefvalAutoDropTimer() {
      return R.string.defval_auto_drop_timer;
    }

    @Override
    public int getDefvalAutoSelectMobileCodec() {
      return R.string.defval_auto_select_mobile_codec;
    }

    @Override
    public int getDefvalAutoSelectWifiCodec() {
      return R.string.defval_auto_select_wifi_codec;
    }

    @Override
    public int getDefvalInviteResponseTimer() {
      return R.string.defval_invite_response_timer;
    }

    @Override
    public int getDefvalJitterSize() {
      return R.string.defval_jitter_size;
    }

    @Override
    public int getDefvalLastCheckLog() {
      return R.string.defval_last_check_log;
    }

    /**
     * The leading_rtp defaults cover callee and caller plength and ptime, local and remote host
     * and port, and timers l1a, l1b, l2a, l2b and push_l2a. Each has its own getter.
     */
    @Override
    public int getDefvalLeadingRtpCalleePlength() {
      return R.string.defval_leading_rtp_callee_plength;
    }

    @Override
    public int getDefvalLeadingRtpCalleePtime() {
      return R.string.defval_leading_rtp_callee_ptime;
    }

    @Override
    public int getDefvalLeadingRtpCallerPlength() {
      return R.string.defval_leading_rtp_caller_plength;
    }

    @Override
    public int getDefvalLeadingRtpCallerPtime() {
      return R.string.defval_leading_rtp_caller_ptime;
    }

    @Override
    public int getDefvalLeadingRtpLocalHost() {
      return R.string.defval_leading_rtp_local_host;
    }

    @Override
    public int getDefvalLeadingRtpLocalPort() {
      return R.string.defval_leading_rtp_local_port;
    }

    @Override
    public int getDefvalLeadingRtpRemoteHost() {
      return R.string.defval_leading_rtp_remote_host;
    }

    @Override
    public int getDefvalLeadingRtpRemotePort() {
      return R.string.defval_leading_rtp_remote_port;
    }

    @Override
    public int getDefvalLeadingRtpTimerL1a() {
      return R.string.defval_leading_rtp_timer_l1a;
    }

    @Override
    public int getDefvalLeadingRtpTimerL1b() {
      return R.string.defval_leading_rtp_timer_l1b;
    }

    @Override
    public int getDefvalLeadingRtpTimerL2a() {
      return R.string.defval_leading_rtp_timer_l2a;
    }

    @Override
    public int getDefvalLeadingRtpTimerL2b() {
      return R.string.defval_leading_rtp_timer_l2b;
    }

    @Override
    public int getDefvalLeadingRtpTimerPushL2a() {
      return R.string.defval_leading_rtp_timer_push_l2a;
    }

    @Override
    public int getDefvalLogLevel() {
      return R.string.defval_log_level;
    }

    /**
     * build_channel sits among the defval_ getters but has no defval_ prefix. It is returned in
     * the same way as the other constants.
     */
    @Override
    public int getBuildChannel() {
      return R.string.build_channel;
    }

    @Override
    public int getDefvalLogPageSize() {
      return R.string.defval_log_page_size;
    }

    @Override
    public int getDefvalLogRecording() {
      return R.string.defval_log_recording;
    }

    @Override
    public int getDefvalLicenseUrl() {
      return R.string.defval_license_url;
    }

    /**
     * The logcat defaults cover filter level and tags, flush lines, folder, max files, max size,
     * prefix, suffix, zip max size and zip pathname.
     */
    @Override
    public int getDefvalLogcatFilterLevel() {
      return R.string.defval_logcat_filter_level;
    }

    @Override
    public int getDefvalLogcatFilterTags() {
      return R.string.defval_logcat_filter_tags;
    }

    @Override
    public int getDefvalLogcatFlushLines() {
      return R.string.defval_logcat_flush_lines;
    }

    @Override
    public int getDefvalLogcatFolder() {
      return R.string.defval_logcat_folder;
    }

    @Override
    public int getDefvalLogcatMaxFiles() {
      return R.string.defval_logcat_max_files;
    }

    @Override
    public int getDefvalLogcatMaxSize() {
      return R.string.defval_logcat_max_size;
    }

    @Override
    public int getDefvalLogcatPrefix() {
      return R.string.defval_logcat_prefix;
    }

    @Override
    public int getDefvalLogcatSuffix() {
      return R.string.defval_logcat_suffix;
    }

    @Override
    public int getDefvalLogcatZipMaxSize() {
      return R.string.defval_logcat_zip_max_size;
    }

    @Override
    public int getDefvalLogcatZipPathname() {
      return R.string.defval_logcat_zip_pathname;
    }

    @Override
    public int getDefvalFirebaseEnabled() {
      return R.string.defval_firebase_enabled;
    }

    @Override
    public int getDefvalFirstBootAfterDeleteWebPhoneBook() {
      return R.string.defval_first_boot_after_delete_web_phone_book;
    }

    @Override
    public int getDefvalFlowRecoverBase() {
      return R.string.defval_flow_recover_base;
    }

    @Override
    public int getDefvalFlowRecoverMax() {
      return R.string.defval_flow_recover_max;
    }

    @Override
    public int getDefvalForceCompression() {
      return R.string.defval_force_compression;
    }

    @Override
    public int getDefvalForceDelayRecoveryControl() {
      return R.string.defval_force_delay_recovery_control;
    }

    @Override
    public int getDefvalDefaultCallButton() {
      return R.string.defval_default_call_button;
    }

    /**
     * The common_ strings are shared texts. close and ok are each reached through more than one
     * getter, and every such getter returns the very same constant.
     */
    @Override
    public int getCommonCancel() {
      return R.string.common_cancel;
    }

    @Override
    public int getCommonClose() {
      return R.string.common_close;
    }

    /**
     * Returns the same common_close constant as getCommonClose, so both always agree.
     */
    @Override
    public int getCommonCloseAlt() {
      return R.string.common_close;
    }

    @Override
    public int getCommonOk() {
      return R.string.common_ok;
    }

    /**
     * getCommonOkAlt and the getCommonOkAlt2 after it return the same common_ok constant as
     * getCommonOk. All three change together when that string changes.
     */
    @Override
    public int getCommonOkAlt() {
      return R.string.common_ok;
    }

    @Override
    public int getCommonOkAlt2() {
      return R.string.common_ok;
    }

    @Override
    public int getCommonOther() {
      return R.string.common_other;
    }

    @Override
    public int getCommonProgress() {
      return R.string.common_progress;
    }

    @Override
    public int getCommonSave() {
      return R.string.common_save;
    }

    @Override
    public int getCommonWebViewDisabled() {
      return R.string.common_web_view_disabled;
    }

    @Override
    public int getEsndSessStartError() {
      return R.string.esnd_sess_start_error;
    }

    @Override
    public int getExplainCallPermissionDialogMessage() {
      return R.string.explain_call_permission_dialog_message;
    }

    @Override
    public int getExplainCallPermissionDialogTitle() {
      return R.string.explain_call_permission_dialog_title;
    }

    /**
     * The gcm error numbers are not contiguous: 9111, then 9126 to 9128, then 9130 to 9133. There
     * is no arithmetic from a code to its getter, so each code needs its own method.
     */
    @Override
    public int getGcmAppErr9111() {
      return R.string.gcm_app_err_9111;
    }

    @Override
    public int getGcmAppErr9126() {
      return R.string.gcm_app_err_9126;
    }

    @Override
    public int getGcmAppErr9127() {
      return R.string.gcm_app_err_9127;
    }

    @Override
    public int getGcmAppErr9128() {
      return R.string.gcm_app_err_9128;
    }

    @Override
    public int getGcmAppErr9130() {
      return R.string.gcm_app_err_9130;
    }

    @Override
    public int getGcmAppErr9131() {
      return R.string.gcm_app_err_9131;
    }

    @Override
    public int getGcmAppErr9132() {
      return R.string.gcm_app_err_9132;
    }

    @Override
    public int getGcmAppErr9133() {
      return R.string.gcm_app_err_9133;
    }

    @Override
    public int getMonitorDebugLabel() {
      return R.string.monitor_debug_label;
    }

    /**
     * The monitor_key strings pair by name with the defval_monitor defaults earlier in this class.
     * Both are returned as plain R.string constants.
     */
    @Override
    public int getMonitorKeyAlarm() {
      return R.string.monitor_key_alarm;
    }

    @Override
    public int getMonitorKeyCheck() {
      return R.string.monitor_key_check;
    }

    @Override
    public int getMonitorKeyCheckAutoDuration() {
      return R.string.monitor_key_check_auto_duration;
    }

    @Override
    public int getMonitorKeyCheckInterval() {
      return R.string.monitor_key_check_interval;
    }

    @Override
    public int getMonitorKeyCheckManualDuration() {
      return R.string.monitor_key_check_manual_duration;
    }

    @Override
    public int getMonitorKeyDeleteTimer() {
      return R.string.monitor_key_delete_timer;
    }

    @Override
    public int getMonitorKeyIncomingCheck() {
      return R.string.monitor_key_incoming_check;
    }

    @Override
    public int getMonitorStateBad() {
      return R.string.monitor_state_bad;
    }

    @Override
    public int getMonitorStateBadCall() {
      return R.string.monitor_state_bad_call;
    }

    @Override
    public int getMonitorStateDisconnect() {
      return R.string.monitor_state_disconnect;
    }

    @Override
    public int getMonitorStateExpired() {
      return R.string.monitor_state_expired;
    }

    @Override
    public int getMonitorStateGood() {
      return R.string.monitor_state_good;
    }

    @Override
    public int getMonitorStateUnknown() {
      return R.string.monitor_state_unknown;
    }

    /**
     * notify_text and notify_tick each come in bad, disconnect, good and unknown variants, eight
     * getters in all.
     */
    @Override
    public int getNotifyTextBad() {
      return R.string.notify_text_bad;
    }

    @Override
    public int getNotifyTextDisconnect() {
      return R.string.notify_text_disconnect;
    }

    @Override
    public int getNotifyTextGood() {
      return R.string.notify_text_good;
    }

    @Override
    public int getNotifyTextUnknown() {
      return R.string.notify_text_unknown;
    }

    @Override
    public int getNotifyTickBad() {
      return R.string.notify_tick_bad;
    }

    @Override
    public int getNotifyTickDisconnect() {
      return R.string.notify_tick_disconnect;
    }

    @Override
    public int getNotifyTickGood() {
      return R.string.notify_tick_good;
    }

    @Override
    public int getNotifyTickUnknown() {
      return R.string.notify_tick_unknown;
    }

    @Override
    public int getPermissionAlertMessageCallPhone() {
      return R.string.permission_alert_message_call_phone;
    }

    @Override
    public int getPermissionAlertMessageMic() {
      return R.string.permission_alert_message_mic;
    }

    @Override
    public int getPermissionAlertMessageStorage() {
      return R.string.permission_alert_message_storage;
    }

    @Override
    public int getPermissionLocationSourceSetting() {
      return R.string.permission_location_source_setting;
    }

    @Override
    public int getPermissionLocationSourceSettingDlgButtonTerminate() {
      return R.string.permission_location_source_setting_dlg_button_terminate;
    }

    @Override
    public int getPermissionSetting() {
      return R.string.permission_setting;
    }

    /**
     * The push_call error numbers are not contiguous (8900, 8910, 8911, 8913 and on to 8998). Each
     * string has its own getter, and nothing maps a number to a method.
     */
    @Override
    public int getPushCallAppErr8900() {
      return R.string.push_call_app_err_8900;
    }

    @Override
    public int getPushCallAppErr8910() {
      return R.string.push_call_app_err_8910;
    }

    @Override
    public int getPushCallAppErr8911() {
      return R.string.push_call_app_err_8911;
    }

    @Override
    public int getPushCallAppErr8913() {
      return R.string.push_call_app_err_8913;
    }

    @Override
    public int getPushCallAppErr8914() {
      return R.string.push_call_app_err_8914;
    }

    @Override
    public int getPushCallAppErr8915() {
      return R.string.push_call_app_err_8915;
    }

    @Override
    public int getPushCallAppErr8924() {
      return R.string.push_call_app_err_8924;
    }

    @Override
    public int getPushCallAppErr8925() {
      return R.string.push_call_app_err_8925;
    }

    /**
     * Getter names drop the underscore from these error constants: push_call_app_err_8930_400 is
     * reached through getPushCallAppErr8930400, and 8931_50X through getPushCallAppErr893150X.
     */
    @Override
    public int getPushCallAppErr8930400() {
      return R.string.push_call_app_err_8930_400;
    }

    @Override
    public int getPushCallAppErr893150X() {
      return R.string.push_call_app_err_8931_50X;
    }

    @Override
    public int getPushCallAppErr8932Other() {
      return R.string.push_call_app_err_8932_other;
    }

    @Override
    public int getPushCallAppErr8950() {
      return R.string.push_call_app_err_8950;
    }

    @Override
    public int getPushCallAppErr8960() {
      return R.string.push_call_app_err_8960;
    }

    @Override
    public int getPushCallAppErr8961() {
      return R.string.push_call_app_err_8961;
    }

    @Override
    public int getPushCallAppErr8962() {
      return R.string.push_call_app_err_8962;
    }

    @Override
    public int getPushCallAppErr8963() {
      return R.string.push_call_app_err_8963;
    }

    @Override
    public int getPushCallAppErr8964() {
      return R.string.push_call_app_err_8964;
    }

    @Override
    public int getPushCallAppErr8965() {
      return R.string.push_call_app_err_8965;
    }

    @Override
    public int getPushCallAppErr8966() {
      return R.string.push_call_app_err_8966;
    }

    @Override
    public int getPushCallAppErr8970() {
      return R.string.push_call_app_err_8970;
    }

    @Override
    public int getPushCallAppErr8971() {
      return R.string.push_call_app_err_8971;
    }

    @Override
    public int getPushCallAppErr8998() {
      return R.string.push_call_app_err_8998;
    }

    /**
     * The push_call dialog texts (negative, negative for push setting, positive, setting) are four
     * separate constants.
     */
    @Override
    public int getPushCallDialogNegative() {
      return R.string.push_call_dialog_negative;
    }

    @Override
    public int getPushCallDialogNegativeForPushSetting() {
      return R.string.push_call_dialog_negative_for_push_setting;
    }

    @Override
    public int getPushCallDialogPositive() {
      return R.string.push_call_dialog_positive;
    }

    @Override
    public int getPushCallDialogSetting() {
      return R.string.push_call_dialog_setting;
    }

    @Override
    public int getSp01CurrentTab() {
      return R.string.sp01_current_tab;
    }

    @Override
    public int getSp01ExitMsgSmartpbx() {
      return R.string.sp01_exit_msg_smartpbx;
    }

    @Override
    public int getSp01ExitTitle() {
      return R.string.sp01_exit_title;
    }

    @Override
    public int getSp01InsuffSettingsButton() {
      return R.string.sp01_insuff_settings_button;
    }

    @Override
    public int getSp01InsuffSettingsMsg() {
      return R.string.sp01_insuff_settings_msg;
    }

    @Override
    public int getSp01InsuffSettingsTitle() {
      return R.string.sp01_insuff_settings_title;
    }

    @Override
    public int getSp01MenuExit() {
      return R.string.sp01_menu_exit;
    }

    @Override
    public int getSp01MenuSetting() {
      return R.string.sp01_menu_setting;
    }

    /**
     * The sp01 tab titles here cover sp11, sp21 and sp31. The favorites tab title is returned by
     * getSp01TabFavorites near the end of StringIds.
     */
    @Override
    public int getSp01TabSp11() {
      return R.string.sp01_tab_sp11;
    }

    @Override
    public int getSp01TabSp21() {
      return R.string.sp01_tab_sp21;
    }

    @Override
    public int getSp01TabSp31() {
      return R.string.sp01_tab_sp31;
    }

    @Override
    public int getSp01WpbModeChangeToInternet() {
      return R.string.sp01_wpb_mode_change_to_internet;
    }

    @Override
    public int getSp01WpbModeChangeToUno() {
      return R.string.sp01_wpb_mode_change_to_uno;
    }

    @Override
    public int getSp11Callto() {
      return R.string.sp11_callto;
    }

    @Override
    public int getSp11MenuAdd() {
      return R.string.sp11_menu_add;
    }

    @Override
    public int getSp11MenuAddFavorites() {
      return R.string.sp11_menu_add_favorites;
    }

    @Override
    public int getSp11MenuCall() {
      return R.string.sp11_menu_call;
    }

    @Override
    public int getSp11MenuDelete() {
      return R.string.sp11_menu_delete;
    }

    @Override
    public int getSp11MenuDetail() {
      return R.string.sp11_menu_detail;
    }

    @Override
    public int getSp11MenuEdit() {
      return R.string.sp11_menu_edit;
    }

    @Override
    public int getSp11MenuRemoveFavorites() {
      return R.string.sp11_menu_remove_favorites;
    }

    @Override
    public int getSp11Nodata() {
      return R.string.sp11_nodata;
    }

    @Override
    public int getSp11SetCallTitle() {
      return R.string.sp11_set_call_title;
    }

    @Override
    public int getSp11TitleNumber() {
      return R.string.sp11_title_number;
    }

    @Override
    public int getSp11TitleOther() {
      return R.string.sp11_title_other;
    }

    @Override
    public int getSp11UnknownName() {
      return R.string.sp11_unknown_name;
    }

    @Override
    public int getSp12DeleteMsg() {
      return R.string.sp12_delete_msg;
    }

    @Override
    public int getSp12DeleteTitle() {
      return R.string.sp12_delete_title;
    }

    @Override
    public int getSp12MenuEdit() {
      return R.string.sp12_menu_edit;
    }

    @Override
    public int getSp12Nodata() {
      return R.string.sp12_nodata;
    }

    @Override
    public int getSp21Call() {
      return R.string.sp21_call;
    }

    @Override
    public int getSp21DialogClipboadCopy() {
      return R.string.sp21_dialog_clipboad_copy;
    }

    @Override
    public int getSp21DialogClipboadPaste() {
      return R.string.sp21_dialog_clipboad_paste;
    }

    @Override
    public int getSp21Freecall() {
      return R.string.sp21_freecall;
    }

    @Override
    public int getSp21NamefieldFormatMulti() {
      return R.string.sp21_namefield_format_multi;
    }

    @Override
    public int getSp31LogtitleToday() {
      return R.string.sp31_logtitle_today;
    }

    @Override
    public int getSp31LogtitleYesterday() {
      return R.string.sp31_logtitle_yesterday;
    }

    @Override
    public int getSp31MenuAddContact() {
      return R.string.sp31_menu_add_contact;
    }

    @Override
    public int getSp31MenuCall() {
      return R.string.sp31_menu_call;
    }

    @Override
    public int getSp31MenuClear() {
      return R.string.sp31_menu_clear;
    }

    @Override
    public int getSp31MenuEdit() {
      return R.string.sp31_menu_edit;
    }

    @Override
    public int getSp31UnknownLabel() {
      return R.string.sp31_unknown_label;
    }

    @Override
    public int getSp32DoCall() {
      return R.string.sp32_do_call;
    }

    @Override
    public int getSp32DoCallback() {
      return R.string.sp32_do_callback;
    }

    @Override
    public int getSp32DoRedial() {
      return R.string.sp32_do_redial;
    }

    @Override
    public int getSp32LabelCall() {
      return R.string.sp32_label_call;
    }

    @Override
    public int getSp32LabelDial() {
      return R.string.sp32_label_dial;
    }

    @Override
    public int getSp32PushCallDuration() {
      return R.string.sp32_push_call_duration;
    }

    @Override
    public int getSp32UnknownCallback() {
      return R.string.sp32_unknown_callback;
    }

    @Override
    public int getSp32UnknownRedial() {
      return R.string.sp32_unknown_redial;
    }

    @Override
    public int getSp32UnknownRegister() {
      return R.string.sp32_unknown_register;
    }

    @Override
    public int getSp50BtnTranscallSmartpbx() {
      return R.string.sp50_btn_transcall_smartpbx;
    }

    @Override
    public int getSp50BtnTranscancelSmartpbx() {
      return R.string.sp50_btn_transcancel_smartpbx;
    }

    @Override
    public int getSp50CustomNotifyIncoming() {
      return R.string.sp50_custom_notify_incoming;
    }

    @Override
    public int getSp50DetourBtnCall() {
      return R.string.sp50_detour_btn_call;
    }

    @Override
    public int getSp50DetourBtnCancel() {
      return R.string.sp50_detour_btn_cancel;
    }

    @Override
    public int getSp50DetourMsg484Smartpbx() {
      return R.string.sp50_detour_msg_484_smartpbx;
    }

    @Override
    public int getSp50DetourMsgSmartpbx() {
      return R.string.sp50_detour_msg_smartpbx;
    }

    @Override
    public int getSp50DlgAuNote() {
      return R.string.sp50_dlg_au_note;
    }

    @Override
    public int getSp50DlgFormatcharge() {
      return R.string.sp50_dlg_formatcharge;
    }

    @Override
    public int getSp50DlgFormatdeals() {
      return R.string.sp50_dlg_formatdeals;
    }

    @Override
    public int getSp50DlgFormatmonth() {
      return R.string.sp50_dlg_formatmonth;
    }

    @Override
    public int getSp50DlgFormatplan() {
      return R.string.sp50_dlg_formatplan;
    }

    @Override
    public int getSp50IncomingCallNoResponse() {
      return R.string.sp50_incoming_call_no_response;
    }

    @Override
    public int getSp50IncomingCallResponded() {
      return R.string.sp50_incoming_call_responded;
    }

    @Override
    public int getSp50IncomingCallTypeAll() {
      return R.string.sp50_incoming_call_type_all;
    }

    @Override
    public int getSp50InvalidCall() {
      return R.string.sp50_invalid_call;
    }

    @Override
    public int getSp50NoValidBrowser() {
      return R.string.sp50_no_valid_browser;
    }

    @Override
    public int getSp50NotifyHold() {
      return R.string.sp50_notify_hold;
    }

    @Override
    public int getSp50NotifyIncoming() {
      return R.string.sp50_notify_incoming;
    }

    @Override
    public int getSp50NotifyMissed() {
      return R.string.sp50_notify_missed;
    }

    @Override
    public int getSp50NotifyMissedGroup() {
      return R.string.sp50_notify_missed_group;
    }

    @Override
    public int getSp50NotifyMissedTitle() {
      return R.string.sp50_notify_missed_title;
    }

    @Override
    public int getSp50NotifyOnline() {
      return R.string.sp50_notify_online;
    }

    @Override
    public int getSp50NotifyTitleSmartpbx() {
      return R.string.sp50_notify_title_smartpbx;
    }

    @Override
    public int getSp50UnreachableMsgSmartpbx() {
      return R.string.sp50_unreachable_msg_smartpbx;
    }

    @Override
    public int getSp51Stat() {
      return R.string.sp51_stat;
    }

    @Override
    public int getSp52Accept() {
      return R.string.sp52_accept;
    }

    @Override
    public int getSp52Reject() {
      return R.string.sp52_reject;
    }

    @Override
    public int getSp52Stat() {
      return R.string.sp52_stat;
    }

    @Override
    public int getSp53Stat() {
      return R.string.sp53_stat;
    }

    /**
     * The sp54 cause strings cover busy, cancel, fail, miss, network, notreg and reject. Choosing
     * one for a given outcome is left to the caller.
     */
    @Override
    public int getSp54CauseBusy() {
      return R.string.sp54_cause_busy;
    }

    @Override
    public int getSp54CauseCancel() {
      return R.string.sp54_cause_cancel;
    }

    @Override
    public int getSp54CauseFail() {
      return R.string.sp54_cause_fail;
    }

    @Override
    public int getSp54CauseMiss() {
      return R.string.sp54_cause_miss;
    }

    @Override
    public int getSp54CauseNetwork() {
      return R.string.sp54_cause_network;
    }

    @Override
    public int getSp54CauseNotreg() {
      return R.string.sp54_cause_notreg;
    }

    @Override
    public int getSp54CauseReject() {
      return R.string.sp54_cause_reject;
    }

    @Override
    public int getSp54Stat() {
      return R.string.sp54_stat;
    }

    @Override
    public int getToastLogStart() {
      return R.string.toast_log_start;
    }

    @Override
    public int getToastLogStop() {
      return R.string.toast_log_stop;
    }

    @Override
    public int getToastNoLogFiles() {
      return R.string.toast_no_log_files;
    }

    @Override
    public int getToastStartLogFiles() {
      return R.string.toast_start_log_files;
    }

    /**
     * The util_disp strings are four fixed texts (anonymous, coinline, interaction, unavailable)
     * with one getter each.
     */
    @Override
    public int getUtilDispAnonymous() {
      return R.string.util_disp_anonymous;
    }

    @Override
    public int getUtilDispCoinline() {
      return R.string.util_disp_coinline;
    }

    @Override
    public int getUtilDispInteraction() {
      return R.string.util_disp_interaction;
    }

    @Override
    public int getUtilDispUnavailable() {
      return R.string.util_disp_unavailable;
    }

    /**
     * The duration strings come as long and short variants, plain and otoku, four getters in all.
     */
    @Override
    public int getUtilDurationLong() {
      return R.string.util_duration_long;
    }

    @Override
    public int getUtilDurationShort() {
      return R.string.util_duration_short;
    }

    @Override
    public int getUtilOtokuDurationLong() {
      return R.string.util_otoku_duration_long;
    }

    @Override
    public int getUtilOtokuDurationShort() {
      return R.string.util_otoku_duration_short;
    }

    @Override
    public int getVersionCheckUaInfo() {
      return R.string.version_check_ua_info;
    }

    @Override
    public int getVersionUaInfo() {
      return R.string.version_ua_info;
    }

    @Override
    public int getWebProfitTitle() {
      return R.string.web_profit_title;
    }

    @Override
    public int getCom0106NoSelect() {
      return R.string.com0106_no_select;
    }

    /**
     * This getter and the eight after it (through getUnsetStringXc) return -1, 0xFFFFFFFF as an
     * int, instead of an R.string constant. Callers have to test for -1 before using the value.
     */
    @Override
    public int getUnsetStringA8() {
      return -1;
    }

    @Override
    public int getUnsetStringF9() {
      return -1;
    }

    @Override
    public int getUnsetStringXb() {
      return -1;
    }

    @Override
    public int getUnsetStringYb() {
      return -1;
    }

    @Override
    public int getUnsetStringZb() {
      return -1;
    }

    @Override
    public int getUnsetStringOc() {
      return -1;
    }

    @Override
    public int getUnsetStringQc() {
      return -1;
    }

    @Override
    public int getUnsetStringVc() {
      return -1;
    }

    @Override
    public int getUnsetStringXc() {
      return -1;
    }
    @Override
    public int getCalllogTabCalls() {
      return R.string.calllog_tab_calls;
    }
    @Override
    public int getCalllogTabMissed() {
      return R.string.calllog_tab_missed;
    }
    @Override
    public int getCodecMobilePrimaryTitle() {
      return R.string.codec_mobile_primary_title;
    }
    @Override
    public int getCodecMobileSecondaryTitle() {
      return R.string.codec_mobile_secondary_title;
    }
    @Override
    public int getCodecWifiPrimaryTitle() {
      return R.string.codec_wifi_primary_title;
    }
    @Override
    public int getCodecWifiSecondaryTitle() {
      return R.string.codec_wifi_secondary_title;
    }
    @Override
    public int getCom0105Busy() {
      return R.string.com0105_busy;
    }
    @Override
    public int getCom9926TestProgress() {
      return R.string.com9926_test_progress;
    }
    @Override
    public int getCom9926Waiting() {
      return R.string.com9926_waiting;
    }
    @Override
    public int getCommonNo() {
      return R.string.common_no;
    }
    @Override
    public int getCommonYes() {
      return R.string.common_yes;
    }
    @Override
    public int getCostSavingDisplayUrl() {
      return R.string.cost_saving_display_url;
    }
    /**
     * The DTMF duration first and second offsets are separate defaults from the DTMF ones listed
     * earlier. Both are plain string constants.
     */
    @Override
    public int getDefvalDtmfDurationFirstOffset() {
      return R.string.defval_dtmf_duration_first_offset;
    }
    @Override
    public int getDefvalDtmfDurationSecondOffset() {
      return R.string.defval_dtmf_duration_second_offset;
    }
    @Override
    public int getDefvalEsoundEchoTail() {
      return R.string.defval_esound_echo_tail;
    }
    @Override
    public int getDefvalEsoundOutputLevel() {
      return R.string.defval_esound_output_level;
    }
    @Override
    public int getDefvalLogRecordingMenu() {
      return R.string.defval_log_recording_menu;
    }
    @Override
    public int getDefvalPushCallDeviceModel() {
      return R.string.defval_push_call_device_model;
    }
    @Override
    public int getDefvalStaticFlag() {
      return R.string.defval_static_flag;
    }
    @Override
    public int getDialerSwitchOff() {
      return R.string.dialer_switch_off;
    }
    @Override
    public int getDialerSwitchOn() {
      return R.string.dialer_switch_on;
    }
    @Override
    public int getEsoundRfCalcPeriodWarning() {
      return R.string.esound_rf_calc_period_warning;
    }
    @Override
    public int getEsoundRfEchoLevelWarning() {
      return R.string.esound_rf_echo_level_warning;
    }
    @Override
    public int getMonitorInfoMessage() {
      return R.string.monitor_info_message;
    }
    /**
     * The saving_suggestion strings (cost one, effect, save, sugesstion, total save) keep their
     * spelling in both constant and getter names.
     */
    @Override
    public int getSavingSuggestionCostOne() {
      return R.string.saving_suggestion_cost_one;
    }
    @Override
    public int getSavingSuggestionEffect() {
      return R.string.saving_suggestion_effect;
    }
    @Override
    public int getSavingSuggestionSave() {
      return R.string.saving_suggestion_save;
    }
    @Override
    public int getSavingSuggestionSugesstion() {
      return R.string.saving_suggestion_sugesstion;
    }
    @Override
    public int getSavingSuggestionTotalSave() {
      return R.string.saving_suggestion_total_save;
    }
    @Override
    public int getSettingIndexAppPref() {
      return R.string.setting_index_app_pref;
    }
    @Override
    public int getSettingIndexCall() {
      return R.string.setting_index_call;
    }
    @Override
    public int getSettingIndexCallPref() {
      return R.string.setting_index_call_pref;
    }
    @Override
    public int getSp01TabFavorites() {
      return R.string.sp01_tab_favorites;
    }
    @Override
    public int getSp01WpbModeChangeToUnoServiceCode() {
      return R.string.sp01_wpb_mode_change_to_uno_service_code;
    }
    @Override
    public int getSp32NoServiceId() {
      return R.string.sp32_no_service_id;
    }
    @Override
    public int getSp50DlgTransMsg() {
      return R.string.sp50_dlg_trans_msg;
    }
    @Override
    public int getSp50DlgTransNbtn() {
      return R.string.sp50_dlg_trans_nbtn;
    }
    @Override
    public int getSp50DlgTransPbtn() {
      return R.string.sp50_dlg_trans_pbtn;
    }
    @Override
    public int getSp50MenuBoot() {
      return R.string.sp50_menu_boot;
    }
    @Override
    public int getSp50NameCallmsg() {
      return R.string.sp50_name_callmsg;
    }
    @Override
    public int getSp50TransDetourBtnCancel() {
      return R.string.sp50_trans_detour_btn_cancel;
    }
    @Override
    public int getSp50TransDetourMsgSmartpbx() {
      return R.string.sp50_trans_detour_msg_smartpbx;
    }
    /**
     * These two constants contain an upper-case T (sp51T, sp54T), and the getters carry it through
     * as getSp51TCall2failedState and getSp54TTransState.
     */
    @Override
    public int getSp51TCall2failedState() {
      return R.string.sp51T_call2failed_state;
    }
    @Override
    public int getSp54TTransState() {
      return R.string.sp54T_trans_state;
    }
  }

  /**
   * Overrides two getters, both returning R.style theme constants. Other style getters inherited
   * from CallCallback stay as that class defines them.
   */
  public class StyleIds extends CallCallback {
    @Override
    public int getPreferenceThemeAppCompat() {
      return R.style.PreferenceThemeAppCompat;
    }
    @Override
    public int getSettingsTheme() {
      return R.style.SettingsTheme;
    }
  }

  /**
   * The getters return R.id constants in an order that interleaves screens (com0404, groupcheck,
   * sp21, sp50). sp50_control is reached through three getters, and five getters return -1.
   */
  public class ViewIds extends SessionCodes {
    @Override
    public int getCom0404Contactname() {
      return R.id.com0404_contactname;
    }

    @Override
    public int getGroupcheckLinearLayout() {
      return R.id.groupcheck_linear_layout;
    }

    @Override
    public int getSp21BtnNumStar() {
      return R.id.sp21_btn_num_star;
    }

    @Override
    public int getSp50DlgExcludeNotesdeals() {
      return R.id.sp50_dlg_exclude_notesdeals;
    }

    /**
     * Returns the same sp50_control constant as getSp50Control3 and getSp50ControlAlt further
     * down. All three always agree.
     */
    @Override
    public int getSp50ControlAlt2() {
      return R.id.sp50_control;
    }

    @Override
    public int getCom0404Job() {
      return R.id.com0404_job;
    }

    @Override
    public int getGroupcheckPhotoImage() {
      return R.id.groupcheck_photo_image;
    }

    @Override
    public int getSp21BtnPlus() {
      return R.id.sp21_btn_plus;
    }

    @Override
    public int getSp50DlgMonthdealsCase1() {
      return R.id.sp50_dlg_monthdeals_case1;
    }

    /**
     * Returns -1 instead of an R.id constant. -1 equals View.NO_ID, the id of a view that has
     * none, so it never identifies a particular view.
     */
    @Override
    public int getUnsetViewB3() {
      return -1;
    }

    @Override
    public int getCom0404LayoutAddress() {
      return R.id.com0404_layout_address;
    }

    @Override
    public int getGroupcheckTextvContactname() {
      return R.id.groupcheck_textv_contactname;
    }

    @Override
    public int getSp21BtnTel() {
      return R.id.sp21_btn_tel;
    }

    @Override
    public int getSp50DlgMonthtitleCase1() {
      return R.id.sp50_dlg_monthtitle_case1;
    }

    @Override
    public int getCom0404LayoutCall() {
      return R.id.com0404_layout_call;
    }

    @Override
    public int getGroupcheckTextvTitlename() {
      return R.id.groupcheck_textv_titlename;
    }

    @Override
    public int getSp21Contactname() {
      return R.id.sp21_contactname;
    }

    @Override
    public int getSp50DlgNote() {
      return R.id.sp50_dlg_note;
    }

    @Override
    public int getCom0404LayoutMail() {
      return R.id.com0404_layout_mail;
    }

    @Override
    public int getGroupcheckTextvTypestring() {
      return R.id.groupcheck_textv_typestring;
    }

    @Override
    public int getSp21DialField() {
      return R.id.sp21_dial_field;
    }

    @Override
    public int getSp50DlgNotesdeals() {
      return R.id.sp50_dlg_notesdeals;
    }

    /**
     * Another -1 sentinel, equal to View.NO_ID. A caller has to test for it before treating the
     * value as a view id.
     */
    @Override
    public int getUnsetViewF1() {
      return -1;
    }

    @Override
    public int getSp50DlgScrollview() {
      return R.id.sp50_dlg_scrollview;
    }

    @Override
    public int getCom0404ListContainer() {
      return R.id.com0404_list_container;
    }

    @Override
    public int getGroupcolorButtonAfter() {
      return R.id.groupcolor_button_after;
    }

    @Override
    public int getCom0404Mail() {
      return R.id.com0404_mail;
    }

    @Override
    public int getGroupcolorButtonAfterImage() {
      return R.id.groupcolor_button_after_image;
    }

    @Override
    public int getSp50DlgTalktime() {
      return R.id.sp50_dlg_talktime;
    }

    @Override
    public int getCom0404MailAddress() {
      return R.id.com0404_mail_address;
    }

    @Override
    public int getGroupcolorButtonCancel() {
      return R.id.groupcolor_button_cancel;
    }

    @Override
    public int getSp21LinearNumber() {
      return R.id.sp21_linear_number;
    }

    @Override
    public int getSp50DlgTitleCase1() {
      return R.id.sp50_dlg_title_case1;
    }

    @Override
    public int getCom0404Mailto() {
      return R.id.com0404_mailto;
    }

    @Override
    public int getGroupcolorButtonUpdate() {
      return R.id.groupcolor_button_update;
    }

    @Override
    public int getSp21TextCall() {
      return R.id.sp21_text_call;
    }

    @Override
    public int getSp50DtmfClose() {
      return R.id.sp50_dtmf_close;
    }

    @Override
    public int getCom0404Map() {
      return R.id.com0404_map;
    }

    @Override
    public int getGroupcolorColorGridView() {
      return R.id.groupcolor_colorGridView;
    }

    @Override
    public int getSp21TextTel() {
      return R.id.sp21_text_tel;
    }

    @Override
    public int getSp50DtmfDial() {
      return R.id.sp50_dtmf_dial;
    }

    @Override
    public int getCom0404Number() {
      return R.id.com0404_number;
    }

    @Override
    public int getGrouplistFreecallIcon() {
      return R.id.grouplist_freecall_icon;
    }

    @Override
    public int getSp31BtnCalllogCalled() {
      return R.id.sp31_btn_calllog_called;
    }

    /**
     * The sp50 DTMF digits 0 to 9 each have their own getter, with pound and star as well. No
     * arithmetic on one digit's value gives the next digit's through this class, so each must be
     * fetched by its own getter.
     */
    @Override
    public int getSp50DtmfNum0() {
      return R.id.sp50_dtmf_num_0;
    }

    @Override
    public int getCom0404Phoneticname() {
      return R.id.com0404_phoneticname;
    }

    @Override
    public int getGrouplistLinear() {
      return R.id.grouplist_linear;
    }

    @Override
    public int getSp31BtnCalllogDialed() {
      return R.id.sp31_btn_calllog_dialed;
    }

    @Override
    public int getSp50DtmfNum1() {
      return R.id.sp50_dtmf_num_1;
    }

    @Override
    public int getCom0404PhotoImage() {
      return R.id.com0404_photo_image;
    }

    @Override
    public int getGrouplistTextvContactname() {
      return R.id.grouplist_textv_contactname;
    }

    @Override
    public int getSp31Display() {
      return R.id.sp31_display;
    }

    @Override
    public int getSp50DtmfNum2() {
      return R.id.sp50_dtmf_num_2;
    }

    @Override
    public int getCom0404PostNumber() {
      return R.id.com0404_post_number;
    }

    @Override
    public int getGrouplistTextvTitlename() {
      return R.id.grouplist_textv_titlename;
    }

    @Override
    public int getSp31Duration() {
      return R.id.sp31_duration;
    }

    @Override
    public int getSp50DtmfNum3() {
      return R.id.sp50_dtmf_num_3;
    }

    @Override
    public int getCom0404Star() {
      return R.id.com0404_star;
    }

    @Override
    public int getGrouplistTextvTypestring() {
      return R.id.grouplist_textv_typestring;
    }

    @Override
    public int getSp31Fragment() {
      return R.id.sp31_fragment;
    }

    @Override
    public int getSp50DtmfNum4() {
      return R.id.sp50_dtmf_num_4;
    }

    @Override
    public int getCom0404Street() {
      return R.id.com0404_street;
    }

    @Override
    public int getMonitorProgress() {
      return R.id.monitor_progress;
    }

    @Override
    public int getSp31GroupHistory() {
      return R.id.sp31_group_history;
    }

    @Override
    public int getSp50DtmfNum5() {
      return R.id.sp50_dtmf_num_5;
    }

    @Override
    public int getCom0407ListContainer() {
      return R.id.com0407_list_container;
    }

    @Override
    public int getMonitorState() {
      return R.id.monitor_state;
    }

    @Override
    public int getSp31Icon() {
      return R.id.sp31_icon;
    }

    @Override
    public int getSp50DtmfNum6() {
      return R.id.sp50_dtmf_num_6;
    }

    @Override
    public int getCom0418ListContainer() {
      return R.id.com0418_list_container;
    }

    @Override
    public int getNewgroupButtonCancel() {
      return R.id.newgroup_button_cancel;
    }

    @Override
    public int getSp31LinearPeriod() {
      return R.id.sp31_linear_period;
    }

    @Override
    public int getSp50DtmfNum7() {
      return R.id.sp50_dtmf_num_7;
    }

    @Override
    public int getCom0419ButtonCancel() {
      return R.id.com0419_button_cancel;
    }

    @Override
    public int getNewgroupButtonCreate() {
      return R.id.newgroup_button_create;
    }

    @Override
    public int getSp31Number() {
      return R.id.sp31_number;
    }

    @Override
    public int getSp50DtmfNum8() {
      return R.id.sp50_dtmf_num_8;
    }

    @Override
    public int getCom0419ButtonGroup() {
      return R.id.com0419_button_group;
    }

    @Override
    public int getNewgroupEditName() {
      return R.id.newgroup_edit_name;
    }

    @Override
    public int getSp31PhotoIcon() {
      return R.id.sp31_photo_icon;
    }

    @Override
    public int getSp50DtmfNum9() {
      return R.id.sp50_dtmf_num_9;
    }

    @Override
    public int getCom0419ButtonUpdate() {
      return R.id.com0419_button_update;
    }

    /**
     * notification_missed_call is a view id like the others. The missed-call strings and icons are
     * separate constants in StringIds and DrawableIds.
     */
    @Override
    public int getNotificationMissedCall() {
      return R.id.notification_missed_call;
    }

    @Override
    public int getSp31Responder() {
      return R.id.sp31_responder;
    }

    @Override
    public int getSp50DtmfNumPound() {
      return R.id.sp50_dtmf_num_pound;
    }

    @Override
    public int getCom0419ListContainer() {
      return R.id.com0419_list_container;
    }

    @Override
    public int getPreferenceMessage() {
      return R.id.preference_message;
    }

    @Override
    public int getSp31TextvTitledate() {
      return R.id.sp31_textv_titledate;
    }

    @Override
    public int getSp50DtmfNumStar() {
      return R.id.sp50_dtmf_num_star;
    }

    @Override
    public int getCom0501AdvanceImage() {
      return R.id.com0501_advance_image;
    }

    /**
     * radiobutton is the view constant; the layout preference_widget_radiobutton is a separate
     * R.layout value returned by LayoutIds.
     */
    @Override
    public int getRadiobutton() {
      return R.id.radiobutton;
    }

    @Override
    public int getSp31Time() {
      return R.id.sp31_time;
    }

    @Override
    public int getSp50Duration() {
      return R.id.sp50_duration;
    }

    @Override
    public int getCom0501FreecallIcon() {
      return R.id.com0501_freecall_icon;
    }

    @Override
    public int getCom0107ButtonCancel() {
      return R.id.com0107_button_cancel;
    }

    @Override
    public int getSp31Type() {
      return R.id.sp31_type;
    }

    @Override
    public int getSp50DurationLabel() {
      return R.id.sp50_duration_label;
    }

    @Override
    public int getCom0501PhotoImage() {
      return R.id.com0501_photo_image;
    }

    @Override
    public int getCom0107ButtonOk() {
      return R.id.com0107_button_ok;
    }

    @Override
    public int getSp32ButtonCall() {
      return R.id.sp32_button_call;
    }

    @Override
    public int getSp50Frame() {
      return R.id.sp50_frame;
    }

    @Override
    public int getCom0501TextvContactname() {
      return R.id.com0501_textv_contactname;
    }

    @Override
    public int getCom0107LayoutMedia() {
      return R.id.com0107_layout_media;
    }

    @Override
    public int getSp32ButtonEntry() {
      return R.id.sp32_button_entry;
    }

    @Override
    public int getSp50Function() {
      return R.id.sp50_function;
    }

    @Override
    public int getCodecMsg() {
      return R.id.codec_msg;
    }

    @Override
    public int getCom0501TextvNumber() {
      return R.id.com0501_textv_number;
    }

    @Override
    public int getCom0107ListTone() {
      return R.id.com0107_list_tone;
    }

    @Override
    public int getSp32Calltype() {
      return R.id.sp32_calltype;
    }

    @Override
    public int getSp50Name() {
      return R.id.sp50_name;
    }

    @Override
    public int getCom0102CompanyName() {
      return R.id.com0102_company_name;
    }

    @Override
    public int getCom0501TextvTypestring() {
      return R.id.com0501_textv_typestring;
    }

    @Override
    public int getCom0107TextMedia() {
      return R.id.com0107_text_media;
    }

    @Override
    public int getSp32Display() {
      return R.id.sp32_display;
    }

    @Override
    public int getCom0102LicenseLink() {
      return R.id.com0102_license_link;
    }

    @Override
    public int getCom0504BtnCancel() {
      return R.id.com0504_btn_cancel;
    }

    @Override
    public int getCom0107TextType() {
      return R.id.com0107_text_type;
    }

    @Override
    public int getSp32Duration() {
      return R.id.sp32_duration;
    }

    @Override
    public int getSp50NetworkState() {
      return R.id.sp50_network_state;
    }

    @Override
    public int getCom0102PrivacyPolicy() {
      return R.id.com0102_privacy_policy;
    }

    @Override
    public int getCom0504BtnDelete() {
      return R.id.com0504_btn_delete;
    }

    @Override
    public int getSp01BtnPopupMenu() {
      return R.id.sp01_btn_popup_menu;
    }

    @Override
    public int getSp32IconDuration() {
      return R.id.sp32_icon_duration;
    }

    @Override
    public int getSp50Photo() {
      return R.id.sp50_photo;
    }

    @Override
    public int getCom0102Txt01() {
      return R.id.com0102_txt01;
    }

    @Override
    public int getCom0504CheckBox() {
      return R.id.com0504_checkBox;
    }

    /**
     * tab_content_pager and tab_layout (getTabLayout, below) are R.id constants for views. The tab
     * layouts returned by LayoutIds are a different kind of constant.
     */
    @Override
    public int getTabContentPager() {
      return R.id.tab_content_pager;
    }

    @Override
    public int getSp32IconType() {
      return R.id.sp32_icon_type;
    }

    @Override
    public int getSp50State() {
      return R.id.sp50_state;
    }

    @Override
    public int getCom0102Version() {
      return R.id.com0102_version;
    }

    @Override
    public int getCom0504ListContainer() {
      return R.id.com0504_list_container;
    }

    @Override
    public int getTabLayout() {
      return R.id.tab_layout;
    }

    @Override
    public int getSp32ItemNumber() {
      return R.id.sp32_item_number;
    }

    @Override
    public int getSp50TransDisplay() {
      return R.id.sp50_trans_display;
    }

    @Override
    public int getCom0303BtnCancel() {
      return R.id.com0303_btn_cancel;
    }

    @Override
    public int getCom0504PhotoImage() {
      return R.id.com0504_photo_image;
    }

    @Override
    public int getSp11FreecallIcon() {
      return R.id.sp11_freecall_icon;
    }

    @Override
    public int getSp32ItemType() {
      return R.id.sp32_item_type;
    }

    @Override
    public int getSp50TransLayout() {
      return R.id.sp50_trans_layout;
    }

    @Override
    public int getCom0303BtnDelete() {
      return R.id.com0303_btn_delete;
    }

    @Override
    public int getCom0504TextvContactname() {
      return R.id.com0504_textv_contactname;
    }

    @Override
    public int getSp11LinearLayout() {
      return R.id.sp11_linear_layout;
    }

    @Override
    public int getSp32LinearDuration() {
      return R.id.sp32_linear_duration;
    }

    @Override
    public int getSp50TransName() {
      return R.id.sp50_trans_name;
    }

    @Override
    public int getCom0303CheckBox() {
      return R.id.com0303_checkBox;
    }

    @Override
    public int getCom0504TextvNumber() {
      return R.id.com0504_textv_number;
    }

    @Override
    public int getSp11PhotoImage() {
      return R.id.sp11_photo_image;
    }

    @Override
    public int getSp32LinearType() {
      return R.id.sp32_linear_type;
    }

    @Override
    public int getSp50TransPhoto() {
      return R.id.sp50_trans_photo;
    }

    @Override
    public int getCom0303Checkall() {
      return R.id.com0303_checkall;
    }

    @Override
    public int getCom0504TextvTypestring() {
      return R.id.com0504_textv_typestring;
    }

    @Override
    public int getSp11SearchView() {
      return R.id.sp11_search_view;
    }

    @Override
    public int getSp32ListContainer() {
      return R.id.sp32_list_container;
    }

    @Override
    public int getSp51() {
      return R.id.sp51;
    }

    @Override
    public int getCom0303Display() {
      return R.id.com0303_display;
    }

    @Override
    public int getCom9902MenuDeleteSettings() {
      return R.id.com9902_menu_delete_settings;
    }

    @Override
    public int getSp11TextvContactname() {
      return R.id.sp11_textv_contactname;
    }

    @Override
    public int getSp32Number() {
      return R.id.sp32_number;
    }

    @Override
    public int getSp51BtnCancel() {
      return R.id.sp51_btn_cancel;
    }

    @Override
    public int getCom0303Icon() {
      return R.id.com0303_icon;
    }

    @Override
    public int getCom9902PasswdCheckbox() {
      return R.id.com9902_passwd_checkbox;
    }

    @Override
    public int getSp11TextvTitlename() {
      return R.id.sp11_textv_titlename;
    }

    @Override
    public int getSp32Photo() {
      return R.id.sp32_photo;
    }

    /**
     * A second getter for sp50_control. Its value matches getSp50ControlAlt2 and
     * getSp50ControlAlt.
     */
    @Override
    public int getSp50Control3() {
      return R.id.sp50_control;
    }

    @Override
    public int getCom0303ListContainer() {
      return R.id.com0303_list_container;
    }

    @Override
    public int getCom9902PasswdText() {
      return R.id.com9902_passwd_text;
    }

    @Override
    public int getSp11TextvTypestring() {
      return R.id.sp11_textv_typestring;
    }

    @Override
    public int getSp32Responder() {
      return R.id.sp32_responder;
    }

    @Override
    public int getSp51LayoutCancel() {
      return R.id.sp51_layout_cancel;
    }

    @Override
    public int getCom0303Number() {
      return R.id.com0303_number;
    }

    @Override
    public int getContactAll() {
      return R.id.contact_all;
    }

    @Override
    public int getSp21BtnCall() {
      return R.id.sp21_btn_call;
    }

    @Override
    public int getSp32Time() {
      return R.id.sp32_time;
    }

    @Override
    public int getSp51LayoutCancelSlide() {
      return R.id.sp51_layout_cancel_slide;
    }

    @Override
    public int getCom0303PhotoIcon() {
      return R.id.com0303_photo_icon;
    }

    @Override
    public int getContactContent() {
      return R.id.contact_content;
    }

    @Override
    public int getSp21BtnDelete() {
      return R.id.sp21_btn_delete;
    }

    @Override
    public int getSp50BtnBluetooth() {
      return R.id.sp50_btn_bluetooth;
    }

    @Override
    public int getSp51TextvCancel() {
      return R.id.sp51_textv_cancel;
    }

    @Override
    public int getCom0303Responder() {
      return R.id.com0303_responder;
    }

    @Override
    public int getContactFavorite() {
      return R.id.contact_favorite;
    }

    /**
     * The sp21 keypad digits 0 to 9 each have their own getter spread through the class, next to
     * sp21_btn_num_star and sp21_btn_num_pound. Each one must be fetched separately.
     */
    @Override
    public int getSp21BtnNum0() {
      return R.id.sp21_btn_num_0;
    }

    @Override
    public int getSp50BtnHold() {
      return R.id.sp50_btn_hold;
    }

    /**
     * Returns -1, equal to View.NO_ID, instead of an R.id constant.
     */
    @Override
    public int getUnsetViewP2() {
      return -1;
    }

    @Override
    public int getSp52() {
      return R.id.sp52;
    }

    @Override
    public int getCom0303TextvTitledate() {
      return R.id.com0303_textv_titledate;
    }

    @Override
    public int getContactGroup() {
      return R.id.contact_group;
    }

    @Override
    public int getSp21BtnNum1() {
      return R.id.sp21_btn_num_1;
    }

    @Override
    public int getSp50BtnKeypad() {
      return R.id.sp50_btn_keypad;
    }

    @Override
    public int getSp52BtnAccept() {
      return R.id.sp52_btn_accept;
    }

    @Override
    public int getCom0303Type() {
      return R.id.com0303_type;
    }

    @Override
    public int getContactRadioGroup() {
      return R.id.contact_radio_group;
    }

    @Override
    public int getSp21BtnNum2() {
      return R.id.sp21_btn_num_2;
    }

    @Override
    public int getSp50BtnMute() {
      return R.id.sp50_btn_mute;
    }

    @Override
    public int getSp52BtnReject() {
      return R.id.sp52_btn_reject;
    }

    @Override
    public int getCom0402SearchView() {
      return R.id.com0402_search_view;
    }

    @Override
    public int getEditgroupButtonCancel() {
      return R.id.editgroup_button_cancel;
    }

    @Override
    public int getSp21BtnNum3() {
      return R.id.sp21_btn_num_3;
    }

    @Override
    public int getSp50BtnSpeaker() {
      return R.id.sp50_btn_speaker;
    }

    /**
     * Returns -1, equal to View.NO_ID. It is the fourth of the five unset view getters.
     */
    @Override
    public int getUnsetViewS3() {
      return -1;
    }

    @Override
    public int getCom0404Account() {
      return R.id.com0404_account;
    }

    @Override
    public int getEditgroupButtonUpdate() {
      return R.id.editgroup_button_update;
    }

    @Override
    public int getSp21BtnNum4() {
      return R.id.sp21_btn_num_4;
    }

    @Override
    public int getSp50Display() {
      return R.id.sp50_display;
    }

    @Override
    public int getSp53() {
      return R.id.sp53;
    }

    @Override
    public int getCom0404AccountName() {
      return R.id.com0404_account_name;
    }

    @Override
    public int getEditgroupEditName() {
      return R.id.editgroup_edit_name;
    }

    @Override
    public int getSp21BtnNum5() {
      return R.id.sp21_btn_num_5;
    }

    @Override
    public int getSp50DlgButton() {
      return R.id.sp50_dlg_button;
    }

    @Override
    public int getSp53BtnTerminate() {
      return R.id.sp53_btn_terminate;
    }

    @Override
    public int getCom0404Address() {
      return R.id.com0404_address;
    }

    @Override
    public int getGroupButton() {
      return R.id.group_button;
    }

    @Override
    public int getSp21BtnNum6() {
      return R.id.sp21_btn_num_6;
    }

    @Override
    public int getSp50DlgCallcharge() {
      return R.id.sp50_dlg_callcharge;
    }

    /**
     * The third getter for sp50_control, matching getSp50ControlAlt2 and getSp50Control3.
     */
    @Override
    public int getSp50ControlAlt() {
      return R.id.sp50_control;
    }

    @Override
    public int getCom0404Addressto() {
      return R.id.com0404_addressto;
    }

    @Override
    public int getGroupButtonColor() {
      return R.id.group_button_color;
    }

    @Override
    public int getSp21BtnNum7() {
      return R.id.sp21_btn_num_7;
    }

    @Override
    public int getSp50DlgCarrierLayout() {
      return R.id.sp50_dlg_carrier_layout;
    }

    @Override
    public int getSp53LayoutTerminate() {
      return R.id.sp53_layout_terminate;
    }

    @Override
    public int getCom0404Affiliation() {
      return R.id.com0404_affiliation;
    }

    @Override
    public int getGroupContactlist() {
      return R.id.group_contactlist;
    }

    @Override
    public int getSp21BtnNum8() {
      return R.id.sp21_btn_num_8;
    }

    @Override
    public int getSp50DlgChargeCase1() {
      return R.id.sp50_dlg_charge_case1;
    }

    @Override
    public int getSp53LayoutTerminateSlide() {
      return R.id.sp53_layout_terminate_slide;
    }

    @Override
    public int getCom0404Call() {
      return R.id.com0404_call;
    }

    @Override
    public int getGroupList() {
      return R.id.group_list;
    }

    @Override
    public int getSp21BtnNum9() {
      return R.id.sp21_btn_num_9;
    }

    @Override
    public int getSp50DlgDealsCase1() {
      return R.id.sp50_dlg_deals_case1;
    }

    @Override
    public int getSp53TextvTerminate() {
      return R.id.sp53_textv_terminate;
    }

    @Override
    public int getCom0404Callto() {
      return R.id.com0404_callto;
    }

    @Override
    public int getGroupcheckCheckbox() {
      return R.id.groupcheck_checkbox;
    }

    @Override
    public int getSp21BtnNumPound() {
      return R.id.sp21_btn_num_pound;
    }

    @Override
    public int getSp50DlgExcludeLayout() {
      return R.id.sp50_dlg_exclude_layout;
    }

    /**
     * Returns -1, equal to View.NO_ID. This is the last of the five unset view getters; the
     * remaining getters in ViewIds all return R.id constants.
     */
    @Override
    public int getUnsetViewZ3() {
      return -1;
    }
    @Override
    public int getCallTypeIcon() {
      return R.id.call_type_icon;
    }
    @Override
    public int getContactHistory() {
      return R.id.contact_history;
    }
    /**
     * The cost_saving view constants belong with the cost_saving layout in LayoutIds. Each view
     * has its own getter, including the _ll, _sv and _empty variants.
     */
    @Override
    public int getCostSavingCostLl() {
      return R.id.cost_saving_cost_ll;
    }
    @Override
    public int getCostSavingCostOne() {
      return R.id.cost_saving_cost_one;
    }
    @Override
    public int getCostSavingDismiss() {
      return R.id.cost_saving_dismiss;
    }
    @Override
    public int getCostSavingEffect() {
      return R.id.cost_saving_effect;
    }
    @Override
    public int getCostSavingPlan() {
      return R.id.cost_saving_plan;
    }
    @Override
    public int getCostSavingSave() {
      return R.id.cost_saving_save;
    }
    @Override
    public int getCostSavingSaveSv() {
      return R.id.cost_saving_save_sv;
    }
    @Override
    public int getCostSavingSetting() {
      return R.id.cost_saving_setting;
    }
    @Override
    public int getCostSavingSettingEmpty() {
      return R.id.cost_saving_setting_empty;
    }
    @Override
    public int getCostSavingSuggestion() {
      return R.id.cost_saving_suggestion;
    }
    @Override
    public int getCostSavingTerm() {
      return R.id.cost_saving_term;
    }
    @Override
    public int getCostSavingTotalLabel() {
      return R.id.cost_saving_total_label;
    }
    @Override
    public int getCostSavingTotalLl() {
      return R.id.cost_saving_total_ll;
    }
    @Override
    public int getCostSavingTotalSave() {
      return R.id.cost_saving_total_save;
    }
    @Override
    public int getLabelText() {
      return R.id.label_text;
    }
    @Override
    public int getNameText() {
      return R.id.name_text;
    }
    @Override
    public int getPhotoImage() {
      return R.id.photo_image;
    }
    @Override
    public int getPreferenceDivider() {
      return R.id.preference_divider;
    }
    /**
     * remote_control_start and remote_control_stop are the two views for the remote_control_main
     * layout.
     */
    @Override
    public int getRemoteControlStart() {
      return R.id.remote_control_start;
    }
    @Override
    public int getRemoteControlStop() {
      return R.id.remote_control_stop;
    }
    @Override
    public int getServiceName() {
      return R.id.service_name;
    }
    @Override
    public int getSp21BtnVideo() {
      return R.id.sp21_btn_video;
    }
    @Override
    public int getSp21IconCall() {
      return R.id.sp21_icon_call;
    }
    @Override
    public int getSp21LayoutSwitch() {
      return R.id.sp21_layout_switch;
    }
    @Override
    public int getSp21Text0035() {
      return R.id.sp21_text_0035;
    }
    @Override
    public int getSp32LinearNumberType() {
      return R.id.sp32_linear_number_type;
    }
    @Override
    public int getSp32NumberType() {
      return R.id.sp32_number_type;
    }
    @Override
    public int getSp32ServiceId() {
      return R.id.sp32_service_id;
    }
    /**
     * The sp50 DTMF digits, drawer and handle ids sit apart from the sp50 digit key getters
     * earlier in the class.
     */
    @Override
    public int getSp50DtmfDigits() {
      return R.id.sp50_dtmf_digits;
    }
    @Override
    public int getSp50DtmfDrawer() {
      return R.id.sp50_dtmf_drawer;
    }
    @Override
    public int getSp50DtmfHandle() {
      return R.id.sp50_dtmf_handle;
    }
    @Override
    public int getSp50HiddenDetail() {
      return R.id.sp50_hidden_detail;
    }
    @Override
    public int getSp50HiddenLabel() {
      return R.id.sp50_hidden_label;
    }
    @Override
    public int getSp50HoldIcon() {
      return R.id.sp50_hold_icon;
    }
    @Override
    public int getSp50WpbName() {
      return R.id.sp50_wpb_name;
    }
    /**
     * sp54 and sp54_cause are view ids; the sp54 cause texts are separate R.string constants in
     * StringIds.
     */
    @Override
    public int getSp54() {
      return R.id.sp54;
    }
    @Override
    public int getSp54Cause() {
      return R.id.sp54_cause;
    }
    @Override
    public int getSubtitleText() {
      return R.id.subtitle_text;
    }
  }

  /**
   * Every getter returns an R.xml constant, most of them named pref_. None returns -1, and the
   * names mirror screen codes used in other holders, such as com9902.
   */
  public class XmlIds extends XmlResources {
    @Override
    public int getPrefCom0101() {
      return R.xml.pref_com0101;
    }

    @Override
    public int getPrefCom0103() {
      return R.xml.pref_com0103;
    }

    @Override
    public int getPrefCom0104() {
      return R.xml.pref_com0104;
    }

    @Override
    public int getPrefCom9902() {
      return R.xml.pref_com9902;
    }

    @Override
    public int getPrefCom9902s() {
      return R.xml.pref_com9902s;
    }

    @Override
    public int getPrefCom9903() {
      return R.xml.pref_com9903;
    }

    @Override
    public int getPrefCom9904() {
      return R.xml.pref_com9904;
    }

    @Override
    public int getPrefCom9905() {
      return R.xml.pref_com9905;
    }

    @Override
    public int getPrefCom9906() {
      return R.xml.pref_com9906;
    }

    /**
     * pref_com9906 has mobile and wifi variants next to the base file. Each of the three has its
     * own getter and constant.
     */
    @Override
    public int getPrefCom9906Mobile() {
      return R.xml.pref_com9906_mobile;
    }

    @Override
    public int getPrefCom9906Wifi() {
      return R.xml.pref_com9906_wifi;
    }

    @Override
    public int getPrefCom9909() {
      return R.xml.pref_com9909;
    }

    @Override
    public int getPrefCom9916() {
      return R.xml.pref_com9916;
    }

    @Override
    public int getPrefCom9917() {
      return R.xml.pref_com9917;
    }

    @Override
    public int getPrefCom9922() {
      return R.xml.pref_com9922;
    }

    @Override
    public int getPrefCom9924() {
      return R.xml.pref_com9924;
    }

    @Override
    public int getPrefCom9925() {
      return R.xml.pref_com9925;
    }

    @Override
    public int getPrefCom9926() {
      return R.xml.pref_com9926;
    }

    /**
     * pref_network_monitor and pref_network_monitor_debug are separate files. Choosing between
     * them is left to the caller.
     */
    @Override
    public int getPrefNetworkMonitor() {
      return R.xml.pref_network_monitor;
    }

    @Override
    public int getPrefNetworkMonitorDebug() {
      return R.xml.pref_network_monitor_debug;
    }

    @Override
    public int getPrefCom0106() {
      return R.xml.pref_com0106;
    }
    /**
     * The last three getters map pref_call_setting, pref_control_plane and pref_user_plane. They
     * follow the pref_ naming without a screen code.
     */
    @Override
    public int getPrefCallSetting() {
      return R.xml.pref_call_setting;
    }
    @Override
    public int getPrefControlPlane() {
      return R.xml.pref_control_plane;
    }
    @Override
    public int getPrefUserPlane() {
      return R.xml.pref_user_plane;
    }
  }
}
