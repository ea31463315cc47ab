package watch;

import framework.ConfigProvider;

/**
 * A store that watches its backing data for changes made elsewhere.
 */
public interface Watchable {

    /** Told when the framework's settings changed. */
    void onEvent(ConfigProvider evt);

    void startWatch();

    void stopWatch();
}
