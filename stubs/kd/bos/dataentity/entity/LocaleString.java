/* Stand-in for the host platform's multi-language text: texts by language, one default. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> {
    private static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(DEFAULT, text);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString text = new LocaleString();
        text.putAll(map);
        return text;
    }

    @Override
    public String toString() {
        return get(DEFAULT);
    }
}
