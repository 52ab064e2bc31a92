/*
 * Models a container command whose children are kept in one ordered list and read or written as
 * sibling elements. The union annotation maps each child element name to its command class.
 * validateCommand enforces the same ten classes when children are added from code through
 * addCommand or insertCommand. Every constructor ends in the three-argument one, which starts an
 * empty ArrayList, so the list is non-null unless setCommandList replaces it.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class Atomic extends AbstractCommand implements CommandContainer {
    /**
     * Inline entries have no wrapping list element, and the Atomic entry lets containers nest.
     * Results extends ItemizedCommand but has no entry here, and validateCommand also rejects it.
     */
    @ElementListUnion({
            @ElementList(inline = true,
                         entry = ElementName.ADD,
                         required = false,
                         type = Add.class),
            @ElementList(inline = true,
                         entry = ElementName.ALERT,
                         required = false,
                         type = Alert.class),
            @ElementList(inline = true,
                         entry = ElementName.COPY,
                         required = false,
                         type = Copy.class),
            @ElementList(inline = true,
                         entry = ElementName.DELETE,
                         required = false,
                         type = Delete.class),
            @ElementList(inline = true,
                         entry = ElementName.EXEC,
                         required = false,
                         type = Exec.class),
            @ElementList(inline = true,
                         entry = ElementName.GET,
                         required = false,
                         type = Get.class),
            @ElementList(inline = true,
                         entry = ElementName.MOVE,
                         required = false,
                         type = Move.class),
            @ElementList(inline = true,
                         entry = ElementName.REPLACE,
                         required = false,
                         type = Replace.class),
            @ElementList(inline = true,
                         entry = ElementName.SEQUENCE,
                         required = false,
                         type = Sequence.class),
            @ElementList(inline = true,
                         entry = ElementName.ATOMIC,
                         required = false,
                         type = Atomic.class) })
    private List<AbstractCommand> commands;

    public Atomic() {
        this(null, null, null);
    }

    public Atomic(Long cmdID) {
        this(cmdID, null, null);
    }

    public Atomic(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
        this.commands = new ArrayList<AbstractCommand>();
    }

    @Override
    public String getCommandName() {
        return CMD_ATOMIC;
    }

    public void addCommand(AbstractCommand command) {
        validateCommand(command);
        this.commands.add(command);
    }

    public int getCommandCount() {
        return this.commands.size();
    }

    public List<AbstractCommand> getCommandList() {
        return this.commands;
    }

    /**
     * Delegates to List.add(index, command). With two children, index 2 appends, index 0 prepends,
     * and index 3 throws IndexOutOfBoundsException even though the command passed validation.
     */
    public void insertCommand(int index, AbstractCommand command) {
        validateCommand(command);
        this.commands.add(index, command);
    }

    /**
     * Stores the given list itself without running validateCommand on its entries. Later
     * addCommand and insertCommand calls modify this same list, and getCommandList returns it
     * directly.
     */
    public void setCommandList(List<AbstractCommand> commands) {
        this.commands = commands;
    }

    /**
     * The checks are instanceof tests, so subclasses of the listed types also pass. A null command
     * fails every test and then has getCommandName called on it, which raises NullPointerException
     * rather than IllegalArgumentException.
     */
    public void validateCommand(AbstractCommand command) throws IllegalArgumentException {
        if (!(command instanceof Add)
                  && !(command instanceof Alert)
                  && !(command instanceof Atomic)
                  && !(command instanceof Copy)
                  && !(command instanceof Delete)
                  && !(command instanceof Exec)
                  && !(command instanceof Get)
                  && !(command instanceof Move)
                  && !(command instanceof Replace)
                  && !(command instanceof Sequence)) {
            throw new IllegalArgumentException("invalid command for Atomic container: " + command.getCommandName());
        }
    }

}
