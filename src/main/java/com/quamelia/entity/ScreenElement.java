/*
 * Holds one row of a page: its shown name, a type that BasicActivity.handleEvent matches against
 * "landing", "web" and "browser", and typeExtra, read there as a landing page name or a URL.
 */
package com.quamelia.entity;

import java.util.Map;

public class ScreenElement {

    private final String name;

    private final String type;

    private final String typeExtra;

    public ScreenElement(Map<String, Object> element) {
        name = (String) element.get("name");
        type = (String) element.get("type");
        typeExtra = (String) element.get("typeExtra");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }
}
