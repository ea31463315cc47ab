package app.carrier;

/**
 * A fixed literal that does not follow regenerated resource ids.
 */
public final class LayoutIds {
  // Raw resource id
  public static final int layoutId = 2131493040;
}
