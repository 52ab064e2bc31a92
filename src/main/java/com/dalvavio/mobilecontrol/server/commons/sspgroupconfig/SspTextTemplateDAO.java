/*
 * Stateless data-access bean for SspTextTemplate, which adds per-customer queries and a
 * name-uniqueness check on top of AbstractDAO's persistence. Methods run without a transaction by
 * default: persistOrMerge and deleteByCustomerId require one, and list joins one if present. Calls
 * pass through the debug and exception interceptors, and the named queries run here are declared
 * on SspTextTemplate.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class SspTextTemplateDAO extends AbstractDAO<SspTextTemplate> {


    // Loads all templates of the entity's customer and rejects the save if another template has
    // the same type and the exact, case-sensitive name. A new entity has a null id, which equals
    // no stored id, so any template with the same name and type blocks it; an update only ignores
    // its own row. Example: saving a new TERMS_OF_USE template named "A" when one already exists
    // throws NonUniqueException, while a POST_INSTALL_TEXT template named "A" passes.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SspTextTemplate persistOrMerge(SspTextTemplate entity, @ObscureToLog final String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, NonUniqueException {

        final List<SspTextTemplate> existingEntities = list(entity.getCustomer().getCustomerId());
        final Predicate<SspTextTemplate> typeMatch = template -> template.getSspTextTemplateType().equals(entity.getSspTextTemplateType());
        final Predicate<SspTextTemplate> nameMatch = template -> template.getName().equals(entity.getName());
        final Predicate<SspTextTemplate> idNotMatch = template -> !template.getSspTextTemplateId().equals(entity.getSspTextTemplateId());

        final Optional<SspTextTemplate> sameName = existingEntities.stream()
                .filter(typeMatch.and(nameMatch).and(idNotMatch))
                .findFirst();
        if (sameName.isPresent()) {
            throw new NonUniqueException("a ssp text template with the same name already exists");
        }
        return super.persistOrMerge(entity, modifier);
    }

    // Returns the templates of one customer sorted by name; it is also the source for the
    // uniqueness check above.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<SspTextTemplate> list(final Long customerId) {
        TypedQuery<SspTextTemplate> tq = em.createNamedQuery(SspTextTemplate.NQ_LIST_ALL_FOR_CUSTOMER, SspTextTemplate.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    // Returns only the id and name of each template, ordered by name, without loading the text.
    public List<ObjectIdNameDTO> listIdAndNameByCustomerId(final Long customerId) {
        TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(SspTextTemplate.NQ_LIST_ID_NAME_BY_CUSTOMER_ID, ObjectIdNameDTO.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    public List<String> listNameByCustomerIdAndInNamesAndType(final Long customerId, final List<String> names,
    		final SspTextTemplateType type) {
    	
    	// Null or empty names return an empty list without querying, which also avoids an IN
    	// clause over an empty list.
    	if (CollectionUtils.isEmpty(names)) {
    		return Collections.emptyList();
    	}
    	
    	TypedQuery<String> tq = em.createNamedQuery(
    			SspTextTemplate.NQ_LIST_NAME_CUSTOMER_ID_BY_CUSTOMER_ID_AND_IN_NAMES_AND_TYPE, String.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", names);
        tq.setParameter("param3", type);
    	
    	return tq.getResultList();
    }


    @Override
    protected Class<SspTextTemplate> getType() {
        return SspTextTemplate.class;
    }

    // Uses getSingleResult, so no match throws NoResultException and more than one throws
    // NonUniqueResultException rather than returning null.
    public SspTextTemplate getByCustomerIdAndNameAndType(final Long customerId, final String name,
    		final SspTextTemplateType type) {
    	
        TypedQuery<SspTextTemplate> tq = em.createNamedQuery(
        		SspTextTemplate.NQ_GET_BY_CUSTOMER_ID_AND_NAME_AND_TYPE, SspTextTemplate.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", name);
        tq.setParameter("param3", type);
        
        return tq.getSingleResult();
    }

    // Bulk JPQL delete: it bypasses the persistence context, so templates already loaded there are
    // not updated or removed.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(final Long customerId) {
        Query query = em.createNamedQuery(SspTextTemplate.NQ_DELETE_BY_CUSTOMER_ID);
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }
}
