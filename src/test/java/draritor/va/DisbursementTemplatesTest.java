/*
 * Fills the Jasper templates named by the report classes with one hand-built bean each and exports
 * them to CSV, so field names and formats can be checked without a page. The disbursement model
 * goes through both the VA-to-BA and the disbursement template, the VA-to-BA model through its
 * own, and the member nominative bean through the nominative template.
 */
package draritor.va;

import static org.junit.Assert.assertTrue;

import draritor.va.co.business.report.DisbursementReport;
import draritor.va.co.business.report.VaToBaReport;
import draritor.va.co.business.report.model.DisbursementReportModel;
import draritor.va.co.business.report.model.VaToBaReportModel;
import draritor.va.core.bean.ReportCoVaMemberNominative;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;

import org.junit.Test;

/**
 * Each template the report classes load, also for the calls no screen makes, fills from the beans their
 * data sources hand it (the data sources themselves need a running page to reach the services).
 */
public class DisbursementTemplatesTest {

	/**
	 * Loads the template from the classpath and fills it from a one-bean data source that finds
	 * fields by name, since false turns off field descriptions. Then it returns the CSV export
	 * decoded as UTF-8.
	 */
	private static String csv(String template, Object bean, Map<String, Object> parameters) throws Exception {
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, JasperFillManager.fillReport(
				DisbursementTemplatesTest.class.getResourceAsStream(template), parameters,
				new JRBeanCollectionDataSource(Collections.singletonList(bean), false)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
		exporter.exportReport();
		return out.toString("UTF-8");
	}

	@Test
	public void eachTemplateShowsTheFieldsOfItsBeans() throws Exception {
		DisbursementReportModel disbursement = new DisbursementReportModel();
		disbursement.setDestBankName("BRI");
		disbursement.setDestBankAccount("7001001001");
		disbursement.setDestCustName("Ayu Lestari");
		disbursement.setAmount(new BigDecimal("150000.50"));
		VaToBaReportModel vaToBa = new VaToBaReportModel();
		vaToBa.setDestBankName("BCA");
		vaToBa.setDestCustName("Bayu Pratama");
		vaToBa.setAmount(BigDecimal.TEN);
		ReportCoVaMemberNominative member = new ReportCoVaMemberNominative();
		member.setPeople_name("Citra Dewi");
		member.setVa_number("8800123");
		member.setOrganization_name("Demo CO");
		member.setBalance_summary("75,000.00");
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("trxDate", "05/03/2025");

		// The amount gets a thousands separator and two decimals, and the CSV quotes it because of
		// the comma. The trxDate parameter feeds the 'Date:' header.
		String text = csv(VaToBaReport.TRX_TEMPLATE, disbursement, criteria);
		assertTrue(text, text.contains("Date: 05/03/2025") && text.contains("BRI,7001001001,Ayu Lestari,\"150,000.50\""));
		text = csv(VaToBaReport.TRX_TEMPLATE, vaToBa, criteria);
		// The VA-to-BA model has no account set, leaving an empty column, and BigDecimal.TEN
		// prints as 10.00.
		assertTrue(text, text.contains("BCA,,Bayu Pratama,10.00"));
		text = csv(DisbursementReport.TRX_TEMPLATE, disbursement, new HashMap<String, Object>());
		assertTrue(text, text.contains("BRI,7001001001,Ayu Lestari,\"150,000.50\""));
		// This template fills with null parameters. Its balance is already text and is quoted for
		// its comma.
		text = csv(VaToBaReport.CO_MEMBER_NOMINATIVE_TEMPLATE, member, null);
		assertTrue(text, text.contains("Citra Dewi,8800123,Demo CO,\"75,000.00\""));
	}
}
