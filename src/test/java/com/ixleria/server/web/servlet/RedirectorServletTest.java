package com.ixleria.server.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ixleria.common.rest.CoreServicesTestBase;

import coreservice.CoreServices;

/**
 * The redirector's referer handling when the request brings no current product (a product page's
 * asset): the referer's target is used only if it is a known product's, else the product named by
 * the referer's path, else nothing is fetched.
 */
public class RedirectorServletTest extends CoreServicesTestBase {

    @Test
    public void assetIsFetchedFromTheRefererProductOnlyWhenItIsKnown() throws Exception {
        String apps = "http://127.0.0.1:" + CoreServices.getPort() + "/apps";
        MockHttpServletResponse response = get("/redirector/2/cwf?urlPath=" + apps + "&rootContext=/monitor");
        assertEquals("/monitor", response.getHeader("X-Product"));
        assertTrue(response.getContentAsString().startsWith("<svg"));

        // an unknown target in the referer gives way to the product of the referer's path
        response = get("/redirector/4/cwf?urlPath=" + apps + "&rootContext=/secret");
        assertEquals("/monitor", response.getHeader("X-Product"));

        try {
            get("/redirector/99/cwf?urlPath=" + apps + "&rootContext=/secret");
            fail("an unknown product is fetched");
        } catch (IllegalStateException expected) {
            // no product: no target host to fetch from
        }
    }

    private static MockHttpServletResponse get(String referer) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/redirector/2/logo.svg");
        request.addHeader("referer", "http://localhost:8080" + referer);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new RedirectorServlet().doGet(request, response);
        return response;
    }
}
