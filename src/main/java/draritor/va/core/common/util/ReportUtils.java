/*
 * Turns a compiled JasperReports template plus data into a file. downloadReportDetail fills the
 * template and passes the result to export. export writes it into an in-memory buffer in one of
 * three formats and wraps the bytes as ZK media, which Filedownload then sends to the browser.
 * CommonReportComposer calls export directly to show a pdf in a frame.
 */
package draritor.va.core.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.zul.Filedownload;

/** Fills a compiled template and hands it to the browser as pdf, csv or excel (xls). */
public class ReportUtils {
	private static final Logger logger = Logger.getLogger(ReportUtils.class);

	/**
	 * Fill errors and export errors both end in the catch: the error is logged, no download is
	 * sent, and the caller is not told.
	 */
	public void downloadReportDetail(String fileName, InputStream template, JRDataSource dataSource,
			Map<String, Object> parameters, String format) {
		try {
			JasperPrint print = JasperFillManager.fillReport(template, parameters, dataSource);
			Filedownload.save(export(fileName, print, format));
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/** The print exported in the given format ("pdf", "csv" or "excel") as a named download. */
	public static AMedia export(String fileName, JasperPrint print, String format) throws JRException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The format is matched ignoring case. Anything that is neither csv nor excel falls
		// through to pdf, including null or "xls": fileName "trx" with format "XLS" gives
		// "trx.pdf".
		if ("csv".equalsIgnoreCase(format)) {
			JRCsvExporter exporter = new JRCsvExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
			exporter.exportReport();
			return new AMedia(fileName + ".csv", "csv", "text/csv", out.toByteArray());
		} else if ("excel".equalsIgnoreCase(format)) {
			JRXlsExporter exporter = new JRXlsExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
			exporter.exportReport();
			return new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", out.toByteArray());
		}
		JRPdfExporter exporter = new JRPdfExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
		exporter.exportReport();
		return new AMedia(fileName + ".pdf", "pdf", "application/pdf", out.toByteArray());
	}
}
