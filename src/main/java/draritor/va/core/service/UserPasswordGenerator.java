package draritor.va.core.service;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.entity.User;

import org.springframework.stereotype.Service;

/** A user's password is stored as the SHA-1 hex of the plain password. */
@Service
public class UserPasswordGenerator {

	public boolean verify(User user, String password) {
		return password != null && user.getPassword() != null
				&& user.getPassword().equalsIgnoreCase(FormatterUtil.stringToSHA1(password));
	}
}
