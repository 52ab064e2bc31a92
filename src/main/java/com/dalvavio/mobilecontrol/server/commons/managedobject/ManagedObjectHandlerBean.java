/*
 * Records an audit revision row for a managed object when it is created, updated or deleted. It
 * picks the revision entity that matches the object's concrete type and persists it through the
 * injected entity manager. Each public create method runs the same instanceof chain, builds the
 * matching revision from the object, stamps it with a user id and the current time through a
 * private helper, then calls persist. The kinds differ mainly in where the user id comes from:
 * updates and deletes use the object's updatedBy, while creations use its insertedBy or an id the
 * caller passes. A type that matches no branch gets no revision.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppRevision;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileRevision;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * MANDATORY means every method must join a transaction the caller already opened; the container
 * rejects a call made without one. The revisions are therefore written when that caller's
 * transaction flushes or commits, and they roll back with it.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
@SuppressWarnings("unused")
public class ManagedObjectHandlerBean {

	/**
	 * Shared by all create methods; the persist calls below only queue inserts in the caller's
	 * persistence context.
	 */
	@PersistenceContext
	private EntityManager em;

	/**
	 * Stamps an update revision with the object's last updater and the time of this call, not the
	 * object's own update time.
	 */
	private void setUpdateRevisionData(ManagedObjectRevision revision, ManagedObject mo) {
		revision.setInsertedBy(mo.getUpdatedBy());
		revision.setInsertDate(new Date());
	}

	/**
	 * The branches are tested top to bottom and the first instanceof that matches wins. If one
	 * listed type ever extends another, the subtype must stay above its parent, or it will get the
	 * parent's revision type. A null mo matches no branch and returns without persisting anything.
	 */
	public void createUpdateRevision(ManagedObject mo) {
		if (mo instanceof AndroidProfile) {
			AndroidProfile profile = (AndroidProfile) mo;
			AndroidProfileRevision revision = new AndroidProfileRevision(profile);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof IosProfile) {
			IosProfile profile = (IosProfile) mo;
			IosProfileRevision revision = new IosProfileRevision(profile);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof MacOsPolicy) {
			MacOsPolicy macOsPolicy = (MacOsPolicy) mo;
			MacOsPolicyRevision revision = new MacOsPolicyRevision(macOsPolicy);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof App) {
			App app = (App) mo;
			AppRevision revision = new AppRevision(app);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof WindowsPhoneProfile) {
			WindowsPhoneProfile wpProfile = (WindowsPhoneProfile) mo;
			WindowsPhoneProfileRevision revision = new WindowsPhoneProfileRevision(wpProfile);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof WindowsDesktopProfile) {
			WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) mo;
			WindowsDesktopProfileRevision revision = new WindowsDesktopProfileRevision(wdProfile);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof TaskBundle) {
			TaskBundle taskBundle = (TaskBundle) mo;
			// TaskBundleRevision is the only constructor here that also takes a user id; for
			// updates it gets updatedBy, the same value the helper then sets as insertedBy.
			TaskBundleRevision revision = new TaskBundleRevision(taskBundle, mo.getUpdatedBy());
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof ManagedDocument) {
			ManagedDocument document = (ManagedDocument) mo;
			ManagedDocumentRevision revision = new ManagedDocumentRevision(document);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof ApprovedAfwApp) {
			ApprovedAfwApp afwApp = (ApprovedAfwApp) mo;
			ApprovedAfwAppRevision revision = new ApprovedAfwAppRevision(afwApp);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof ChromePolicy) {
			ChromePolicy chromePolicy = (ChromePolicy)mo;
			ChromePolicyRevision revision = new ChromePolicyRevision(chromePolicy);
			setUpdateRevisionData(revision, mo);
			em.persist(revision);
		}

	}

	/**
	 * Unlike the update and delete helpers, this one takes the user id directly, so the caller
	 * decides who is recorded as creator.
	 */
	private void setPersistRevisionData(ManagedObjectRevision revision, String userId) {
		revision.setInsertedBy(userId);
		revision.setInsertDate(new Date());
	}

	/**
	 * Uses the object's own insertedBy as the revision's author, so mo must not be null here,
	 * because the getter is called before any type check.
	 */
	public void createPersistRevision(ManagedObject mo) {

		createPersistRevision(mo, mo.getInsertedBy());

	}

	/**
	 * Same dispatch as createUpdateRevision, but every revision is stamped with userId. That lets
	 * a caller record a creator other than mo.getInsertedBy(); a null userId is stored as given.
	 */
	public void createPersistRevision(ManagedObject mo, String userId) {

		if (mo instanceof AndroidProfile) {
			AndroidProfile profile = (AndroidProfile) mo;
			AndroidProfileRevision revision = new AndroidProfileRevision(profile);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof IosProfile) {
			IosProfile profile = (IosProfile) mo;
			IosProfileRevision revision = new IosProfileRevision(profile);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof MacOsPolicy) {
			MacOsPolicy macOsPolicy = (MacOsPolicy) mo;
			MacOsPolicyRevision revision = new MacOsPolicyRevision(macOsPolicy);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof App) {
			App app = (App) mo;
			AppRevision revision = new AppRevision(app);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof WindowsPhoneProfile) {
			WindowsPhoneProfile wpProfile = (WindowsPhoneProfile) mo;
			WindowsPhoneProfileRevision revision = new WindowsPhoneProfileRevision(wpProfile);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof WindowsDesktopProfile) {
			WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) mo;
			WindowsDesktopProfileRevision revision = new WindowsDesktopProfileRevision(wdProfile);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof TaskBundle) {
			TaskBundle taskBundle = (TaskBundle) mo;
			// Here the TaskBundle revision gets the passed userId rather than updatedBy, matching
			// the insertedBy the helper sets next.
			TaskBundleRevision revision = new TaskBundleRevision(taskBundle, userId);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof ManagedDocument) {
			ManagedDocument document = (ManagedDocument) mo;
			ManagedDocumentRevision revision = new ManagedDocumentRevision(document);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof ApprovedAfwApp) {
			ApprovedAfwApp afwApp = (ApprovedAfwApp) mo;
			ApprovedAfwAppRevision revision = new ApprovedAfwAppRevision(afwApp);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		} else if (mo instanceof ChromePolicy) {
			ChromePolicy chromePolicy = (ChromePolicy)mo;
			ChromePolicyRevision revision = new ChromePolicyRevision(chromePolicy);
			setPersistRevisionData(revision, userId);
			em.persist(revision);
		}

	}

	/**
	 * Same stamping as the update helper: the revision's author is the object's updatedBy, so that
	 * field should name the deleting user before this runs.
	 */
	private void setDeleteRevisionData(ManagedObjectRevision revision, ManagedObject mo) {
		revision.setInsertedBy(mo.getUpdatedBy());
		revision.setInsertDate(new Date());
	}

	/**
	 * Persists a snapshot revision for a deleted object and checks one type fewer than the other
	 * two methods: an ApprovedAfwApp matches no branch here, and nothing is persisted for it.
	 */
	public void createDeleteRevision(ManagedObject mo) {

		if (mo instanceof AndroidProfile) {
			AndroidProfile profile = (AndroidProfile) mo;
			AndroidProfileRevision revision = new AndroidProfileRevision(profile);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof IosProfile) {
			IosProfile profile = (IosProfile) mo;
			IosProfileRevision revision = new IosProfileRevision(profile);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof MacOsPolicy) {
			MacOsPolicy macOsPolicy = (MacOsPolicy) mo;
			MacOsPolicyRevision revision = new MacOsPolicyRevision(macOsPolicy);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof App) {
			App app = (App) mo;
			AppRevision revision = new AppRevision(app);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof WindowsPhoneProfile) {
			WindowsPhoneProfile wpProfile = (WindowsPhoneProfile) mo;
			WindowsPhoneProfileRevision revision = new WindowsPhoneProfileRevision(wpProfile);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof WindowsDesktopProfile) {
			WindowsDesktopProfile wdProfile = (WindowsDesktopProfile) mo;
			WindowsDesktopProfileRevision revision = new WindowsDesktopProfileRevision(wdProfile);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof TaskBundle) {
			TaskBundle taskBundle = (TaskBundle) mo;
			TaskBundleRevision revision = new TaskBundleRevision(taskBundle, mo.getUpdatedBy());
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof ManagedDocument) {
			ManagedDocument document = (ManagedDocument) mo;
			ManagedDocumentRevision revision = new ManagedDocumentRevision(document);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		} else if (mo instanceof ChromePolicy) {
			ChromePolicy chromePolicy = (ChromePolicy)mo;
			ChromePolicyRevision revision = new ChromePolicyRevision(chromePolicy);
			setDeleteRevisionData(revision, mo);
			em.persist(revision);
		}

	}

	/**
	 * Replaces the container-injected entity manager; every create method persists through
	 * whichever instance is set last.
	 */
	public void setEntityManager(EntityManager em) {
		this.em = em;
	}

}
