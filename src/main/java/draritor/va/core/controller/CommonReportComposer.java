/*
 * Adds pdf printing to search screens. A subclass overrides the three getters, and showReport uses
 * them to fill the report over a connection from the Spring bean named dataSource and display it.
 */
package draritor.va.core.controller;

import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Window;

import draritor.va.core.common.util.ReportUtils;

/**
 * A search screen that can also print: showReport fills getReportName() with
 * getReportParameter() over the database and shows the pdf in a window over getWindow().
 */
public abstract class CommonReportComposer extends CommonSearchComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CommonReportComposer.class);

	/**
	 * The three getters return null here. With these defaults showReport fails when opening the
	 * template and only logs the error, so each printing screen must override them.
	 */
	public String getReportName() {
		return null;
	}

	public Window getWindow() {
		return null;
	}

	public Map<String, Object> getReportParameter() {
		return null;
	}

	public void showReport() {
		try (Connection connection = ((DataSource) SpringUtil.getBean("dataSource")).getConnection()) {
			// The name is resolved by Class.getResourceAsStream against the subclass's package
			// unless it starts with a slash.
			JasperPrint print = JasperFillManager.fillReport(getClass().getResourceAsStream(getReportName()),
					getReportParameter(), connection);
			Window reportWindow = new Window("Report", "normal", true);
			reportWindow.setWidth("80%");
			reportWindow.setHeight("80%");
			Iframe frame = new Iframe();
			frame.setWidth("100%");
			frame.setHeight("100%");
			frame.setContent(ReportUtils.export("report", print, "pdf"));
			frame.setParent(reportWindow);
			reportWindow.setParent(getWindow());
			reportWindow.doModal();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
