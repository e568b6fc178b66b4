package draritor.va.core.common.util;

import draritor.va.core.entity.User;

import org.zkoss.zk.ui.Sessions;

/** The signed-in user lives in the ZK session under USER. */
public class ContextHelper {
	public static final String USER = "user";

	public static User getUser() {
		return (User) Sessions.getCurrent().getAttribute(USER);
	}

	public static void setUser(User user) {
		Sessions.getCurrent().setAttribute(USER, user);
	}
}
