/*
 * Forwards requests for product pages whose root context matches no known product to
 * /overview.zul, and lets everything else through. The product list is fetched in init through the
 * REST client and kept in a field. If that fetch failed, the next product-shaped request calls
 * init again. A request is checked only when its servlet path plus path info, with a leading "/~."
 * removed, has three alphanumeric segments and contains no "redirector". Its first segment is then
 * compared with each product's root context, unless the full URL matches a configured exclusion
 * pattern.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.WebConstants;
import com.ixleria.server.web.WebUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * If user navigates to a product that is not installed, forward them to
 * overview.zul
 * 
 */
public class ProductUninstallRedirectFilter implements Filter {

	private FilterConfig filterConfig = null;
	
	/**
	 * For example "/app/east/home.zul" matches, with ".zul" taken by the trailing ".*", while
	 * "/overview.zul" does not.
	 */
	private static final String SAMPLE_PRODUCT_URI_PATTERN = "/[a-zA-Z0-9]+/[a-zA-Z0-9]+/[a-zA-Z0-9]+.*";
	/**
	 * Stays null until a fetch succeeds; once set it is not reloaded.
	 */
	private List<Product> products = null;
	private Logger logger = Logger.getLogger(ProductUninstallRedirectFilter.class);
	
	
	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {

		String requestURL = getRequestURL(request);
		String requestPath = getRequestPathInfo(request);
		String productContext = getProductContext(requestPath);

		if (productContext != null && !(requestPath.contains("redirector"))
				&& requestPath.matches(SAMPLE_PRODUCT_URI_PATTERN)) {
			// init leaves products null when the REST call fails, so each such request retries
			// until one succeeds.
			if (products == null) {
				// not fetched at start: try again
				init(filterConfig);
			}
			if (!isProductInstalled(requestURL, productContext)) {
				// A server-side forward leaves the browser URL unchanged, and the rest of the
				// chain is skipped.
				forwardRequest(request, response, "/overview.zul");
			} else {
				// If the product is installed
				filterChain.doFilter(request, response);
			}
		} else {
			// If this is a valid page but not a product page
			filterChain.doFilter(request, response);
		}
	}
	
	

	private void forwardRequest(ServletRequest request, ServletResponse response, String handler)
			throws ServletException, IOException {
		RequestDispatcher dispatcher = request.getRequestDispatcher(handler);
		dispatcher.forward(request, response);
	}

	private String getRequestURL(ServletRequest request) {
		String url = null;
		// Non-HTTP requests give null.
		if (request instanceof HttpServletRequest) {
			url = ((HttpServletRequest) request).getRequestURL().toString();
		}
		return url;
	}

	private String getRequestPathInfo(ServletRequest request) {
		String pathInfo = null;
		String classpathNotation = "/~.";
		HttpServletRequest servletRequest = (HttpServletRequest) request;
		if (request instanceof HttpServletRequest) {

			pathInfo = servletRequest.getServletPath();
		}

		// For example servlet path "/app" plus path info "/east/home.zul" gives
		// "/app/east/home.zul".
		String reqPath = servletRequest.getPathInfo();
		if (reqPath != null) {
			pathInfo += reqPath;
		}

		// Looking for a module-root-context
		if (pathInfo.startsWith(classpathNotation)) {
			pathInfo = pathInfo.substring(classpathNotation.length());
		}
		return pathInfo;
	}

	private String getProductContext(String pathInfo) {
		String rootContext = null;
		if (pathInfo == null) {
			return rootContext;
		}
		// The search starts at index 1 to skip the leading slash: "/app/east/x" yields "/app", and
		// a single-segment path yields "/".
		int pathIndex = pathInfo.indexOf("/", 1);
		if (pathIndex == -1) {
			return "/";
		}
		rootContext = pathInfo.substring(0, pathIndex);
		return rootContext;
	}

	private boolean isProductInstalled(String requestURL, String productRootContext) {
		// URLs matching an exclusion pattern are treated as installed and never redirected.
		if(WebUtil.isExcludedRedirect(requestURL, WebConstants.REDIRECT_EXCLUSION_REGEXS)){
			return true;
		}
		if (products != null) {
			for (Product product : products) {
				// Root contexts must be equal exactly, including case.
				if (productRootContext.equals(product.getRootContext())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try{
			products = CoreRestClient.getInstance().getProducts();
		}catch(RestException e){
			logger.error("Unable to fetch list of products");
		}
		// Kept so doFilter can call init again after a failed fetch.
		this.filterConfig = filterConfig;
	}
	

}
