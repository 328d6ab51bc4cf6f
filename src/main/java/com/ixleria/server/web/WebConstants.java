package com.ixleria.server.web;

/**
 * Constants of the web layer.
 */
public final class WebConstants {

    /** Life of the "ixleria-cwf-session" cookie that remembers the user name: 30 days, in seconds. */
    public static final int COOKIE_MAX_AGE = 30 * 24 * 60 * 60;

    /** Default HTTP timeouts in milliseconds, used when the settings cannot be read. */
    public static final int HTTP_CONNECTION_TIMEOUT = 30000;
    public static final int HTTP_SOCKET_CONNECTION_TIMEOUT = 60000;

    public static final int REDIRECTOR_CONNECTION_TIMEOUT = HTTP_CONNECTION_TIMEOUT;
    public static final int REDIRECTOR_SOCKET_TIMEOUT = HTTP_SOCKET_CONNECTION_TIMEOUT;

    /** Default size of the redirector's connection pool, in total and per route. */
    public static final int REDIRECTOR_THREAD_COUNT = 20;

    /**
     * URLs that are never a target after sign-in and never count as product pages: ZK requests and
     * class-path resources, the sign-in and sign-out URLs, and static files. Each must match the
     * whole URL.
     */
    public static final String[] REDIRECT_EXCLUSION_REGEXS = {
        ".*/zkau(/.*)?",
        ".*/~\\..*",
        ".*/login(\\.zul)?/?(\\?.*)?",
        ".*/j_spring_security_(check|logout).*",
        ".*/j_negotiate_check.*",
        ".*\\.(css|js|png|gif|jpg|jpeg|svg|ico|wpd|wcs)(\\?.*)?"
    };

    private WebConstants() {
    }
}
