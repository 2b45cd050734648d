/* Stand-in for the host platform's entity property: its name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
