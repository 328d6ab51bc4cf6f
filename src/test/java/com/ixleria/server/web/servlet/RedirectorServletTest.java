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
 * the referer's path, else nothing is fetched. The asset servlet posts only to a known product's
 * target and serves only pictures and scripts from the class path.
 */
public class RedirectorServletTest extends CoreServicesTestBase {

    @Test
    public void assetIsFetchedFromTheRefererProductOnlyWhenItIsKnown() throws Exception {
        // This is the target registered for product 2.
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

        // the product's own page, its product named by the referer's path
        response = get("/redirector/2/cwf", "/redirector/2/cwf");
        assertTrue(response.getContentAsString().contains("Page /monitor/home "));
    }

    @Test
    public void assetServletPostsOnlyToKnownProductsAndServesOnlyAssets() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/monitor/echo");
        // The referer's target /secret is unknown, so the post is answered with 404 and not
        // forwarded.
        request.addHeader("referer", "http://localhost:8080/redirector/2/cwf?urlPath=http://127.0.0.1:"
                + CoreServices.getPort() + "/apps&rootContext=/secret");
        request.setContent("hello".getBytes());
        MockHttpServletResponse response = new MockHttpServletResponse();
        new AssetServlet().doPost(request, response);
        assertEquals(404, response.getStatus());

        response = new MockHttpServletResponse();
        // An XML file under the class path is neither a picture nor a script, so it gets 404.
        new AssetServlet().doGet(new MockHttpServletRequest("GET", "/~./zk/wordwrap.xml"), response);
        assertEquals(404, response.getStatus());
    }

    private static MockHttpServletResponse get(String referer) throws Exception {
        // logo.svg is the asset fetched through product 2.
        return get("/redirector/2/logo.svg", referer);
    }

    private static MockHttpServletResponse get(String uri, String referer) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.addHeader("referer", "http://localhost:8080" + referer);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new RedirectorServlet().doGet(request, response);
        return response;
    }
}
