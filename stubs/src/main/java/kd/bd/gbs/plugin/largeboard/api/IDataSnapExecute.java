/* Stand-in for the GBS app's large-board API: a plugin that gives the data of one snapshot. */
package kd.bd.gbs.plugin.largeboard.api;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IDataSnapExecute {

    DataSet data(Map<String, Object> params, QFilter[] filters, Object[] args);
}
