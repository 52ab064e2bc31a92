package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.List;

/**
 * Contract for commands that hold ordered child commands. In Atomic, addCommand and insertCommand
 * call validateCommand before changing the list, so an invalid command throws and the list stays
 * unchanged.
 */
public interface CommandContainer {

    /**
     * Returns an ordered list of the children commands.
     *
     * @return an ordered list of the children commands
     */
    List<AbstractCommand> getCommandList();

    /**
     * Sets a list of commands of the command container.
     *
     * @param commands list of commands to set for the command container
     */
    void setCommandList(final List<AbstractCommand> commands);

    /**
     * Adds a new command to the end of the children list.
     *
     * @param command command to add to the end of the children list
     */
    void addCommand(final AbstractCommand command);

    /**
     * Returns the number of children commands.
     *
     * @return the number of children commands
     */
    int getCommandCount();

    /**
     * Inserts a new command to the command container at a given index.
     *
     * @param index   index to insert the new command
     * @param command command to add to the command container
     */
    void insertCommand(final int index, final AbstractCommand command);

    /**
     * Checks whether the given command can be added or not.
     *
     * @param command command to check
     *
     * @throws IllegalArgumentException if the command can not be added, an IllegalArgumentException is thrown
     */
    void validateCommand(final AbstractCommand command) throws IllegalArgumentException;
}
