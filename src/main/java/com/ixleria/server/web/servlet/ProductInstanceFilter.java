/*
 * Chooses where a request for the site root is redirected and, for other page requests, records
 * which product the request belongs to. doFilter lowercases the request URI. For paths with no
 * dot-extension that are not under /zkau, it loads the products on which the authenticated user
 * holds a role. A request for exactly "/" is redirected to the path from getDefaultPath and goes
 * no further down the chain. Other valid paths with a loaded list get a matching product stored
 * under the "currentProduct" request attribute before the chain continues.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.WebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.security.context.SecurityContextHolder;

public class ProductInstanceFilter implements Filter {
	private Logger logger = Logger.getLogger(ProductInstanceFilter.class);

	private boolean isPathHasExtension(String path) {
		// Matches any path with a non-blank prefix, a dot and at least one more character, so
		// "/css/app.css" matches and "/overview" does not; since ".+" also spans slashes,
		// "/a/b.c/d" counts as having an extension too.
		Pattern pattern = Pattern.compile("([^\\s]+(\\.(?i).+))");
		Matcher matcher = pattern.matcher(path);
		return matcher.matches();
	}

	private boolean isValidPath(String path) {
		return !isPathHasExtension(path) && !path.startsWith("/zkau");
	}

	public String getDefaultPath(List<Product> products, Boolean dbaVisible) {

		String path = "";

		if (products != null && products.size() > 0) {
			Product firstProduct = products.get(0);
			// The dashboard wins only with two or more products and dbaVisible TRUE; a single
			// product always goes straight to that product's page.
			boolean isDashboardVisible = (products.size() == 1 || dbaVisible == null
					|| dbaVisible == false ? false : true);
			String productPath = null;
			if (firstProduct.getIsredirectable()) {
				productPath = "/render?id=" + firstProduct.getProductId();
			} else {
				// For example, root context "/app", instance "east" and default page "home.zul"
				// give "/app/east/home.zul".
				productPath = firstProduct.getRootContext() + "/" + firstProduct.getInstanceName() + "/"
						+ firstProduct.getDefaultPage();
			}
			path = isDashboardVisible ? "/overview" : productPath;

			return path;

		} else {
			// With no products, users flagged dbaVisible still reach the dashboard and everyone
			// else is sent to the logout URL.
			return ((dbaVisible != null && dbaVisible.booleanValue()) ? "/overview"
					: "/j_spring_security_logout");
		}

	}

	public void handleDefaultSecurityURI(ServletResponse res, List<Product> products, Boolean dbaVisible) throws IOException {
		HttpServletResponse httpResponse = (HttpServletResponse) res;
		String pathToRedirect = getDefaultPath(products, dbaVisible);
		httpResponse.sendRedirect(pathToRedirect);
	}

	public void addCurrentProductInRequest(String path, List<Product> products, ServletRequest req) {
		// find matching instance rootContext
		for (Product product : products)
		{
			String productPath = String.format("%s/%s", product.getRootContext(), product.getInstanceName());
			// The path was lowercased in doFilter, so the product prefix is lowercased to compare;
			// for "/redirector/42/x" the split gives "", "redirector", "42", "x", so index 2 is
			// the product id. A later matching product overwrites an earlier one.
			if (path.startsWith(productPath.toLowerCase())||(path.contains("redirector")&&path.split("/").length > 2&&path.split("/")[2].equals(product.getProductId()+""))) { 
				req.setAttribute("currentProduct", product);
			}
			else if(path.startsWith("/render")){
				HttpServletRequest httpRequest = (HttpServletRequest) req;

				String idString = httpRequest.getParameter("id");
				if(product.getProductId() == NumberUtils.toInt(idString, 0)){
					req.setAttribute("currentProduct", product);
				}
			}
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		String path = httpRequest.getRequestURI().toLowerCase();
		List<Product> products = null;

		if (isValidPath(path) || path.matches("/")){
			products = loadProductsForCurrentUser();
		}
		
		if (path.matches("/")) {
			// The session attribute is passed as is, so an absent value arrives as null and counts
			// as not visible.
			handleDefaultSecurityURI(res, products, (Boolean) httpRequest.getSession().getAttribute(WebUtil.DBA_VISIBLE));
			return;
		}
		// products is null when the REST call failed, and then no product is attached.
		if (isValidPath(path) && products != null) {
			addCurrentProductInRequest(path, products, req);
		}
		

		chain.doFilter(req, res);

	}

	private List<Product> loadProductsForCurrentUser() {

		List<Product> productsForCurrentUser = new ArrayList<Product>();
		User user = null;

		try {
			// Any failure here, such as no authentication or a principal that is not a User, is
			// only logged; user stays null and an empty list is returned.
			user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		} catch (Exception e) {
			logger.info("Error getting the user " + e.getMessage());
		}

		if (user != null) {
			List<Product> allProducts = loadProducts();
			// Returning null rather than an empty list tells doFilter the product list could not
			// be loaded.
			if (allProducts == null) {
				return null;
			}
			for (Product product : allProducts) {
				// Core admins and guests receive every product; other users need an admin, guest
				// or user role on that product's name and instance name.
				if (user.isCoreAdmin() || user.isCoreGuest() || user.isProductAdmin(product.getName(), product.getInstanceName())
						|| user.isProductGuest(product.getName(), product.getInstanceName())
						|| user.isProductUser(product.getName(), product.getInstanceName())) {
					productsForCurrentUser.add(product);
				}
			}
		}

		return productsForCurrentUser;

	}
	public List<Product> loadProducts() {
		try {
			logger.info("Loading Product List for Setting Current Product from InstanceFilter.");
			// The REST client is called on every invocation; RedirectorServlet uses this method as
			// well.
			return CoreRestClient.getInstance().getProducts();
		} catch (RestException e) {
			logger.error("ERROR in loading products");
		}
		return null;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void init(FilterConfig fc) throws ServletException {
	}
}
