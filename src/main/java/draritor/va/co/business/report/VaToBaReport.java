/*
 * Fills a compiled JasperReports template from a collection of records and turns the result into a
 * PDF, CSV or Excel download. Each download method first calls its matching prepare method to get
 * a JasperPrint. It then exports that print into an in-memory buffer for the requested format,
 * wraps the bytes in an AMedia with a fixed file name and passes it to Filedownload.save. The two
 * paths share no state beyond the template constants, and each prepare call builds its own
 * DatasourceService.
 */
package draritor.va.co.business.report;

import draritor.va.core.bean.ReportCoVaMemberNominative;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.VaToBaPool;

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
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zkoss.util.media.AMedia;
import org.zkoss.zul.Filedownload;

/**
 * Exports pool and co-member summaries to PDF, semicolon-separated CSV or Excel, then hands the
 * file to the browser through ZK's Filedownload. Every failure is thrown on to the caller as an
 * IllegalStateException.
 */
public class VaToBaReport extends ReportUtils {

    /**
     * Absolute classpath path, since the leading slash makes getResourceAsStream resolve it from
     * the root rather than from this class's package; both pool types are filled into this one
     * template.
     */
    public static final String TRX_TEMPLATE = "/report/va_to_ba_summary.jasper";
    /**
     * Template read only by prepareExportDataCoSummaryNominative.
     */
    public static final String CO_MEMBER_NOMINATIVE_TEMPLATE = "/report/coMemberSummaryNominative.jasper";

    public VaToBaReport() {
    }

    /**
     * Chooses the data source from the runtime type of the first element only, so a mixed
     * collection is read as that element's type. Data must be a List, or the cast throws a
     * ClassCastException that this method does not catch. Both pool types fill the same template.
     * A JRException from the fill is thrown on as an IllegalStateException.
     */
    @Override
    public JasperPrint prepareExportData(Collection<?> data, Map<String, Object> searchCriteria
    ) {
        // Declared outside the try so the finally block can close it whether or not the fill
        // succeeds.
        InputStream reportStream = null;
        DatasourceService dataSource = new DatasourceService();
        JasperPrint print = null;

        try {
            JRDataSource dataSourceModel = null;
            // With empty data, or a first element that is neither pool type, both branches are
            // skipped and fillReport receives a null data source; a one-element list of VaToBaPool
            // takes the first branch.
            if (!data.isEmpty() && data.iterator().next() instanceof VaToBaPool) {
                dataSourceModel = dataSource.vaToBaDataSource((List) data);
            } else if (!data.isEmpty() && data.iterator().next() instanceof DisbursementPool) {
                dataSourceModel = dataSource.disbursementSource((List) data);
            }

            reportStream = getClass().getResourceAsStream(TRX_TEMPLATE);

            // searchCriteria is passed as the report's parameter map, so its keys must match the
            // parameter names the template declares.
            print = JasperFillManager.fillReport(reportStream, searchCriteria, dataSourceModel);
        } catch (JRException ex) {
            throw new IllegalStateException(ex);
        } finally {
            if (reportStream != null) {
                try {
                    reportStream.close();
                } catch (IOException ex) {
                    // A failed close is only printed, so the filled print is still returned.
                    ex.printStackTrace();
                }
            }
        }
        return print;
    }

    /**
     * Runs the fill before checking the format, so an unrecognised format still fills the template
     * and then reaches Filedownload.save with aMedia still null. The "pdf", "csv" and "excel"
     * values are matched case-insensitively, and the format must not be null or equalsIgnoreCase
     * throws.
     */
    @Override
    public void downloadReport(Collection<?> records, String format, Map<String, Object> searchCriteria) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;

