/* Stand-in for the hosting platform's data-processing API: rows of named fields. */
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {

    RowMeta getRowMeta();
}
