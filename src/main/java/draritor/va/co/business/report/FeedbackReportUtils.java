/*
 * Builds the feedback summary report from Feedback records and delivers it as a PDF,
 * semicolon-separated CSV or Excel download. downloadReportFeedback calls
 * prepareExportDataFeedback. That method loads the compiled template from the classpath, fills it
 * with the search criteria as parameters and a data source from JasperDatasourceService, and
 * returns the filled print. The download method then exports that print in the requested format
 * and passes the media to ZK's Filedownload. The file name carries the date on which the instance
 * was created.
 */
package draritor.va.co.business.report;

import draritor.va.core.entity.Feedback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.apache.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.zul.Filedownload;

public class FeedbackReportUtils {

	/**
	 * Absolute classpath path; prepareExportDataFeedback always loads this template and ignores
	 * its template argument.
	 */
	public static final String TRX_TEMPLATE_FEEDBACK = "/reportmember/co_va_feedback_summary.jasper";
	private static final Logger logger = Logger.getLogger(FeedbackReportUtils.class);
	/**
	 * Set once at construction, so repeated downloads from one instance all show that day in the
	 * file name.
	 */
	Date date = new Date();
	/**
	 * Without an explicit locale, the full month name comes from the JVM default locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

	public FeedbackReportUtils() {
		super();
	}

	/**
	 * searchCriteria is the report's parameter map and JasperDatasourceService builds the rows
	 * from records. JRException during filling is rethrown as an unchecked IllegalStateException.
	 */
	public JasperPrint prepareExportDataFeedback(List<Feedback> records, Map<String, Object> searchCriteria,
			String template) {
		InputStream reportStream = null;
		JasperDatasourceService datasource = new JasperDatasourceService();
		JasperPrint jasperPrint = null;
		try {
			reportStream = this.getClass().getResourceAsStream(TRX_TEMPLATE_FEEDBACK);
			jasperPrint = JasperFillManager.fillReport(reportStream, searchCriteria,
					datasource.getDataFeedback(records));
		} catch (JRException e) {
			throw new IllegalStateException(e);
		} finally {
			// The stream is null when the template is missing from the classpath, hence the guard;
			// a close failure is only printed, so it cannot mask the fill result.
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
	 * format is compared case-insensitively with "pdf", "csv" and "excel". Any exception inside,
	 * including a null format or a fill error, is rethrown wrapped in IllegalStateException.
	 */
	public void downloadReportFeedback(List<Feedback> records, Map<String, Object> searchCriteria, String format) {

		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bis = null;
		AMedia document = null;
		String filename = "CO VA Feedback Summary " + formatter.format(date);

		try {
			JasperPrint jasperPrint = prepareExportDataFeedback(records, searchCriteria,
					TRX_TEMPLATE_FEEDBACK);

			if (format.equalsIgnoreCase("pdf")) {
				baos = new ByteArrayOutputStream();
				JRPdfExporter exporter = new JRPdfExporter();
				exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
				exporter.exportReport();
				document = new AMedia(filename + ".pdf", "pdf", "application/pdf", baos.toByteArray());
				logger.debug("Download PDF report");
			} else if (format.equalsIgnoreCase("csv")) {
				JRCsvExporter exporter = new JRCsvExporter();
				exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
				// The CSV exporter appends its text to this buffer; ';' separates fields and page
				// margins are ignored, so only report content is written.
				StringBuffer buffer = new StringBuffer();

				exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
				exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
				exporter.exportReport();
				// getBytes() uses the platform default charset, so how non-ASCII feedback text is
				// encoded depends on the server setting.
				bis = new ByteArrayInputStream(buffer.toString().getBytes());
				document = new AMedia(filename + ".csv", "csv", "text/csv", bis);
				logger.debug("Download CSV report");
			} else if (format.equalsIgnoreCase("excel")) {
				baos = new ByteArrayOutputStream();
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
				// Numeric cells keep their number type, the background is not painted white, and
				// with one-page-per-sheet off every page lands on one sheet.
				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
				exporter.exportReport();

				document = new AMedia(filename + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
				logger.debug("Download Excel report");
			}
			// ZK sends the prepared media to the browser as a download.
			Filedownload.save(document);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// Closing byte-array streams has no effect in Java, so this block frees nothing for
			// the streams used here.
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
