/*
 * Holds a fixed set of enabler ids and answers whether a given id is among them.
 */
package features;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The enablers (features) connected to the framework.
 */
public class FeatureSet {

    private final Set<String> features;

    public FeatureSet(final Set<String> features) {
        // The set is copied and then wrapped, so later edits to the caller's set are not seen and
        // the set from getFeatures cannot be changed; a null argument throws NullPointerException.
        this.features = Collections.unmodifiableSet(new HashSet<String>(features));
    }

    public boolean hasFeature(final String enablerId) {
        return this.features.contains(enablerId);
    }

    public Set<String> getFeatures() {
        return this.features;
    }

    @Override
    public String toString() {
        return "FeatureSet" + this.features;
    }
}