        try {
            JasperPrint jasperPrint = prepareExportData(records, searchCriteria);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
                aMedia = new AMedia("va to ba report.pdf", "pdf", "application/pdf", baos.toByteArray());
            } else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                // The CSV exporter writes into this StringBuffer instead of a stream, so the whole
                // file is held as one string before it is turned into bytes.
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Fields are separated by semicolons, not commas, so a row of two fields reads
                // "a;b".
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                // getBytes() with no argument encodes with the platform default charset, so
                // non-ASCII text can come out differently on different servers.
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                // This media is built from a stream rather than a byte array, and that stream is
                // closed in finally only after Filedownload.save has run.
                aMedia = new AMedia("va to ba report.csv", "csv", "text/csv", bis);
            } else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                // Writes the older binary .xls format, unlike the co-member path, which uses
                // JRXlsxExporter.
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                // Cell type detection lets numeric values become numeric spreadsheet cells instead
                // of text.
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_FONT_SIZE_FIX_ENABLED, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                // The Excel file name follows the first record's type; empty records take the
                // disbursement name. Any other type leaves aMedia null.
                if (!records.isEmpty() && records.iterator().next() instanceof VaToBaPool) {
                    aMedia = new AMedia("va to ba report.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                } else if (records.isEmpty() || records.iterator().next() instanceof DisbursementPool) {
                    aMedia = new AMedia("disbursement report.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                }

            }

            // Runs before the finally block closes the buffers, so the media's data is still open
            // when it is saved.
            Filedownload.save(aMedia);

        } catch (Exception ex) {
            // Catches every exception, including the IllegalStateException already thrown by
            // prepareExportData, so a fill failure arrives with two layers of wrapping.
            throw new IllegalStateException(ex);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Follows the same steps as downloadReport, but it fills the co-member template and writes
     * Excel output as .xlsx through JRXlsxExporter.
     */
    @Override
    public void downloadReportCoSummaryNominative(Collection<?> data, String format, Map<String, Object> searchCriteria) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;

        XSSFWorkbook workBook = new XSSFWorkbook();

        try {
            // A non-List collection makes this call throw a ClassCastException, which the catch
            // below wraps as an IllegalStateException.
            JasperPrint jasperPrint = prepareExportDataCoSummaryNominative(data, searchCriteria);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
                aMedia = new AMedia("Co Member Summary.pdf", "pdf", "application/pdf", baos.toByteArray());
            } else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia("Co Member Summary.csv", "csv", "text/csv", bis);
            } else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                // The xlsx exporter is set up with the JRXlsExporterParameter keys, with the same
                // four layout flags as the .xls path.
                JRXlsxExporter exporter = new JRXlsxExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_FONT_SIZE_FIX_ENABLED, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                // The .xlsx name depends on whether the first element is a
                // ReportCoVaMemberNominative (or empty data) or a DisbursementPool. Any other type
                // leaves aMedia null.
                if (data.isEmpty() || data.iterator().next() instanceof ReportCoVaMemberNominative) {
                    // Both .xlsx variants use the generic "application/file" content type rather
                    // than a spreadsheet MIME type.
                    aMedia = new AMedia("Co Member Summary.xlsx", "xlsx", "application/file", baos.toByteArray());
                } else if (!data.isEmpty() && data.iterator().next() instanceof DisbursementPool) {
                    aMedia = new AMedia("disbursement report.xlsx", "xlsx", "application/file", baos.toByteArray());
                }

            }
            Filedownload.save(aMedia);

        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Does no type check on the elements: the whole collection is cast to List and handed to the
     * co-member data source, and an empty list is passed on unchanged. A JRException from the fill
     * is rethrown as an IllegalStateException, while a close failure is only printed.
     */
    @Override
    public JasperPrint prepareExportDataCoSummaryNominative(Collection<?> data, Map<String, Object> searchCriteria
    ) {
        InputStream reportStream = null;
        DatasourceService dataSource = new DatasourceService();
        JasperPrint print = null;

        try {
            // A non-List collection fails this cast with a ClassCastException, which the
            // JRException catch does not handle.
            JRDataSource dataSourceModel = dataSource.coSUMmemberNominativeDataSource((List) data);

            reportStream = getClass().getResourceAsStream(CO_MEMBER_NOMINATIVE_TEMPLATE);

            print = JasperFillManager.fillReport(reportStream, searchCriteria, dataSourceModel);
        } catch (JRException ex) {
            throw new IllegalStateException(ex);
        } finally {
            if (reportStream != null) {
                try {
                    reportStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return print;
    }

}
