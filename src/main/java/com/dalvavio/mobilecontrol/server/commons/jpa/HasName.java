package com.dalvavio.mobilecontrol.server.commons.jpa;

public interface HasName extends Comparable<HasName>
{
    String getName();

    void setName(String name);

    /**
     * A null name sorts first, but two null names each return -1, so the order is not symmetric.
     */
    @Override
    default public int compareTo(HasName o) {
        if (this.getName() == null) {
            return -1;
        }
        if (o.getName() == null) {
            return 1;
        }
        // Case-insensitive order with the default locale's lower-casing.
        return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
    }
}
