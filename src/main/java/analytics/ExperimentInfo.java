package analytics;

import java.util.Map;

import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

/**
 * One experiment, read from the map of its fields: the experiment id and the variant the user is
 * in.
 */
public class ExperimentInfo {

    static final String EXPERIMENT_ID_KEY = "experimentId";
    static final String VARIANT_ID_KEY = "variantId";

    private final String experimentId;
    private final String variantId;

    private ExperimentInfo(String experimentId, String variantId) {
        this.experimentId = experimentId;
        this.variantId = variantId;
    }

    /**
     * @throws ExperimentException naming the field when the experiment id or the variant id is
     *                             missing
     */
    public static ExperimentInfo fromMap(Map<String, String> fields) throws ExperimentException {
        for (String key : new String[] {EXPERIMENT_ID_KEY, VARIANT_ID_KEY}) {
            if (fields.get(key) == null) {
                throw new ExperimentException("The experiment has no " + key + ".");
            }
        }
        return new ExperimentInfo(fields.get(EXPERIMENT_ID_KEY), fields.get(VARIANT_ID_KEY));
    }

    public String getExperimentId() {
        return experimentId;
    }

    /**
     * The conditional user property that stands for this experiment: named by the experiment id,
     * with the variant id as its value.
     */
    public ConditionalUserProperty toUserProperty(String origin) {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.origin = origin;
        property.name = experimentId;
        property.value = variantId;
        return property;
    }
}
