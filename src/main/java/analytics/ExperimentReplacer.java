/*
 * Replaces the experiments stored as conditional user properties under one origin with a list of
 * field maps from the caller. replaceExperiments first checks that the analytics connector exists,
 * then parses every map into ExperimentInfo, and only then hands the list to updateExperiments.
 * updateExperiments clears each active property whose name is missing from the new list, and sets
 * only the new experiments whose ids are not already active. applyExperiments keeps to the
 * connector's per-origin limit, which is fetched once and cached in maxExperiments, by clearing
 * entries from the front of a deque before each insertion. Every connector call goes through
 * analyticsProvider.get() afresh.
 */
package analytics;

import android.content.Context;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.inject.Provider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the experiments that are stored as conditional user properties in
 * analytics in line with a given list of experiments.
 */
public class ExperimentReplacer {

    /**
     * Each use fetches the connector through this provider instead of holding it, and
     * checkAnalyticsAvailable treats a null result as the SDK being absent.
     */
    private final Provider<AnalyticsConnector> analyticsProvider;
    /**
     * Scopes the property query and the limit lookup, and is stamped onto each new property
     * through toUserProperty.
     */
    private final String origin;
    /**
     * Null until getMaxExperiments first asks the connector.
     */
    private Integer maxExperiments;

    public ExperimentReplacer(Context context, Provider<AnalyticsConnector> analyticsProvider,
            String firebaseOrigin) {
        this.analyticsProvider = analyticsProvider;
        this.origin = firebaseOrigin;
        this.maxExperiments = null;
    }

    private void setExperiment(ConditionalUserProperty experiment) {

        analyticsProvider.get().setConditionalUserProperty(experiment);
        
    }

    private void applyExperiments(List<ExperimentInfo> newExperiments) {
        // The active list is read again here, after updateExperiments has cleared stale entries,
        // so it holds only the kept experiments. Evictions come off the front and new entries go
        // on the back, so the order is first-in first-out, starting from the connector's order.
        Deque<ConditionalUserProperty> activeExperiments =
                new ArrayDeque<>(getActiveExperiments());
        int maxExps = getMaxExperiments();
        for (ExperimentInfo newExperiment : newExperiments) {
            // Example with a limit of 3, kept A and B, and new C and D: C fits because the size is
            // 2, which brings the size to 3. Before D is set, A is polled and cleared, leaving B,
            // C, D. Using while instead of if also trims an active set that is already over the
            // limit.
            while (activeExperiments.size() >= maxExps) {
                ConditionalUserProperty toRemove = activeExperiments.pollFirst();
                // Remove it from the system.
                clearExperiment(toRemove.name);
            }
            ConditionalUserProperty ce = newExperiment.toUserProperty(origin);
            setExperiment(ce);
            // Counts the new property toward the limit in later iterations without querying the
            // connector again.
            activeExperiments.offer(ce);
        }
    }

    /**
     * A map that fails to parse aborts the whole replacement with ExperimentException before any
     * property is cleared or set, because all parsing happens before updateExperiments.
     */
    private static List<ExperimentInfo> parseExperiments(
            List<Map<String, String>> experimentMaps) throws ExperimentException {
        List<ExperimentInfo> parsedExperiments = new ArrayList<>();
        for (Map<String, String> fields : experimentMaps) {
            parsedExperiments.add(ExperimentInfo.fromMap(fields));
        }
        return parsedExperiments;
    }

    private List<ConditionalUserProperty> getActiveExperiments() {
        // Queried fresh on each call, so it reflects clears made earlier in the same update.
        return analyticsProvider.get().getConditionalUserProperties(this.origin, "");
    }

    /**
     * Keeps the input order and matches each experiment id against the names of the active
     * properties.
     */
    private ArrayList<ExperimentInfo> filterNewExperiments(
            List<ExperimentInfo> fromExperiments, Set<String> currentExperimentNames) {
        ArrayList<ExperimentInfo> newExperiments = new ArrayList<>();
        for (ExperimentInfo exp : fromExperiments) {
            if (!currentExperimentNames.contains(exp.getExperimentId())) {
                newExperiments.add(exp);
            }
        }
        return newExperiments;
    }

