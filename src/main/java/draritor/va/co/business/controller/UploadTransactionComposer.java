/*
 * Builds bulk transfers from the logged-in user's organization to its own members out of an
 * uploaded xlsx sheet, then lists them and charges the organization's balance once the user
 * re-enters a password. An upload saves a copy of the file, parses the first sheet into allData
 * under generated transaction ids and runs transfer() on each row. transfer() checks the row, adds
 * to total and queues a map in uploadTrxMapList. The summed total is then checked against the
 * balance, the queue goes to inquiryUploadTransaction, and search() pages the headers whose
 * numbers are allData's keys. The Process button verifies the password and calls
 * deductUploadTransaction with the same total.
 */
package draritor.va.co.business.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBalance;
import draritor.va.core.entity.OrganizationEvent;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationEventService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.TransactionLineService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.service.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.zkoss.io.Files;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UploadTransactionComposer extends CommonSearchComposer {
	private static final Logger logger = Logger.getLogger(UploadTransactionComposer.class);


	private Window winUploadTransaction;
	private Button fileUpload;
	private Button btnProcess;
	
	private Label labelPassword;
	private Textbox admPassword;
	
	private Div divPasword;
	private Paging paging;
	private final OnPagingEventListener onPagingEventListener = new OnPagingEventListener();

	/**
	 * Paging state: limit comes from the MAX_ROW_PER_PAGE parameter, offset is the first row of
	 * the shown page, and count is the number of headers found for the current keys.
	 */
	private int offset;
	private int limit;
	private int count;
	/**
	 * Running sum of the amounts of the current upload's rows; each upload resets it to zero, and
	 * the Process step deducts it.
	 */
	private BigDecimal total;
	/**
	 * Login ids already accepted in the current upload, so a second row for the same member is
	 * rejected as a duplicate.
	 */
	private List<String> acountNumberCacheList = new ArrayList<>();

	/**
	 * Generated transaction id to the row's cells, in sheet order; slots follow rowHeader in
	 * parseExcelFile (0 type, 1 login id, 2 amount, 3 description, 4 currency, 5 event code).
	 */
	private Map<String, String[]> allData = new LinkedHashMap<>();
	private Map<String, String> resultMap = new LinkedHashMap<>();
	private Map<String, OrganizationMember> sourceMap = new LinkedHashMap<>();
	private Map<String, Object> source = new LinkedHashMap<>();
	private static HashMap<String, String> data = new HashMap<>();
	/**
	 * One map per accepted row, the input to inquiryUploadTransaction.
	 */
	private List<Map<String, Object>> uploadTrxMapList = new ArrayList<>();
	/**
	 * Messages for the message box, added as a message followed by the login id it concerns, so
	 * joining them reads as message then id.
	 */
	private List<String> errorList = new ArrayList<>();
	/**
	 * Transaction type code to its description for the three supported codes; the renderer uses it
	 * for the first column.
	 */
	private Map<String, String> trxTypeMap = new HashMap<>();

	private User user;

	private SystemParameterService systemParameterService;
	private OrganizationEventService organizationEventService;
	private OrganizationMemberService organizationMemberService;
	private LookupService lookupService;
	private TransactionService transactionService;
	private TransactionHeaderService transactionHeaderService;
	private TransactionLineService transactionLineService;
	private TransactionTypeService transactionTypeService;
	private UserPasswordGenerator userPasswordGenerator;

	/**
	 * The user's organization is the source of every transfer; its balance entity is handed to
	 * deductUploadTransaction.
	 */
	private Organization srcOrganization;
	private OrganizationBalance srcOrgBalance;
	private BigDecimal srcOrgBalanceSumary;
	private String errorMessage;

	/**
	 * Resolves the services from Spring, reads the source balance and loads the type descriptions;
	 * a code with no stored type stays out of trxTypeMap, and its rows then show a null label.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		user = ContextHelper.getUser();
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationEventService = (OrganizationEventService) SpringUtil.getBean("organizationEventService");
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		lookupService = (LookupService) SpringUtil.getBean("lookupService");
		transactionService = (TransactionService) SpringUtil.getBean("transactionService");
		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		transactionLineService = (TransactionLineService) SpringUtil.getBean("transactionLineService");
		transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		userPasswordGenerator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");

		srcOrganization = user.getOrganization();
		srcOrgBalance = srcOrganization.getOrganizationBalance();
		// The summary is decrypted here and again at each upload's balance check.
		srcOrgBalanceSumary = new BigDecimal(CryptoUtil.decrypt(srcOrgBalance.getBalanceSummarySecurity()));

		TransactionType trxType = transactionTypeService.getTransactionTypeByTransactionTypeCode("TRFSAL");
		if (trxType != null) {
			trxTypeMap.put(trxType.getTransTypeCode(), trxType.getTransTypeDesc());
		}

		trxType = transactionTypeService.getTransactionTypeByTransactionTypeCode("CSHBCK");
		if (trxType != null) {
			trxTypeMap.put(trxType.getTransTypeCode(), trxType.getTransTypeDesc());
		}
		trxType = transactionTypeService.getTransactionTypeByTransactionTypeCode("EVTTRF");
		if (trxType != null) {
			trxTypeMap.put(trxType.getTransTypeCode(), trxType.getTransTypeDesc());
		}

		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Throws NumberFormatException if MAX_ROW_PER_PAGE is not an integer, and fails if the
		// parameter is missing.
		limit = Integer
				.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
	}

	/**
	 * Shows the first page of headers whose transaction numbers are allData's keys; it runs once
	 * when the sheet is parsed and again after inquiry and after processing.
	 */
	@Override
	protected void search() {
		// The list always opens at its first page (active page 0).
		offset = 0;
		Set<String> keys = allData.keySet();

		List<TransactionHeader> trxList = transactionHeaderService
				.getAllTrxByTrxNumber(new ArrayList<String>(keys), offset, limit);

		

		// The total comes from a second query with offset 0 and limit -1, whose list size becomes
		// the pager's total size.
		count = transactionHeaderService.getAllTrxByTrxNumber(new ArrayList<String>(keys), 0, -1).size();

		paging.setTotalSize(count);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The listener is removed before it is added, because search runs more than once per
		// upload and each run would otherwise add another paging handler.
		paging.removeEventListener("onPaging", onPagingEventListener);
		paging.addEventListener("onPaging", onPagingEventListener);
		paging.setParent(divSearchResult);

		// A fresh model is built each time, so rows from an earlier upload don't stay in the grid.
		modelList = new ListModelList<>();
		if (!trxList.isEmpty()) {
			modelList.addAll(trxList);
		}

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);

	}



	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			public void render(Row row, Object data, int index) throws Exception {
				renderDataRow(row, (TransactionHeader) data);
			}

			private void renderDataRow(Row row, TransactionHeader trx) {
				
				// The line with drCr value 2 supplies the balance-before and balance-after
				// columns; when it is null, both columns fall back to "0.0" through the catch
				// blocks below.
				TransactionLine trxLine = transactionLineService.findOneByTransactionHeaderAnddrCr(trx.getTransactionHeaderId(), Integer.valueOf("2"));
				String eventCode;
				String[] data = allData.get(trx.getTransactionNumber());
				// Rows with status APP are shown green and labeled Success; any other status reads
				// Pending.
				if(trx.getStatus().equals("APP")) {
					row.setStyle("background-color: #4ce84c");
				}
				
				new Label(trxTypeMap.get(trx.getTransactionTypeCode())).setParent(row);
				
				new Label(trx.getSrcAccountNumber()).setParent(row);
				new Label(trx.getDstAccountNumber()).setParent(row);
				try {
					new Label(FormatterUtil.bigDecimalFormat(trx.getEnteredAmount())).setParent(row);
				}catch(Exception e) {
					new Label("0.0").setParent(row);
				}
				
				new Label(trx.getDescription()).setParent(row);
				new Label(trx.getCurrency()).setParent(row);
	
				// data is null when the header's number is not a key of allData, and the
				// NullPointerException shows "-"; a present row with an empty Event Code cell
				// gives a null label.
				try {
					eventCode = data[5];
				}catch(Exception e) {
					eventCode = "-";
				}

				new Label(eventCode).setParent(row);

				try {
					new Label(FormatterUtil.bigDecimalFormat(trxLine.getBalanceBeforeTrx())).setParent(row);
				}catch(Exception e) {
					new Label("0.0").setParent(row);
				}
				
				
				try {
					new Label(FormatterUtil.bigDecimalFormat(trxLine.getBalanceAfterTrx())).setParent(row);
				}catch(Exception e) {
					new Label("0.0").setParent(row);
				}		
				
				new Label(trx.getStatus().equals("APP") ? "Success" : "Pending" ).setParent(row);

			}

		};
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page numbers start at 0, so page 2 with a limit of 10 starts at offset 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page at the given offset and recounts the total, keeping the current model
	 * object; the caller computes offset from the active page.
	 */
	public void refreshModel(int offset) {
		Set<String> keys = allData.keySet();
		modelList.clear();
		List<TransactionHeader> trxList = transactionHeaderService
				.getAllTrxByTrxNumber(new ArrayList<String>(keys), offset, limit);

		count = transactionHeaderService.getAllTrxByTrxNumber(new ArrayList<String>(keys), 0, -1).size();
		paging.setTotalSize(count);

		if (!trxList.isEmpty()) {
			modelList.addAll(trxList);
		}

		gridSearchResult.setModel(modelList);

	}

	/**
	 * Handles the chosen file. Any failure from parsing to inquiry goes to one catch, which shows
	 * errorList and hides the password area, and the final search is skipped.
	 */
	public void onUpload$fileUpload(UploadEvent event) throws InterruptedException {
		// Per-upload state is reset here; allData and its sibling maps are cleared in
		// parseExcelFile, and errorList is cleared in each transfer call.
		total = BigDecimal.ZERO;
		acountNumberCacheList.clear();
		uploadTrxMapList.clear();
		btnProcess.setDisabled(false);
		admPassword.setValue(null);

		Media media = event.getMedia();
		if (media == null) {
			Messagebox.show("invalid file : " + media, "Error", Messagebox.OK, "z-msgbox z-msgbox-error");
			return;
		}

		if (media.getName().endsWith(".xlsx") == false) {
			Messagebox.show("file extension must be xlsx : " + media.getName(), "Error", Messagebox.OK,
					"z-msgbox z-msgbox-error");
			return;
		}

		logger.info("start proccess upload..");
		try {
			logger.info("Upload Trx File  ");
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			// Files are named by organization and day only, so a second upload on the same day
			// uses the same path.
			String fileUploadName = user.getOrganization().getName().toUpperCase() + "_UPLTRX_" + sdf.format(new Date());
			String path = systemParameterService.getSystemParameterByCode("FILE_DOC").getSystemParameterValue();
			String uploadedFileLocation = path + fileUploadName;
			saveToFile(media, uploadedFileLocation);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		try {
			// Parsing reads the media bytes again, not the saved copy.
			parseExcelFile(new ByteArrayInputStream(media.getByteData()));

			Set<String> keys = allData.keySet();
			int c = 0;
			for (String key : keys) {
				c++;
				String[] data = allData.get(key);
				try {
					transfer(key, data[0], data[5]);
				} catch (Exception e) {
					// The first failing row stops the loop, and the message comes from errorList
					// in the catch below. A non-numeric amount fails before transfer clears
					// errorList, so the box then shows "An error occurred".
					throw new Exception();
				}
			}
			
			// The total is compared with the current balance summary: deductUploadTransaction gives
			// srcOrgBalance the new summary after each processed upload.
			srcOrgBalanceSumary = new BigDecimal(CryptoUtil.decrypt(srcOrgBalance.getBalanceSummarySecurity()));
			// compareTo returns -1 only when the summary is less than total; a total equal to the
			// balance passes.
			if (srcOrgBalanceSumary.compareTo(total) == -1) {
				errorMessage = "Not enough balance!";
				errorList.add(errorMessage);
				throw new Exception(errorMessage);
			}
			
			divPasword.setVisible(true);
			divSearchResult.setVisible(true);

						
			// Inquiry runs only after every row passed and the balance covers the total.
			Boolean checkInquery = transactionService.inquiryUploadTransaction(uploadTrxMapList, srcOrganization);

			if (!checkInquery) {
				errorMessage = "Failed Inquery";
				errorList.add(errorMessage);
				throw new Exception(errorMessage);
			}

		} catch (Exception e) {
			// With errorList ["invalid currency", "m01"] the box reads "invalid currency for login
			// Id m01"; an unsupported type adds only its message, which is shown alone.
			String error = errorList.isEmpty() ?  "An error occurred" : String.join(" for login Id ", errorList);
			Messagebox.show(error, "Error", Messagebox.OK, "z-msgbox z-msgbox-error");
			divPasword.setVisible(false);
			divPasword.setVisible(false);
			e.printStackTrace();
			return;
		}
		
		this.offset = 0;
		this.search();
	}

	/**
	 * Checks one parsed row and queues it for inquiry. Each failed check records a message, adds
	 * the login id for most checks, and throws BusinessException.
	 */
	public void transfer(String trxId, String trxType, String eventCode) throws BusinessException {

		System.out.println("masuk ke transfer");
		String[] data = allData.get(trxId);

		String destinationLoginId = data[1];
		// new BigDecimal throws on a null or non-numeric Amount cell, before any check below. The
		// amount is added to total before validation, but a failed row aborts the whole upload.
		BigDecimal amount = new BigDecimal(data[2]);
		total = total.add(amount);
		String description = data[3];
		
		// Cleared per row, so after a failure the list holds only that row's messages.
		errorList.clear();
		
		OrganizationMember dstOrganizationMember = organizationMemberService.getOrganizationMemberByLoginIdAndOrganization(destinationLoginId,
				srcOrganization);

		// Type codes are matched ignoring case and put into the map as typed; only EVTTRF needs a
		// known event whose start-to-end window includes the current time.
		if (trxType.equalsIgnoreCase("EVTTRF")) {
			OrganizationEvent organizationEvent = organizationEventService.findOneByEventCode(eventCode);
			if (organizationEvent == null) {
				errorMessage = "Invalid Event Code";
				errorList.add(errorMessage);
				errorList.add(destinationLoginId); 
				throw new BusinessException(errorMessage);
			}

			Calendar eventEnd = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			Calendar eventStart = Calendar.getInstance();

			eventStart.setTime(organizationEvent.getStartedDate());
			eventEnd.setTime(organizationEvent.getEndedDate());
			today.setTime(new Date());
			
			// Both ends are inclusive: a time equal to the start or end instant is accepted.
			if (today.getTimeInMillis() > eventEnd.getTimeInMillis()
					|| today.getTimeInMillis() < eventStart.getTimeInMillis()) {
				errorMessage = "Invalid Event";
				errorList.add(errorMessage);
				errorList.add(destinationLoginId); 
				throw new BusinessException(errorMessage);
			}
		} else if (trxType.equalsIgnoreCase("CSHBCK") || trxType.equalsIgnoreCase("TRFSAL")) {
			// supported types that need no extra checks

		} else {
			errorMessage = String.format(
					"Please check the transacation code, here is list of supported trsnasction code [%s ,%s ,%s] ", "EVTTRF",
					"CSHBCK", "TRFSAL");
			errorList.add(errorMessage);
			throw new BusinessException(errorMessage);
		}

		// The description kept in the map is cut to 50 characters, while the 1024 check below
		// tests the uncut cell text.
		if (description != null && description.length() > 50) {
			description = description.substring(0, 50);
		}

		// Keys from parseExcelFile always hold the timestamp prefix, so this only triggers for a
		// caller passing its own id.
		if (trxId == null || trxId.isEmpty()) {
			errorMessage = "cannot get transaction id";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		if (dstOrganizationMember == null) {
			errorMessage = "invalid login Id";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		if (data[3] != null && data[3].length() >= 1024) {
			errorMessage = "the descriptions is too long";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		// Zero and negative amounts are rejected; e.g. "0" or "-5" fails, "0.01" passes.
		if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
			errorMessage = "amount below 0";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		// The lookup above was already scoped to srcOrganization; this compares organization ids
		// again.
		if (!dstOrganizationMember.getOrganization().getOrganizationId()
				.equals(srcOrganization.getOrganizationId())) {
			errorMessage = "invalid login Id";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		// Only the first row for a login id is accepted; the id is recorded at the end, once the
		// row has passed every check.
		if (acountNumberCacheList.contains(destinationLoginId)) {
			errorMessage = "duplicate";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}
		
		// The Currency cell must be a code in the CURRENCY_ALPHABET lookup group, and the map
		// stores the lookup's code, not the cell text.
		Lookup currency = lookupService.getLookupByGroupdCodeAndCode("CURRENCY_ALPHABET", data[4]);
		if (currency == null || currency.getLookupCode() == null || currency.getLookupValue() == null) {
			errorMessage = "invalid currency";
			errorList.add(errorMessage);
			errorList.add(destinationLoginId); 
			throw new BusinessException(errorMessage);
		}

		Map<String, Object> mapUpload = new HashMap<>();

		mapUpload.put("dstOrgMember", dstOrganizationMember);
		mapUpload.put("srcOrg", srcOrganization);
		mapUpload.put("amount", amount.toString());
		mapUpload.put("trxId", trxId);
		// Every uploaded row carries the fixed OTP marker "upload" in place of a real OTP.
		mapUpload.put("otpNumber", "upload");
		mapUpload.put("trxType", trxType);
		mapUpload.put("description", description);
		mapUpload.put("currency", currency.getLookupCode());

		uploadTrxMapList.add(mapUpload);
		acountNumberCacheList.add(destinationLoginId);

	}
	

	private void saveToFile(Media media, String fileName) throws IOException {
		System.out.println(fileName);
		File file = new File(fileName);
		// make sure the target folder exists
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		// The stored file keeps the uploaded bytes as they are, with no xlsx extension added to
		// the name.
		Files.copy(file, media.getStreamData());
	}

	/**
	 * Reads the first sheet into allData, one entry per data row, then shows the list through
	 * search.
	 */
	private void parseExcelFile(InputStream file) throws IOException, ParseException {
		source.clear();
		allData.clear();
		resultMap.clear();
		sourceMap.clear();

		// Every row key shares this prefix, ddMMyyyy_HH:mm:ss_ then "_" then the upper-cased user
		// name, and ends with "_" plus the sheet row index.
		String trxId = new SimpleDateFormat("ddMMyyyy_HH:mm:ss_").format(new Date()) + "_"
				+ user.getName().toUpperCase();
		XSSFWorkbook workbook = new XSSFWorkbook(file);
		XSSFSheet sheet = workbook.getSheetAt(0);

		String[] rowHeader = new String[] { "Transaction Type", "Destination", "Amount", "Description", "Currency",
				"Event Code" };
		Iterator<org.apache.poi.ss.usermodel.Row> rowIterator = sheet.iterator();

		int i = 0;
		while (rowIterator.hasNext()) {
			org.apache.poi.ss.usermodel.Row row = rowIterator.next();
			Iterator<Cell> cellIterator = row.cellIterator();

			String[] rowData = new String[rowHeader.length];

			int j = 0;
			// Cells are collected by the row's cell iterator, which skips blank cells, so j counts
			// cells actually present. Each value goes to the slot of its column, so an empty
			// Description leaves slot 3 null and the Currency text stays in slot 4.
			while (cellIterator.hasNext()) {
				Cell cell = cellIterator.next();
				String value = null;
				// Numeric cells become the number's plain text, e.g. 150000 gives "150000" and
				// 400000.01 gives "400000.01", so a numeric login id or event code is looked up as typed.
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					value = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
				} else {
					value = cell.getStringCellValue();
				}
				// Double quotes are stripped from each value. A row may hold cells only in the six
				// columns of rowHeader, since the column index is the array slot.
				rowData[cell.getColumnIndex()] = value.replaceAll("\"","");
				j++;
			}

			// skip a row without cells (e.g. a formatted empty row) and the header row
			if (j == 0 || rowHeader[0].equals(rowData[0])) {
				i++;
				continue;
			}
			// i counts every sheet row, skipped ones included, so with a header in row 0 the first
			// data row's key ends in "_1".
			allData.put(trxId + "_" + i, rowData);
			i++;

		}

		file.close();
		// This first search runs before the rows are validated and sent to inquiry.
		this.search();

	}
	
	/**
	 * The password box must be non-empty and must match the user through userPasswordGenerator
	 * before the balance is charged.
	 */
	public void onClick$btnProcess() {

		if (admPassword.getValue().isEmpty()) {
			Messagebox.show("Please fill in your password", CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
		}else {
			if (!userPasswordGenerator.verify(user, admPassword.getValue())) {
				Messagebox.show("Password Not Match", CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}else {
				updateTransaction();
			}
		}
	}
	
	/**
	 * Loads every header of the current upload, with no paging, and deducts total from the source
	 * balance in one call; on failure the password area stays open.
	 */
	public void updateTransaction() {
		Set<String> keys = allData.keySet();
		
		List<TransactionHeader> trxList = transactionHeaderService
				.getAllTrxByTrxNumber(new ArrayList<String>(keys), 0, -1);
		
		
		if(!transactionService.deductUploadTransaction(trxList,srcOrgBalance,total)) {
			Messagebox.show("An error occurred", CommonFns.getLabel("va.common.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
			return;
		}
		
		// Disabling Process after success keeps the same upload from being deducted a second time,
		// and search reloads the rows to show their new status.
		divPasword.setVisible(false);
		btnProcess.setDisabled(true);
		search();

	}

}
