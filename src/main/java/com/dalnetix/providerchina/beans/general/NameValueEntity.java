/*
 * A name paired with a value, both exposed through getters only.
 */
package com.dalnetix.providerchina.beans.general;

public class NameValueEntity {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
