/*
 * Turns lists of pool entities and report beans into JasperReports bean data sources, one method
 * per report. Each method copies every input record into a fresh report model. The two pool
 * methods fill the bank name by looking up the destination bank code through the BankService bean
 * fetched from the Spring context when the object is built. The resulting list is wrapped in a
 * JRBeanCollectionDataSource.
 */
package draritor.va.co.business.report;

import draritor.va.co.business.report.model.DisbursementReportModel;
import draritor.va.co.business.report.model.VaToBaReportModel;
import draritor.va.core.bean.ReportCoVaMemberNominative;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.DisbursementPool;
import draritor.va.core.entity.VaToBaPool;
import draritor.va.core.service.BankService;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.zkoss.zkplus.spring.SpringUtil;

public class DatasourceService {
	private BankService bankService;

	public DatasourceService() {
		super();
		// Resolved once per instance by bean name; the mapping methods then make one
		// getBankByBankId call per record, so n records mean n lookups.
		bankService = (BankService) SpringUtil.getBean("bankService");
	}

	public JRDataSource vaToBaDataSource(List<VaToBaPool> records) {
		List<VaToBaReportModel> dtos = new ArrayList<VaToBaReportModel>();
		for (VaToBaPool vaToBaPool : records) {
			VaToBaReportModel model = new VaToBaReportModel();
			model.setAmount(vaToBaPool.getAmount());
			Bank bank = bankService.getBankByBankId(vaToBaPool.getDestinationBankCode());
			// Every text field is normalised here: null becomes "", and a missing bank or a bank
			// with no name both give an empty bank name.
			model.setDestBankAccount(
					vaToBaPool.getDestinationBankAccount() == null ? "" : vaToBaPool.getDestinationBankAccount());
			model.setDestBankName(bank == null ? "" : bank.getBankName() == null ? "" : bank.getBankName());
			model.setDestCustName(
					vaToBaPool.getDestinationCustName() == null ? "" : vaToBaPool.getDestinationCustName());
			model.setSourceAccount(vaToBaPool.getSourcePocket() == null ? "" : vaToBaPool.getSourcePocket());
			dtos.add(model);
		}
		// false means report fields are matched to bean property names, not to field descriptions.
		return new JRBeanCollectionDataSource(dtos, false);
	}

	public JRDataSource disbursementSource(List<DisbursementPool> resultList) {
		List<DisbursementReportModel> dtos = new ArrayList<DisbursementReportModel>();
		for (DisbursementPool disbursementPool : resultList) {
			DisbursementReportModel model = new DisbursementReportModel();
			model.setAmount(disbursementPool.getAmount());
			Bank bank = bankService.getBankByBankId(disbursementPool.getDestinationBankCode());
			// Unlike vaToBaDataSource, a null account or customer name passes through unchanged.
			// Only a missing bank is replaced, with "-", and a found bank with a null name stays
			// null.
			model.setDestBankAccount(disbursementPool.getDestinationBankAccount());
			model.setDestBankName(bank == null ? "-" : bank.getBankName());
			model.setDestCustName(disbursementPool.getDestinationCustName());
			dtos.add(model);
		}
		return new JRBeanCollectionDataSource(dtos, false);

	}
	
	/**
	 * Copies only people name, VA number, organization name and balance summary into new beans, so
	 * any other properties of the inputs are absent from the data source.
	 */
	public JRDataSource coSUMmemberNominativeDataSource(List<ReportCoVaMemberNominative> records) {
		List<ReportCoVaMemberNominative> dtos = new ArrayList<ReportCoVaMemberNominative>();
		for (ReportCoVaMemberNominative coVaMemberNominative : records) {
			ReportCoVaMemberNominative model = new ReportCoVaMemberNominative();
			model.setPeople_name(coVaMemberNominative.getPeople_name());
			model.setVa_number(coVaMemberNominative.getVa_number());
			model.setOrganization_name(coVaMemberNominative.getOrganization_name());
			model.setBalance_summary(coVaMemberNominative.getBalance_summary());
			dtos.add(model); 
		}
		return new JRBeanCollectionDataSource(dtos ,false);
	}
	
}
