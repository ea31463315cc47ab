/*
 * Pushes data to each subscriber as DataEvent objects through onData.
 */
package app.rx;

import androidx.annotation.NonNull;

public interface ObservableSource<T> {

  void subscribe(@NonNull final Subscriber<T> sub);

  interface Subscriber<T> {
    void onData(final DataEvent<T> data);
  }
}
