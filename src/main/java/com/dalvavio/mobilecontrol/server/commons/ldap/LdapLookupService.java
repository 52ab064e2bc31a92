package com.dalvavio.mobilecontrol.server.commons.ldap;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.ThreadLocalSSLSocketFactory;
import com.dalvavio.mobilecontrol.server.commons.tools.WrappedSSLSocketFactory;

import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class contains methods for querying user and group data from an ldap system.
 */
@Dependent
public class LdapLookupService implements Serializable
{
    private static final long serialVersionUID = -1505948458793874215L;
    private static final Logger LOGGER = Logger.getLogger(LdapLookupService.class);
    private static final String ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS = "could not query group memberships";

    @Inject
    private SystemProperties systemProperties;
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    public static final String LDAP = "ldap://";
    public static final String LDAPS = "ldaps://";

    /*
     * field identifiers of the ldap system
     */
    private static final String COMMON_NAME = "CN";
    private static final String DISTINGUISHED_NAME = "DN";
    private static final String SAMACCOUNTNAME = "sAMAccountName";
    private static final String OBJECT_GUID = "objectGUID";
    private static final String OBJECT_GUID_2 = "GUID";
    private static final String OBJECT_GUID_3 = "entryUUID";
    private static final String OBJECT_GUID_4 = "dominounid";
    private static final String OBJECT_GUID_5 = "orclGuid";
    private static final String OBJECT_GUID_6 = "ibm-entryUuid";
    private static final String TOKEN_GROUPS = "tokenGroups";
    private static final String MEMBEROF = "memberOf";
    private static final String GROUPMEMBERSHIP="groupMembership";
    private static final String OBJECT_GUID_7 = "nsUniqueId";

    static final String MANDATORY_PREFIX = "ATTR_MANDATORY_";
    static final String OPTIONAL_PREFIX = "ATTR_OPTIONAL_";

    private LdapContext ctx;
    private LdapServerConfig config;

