/* Stand-in for the hosting platform's data-processing API: the field names of a DataSet. */
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;

    RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames.clone();
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }
}
