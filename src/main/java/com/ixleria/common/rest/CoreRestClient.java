package com.ixleria.common.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.core.CoreConfiguration;
import com.ixleria.core.alerts.AlertsFilterRequest;
import com.ixleria.core.alerts.MetricAlerts;
import com.ixleria.core.alerts.ProductFilter;
import com.ixleria.core.alerts.TagFilter;
import com.ixleria.core.instances.DetailsViewInstance;
import com.ixleria.core.tags.RenameTag;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.TagOptions;
import com.ixleria.core.tags.TagResource;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.core.user.UserAlreadyExistException;
import com.ixleria.core.user.UserDoesNotExistException;
import com.ixleria.core.user.UserHasNoActiveDirectoryAccess;
import com.ixleria.core.user.UserPermission;
import com.ixleria.cwf.model.AddProduct;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.CreateTag;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.InstanceAlreadyExistsException;
import com.ixleria.cwf.model.InstanceSearchRequest;
import com.ixleria.cwf.model.LicenseDetail;
import com.ixleria.cwf.model.LocalProduct;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.RestCoreInstance;
import com.ixleria.cwf.model.Role;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.TagDatabase;
import com.ixleria.cwf.model.UpdateProduct;
import com.ixleria.cwf.model.UpdateUser;
import com.ixleria.cwf.model.UpdateWidget;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.server.web.session.SessionUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.security.BadCredentialsException;

/**
 * The dashboard's client of the Core Services REST server, at the address that CoreConfiguration
 * reads. Each call carries the signed-in user's token (X-Auth-Token) and reads the JSON answer into
 * the models; a failure becomes a RestException whose message is a label key.
 */
public class CoreRestClient {

    public static final String TOKEN_HEADER = "X-Auth-Token";

    private static final Logger log = Logger.getLogger(CoreRestClient.class);
    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static CoreRestClient instance;

    /**
     * Fields in the answers that the models lack are ignored, so extra server fields do not break
     * reading.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Volatile because call reads these without the lock while refreshServiceBaseUrl replaces
     * them.
     */
    private volatile CloseableHttpClient httpClient;
    private volatile String serviceUrl;
    /**
     * Fingerprint of the address and timeouts last applied; read and written only under the lock.
     */
    private String clientSettings;

    private CoreRestClient() {
        try {
            // If this fails, serviceUrl stays null and every call fails with
            // core-services-settings-unreadable until a refresh succeeds.
            refreshServiceBaseUrl();
        } catch (IOException e) {
            log.error("Unable to read the Core Services settings", e);
        }
    }

    public static synchronized CoreRestClient getInstance() {
        if (instance == null) {
            instance = new CoreRestClient();
        }
        return instance;
    }

