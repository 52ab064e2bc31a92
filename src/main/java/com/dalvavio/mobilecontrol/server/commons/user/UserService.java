package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

import java.util.List;
import java.util.Optional;

/**
 * Every lookup is scoped by customer, so identical user ids under different customers refer to
 * different users.
 */
public interface UserService {

    /**
     * Gets a user by id.
     * 
     * @param centralId
     *            The id of the user
     * @param cloudCustomerId
     *            The cloud id of the customer
     * @return The userDTO or null
     * @throws ExternalServicePreconditionException 
     * @throws ExternalServiceIOException 
     */
    public UserDTO getUserByCloudId(String centralId, String cloudCustomerId) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Gets a user by id.
     * 
     * @param customerId
     * @param userGuid
     * @return the user or null
     * @throws ExternalServicePreconditionException 
     * @throws ExternalServiceIOException 
     */
    public UserDTO getUserByGuid(Long customerId, String userGuid) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Searches for users matching the search string, offset and limit.
     * 
     * @param search
     *            The search string.
     * @param customerId
     *            The id of the customer.
     * @param offset
     *            The offset.
     * @param maxResult
     *            The limit.
     * @param sortField
     *            The field to sort by.
     * @param ascending
     *            The sort direction.
     * @return The list of users.
     * @throws ExternalServicePreconditionException 
     * @throws ExternalServiceIOException 
     */
	public List<UserDTO> searchByString(String search, Long customerId, int offset, int maxResult, String sortField, Boolean ascending) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Searches for users matching the search string, offset and limit.
     * 
     * @param searchString
     *            The search string.
     * @param customerId
     *            check users belonging to this customer. Must not be null.
     * @param offset
     *            The offset.
     * @param limit
     *            The limit.
     * @param sortField
     *            The field to sort by.
     * @param ascending
     *            The sort direction.
     * @return The list of users.
     * @throws ExternalServicePreconditionException 
     * @throws ExternalServiceIOException 
     */
	public UserListDTO searchByStringGetUserListDTO(String searchString, Long customerId, int offset, int limit, String sortField, Boolean ascending) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Gets the user with the given email address.
     *
     * @param customerId
     *            check users belonging to this customer. Must not be null.
     * @param email
     *            The email address.
     * @return The found user.
     * @throws ExternalServicePreconditionException 
     * @throws ExternalServiceIOException 
     */
    public Optional<UserDTO> getUserByEmail(Long customerId,  String email) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Get the user object for a given user DTO. The Customer is added as well.
     *
     * @param customer The customer.
     * @param userDTO The user userDTO from JSON. May be null or the properties are not set.
     * @return The user or null.
     * @throws ExternalServicePreconditionException If the user is existing, there are some constraints.
     */
	public User getUserByUserDTO(Customer customer, UserDTO userDTO) throws ExternalServicePreconditionException;

    /**
     * Creates a new user.
     *
     * @param customerId The id of the customer
     * @param userCreateDTO The new user.
     * @return The created user or null.
     * @throws ExternalServicePreconditionException If the user is existing, there are some constraints.
     * @throws ExternalServiceIOException 
     */
	public UserDTO createUser(Long customerId, UserCreateDTO userCreateDTO) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Creates a multiple users.
     *
     * @param customerId The id of the customer
	 * @param users The list of users .
     * @return The UserListDTO with status codes.
     * @throws ExternalServiceIOException 
     * @throws ExternalServicePreconditionException 
     */
    public UserListDTO createUserBulk(Long customerId, List<UserCreateDTO> users) throws ExternalServiceIOException, ExternalServicePreconditionException;
}
