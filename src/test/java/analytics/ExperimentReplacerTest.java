/*
 * Tests ExperimentReplacer against an in-memory AnalyticsConnector and reads back the stored
 * conditional user properties after each call. The replacer gets the connector through a supplier
 * and writes under the origin "frc". Each test checks what it keeps, drops and refuses, and that
 * bad input leaves the store as it was.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExperimentReplacerTest {

    /** Keeps conditional user properties in memory, oldest first, at most 3 per origin. */
    private static class InMemoryConnector implements AnalyticsConnector {
        private final List<ConditionalUserProperty> properties = new ArrayList<>();

        @Override
        public void setConditionalUserProperty(ConditionalUserProperty property) {
            // Clearing by name before appending means that setting a name again moves it to the
            // end, so the list stays oldest first.
            clearConditionalUserProperty(property.name, null, null);
            properties.add(property);
        }

        @Override
        public void clearConditionalUserProperty(String name, String clearEventName,
                Bundle clearEventParams) {
            // Removes by name across every origin; the clear event's name and parameters are
            // ignored.
            properties.removeIf(property -> property.name.equals(name));
        }

        @Override
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin,
                String namePrefix) {
            List<ConditionalUserProperty> result = new ArrayList<>();
            for (ConditionalUserProperty property : properties) {
                if (property.origin.equals(origin) && property.name.startsWith(namePrefix))
                    result.add(property);
            }
            return result;
        }

        @Override
        public int getMaxUserProperties(String origin) {
            // The cap is only reported. Nothing in this class trims the list, so keeping within
            // three is left to the replacer.
            return 3;
        }

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            // Throwing here makes any call the replacer is not expected to make fail the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setUserProperty(String origin, String name, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Map<String, Object> getUserProperties(boolean includeInternal) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin,
                AnalyticsConnectorListener listener) {
            throw new UnsupportedOperationException();
        }
    }

    private final AnalyticsConnector client = new InMemoryConnector();
    /**
     * The connector comes through a supplier, so the last test can build a replacer whose supplier
     * yields null.
     */
    private final ExperimentReplacer replacer = new ExperimentReplacer(null, () -> client, "frc");

    private static Map<String, String> experiment(String id, String variant) {
        // Map.of rejects null values, so the tests model a missing field by leaving its key out.
        return Map.of("experimentId", id, "variantId", variant);
    }

    /** Names and values of the client's properties, oldest first. */
    private List<String> held() {
        List<String> held = new ArrayList<>();
        // An empty prefix matches every name, so this lists every property held under "frc".
        for (ConditionalUserProperty property : client.getConditionalUserProperties("frc", ""))
            held.add(property.name + "=" + property.value);
        return held;
    }

    @Test
    public void replacesClearsAndRejectsAsTheReadmeShows() throws ExperimentException {
        replacer.replaceExperiments(List.of(experiment("a", "1"), experiment("b", "1"),
                experiment("c", "1")));
        assertEquals(List.of("a=1", "b=1", "c=1"), held());

        replacer.replaceExperiments(List.of(experiment("b", "1"), experiment("c", "2"),
                experiment("d", "1"), experiment("e", "1")));
        // a is not in the new list, so it goes. c was already held and keeps variant 1 rather than
        // 2. d fills the third slot, and e pushes out the oldest one left, b, which leaves c, d
        // and e.
        assertEquals(List.of("c=1", "d=1", "e=1"), held());

        replacer.clearAllExperiments();
        assertEquals(List.of(), held());

        ExperimentException missing = assertThrows(ExperimentException.class,
                () -> replacer.replaceExperiments(List.of(Map.of("variantId", "1"))));
        // fromMap checks experimentId before variantId, so a map that lacks both would name
        // experimentId.
        assertEquals("The experiment has no experimentId.", missing.getMessage());
    }

    @Test
    public void aBadMapChangesNothing() throws ExperimentException {
        replacer.replaceExperiments(List.of(experiment("a", "1")));
        // The second map lacks variantId. b is valid yet is not added either, so every map must
        // parse before the store changes.
        assertThrows(ExperimentException.class, () -> replacer.replaceExperiments(
                List.of(experiment("b", "1"), Map.of("experimentId", "c"))));
        assertEquals(List.of("a=1"), held());
    }

    @Test
    public void anEmptyListClearsAllAndAMissingSdkIsReported() throws ExperimentException {
        replacer.replaceExperiments(List.of(experiment("a", "1")));
        // An empty list clears every held experiment instead of leaving the store untouched.
        replacer.replaceExperiments(List.of());
        assertEquals(List.of(), held());

        ExperimentReplacer withoutSdk = new ExperimentReplacer(null, () -> null, "frc");
        // Passing a null list shows that the missing connector is reported before the list is
        // used.
        assertThrows(ExperimentException.class, () -> withoutSdk.replaceExperiments(null));
    }
}
