package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The device models without display names, sent to the model mapping service for resolution.
 */
public class UnresolvedList implements Serializable {

    private static final long serialVersionUID = -6360521755149346013L;

    /**
     * Empty by default, so a new instance serializes as an empty list rather than null.
     */
    private List<Mapping> unresolved = new ArrayList<>();

    /**
     * Takes platform (lower case, as DeviceModel.generateStringIdentifier uses it), manufacturer
     * and model of each device model; display names stay empty, since the service fills them.
     */
    public static UnresolvedList fromDeviceModels(final List<DeviceModel> deviceModels) {
        // deviceModels must not be null; an empty list gives an empty unresolved list.
        final UnresolvedList list = new UnresolvedList();
        for (DeviceModel deviceModel : deviceModels) {
            // A null platform stays null instead of failing on toString; the order follows the
            // input list.
            list.unresolved.add(new Mapping(
                    deviceModel.getPlatform() == null ? null : deviceModel.getPlatform().toString().toLowerCase(),
                    deviceModel.getManufacturer(),
                    deviceModel.getModel()));
        }
        return list;
    }

    public List<Mapping> getUnresolved() {
        return unresolved;
    }

    public void setUnresolved(List<Mapping> unresolved) {
        this.unresolved = unresolved;
    }

    @Override
    public String toString() {
        return "UnresolvedList " + unresolved;
    }
}
