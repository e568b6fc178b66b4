/*
 * Produces the disbursement summary report and sends it to the browser as a PDF,
 * semicolon-separated CSV or Excel file. downloadDisburse calls prepareExportData. That method
 * casts the records to a List of DisbursementPool, turns them into a data source through
 * DatasourceService and fills the compiled template with the search criteria as parameters. The
 * filled print then goes to the exporter chosen by the format string, and the resulting media is
 * handed to ZK's Filedownload.
 */
package draritor.va.co.business.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.zkoss.util.media.AMedia;
import org.zkoss.zul.Filedownload;

public class DisbursementReport {

	/**
	 * Absolute classpath path; the leading slash makes getResourceAsStream resolve it from the
	 * classpath root instead of this class's package.
	 */
	public static final String TRX_TEMPLATE = "/report/disbursement_summary.jasper";

	/**
	 * records must be a List of DisbursementPool. The raw cast is unchecked, so other element
	 * types fail with ClassCastException only while they are mapped, and that exception is not
	 * wrapped. Fill errors come back as IllegalStateException.
	 */
	public JasperPrint prepareExportData(Collection<?> records, Map<String, Object> searchCriteria) {
		InputStream reportStream = null;
		DatasourceService datasource = new DatasourceService();
		JasperPrint jasperPrint = null;
		try {
			// The data source is built before the template stream is opened, so a mapping failure
			// leaves no stream to close.
			JRDataSource dataSource = datasource.disbursementSource((List) records);
			reportStream = this.getClass().getResourceAsStream(TRX_TEMPLATE);
			jasperPrint = JasperFillManager.fillReport(reportStream, searchCriteria, dataSource);
		} catch (JRException e) {
			throw new IllegalStateException(e);
		} finally {
			if (reportStream != null) {
				try {
					reportStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return jasperPrint;

	}

	/**
	 * format is compared case-insensitively with "pdf", "csv" and "excel". Every exception inside,
	 * including those from prepareExportData, is rethrown wrapped in IllegalStateException.
	 */
	public void downloadDisburse(Collection<?> records, String format, Map<String, Object> searchCriteria) {
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bis = null;
		AMedia document = null;

		try {
			JasperPrint jasperPrint = prepareExportData(records, searchCriteria);

			if (format.equalsIgnoreCase("pdf")) {
				baos = new ByteArrayOutputStream();
				// The PDF branch uses the JasperExportManager shortcut, which writes the whole
				// document straight into the byte buffer.
				JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
				document = new AMedia("va to ba report.pdf", "pdf", "application/pdf", baos.toByteArray());
			} else if (format.equalsIgnoreCase("csv")) {
				JRCsvExporter exporter = new JRCsvExporter();
				exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
				StringBuffer buffer = new StringBuffer();

				exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
				// Fields are separated by ';' and page margins are dropped, so the CSV holds only
				// report content.
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
				exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
				exporter.exportReport();
				// getBytes() without a charset uses the platform default encoding, so non-ASCII
				// characters depend on the server.
				bis = new ByteArrayInputStream(buffer.toString().getBytes());
				document = new AMedia("va to ba report.csv", "csv", "text/csv", bis);
			} else if (format.equalsIgnoreCase("excel")) {
				baos = new ByteArrayOutputStream();
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
				// Cell type detection stores numeric values as numbers rather than text, and page
				// background is left unfilled.
				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_FONT_SIZE_FIX_ENABLED, Boolean.TRUE);

				exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
				exporter.exportReport();

				document = new AMedia("disbursement report.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
			}
			Filedownload.save(document);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// Closing byte-array streams has no effect in Java; the block releases nothing for
			// these stream types.
			try {
				if (baos != null) {
					baos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
