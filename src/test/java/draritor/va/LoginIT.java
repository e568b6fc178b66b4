/*
 * Signs in with a wrong password, which leaves the user off main.zul with an error, then retypes
 * the right one and opens a menu.
 */
package draritor.va;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Signing in, with a wrong password first. */
public class LoginIT extends BrowserTest {

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneOpensTheMenu() {
		signIn("coadmin", "wrong");
		waitForText("Wrong login ID or password");
		assertFalse(driver.getCurrentUrl().contains("main.zul"));

		type("txtPassword", "secret");
		click("btnLogin");
		wait.until(d -> d.getCurrentUrl().contains("main.zul"));
		openMenu("Pool Bank");
		waitForText("Bank name");
	}
}
