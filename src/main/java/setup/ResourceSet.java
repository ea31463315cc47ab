package setup;

/**
 * This app's resource table for the framework's ResourceIds: ComApplication registers it when it
 * resets its globals, and the ResourceIds getters give this app's R ids.
 */
public class ResourceSet {
}
