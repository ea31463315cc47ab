/*
 * Provides the framework with exactly one enabler, "spitz.call", configured in the constructor
 * with priority, display name, codec ids and a timeout of 900. initialize then creates a
 * SimpleBridgeFilter from the settings and attaches it. start and stop are passed to that filter,
 * so before initialize they do nothing. The id, enabler and name sets are fixed and handed out as
 * the same instances.
 */
package app.ims.service;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import app.sip.header.MediaDescriptor;

import framework.ConfigProvider;
import framework.Enabler;
import framework.EnablerStore;

public class SimpleBridgeFilterProvider implements EnablerStore {
  private Context context;
  private Enabler service;
  private Set<String> serviceNames;
  private Set<Enabler> services;
  private SimpleBridgeFilter filter;

  public SimpleBridgeFilterProvider(Context context) {
    this.context = context;
    // This id must match the one getEnabler compares against and the settings group the filter
    // reads.
    this.service = new Enabler("spitz.call");
    service.setPriority(1);
    service.setDisplay("VoIP Call");
    MediaDescriptor mediaDescriptor = new MediaDescriptor();
    mediaDescriptor.addCodec(2);
    mediaDescriptor.addCodec(4);
    mediaDescriptor.addCodec(5);
    mediaDescriptor.addCodec(3);
    mediaDescriptor.addCodec(10);
    service.setSipMethods(mediaDescriptor);
    service.setTimeout(900);
    serviceNames = new HashSet<String>();
    serviceNames.add("spitz.call");
    services = new HashSet<Enabler>();
    services.add(service);
  }

  @Override
  public void initialize(ConfigProvider settings) {
    filter = new SimpleBridgeFilter(settings, context);
    service.setFilter(filter);
  }

  @Override
  public Enabler getEnabler(String id) {
    // Any other id, including null, gives null.
    return "spitz.call".equals(id) ? service : null;
  }

  @Override
  public Set<String> getEnablerIds() {
    return serviceNames;
  }

  @Override
  public String getDefaultEnablerId() {
    return null;
  }

  @Override
  public boolean removeEnabler(String id) {
    return false;
  }

  @Override
  public void addListener(EnablerStore.EnablerListener listener) {
  }

  @Override
  public boolean isEnablerActive(String id) {
    return false;
  }

  @Override
  public void start() {
    if (filter != null) {
      filter.start();
    }
  }

  @Override
  public Set<Enabler> getEnablers(boolean activeOnly) {
    return services;
  }

  @Override
  public MediaDescriptor getSipMethods() {
    return service.getSipMethods();
  }

  @Override
  public String getDefaultName() {
    return null;
  }

  @Override
  public void stop() {
    if (filter != null) {
      filter.stop();
    }
  }
}
