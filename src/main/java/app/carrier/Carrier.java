package app.carrier;

/**
 * Carrier identities, with NONE and OTHER as the non-specific values.
 */
public enum Carrier {
  NONE,
  NTT_DOCOMO,
  AU,
  SOFTBANK,
  OTHER
}