    /** Reads the Core Services address and timeouts from the settings again; a change takes a new connection pool. */
    public synchronized void refreshServiceBaseUrl() throws IOException {
        String url = CoreConfiguration.getServiceUrl();
        url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        String settings = url + " " + CoreConfiguration.getServiceConnectionTimeout() + " "
                + CoreConfiguration.getServiceSocketTimeout();
        // Unchanged settings keep the current pool and the requests already running on it.
        if (settings.equals(clientSettings)) {
            return;
        }
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(CoreConfiguration.getServiceConnectionTimeout())
                .setSocketTimeout(CoreConfiguration.getServiceSocketTimeout()).build();
        CloseableHttpClient old = httpClient;
        // Pool of at most 50 connections in all and 20 per host.
        httpClient = HttpClients.custom().setDefaultRequestConfig(config).setMaxConnTotal(50).setMaxConnPerRoute(20).build();
        serviceUrl = url;
        clientSettings = settings;
        // The new client and address are set before the old pool closes, so calls made afterwards
        // never use the closed client.
        if (old != null) {
            old.close();
        }
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    /** An HTTP answer: its status, body, and the message the service put in the body. */
    private static class Answer {
        /**
         * body is "" when the answer has none; message is set only when the body is a JSON object
         * with a "message" field.
         */
        int status;
        String body;
        String message;
    }

    // ---- sign-in, status, generic reads

    /**
     * Signs in with a name (DOMAIN\name or name) and password; the user comes back with its
     * permissions, token and expiry time. A wrong name or password is an UnauthorizedException.
     */
    public User signIn(String account, String password) throws RestException, UnauthorizedException {
        Map<String, String> credentials = new HashMap<String, String>();
        credentials.put("account", account);
        credentials.put("password", password);
        return signIn("/auth/signin", credentials);
    }

    /** Signs in an account that Windows has authenticated (the negotiate sign-in): no password. */
    public User signInWindowsAccount(String account) throws RestException, UnauthorizedException {
        return signIn("/auth/windows", Collections.singletonMap("account", account));
    }

    private User signIn(String path, Map<String, String> credentials) throws RestException, UnauthorizedException {
        Answer answer = call("POST", path, credentials);
        // Checked before read, which would otherwise turn 401 into the generic not-authorized
        // error.
        if (answer.status == 401) {
            throw new UnauthorizedException("Errors.invalid-credentials");
        }
        if (answer.status == 403) {
            throw new RestException("Errors.user-disabled");
        }
        return read(answer, new TypeReference<User>() {});
    }

    public ServiceStatusResponse getServiceStatus() throws RestException {
        return read(call("GET", "/status", null), new TypeReference<ServiceStatusResponse>() {});
    }

    /**
     * Reads a path of the Core Services, or a full URL such as a product's restUrl plus a widget's
     * data URI. Any HTTP answer comes back with its status; the result is null unless it is 2xx.
     */
    public <T> RestResponse<T> get(String path, TypeReference<T> type) throws RestException {
        // Goes through response, so HTTP failures do not throw here; only a missing setting, a
        // transport failure or an unreadable 2xx body does.
        return response(call("GET", path, null), type);
    }

    // ---- products

    /** The registered products, the dashboard first; readable before sign-in. */
    public List<Product> getProducts() throws RestException {
        return read(call("GET", "/products", null), new TypeReference<List<Product>>() {});
    }

    /** The registered products in the signed-in user's tab order, the dashboard first. */
    public List<Product> getAllProducts() throws RestException {
        return read(call("GET", "/products/all", null), new TypeReference<List<Product>>() {});
    }

    public List<Product> getProductInstances(String name, String version, String instanceName) throws RestException {
        // Each parameter is URL-encoded, and null is sent as an empty value.
        return read(call("GET", "/products/instances?name=" + encode(name) + "&version=" + encode(version)
                + "&instance=" + encode(instanceName), null), new TypeReference<List<Product>>() {});
    }

    /** Products installed on this machine that are not registered yet. */
    public List<LocalProduct> getLocalProducts() throws RestException {
        return read(call("GET", "/products/local", null), new TypeReference<List<LocalProduct>>() {});
    }

    /** 404: no such local product; 401: wrong administrator or password; 400: already registered. */
    public RestResponse<AddProduct> registerProduct(AddProduct product) throws RestException {
        return response(call("POST", "/products", product), new TypeReference<AddProduct>() {});
    }

    /** A wrong connection password is a BadCredentialsException. */
    public RestResponse<Product> updateSpecificProduct(int productId, UpdateProduct product)
            throws RestException, InstanceAlreadyExistsException {
        Answer answer = call("PUT", "/products/" + productId, product);
        // 403 and 409 are checked before read, which would otherwise turn them into plain
        // RestExceptions.
        if (answer.status == 403) {
            throw new BadCredentialsException("Labels.invalid-credentials");
        }
        if (answer.status == 409) {
            throw new InstanceAlreadyExistsException("Labels.product-instance-exists");
        }
        // read throws on every other status of 400 or more, so this response only carries a status
        // below 400.
        return new RestResponse<Product>(answer.status, read(answer, new TypeReference<Product>() {}), answer.message);
    }

    public void unRegisterSpecifiedProduct(int productId) throws RestException {
        // A null type only checks the status; any body is ignored.
        read(call("DELETE", "/products/" + productId, null), null);
    }

    /**
     * Moves the product to the host and port, which the Core Services then reach it at. The answer's message names a failure:
     * InvalidProductId, ProductNotFound, UnableToMigrate, DashboardUnreachable.
     */
    public RestResponse<Void> migrateCurrentProduct(String host, Integer port, String user, String password, int productId)
            throws RestException {
        Map<String, Object> target = new HashMap<String, Object>();
        target.put("host", host);
        target.put("port", port);
        target.put("user", user);
        target.put("password", password);
        Answer answer = call("POST", "/products/" + productId + "/migrate", target);
        // Never throws for an HTTP status; the caller must check the status and message.
        return new RestResponse<Void>(answer.status, null, answer.message);
    }

    /** The products that have alerts. */
    public List<ProductFilter> getProductFilters() throws RestException {
        return read(call("GET", "/products/filters", null), new TypeReference<List<ProductFilter>>() {});
    }

    /** The alerts of the signed-in user's products that match the filter, grouped by metric; a null filter matches all. */
    public List<MetricAlerts> getFilteredAlerts(AlertsFilterRequest request) throws RestException {
        return read(call("POST", "/alerts/search", request), new TypeReference<List<MetricAlerts>>() {});
    }

    // ---- instances

    /** The monitored instances; deleted ones only when asked. */
    public List<CoreInstance> getCoreInstances(boolean includeDeleted) throws RestException {
        return read(call("GET", includeDeleted ? "/instances?includeDeleted=true" : "/instances", null),
                new TypeReference<List<CoreInstance>>() {});
    }

    public List<CoreInstance> getFilteredInstances(InstanceSearchRequest request) throws RestException {
        return read(call("POST", "/instances/search", request), new TypeReference<List<CoreInstance>>() {});
    }

    public List<RestCoreInstance> getInstances() throws RestException {
        return read(call("GET", "/instances", null), new TypeReference<List<RestCoreInstance>>() {});
    }

    /** The instances that the signed-in user's products monitor (every instance for an administrator). */
    public List<RestCoreInstance> getInstancesForCurrentUser() throws RestException {
        return read(call("GET", "/instances/user", null), new TypeReference<List<RestCoreInstance>>() {});
    }

    public List<RestCoreInstance> getInstacesHavingdatabases() throws RestException {
        return read(call("GET", "/instances/user?withDatabases=true", null), new TypeReference<List<RestCoreInstance>>() {});
    }

    public List<TagDatabase> getInstanceDatabses(int instanceId) throws RestException {
        return read(call("GET", "/instances/" + instanceId + "/databases", null), new TypeReference<List<TagDatabase>>() {});
    }

    public List<TagDatabase> getDatabases() throws RestException {
        return read(call("GET", "/databases", null), new TypeReference<List<TagDatabase>>() {});
    }

    public List<DetailsViewInstance> getInstancesAllowedForCurrentUser() throws RestException {
        return read(call("GET", "/instances/allowed", null), new TypeReference<List<DetailsViewInstance>>() {});
    }

    /** Null when there is no such instance or the signed-in user may not see it. */
    public DetailsViewInstance getInstanceAllowedForCurrentUserByName(String name) throws RestException {
        Answer answer = call("GET", "/instances/allowed?name=" + encode(name), null);
        // 404 means "not found" and gives null; any other failure still throws.
        return answer.status == 404 ? null : read(answer, new TypeReference<DetailsViewInstance>() {});
    }

    /** Stores the status of each product on the instance as the instance carries it. */
    public void updateProductStatus(int instanceId, CoreInstance instance) throws RestException {
        read(call("PUT", "/instances/" + instanceId + "/products", instance), null);
    }

    public void deleteInstance(int instanceId) throws RestException {
        read(call("DELETE", "/instances/" + instanceId, null), null);
    }

    // ---- tags

    public List<Tag> getAllTags() throws RestException {
        return read(call("GET", "/tags", null), new TypeReference<List<Tag>>() {});
    }

    public List<Tag> getFilteredTags(TagOptions options) throws RestException {
        return read(call("POST", "/tags/search", options), new TypeReference<List<Tag>>() {});
    }

    public List<Tag> addTags(List<CreateTag> tags) throws RestException {
        return read(call("POST", "/tags", tags), new TypeReference<List<Tag>>() {});
    }

    public void renameTag(List<RenameTag> tags) throws RestException {
        read(call("PUT", "/tags/names", tags), null);
    }

    public void deleteTags(List<Tag> tags) throws RestException {
        read(call("POST", "/tags/delete", tags), null);
    }

    public List<RestCoreInstance> getTaggedInstances(int tagId) throws RestException {
        return read(call("GET", "/tags/" + tagId + "/instances", null), new TypeReference<List<RestCoreInstance>>() {});
    }

    public List<TagDatabase> getTaggedDatabases(int tagId) throws RestException {
        return read(call("GET", "/tags/" + tagId + "/databases", null), new TypeReference<List<TagDatabase>>() {});
    }

    public void addResourcesToTag(TagResource resource) throws RestException {
        read(call("POST", "/tags/resources", resource), null);
    }

    public void deleteInstanceAssociatedWithTag(TagResource resource) throws RestException {
        read(call("POST", "/tags/resources/delete", resource), null);
    }

    /**
     * Imports product-local tags as global ones: under newTagName when set, merged into the global
     * tag of the same name, or as a new global tag. A refusal comes back as status 401.
     */
    public RestResponse<List<Tag>> importTags(List<Tag> tags) throws RestException {
        return response(call("POST", "/tags/import", tags), new TypeReference<List<Tag>>() {});
    }

    /** The tags of instances that have alerts. */
    public List<TagFilter> getTagFilters() throws RestException {
        return read(call("GET", "/tags/filters", null), new TypeReference<List<TagFilter>>() {});
    }

    // ---- users

    public List<UserPermission> getUsers() throws RestException {
        return read(call("GET", "/users", null), new TypeReference<List<UserPermission>>() {});
    }

    public List<User> getUsersWithPermission() throws RestException {
        return read(call("GET", "/users", null), new TypeReference<List<User>>() {});
    }

    public List<Role> getRoles() throws RestException {
        return read(call("GET", "/roles", null), new TypeReference<List<Role>>() {});
    }

    /** Registers a directory account; the answer carries the new user's id. */
    public CreateUser createUser(CreateUser user) throws RestException, UserAlreadyExistException,
            UserDoesNotExistException, UserHasNoActiveDirectoryAccess {
        Answer answer = call("POST", "/users", user);
        // Checked in the order 409, 404, 403. Any other failure falls through to read's generic
        // RestException.
        if (answer.status == 409) {
            throw new UserAlreadyExistException("Messages.duplicate-user");
        }
        if (answer.status == 404) {
            throw new UserDoesNotExistException("Messages.not-a-vaid-domain-user");
        }
        if (answer.status == 403) {
            throw new UserHasNoActiveDirectoryAccess("Messages.user-no-active-directory-access");
        }
        return read(answer, new TypeReference<CreateUser>() {});
    }

    public void updateUser(int userId, UpdateUser user) throws RestException, UnauthorizedException, UserDoesNotExistException {
        Answer answer = call("PUT", "/users/" + userId, user);
        if (answer.status == 404) {
            throw new UserDoesNotExistException("Messages.not-a-vaid-domain-user");
        }
        // unauthorized turns 401 into UnauthorizedException before read would turn it into a
        // RestException.
        read(unauthorized(answer), null);
    }

    public void deleteUser(int userId) throws RestException, UnauthorizedException {
        read(unauthorized(call("DELETE", "/users/" + userId, null)), null);
    }

    public void assignPermission(Permission permission) throws RestException, UnauthorizedException {
        read(unauthorized(call("POST", "/permissions", permission)), null);
    }

    public List<LicenseDetail> getLicense() throws RestException {
        return read(call("GET", "/licenses", null), new TypeReference<List<LicenseDetail>>() {});
    }

    // ---- dashboard views and settings

    public DashboardView getViewConfig(int viewId) throws RestException {
        return read(call("GET", "/views/" + viewId, null), new TypeReference<DashboardView>() {});
    }

    public void updateViewConfig(int viewId, List<ViewColumn> columns) throws RestException {
        read(call("PUT", "/views/" + viewId + "/columns", columns), null);
    }

    /** Puts the view's columns and widgets back to their defaults and returns the view. */
    public DashboardView resetViewConfig(int viewId) throws RestException {
        return read(call("POST", "/views/" + viewId + "/reset", null), new TypeReference<DashboardView>() {});
    }

    /** Every widget, or with a view id those not placed in that view. */
    public List<WidgetConfig> getWidgets(Integer viewId) throws RestException {
        return read(call("GET", viewId == null ? "/widgets" : "/widgets?viewId=" + viewId, null),
                new TypeReference<List<WidgetConfig>>() {});
    }

    public void updateWidgetSettings(int columnId, int widgetId, UpdateWidget widget) throws RestException {
        read(call("PUT", "/columns/" + columnId + "/widgets/" + widgetId, widget), null);
    }

    /** 0: the dashboard shows to all users, 1: to none, 2: to users with permissions on two or more products. */
    public int getDashboardVisibility() throws RestException {
        return read(call("GET", "/settings/dashboardVisibility", null), new TypeReference<Integer>() {});
    }

    public void updateDashboardVisibility(int visibility) throws RestException {
        read(call("PUT", "/settings/dashboardVisibility", visibility), null);
    }

    /** The signed-in user's tab order: keys are positions from 2, values product ids. */
    public void updateTabOrder(List<Setting> tabOrder) throws RestException {
        read(call("PUT", "/settings/tabOrder", tabOrder), null);
    }

    public void resetTabOrder() throws RestException {
        read(call("DELETE", "/settings/tabOrder", null), null);
    }

    /** The signed-in user's own settings of a widget. */
    public Map<String, String> getUserWidgetSettings(int widgetId) throws RestException {
        return read(call("GET", "/settings/widgets/" + widgetId, null), new TypeReference<Map<String, String>>() {});
    }

    public void updateUserWidgetSettings(int widgetId, Map<String, String> settings) throws RestException {
        read(call("PUT", "/settings/widgets/" + widgetId, settings), null);
    }

    // ---- transport

    private Answer call(String method, String path, Object body) throws RestException {
        // Null when the settings were never read successfully.
        if (serviceUrl == null) {
            throw new RestException("Errors.core-services-settings-unreadable");
        }
        // Absolute URLs, such as a product's restUrl plus a data URI, are used unchanged; anything
        // else is appended to serviceUrl.
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : serviceUrl + path;
        // An entity-enclosing request whose method name is the argument, so GET, DELETE or POST
        // can all carry a JSON body.
        HttpRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        request.setURI(URI.create(url));
        request.setHeader("Accept", "application/json");
        String token = currentToken();
        // Before sign-in there is no user and no token, so signIn and getProducts go without the
        // header.
        if (token != null) {
            request.setHeader(TOKEN_HEADER, token);
        }
        try {
            // A null body sends no entity at all; anything else is sent as Jackson's JSON of the
            // object.
            if (body != null) {
                ((HttpEntityEnclosingRequestBase) request).setEntity(
                        new ByteArrayEntity(mapper.writeValueAsBytes(body), ContentType.APPLICATION_JSON));
            }
            // Closing the response returns its connection to the pool.
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                Answer answer = new Answer();
                answer.status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                answer.body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
                // Only a body that starts with "{" is searched for "message"; arrays and plain
                // text leave it null.
                if (answer.body.startsWith("{")) {
                    JsonNode message = mapper.readTree(answer.body).get("message");
                    answer.message = message == null ? null : message.asText();
                }
                // Failures are logged only at debug here; read and response decide whether they
                // become exceptions.
                if (answer.status >= 400) {
                    log.debug(method + " " + url + " answered " + answer.status + " " + answer.message);
                }
                return answer;
            }
        } catch (IOException e) {
            log.error(method + " " + url + " failed", e);
            // Covers connection failures, timeouts and reading the answer; the message is the key
            // shown to the user.
            throw new RestException("Errors.core-services-unreachable", e);
        }
    }

