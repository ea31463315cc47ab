/*
 * Holds one session's SessionStorage, its SessionConfig and an integer counter that starts at 0;
 * the constructor initialises Paper with the context before building the storage.
 */
package app.session;

import android.content.Context;

import app.config.SessionConfig;
import app.storage.SessionStorage;

import io.paperdb.Paper;

public class SessionStore {

  private int counter;
  private SessionConfig config;
  private SessionStorage store;

  public SessionStore(String prefix, Context context, String key, SessionConfig config) {
    Paper.init(context);
    this.store = new SessionStorage(prefix, context, key);
    this.config = config;
    this.counter = 0;
  }

  /**
   * Counter reads and writes synchronize on this instance, so threads see each other's updates.
   */
  public synchronized int getCounter() {
    return this.counter;
  }

  public SessionConfig getConfig() {
    return this.config;
  }

  public SessionStorage getStore() {
    return this.store;
  }

  /**
   * Clears only the storage; the counter and config keep their values.
   */
  public void clear() {
    this.store.clear();
  }

  public synchronized void setCounter(int value) {
    this.counter = value;
  }
}
