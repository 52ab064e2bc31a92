/*
 * Stateless EJB data access for MdmUser entities: customer-scoped lookups, counts and deletes run
 * as named queries on the entity manager inherited from AbstractDAO, and single results go through
 * its getByTypedQuery helper. save checks that the login name is unique within the customer before
 * it persists a new user or merges an existing one. The filtered list and the filtered count build
 * the same predicate, so a page and its total always use the same filter. The reset-mail method
 * loads a user by name, stores a resetToken property and mails a link that
 * getByUserIdAndCustomerIdAndPwResetToken later matches. deleteMdmUserPropertiesByCustomerId finds
 * properties through the customer's users, so it must run before deleteByCustomerId.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.central.FilterAndPaginationOptions;
import com.dalvavio.mobilecontrol.server.commons.central.IntegrityItemResponseJson;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.PasswordResetMailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.internet.MimeBodyPart;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class default is NOT_SUPPORTED, so methods with no attribute of their own run outside a
 * transaction. These include list, getByCustomerIdAndGuid, the password-reset-token lookup and
 * both distinct-name queries. Methods that write, or that load with collectionsToFetch, declare
 * REQUIRED or REQUIRES_NEW instead.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class MdmUserDAO extends AbstractDAO<MdmUser> {

  private static final Logger LOGGER_SUB = Logger.getLogger(MdmUserDAO.class);

  // Only sendResetPasswordMailForUserAndCustomerName uses this mailer and the two injections
  // below.
  @Inject
  private Mailer mailer;

  @Inject
  private CommonResourceProvider commonResourceProvider;

  @Inject
  private MdmSystemConfiguration config;

  // needs cloud_id and customer_id
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public MdmUser getByCloudId(String cloudId, Long customerId, Object... collectionsToFetch)
      throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
    // The find query binds customerId as param1 and cloudId as param2, which is the reverse of the
    // argument order. The collectionsToFetch are handed on unchanged to getByTypedQuery.
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_by_customer_and_cloudid", MdmUser.class);
    tq.setParameter("param1", customerId);
    tq.setParameter("param2", cloudId);

    return getByTypedQuery(tq, collectionsToFetch);
  }
  

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Long countByCloudId(String cloudId, Long customerId) {
    // Unlike the find query for the same pair, this count query uses the named parameters cloudId
    // and customerId. The two queries therefore can't share binding code.
    TypedQuery<Long> tq = em.createNamedQuery("MdmUser.count_by_customer_and_cloudid", Long.class);
    tq.setParameter("cloudId", cloudId);
    tq.setParameter("customerId", customerId);

    // A JPQL count returns 0, not null, when nothing matches.
    return tq.getSingleResult();
  }

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Long countByCustomerId(Long customerId) {
    TypedQuery<Long> tq = em.createNamedQuery("MdmUser.countByCustomerId", Long.class);
    tq.setParameter("param1", customerId);

    return tq.getSingleResult();
  }
  
  public MdmUser getByCustomerIdAndGuid(Long customerId, String guid) throws PersistenceOperationException,
      ObjectNotFoundException, NonUniqueException {
    // getByUserGuidAndCustomerId runs the same query but catches NoResultException and returns
    // null. This method catches nothing, so a miss reaches the caller as whatever getByTypedQuery
    // and the interceptors raise.
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_by_guid_and_customer", MdmUser.class);
    tq.setParameter("customerId", customerId);
    tq.setParameter("guid", guid);
    return getByTypedQuery(tq);
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public MdmUser save(MdmUser mdmUser, @ObscureToLog String modifier) throws NonUniqueException, PersistenceOperationException,
      ConcurrentModificationException, ObjectNotFoundException {

    // A null user id marks a user that has not been saved yet. Such a user is checked for
    // namesakes and persisted; any other user is checked against others and merged.
    if (mdmUser.getUserId() == null) {
      // A new user must have no namesake yet.
      if (countUsersByNameAndCustomer(mdmUser) > 0) {
        throw new NonUniqueResultException("a user with name \"" + AdditionalStringUtils.obfuscate(mdmUser.getLoginName())
            + "\" already exists for this customer");
      }

      // Only the insert branch writes onboarding_state, so every user created here starts with a
      // default OnboardingStateJSON. Updates leave the stored onboarding state untouched.
      mdmUser.setProperty("onboarding_state", JSONTools.toJsonString(new OnboardingStateJSON()));
      // setInsertInfo runs before persist, so whatever it sets is already on the user when the
      // user is written. MdmUserProperty callbacks also read the user's insertedBy and updatedBy.
      setInsertInfo(mdmUser, modifier);
      em.persist(mdmUser);
      return mdmUser;
    }

    // An existing user may only find itself, so any match with another user id means another user
    // of this customer has the same name.
    if (listByUserNameAndCustomerName(mdmUser).stream().anyMatch(u -> !mdmUser.getUserId().equals(u.getUserId()))) {
      throw new NonUniqueResultException("a user with name \"" + AdditionalStringUtils.obfuscate(mdmUser.getLoginName()) + "\" already exists");
    }

    // Modifier stamping and merge error handling are left to the base class helper.
    return mergeWithUpdateInfoAndExceptionHandling(mdmUser, modifier);

  }

  /**
   * To check if the user is a admin from an ldap organization
   * 
   * @param userName
   *          the username from user who loading
   * @param customerName
   *          the name of the customer from user who loading
   * @return {@code true} if the user is a admin from an ldap organization , otherwise {@code false}
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public boolean isLdapAdmin(String userName, String customerName) {
    // The method runs in its own new transaction, so a failed lookup here can't mark the caller's
    // transaction for rollback. The user is looked up by login name and customer name.
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_user_by_name_and_customer", MdmUser.class);
    tq.setParameter("param1", userName);
    tq.setParameter("param2", customerName);
    MdmUser user;
    try {
      // getSingleResult throws on zero rows and on more than one row. Both cases, and any other
      // failure, are caught below and give false.
      user = tq.getSingleResult();
    } catch (Exception e) {
      LOGGER_SUB.debug(e);
      return false;
    }
    // A user counts as an LDAP user only by having a non-empty guid. No other field is read.
    return StringUtils.isNotEmpty(user.getGuid());
  }
  
  public List<MdmUser> list(Long customerId) throws PersistenceOperationException {
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_all_for_customer", MdmUser.class);
    tq.setParameter("param1", customerId);

    return tq.getResultList();
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public List<IntegrityItemResponseJson> listCentralIntegrity(Long customerId, boolean includeSmcId)
          throws PersistenceOperationException {
    TypedQuery<Object[]> tq = em.createNamedQuery("MdmUser.listIntegrityByCustomerId", Object[].class);
    tq.setParameter("customerId", customerId);

    List<Object[]> result = tq.getResultList();

    // Row layout: index 0 is a Long id, returned only when includeSmcId is true; indexes 1 and 2
    // are strings. Example: the row [42, x, y] with includeSmcId false becomes (null, x, y).
    return result.stream().map(row -> new IntegrityItemResponseJson(
      includeSmcId ? (Long) row[0] : null,
      row[1] != null ? (String) row[1] : null,
      row[2] != null ? (String) row[2] : null
    )).collect(Collectors.toList());
  }

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public List<MdmUser> listByUserNameAndCustomerName(MdmUser mdmUser) throws PersistenceOperationException {
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_user_by_name_and_customer", MdmUser.class);
    // The user's customer must be set, because its name is read here. An empty list means no user
    // has this login name in that customer.
    tq.setParameter("param1", mdmUser.getLoginName());
    tq.setParameter("param2", mdmUser.getCustomer().getName());
    return tq.getResultList();
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public MdmUser getByUserNameAndCustomerName(String username, String customerName, Object... collectionsToFetch)
      throws PersistenceOperationException, ObjectNotFoundException {
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_user_by_name_and_customer", MdmUser.class);
    tq.setParameter("param1", username);
    tq.setParameter("param2", customerName);
    
    try {
      return super.getByTypedQuery(tq, collectionsToFetch);
    } catch (NoResultException e) {
      LOGGER_SUB.info("could not find a MdmUser for username: " + AdditionalStringUtils.obfuscate(username) + " and customername " + AdditionalStringUtils.obfuscate(customerName));
      return null;
    }
  }

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Long countUsersByNameAndCustomer(MdmUser mdmUser) throws PersistenceOperationException {
    // save uses this count for new users only; a result of 0 means the name is free in that
    // customer.
    TypedQuery<Long> tq = em.createNamedQuery("MdmUser.count_user_by_name_and_customer", Long.class);
    tq.setParameter("param1", mdmUser.getLoginName());
    tq.setParameter("param2", mdmUser.getCustomer().getName());

    return tq.getSingleResult();
  }
  
  @Override
  protected Class<MdmUser> getType() {
    return MdmUser.class;
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public MdmUser getByUserGuidAndCustomerId(String lookedUpGuid, Long customerId, Object... collectionsToFetch)
      throws PersistenceOperationException, ObjectNotFoundException {
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.find_by_guid_and_customer", MdmUser.class);
    tq.setParameter("guid", lookedUpGuid);
    tq.setParameter("customerId", customerId);
    
    try {
      // Same query as getByCustomerIdAndGuid, except that a miss returns null here instead of
      // propagating.
      return super.getByTypedQuery(tq, collectionsToFetch);
    } catch (NoResultException e) {
      LOGGER_SUB.info("could not find a Mdmuser with guid " + lookedUpGuid);
      return null;
    }
  }
  
  public MdmUser getByUserIdAndCustomerIdAndPwResetToken(Long userId, Long customerId,String token, Object... collectionsToFetch) 
      throws PersistenceOperationException, ObjectNotFoundException {
    MdmUser user = null;

    // Matches a user only if it has this id, belongs to this customer and has a resetToken
    // property equal to token. The sender below writes exactly these three values into the link. A
    // miss leaves user null, so null is returned.
    TypedQuery<MdmUser> tq = em.createNamedQuery("MdmUser.GetByUserAndCustomerAndProperty", MdmUser.class);
    tq.setParameter("param1", customerId);
    tq.setParameter("param2", userId);
    tq.setParameter("param3", "resetToken");
    tq.setParameter("param4", token);

    try {
      user = super.getByTypedQuery(tq, collectionsToFetch);
    } catch (NoResultException e) {
      LOGGER_SUB.info("could not find a user with id " + userId + " ,customerId " + customerId + " and the given passwordResetToken");
    }

    return user;
  }
  
  public long countByDistinguishedNameIsNotNullAndNotEmpty(Long currentCustomerId) throws PersistenceOperationException {
    TypedQuery<Long> tq = em.createNamedQuery("MdmUser.count_by_distinguishedname_is_not_null_and_not_empty", Long.class);
    tq.setParameter("param1", currentCustomerId);
    return tq.getSingleResult();
  }

  public List<String> listDistinctEmailSuggestions(Long currentCustomerId) {
    TypedQuery<String> tq = em.createNamedQuery("MdmUser.list_distinct_email_suggestions", String.class);
    tq.setParameter("param1", currentCustomerId);
    return tq.getResultList();
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public boolean sendResetPasswordMailForUserAndCustomerName(String customerName, String userName) {

    try {
      // The user's properties are fetched with it because the token is written into them below.
      MdmUser user = getByUserNameAndCustomerName(userName, customerName, MdmUser_.mdmUserProperties);
      if (user == null) {
        LOGGER_SUB.error("Could not find a valid user for customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\" and user \""
            + AdditionalStringUtils.obfuscate(userName) + "\"");
        return false;
      }
      
      // Users with a guid, the ones isLdapAdmin treats as LDAP users, are skipped and get no mail.
      // The method still returns true for them.
      if(StringUtils.isEmpty(user.getGuid())) {

        String resetToken = UserPasswordUtils.generateResetToken();
        // The token is set on the loaded user with no save call, so storing it relies on this
        // method's own transaction.
        user.setProperty("resetToken", resetToken);
        
        // The mail language comes from the customer's email.default.language property and falls
        // back to "en".
        String locale = CustomerUtils.getPropertyValueOrDefault(user.getCustomer(), "email.default.language", "en");
        MessageUtils msgUtils = new MessageUtils(locale);
        MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
  
        // The reset servlet URL, the customer's core.ServerFqdn and the configured core server
        // FQDN all go to getCustomerizedUrl.
        String serverFqdn = MdmUtils.getCustomerizedUrl(config.getPasswordResetServletUrl(), user.getCustomer().getPropertyValue("core.ServerFqdn"), config.getCoreServerFqdn());
        // The token is read back from the properties and put into the link together with the user
        // id and customer id. These are the three values the token lookup query matches.
        String resetLink = UserPasswordUtils.generateResetPasswordLink(user.getPropertyValue("resetToken"), user.getUserId(), serverFqdn, user.getCustomer().getCustomerId(), "a");
        
        PasswordResetMailContent passwordResetMailContent = new PasswordResetMailContent(resetLink, msgUtils, false);
        String mailContent = passwordResetMailContent.buildEmailContent();
        LOGGER_SUB.info("sending reset password mail for user " + user);
  
        String tmpPersonalName = user.getCustomer().getPropertyValue("email.personalName");
  
        // When the customer sets email.personalName, the mail is sent with that personal name;
        // otherwise the four-argument overload is used.
        if (StringUtils.isNotEmpty(tmpPersonalName)) {
          mailer.sendHtmlMail(passwordResetMailContent.buildEmailSubject(), mailContent, new String[] {user.getEmail()}, new MimeBodyPart[] {prodLogoPart},
              tmpPersonalName);
        } else {
          mailer.sendHtmlMail(passwordResetMailContent.buildEmailSubject(), mailContent, new String[] {user.getEmail()}, new MimeBodyPart[] {prodLogoPart});
        }
      }

      return true;

    } catch (MailerException e) {
      LOGGER_SUB.error(String.format("%s: %s", "Could not send mail reset mail for customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\" and user \"" + AdditionalStringUtils.obfuscate(userName) + "\"", e.getMessage()));
      LOGGER_SUB.debug("Stacktrace of caught error", e);
      return false;

    } catch (Exception e) {
      LOGGER_SUB.error("Could not send mail reset mail for customer \"" + AdditionalStringUtils.obfuscate(customerName) + "\" and user \"" + AdditionalStringUtils.obfuscate(userName) + "\"", e);
      return false;
    }
  }

  /**
   * List {@link MdmUser} for given {@link Customer} and {@link FilterAndPaginationOptions}
   * 
   * @param customer
   * @param filterOptions
   * @return {@link MdmUser}
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public List<MdmUser> listByCustomerAndUserAndFilterOptions(Customer customer, FilterAndPaginationOptions filterOptions) {

    // Any failure inside the try is logged and leaves this empty list. A query error therefore
    // looks the same as no matches.
    List<MdmUser> resultList = new ArrayList<MdmUser>();

    CriteriaBuilder builder = em.getCriteriaBuilder();

    try {
      CriteriaQuery<MdmUser> criteria = builder.createQuery(MdmUser.class);
      Root<MdmUser> root = criteria.from(MdmUser.class);

      Order orderBy = getOrderBy(root, filterOptions, builder);

      // With filter text, the predicate joins the user properties, which yields one row per
      // property of a matching user. Example: a user whose login name matches and who has three
      // properties would appear three times without distinct.
      criteria.select(root).distinct(true);
      Predicate predicate = generateListMdmUserPredicate(customer, filterOptions, builder, root);

      criteria.where(predicate);

      if (orderBy != null) {
        criteria.orderBy(orderBy);
      }

      TypedQuery<MdmUser> tq = em.createQuery(criteria);
      // The offset is always applied. A limit of zero or less adds no maximum, so every row from
      // the offset on is returned.
      tq.setFirstResult(filterOptions.getOffset());

      if (filterOptions.getLimit() > 0) {
        tq.setMaxResults(filterOptions.getLimit());
      }

      resultList = tq.getResultList();
    } catch (Exception e) {
      LOGGER_SUB.error(String.format("%s: %s", "could not list mdm users, customer and filterAndPaginationOptions", e.getMessage()));
      LOGGER_SUB.debug("Stacktrace of caught error", e);
    }
    return resultList;
  }
  
  /**
   * Count number of {@link MdmUser} for given {@link Customer} and {@link FilterAndPaginationOptions}
   * 
   * @param customer
   * @param filterOptions
   * @return {@link Long}
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Long countByCustomerAndUserAndFilterOptions(Customer customer, FilterAndPaginationOptions filterOptions) {

    Long result = 0L;

    CriteriaBuilder builder = em.getCriteriaBuilder();
    try {
      CriteriaQuery<Long> criteria = builder.createQuery(Long.class);
      Root<MdmUser> root = criteria.from(MdmUser.class);
      // countDistinct matches the distinct list, so the total counts users, not joined property
      // rows.
      criteria.select(builder.countDistinct(root));

      Predicate predicate = generateListMdmUserPredicate(customer, filterOptions, builder, root);

      criteria.where(predicate);
      result = em.createQuery(criteria).getSingleResult();

    } catch (Exception e) {
      LOGGER_SUB.error(String.format("%s: %s", "could not count mdm users, customer and filterAndPaginationOptions", e.getMessage()));
      LOGGER_SUB.debug("Stacktrace of caught error", e);
    }
    return result;
  }

  /**
   * Generate {@link Predicate} for given {@link Customer}, {@link FilterAndPaginationOptions}, {@link CriteriaBuilder} and {@link Root}
   * 
   * @param customer
   * @param filterOptions
   * @param builder
   * @param root
   * @return {@link Predicate}
   */
  Predicate generateListMdmUserPredicate(Customer customer, FilterAndPaginationOptions filterOptions, CriteriaBuilder builder, Root<MdmUser> root) {
    // The predicate starts from an always-true conjunction and always narrows to the given
    // customer. Filter text adds one OR group on top of that.
    Predicate predicate = builder.conjunction();

    // filters
    predicate = builder.and(predicate, builder.equal(root.get(MdmUser_.customer), customer));

    if(StringUtils.isNotBlank(filterOptions.getFilterText())) {
      // Wrapping the text in % makes each LIKE a contains-match.
      String searchString = "%" + filterOptions.getFilterText() + "%";
      
      Predicate predicate1 = builder.like(root.get(MdmUser_.loginName), searchString);
      Predicate predicate2 = builder.like(root.get(MdmUser_.firstName), searchString);
      Predicate predicate3 = builder.like(root.get(MdmUser_.lastName), searchString);
      Predicate predicate4 = builder.like(root.get(MdmUser_.email), searchString);
      
      // root.join is an inner join, so with filter text set only users that have at least one
      // property can match, even through the name fields.
      Join<MdmUser, MdmUserProperty> mdmUserPropertiesJoin = root.join(MdmUser_.mdmUserProperties);
      Predicate predicateCentralUpdateDateKey = builder.equal(mdmUserPropertiesJoin.get(MdmUserProperty_.id).get(MdmUserPropertyPK_.propertyKey), "central_update_date");
      Predicate predicateCentralUpdateDateVal = builder.like(mdmUserPropertiesJoin.get(MdmUserProperty_.value), searchString);
      Predicate predicateCentralIdKey = builder.equal(mdmUserPropertiesJoin.get(MdmUserProperty_.id).get(MdmUserPropertyPK_.propertyKey), "cloud_id");
      Predicate predicateCentralIdVal = builder.like(mdmUserPropertiesJoin.get(MdmUserProperty_.value), searchString);
      
      // Each property match needs its key and its value on the same joined row. Example: text
      // "abc" finds a user whose cloud_id value contains it, but not a user whose only match is in
      // some other property.
      predicate = builder.and(predicate, builder.or(predicate1, predicate2, predicate3, predicate4,
                                                    builder.and(predicateCentralIdKey, predicateCentralIdVal),
                                                    builder.and(predicateCentralUpdateDateKey, predicateCentralUpdateDateVal)));
    }

    return predicate;
  }    

  /**
   * Generate {@link Order} for given {@link Root}, {@link FilterAndPaginationOptions}, {@link CriteriaBuilder}
   * 
   * @param root
   * @param filterOptions
   * @param builder
   * @return {@link Order}, or {@code null} if no usable sort field is given
   */
  Order getOrderBy(Root<MdmUser> root, FilterAndPaginationOptions filterOptions, CriteriaBuilder builder) {
    Order orderBy = null;

    String fieldName = filterOptions.getSortField();
    if (fieldName != null) {
      try {
        // Any entity attribute name is accepted as the sort field. An unknown name throws here
        // and is only logged.
        Expression<String> sortExpression = root.get(fieldName);
        // isSortDirection true sorts ascending and false sorts descending. With no sort field, or
        // an unknown one, the method returns null and the list stays unordered.
        orderBy = filterOptions.isSortDirection() ? builder.asc(sortExpression) : builder.desc(sortExpression);
      } catch (Exception e) {
        LOGGER_SUB.warn(String.format("%s: %s", "could not list mdm users, customer and filterAndPaginationOptions with sort field '" + filterOptions.getSortField() + "'", e.getMessage()));
        LOGGER_SUB.debug("Stacktrace of caught error", e);
      }
    }
    return orderBy;
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteMdmUserPropertiesByCustomerId(Long customerId) {
    // The subquery finds properties through the customer's users, so calling this after
    // deleteByCustomerId matches nothing.
    Query mdmUserPropertyQuery = em.createNamedQuery(MdmUserProperty.NQ_DELETE_BY_CUSTOMER_ID);
    mdmUserPropertyQuery.setParameter("customerId", customerId);
    mdmUserPropertyQuery.executeUpdate();
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteByCustomerId(Long customerId) {
    // This is a JPQL bulk delete: it bypasses entity callbacks and cascades.
    Query mdmUserQuery = em.createNamedQuery("MdmUser.deleteByCustomerId");
    mdmUserQuery.setParameter("customerId", customerId);
    mdmUserQuery.executeUpdate();
  }
}
