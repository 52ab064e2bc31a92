/*
 * Models the body of a message as an ordered list of commands plus an optional Final marker,
 * mapped to XML with Simple XML. After reading, the commit hook sorts the Alert, Results and
 * Status commands into separate transient lists, so callers can reach replies by type without
 * scanning; those lists are not written back to XML. Only commit fills the lists, so commands
 * added later through addCommand or insertCommand appear in getCommandList but not in the typed
 * lists.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Commit;

@Root(name = "SyncBody", strict = false)
public class SyncBody implements CommandContainer {

    /**
     * Twelve entry names map to command classes, so unlike Sequence the body may also hold
     * Sequence, Results and Status elements; inline means they sit directly under SyncBody.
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
                         required = false),
            @ElementList(type = Sequence.class, entry = "Sequence",
                         inline = true, required = false),
            @ElementList(type = Results.class, entry = "Results", inline = true,
                         required = false),
            @ElementList(type = Status.class, entry = "Status", inline = true,
                         required = false)
    })
    private List<AbstractCommand> commands;

    /**
     * Only the presence of this element matters: setFinal and isFinal map it to a boolean.
     */
    @Element(name = "Final", required = false)
    private Final finalFlag;

    /**
     * Transient, so Simple XML neither reads nor writes it; commit is the only place that fills
     * it, as with the two lists below.
     */
    @Transient
    private List<Alert> alertList;

    @Transient
    private List<Results> resultsList;

    @Transient
    private List<Status> statusList;

    public SyncBody() {
        commands = new ArrayList<>();
        alertList = new ArrayList<>();
        resultsList = new ArrayList<>();
        statusList = new ArrayList<>();
    }

    public SyncBody(boolean finalFlag) {
        this();

        setFinal(finalFlag);
    }

    /**
     * Simple XML calls this after it has filled commands from XML. Each command goes to at most
     * one typed list, in list order. For example, Status, Results, Status yields two statuses, one
     * result and an empty alert list, while commands keeps all three. A second call would append
     * duplicates.
     */
    @Commit
    void commit() {
        for (AbstractCommand command : commands) {
            if (command instanceof Alert) {
                alertList.add((Alert)command);
            }
            else if (command instanceof Results) {
                resultsList.add((Results)command);
            }
            else if (command instanceof Status) {
                statusList.add((Status)command);
            }
        }
    }

    @Override
    public List<AbstractCommand> getCommandList() {
        return commands;
    }

    @Override
    public void setCommandList(List<AbstractCommand> commands) {
        this.commands = commands;
    }

    @Override
    public void addCommand(AbstractCommand command) {
        // Adds without calling validateCommand and without touching the typed lists; insertCommand
        // below behaves the same way.
        commands.add(command);
    }

    @Override
    public int getCommandCount() {
        return commands.size();
    }

    @Override
    public void insertCommand(int index, AbstractCommand command) {
        commands.add(index, command);
    }

    @Override
    public void validateCommand(AbstractCommand command)
            throws IllegalArgumentException {
        if (!(command instanceof Add)
                && !(command instanceof Alert)
                && !(command instanceof Atomic)
                && !(command instanceof Copy)
                && !(command instanceof Delete)
                && !(command instanceof Exec)
                && !(command instanceof Get)
                && !(command instanceof Move)
                && !(command instanceof Replace)
                && !(command instanceof Results)
                && !(command instanceof Sequence)
                && !(command instanceof Status)) {
            throw new IllegalArgumentException(
                    "invalid command for SyncBody container: "
                            + command.getCommandName());
        }
    }

    public void setFinal(boolean finalFlag) {
        // True stores a new Final and false drops it, so isFinal reflects the last call.
        this.finalFlag = finalFlag ? new Final() : null;
    }

    public boolean isFinal() {
        return finalFlag != null;
    }

    public List<Alert> getAlertList() {
        return alertList;
    }

    public List<Results> getResultList() {
        return resultsList;
    }

    public List<Status> getStatusList() {
        return statusList;
    }
}
