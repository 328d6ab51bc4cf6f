/*
 * Serves static images and scripts from the class path, and proxies redirector POSTs to a
 * registered product location. A GET whose path starts with "/~" and one character is mapped to a
 * class path entry under "web/". Only png, jpg, js and svg files are served; other GETs fall
 * through to the container's default servlet. A POST is handled when its URI or referer mentions
 * "redirector". Its target base URL and root context come from the referer's query string, and the
 * POST is forwarded through the shared ExtendedHttpClient pool. The upstream status, headers and
 * body are copied back.
 */
package com.ixleria.server.web.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.servlets.DefaultServlet;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.log4j.Logger;
import org.jfree.util.Log;

/**
 * A servlet for serving static assets.
 * 
 */
@SuppressWarnings("deprecation")
public class AssetServlet extends DefaultServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(AssetServlet.class);

    /**
     * Attempts to serve a file from a URI based on the class path of the Servlet.
     * 
     * @param uri the URI for the request
     * @param req the ServletRequest
     * @param resp the ServletResponse
     * @throws IOException if there is an error serving the file
     * @throws ServletException if there is an error serving the file
     */
    private void serveFromClassPath(String uri, HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        // Filtering comes before the lookup, so a class path entry of another type, such as a JSP
        // or class file, is answered with 404 even when it exists.
        if (isURIBlackListed(uri)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        InputStream in = null;
        try {
            in = getClass().getClassLoader().getResourceAsStream(uri);
            if (in == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // Set before the copy begins, since headers cannot change once the body has been
            // written.
            String contentType = guessContentType(uri);
            resp.setContentType(contentType);

            IOUtils.copy(in, resp.getOutputStream());
        } catch (Exception e) {
            // Failures during the copy are only logged; the status already chosen stays in place.
            logger.error(String.format("Unable to serve static file: %s", uri), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String uri = req.getRequestURI();

        // matches needs the whole path to fit, so "/~a/img/logo.png" becomes "web/img/logo.png",
        // but "/~ab/x.png" fails because only one character may follow the tilde.
        if (uri.matches("(/~.)/(.*)")) {
            uri = uri.replaceFirst("(/~.)/(.*)", "web/$2");
            serveFromClassPath(uri, req, resp);
        } else {
            super.doGet(req, resp);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        // Any other POST returns without writing to the response.
        if (request.getRequestURI().contains("redirector")
                || ((request.getHeader("referer") != null) && request.getHeader("referer").contains("redirector"))) {
            String uri = request.getRequestURI();
            logger.info("Recieved Redirector POST request");
            String baseUrl = null;
            String rootContext = null;
            //parse out baseUrl and add to url
            URL refererUrl = new URL(request.getHeader("referer") != null ? request.getHeader("referer") : request.getRequestURL().toString());
            try {
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(refererUrl.toString()), "UTF-8");
                for (NameValuePair param : params) {
                    // If a parameter repeats, the later value overrides the earlier.
                    if (param.getName().equals("urlPath")) {
                        baseUrl = param.getValue();
                    }
                    if (param.getName().equals("rootContext")) {
                        rootContext = param.getValue();
                    }
                }
            } catch (URISyntaxException e) {
                Log.error("URISyntaxException: " + e.getMessage());
                throw new ServletException (e);
            }
            //proxy only to a registered product's location
            if (baseUrl == null || rootContext == null
                    || !RedirectorServlet.isKnownProductTarget(new ProductInstanceFilter().loadProducts(), baseUrl, rootContext)) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // The incoming path is appended unchanged, e.g. base "B" and URI "/redirector/api"
            // give "B/redirector/api".
            String url = baseUrl + uri;
            logger.info("Proxying URL = " + url);

            HttpPost post = new HttpPost(url);
            // The body is streamed without a known length, which is why the original
            // Content-Length is not copied below.
            post.setEntity(new InputStreamEntity(request.getInputStream()));
            //proxy the request headers along with the body
            Enumeration<String> headers = request.getHeaderNames();
            while (headers.hasMoreElements()) {
                String header = headers.nextElement();
                //do not send the Content-Length header when proxying
                if (!header.equalsIgnoreCase("Content-Length")) {
                    Enumeration<String> values  = request.getHeaders(header);
                    while (values.hasMoreElements()) {
                        String value = values.nextElement();
                        // setHeader replaces earlier values, so for a repeated header only its
                        // last value is forwarded.
                        post.setHeader(header, value);
                    }
                }
            }

            HttpResponse httpresponse = null;
            try {
                httpresponse = ExtendedHttpClient.execute(post);
                resp.setStatus(httpresponse.getStatusLine().getStatusCode());
                logger.info("Response status code = " + httpresponse.getStatusLine().getStatusCode());
                // These two headers go in before the upstream ones, which are added with addHeader
                // and do not replace them.
                resp.addHeader("Content-Type", "application/json;charset=UTF-8");
                resp.addHeader("Access-Control-Allow-Origin", "*");
                Header[] responseHeaders = httpresponse.getAllHeaders();
                for (int i = 0; i < responseHeaders.length; i++) {
                    String headerName = responseHeaders[i].getName();
                    String headerValue = responseHeaders[i].getValue();
                    // Upstream headers with a null value are dropped.
                    if (headerValue != null) {
                        resp.addHeader(headerName, headerValue);
                    }

                }
                // A response with no entity, such as one with no body, leaves only status and
                // headers.
                if(httpresponse.getEntity() != null){
                    InputStream in = httpresponse.getEntity().getContent();
                    OutputStream out = resp.getOutputStream();
                    IOUtils.copy(in, out);
                    out.flush();
                } else {
                    logger.debug("Response data is empty");
                }
            } catch (Exception e) {
                Log.error("Unable to execute request: " + url, e);
                throw new ServletException(e);
            } finally {
                // Releases the response so its pooled connection can be reused; this also runs
                // when execution fails.
                HttpClientUtils.closeQuietly(httpresponse);
            }

        } 
    }

    /**
     * Attempts to guess the content type of a static asset based on the file
     * extension.
     * 
     * @param uri the URI of the asset
     */
    private String guessContentType(String uri) {
        // Only the four types allowed by isURIBlackListed reach this method, so the png fallback
        // covers nothing in practice.
        if (uri.matches(".*\\.png")) {
            return "image/png";
        } else if (uri.matches(".*\\.jpg")) {
            return "image/jpeg";
        } else if (uri.matches(".*\\.svg")) {
            return "image/svg+xml";
        } else if (uri.matches(".*\\.js")) {
            return "application/javascript";
        } else {
            return "image/png";
        }
    }

    /**
     * We only want to serve specific file types as static resources, for example
     * not *.jsp.
     * 
     * @param uri the URI of the static asset
     * @return true || false
     */
    private boolean isURIBlackListed(String uri) {
        if (uri == null) {
            return true;
        }

        // The match is case-sensitive and must cover the whole URI: "logo.png" is allowed, while
        // "index.jsp" and "logo.PNG" are rejected.
        if (!uri.matches(".*\\.(png|jpg|js|svg)$")) {
            return true;
        }

        return false;
    }

}
