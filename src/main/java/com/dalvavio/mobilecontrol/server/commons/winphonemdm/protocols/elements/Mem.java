/*
 * Models a memory description in the metinf namespace: free memory, free IDs and a shared-memory
 * flag. As in Item, the flag is held as an optional empty element object, so isSharedMem only
 * tests for presence.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = ElementName.MEM,
      strict = false)
@Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
public class Mem {

    // Empty marker element; present when non-null.
    @Element(name = ElementName.SHAREDMEM,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Object sharedMem;

    /**
     * FreeMem and FreeID have no required flag and so are required by Simple XML, which means a
     * Mem read from XML must contain both. The no-arg constructor leaves them null until they are
     * set.
     */
    @Element(name = ElementName.FREEMEM)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Long freeMem;

    @Element(name = ElementName.FREEID)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Long freeID;

    public Mem() {
        this(false, null, null);
    }

    public Mem(final Long freeMem, final Long freeID) {
        this(false, freeMem, freeID);
    }

    public Mem(final boolean sharedMem, final Long freeMem, final Long freeID) {
        this.freeMem = freeMem;
        this.freeID = freeID;
        setSharedMem(sharedMem);
    }

    public boolean isSharedMem() {
        return sharedMem != null;
    }

    public void setSharedMem(final boolean sharedMem) {
        // Any non-null object marks the element as present; its content is never read.
        this.sharedMem = sharedMem ? new Object() : null;
    }

    public Long getFreeMem() {
        return freeMem;
    }

    public void setFreeMem(final Long freeMem) {
        this.freeMem = freeMem;
    }

    public Long getFreeID() {
        return freeID;
    }

    public void setFreeID(final Long freeID) {
        this.freeID = freeID;
    }
}
