/*
 * Runs the request-routing filters and the sign-in target resolver against mock requests while
 * signed in as various users. Each mock request gets a fresh session carrying the current value of
 * dbaVisible, so that field must be set before request() is called. Each filter run goes through
 * redirectOf, which yields the redirect URL or null when the chain received the request. Tests
 * also disable or expire the signed-in user, replace the security context, and stop and restart
 * the Core Services to reach the other branches.
 */
package com.ixleria.server.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.Filter;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationToken;
import org.springframework.security.ui.savedrequest.SavedRequest;
import org.springframework.security.util.PortResolverImpl;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.WebUtil;

import coreservice.CoreServices;

/**
 * The branches of the filters that decide where a request goes.
 */
public class FiltersTest extends CoreServicesTestBase {

    /** The dashboard visibility in the session of the requests that request() makes. */
    private Boolean dbaVisible;

    @Test
    public void defaultPathFollowsDashboardVisibilityAndTheFirstProduct() throws Exception {
        ProductInstanceFilter filter = new ProductInstanceFilter();
        signInAsAdmin();
        // Copied into an ArrayList so the swap and subList below do not touch the client's own
        // list.
        List<Product> products = new ArrayList<Product>(client.getProducts());
        assertEquals("/overview", filter.getDefaultPath(products, true));

        // With the dashboard hidden, the first product decides; swapping the first two puts the
        // product with id 2 first, giving /render?id=2.
        assertEquals("/dashboard/firstinstance/overview", filter.getDefaultPath(products, false));
        Collections.swap(products, 0, 1);
        assertEquals("/render?id=2", filter.getDefaultPath(products, false));
        // A one-product list gives that product's path even when the dashboard is visible.
        assertEquals("/render?id=2", filter.getDefaultPath(products.subList(0, 1), true));

        // An empty list with a visible dashboard falls back to /overview, while a null list with a
        // hidden one sends to logout.
        assertEquals("/overview", filter.getDefaultPath(Collections.<Product>emptyList(), true));
        assertEquals("/j_spring_security_logout", filter.getDefaultPath(null, false));
    }

    @Test
    public void accessControlSignsOutADisabledUserAndSendsAForbiddenSectionHome() throws Exception {
        User user = signIn("jdoe", "jdoe123");
        // Must be set before request() runs, because the value is copied into each new session
        // there.
        dbaVisible = false;
        // jdoe may open firstinstance but not prod2 or a host-named instance; a forbidden section
        // sends back to /.
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/monitor/prod2/home")));
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/monitor/db01.example.com/home")));
        assertNull(redirectOf(new AccessControlFilter(), request("/monitor/firstinstance/home")));
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/overview")));
        dbaVisible = true;
        assertNull(redirectOf(new AccessControlFilter(), request("/overview")));

        // A disabled user is sent to logout even for /overview, but /zkau resources still pass.
        user.setEnabled(false);
        assertEquals("/j_spring_security_logout", redirectOf(new AccessControlFilter(), request("/overview")));
        assertNull(redirectOf(new AccessControlFilter(), request("/zkau/web/zul.js")));

        signInAsAdmin();
        dbaVisible = false;
        // The administrator reaches prod2 even with the dashboard hidden.
        assertNull(redirectOf(new AccessControlFilter(), request("/monitor/prod2/home")));

        // An anonymous authentication counts as not signed in and goes to logout.
        SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymousUser",
                new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_ANONYMOUS") }));
        assertEquals("/j_spring_security_logout", redirectOf(new AccessControlFilter(), request("/overview")));
    }

