/* Stand-in for the hosting platform: a list of records, such as the rows of an entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final String rowType;

    public DynamicObjectCollection() {
        this("PlainObject");
    }

    DynamicObjectCollection(String rowType) {
        this.rowType = rowType;
    }

    /** Appends a new empty row and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
