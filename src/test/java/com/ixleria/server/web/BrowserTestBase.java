/*
 * Base class for browser tests against the running program. Before each test it starts headless
 * Chromium through chromedriver, with its home, cache and a fresh profile under target/chromium.
 * After each test it saves a screenshot and quits. The helpers all act through the driver and wait
 * fields, which subclasses may replace. Every helper waits up to the same 20 seconds.
 */
package com.ixleria.server.web;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Drives the running program (Tomcat and the Core Services stand-in, started by Maven) in
 * headless Chromium, as a person would; each test ends with a screenshot under target/screenshots.
 */
public abstract class BrowserTestBase {

    /**
     * The dashboard.url system property overrides the default. waitForPath compares whole URLs
     * against this prefix, so it must match exactly what the browser ends on.
     */
    protected static final String BASE_URL = System.getProperty("dashboard.url", "http://localhost:8080");

    @Rule
    public TestName testName = new TestName();

    protected WebDriver driver;

    protected WebDriverWait wait;

    @Before
    public void startBrowser() throws Exception {
        // HOME and the XDG directories point into target/chromium, so Chromium writes its config
        // and cache there.
        File home = new File("target/chromium").getAbsoluteFile();
        home.mkdirs();
        Map<String, String> environment = new HashMap<String, String>();
        environment.put("HOME", home.getPath());
        environment.put("XDG_CONFIG_HOME", home.getPath());
        environment.put("XDG_CACHE_HOME", home.getPath());
        ChromeDriverService service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).withEnvironment(environment).build();
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--no-first-run", "--window-size=1280,900",
                "--user-data-dir=" + Files.createTempDirectory(home.toPath(), "profile"),
                "--host-resolver-rules=MAP * ~NOTFOUND, EXCLUDE localhost, EXCLUDE 127.0.0.1");
        driver = new ChromeDriver(service, options);
        // This one wait object is shared by find, shown and waitForPath. Calling ignoring on it
        // changes it for every later wait in the test.
        wait = new WebDriverWait(driver, Duration.ofSeconds(20));
    }

    @After
    public void stopBrowser() throws Exception {
        // The screenshot is taken before quit, named Class-method.png, and replaces any earlier
        // file of that name.
        File shot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
        File target = new File("target/screenshots", getClass().getSimpleName() + "-" + testName.getMethodName() + ".png");
        target.getParentFile().mkdirs();
        Files.copy(shot.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        driver.quit();
    }

    protected void open(String path) {
        driver.get(BASE_URL + path);
    }

    /** Types the name and password into the login page and presses the sign-in button. */
    protected void signIn(String name, String password) {
        open("/login");
        // The name box is the first visible ZK textbox whose type is not password.
        WebElement nameBox = find(By.cssSelector(".z-textbox:not([type=password])"));
        nameBox.clear();
        nameBox.sendKeys(name);
        find(By.cssSelector(".z-textbox[type=password]")).sendKeys(password);
        find(byText("Sign in")).click();
    }

    /** An element whose own text is the given text, as ZK renders labels, buttons and menus. */
    protected static By byText(String text) {
        // The match is on the element's own text nodes, with non-breaking spaces turned into
        // spaces and runs of whitespace collapsed. "Sign in", rendered as "Sign&nbsp;in", still
        // matches.
        return By.xpath("//body//*[normalize-space(translate(text(), '\u00a0', ' '))='" + text + "']");
    }

    protected WebElement find(By by) {
        // This waits until the first element the locator finds is visible. If that first match is
        // hidden, it times out, which is why shown exists.
        return wait.until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /** The first element found that is shown: pages also hold hidden elements of the same text. */
    protected WebElement shown(By by) {
        // Returning null keeps the wait polling. A stale element, from ZK redrawing, is ignored
        // and the lookup is tried again.
        return wait.ignoring(StaleElementReferenceException.class).until(
                d -> d.findElements(by).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
    }

    protected void waitForPath(String path) {
        // The whole URL, query included, must be equal. For example, "/administration" does not
        // match "/administration?currentModal=...".
        wait.until(ExpectedConditions.urlToBe(BASE_URL + path));
    }
}
