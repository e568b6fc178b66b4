/*
 * Drives a ZK screen that lists an organization's members with paging, shows active and deleted
 * member counts, and exports the full member list as a Jasper report. doAfterCompose looks up the
 * services, reads the page size and fills the organization and export-format lists; SYS_ADM users
 * must pick an organization, while other users are tied to their own. The search button counts all
 * matches, then search() loads the first page and wires the paging listener, which reloads later
 * pages through refreshModel. The fields offset, limit, count and indexSearch are shared across
 * these steps, so count and offset must be set before search() runs.
 */
package draritor.va.co.business.controller;

import draritor.va.co.business.report.model.MemberReportModel;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.common.util.ReportUtils;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class COVAMemberSummaryComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -4157530019592186228L;
	private static final Logger logger = Logger.getLogger(COVAMemberSummaryComposer.class);
	private Window winCOVAMemberSummary;
	private Textbox txVaNumber;
	private User user;
	private Label errCommonError;
	private Label lblMemberActive;
	private Label lblMemberInactive;	
	private Grid gridMainForm;
	private Listbox lbSelectCO;
	private Row rowSelectCO;
	private Row selectSubcode;
	private Listbox listBoxExport;
	private Button btnExport;
	private Paging paging;
	/**
	 * Running row number shown in the first grid column; it is set to offset + 1 before each page
	 * load and incremented once per rendered row.
	 */
	private int indexSearch;
	/**
	 * offset is the index of the first row of the current page, limit is the page size from
	 * MAX_ROW_PER_PAGE, and count is the total number of matches, used as the paging total size.
	 */
	private int offset, limit, count;
	private String subcode;

	private OrganizationMemberService orgMemberService;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	
	/**
	 * Each entry serves as both label and value of an export list item, and the selected value is
	 * passed as the format type to ReportUtils.
	 */
	private String[] exportList = {"PDF", "CSV", "EXCEL"};
	/**
	 * The leading slash makes getResourceAsStream resolve the template from the classpath root.
	 */
	private final String REPORT_PATH = "/reportmember/member_summary.jasper";
	
	public void doAfterCompose(Component comp) throws Exception {
	
		super.doAfterCompose(comp);

		try {
			user = ContextHelper.getUser();
			orgMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
			systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
			organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
					
			// Only SYS_ADM users see the organization chooser; for other users searches and
			// counters use their own organization.
			if(user.getType().trim().equalsIgnoreCase("SYS_ADM")){
				rowSelectCO.setVisible(true);
				
				// A null-valued placeholder is preselected, so the null checks in search and
				// export force a SYS_ADM user to choose an organization first.
				Listitem pleaseSelectCO = new Listitem();
				pleaseSelectCO.setValue(null);
				pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
				pleaseSelectCO.setParent(lbSelectCO);
				pleaseSelectCO.setSelected(true);
				
				List<Organization> listCO = organizationService.getAllOrganization();
				
				for(Organization organization : listCO) {
					Listitem listitem = new Listitem();
					listitem.setValue(organization);
					listitem.setLabel(organization.getName());;
					listitem.setParent(lbSelectCO);
				}		
			} else {
					rowSelectCO.setVisible(false);
			}
					
			// The export list also starts with a null-valued placeholder, which keeps the export
			// button disabled until a real format is picked.
			Listitem listitem = new Listitem();
			listitem.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			listitem.setValue(null);
			listitem.setSelected(true);
			listitem.setParent(listBoxExport);
		
			for(int i = 0; i < exportList.length; i++) {
		
				listitem = new Listitem();
				listitem.setValue(exportList[i]);
				listitem.setLabel(exportList[i]);
				listitem.setParent(listBoxExport);	
			}
		
			listBoxExport.addEventListener("onSelect", new SerializableEventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_SELECT)) {
							if (listBoxExport.getSelectedItem().getValue() != null) {
								btnExport.setDisabled(false);
							} else {
								btnExport.setDisabled(true);
							}
						}
				}	
			});
			
			// A user without an organization is counted with id 0. The active figure is the ACT
			// count minus the deleted count: 50 ACT and 5 deleted shows 45 active and 5 inactive.
			Integer getActive = orgMemberService.countOrganizationMember("ACT", user.getOrganization() != null ? user.getOrganization().getOrganizationId() : 0);
			Integer getAllDeletedAcc = orgMemberService.getDeletedAcc(user.getOrganization() != null ? user.getOrganization().getOrganizationId() : 0);
			
			Integer countActive = getActive - getAllDeletedAcc;
			orgMemberService.countOrganizationMember(null, user.getOrganization() != null ? user.getOrganization().getOrganizationId() : 0);
			
			List<Organization> listCO = organizationService.getAllOrganization();
			
			lblMemberActive.setValue(countActive.toString());
			lblMemberInactive.setValue(getAllDeletedAcc.toString());
		
			modelList = new ListModelList();		
			gridSearchResult.setRowRenderer(createGridRowRenderer());		
			// A missing or non-numeric parameter throws here and lands in the catch below, like
			// any other failure in this setup.
			limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());	
		} catch (Exception e) {
				// Any setup failure hides the main form and shows the not-admin message, whatever
				// the actual cause.
				errCommonError.setVisible(true);
				gridMainForm.setVisible(false);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("va.co.business.error.not.admin"));
				e.printStackTrace();
		}
	}

	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				System.out.println(data + " data");
				renderDataRow(row, (OrganizationMember) data);
			}
		
			// Adds cells in the order index, name, login id, organization name, balance, deleted
			// flag and actions; a failure is logged, which can leave the row partly filled.
			private void renderDataRow(Row row, final OrganizationMember om) {
				try {
					new Label(indexSearch++ + "").setParent(row);
					new Label(om.getMember().getName()).setParent(row);	
					new Label(om.getMember().getLoginId()).setParent(row);	
					new Label(om.getOrganization().getName() ).setParent(row);	
							
					// If formatting the balance fails, the cell falls back to the literal "0.00"
					// instead of aborting the row.
					try {
						new Label(FormatterUtil.bigDecimalFormat(om.getBalanceSummary())).setParent(row);	
					} catch(Exception e) {
						new Label("0.00").setParent(row);	
					}
					// Only the value "1" counts as deleted; null or any other value shows "No".
					new Label((om.getIsDelete() != null && om.getIsDelete().equals("1") ? "Yes" : "No")).setParent(row);
			
					Div actionDiv = new Div();
						
					Button detailButton = new Button(CommonFns.getLabel("va.common.detail"));
					detailButton.setParent(actionDiv);
					detailButton.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 4354792252688672235L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")) {
								// The clicked member is handed to the detail page under the key
								// "organizationmember" built by getArgs.
								navigateTo("~./va/co/business/coVaMemberTransactionDetail.zul", getArgs(om), winCOVAMemberSummary);
							}
						}

					});					
					actionDiv.setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	public Map<String ,Object> getArgs(OrganizationMember om) throws Exception {
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("organizationmember", om); 
		System.out.println(args + " argsargsargsargs");
		
		return args;
	}
	
	private void showError(String message) {
		try {
			Messagebox.show( message, CommonFns.getLabel("va.common.error"),         Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Validates the organization choice, resets to the first page, computes the total with an
	 * unpaged query (offset 0, limit -1), then loads the first page through search().
	 */
	public void onClick$btnSearch() {	
	
		try {
			
			if (user.getType().trim().equalsIgnoreCase("SYS_ADM") && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
			} else {
				offset = 0;
				indexSearch = offset + 1;
				// The user's own organization takes precedence, and the list selection is used
				// only when the user has none.
				Organization organization = (Organization) (user.getOrganization() == null ? lbSelectCO.getSelectedItem().getValue() : user.getOrganization()); 
				count = orgMemberService.getOrganizationSubcodeMember(txVaNumber.getValue(), organization, 0, -1, null).size();
				search();
			}
			
	
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}			
	}

	/**
	 * Uses the same organization check as search, fetches every matching member in one unpaged
	 * call, maps each to a MemberReportModel and streams the report in the chosen format.
	 */
	public void onClick$btnExport() {

		try {
			if (user.getType().trim().equalsIgnoreCase("SYS_ADM") && lbSelectCO.getSelectedItem().getValue() == null) {
				showError(CommonFns.getLabel("va.co.business.message.alert.select.co"));
				return;
			}
			Organization organization = (Organization) (user.getOrganization() == null ? lbSelectCO.getSelectedItem().getValue() : user.getOrganization()); 
			List<OrganizationMember> orgMemberList = orgMemberService.getOrganizationSubcodeMember(txVaNumber.getValue(), organization, 0, -1, null);
			List<MemberReportModel> dtos = new ArrayList<MemberReportModel>();
			
			for (OrganizationMember orgMember : orgMemberList) {
				MemberReportModel model = new MemberReportModel();
				
				model.setMemberName(orgMember.getMember().getName());
				model.setMobileNumber(orgMember.getMember().getMobileNumber());
				model.setLoginId(orgMember.getMember().getLoginId());
				model.setOrganizationName(orgMember.getOrganization().getName());
				model.setBalanceSummary(orgMember.getBalanceSummary());;
				
				String isDeleted = orgMember.getIsDelete() != null && orgMember.getIsDelete().equals("1") ? "Yes" : "No";
				// A missing delete timestamp is reported as "No" so the column is never empty.
				String isDeletedTimestamp = orgMember.getIsDeleteTimeStamp() != null ? orgMember.getIsDeleteTimeStamp() : "No";
				
				model.setIsDelete(isDeleted);
				model.setIsDeleteTimeStamp(isDeletedTimestamp);
	
				dtos.add(model);						
			}
				
			InputStream templateStream = getClass().getResourceAsStream(REPORT_PATH);
			
			JRDataSource dataSource = new JRBeanCollectionDataSource(dtos);
		
			ReportUtils reportUtils = new ReportUtils();
			// For organization code ABC the file name becomes "MTABC Member Summary Report".
			String fileName = "MT" + organization.getOrganizationCode() +" Member Summary Report";
	
			Map < String, Object > mapParameter = new HashMap<String, Object>();			
			// The row count goes to the template as a string parameter named "total".
			Integer total =  dtos.size();
			mapParameter.put("total", total.toString());
		
			String formatType = (String) listBoxExport.getSelectedItem().getValue();
			
			reportUtils.downloadReportDetail(fileName, templateStream, dataSource, mapParameter, formatType);
						
		} catch (BusinessException e) {
				logger.error(e.getMessage());
		}
	}

	/**
	 * Loads the page at the current offset, configures the pager from count and limit, installs a
	 * fresh model and refreshes the counters for the chosen organization.
	 */
	protected void search() {
		
		try {
			Organization organization = (Organization) (user.getOrganization() == null ? lbSelectCO.getSelectedItem().getValue() : user.getOrganization()); 
			List<OrganizationMember> orgMemberList = orgMemberService.getOrganizationSubcodeMember(txVaNumber.getValue(), organization, offset, limit, null);
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// Active page 0 matches the offset of 0 set by the search button.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Removing before adding keeps a single paging listener registered however many times
			// the user searches.
			paging.removeEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
			paging.addEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
			paging.setParent(divSearchResult);
			modelList = new ListModelList();
			
			if(orgMemberList != null && orgMemberList.size() > 0) {
				modelList.addAll(orgMemberList);
			}
			
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
			setMemberCounter();
		
		} catch (WrongValueException e) {
			logger.error(e.getMessage());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;
		
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page 2 with a limit of 10 gives offset 20, and refreshModel then numbers rows
				// from 21.
				offset = pageNo * limit;
				refreshModel(offset);
				
			}
		}
	}

	/**
	 * Reloads the slice starting at the given offset and restarts row numbering at offset + 1
	 * before the new model is set, so the renderer picks up the right index.
	 */
	void refreshModel(int offset) {
		try {
			Organization organization = (Organization) (user.getOrganization() == null ? lbSelectCO.getSelectedItem().getValue() : user.getOrganization()); 
			List<OrganizationMember> orgMemberList = orgMemberService.getOrganizationSubcodeMember(txVaNumber.getValue(), organization, offset, limit, subcode);
			indexSearch = offset + 1;
			modelList.clear();
			paging.setTotalSize(count);
			modelList = new ListModelList();
			
			if(orgMemberList != null && orgMemberList.size() > 0) 
				modelList.addAll(orgMemberList);
				// setModel sits outside the if, so an empty page still replaces the grid contents
				// with an empty model.
				gridSearchResult.setModel(modelList);
			} catch (WrongValueException e) {
				logger.error(e.getMessage());
			} catch (BusinessException e) {
				logger.error(e.getMessage());
			}
	}

	/**
	 * Recomputes the active and deleted counters for the selected organization, or for the user's
	 * own, with the same subtraction used at startup; with no organization, id 0 is queried.
	 */
	public void setMemberCounter() {
		
		try {
			orgMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
			Organization organization = (Organization) (user.getOrganization() == null ? lbSelectCO.getSelectedItem().getValue() : user.getOrganization());
	
			Integer getActive = orgMemberService.countOrganizationMember("ACT", organization != null ? organization.getOrganizationId() : 0);
			Integer getAllDeletedAcc = orgMemberService.getDeletedAcc(organization != null ? organization.getOrganizationId() : 0);
			Integer countActive = getActive - getAllDeletedAcc;
			orgMemberService.countOrganizationMember(null, organization != null ? organization.getOrganizationId() : 0);
			lblMemberActive.setValue(countActive.toString());
			lblMemberInactive.setValue(getAllDeletedAcc.toString());
		} catch (BusinessException e) {
			logger.error(e.getMessage());
		}		
	}
 
}
