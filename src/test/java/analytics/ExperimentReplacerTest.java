package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import connector.AnalyticsClient;

public class ExperimentReplacerTest {

    private final AnalyticsClient client = new AnalyticsClient(3);
    private final ExperimentReplacer replacer = new ExperimentReplacer(null, () -> client, "frc");

    private static Map<String, String> experiment(String id, String variant) {
        return Map.of("experimentId", id, "variantId", variant);
    }

    /** Names and values of the client's properties, oldest first. */
    private List<String> held() {
        List<String> held = new ArrayList<>();
        for (AnalyticsClient.UserProperty property : client.getConditionalProperties("frc", ""))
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
        assertEquals(List.of("c=1", "d=1", "e=1"), held());

        replacer.clearAllExperiments();
        assertEquals(List.of(), held());

        ExperimentException missing = assertThrows(ExperimentException.class,
                () -> replacer.replaceExperiments(List.of(Map.of("variantId", "1"))));
        assertEquals("The experiment has no experimentId.", missing.getMessage());
    }

    @Test
    public void aBadMapChangesNothing() throws ExperimentException {
        replacer.replaceExperiments(List.of(experiment("a", "1")));
        assertThrows(ExperimentException.class, () -> replacer.replaceExperiments(
                List.of(experiment("b", "1"), Map.of("experimentId", "c"))));
        assertEquals(List.of("a=1"), held());
    }

    @Test
    public void anEmptyListClearsAllAndAMissingSdkIsReported() throws ExperimentException {
        replacer.replaceExperiments(List.of(experiment("a", "1")));
        replacer.replaceExperiments(List.of());
        assertEquals(List.of(), held());

        ExperimentReplacer withoutSdk = new ExperimentReplacer(null, () -> null, "frc");
        assertThrows(ExperimentException.class, () -> withoutSdk.replaceExperiments(null));
    }
}
