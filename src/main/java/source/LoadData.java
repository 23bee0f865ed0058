/*
 * Immutable holder of an int data type code, fixed at construction.
 */
package source;

public final class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
