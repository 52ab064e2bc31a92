/*
 * Wraps a Group with a mutable selection-state string so that each group's selection can be
 * tracked; the constructor sets both fields, and setters can replace either one.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.dalvavio.mobilecontrol.server.commons.azure.entities.Group;

public class GroupViewModel
{
    
    private String selectionState;
    
    private Group group;
    
    public GroupViewModel(String initialState, Group group) 
    {
        selectionState = initialState;
        this.group = group;
    }

    public String getSelectionState() 
    {
        return selectionState;
    }

    public void setSelectionState(String selectionState) 
    {
        this.selectionState = selectionState;
    }

    public Group getGroup() 
    {
        return group;
    }

    public void setGroup(Group group) 
    {
        this.group = group;
    } 
}