    /**
     * The mirror of filterNewExperiments: keeps active properties whose name is not among the
     * replacing ids.
     */
    private ArrayList<ConditionalUserProperty> filterStaleExperiments(
            List<ConditionalUserProperty> fromExperiments, Set<String> newExperimentNames) {
        ArrayList<ConditionalUserProperty> staleExperiments = new ArrayList<>();
        for (ConditionalUserProperty exp : fromExperiments) {
            if (!newExperimentNames.contains(exp.name)) {
                staleExperiments.add(exp);
            }
        }
        return staleExperiments;
    }

    /**
     * After the first lookup the value is fixed for the lifetime of this instance.
     */
    private int getMaxExperiments() {
        if (maxExperiments == null) {
            this.maxExperiments =
                    analyticsProvider.get().getMaxUserProperties(this.origin);
        }
        return maxExperiments;
    }

    /**
     * Clears by property name only.
     */
    private void clearExperiment(String name) {
        analyticsProvider.get().clearConditionalUserProperty(name, null,
                null);
    }

    private void clearExperiments(Collection<ConditionalUserProperty> experiments) {
        for (ConditionalUserProperty experiment: experiments) {
            clearExperiment(experiment.name);
        }
    }

    /**
     * Experiments that are active both before and after are left untouched, not set again.
     * Example: with A and B active and B, C replacing, A is cleared, B is kept and C is applied.
     */
    private void updateExperiments(List<ExperimentInfo>
            experiments) throws ExperimentException {
        // very short circuit
        if (experiments.isEmpty()) {
            clearAllExperiments();
            return;
        }

        // collect the full replacing list
        Set<String> replacingExperimentNames = new HashSet<String>();
        for (ExperimentInfo experiment : experiments) {
            replacingExperimentNames.add(experiment.getExperimentId());
        }

        // loop through existing experiment list, remove old ones, save
        // existing names for later
        List<ConditionalUserProperty> activeExperiments =
                getActiveExperiments();
        // Names of what was active before the stale entries are cleared; any new id not in this
        // set gets applied.
        Set<String> activeExperimentNames = new HashSet<String>();
        for (ConditionalUserProperty experiment: activeExperiments) {
            activeExperimentNames.add(experiment.name);
        }
        List<ConditionalUserProperty> removedExperiments =
                filterStaleExperiments(activeExperiments,
                        replacingExperimentNames);
        clearExperiments(removedExperiments);

        // loop through the new experiments for insertion and conflicts
        List<ExperimentInfo> newExperiments =
                filterNewExperiments(experiments, activeExperimentNames);
        applyExperiments(newExperiments);
    }

    private void checkAnalyticsAvailable()
            throws ExperimentException {
        // The public entry points run this before any other connector use.
        if (analyticsProvider.get() == null) {
            throw new ExperimentException("The Analytics SDK is not available. "
                    + "Please check that the Analytics SDK is included in your "
                    + "app dependencies.");
        }
    }

    /**
     * Clears every property the connector reports for this origin, whatever its source list.
     */
    public void clearAllExperiments()
            throws ExperimentException {
        checkAnalyticsAvailable();
        this.clearExperiments(getActiveExperiments());
    }

    /**
     * Replaces the active experiments with the given ones. Each experiment is
     * passed in as a Map of its fields.
     *
     * @param replacementExperiments the experiments to keep active
     * @throws ExperimentException if the analytics SDK is not available or an
     *                             experiment cannot be parsed
     */
    public void replaceExperiments(List<Map<String, String>> replacementExperiments)
            throws ExperimentException {
        checkAnalyticsAvailable();

        // The null check comes after the availability check, so a missing SDK is reported first
        // even when the input is null.
        if (replacementExperiments == null) {
            throw new IllegalArgumentException(
                    "The replacementExperiments list is null.");
        }

        // Parse the provided arguments.
        List<ExperimentInfo> parsedExperiments =
               parseExperiments(replacementExperiments);

        // Replace the experiments
        updateExperiments(parsedExperiments);
    }

}
