package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.R;

/**
 * 表面の色に、高さに応じた濃さのオーバーレイを重ねます。
 *
 * <p>The overlay alpha grows with the elevation. When an overlay is applied and an accent color is
 * set, the accent color is layered on top with a small fixed alpha. The original alpha of the
 * surface color is kept.
 */
public class ElevationOverlay {
  /**
   * Used only for the accent layer, and only when some elevation overlay applies.
   */
  private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(255 * 0.02); // 5

  private final boolean enabled;

  private final int surfaceColor;
  private final int surfaceOverlayColor;

  private final int themeSurfaceColor;

  private final float displayDensity;

  /**
   * Creates a new {@link ElevationOverlay} given a {@link Context} that resolves the elevation
   * overlay enabled flag, the overlay color, the overlay accent color and the surface color.
   * <p>
   * ElevationOverlayの前提条件を設定します。
   */
  public ElevationOverlay(@NonNull Context context) {
    // Missing theme attributes fall back to disabled and transparent, so such a theme gets no
    // overlay.
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, Color.TRANSPARENT),
        MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT),
        context.getResources().getDisplayMetrics().density);
  }

  /**
   * Creates a new {@link ElevationOverlay}.
   * <p>
   * ElevationOverlayの前提条件を設定します。<p>
   * @param enabled {@code true} if elevation overlay is enabled
   * @param backgroundColor the color blended over the surface with the overlay alpha
   * @param elevationOverlayColor the accent color layered on top with a fixed alpha ({@code 0} for none)
   * @param elevationOverlayAccentColor the surface color that overlays are applied to
   * @param displayDensity the screen's display density
   * @see #ElevationOverlay(Context)
   */
  public ElevationOverlay(
      boolean enabled,
      @ColorInt int backgroundColor,
      @ColorInt int elevationOverlayColor,
      @ColorInt int elevationOverlayAccentColor,
      float displayDensity) {
    this.enabled = enabled;
    // This color is blended over the layer with the elevation alpha. The Context constructor
    // passes the theme's elevation overlay color here.
    this.surfaceColor = backgroundColor;
    this.surfaceOverlayColor = elevationOverlayColor;
    // This color is what isSurfaceColor compares against and what compositeSurfaceOverlay
    // composites. The Context constructor passes the theme's colorSurface here.
    this.themeSurfaceColor = elevationOverlayAccentColor;
    this.displayDensity = displayDensity;
  }

  /**
   * Whether the color, ignoring its alpha, is the surface color.
   *
   * @param color current component color
   * @return {@code true} if the opaque color equals the surface color
   */
  private boolean isSurfaceColor(@ColorInt int color) {
    // Only the tested color is made opaque, so a stored surface color with alpha below 255 never
    // matches.
    return ColorUtils.setAlphaComponent(color, 255) == themeSurfaceColor;
  }

  /**
   * Calculates the overlay alpha for the provided elevation.
   *
   * @param elevation the elevation in pixels
   * @return the alpha for the overlay
   */
  public float calculateOverlayAlpha(float elevation) {
    // Zero or negative density or elevation gives no overlay, which also keeps the division below
    // off a zero density.
    if (displayDensity <= 0 || elevation <= 0) {
      return 0f;
    }
    float dp = elevation / displayDensity;
    // Alpha grows with the log of elevation in dp. For example, 8 px at density 2 is 4 dp, and
    // ln(5) * 4.5 + 2 = 9.24, giving 0.0924. Any positive elevation yields at least about 0.02.
    return Math.min(((float) Math.log1p(dp) * 4.5f + 2f) / 100f, 1f);
  }

  /**
   * Overlays the provided color with the elevation overlay for the given elevation, keeping the
   * color's alpha.
   *
   * @param layerColor layer color to apply overlay
   * @param elevation the elevation in pixels
   */
  @ColorInt
  public int compositeOverlay(@ColorInt int layerColor, float elevation) {
    float elevationOverlayAlpha = calculateOverlayAlpha(elevation);

    int backgroundAlpha = Color.alpha(layerColor);
    // The layer is blended as opaque and its own alpha is put back at the end, so a translucent
    // layer keeps its transparency.
    layerColor = ColorUtils.setAlphaComponent(layerColor, 255);
    int compositeColor = MaterialColors.layer(layerColor, surfaceColor, elevationOverlayAlpha);
    // The accent is added only when some overlay applies and the accent is not 0. Its alpha is
    // always replaced with OVERLAY_ACCENT_COLOR_ALPHA.
    if (elevationOverlayAlpha > 0 && surfaceOverlayColor != Color.TRANSPARENT) {
      compositeColor =
          MaterialColors.layer(
              compositeColor, ColorUtils.setAlphaComponent(surfaceOverlayColor, OVERLAY_ACCENT_COLOR_ALPHA));
    }

    return ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
  }

  /**
   * Overlays the provided surface color with elevation by a certain number of pixels if overlays
   * are enabled and the color is the surface color.
   *
   * @param layerColor layer color to apply overlay
   * @param elevation the elevation in pixels
   */
  @ColorInt
  public int overlayIfSurface(@ColorInt int layerColor, float elevation) {
    // Only overlay when elevation overlay is enabled and the surface color is used.
    if (!enabled || !isSurfaceColor(layerColor)) {
      return layerColor;
    }
    return compositeOverlay(layerColor, elevation);
  }

  /**
   * Composites the color overlay for an elevation on the surface color.
   */
  @ColorInt
  public int compositeSurfaceOverlay(float elevation) {
    return overlayIfSurface(themeSurfaceColor, elevation);
  }

  /**
   * Returns {@code true} if elevation overlays are enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }
}
