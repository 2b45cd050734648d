/* Stand-in for the host platform's page cache: texts by key for the life of the page. */
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
