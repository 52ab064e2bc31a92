package com.dalvavio.mobilecontrol.server.commons.jpa;

public interface HasName extends Comparable<HasName>
{
    String getName();

    void setName(String name);

    /**
     * A null name sorts first, and two null names compare as equal.
     */
    @Override
    default public int compareTo(HasName o) {
        if (this.getName() == null) {
            return o.getName() == null ? 0 : -1;
        }
        if (o.getName() == null) {
            return 1;
        }
        // Case-insensitive order with the default locale's lower-casing.
        return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
    }
}
