/*
 * Turns one parsed page dictionary into a screen: its name, two image names and its elements, each
 * nested dictionary becoming a ScreenElement. Static fields hold app-wide settings that every
 * constructor call refreshes from any page carrying them, so each reads as the latest page that
 * supplied its key.
 */
package com.quamelia.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Screen {

    private static String appType;

    private static String loginPage;

    private static String loginUrl;

    /**
     * Starts as "", while the other three static settings stay null until a page supplies them.
     */
    private static String incorrectText = "";

    private final String name;

    private final String image2;

    private final String image3;

    private final List<ScreenElement> screenElements = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Screen(Map<String, Object> page) {
        name = (String) page.get("name");
        image2 = (String) page.get("image2");
        image3 = (String) page.get("image3");
        Object[] elements = (Object[]) page.get("screenElements");
        // A page without screenElements just gets an empty list.
        if (elements != null) {
            for (Object element : elements) {
                screenElements.add(new ScreenElement((Map<String, Object>) element));
            }
        }
        // App-wide values come with home.plist; a page that lacks one leaves it as it was
        appType = (String) page.getOrDefault("appType", appType);
        loginPage = (String) page.getOrDefault("loginPage", loginPage);
        loginUrl = (String) page.getOrDefault("loginUrl", loginUrl);
        incorrectText = (String) page.getOrDefault("incorrectText", incorrectText);
    }

    public static String getAppType() {
        return appType;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }

    public String getName() {
        return name;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }
}
