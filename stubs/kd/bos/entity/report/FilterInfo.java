/* Stand-in for the host platform's report filter: filter items by name, in order. */
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    public Map<String, Object> getFilterItems() {
        return items;
    }
}