    /** The token of the signed-in user, if there is one (in ZK's event threads too). */
    private static String currentToken() {
        // Depends on SessionUtil finding the user from whichever thread makes the call.
        User user = SessionUtil.getCurrentUser();
        return user == null ? null : user.getToken();
    }

    private static Answer unauthorized(Answer answer) throws UnauthorizedException {
        if (answer.status == 401) {
            throw new UnauthorizedException("Errors.not-authorized");
        }
        return answer;
    }

    /** The answer's body as the type (null for none); an HTTP failure becomes a RestException. */
    private <T> T read(Answer answer, TypeReference<T> type) throws RestException {
        // Each failure status maps to its own label key; any other status of 400 or more becomes
        // core-services-request-failed.
        if (answer.status >= 400) {
            switch (answer.status) {
            case 401:
                throw new RestException("Errors.not-authorized");
            case 403:
                throw new RestException("Errors.access-denied");
            case 404:
                throw new RestException("Errors.not-found");
            case 409:
                throw new RestException("Errors.already-exists");
            default:
                throw new RestException("Errors.core-services-request-failed");
            }
        }
        // No type, or an empty body such as a 204 answer, gives null.
        if (type == null || answer.body.isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(answer.body, type);
        } catch (IOException e) {
            log.error("Unreadable answer from the Core Services: " + answer.body, e);
            throw new RestException("Errors.core-services-invalid-response", e);
        }
    }

    private <T> RestResponse<T> response(Answer answer, TypeReference<T> type) throws RestException {
        // Statuses from 300 up return a null result and no exception, keeping the status and
        // message for the caller.
        return new RestResponse<T>(answer.status, answer.status < 300 ? read(answer, type) : null, answer.message);
    }

    private static String encode(String value) {
        // For example "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
