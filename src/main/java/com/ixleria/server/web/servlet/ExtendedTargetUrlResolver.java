package com.ixleria.server.web.servlet;

import com.ixleria.server.web.WebConstants;
import com.ixleria.server.web.WebUtil;

import javax.servlet.http.HttpServletRequest;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.springframework.security.Authentication;
import org.springframework.security.ui.TargetUrlResolver;
import org.springframework.security.ui.savedrequest.SavedRequest;

/**
 * The target URL resolver to resolve the target URL after login.
 * 
 * 
 */
public class ExtendedTargetUrlResolver implements TargetUrlResolver {

	protected static final Logger logger = LoggerFactory
			.getLogger(ExtendedTargetUrlResolver.class);

	/**
	 * Returns the saved request URL unless it is missing or excluded from
	 * redirects, in which case the root URL is returned.
	 */
	public String determineTargetUrl(SavedRequest savedRequest,
			HttpServletRequest httpServletRequest, Authentication authentication) {

		// The root URL is the default when nothing usable was saved.
		String url = "/";

		// A saved URL that matches an exclusion pattern is never used as a target.
		if (savedRequest != null && savedRequest.getFullRequestUrl() != null
				&& !WebUtil.isExcludedRedirect(savedRequest.getFullRequestUrl(), WebConstants.REDIRECT_EXCLUSION_REGEXS)) {
			url = savedRequest.getFullRequestUrl();
		}
		return url;
	}
}
