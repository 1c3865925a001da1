/*
 * Business body of a bank-enterprise request. Each business type adds its own fields in a
 * subclass; a ping sends it empty.
 */
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

public class EBBody implements Serializable {
}
