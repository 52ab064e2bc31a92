/*
 * Checks that UserDAO.getUserProperty turns JPA's single-result exceptions into the application's
 * own types. NoResultException becomes ObjectNotFoundException, and NonUniqueResultException
 * becomes NonUniqueException. No database is used: the DAO gets an EntityManager proxy whose every
 * call returns a TypedQuery proxy, and that query throws only when getSingleResult is reached.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;

import java.lang.reflect.Proxy;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.junit.jupiter.api.Test;

class AbstractUserDAOTest {

    @Test
    void missingOrDuplicatedPropertyGivesTheDeclaredExceptions() {
        assertThrows(ObjectNotFoundException.class,
                () -> daoWhoseQueryThrows(new NoResultException()).getUserProperty(1L, 2L, "resetToken"));
        assertThrows(NonUniqueException.class,
                () -> daoWhoseQueryThrows(new NonUniqueResultException()).getUserProperty(1L, 2L, "resetToken"));
    }

    /**
     * Builds a DAO whose property lookup fails at getSingleResult with the given exception, so
     * each assertion tests one mapping.
     */
    private static UserDAO daoWhoseQueryThrows(PersistenceException singleResultException) {
        ClassLoader loader = AbstractUserDAOTest.class.getClassLoader();
        TypedQuery<?> query = (TypedQuery<?>) Proxy.newProxyInstance(loader, new Class<?>[] {TypedQuery.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getSingleResult")) {
                        throw singleResultException;
                    }
                    // Every other query method returns the proxy itself, so chained calls like
                    // parameter setters keep yielding the query until getSingleResult.
                    return proxy;
                });
        // Any EntityManager method, whatever its name or arguments, hands back the same query
        // proxy.
        EntityManager em = (EntityManager) Proxy.newProxyInstance(loader, new Class<?>[] {EntityManager.class},
                (proxy, method, args) -> query);
        UserDAO dao = new UserDAO();
        dao.setEntityManager(em);
        return dao;
    }
}
