package com.obrevo.entities;

public enum PlatFormEnum{
    @Deprecated
    ALI("ali"),
    OBREVO("obrevo"),
    ;

    public String name;

    PlatFormEnum(String name) {
        this.name = name;
    }

    /**
     * toString wraps the value; read name for the plain "obrevo" string.
     */
    @Override
    public final String toString() {
        return "PlatFormEnum{" +
                "name='" + name + '\'' +
                '}';
    }
}
