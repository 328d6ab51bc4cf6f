/*
 * Proxies GET requests under the "redirector" prefix to a product's own server, copying request
 * headers out and the status, headers and body back. The target comes from the "currentProduct"
 * attribute set by ProductInstanceFilter. Failing that, it comes from the urlPath and rootContext
 * query parameters of the referer or request URL, which are kept only if they match a known
 * product's location and root context. As a last fallback it uses a product id in the second path
 * segment. Requests whose URI and referer both lack "redirector" get no body from this servlet.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.cwf.model.Product;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.Logger;
import org.jfree.util.Log;

public class RedirectorServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private Logger log = Logger.getLogger(RedirectorServlet.class);

	/**
	 * True only when one product has both this location and this root context; a null list yields
	 * false.
	 */
	static boolean isKnownProductTarget(List<Product> products, String location, String context) {
		if (products == null) {
			return false;
		}
		for (Product product : products) {
			if (location.equals(product.getLocation()) && context.equals(product.getRootContext())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String baseUrl = null;
		String rootContext = null;
		String url = "";
		String uri = request.getRequestURI();
		// The referer check lets resources requested by a proxied page go through the proxy as
		// well.
		if (request.getRequestURI().contains("redirector")
				|| (request.getHeader("referer") != null && request.getHeader("referer").contains("redirector"))) {
			log.info("Recieved Redirector GET request to get "+" resources");
			Product currentProduct = (Product) request.getAttribute("currentProduct");

			if (currentProduct == null) {
				URL refererUrl = new URL(request.getHeader("referer") != null ? request.getHeader("referer") : request.getRequestURL().toString());
				try {

					// If a parameter repeats, the last value wins.
					List<NameValuePair> params = URLEncodedUtils.parse(new URI(refererUrl.toString()), "UTF-8");
					for (NameValuePair param : params) {
						if (param.getName().equals("urlPath")) {
							baseUrl = param.getValue();
						}
						if (param.getName().equals("rootContext")) {
							rootContext = param.getValue();
						}
					}

					List<Product> knownProducts = new ProductInstanceFilter().loadProducts();
					if (baseUrl != null && rootContext != null
							&& !isKnownProductTarget(knownProducts, baseUrl, rootContext)) {
						baseUrl = null;
						rootContext = null;
					}

					if ((baseUrl == null || rootContext == null) && knownProducts != null) {
						String path = refererUrl.getPath();
						for (Product product : knownProducts) {
							// "/redirector/42/page" splits to "", "redirector", "42", "page", so
							// index 2 is the id; the last matching product wins.
							if (path.split("/").length > 2 && path.split("/")[2].equals(product.getProductId() + "")) {
								baseUrl = product.getLocation();
								rootContext = product.getRootContext();
								currentProduct = product;
							}

						}
					}

				} catch (URISyntaxException e) {
					Log.error(e.getMessage());
					throw new ServletException(e.getMessage());
				}
			} else {
				baseUrl = currentProduct.getLocation();
				rootContext = currentProduct.getRootContext();

			}
			// The character class matches any run of slashes and the letters of "redirector", so
			// "/redirector/42/index.cwf" matches and is sent to the product's default page.
			if (currentProduct != null && uri.matches("^[/redirector/]+([0-9]+).*cwf$")) {
				url = baseUrl + rootContext + "/" + currentProduct.getDefaultPage();
			} else if (uri.contains("/redirector")) {
				// Removes that leading run plus the digits, so "/redirector/42/css/a.css" becomes
				// "/css/a.css" appended to location and root context.
				url = baseUrl + rootContext + uri.replaceAll("^[\\/redirector\\/]+[0-9]+", "");
			}
			log.info("Proxying URL = "+url);
			HttpGet get = new HttpGet(url);
			Enumeration<String> headers = request.getHeaderNames();
			// Every inbound header with a value is copied unchanged onto the outbound request.
			while (headers != null && headers.hasMoreElements()) {
				String headerName = headers.nextElement();
				String headerValue = request.getHeader(headerName);
				if (headerValue != null) {
					get.addHeader(headerName, headerValue);
				}
			}
			
			HttpResponse httpresponse = null;
			try {
				httpresponse = ExtendedHttpClient.execute(get);
				response.setStatus(httpresponse.getStatusLine().getStatusCode());
				log.info("Response status code = "+ httpresponse.getStatusLine().getStatusCode());

				Header[] responseHeaders = httpresponse.getAllHeaders();
				for (int i = 0; i < responseHeaders.length; i++) {
					String headerName = responseHeaders[i].getName();
					String headerValue = responseHeaders[i].getValue();
					if (headerValue != null
							&& !(headerName.equals("Content-Length") && request.getRequestURI().contains("viewModel.js"))) {
						response.addHeader(headerName, headerValue);
					}
				}
				if (httpresponse.getEntity() != null) {
					InputStream in = httpresponse.getEntity().getContent();
					OutputStream out = response.getOutputStream();
					// Streams the upstream body straight into the servlet response.
					IOUtils.copy(in, out);
					out.flush();
				}
				else {
					log.debug("Response data is empty");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Runs on success and on the rethrown error, releasing the upstream response
				// either way.
				HttpClientUtils.closeQuietly(httpresponse);
			}
		}
	}
}
