/*
 * Holds an ordered list of child commands inside a command and maps them to and from XML through
 * Simple XML annotations. Children enter through addCommand or insertCommand, both of which call
 * validateCommand first, so only the nine accepted command types or their subclasses get in that
 * way.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class Sequence extends AbstractCommand implements CommandContainer {

    /**
     * When reading, each entry element name selects the class to build; when writing, the class of
     * each child selects the element name. Inline drops any wrapping element, and required=false
     * lets a Sequence hold no children.
     */
    @ElementListUnion({
            @ElementList(type = Add.class, entry = "Add", inline = true,
                         required = false),
            @ElementList(type = Alert.class, entry = "Alert", inline = true,
                         required = false),
            @ElementList(type = Copy.class, entry = "Copy", inline = true,
                         required = false),
            @ElementList(type = Delete.class, entry = "Delete", inline = true,
                         required = false),
            @ElementList(type = Exec.class, entry = "Exec", inline = true,
                         required = false),
            @ElementList(type = Get.class, entry = "Get", inline = true,
                         required = false),
            @ElementList(type = Move.class, entry = "Move", inline = true,
                         required = false),
            @ElementList(type = Replace.class, entry = "Replace", inline = true,
                         required = false),
            @ElementList(type = Atomic.class, entry = "Atomic", inline = true,
                         required = false)
    })
    private List<AbstractCommand> commands;

    public Sequence() {
        this(null, null, null);
    }

    public Sequence(Long cmdID) {
        this(cmdID, null, null);
    }

    public Sequence(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
        // Starts empty, so getCommandCount returns 0 and addCommand works without a prior
        // setCommandList.
        commands = new ArrayList<>();
    }

    @Override
    public String getCommandName() {
        return "Sequence";
    }

    @Override
    public void addCommand(AbstractCommand command) {
        validateCommand(command);

        commands.add(command);
    }

    @Override
    public int getCommandCount() {
        return commands.size();
    }

    @Override
    public List<AbstractCommand> getCommandList() {
        return commands;
    }

    @Override
    public void insertCommand(int index, AbstractCommand command) {
        validateCommand(command);

        // Validation runs before List.add(index, ...), so a rejected command leaves the list
        // unchanged; index must lie between 0 and the current size.
        commands.add(index, command);
    }

    @Override
    public void setCommandList(List<AbstractCommand> commands) {
        // Stores the given list object itself, so later addCommand calls modify the caller's list.
        this.commands = commands;
    }

    @Override
    public void validateCommand(AbstractCommand command)
            throws IllegalArgumentException {
        // Sequence, Results and Status are not accepted here. A null command fails every test and
        // then throws NullPointerException when the message calls getCommandName.
        if (!(command instanceof Add)
                && !(command instanceof Alert)
                && !(command instanceof Atomic)
                && !(command instanceof Copy)
                && !(command instanceof Delete)
                && !(command instanceof Exec)
                && !(command instanceof Get)
                && !(command instanceof Move)
                && !(command instanceof Replace)) {
            throw new IllegalArgumentException(
                    "invalid command for Sequence container: "
                            + command.getCommandName());
        }

    }
}
