/*
 * Unchecked exception that carries the names of SSP groups configured more than once. `rollback =
 * true` makes the container mark the current transaction for rollback and pass the exception to
 * the caller unwrapped.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import java.util.List;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class DuplicateSspGroupException extends RuntimeException {

    private static final long serialVersionUID = 4574791298844856457L;

    protected List<String> duplicateSspGroups;

    public DuplicateSspGroupException(List<String> duplicateSspGroups) {
        super("there are some ssp groups duplicate configured");
        this.duplicateSspGroups = duplicateSspGroups;
    }

    public List<String> getDuplicateSspGroups() {
        return duplicateSspGroups;
    }

}
