package com.ixleria.server.web.session;

import com.ixleria.core.user.User;

import java.util.Locale;

import org.springframework.security.Authentication;
import org.springframework.security.context.HttpSessionContextIntegrationFilter;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;
import org.zkoss.util.Locales;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

/**
 * Access to the signed-in user and the session's settings.
 */
public final class SessionUtil {

    private SessionUtil() {
    }

    /**
     * The signed-in user, the Spring Security principal, or null when nobody is signed in. ZK event
     * threads carry no security context of their own, so there the context is read from the HTTP
     * session where Spring Security keeps it.
     */
    public static User getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            Session session = Sessions.getCurrent();
            if (session != null) {
                Object context = session.getAttribute(
                        HttpSessionContextIntegrationFilter.SPRING_SECURITY_CONTEXT_KEY);
                if (context instanceof SecurityContext) {
                    authentication = ((SecurityContext) context).getAuthentication();
                }
            }
        }
        if (authentication != null && authentication.getPrincipal() instanceof User) {
            return (User) authentication.getPrincipal();
        }
        return null;
    }

    public static String getCurrentUsername() {
        User user = getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * The locale of the current request: the session's preferred locale when one is set, else the
     * browser's or the server's.
     */
    public static Locale getSelectedLocale() {
        return Locales.getCurrent();
    }
}
