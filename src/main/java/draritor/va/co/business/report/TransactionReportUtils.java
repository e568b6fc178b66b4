/*
 * Turns in-memory record lists into PDF, CSV or Excel files that a ZK page sends to the browser.
 * Each download method calls its matching prepare method, which opens a compiled template from the
 * classpath and fills it with the caller's parameter map and a data source from a new
 * JasperDatasourceService. The download method then exports the returned JasperPrint into memory,
 * wraps the bytes in an AMedia and passes that to Filedownload.save. The only state the methods
 * share is the instance's Date and formatter, which stamp several file names. A prepare method can
 * also be called alone to get a print without sending anything.
 */
package draritor.va.co.business.report;

import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.SettlementTransactionHeaderBean;
import draritor.va.core.bean.TransactionBean;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.SettlementTransactionLine;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;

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
import net.sf.jasperreports.engine.JasperExportManager;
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

/**
 * Builds JasperReports prints from record lists and hands them to the browser through ZK's
 * Filedownload. Each prepare method fills a compiled template, with the search criteria as report
 * parameters and a data source from a new JasperDatasourceService. Each download method exports
 * one such print as PDF, CSV or XLS. Failures are thrown on to the caller as an
 * IllegalStateException.
 */
public class TransactionReportUtils {

    /**
     * A leading slash makes Class.getResourceAsStream resolve the path from the classpath root
     * instead of this class's package. In the shown code, only the downloadReportLines overload
     * without a trxTypeCode fills this template.
     */
    public static final String TRX_TEMPLATE = "/reportmember/co_transaction_summary.jasper";
    /**
     * prepareExportDataLinesFee fills this template whatever its caller needs.
     */
    public static final String TRX_TEMPLATE_FEE = "/reportmember/co_fee_summary.jasper";
    /**
     * Public like the other template paths, so a caller can pass it as the template argument of
     * any method that takes one. The fields the template reads must match the data source built by
     * the prepare method it is given to.
     */
    public static final String TRX_TEMPLATE_TOPUP = "/reportmember/co_transaction_summary_topup.jasper";
    /**
     * The two merchant point templates sit under /report, not /reportmember. Each path ends in
     * .jasper, the compiled form that JasperFillManager.fillReport reads from a stream.
     */
    public static final String TRX_TEMPLATE_MERCHANT_POINT_DETAIL = "/report/merchant_point_detail.jasper";
    public static final String TRX_TEMPLATE_MERCHANT_POINT_REPORT = "/report/merchant_point_report.jasper";
    /**
     * Only a debug line naming the chosen format is logged. Failures are not logged here; they are
     * thrown to the caller.
     */
    private static final Logger logger = Logger
            .getLogger(TransactionReportUtils.class);

    /**
     * Set once, when the instance is built, and never reset. Every file name stamped from it
     * carries the day the instance was created, not the day of the download, so a long-lived
     * instance keeps an old day.
     */
    Date date = new Date();
    /**
     * The pattern gives a two-digit day, the full month name in the JVM's default locale and a
     * four-digit year, separated by spaces. The shown code uses it in seven methods;
     * downloadReport, downloadReportDetail, downloadReportLinesSettlement and
     * downloadReportLinesMonthlyMember do not stamp a date.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * The body has no work to do. date and formatter are set by their field initialisers before it
     * runs, so each instance gets its own pair.
     */
    public TransactionReportUtils() {

    }

    /* Public Methods
    /* --------------- */
    public JasperPrint prepareExportData(List<TransactionHeader> records, Map<String, Object> searchCriteria, String template) {
        // Fills the caller's template with TransactionHeader records through getDataSources.
        // A JRException from the fill is thrown on as an IllegalStateException.
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The leading slash in every template constant makes this a classpath-root lookup.
            // getResourceAsStream returns null when nothing is found at the path.
            inputStream = getClass().getResourceAsStream(template);
            // The map becomes the report's parameter set, so its keys must match the parameter
            // names declared in the template. getDataSources receives the record list as given.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getDataSources(records));
        } catch (JRException e) {
            // Only JRException is wrapped here. A runtime exception from the data source builder
            // leaves this method unchanged.
            throw new IllegalStateException(e);
        } finally {
            // The stream can be null when the resource was not found, so close is only called on a
            // stream that was opened.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A failed close is printed and dropped, so it never replaces the finished
                    // print or the exception from the fill.
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }

