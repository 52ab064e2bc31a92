package com.dalvavio.mobilecontrol.server.commons.usergroup;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

import java.util.List;
import java.util.Map;

/**
 * Business interface for the user group functionalities.
 * 
 *
 */
public interface UserGroupService {

	/**
	 * Tries to fetch all {@link UserGroupDTO}s which are synced from the cloud and assigned to the
	 * given dalvavio id. This could return an empty list if there are no groups assigned.
	 * 
	 * @param dalvavioId
	 *            as referenced by customerId
	 * @param customerId
	 *            of the user the groups are assigned to
	 * @return list of all assigned and synced groups as {@link UserGroupDTO} or an empty list
	 * @throws ExternalServiceIOException
	 *             if internal communication to persistence service failed, this also could mean
	 *             that the cloud is not reachable
	 * @throws ExternalServicePreconditionException
	 *             if parameters have invalid values (null, empty (blank))
	 */
	List<UserGroupDTO> getUserGroupsAssignedByUser(
			String dalvavioId,
			String customerId) throws ExternalServiceIOException,
			ExternalServicePreconditionException;

	/**
	 * Tries to fetch a {@link UserGroupDTO} by referencing the customer and the groups cloud id;
	 * every group which was synced from the dalvavio cloud has a cloud id.
	 * 
	 * @param customerId
	 *            of the group
	 * @param cloudGroupId
	 *            of the group which is usually a S side UUID
	 * @return group as {@link UserGroupDTO} or null if it could not be found
	 * @throws ExternalServiceIOException
	 *             if internal communication to persistence service failed, this also could mean
	 *             that the cloud is not reachable
	 * @throws ExternalServicePreconditionException
	 *             if parameters have invalid values (null, empty (blank))
	 */
	UserGroupDTO getUserGroupByCloudGroupId(
			String customerId,
			String cloudGroupId) throws ExternalServiceIOException, ExternalServicePreconditionException;

	/**
	 * Looks groups up by name within one customer; a list is returned because the name alone need
	 * not pick out a single group. The customer is a Long here, unlike the String customer id
	 * taken by the methods above.
	 */
	List<UserGroupDTO> listByName(
			String name,
			Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException;

	/**
	 * Maps each given group id to its group name for the customer. The result is keyed by id, so
	 * duplicate ids in the array collapse to one entry.
	 */
	Map<String, String> resolveNamesByIds(String[] ids, Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException;

	/**
	 * Inverse of resolveNamesByIds: maps each given group name to its id. Keyed by name, so
	 * repeated names give one entry; names that occur twice in the input are not kept apart.
	 */
	Map<String, String> resolveIdsByName(String[] names, Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException;

	/**
	 * Resolves or creates GroupIds for given group names and customerId
	 * @param groupNames the names of the groups
	 * @param customerId the customer the groups belongs to
	 * @return A Map with `key = groupName` and `value = resultingGroupId`
	 * @throws ExternalServiceIOException
	 * @throws ExternalServicePreconditionException
	 */
	Map<String, String> resolveIdsOrCreateGroupsByName(String[] groupNames, Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException;
}
