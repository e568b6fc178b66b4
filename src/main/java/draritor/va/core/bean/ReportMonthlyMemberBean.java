/*
 * Declares a serializable class with no fields or methods beyond its version id.
 */
package draritor.va.core.bean;

import java.io.Serializable;

public class ReportMonthlyMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
