package widget.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Builds nothing by itself; it only tracks the expanded flag and hint for the host view and saves
 * and restores them.
 */
public final class ExpandableHelper {
  private static final String EXPANDED_STATE_KEY = "expanded";
  private static final String HINT_KEY = "expandedComponentIdHint";

  @NonNull private final View host;
  private boolean expanded;
  private @IdRes int expandedComponentIdHint;

  public ExpandableHelper(@NonNull ExpandableWidget host) {
    // The argument is cast to View, so it must be a View at runtime or construction throws
    // ClassCastException.
    this.host = (View) host;
    this.expanded = false;
    expandedComponentIdHint = 0;
  }

  @IdRes
  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /** Notifies the parent CoordinatorLayout that the views depending on the host have changed. */
  private void notifyParentLayout() {
    final ViewParent parent = host.getParent();
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(host);
    }
  }

  /** Restores the expanded state and the expanded component id hint from the bundle. */
  public void onRestoreState(@NonNull Bundle in) {
    expanded = in.getBoolean(EXPANDED_STATE_KEY, false);
    // Missing keys fall back to collapsed and hint 0, so an empty bundle restores the initial
    // state.
    expandedComponentIdHint = in.getInt(HINT_KEY, 0);

    // Only an expanded restore notifies the parent CoordinatorLayout; a collapsed restore leaves
    // dependent views as they are.
    if (expanded) {
      notifyParentLayout();
    }
  }

  /** Saves the expanded state and the expanded component id hint into a new bundle. */
  @NonNull
  public Bundle onSaveState() {
    final Bundle bundle = new Bundle();
    bundle.putBoolean(EXPANDED_STATE_KEY, expanded);
    bundle.putInt(HINT_KEY, expandedComponentIdHint);
    return bundle;
  }

  /**
   * Sets up the hint for the Expandable with the id of the expanded component.
   *
   * @param expandedComponentIdHint the id of the expanded component.
   */
  public void setExpandedComponentIdHint(@IdRes int expandedComponentIdHint) {
    this.expandedComponentIdHint = expandedComponentIdHint;
  }
}
