/* Stand-in for the hosting platform's data-processing API: one row of a DataSet. */
package kd.bos.algo;

public interface Row {

    Object get(String field);
}
