package coreservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the products' web applications, which the dashboard shows through its redirector.
 * A product's location "/apps" is this server (see Routes.product), so each product answers at
 * /apps + its rootContext: any page name gives a page, logo.svg the page's picture, and a POST is
 * echoed back; e.g. /apps/monitor/home.
 */
class ProductApps {

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/apps".length());
        String context = path.replaceFirst("^(/[^/]*).*", "$1");
        int status = 200;
        String type = "text/html; charset=UTF-8";
        String body;
        if (exchange.getRequestMethod().equals("POST")) {
            type = "text/plain; charset=UTF-8";
            body = "Received by " + context + ": "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } else if (path.endsWith("/logo.svg")) {
            type = "image/svg+xml";
            body = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\">"
                    + "<circle cx=\"32\" cy=\"32\" r=\"30\" fill=\"#2a7ab0\"/></svg>";
        } else if (path.matches(".*/[^/]*\\.[^/]*")) {
            status = 404;
            body = "Not found";
        } else {
            body = "<!DOCTYPE html><html><head><title>" + context + "</title></head><body>"
                    + "<h1>Product " + context + "</h1><img src=\"logo.svg\" alt=\"logo\">"
                    + "<p>Page " + path + " of the product web application</p>"
                    + "<button onclick=\"fetch('" + context + "/echo', {method: 'POST', body: 'hello'})"
                    + ".then(r => r.text()).then(t => document.getElementById('answer').textContent = t)\">Send</button>"
                    + "<p id=\"answer\"></p></body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("X-Product", context);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
