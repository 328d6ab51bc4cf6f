package com.ixleria.server.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.Filter;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.ui.savedrequest.SavedRequest;
import org.springframework.security.util.PortResolverImpl;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.WebUtil;

/**
 * The branches of the filters that decide where a request goes.
 */
public class FiltersTest extends CoreServicesTestBase {

    @After
    public void forgetDashboardVisibility() {
        WebUtil.dbaVisible = null;
    }

    @Test
    public void defaultPathFollowsDashboardVisibilityAndTheFirstProduct() throws Exception {
        ProductInstanceFilter filter = new ProductInstanceFilter();
        signInAsAdmin();
        List<Product> products = new ArrayList<Product>(client.getProducts());
        WebUtil.dbaVisible = true;
        assertEquals("/overview", filter.getDefaultPath(products));

        WebUtil.dbaVisible = false;
        assertEquals("/dashboard/firstinstance/overview", filter.getDefaultPath(products));
        Collections.swap(products, 0, 1);
        assertEquals("/render?id=2", filter.getDefaultPath(products));
        WebUtil.dbaVisible = true;
        assertEquals("/render?id=2", filter.getDefaultPath(products.subList(0, 1)));

        assertEquals("/overview", filter.getDefaultPath(Collections.<Product>emptyList()));
        WebUtil.dbaVisible = false;
        assertEquals("/j_spring_security_logout", filter.getDefaultPath(null));
    }

    @Test
    public void accessControlSignsOutADisabledUserAndSendsAForbiddenSectionHome() throws Exception {
        User user = signIn("jdoe", "jdoe123");
        WebUtil.dbaVisible = false;
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/monitor/prod2/home")));
        assertNull(redirectOf(new AccessControlFilter(), request("/monitor/firstinstance/home")));
        assertEquals("/", redirectOf(new AccessControlFilter(), request("/overview")));
        WebUtil.dbaVisible = true;
        assertNull(redirectOf(new AccessControlFilter(), request("/overview")));

        user.setEnabled(false);
        assertEquals("/j_spring_security_logout", redirectOf(new AccessControlFilter(), request("/overview")));
        assertNull(redirectOf(new AccessControlFilter(), request("/zkau/web/zul.js")));

        signInAsAdmin();
        WebUtil.dbaVisible = false;
        assertNull(redirectOf(new AccessControlFilter(), request("/monitor/prod2/home")));
    }

    @Test
    public void loginRedirectGoesToTheSavedUrlUnlessItIsExcluded() throws Exception {
        User user = signIn("jdoe", "jdoe123");
        for (String[] saved : Arrays.asList(new String[] { "/alerts", "/alerts" },
                new String[] { "/zkau/upload", "/" }, new String[] { " ", "/" })) {
            MockHttpServletRequest request = request("/overview");
            request.getSession().setAttribute(LoginRedirectFilter.LAST_URL_REDIRECT_KEY, saved[0]);
            assertEquals(saved[1], redirectOf(new LoginRedirectFilter(), request));
            assertNull(request.getSession().getAttribute(LoginRedirectFilter.LAST_URL_REDIRECT_KEY));
            int timeout = request.getSession().getMaxInactiveInterval();
            assertTrue(timeout > 0 && timeout <= (user.getExpiryTime().getTime() - System.currentTimeMillis()) / 1000 + 1);
        }
        assertNull(redirectOf(new LoginRedirectFilter(), request("/overview")));
        assertNotNull(WebUtil.dbaVisible);
    }

    @Test
    public void signInGoesToTheSavedRequestUnlessItIsExcluded() {
        ExtendedTargetUrlResolver resolver = new ExtendedTargetUrlResolver();
        assertEquals("/", resolver.determineTargetUrl(null, request("/j_spring_security_check"), null));
        assertEquals("http://localhost/alerts", resolver.determineTargetUrl(
                new SavedRequest(request("/alerts"), new PortResolverImpl()), null, null));
        assertEquals("/", resolver.determineTargetUrl(
                new SavedRequest(request("/zkau/upload"), new PortResolverImpl()), null, null));
    }

    private static MockHttpServletRequest request(String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setServletPath(uri);
        request.setSession(new MockHttpSession());
        return request;
    }

    /** The redirect the filter answers with, or null when it passes the request on. */
    private static String redirectOf(Filter filter, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        assertEquals(response.getRedirectedUrl() == null, chain.getRequest() != null);
        return response.getRedirectedUrl();
    }
}
