// Stand-in for the Salesforce Mobile SDK's event observable (see SalesforceSDKManager): nothing in
// the app observes SDK events, so a tracked event goes nowhere.
package events;

public class EventTracker {

    public enum EventType {
        RenditionComplete
    }

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(EventType type) {
    }
}
