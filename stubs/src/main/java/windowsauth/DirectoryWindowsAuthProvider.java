package windowsauth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsComputer;
import waffle.windows.auth.IWindowsDomain;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsSecurityContext;

/**
 * Stands in for waffle's Windows authentication provider (WindowsAuthProviderImpl), which needs
 * Windows' security services. The negotiate token is taken to be the account name (DOMAIN\name),
 * and the directory of the Core Services stand-in (its accounts) is asked for it: a known account
 * logs on as itself in one round, an unknown one as Guest, as Windows does with its Guest account
 * enabled. Only the negotiate sign-in is stood in for; the other logons are not.
 */
public class DirectoryWindowsAuthProvider implements IWindowsAuthProvider {

    @Override
    public IWindowsSecurityContext acceptSecurityToken(String connectionId, byte[] token, String securityPackage) {
        String account = new String(token, StandardCharsets.UTF_8);
        JsonNode known = null;
        try {
            RestResponse<JsonNode> answer = CoreRestClient.getInstance().get(
                    "/accounts/" + URLEncoder.encode(account, StandardCharsets.UTF_8), new TypeReference<JsonNode>() {});
            known = answer.getResultObject();
        } catch (RestException e) {
            // the directory cannot be reached: nobody is known
        }
        Map<String, Object> identity = new HashMap<String, Object>();
        identity.put("getFqn", known == null ? "Guest" : known.path("account").asText());
        // The identity has an empty SID and no groups, unlike waffle, whose identity carries the
        // account's SID and group memberships.
        identity.put("getSid", new byte[0]);
        identity.put("getGroups", new IWindowsAccount[0]);
        identity.put("isGuest", known == null);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("getSecurityPackage", securityPackage);
        context.put("getPrincipalName", identity.get("getFqn"));
        context.put("isContinue", false);
        context.put("getIdentity", answering(IWindowsIdentity.class, identity));
        return answering(IWindowsSecurityContext.class, context);
    }

    /** An object of the interface whose methods answer the value under their name (null if none). */
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(answers, args)
                        : answers.get(method.getName())));
    }

    @Override
    public void resetSecurityToken(String connectionId) {
        // one round: nothing is kept per connection
    }

    @Override
    public IWindowsIdentity logonUser(String username, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IWindowsIdentity logonDomainUser(String username, String domain, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IWindowsIdentity logonDomainUserEx(String username, String domain, String password, int logonType,
            int logonProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IWindowsAccount lookupAccount(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IWindowsComputer getCurrentComputer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IWindowsDomain[] getDomains() {
        // Waffle lists the domains this computer trusts; this stub throws instead.
        throw new UnsupportedOperationException();
    }
}
