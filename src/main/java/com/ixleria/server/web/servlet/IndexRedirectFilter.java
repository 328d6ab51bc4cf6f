/*
 * Replaces the response of every request it sees with a redirect to the server root.
 */
package com.ixleria.server.web.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects every request it receives to the root URL.
 */
public class IndexRedirectFilter implements Filter {
	
	public IndexRedirectFilter(){
		
	}
	@Override
	public void destroy() {
		
	}

	/**
	 * The chain is never called, so no later filter or servlet handles the request.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		((HttpServletResponse)resp).sendRedirect("/");	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}
}
