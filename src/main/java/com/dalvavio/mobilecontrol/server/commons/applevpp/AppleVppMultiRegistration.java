/*
 * Registers a list of users with the Apple VPP service and mails each one an invitation link,
 * holding a VPP user sync lock on the customer for the whole call. For each user it looks up an
 * existing AppleVppUser row by user and customer, or builds a new one with a random client user
 * id; only rows without a cached VppUser are registered remotely and then saved. Every collected
 * user not yet invited is then emailed, marked invited and saved. The lock is set and saved before
 * any work and removed and saved in a finally block, and any shortfall in registrations or emails
 * ends in an AppleVppMultiRegistrationException carrying the counts.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserPK;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.AppleVppMailContent;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The container runs these methods without a transaction, suspending the caller's transaction, if
 * any, for the call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AppleVppMultiRegistration {

	private static final Logger LOGGER = Logger.getLogger(AppleVppMultiRegistration.class);

	@Inject
	private CommonResourceProvider commonResourceProvider;

	// Used both for the named query that finds a user's AppleVppUser row and for looking up the
	// cached VppUser by its composite key.
	@PersistenceContext
	private EntityManager em;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private Mailer mailer;

	@Inject
	private AppleVppUserDAO appleVppUserDAO;

	@Inject
	private CustomerDAO customerDAO;

	// sToken is sent to Apple for each registration, while sTokenHash forms half of the VppUser
	// key; appleVppMailContent is overwritten with each user's invitation URL, and personalName
	// picks which sendHtmlMail variant is used.
	public void registerUsersAndSendMail(List<? extends User> userList, AppleVppWebserviceInterface client, @ObscureToLog String sToken,
	                                     String sTokenHash, AppleVppMailContent appleVppMailContent, @ObscureToLog String originator,
	                                     @ObscureToLog String personalName, Customer customer, @ObscureToLog String modifier)
			throws AppleVppMultiRegistrationException {
		// Collects users that either registered now or already had a VppUser; only these are
		// considered by the mailing loop.
		List<AppleVppUser> registeredAndUninvitedVppUser = new ArrayList<>();
		// The lock is set and saved before any registration, and customerLoaded is reassigned to
		// the saved instance so the finally block clears the lock on that instance.
		Customer customerLoaded = customerDAO.getById(customer.getId(), Customer_.customerProperties);
		CustomerUtils.setVppUserSyncLock(customerLoaded);
		customerLoaded = customerDAO.save(customerLoaded, modifier);
		// Counts every user added to the list, including users already registered who needed no
		// Apple call.
		int registrationSuccessCount = 0;

		try {
			// Register user with end users vpp-user service
			for (User user : userList) {
				AppleVppUser createdVppUser = null;

				try {
					// This lookup uses customer.getCustomerId(), while the lock uses
					// customer.getId(). No row raises NoResultException and leads to a new user;
					// more than one row makes getSingleResult throw outside the inner try, which
					// ends the whole call after the finally block.
					TypedQuery<AppleVppUser> tq = em.createNamedQuery("AppleVppUser.getByUserIdAndCustomerId", AppleVppUser.class);
					tq.setParameter("param1", user.getUserId());
					tq.setParameter("param2", customer.getCustomerId());

					createdVppUser = tq.getSingleResult();

					// The cached VppUser is keyed by client user id plus sToken hash, so a user
					// registered under another sToken hash finds no VppUser here and is registered
					// again below.
					VppUserPK key = new VppUserPK();

					key.setClientUserIdStr(createdVppUser.getClientUserIdStr());
					key.setsTokenHash(sTokenHash);

					VppUser vppUser = em.find(VppUser.class, key);

					createdVppUser.setVppUser(vppUser);
				} catch (NoResultException e) {
					// The new row is not saved until registration succeeds; invited is false so
					// the mailing loop will send it a link.
					createdVppUser = new AppleVppUser();
					String newGuid = UUID.randomUUID().toString();
					createdVppUser.setUser(user);
					createdVppUser.setInvited(false);
					createdVppUser.setCustomer(customer);
					createdVppUser.setClientUserIdStr(newGuid);
				}

				try {
					// if the db entry (createdVppUser) contains a vppUser, there is no need to register it in Apple backend
					if (createdVppUser.getVppUser() == null) {
						VppUser vppUser = VppUser.fromJson(client.registerVppUser(sToken, createdVppUser.getClientUserIdStr(),
								createdVppUser.getUser().getEmail()), sTokenHash);

						// The invitation URL is copied onto the row because the mailing loop reads
						// it from there.
						createdVppUser.setInviteUrl(vppUser.getInviteUrl());
						createdVppUser.setVppUser(vppUser);

						createdVppUser = appleVppUserDAO.save(createdVppUser, modifier);
					}

					// Users whose row already had a VppUser reach this line without any Apple call
					// and count as successes.
					registeredAndUninvitedVppUser.add(createdVppUser);
					registrationSuccessCount += 1;
				} catch (AppleVPPException e) {
					// The error codes only change the log message; every AppleVPPException fires
					// an error event and stops the loop. With 5 users and a failure on the third,
					// registrationSuccessCount stays 2 and those two still get mails.
					if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
						LOGGER.error("The Apple VPP service requires a login from the administrator", e);
					} else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
						LOGGER.error("The Apple VPP service requires a login from the administrator", e);
					} else if (e.getErrorCode().getErrorNumber() == ErrorCode.STOKEN_EXPIRED) {
						LOGGER.error("The Apple VPP service requires a valid s-token", e);
					} else {
						LOGGER.debug("Registration of VPP user failed: " + e.getMessage());
					}

					String errid = UUID.randomUUID().toString();
					errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH, "There is an error with the Apple VPP service", ErrorEvent.ErrorCategory.VPP, errid));
					break;
				} catch (AppleVPPHeavyLoadException e) {
					String errid = UUID.randomUUID().toString();
					errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH, "There is an error with the Apple VPP service", ErrorEvent.ErrorCategory.VPP, errid));
					LOGGER.debug("Registration of VPP user failed: " + e.getMessage());
					break;
				} catch (Exception e) {
					LOGGER.debug("Registration of VPP user failed: " + e.getMessage());
				}
			}

			// send invite to end user
			// Send activation emails to processed users
			// Prepare productlogo as MIME bodypart
			MimeBodyPart productLogo = null;
			int emailErrorCount = 0;
			try {
				// If the logo cannot be built, productLogo stays null and mails are still sent
				// with a null element in the attachment array.
				productLogo = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));
			} catch (MessagingException e) {
				LOGGER.error("could not load product logo for error mailer. New error mails will not have an image in the mimebody", e);
			}

			int totalUsers = userList.size();

			for (AppleVppUser appleVppUser : registeredAndUninvitedVppUser) {
				// Users already invited are skipped without counting as errors.
				if (!appleVppUser.isInvited()) {
					if (StringUtils.isEmpty(appleVppUser.getUser().getEmail())) {
						emailErrorCount++;
						LOGGER.error("no email sent to appleVppUser for " + appleVppUser.getUser().getUserId() + " because there is no email address");
						continue;
					}

					if (appleVppUser.getInviteUrl() == null) {
						emailErrorCount++;
						LOGGER.error("no email sent to appleVppUser for " + appleVppUser.getUser().getUserId() + " because there is no inviteUrl");
						continue;
					}

					try {
						// The shared mail content object is overwritten for each user, so the
						// subject and body are built right after setting the URL.
						appleVppMailContent.setInvitationUrl(appleVppUser.getInviteUrl());

						if (StringUtils.isNotEmpty(personalName)) {
							mailer.sendHtmlMail(appleVppMailContent.buildEmailSubject(), appleVppMailContent.buildEmailContent(),
									new String[]{appleVppUser.getUser().getEmail()}, new MimeBodyPart[]{productLogo}, personalName);
						} else {
							mailer.sendHtmlMail(appleVppMailContent.buildEmailSubject(), appleVppMailContent.buildEmailContent(),
									new String[]{appleVppUser.getUser().getEmail()}, new MimeBodyPart[]{productLogo});
						}
					} catch (MailerException e) {
						// A connection failure stops all remaining mails; the exception reports
						// userList.size() as not emailed, and the finally block still clears the
						// lock. Users mailed earlier in the loop stay marked invited.
						if (MailerException.MailerExceptionType.COULD_NOT_CONNECT.equals(e.getExceptionType())) {
							// if we cannot send the mails we will not send any of the remaining mails
							throw new AppleVppMultiRegistrationException(totalUsers, (totalUsers - registrationSuccessCount), userList.size(), e.getExceptionType());
						} else {
							// Other mailer errors leave the user uninvited in the database, so a
							// later call finds the row, skips registration when the sToken hash
							// matches and mails it again.
							emailErrorCount += 1;
							LOGGER.error("no email sent to appleVppUser for " + appleVppUser.getUser().getUserId() + " because there is a mailer error", e);
							continue;
						}
					}

					try {
						// The invited flag is set only after the mail went out; a failing save is
						// only logged, so the mail counts as sent even if the row still reads
						// uninvited.
						appleVppUser.setInvitationDate(new Date());
						appleVppUser.setInvited(true);

						// speichere nach erfolgreichem Ausliefern der E-Mail
						appleVppUserDAO.save(appleVppUser, modifier);
					} catch (Exception e) {
						LOGGER.error("Error occured", e);
					}
				}
			}

			// With 10 users, 8 registered and 1 missing email address, registrationNotSentCount is
			// 2 and emailNotSentCount is 3, giving the exception (10, 2, 3, UNKNOWN).
			int registrationNotSentCount = totalUsers - registrationSuccessCount;
			int emailNotSentCount = registrationNotSentCount + emailErrorCount;

			// Throws on any shortfall, even when every registration succeeded but a single mail
			// failed.
			if (totalUsers > registrationSuccessCount || emailErrorCount > 0) {
				LOGGER.debug("total users: " + totalUsers + ", registrationSuccessCount: " + registrationSuccessCount + ", emailErrorCount:" + emailErrorCount);
				throw new AppleVppMultiRegistrationException(totalUsers, (totalUsers - registrationSuccessCount), emailNotSentCount, MailerException.MailerExceptionType.UNKNOWN);
			}
		} finally {
			// Runs after success and after every exception, clearing the lock set at the start and
			// saving the customer.
			CustomerUtils.removeVppUserSyncLock(customerLoaded);
			customerDAO.save(customerLoaded, modifier);
		}
	}
}
