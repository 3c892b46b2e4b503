/*
 * A checklist item: its id and name are fixed at construction, and its checked flag starts false
 * and is the only part that changes.
 */
package com.dalnetix.providerchina.beans.general;

/**
 * One item of a checklist.
 */
public class CommonFields {
    private String id;
    private String name;
    private boolean checked;

    public CommonFields(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
