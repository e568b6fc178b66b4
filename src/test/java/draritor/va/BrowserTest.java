package draritor.va;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Base of the job tests: the war runs in Jetty (started by the build) over an H2 database that
 * this JVM reaches too; each test drives headless Chromium through the pages.
 */
public abstract class BrowserTest {
	protected static final String BASE = "http://localhost:" + System.getProperty("jetty.port", "8080");
	protected WebDriver driver;
	protected WebDriverWait wait;
	protected File downloads;

	@Before
	public void openBrowser() throws Exception {
		downloads = java.nio.file.Files.createTempDirectory("downloads").toFile();
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--window-size=1400,1000");
		Map<String, Object> prefs = new HashMap<String, Object>();
		prefs.put("download.default_directory", downloads.getAbsolutePath());
		prefs.put("download.prompt_for_download", false);
		options.setExperimentalOption("prefs", prefs);
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
		driver = new ChromeDriver(service, options);
		wait = new WebDriverWait(driver, Duration.ofSeconds(60));
	}

	/** On a failure the page is saved to target/screenshots/TEST.png for a look. */
	@Rule
	public TestWatcher screenshotOnFailure = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			File file = new File("target/screenshots/" + description.getMethodName() + ".png");
			file.getParentFile().mkdirs();
			((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE).renameTo(file);
		}

		@Override
		protected void finished(Description description) {
			driver.quit();
		}
	};

	/** Runs SQL on the program's database. */
	protected static void sql(String... statements) throws SQLException {
		try (Connection connection = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
				Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	protected void signIn(String loginId, String password) {
		driver.get(BASE + "/index.zul");
		type("txtLoginId", loginId);
		type("txtPassword", password);
		click("btnLogin");
	}

	protected void openMenu(String label) {
		wait.until(ExpectedConditions.elementToBeClickable(By.xpath("//a[contains(@class,'z-menuitem-content')][normalize-space()='" + label + "']"))).click();
	}

	/** The element of the visible ZK component with the given id. */
	protected WebElement byId(String id) {
		return wait.until(d -> (WebElement) ((org.openqa.selenium.JavascriptExecutor) d).executeScript(
				"var w = zk.Widget.$('$" + id + "'); return w && w.isRealVisible() ? w.$n() : null;"));
	}

	protected void type(String id, String text) {
		WebElement input = byId(id);
		if (!"input".equals(input.getTagName())) {
			input = input.findElement(By.tagName("input"));
		}
		input.clear();
		input.sendKeys(text);
		input.sendKeys(org.openqa.selenium.Keys.TAB);
	}

	protected void click(String id) {
		wait.until(ExpectedConditions.elementToBeClickable(byId(id))).click();
		waitIdle();
	}

	/** Waits until ZK has sent and answered every request of the page. */
	protected void waitIdle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		wait.until(d -> Boolean.TRUE.equals(((org.openqa.selenium.JavascriptExecutor) d)
				.executeScript("return !!window.zAu && !zAu.processing();")));
	}

	/** Waits until the page shows the text. */
	protected void waitForText(String text) {
		wait.until(ExpectedConditions.textToBePresentInElementLocated(By.tagName("body"), text));
	}

	protected String pageText() {
		waitIdle();
		return driver.findElement(By.tagName("body")).getText();
	}

	/** Waits for a download to finish (written, and no partial download left) and returns it. */
	protected File downloaded(String suffix) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			File[] files = downloads.listFiles((dir, name) -> name.endsWith(suffix));
			File[] partial = downloads.listFiles((dir, name) -> name.endsWith(".crdownload"));
			if (files != null && files.length > 0 && files[0].length() > 0 && partial.length == 0) {
				return files[0];
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no " + suffix + " downloaded: " + Collections.singletonList(downloads.list()));
	}

	/**
	 * Types a period (dd/MM/yyyy) into two dateboxes whose To keeps an "after From" constraint that
	 * the server moves when From changes: To is typed once that constraint has arrived.
	 */
	protected void period(String fromId, String toId, String from, String to) {
		type(fromId, from);
		String day = from.substring(6) + from.substring(3, 5) + from.substring(0, 2);
		wait.until(d -> String.valueOf(((org.openqa.selenium.JavascriptExecutor) d).executeScript(
				"return zk.Widget.$('$" + toId + "').getConstraint();")).contains(day));
		type(toId, to);
		waitIdle();
	}
}
