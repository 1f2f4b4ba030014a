package connector;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's client, which can't be had here: a small working replacement
 * that keeps conditional user properties in memory, with only the members this app calls.
 */
public class AnalyticsClient {

    /** A conditional user property: its origin, name and value. */
    public static class UserProperty {
        public String origin;
        public String name;
        public Object value;
    }

    private final int maxProperties;
    /** Oldest first. */
    private final List<UserProperty> properties = new ArrayList<>();

    /** @param maxProperties how many conditional properties one origin may hold */
    public AnalyticsClient(int maxProperties) {
        this.maxProperties = maxProperties;
    }

    /** Sets a property; one with the same name is replaced. */
    public synchronized void setConditionalProperty(UserProperty property) {
        clearConditionalUserProperty(property.name, null, null);
        properties.add(property);
    }

    /** The properties of the origin whose names start with the prefix, oldest first. */
    public synchronized List<UserProperty> getConditionalProperties(String origin,
            String namePrefix) {
        List<UserProperty> result = new ArrayList<>();
        for (UserProperty property : properties) {
            if (property.origin.equals(origin) && property.name.startsWith(namePrefix))
                result.add(property);
        }
        return result;
    }

    public int getMaxProperties(String origin) {
        return maxProperties;
    }

    public synchronized void clearConditionalUserProperty(String name, String clearEventName,
            Bundle clearEventParams) {
        properties.removeIf(property -> property.name.equals(name));
    }
}