    /**
     * creates new ldap context for ldap
     *
     * @param customer which configuration should be used for connection
     * @return ldap context for connection
     * @throws LdapLookupException
     * @throws NamingException
     */
    public LdapContext connect(final Customer customer) throws LdapLookupException, NamingException
    {
        LOGGER.debug("connect(Customer)");
        // The key is cleared in the finally block on every path, including failures.
        final byte[] encKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            final LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, encKey);
            final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);

            final KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
            final String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
            return connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
        }
        catch (final NamingException | LdapLookupException e) {
            throw e;
        }
        catch (final Exception e) {
            // At this point config still holds the value from any previous connect, or null,
            // because the other connect overload has not run yet.
            throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
        }
        finally {
            CommonUtilities.clearByteArrays(encKey);
        }
    }

    /**
     * creates new ldap context based on given parameters
     *
     * @param ldapServerConfig ldap server configuration
     * @param sslKeyStorePwd   password of keystore
     * @param sslKeyStore      keystore as KeyStore object (not null)
     * @param sslTrustStore    truststore as KeyStore object
     * @return ldap context based on ldap server config
     * @throws LdapLookupException if connection fails because of wrong password, wrong user/password or missing
     *                             configuration
     * @throws NamingException     if the connection to the ldap server could not established
     */
    public LdapContext connect(final LdapServerConfig ldapServerConfig,
                               final KeyStore sslKeyStore,
                               final String sslKeyStorePwd,
                               final KeyStore sslTrustStore) throws LdapLookupException, NamingException
    {

        LOGGER.debug("connect(LdapServerConfign, KeyStore, String, KeyStore)");
        // The config is kept on the instance because all later lookups read the search base and
        // field names from it, so connect must run before any lookup method.
        config = ldapServerConfig;

        /* first we try to connect to primary url, if connection errors other than authentication errors occur
         * we try to connect to backup (fails over!) url
         *
         */
        try {
            ctx = connect(config.getPrimaryUrl(),
                          config.getLookupUser(),
                          config.getLookupPassword(),
                          sslKeyStore,
                          sslKeyStorePwd,
                          sslTrustStore);
            return ctx;
        }
        catch (final AuthenticationException e) {
            throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
        }
        catch (final NamingException e) {
            LOGGER.warn("could not connect to ldap on primary url for ldap=\"" + config + "\", reason: " + e.getMessage());

            if (checkIsBackupUrlConfigured(config)) {
                LOGGER.info("trying backup url instead");
                try {
                    ctx = connect(config.getBackupUrl(),
                                  config.getLookupUser(),
                                  config.getLookupPassword(),
                                  sslKeyStore,
                                  sslKeyStorePwd,
                                  sslTrustStore);
                    return ctx;
                }
                catch (final NamingException ne) {
                    // This logs the primary failure e together with the backup message, while the
                    // thrown exception carries the reason from the backup attempt.
                    LOGGER.warn("could not connect to ldap on backup url for ldap=\"" + config + "\"", e);
                    throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + ne.getMessage());
                }
            }

            throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
        }
    }

    public LdapContext connect(final String url,
                               final String username,
                               final String password,
                               final KeyStore sslKeyStore,
                               final String sslKeyStorePwd,
                               final KeyStore sslTrustStore) throws NamingException
    {

        LOGGER.debug("connect(String, String, String, KeyStore, String, KeyStore)");

        // An empty password is rejected as an AuthenticationException because a simple bind with
        // an empty password can succeed as an anonymous bind. The exception type also lets callers
        // treat it like wrong credentials.
        if (StringUtils.isEmpty(password))
            throw new AuthenticationException("password must not be empty/null");

        final Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, username);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put(Context.PROVIDER_URL, url);
        // These attributes come back as byte[] instead of String. createResultFromProps casts
        // objectGUID and GUID to byte[] and passes tokenGroups values to binarySidToStringSid, so
        // each name must stay in this list.
        env.put("java.naming.ldap.attributes.binary", OBJECT_GUID + " " + OBJECT_GUID_2 + " " + TOKEN_GROUPS);

        if (StringUtils.startsWithIgnoreCase(url, LDAPS)) {
            try {
                /* Use the given key and trust stores for this connection only, handed over to the
                 * socket factory through a thread local
                 */
                env.put("java.naming.ldap.factory.socket", ThreadLocalSSLSocketFactory.class.getName());

                final TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(sslTrustStore);

                final KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // A null sslKeyStorePwd throws NullPointerException here, which the catch below
                // does not handle.
                keyManagerFactory.init(sslKeyStore, sslKeyStorePwd.toCharArray());

                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagerFactory.getKeyManagers(),
                             trustManagerFactory.getTrustManagers(),
                             ManagedSecureRandom.getInstance());

                ThreadLocalSSLSocketFactory
                        .set(new WrappedSSLSocketFactory(context.getSocketFactory(),
                                                         systemProperties.getProperty("smc.ldap.tls.protocols")));
                return new InitialLdapContext(env, null);
            }
            catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException e) {
                throw new NamingException("Unable to initialize SSL Socket factory: " + e.getMessage());
            }
            finally {
                // The thread local is cleared even on failure, so a pooled thread never reuses
                // these key and trust stores for a later connection.
                ThreadLocalSSLSocketFactory.remove();
            }
        } else
            return new InitialLdapContext(env, null);
    }

    /**
     * closes active ldap connection
     *
     * @throws LdapLookupException
     */
    public void close() throws LdapLookupException
    {
        try {
            if (ctx != null)
                ctx.close();
        }
        catch (final NamingException e) {
            throw new LdapLookupException("could not close connection", e);
        }
    }

    /**
     * closes the ldap connection and writes error message to log file if close fails
     */
    public void closeQuietly()
    {
        try {
            close();
        }
        catch (final LdapLookupException e) {
            LOGGER.error("could not close LDAP connection", e);
        }
    }

    /**
     * creates a LdapLookupResult from a given SearchResult of a ldap QUERY result
     *
     * @param searchResult ldap search result element
     * @return lookup result filled with the attributes and group memberships of the entry
     * @throws NamingException if searchResult does not contain expected attributes
     */
    private LdapLookupResult createResultFromProps(final SearchResult searchResult) throws NamingException
    {
        final LdapLookupResult result = new LdapLookupResult();

        result.setDistinguishedName(StringUtils.trimToEmpty(searchResult.getNameInNamespace()));

        final NamingEnumeration<? extends Attribute> props = searchResult.getAttributes().getAll();
        while (props.hasMoreElements()) {
            final Attribute prop = props.next();

            // When an alternative GUID attribute is configured, the built-in GUID attributes are
            // never used for the result, and its value is read as a String. The field name is
            // recorded even if the entry lacks that attribute.
            if (config.getAlternativeGUID() != null && config.getAlternativeGUID().length() != 0) {
                result.setFieldGuid(StringUtils.trimToEmpty(config.getAlternativeGUID()));
                if (prop.getID().equalsIgnoreCase(config.getAlternativeGUID()))
                    result.setGuid((String) prop.get());
            } else if (prop.getID().equalsIgnoreCase(OBJECT_GUID) || prop.getID().equalsIgnoreCase(OBJECT_GUID_2)) {
                // objectGUID and GUID arrive as byte[] only because connect lists them as binary
                // attributes.
                final byte[] tmp = (byte[]) prop.get();
                final String guidString = convertGuidToString(tmp);
                result.setGuid(StringUtils.trimToEmpty(guidString));
            } else if (prop.getID().equalsIgnoreCase(OBJECT_GUID_3)
                    || prop.getID().equalsIgnoreCase(OBJECT_GUID_4)
                    || prop.getID().equalsIgnoreCase(OBJECT_GUID_5)
                    || prop.getID().equalsIgnoreCase(OBJECT_GUID_6)
                    || prop.getID().equalsIgnoreCase(OBJECT_GUID_7))
                result.setGuid((String) prop.get());
            if (prop.getID().equalsIgnoreCase(COMMON_NAME))
                result.setCommonName(StringUtils.trimToEmpty((String) prop.get()));

            if (prop.getID().equalsIgnoreCase(MEMBEROF)) {
                // A value that cannot be read is logged and skipped, so the remaining group values
                // are still collected.
                for (int i = 0; i < prop.size(); i++) {
                    try {
                        result.addMemberOfGroups((String) prop.get(i));
                    }
                    catch (final NamingException e) {
                        ExceptionConstants.handleKnownException(LOGGER,
                                                                e,
                                ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS,
                                                                Logger.Level.WARN);
                    }
                }
            }
            else if (prop.getID().equalsIgnoreCase(TOKEN_GROUPS)) {
                for (int i = 0; i < prop.size(); i++) {
                    try {
                        // Each tokenGroups entry is a binary SID. It costs one extra search to map
                        // it to a group DN, and SIDs with no match are skipped.
                        final String sid = binarySidToStringSid((byte[]) prop.get(i));
                        final String grpDn = getGroupDNBySid(sid);
                        if(grpDn != null)
                            result.addMemberOfGroups(grpDn);
                    }
                    catch (final NamingException e) {
                        ExceptionConstants.handleKnownException(LOGGER,
                                                                e,
                                ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS,
                                                                Logger.Level.WARN);
                    }
                }
            }else if(prop.getID().equalsIgnoreCase(GROUPMEMBERSHIP)){
                for (int i = 0; i < prop.size(); i++) {
                    try {
                        result.addMemberOfGroups((String)prop.get(i));
                    }catch (final NamingException e) {
                        ExceptionConstants.handleKnownException(LOGGER,
                                                                e,
                                ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS,
                                                                Logger.Level.WARN);
                    }
                }
            }

            // Field names are compared case sensitively here, unlike the fixed attributes above,
            // so the configured name must match the case the server returns.
            if (config.getFieldEmailAddress() != null
                    && config.getFieldEmailAddress().equals(prop.getID()))
                result.setEmail(StringUtils.trimToEmpty((String) prop.get()));
            if (config.getFieldUsername() != null
                    && config.getFieldUsername().equals(prop.getID()))
                result.setUsername(StringUtils.trimToEmpty((String) prop.get()));
            if (config.getFieldFirstName() != null
                    && config.getFieldFirstName().equals(prop.getID()))
                result.setFirstname(StringUtils.trimToEmpty((String) prop.get()));
            if (config.getFieldLastName() != null
                    && config.getFieldLastName().equals(prop.getID()))
                result.setLastName(StringUtils.trimToEmpty((String) prop.get()));
        }

        // first, search for groups of names

        String searchFilter = "(&(objectClass=groupOfNames)(member=" + LdapLookupHelper
                .encodeForLDAP(searchResult.getNameInNamespace(),
                               false) + "))";

        SearchControls searchControls = new SearchControls();
        // A single empty attribute name requests no attributes, since only the group DN is needed.
        searchControls.setReturningAttributes(new String[]{""});
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {
            final NamingEnumeration<SearchResult> groupResults
                    = this.ctx.search(this.config.getLookupSearchBase(), searchFilter, searchControls);

            while (groupResults.hasMoreElements()) {
                final SearchResult groupResult = groupResults.next();
                result.addMemberOfGroups(groupResult.getNameInNamespace());
            }
        }
        catch (final NamingException e) {
            ExceptionConstants.handleKnownException(LOGGER,
                                                    e,
                                        ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS,
                                                    Logger.Level.WARN);
        }

        // second, search for groups of unique names

        searchFilter = "(&(objectClass=groupOfUniqueNames)(uniqueMember="
                           + LdapLookupHelper.encodeForLDAP(searchResult.getNameInNamespace(), false)
                           + "))";

        searchControls = new SearchControls();
        searchControls.setReturningAttributes(new String[]{""});
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {
            final NamingEnumeration<SearchResult> groupResults
                    = this.ctx.search(this.config.getLookupSearchBase(), searchFilter, searchControls);

            while (groupResults.hasMoreElements()) {
                final SearchResult groupResult = groupResults.next();
                result.addMemberOfGroups(groupResult.getNameInNamespace());
            }
        }
        catch (final NamingException e) {
            ExceptionConstants.handleKnownException(LOGGER,
                                                    e,
                                        ERROR_MESSAGE_COULD_NOT_QUERY_GROUP_MEMBERSHIPS,
                                                    Logger.Level.WARN);
        }
        return result;
    }

    /**
     * Searches the group tree for the object with the provided SID
     *
     * @param sid   The group SID (string representation)
     * @return The group DN or null.
     * @throws NamingException
     */
    private String getGroupDNBySid(String sid) throws NamingException {

        // The SID is inserted unescaped. String SIDs contain only 'S', digits and dashes, so no
        // escaping is needed for values built by binarySidToStringSid.
        final String groupSearchFilter = "(|(objectSid=" + sid + "))";
        SearchControls groupsSearchCtls = new SearchControls();
        groupsSearchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        groupsSearchCtls.setReturningAttributes(new String[]{COMMON_NAME});
        LOGGER.debug("groupSearchFilter:" + groupSearchFilter);
        LOGGER.debug("groupSearchControls: "+groupsSearchCtls.toString());

        final NamingEnumeration<SearchResult> groupResults
                = this.ctx.search(this.config.getLookupSearchBase(), groupSearchFilter, groupsSearchCtls);

        // Only the first match is used, and null means no group has this SID.
        if(groupResults.hasMoreElements()){
            SearchResult groupResult = groupResults.next();
            return groupResult.getNameInNamespace();
        }

        return null;
    }

    /**
     * creates ldap user object for given (binary) guid
     *
     * @param guid of entry
     * @return LdapLookupResult if lookup was successful, otherwise <code>null</code>
     * @throws LdapLookupException if some error occurred while looking up
     */
    private LdapLookupResult getDetailedByDefaultGuid(final String guid) throws LdapLookupException
    {
        try {
            final byte[] tmp = convertStringToGuid(guid);

            // Binary attributes are matched in a filter as escaped bytes. Each byte becomes a
            // backslash plus two hex digits, for example 0x4F gives "\4f", which yields 48
            // characters for a 16-byte GUID.
            final StringBuilder byteGuidBuilder = new StringBuilder();
            for (int i = 0; i < tmp.length; i++) {
                byteGuidBuilder.append("\\");
                byteGuidBuilder.append(addLeadingZero(tmp[i] & 0xFF));
            }
            final String byteGUID = byteGuidBuilder.toString();
            final String encodedGuid = LdapLookupHelper.encodeForLDAP(guid, false);

            /* different directory types use different guid attributes: Domino and eDirectory get a filter on
             * their own attribute, all other types get a filter covering all known guid attributes.
             */
            final String searchFilter;
            // Domino matches on its string attribute and eDirectory on its binary GUID. Every
            // other type, including AD, gets an OR over the known attributes, with the binary form
            // for objectGUID and GUID and the encoded text form for the rest.
            switch (config.getType()) {
            case Domino:
                searchFilter = "(|(" + OBJECT_GUID_4 + "=" + encodedGuid + "))";
                break;
            case eDirectory:
                searchFilter = "(|(" + OBJECT_GUID_2 + "=" + byteGUID + "))";
                break;
            case ActiveDirectory: /*no break */
            default:
                searchFilter = "(|(" + OBJECT_GUID + "=" + byteGUID + ")(" + OBJECT_GUID_2 + "=" + byteGUID + ")("
                        + OBJECT_GUID_3 + "=" + encodedGuid + ")(" + OBJECT_GUID_4 + "=" + encodedGuid + ")(" + OBJECT_GUID_5 + "="
                        + encodedGuid + ")(" + OBJECT_GUID_6 + "=" + encodedGuid + "))";
                break;
            }

            final SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            LOGGER.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase()
                                 + "\" and filter \""
                                 + searchFilter + "\" with config=\"" + this.config + "\"");

            final NamingEnumeration<SearchResult> results
                    = this.ctx.search(this.config.getLookupSearchBase(), searchFilter, searchControls);
            if (!results.hasMoreElements())
                return null;

            final SearchResult result = results.next();
            // The search returns every attribute of the first hit, which is used only for its DN.
            // getDetailedByDN then reloads the entry with the fixed attribute list and the group
            // lookups.
            final LdapLookupResult tmpResult = createResultFromProps(result);
            return getDetailedByDN(tmpResult.getDistinguishedName());
        }
        catch (final Exception e) {
            throw new LdapLookupException("could not lookup entry from server=\""
                                                  + this.config
                                                  + "\" with guid=\""
                                                  + guid
                                                  + "\"",
                                          e);
        }
    }

    /**
     * creates ldap user object for given guid
     *
     * @param guid     of entry
     * @param guidName name the GUID attribute/value
     * @return LdapLookupResult if lookup was successful, otherwise <code>null</code>
     * @throws LdapLookupException if some error occurred while looking up
     */
    public LdapLookupResult getDetailedByGuid(final String guid, final String guidName) throws LdapLookupException
    {
        LOGGER.debug("getting ldap details for guid \"" + guid + "\" and guid field \"" + guidName + "\" with config=\""
                             + this.config + "\"");

        // without a guid field use the default guid attributes
        if (StringUtils.isEmpty(guidName))
            return getDetailedByDefaultGuid(guid);

        try {
            // we have custom guid (just use the configured guid name)
            final String searchFilter = "(" + guidName + "=" + LdapLookupHelper.encodeForLDAP(guid, false) + ")";

            final SearchControls searchControls = new SearchControls();
            // Only the DN is needed from this hit. The full entry is loaded afterwards by
            // getDetailedByDN.
            searchControls.setReturningAttributes(new String[]{DISTINGUISHED_NAME, "entryDN"});
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            LOGGER.debug("getting results with ldap lookup search base \"" + config.getLookupSearchBase()
                                 + "\" and filter \""
                                 + searchFilter + "\" with config=\"" + this.config + "\"");
            final NamingEnumeration<SearchResult> results
                    = this.ctx.search(this.config.getLookupSearchBase(), searchFilter, searchControls);

            if (!results.hasMoreElements())
                return null;

            final SearchResult result = results.next();
            final LdapLookupResult tmpResult = createResultFromProps(result);
            return getDetailedByDN(tmpResult.getDistinguishedName());
        }
        catch (final Exception e) {
            throw new LdapLookupException("could not lookup entry from server=\""
                                                  + this.config
                                                  + "\" with guid=\""
                                                  + guid
                                                  + "\" for guidField=\"" + guidName + "\"",
                                          e);
        }
    }

    /**
     * creates ldap user object for given DN
     *
     * @param dn of entry
     * @return LdapLookupResult if lookup was successful, otherwise <code>null</code>
     * @throws LdapLookupException if the ldap context url could not be determined
     */
    public LdapLookupResult getDetailedByDN(final String dn) throws LdapLookupException
    {
        try {
            final String searchFilter = "(objectClass=*)";

            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(createResultAttributes());
            // OBJECT_SCOPE reads just the named entry, and "(objectClass=*)" matches any entry, so
            // at most one result is returned.
            searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);

            // Shorten the passed in dn to avoid back slashes appear in the filter
            // This is done by removing the provider url from the passed in dn
            final String escapedDn = shortenDn(dn);

            // An unparsable DN raises InvalidNameException, a NamingException, so it ends up in
            // the catch below and null is returned.
            final LdapName ldapName = new LdapName(escapedDn);

            LOGGER.debug("getting result for DN \"" + AdditionalStringUtils.obfuscate(dn) + "\" with escaped DN \""
                                 + ldapName + "\" with config=\""
                                 + config + "\"");
            final NamingEnumeration<SearchResult> results
                    = this.ctx.search(ldapName, searchFilter, searchControls);

            if (!results.hasMoreElements()) {
                return null;
            }

            final SearchResult result = results.next();
            LdapLookupResult ret = createResultFromProps(result);
            LOGGER.debug("found ldap result=\"" + ret + "\" for dn=\"" + AdditionalStringUtils.obfuscate(dn) + "\" with config=\""
                                 + this.config
                                 + "\"");
            return ret;

        }
        catch (final NameNotFoundException e) {
            LOGGER.warn("entry with DN \"" + dn + "\" not found, reason: " + e.getMessage());
            return null;
        }
        catch (final NamingException e) {
            LOGGER.warn("could not query entry with DN \"" + dn + "\", reason: " + e.getMessage());
            return null;
        }
    }

    /**
     * returns an array of LDAPLookupResults matching the given filter
     *
     * @param filter filter of entry which should be retrieved
     * @return array of LDAPLookupResult
     * @throws LdapLookupException
     */
    public LdapLookupResult[] getList(final LdapLookupSearchFilter filter) throws LdapLookupException
    {
        if (filter == null) {
            throw new LdapLookupException("filter must not be null");
        }

        // create search filter for LDAP search
        String searchFilter = createEscapedSearchString(filter);

        // we want every result available, as we also wanted every existing attribute in the ldap server
        SearchControls searchControls = new SearchControls();
        // Null returns all attributes. Each hit is then reloaded by DN, so listing n entries costs
        // n+1 searches plus the group searches for each entry.
        searchControls.setReturningAttributes(null);
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {

            LOGGER.debug(this.config.getLookupSearchBase());

            // now search the ldap server for matching users
            NamingEnumeration<SearchResult> results
                    = this.ctx.search(this.config.getLookupSearchBase(), searchFilter, searchControls);

            List<LdapLookupResult> lookupResults = new ArrayList<>();

            while (results.hasMoreElements()) {
                final SearchResult result = results.next();

                // Creates LdapLookupResult from SearchResult
                final LdapLookupResult tmp = createResultFromProps(result);
                // look up each entry again by its full DN to get the detailed attributes
                final LdapLookupResult detailedByDN = getDetailedByDN(tmp.getDistinguishedName());
                // Entries that vanish or fail between the search and the reload are dropped
                // instead of failing the whole list.
                if (detailedByDN != null) {
                    lookupResults.add(detailedByDN);
                }
            }
            // lookupResults.toArray() returns an Object Array,
            // so we have to use the conversion with the given Type
            final LdapLookupResult[] returnArr = lookupResults.toArray(new LdapLookupResult[lookupResults.size()]);
            // This relies on LdapLookupResult being Comparable and gives callers a stable order
            // regardless of server order.
            Arrays.sort(returnArr);
            return returnArr;
        }
        catch (final NameNotFoundException e) {
            LOGGER.info("could not find entries of server=\""
                                + this.config
                                + "\" with filter=\""
                                + filter
                                + "\", reason: "
                                + e.getMessage());
            // A search base the server does not know is treated as an empty result, not an error.
            return new LdapLookupResult[0];
        }
        catch (final NamingException e) {
            throw new LdapLookupException("could not lookup entries from server=\""
                                                  + this.config
                                                  + "\" with filter=\""
                                                  + filter
                                                  + "\"",
                                          e);
        }
    }

    /**
     * Returns the first ldap lookup result based on given filter options
     *
     * @param searchFilter filter options for lookup
     * @return LdapLookupResult user profile if found or null if no user with matching filter options found.
     * @throws LdapLookupException if the ldap context url could not be determined
     */
    public LdapLookupResult getFreeSearchFirst(final String searchFilter) throws LdapLookupException
    {

        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes(null);
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        try {

            // The whole filter passes through encodeForLDAP before the search.
            final NamingEnumeration<SearchResult> results = this.ctx.search(this.config.getLookupSearchBase(),
                                                                            LdapLookupHelper
                                                                                    .encodeForLDAP(searchFilter, false),
                                                                            searchControls);

            final List<LdapLookupResult> lookupResults = new ArrayList<>();

            while (results.hasMoreElements()) {
                final SearchResult result = results.next();

                // Creates LdapLookupResult from SearchResult
                final LdapLookupResult tmp = createResultFromProps(result);

                // This can add null when the reload fails, so the returned first element may be
                // null even though entries matched.
                lookupResults.add(getDetailedByDN(tmp.getDistinguishedName()));
            }
            if (lookupResults.isEmpty())
                return null;
            else
                return lookupResults.get(0);
        }
        catch (final NameNotFoundException e) {
            LOGGER.info("could not find entries of server=\""
                                + this.config
                                + "\" with filter=\""
                                + searchFilter
                                + "\", reason: "
                                + e.getMessage());
            return null;
        }
        catch (final NamingException e) {
            LOGGER.info("could not lookup entries from server=\""
                                + this.config
                                + "\" with filter=\""
                                + searchFilter
                                + "\"",
                        e);
            return null;
        }
    }

    /**
     * extracts escaped search string from given filter to be used in ldap search
     *
     * @param filter filter with information to escape
     * @return escaped search string which could be used for searching ldap
     */
    private String createEscapedSearchString(final LdapLookupSearchFilter filter)
    {
        // getList rejects null before this point, so the empty string is returned only to direct
        // callers.
        if (filter == null)
            return "";

        final StringBuilder sb = new StringBuilder();
        // The person clause is always present, so an empty filter matches all person-like entries
        // under the search base.
        sb.append("(&(|(objectCategory=person)(objectClass=organizationalPerson)(objectClass=inetOrgPerson))");

        if (filter.getCommonName() != null && filter.getCommonName().length() > 0)
            sb.append("(" + COMMON_NAME + "=" + LdapLookupHelper.encodeForLDAP(filter.getCommonName(), false) + ")");

        if (filter.getSAMAccountName() != null && filter.getSAMAccountName().length() > 0)
            sb.append("("
                      + SAMACCOUNTNAME
                      + "="
                      + LdapLookupHelper.encodeForLDAP(filter.getSAMAccountName(), false)
                      + ")");

        if (filter.getEmailAddress() != null && filter.getEmailAddress().length() > 0) {
            // When the matching field is not configured, this produces an empty "(|)" clause for a
            // supplied value.
            sb.append("(|");
            if (this.config.getFieldEmailAddress() != null) {
                final String emailValue = LdapLookupHelper.encodeForLDAP(filter.getEmailAddress(), false);
                sb.append("(" + this.config.getFieldEmailAddress() + "=" + emailValue + ")");
            }
            sb.append(")");
        }

        if (filter.getFirstName() != null && filter.getFirstName().length() > 0) {
            sb.append("(|");
            if (this.config.getFieldFirstName() != null)
                sb.append("(" + LdapLookupHelper.encodeForLDAP(this.config.getFieldFirstName(), false)
                                  + "="
                                  + LdapLookupHelper.encodeForLDAP(filter.getFirstName(), false)
                                  + ")");
            sb.append(")");
        }

        if (filter.getLastName() != null && filter.getLastName().length() > 0) {
            sb.append("(|");
            if (this.config.getFieldLastName() != null)
                sb.append("(" + LdapLookupHelper.encodeForLDAP(this.config.getFieldLastName(), false)
                                  + "="
                                  + LdapLookupHelper.encodeForLDAP(filter.getLastName(), false)
                                  + ")");
            sb.append(")");
        }

        if (filter.getUsername() != null && filter.getUsername().length() > 0) {
            sb.append("(|");
            if (this.config.getFieldUsername() != null)
                sb.append("(" + LdapLookupHelper.encodeForLDAP(this.config.getFieldUsername(), true)
                                  + "="
                                  + LdapLookupHelper.encodeForLDAP(filter.getUsername(), false)
                                  + ")");
            sb.append(")");
        }

        sb.append(")");

        LOGGER.debug(sb.toString());
        return sb.toString();
    }

    /**
     * creates array of attribute names for use in ldap search
     *
     * @return String array which contains requested attributes filled
     */
    private String[] createResultAttributes()
    {
        // The fixed names must include every attribute createResultFromProps reads, because
        // getDetailedByDN requests only these.
        final List<String> attribs = new ArrayList<>();

        // contains all possible guids names. for all known implementations
        attribs.add(OBJECT_GUID);
        attribs.add(OBJECT_GUID_2);
        attribs.add(OBJECT_GUID_3);
        attribs.add(OBJECT_GUID_4);
        attribs.add(OBJECT_GUID_5);
        attribs.add(OBJECT_GUID_6);
        attribs.add(OBJECT_GUID_7);

        attribs.add(COMMON_NAME);
        attribs.add(DISTINGUISHED_NAME);
        attribs.add(SAMACCOUNTNAME);
        attribs.add(MEMBEROF);
        attribs.add(TOKEN_GROUPS);
        attribs.add(GROUPMEMBERSHIP);

        // Configured fields are requested only when set, which matches the null checks in
        // createResultFromProps.
        if (config.getFieldEmailAddress() != null) {
            attribs.add(config.getFieldEmailAddress());
        }
        if (config.getFieldUsername() != null) {
            attribs.add(config.getFieldUsername());
        }
        if (config.getFieldFirstName() != null) {
            attribs.add(config.getFieldFirstName());
        }
        if (config.getFieldLastName() != null) {
            attribs.add(config.getFieldLastName());
        }
        return attribs.toArray(new String[attribs.size()]);
    }

    /**
     * converts byte object guid of objectGUID into String
     *
     * @param guid is byte array containing guid
     * @return String containing guid
     */
    public static String convertGuidToString(final byte[] guid)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Active Directory stores the first three GUID fields little endian, so bytes 3..0, 5..4
        // and 7..6 are emitted in reverse while bytes 8..15 keep their order. Example: bytes 01 02
        // 03 04 05 06 07 08 09 0a … become "{04030201-0605-0807-090a-…}".
        sb.append(addLeadingZero(guid[3] & 0xFF));
        sb.append(addLeadingZero(guid[2] & 0xFF));
        sb.append(addLeadingZero(guid[1] & 0xFF));
        sb.append(addLeadingZero(guid[0] & 0xFF));
        sb.append("-");
        sb.append(addLeadingZero(guid[5] & 0xFF));
        sb.append(addLeadingZero(guid[4] & 0xFF));
        sb.append("-");
        sb.append(addLeadingZero(guid[7] & 0xFF));
        sb.append(addLeadingZero(guid[6] & 0xFF));
        sb.append("-");
        sb.append(addLeadingZero(guid[8] & 0xFF));
        sb.append(addLeadingZero(guid[9] & 0xFF));
        sb.append("-");
        sb.append(addLeadingZero(guid[10] & 0xFF));
        sb.append(addLeadingZero(guid[11] & 0xFF));
        sb.append(addLeadingZero(guid[12] & 0xFF));
        sb.append(addLeadingZero(guid[13] & 0xFF));
        sb.append(addLeadingZero(guid[14] & 0xFF));
        sb.append(addLeadingZero(guid[15] & 0xFF));
        sb.append("}");
        return sb.toString();
    }

    /**
     * If b is a one digit number then a '0' is added to it and returned as hexadecimal text
     *
     * @param b byte value of one digit or 2 digits
     * @return unchanged String if b has 2 digits or with added leading '0' if b has one digit as hexadecimal String
     */
    private static String addLeadingZero(final int b)
    {
        // Callers pass values masked with 0xFF, so b is in 0..255 and the result is always two hex
        // digits. Example: 0x0A gives "0a" and 0xAB gives "ab".
        if (b <= 0xF) {
            return "0" + Integer.toHexString(b);
        }
        else {
            return Integer.toHexString(b);
        }
    }

    /**
     * converts hexadecimal guid into byte format
     *
     * @param input String of guid
     * @return byte array of guid
     */
    public static byte[] convertStringToGuid(final String input)
    {
        try {
            // The input must hold at least 32 hex digits once braces and dashes are removed.
            // Shorter or non-hex input fails in substring or parseInt and is rethrown as
            // IllegalArgumentException. Characters after the 32nd digit are ignored.
            final byte[] ret = new byte[16];

            String string = input;
            string = string.replaceAll("\\{", "");
            string = string.replaceAll("\\}", "");
            string = string.replaceAll("-", "");

            // This mirrors convertGuidToString: the first three fields are written back in reverse
            // byte order, so a string produced there parses back to the same 16 bytes.
            ret[3] = (byte) Integer.parseInt(string.substring(0, 2), 16);
            ret[2] = (byte) Integer.parseInt(string.substring(2, 4), 16);
            ret[1] = (byte) Integer.parseInt(string.substring(4, 6), 16);
            ret[0] = (byte) Integer.parseInt(string.substring(6, 8), 16);

            ret[5] = (byte) Integer.parseInt(string.substring(8, 10), 16);
            ret[4] = (byte) Integer.parseInt(string.substring(10, 12), 16);

            ret[7] = (byte) Integer.parseInt(string.substring(12, 14), 16);
            ret[6] = (byte) Integer.parseInt(string.substring(14, 16), 16);

            ret[8] = (byte) Integer.parseInt(string.substring(16, 18), 16);
            ret[9] = (byte) Integer.parseInt(string.substring(18, 20), 16);

            ret[10] = (byte) Integer.parseInt(string.substring(20, 22), 16);
            ret[11] = (byte) Integer.parseInt(string.substring(22, 24), 16);
            ret[12] = (byte) Integer.parseInt(string.substring(24, 26), 16);
            ret[13] = (byte) Integer.parseInt(string.substring(26, 28), 16);
            ret[14] = (byte) Integer.parseInt(string.substring(28, 30), 16);
            ret[15] = (byte) Integer.parseInt(string.substring(30, 32), 16);

            return ret;
        }
        catch (Exception e) {
            throw new IllegalArgumentException("could not convert string \"" + input + "\" to binary guid", e);
        }
    }

    /*
     * shortens the given dn by removing the part of the ldap context url after its last '/'
     * Input is e.g. cn=User 1,ou=Test de,o=ldap.example:389/subdomain
     * Output is cn=User 1,ou=Test de,o=ldap.example:389
     */
    private String shortenDn(final String dn) throws LdapLookupException
    {

        String ldapUrl = null;
        try {
            // Get the ldap context url
            final Object obj = this.ctx.getEnvironment().get(Context.PROVIDER_URL);

            // A context without a String provider url cannot be shortened, so the lookup fails
            // with an LdapLookupException.
            if (obj == null || !(obj instanceof String)) {
                throw new LdapLookupException("could not get ldap context url");
            }
            ldapUrl = (String) obj;
        }
        catch (final NamingException e) {
            throw new LdapLookupException("could not get ldap context url", e);
        }

        String shortendedDn = dn;

        final int pos = ldapUrl.lastIndexOf('/');
        if (pos != -1) {
            ldapUrl = ldapUrl.substring(pos + 1);
        }

        // remove the url part from the dn
        shortendedDn = shortendedDn.replace(ldapUrl, "");

        // Removing a suffix can leave a trailing comma, which is stripped so the result parses as
        // an LdapName.
        if (shortendedDn.endsWith(",")) {
            shortendedDn = shortendedDn.substring(0, shortendedDn.length() - 1);
        }
        return shortendedDn;
    }

    /**
     * Method used to check if given ldap credentials are correct.
     *
     * @param ldapServerConfig The configuration to connect against
     * @param username         The name of the user to be verified
     * @param password         The user password to be verified
     * @param sslKeyStore      The ssl keystore (private key and client certificate)
     * @param sslKeyStorePwd   The keystore password
     * @param sslTrustStore    The truststore with trusted server certs
     * @return <code>true</code> if given credentials are OK, <code>false</code> based on {@link AuthenticationException} if password is wrong
     * @throws LdapLookupException if authentication with ldap failed
     */
    public boolean authenticateUser(final LdapServerConfig ldapServerConfig, final String username,
                                    final char[] password, final KeyStore sslKeyStore, final String sslKeyStorePwd, final KeyStore sslTrustStore)
            throws LdapLookupException {
        LOGGER.debug("authenticateUser()");

        //remove user password from memory after use immediately
        String passwordString = String.valueOf(password);
        LdapContext tmpCtx = null;

        boolean authenticated;

        try {
            // A successful bind proves the credentials. The context is opened only for that and is
            // closed in the finally block.
            tmpCtx = connect(ldapServerConfig.getPrimaryUrl(),
                             username,
                             passwordString,
                             sslKeyStore,
                             sslKeyStorePwd,
                             sslTrustStore);
            return true;
        } catch (AuthenticationException e) {
            LOGGER.debug("could not connect to ldap. Given credentials are wrong [" + e.getMessage() + "]");
            return false;
        }
        catch (NamingException e) {
            LOGGER.warn("could not connect to ldap on primary url for ldap=\"" + ldapServerConfig + "\", reason: " + e.getMessage());

            // Without a usable backup url a connection error is an exception, not a false result.
            if(!checkIsBackupUrlConfigured(ldapServerConfig)) {
                throw new LdapLookupException("could not connect to ldap=\"" + ldapServerConfig + "\", reason: " + e.getMessage());
            }

            LOGGER.info("trying backup url instead");
            try {
                tmpCtx = connect(ldapServerConfig.getBackupUrl(),
                                 username,
                                 passwordString,
                                 sslKeyStore,
                                 sslKeyStorePwd,
                                 sslTrustStore);
                authenticated = true;
            } catch (AuthenticationException ae) {
                LOGGER.debug("could not connect to ldap. Given credentials are wrong [" + ae.getMessage() + "]");
                return false;
            }
            catch (NamingException ne) {
                throw new LdapLookupException("could not connect to ldap=\"" + ldapServerConfig + "\", reason: " + ne.getMessage());
            }
        } finally {
            passwordString = null;
            if (tmpCtx != null) {
                try {
                    tmpCtx.close();
                } catch (NamingException e) {
                    LOGGER.error("could not close ldap context", e);
                }
            }
        }
        // This is reached only when the backup bind succeeded, since every other path returns or
        // throws first.
        return authenticated;
    }

    private String binarySidToStringSid(byte[] sid){
        StringBuilder strSID = new StringBuilder();

        strSID.append("S");

        // Get the version
        long version = sid[0];
        strSID.append("-").append(Long.toString(version));

        // SID identifier authority, built from the authority bytes
        long authority = sid[4];
        // The identifier authority is built by shifting left eight bits and adding the next byte
        // on each step.
        for(int i=0; i < 4; i++) {
            authority <<= 8;
            authority += sid[4+i] & 0xFF;
        }

        strSID.append("-").append(Long.toString(authority));

        // count is SubAuthority count
        long count = sid[2];
        count <<= 8; count += sid[1] & 0xFF;

        // SubAuthority
        for(int j=0; j < count; j++) {
            // Each sub authority is four little endian bytes. The highest byte, at offset 11 plus
            // four times j, is read first, so bytes 08 09 0a 0b give 0x0b0a0908.
            long rid = sid[11+(j*4)] & 0xFF;
            for(int k=1; k<4; k++) {
                rid <<=8;
                int offset = 11-k+(j*4);
                int subAuthorityByte = sid[offset] & 0xFF;
                rid += subAuthorityByte;
            }
            strSID.append("-").append(Long.toString(rid));
        }
        return strSID.toString();
    }

    /**
     * Checks whether a backup url is configured. A configured url is considered valid, when not blank and not
     * just 'ldap://' or 'ldaps://'.
     *
     * @param ldapServerConfig The ldap server config to check
     * @return <code>true</code> is configured, <code>false</code> else
     */
    public static boolean checkIsBackupUrlConfigured(final LdapServerConfig ldapServerConfig) {
        return StringUtils.isNotBlank(ldapServerConfig.getBackupUrl())
                && !StringUtils.equalsAnyIgnoreCase(ldapServerConfig.getBackupUrl(), LDAP, LDAPS);
    }
}
