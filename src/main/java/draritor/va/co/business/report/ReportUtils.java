package draritor.va.co.business.report;

import java.util.Collection;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * This is the contract for report builders. prepare methods return a filled JasperPrint, and
 * download methods deliver the report in the given format.
 */
public abstract class ReportUtils {

	public abstract JasperPrint prepareExportData(Collection<?> resource , Map<String, Object> params);
	
	public abstract void downloadReport(Collection<?> resource , String format , Map<String, Object> params);
	
	public abstract void downloadReportCoSummaryNominative(Collection<?> resource , String format , Map<String, Object> params);
	
	public abstract JasperPrint prepareExportDataCoSummaryNominative(Collection<?> resource , Map<String, Object> params);
	
	
	
}
