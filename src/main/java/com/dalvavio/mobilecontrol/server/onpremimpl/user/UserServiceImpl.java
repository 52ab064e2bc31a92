/*
 * Provides a stateless EJB UserService, also marked BasicUserService and NoTransactionUserService,
 * whose calls pass through DebugMethodCallInterceptor. No method reads its arguments or throws its
 * declared exceptions. Lookups, searches and creations return null, except getUserByEmail, which
 * returns an empty Optional. The bean holds no fields, so calls need no particular order.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.user;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.NoTransactionUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserCreateDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserListDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;

import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * With no fields, any pooled instance can serve any call.
 */
@Stateless
@BasicUserService
@NoTransactionUserService
@Interceptors(DebugMethodCallInterceptor.class)
public class UserServiceImpl implements UserService
{
    @Override
    public UserDTO getUserByCloudId(String cloudCustomerId, String cloudUserId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    /**
     * Paging and sorting arguments, including a null sortDirection or a negative limit, are never
     * checked, so callers get null rather than an empty list.
     */
    @Override
    public List<UserDTO> searchByString(String searchString, Long aCustomerId, int limit, int offset, String sortField, Boolean sortDirection) throws ExternalServiceIOException, ExternalServicePreconditionException{
        return null;
    }

	@Override
    public User getUserByUserDTO(Customer customer, UserDTO userDto) {
        return null;
    }

    @Override
	public UserListDTO searchByStringGetUserListDTO( String searchString, Long aCustomerId, int limit, int offset, String sortField, Boolean sortDirection ) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
	}

    /**
     * Every customer and email yields Optional.empty(), so callers can test isPresent() here
     * without a null check.
     */
    @Override
    public Optional<UserDTO> getUserByEmail(Long customerId, String email) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return Optional.empty();
    }

    @Override
    public UserDTO getUserByGuid(Long customerId, String guid) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    /**
     * No user is stored. createUser returns null for any input, and createUserBulk below also
     * returns null, even for an empty usersList.
     */
    @Override
    public UserDTO createUser(Long customerId, UserCreateDTO user) throws ExternalServicePreconditionException {
        return null;
    }

    @Override
    public UserListDTO createUserBulk(Long customerId, List<UserCreateDTO> usersList) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }
}