    @Test
    public void loginRedirectGoesToTheSavedUrlUnlessItIsExcluded() throws Exception {
        User user = signIn("jdoe", "jdoe123");
        // Each pair is the saved URL and the expected redirect: /alerts is followed, while
        // /zkau/upload and a blank value fall back to /.
        for (String[] saved : Arrays.asList(new String[] { "/alerts", "/alerts" },
                new String[] { "/zkau/upload", "/" }, new String[] { " ", "/" })) {
            MockHttpServletRequest request = request("/overview");
            request.getSession().setAttribute(LoginRedirectFilter.LAST_URL_REDIRECT_KEY, saved[0]);
            assertEquals(saved[1], redirectOf(new LoginRedirectFilter(), request));
            assertNull(request.getSession().getAttribute(LoginRedirectFilter.LAST_URL_REDIRECT_KEY));
            int timeout = request.getSession().getMaxInactiveInterval();
            // The session timeout must be positive and at most the seconds left until the user's
            // expiry, plus one for rounding.
            assertTrue(timeout > 0 && timeout <= (user.getExpiryTime().getTime() - System.currentTimeMillis()) / 1000 + 1);
        }
        MockHttpServletRequest request = request("/overview");
        // With no saved URL the request is passed on, and the dashboard visibility is stored in
        // the session.
        assertNull(redirectOf(new LoginRedirectFilter(), request));
        assertNotNull(request.getSession().getAttribute(WebUtil.DBA_VISIBLE));

        // An expiry at epoch zero is past, so the user is sent to logout.
        user.setExpiryTime(new Date(0));
        assertEquals("/j_spring_security_logout", redirectOf(new LoginRedirectFilter(), request("/overview")));
        SecurityContextHolder.clearContext();
        assertNull(redirectOf(new LoginRedirectFilter(), request("/overview")));
    }

    @Test
    public void dashboardVisibilityIsEachUsersOwn() throws Exception {
        signInAsAdmin();
        // The same request goes through both filters, so AccessControlFilter reads the visibility
        // that LoginRedirectFilter stored for jdoe, not the administrator's update.
        DashboardViewFacade.UpdateDashboardVisibility(1);
        assertNull(redirectOf(new LoginRedirectFilter(), request("/overview")));
        signIn("jdoe", "jdoe123");
        MockHttpServletRequest request = request("/overview");
        assertNull(redirectOf(new LoginRedirectFilter(), request));
        assertEquals("/", redirectOf(new AccessControlFilter(), request));
    }

    @Test
    public void productSectionsStayGuardedWhileTheCoreServicesAreDownAndAreKnownOnceTheyAreBack() throws Exception {
        signIn("jdoe", "jdoe123");
        // With the Core Services stopped, the forbidden section still redirects to /.
        CoreServices.stop();
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/monitor/prod2/home")));

        ProductUninstallRedirectFilter filter = new ProductUninstallRedirectFilter();
        // The filter is initialised while the services are down, yet it passes the inventory page
        // once they are started again.
        filter.init(null);
        startCoreServices();
        assertNull(redirectOf(filter, request("/inventory/firstinstance/home")));
    }

    @Test
    public void signInGoesToTheSavedRequestUnlessItIsExcluded() {
        ExtendedTargetUrlResolver resolver = new ExtendedTargetUrlResolver();
        // Without a saved request the target is /; a saved /alerts yields its full URL on
        // localhost, and a saved /zkau/upload is excluded.
        assertEquals("/", resolver.determineTargetUrl(null, request("/j_spring_security_check"), null));
        assertEquals("http://localhost/alerts", resolver.determineTargetUrl(
                new SavedRequest(request("/alerts"), new PortResolverImpl()), null, null));
        assertEquals("/", resolver.determineTargetUrl(
                new SavedRequest(request("/zkau/upload"), new PortResolverImpl()), null, null));
    }

    private MockHttpServletRequest request(String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        // The servlet path is the whole URI, so path checks see the full path.
        request.setServletPath(uri);
        request.setSession(new MockHttpSession());
        request.getSession().setAttribute(WebUtil.DBA_VISIBLE, dbaVisible);
        return request;
    }

    /** The redirect the filter answers with, or null when it passes the request on. */
    private static String redirectOf(Filter filter, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        // Asserts that the filter did exactly one thing: redirect or pass the request on, since
        // the mock chain records a request only when it is called.
        assertEquals(response.getRedirectedUrl() == null, chain.getRequest() != null);
        return response.getRedirectedUrl();
    }
}
