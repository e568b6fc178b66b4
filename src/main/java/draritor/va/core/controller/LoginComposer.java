/*
 * Checks the typed login id and password against the stored user, then keeps the user in context
 * and redirects to the main page, whose composer requires that user.
 */
package draritor.va.core.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.entity.User;
import draritor.va.core.repository.UserRepository;
import draritor.va.core.service.UserPasswordGenerator;
import draritor.va.core.validator.ValidatorUtil;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/** The start page: signs a user in and opens the main page. */
public class LoginComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private Textbox txtLoginId;
	private Textbox txtPassword;
	private Label lblError;

	public void onClick$btnLogin() {
		// Blank input is rejected before the repository is asked. The login id is trimmed, but the
		// password is passed as typed.
		if (ValidatorUtil.isBlank(txtLoginId.getValue()) || ValidatorUtil.isBlank(txtPassword.getValue())) {
			lblError.setValue(CommonFns.getLabel("va.login.empty"));
			return;
		}
		User user = ((UserRepository) SpringUtil.getBean("userRepository")).findByLoginId(txtLoginId.getValue().trim());
		UserPasswordGenerator generator = (UserPasswordGenerator) SpringUtil.getBean("userPasswordGenerator");
		// An unknown login id and a wrong password show the same error label.
		if (user == null || !generator.verify(user, txtPassword.getValue())) {
			lblError.setValue(CommonFns.getLabel("va.login.error"));
			return;
		}
		ContextHelper.setUser(user);
		Executions.sendRedirect("/main.zul");
	}

	/**
	 * Pressing Enter in the password box runs the same login.
	 */
	public void onOK$txtPassword() {
		onClick$btnLogin();
	}
}
