package com.dalvavio.mobilecontrol.server.onpremimpl.login;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.security.jacc.PolicyContextHandler;

import org.wildfly.security.auth.server.SecurityDomain;

/**
 * Hands a JAAS login of the server's security domain on to a login module of the deployment.
 * <p>
 * WildFly's JAAS realm loads its login modules from a server module, which cannot see the
 * deployment's classes. This class alone is installed as that server module (see the start
 * script); it finds the deployment's class loader through the EJB that the login module itself
 * looks up (option "bean", a JNDI name) and creates the login module named by option "delegate"
 * there, so that the delegate and the beans it calls share their classes.
 * </p>
 * <p>
 * The program reads the principals that its login modules put into the subject back through the
 * JACC context "javax.security.auth.Subject.container" (session/SessionInformation). WildFly's
 * JAAS realm keeps only the principals' names, so this class keeps each login's subject by login
 * name and answers that context with the subject of the caller's identity.
 * </p>
 */
public class DeploymentLoginModule implements LoginModule {

    public static final String OPTION_DELEGATE = "delegate";
    public static final String OPTION_BEAN = "bean";

    static final String SUBJECT_CONTEXT_KEY = "javax.security.auth.Subject.container";

    // the subject of the last committed login of each login name
    private static final Map<String, Subject> SUBJECTS = new ConcurrentHashMap<>();

    static {
        // Registered once, when the class loads. Passing true replaces a handler already
        // registered for the key, where registerHandler would otherwise throw.
        try {
            PolicyContext.registerHandler(SUBJECT_CONTEXT_KEY, new PolicyContextHandler() {
                @Override
                public Object getContext(String key, Object data) {
                    SecurityDomain domain = SecurityDomain.getCurrent();
                    // Gives null when there is no current security domain, no caller principal, or
                    // no committed login for the caller's name.
                    Principal caller = domain == null ? null : domain.getCurrentSecurityIdentity().getPrincipal();
                    return caller == null ? null : SUBJECTS.get(caller.getName());
                }

                @Override
                public String[] getKeys() {
                    return new String[] { SUBJECT_CONTEXT_KEY };
                }

                @Override
                public boolean supports(String key) {
                    return SUBJECT_CONTEXT_KEY.equals(key);
                }
            }, true);
        } catch (PolicyContextException e) {
            // A failed registration fails class initialization, so the module cannot be loaded at
            // all.
            throw new IllegalStateException(e);
        }
    }

    private LoginModule delegate;
    private Exception failure;
    private Subject subject;
    /**
     * A set, because the delegate may ask for the same name more than once.
     */
    private final Set<String> loginNames = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        try {
            // initialize cannot throw a LoginException. So any failure here (missing option,
            // failed lookup, missing class or constructor) is kept and thrown from login().
            Object bean = new InitialContext().lookup((String) options.get(OPTION_BEAN));
            Class<?> delegateClass = Class.forName((String) options.get(OPTION_DELEGATE), true,
                    bean.getClass().getClassLoader());
            delegate = (LoginModule) delegateClass.getConstructor().newInstance();
            this.subject = subject;
            // notes the login name that the delegate asks for
            CallbackHandler noting = callbacks -> {
                handler.handle(callbacks);
                for (Callback callback : callbacks) {
                    // Read after handle, because the original handler fills the name in. Callbacks
                    // that are left without a name are skipped.
                    if (callback instanceof NameCallback && ((NameCallback) callback).getName() != null) {
                        loginNames.add(((NameCallback) callback).getName());
                    }
                }
            };
            // The delegate gets the noting handler, not the original one, so the names it asks for
            // are recorded.
            delegate.initialize(subject, noting, sharedState, options);
        } catch (Exception e) {
            failure = e;
        }
    }

    @Override
    public boolean login() throws LoginException {
        if (delegate == null) {
            LoginException e = new LoginException("could not create the login module of the deployment");
            e.initCause(failure);
            throw e;
        }
        return delegate.login();
    }

    @Override
    public boolean commit() throws LoginException {
        // Without a delegate, commit, abort and logout report false instead of throwing.
        boolean committed = delegate != null && delegate.commit();
        if (committed) {
            // a copy: the realm logs the login context out again as soon as it has read the roles,
            // and the delegate then takes its principals out of the subject
            Subject copy = new Subject(false, new HashSet<>(subject.getPrincipals()), Collections.emptySet(),
                    Collections.emptySet());
            // Every name the delegate asked for maps to the same copy. A later login under the
            // same name replaces it.
            loginNames.forEach(name -> SUBJECTS.put(name, copy));
        }
        return committed;
    }

    @Override
    public boolean abort() throws LoginException {
        return delegate != null && delegate.abort();
    }

    @Override
    public boolean logout() throws LoginException {
        return delegate != null && delegate.logout();
    }
}