    /**
     * Exports TransactionHeader records with the caller's template as report.pdf, report.csv or
     * report.xls. Only "pdf", "csv" and "excel" are recognised, in any letter case. For any other
     * value, aMedia is still null when it reaches Filedownload.save, which fails. Every failure
     * is thrown on to the caller as an IllegalStateException.
     */
    public void downloadReport(List<TransactionHeader> records, Map<String, Object> searchCriteria,
            String format, String template) {
        // PDF and Excel write into baos and CSV reads from bis. Whichever one the chosen branch
        // does not use stays null, and the finally block skips it.
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The fill runs before the format is checked, so an unknown format still costs a full
            // fill. An IllegalStateException from the prepare step is wrapped again by the catch
            // below, which leaves the JRException two causes deep.
            JasperPrint jasperPrint = prepareExportData(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                // Only this method uses JasperExportManager.exportReportToPdfStream. The other
                // download methods build a JRPdfExporter; both paths write the whole PDF into baos
                // before the AMedia is made.
                JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
                aMedia = new AMedia("report.pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                // The CSV exporter writes text into this StringBuffer rather than into a byte
                // stream. The text is turned into bytes only afterwards.
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // A semicolon delimiter is used here, as in downloadReportLinesFee and
                // downloadReportLinesMonthlyMember. The other CSV exports use a comma, so files
                // from different methods need different parsers.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                // With page margins ignored, each page's cells start at the left edge, so a page's
                // offsets do not add empty leading fields.
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                // getBytes with no charset uses the JVM's default charset, so how non-ASCII text
                // in the report is encoded depends on the server's platform setting.
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                // This is the only format whose AMedia is built from a stream. PDF and XLS pass a
                // byte array copied from baos.
                aMedia = new AMedia("report.csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                // Detecting cell types lets numeric and date values become typed spreadsheet cells
                // instead of text.
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                // With a false value, the sheet gets no forced white fill, so the cells keep the
                // spreadsheet's default look.
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                // Empty rows between report bands are collapsed, so the sheet has no blank spacer
                // rows. This method sets no sheet-per-page or column option and leaves those at
                // the exporter's defaults.
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia("report.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // aMedia holds the complete file here, so the browser receives it in one piece.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            // Every failure ends here and goes on to the caller: an unknown template, a failed
            // fill, and an export error.
            throw new IllegalStateException(e);
        }
        finally {
            // Closing these in-memory streams has no effect under the JDK's contract, so the bytes
            // already handed to aMedia stay readable. The IOException catch is there only because
            // close declares it.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the caller's template with TransactionBean records through getDataSourceHeaders. A
     * JRException from the fill is thrown on as an IllegalStateException.
     */
    public JasperPrint prepareExportDataLines2(List<TransactionBean> records, Map<String, Object> searchCriteria, String template) {
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The lookup and close pattern is the same as in prepareExportData; only the data
            // source builder differs.
            inputStream = getClass().getResourceAsStream(template);
            // The TransactionBean list goes to getDataSourceHeaders as given. The template's field
            // names must match what that source exposes, or the fill fails with a JRException.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getDataSourceHeaders(records));
        } catch (JRException e) {
            // A fill failure returns no print; the caller gets this exception instead.
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }

    /**
     * Fills the caller's template with TransactionLine records through getDataSourceLines. Both
     * downloadReportLines overloads use it. A failed fill throws IllegalStateException.
     */
    public JasperPrint prepareExportDataLines(List<TransactionLine> records, Map<String, Object> searchCriteria, String template) {
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // Both downloadReportLines overloads reach this lookup. One passes TRX_TEMPLATE and
            // the other passes the caller's template string unchanged.
            inputStream = getClass().getResourceAsStream(template);
            // getDataSourceLines receives the TransactionLine list as given. Any sorting or
            // grouping the report shows comes from that list's order or from the template.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getDataSourceLines(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }

    /**
     * Fills the caller's template with TransactionHeader records through getDataSourceDetail.
     * A failed fill throws IllegalStateException.
     */
    public JasperPrint prepareExportDataDetail(List<TransactionHeader> records, Map<String, Object> searchCriteria, String template) {
        // This runs before anything else, so a null records list throws NullPointerException here.
        // That is not a JRException, so it leaves this method unwrapped; downloadReportDetail's
        // catch then wraps it once.
        System.out.println(records.size());
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // From here on the method follows the same lookup, fill and close steps as the other
            // prepare methods.
            inputStream = getClass().getResourceAsStream(template);
            // getDataSourceDetail takes the same TransactionHeader type as getDataSources, so this
            // method and prepareExportData accept the same list but build different data sources
            // from it.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getDataSourceDetail(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }

    /**
     * It takes no template and always fills TRX_TEMPLATE_FEE with TransactionLineFee records
     * through getDataSourceLinesFee. A failed fill throws IllegalStateException.
     */
    public JasperPrint prepareExportDataLinesFee(List<TransactionLineFee> records, Map<String, Object> searchCriteria) {
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // Every fee print comes from this one resource path; downloadReportLinesFee has no way
            // to pass another.
            inputStream = getClass().getResourceAsStream(TRX_TEMPLATE_FEE);
            // The caller's map is still passed through, so the fee template's parameters are set
            // by whoever builds searchCriteria.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getDataSourceLinesFee(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }
    
    /**
     * Fills the caller's template with TransactionBean records through
     * getCustomFuelDataSourceLines2. A failed fill throws IllegalStateException.
     */
    public JasperPrint prepareCustomFuelExportDataLines(List<TransactionBean> records, 
		Map<String, Object> searchCriteria, String template) {
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The template comes from the caller, and the data source is made by
            // getCustomFuelDataSourceLines2.
            inputStream = getClass().getResourceAsStream(template);
            // prepareExportDataLines2 takes the same TransactionBean list type. Which of the two
            // applies depends on the fields the chosen template reads.
            jasperReport = JasperFillManager.fillReport(inputStream,
                    searchCriteria, dds.getCustomFuelDataSourceLines2(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }

    /**
     * Member summary export with a fixed template: it fills TRX_TEMPLATE with TransactionLine
     * records and uses a comma CSV delimiter. The file name is the prefix "CO VA Member Summary "
     * (ending in a space), then the date in the formatter's pattern, then the extension. An
     * unrecognised format leaves aMedia null when it reaches Filedownload.save, and every failure
     * reaches the caller as an IllegalStateException.
     */
    public void downloadReportLines(List<TransactionLine> records, Map<String, Object> searchCriteria,
            String format) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        // The name is built before the fill, from the instance's date, so it does not change
        // between formats or between calls on the same instance.
        String filename = "CO VA Member Summary " + formatter.format(date);
        try {
            JasperPrint jasperPrint = prepareExportDataLines(records, searchCriteria, TRX_TEMPLATE);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                // This method and all later download methods build a JRPdfExporter directly.
                // downloadReport uses JasperExportManager instead.
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                // The key is reached through JRCsvExporterParameter, which inherits OUTPUT_STREAM
                // from JRExporterParameter, so the PDF exporter gets the standard output-stream
                // setting.
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(filename + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // A comma delimiter is used here. A field whose text contains a comma relies on
                // the exporter's quoting to stay in one column.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                // The bytes use the JVM's default charset, as in every CSV branch of this class.
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(filename + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // A false value puts all report pages on one sheet one after another, so a long
                // report yields one tall sheet rather than one sheet per page.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(filename + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as the member summary overload, but the caller picks the template, and the name
     * is trxTypeCode joined directly to the formatted date with no space. For example, trxTypeCode
     * "T" gives "T" followed at once by the day digits, month and year, then ".pdf", ".csv" or
     * ".xls".
     */
    public void downloadReportLines(String trxTypeCode, List<TransactionLine> records, Map<String, Object> searchCriteria,
            String format, String template) {
        // String concatenation turns a null trxTypeCode into the text "null", so the name then
        // starts with "null" rather than failing.
        String fileName = trxTypeCode + formatter.format(date);
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The record type is still TransactionLine, so this template must read the fields that
            // getDataSourceLines exposes.
            JasperPrint jasperPrint = prepareExportDataLines(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                // Empty columns are collapsed as well as empty rows. Both downloadReportLines
                // overloads and the later methods differ here: this overload and the trxTypeCode
                // methods after it set it, while downloadReport, the member summary, the fee and
                // the monthly member exports do not.
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All pages go on one sheet, the same as in the member summary export.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // If the format matched none of the three names, for example "xls" instead of "excel",
            // aMedia is still null at this point.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same file naming and export options as the downloadReportLines overload with trxTypeCode. It
     * takes TransactionBean records and fills through prepareExportDataLines2 and its
     * getDataSourceHeaders source.
     */
    public void downloadReportLines2(String trxTypeCode, List<TransactionBean> records, Map<String, Object> searchCriteria,
            String format, String template) {
        String fileName = trxTypeCode + formatter.format(date);
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The fill runs first, so an unknown template or a bad field name fails before any
            // format branch. The catch below then wraps the IllegalStateException from the prepare
            // step.
            JasperPrint jasperPrint = prepareExportDataLines2(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter, with the same default-charset conversion two lines below as in
                // the other CSV branches.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // Only one branch at most has set aMedia, so each call sends at most one file.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same naming rule, trxTypeCode followed by the formatted date, and the same export options as
     * downloadReportLines2. The print comes from prepareCustomFuelExportDataLines, so the template
     * must match getCustomFuelDataSourceLines2's fields.
     */
    public void downloadReportLinesCustomFuel(String trxTypeCode, List<TransactionBean> records, 
		Map<String, Object> searchCriteria, String format, String template) {
        String fileName = trxTypeCode + formatter.format(date);
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The caller's template string is passed through unchanged. A path without a leading
            // slash would be looked up relative to this class's package.
            JasperPrint jasperPrint = prepareCustomFuelExportDataLines(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter, the same as the other trxTypeCode exports.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                // Columns and rows are both collapsed, so the sheet has only the cells the report
                // fills.
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // The name here has no separator between trxTypeCode and the date, the same as the
            // other methods that stamp a date after the code.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detail export: it fills the caller's template with TransactionHeader records through
     * prepareExportDataDetail. The file name is trxTypeCode alone with no date, so "T" gives
     * "T.pdf", "T.csv" or "T.xls", and repeated downloads get the same name.
     */
    public void downloadReportDetail(String trxTypeCode, List<TransactionHeader> records, Map<String, Object> searchCriteria,
            String format, String template) {
        // With a null trxTypeCode the name becomes "null" plus the extension, by Java's string
        // concatenation rule.
        String fileName = trxTypeCode;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // A null records list fails inside prepareExportDataDetail with a
            // NullPointerException. The catch below wraps that into the IllegalStateException the
            // caller sees.
            JasperPrint jasperPrint = prepareExportDataDetail(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter, while downloadReport, which takes the same TransactionHeader
                // type, uses a semicolon.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All pages go on one sheet, with empty rows and columns collapsed, as in the
                // other trxTypeCode exports.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // The AMedia name depends only on trxTypeCode and the format, never on the records or
            // the criteria.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fee summary export. The template is fixed by prepareExportDataLinesFee, the CSV uses a semicolon
     * delimiter, and the file is named "CO Fee Summary Transaction " followed by the instance's
     * date.
     */
    public void downloadReportLinesFee(List<TransactionLineFee> records, Map<String, Object> searchCriteria,
            String format) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        // The prefix ends in a space, so the date text follows after one space, before the
        // extension.
        String filename = "CO Fee Summary Transaction " + formatter.format(date);
        try {
            // prepareExportDataLinesFee is bound to TRX_TEMPLATE_FEE. There is no template parameter
            // to pass here.
            JasperPrint jasperPrint = prepareExportDataLinesFee(records, searchCriteria);
           
            // The fill above has already finished with the fixed fee template when the format is
            // checked, so an unknown format still costs a fill.
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(filename + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Semicolon delimiter, the same as downloadReport and the monthly member export.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(filename + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                // Empty rows are collapsed but empty columns are not, so fee sheets can keep blank
                // columns that the trxTypeCode exports remove.
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All pages go on one sheet.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(filename + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // A null aMedia for an unrecognised format reaches this call, as in every download
            // method.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Monthly member export: it fills the caller's template with ReportMonthlyMemberBean records.
     * Every format uses the fixed name "transaction" with no code or date, and the CSV uses a
     * semicolon. An unrecognised format leaves aMedia null when it reaches Filedownload.save, and
     * every failure reaches the caller as an IllegalStateException.
     */
    public void downloadReportLinesMonthlyMember(List<ReportMonthlyMemberBean> records, Map<String, Object> searchCriteria,
            String format, String template) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The method below fills this print; it sits later in the class, but Java resolves the
            // call regardless of order.
            JasperPrint jasperPrint = prepareExportDataLinesMonthlyMember(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                // The fixed name means every monthly download arrives as transaction.pdf, whatever
                // the criteria.
                aMedia = new AMedia("transaction.pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            }
            else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Semicolon delimiter; the bytes use the default charset as elsewhere.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia("transaction.csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            }
            else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                // Rows are collapsed and columns are not, the same options as the fee export.
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia("transaction.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // aMedia is null here for any format other than the three accepted names.
            Filedownload.save(aMedia);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the caller's template with ReportMonthlyMemberBean records through
     * getDataSourceLinesMonthlyMember. A failed fill throws IllegalStateException.
     */
    public JasperPrint prepareExportDataLinesMonthlyMember(List<ReportMonthlyMemberBean> records, Map<String, Object> searchCriteria, String template) {
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The lookup, fill and close steps are the same as in the other prepare methods; only
            // the data source call below differs.
            inputStream = getClass().getResourceAsStream(template);
            // The ReportMonthlyMemberBean list goes to getDataSourceLinesMonthlyMember as given,
            // and the map becomes the report parameters.
            jasperReport = JasperFillManager.fillReport(inputStream, 
                    searchCriteria, dds.getDataSourceLinesMonthlyMember(records));
        }
        catch (JRException e) {
            // Runtime exceptions from building the data source are not caught here and leave
            // unwrapped.
            throw new IllegalStateException(e);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }
    
    /* Settlement Transaction */
    
    public JasperPrint prepareExportDataLinesSettlement(List<SettlementTransactionHeaderBean> records,
        Map<String, Object> searchCriteria, String template) {
        // Fills the caller's template with SettlementTransactionHeaderBean records through
        // getDataSourceLinesSettlement. A failed fill throws IllegalStateException.
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // SettlementTransactionHeaderBean records use the same lookup pattern as the
            // transaction prepare methods.
            inputStream = getClass().getResourceAsStream(template);
            // getDataSourceLinesSettlement gets the list unchanged, so the template's fields must
            // match what it exposes.
            jasperReport = JasperFillManager.fillReport(inputStream, searchCriteria, 
                dds.getDataSourceLinesSettlement(records));
        } catch (JRException e) {
            // Only fill errors are wrapped; downloadReportLinesSettlement wraps this one again.
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }
    
    public JasperPrint prepareExportDataLinesSettlementDetails(List<SettlementTransactionLine> records,
        Map<String, Object> searchCriteria, String template) {
        // Fills the caller's template with SettlementTransactionLine records through
        // getDataSourceLinesSettlementDetails. A failed fill throws IllegalStateException.
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The template string comes straight from downloadReportLinesSettlementDetails or from
            // another caller of this public method.
            inputStream = getClass().getResourceAsStream(template);
            // Same SettlementTransactionLine list type as
            // prepareExportDataCOAccountSettlementSummary, but a different data source builder.
            jasperReport = JasperFillManager.fillReport(inputStream, searchCriteria, 
                dds.getDataSourceLinesSettlementDetails(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }
    
    public JasperPrint prepareExportDataCOAccountSettlementSummary(List<SettlementTransactionLine> records,
        Map<String, Object> searchCriteria, String template) {
        // Fills the caller's template with SettlementTransactionLine records through
        // getDataSourceCoAccountSettlementSummary. A failed fill throws IllegalStateException.
        InputStream inputStream = null;
        JasperDatasourceService dds = new JasperDatasourceService();
        JasperPrint jasperReport = null;
        try {
            // The map reaching here from downloadReportCOAccountSettlementSummary already holds
            // IS_IGNORE_PAGINATION, so the fill produces one continuous page.
            inputStream = getClass().getResourceAsStream(template);
            // getDataSourceCoAccountSettlementSummary gets the SettlementTransactionLine list as
            // given.
            jasperReport = JasperFillManager.fillReport(inputStream, searchCriteria, 
                dds.getDataSourceCoAccountSettlementSummary(records));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jasperReport;
    }
    
    /**
     * Settlement header export: it fills through prepareExportDataLinesSettlement with the
     * caller's template. The file name is trxTypeCode alone with no date, like
     * downloadReportDetail. The CSV uses a comma, and the Excel sheet collapses empty rows and
     * columns onto one sheet.
     */
    public void downloadReportLinesSettlement(String trxTypeCode, List<SettlementTransactionHeaderBean> records, Map<String, Object> searchCriteria,
        String format, String template) {
        // A null trxTypeCode yields the name "null" plus the extension.
        String fileName = trxTypeCode;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // A fill failure comes back as an IllegalStateException and is wrapped once more by
            // the catch below.
            JasperPrint jasperPrint = prepareExportDataLinesSettlement(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            } else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter for settlement CSVs.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            } else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All pages go on one sheet.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // At most one file is sent per call, named from trxTypeCode and the format only.
            Filedownload.save(aMedia);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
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
    
     /**
      * Settlement line export: it fills through prepareExportDataLinesSettlementDetails with the
      * caller's template. The name is trxTypeCode joined directly to the formatted creation date,
      * for example "T" followed by the day, month and year text and then ".csv".
      */
     public void downloadReportLinesSettlementDetails(String trxTypeCode, List<SettlementTransactionLine> records,
         Map<String, Object> searchCriteria, String format, String template) {
        // The date comes from the instance, not the current time, so two calls on the same
        // instance on different days give the same name.
        String fileName = trxTypeCode + formatter.format(date);
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // The fill runs before the format is checked, so an unknown format still costs a fill.
            JasperPrint jasperPrint = prepareExportDataLinesSettlementDetails(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            } else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter, with the default charset used for the bytes below.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            } else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All pages go on one sheet, with empty rows and columns removed.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // For a format outside pdf, csv and excel, aMedia is still null here.
            Filedownload.save(aMedia);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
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
     
    /**
     * Account settlement summary export: the same naming as the settlement line export, but the
     * caller's map gets IS_IGNORE_PAGINATION before the fill. The report therefore comes out as
     * one unbroken page in every format.
     */
    public void downloadReportCOAccountSettlementSummary(String trxTypeCode, List<SettlementTransactionLine> records,
         Map<String, Object> searchCriteria, String format, String template) {
        String fileName = trxTypeCode + formatter.format(date);
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis = null;
        AMedia aMedia = null;
        try {
            // IS_IGNORE_PAGINATION is a built-in JasperReports parameter read at fill time, so it
            // has to be in the map before the prepare call. The put changes the caller's map in
            // place, so the entry stays there after return. A map whose put is unsupported throws
            // here, and the catch wraps that.
            searchCriteria.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
            // The map now carries the pagination flag alongside the caller's own criteria into the
            // fill.
            JasperPrint jasperPrint = prepareExportDataCOAccountSettlementSummary(records, searchCriteria, template);
            if (format.equalsIgnoreCase("pdf")) {
                baos = new ByteArrayOutputStream();
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRCsvExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
            } else if (format.equalsIgnoreCase("csv")) {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);
                StringBuffer buffer = new StringBuffer();
                exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);
                // Comma delimiter; with pagination ignored, the CSV has no page breaks to repeat
                // headers at.
                exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ",");
                exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
                exporter.exportReport();
                bis = new ByteArrayInputStream(buffer.toString().getBytes());
                aMedia = new AMedia(fileName + ".csv", "csv", "text/csv", bis);
                logger.debug("Download CSV report");
            } else if (format.equalsIgnoreCase("excel")) {
                baos = new ByteArrayOutputStream();
                searchCriteria.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                // All content goes on one sheet. With pagination already ignored at fill time, the
                // sheet holds the single long page.
                exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
                exporter.exportReport();
                aMedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // The file sent carries the trxTypeCode and the creation date in its name.
            Filedownload.save(aMedia);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Closing these in-memory streams has no effect under the JDK's contract, so this
            // cannot spoil the data already given to aMedia.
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
