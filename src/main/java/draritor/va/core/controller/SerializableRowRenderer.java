/*
 * A RowRenderer that is also Serializable; search composers return this type.
 */
package draritor.va.core.controller;

import java.io.Serializable;

import org.zkoss.zul.RowRenderer;

public interface SerializableRowRenderer extends RowRenderer<Object>, Serializable {
}
