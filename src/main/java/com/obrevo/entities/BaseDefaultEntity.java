/*
 * Serializable key/value pair of strings. Unlike several other beans in this package, its getters
 * give back exactly what was set, so they return null when a field is unset.
 */
package com.obrevo.entities;

import java.io.Serializable;

public class BaseDefaultEntity implements Serializable {

    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public String toString() {
        return "BaseDefaultEntity{" +
                "Key='" + Key + '\'' +
                ", Value='" + Value + '\'' +
                '}';
    }
}
