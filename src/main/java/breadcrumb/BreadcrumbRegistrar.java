/*
 * A breadcrumb listener that registers nothing: every call, with any handler or null, only logs an
 * error.
 */
package breadcrumb;

import androidx.annotation.Nullable;

import logging.CipherSuiteConfig;

public class BreadcrumbRegistrar implements BreadcrumbListener {
  /** {@inheritDoc} */
  @Override
  public void registerHandler(@Nullable BreadcrumbHandler handler) {
    final CipherSuiteConfig log = CipherSuiteConfig.getLogger();
    log.error("Could not register handler for breadcrumbs events.");
  }
}
