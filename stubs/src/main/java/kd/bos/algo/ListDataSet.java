/* Stand-in for the hosting platform's data-processing API, host side: a DataSet over a list of rows. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListDataSet implements DataSet {

    private final String[] fields;
    private final List<Object[]> rows;

    public ListDataSet(String[] fields, List<Object[]> rows) {
        this.fields = fields.clone();
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public RowMeta getRowMeta() {
        return new RowMeta(fields);
    }

    @Override
    public Iterator<Row> iterator() {
        final Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                final Object[] values = it.next();
                return new Row() {
                    @Override
                    public Object get(String field) {
                        int at = Arrays.asList(fields).indexOf(field);
                        if (at < 0) {
                            throw new IllegalArgumentException("No field " + field + " in " + Arrays.toString(fields));
                        }
                        return at < values.length ? values[at] : null;
                    }
                };
            }
        };
    }
}
