package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * Windows integrated sign-in at /j_negotiate_check: the request carries a negotiate token for an
 * account (the Windows stand-in reads the account from it).
 */
public class NegotiateSignInIT extends BrowserTestBase {

    @Test
    public void knownAccountIsSignedInAndUnknownOneIsRefused() throws Exception {
        // Sent without the browser and its session, so only the token decides. An unknown account
        // gets 401.
        HttpResponse<String> refused = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(BASE_URL + "/j_negotiate_check")).header("Authorization", negotiate("IXLERIA\\nobody")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(401, refused.statusCode());
        // Both schemes are offered as separate header values in this order.
        assertEquals("[Negotiate, NTLM]", refused.headers().allValues("WWW-Authenticate").toString());

        // the browser sends the token with every request, as it would to a site it trusts for Windows sign-in
        ((ChromeDriver) driver).executeCdpCommand("Network.enable", Collections.emptyMap());
        ((ChromeDriver) driver).executeCdpCommand("Network.setExtraHTTPHeaders", Collections.singletonMap("headers",
                Collections.singletonMap("Authorization", negotiate("IXLERIA\\jdoe"))));
        open("/j_negotiate_check");
        waitForPath("/overview");
        find(byText("John Doe"));
    }

    private static String negotiate(String account) {
        // The token is the account's UTF-8 bytes in Base64, e.g. "AB" gives "QUI=".
        return "Negotiate " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8));
    }
}
