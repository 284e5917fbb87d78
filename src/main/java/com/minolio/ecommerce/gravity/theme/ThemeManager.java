package com.minolio.ecommerce.gravity.theme;

/**
 * Holds the theme the gravity views are drawn with. Read as {@code ThemeManager.theme} or
 * {@code ThemeManager.getTheme()}.
 */
public final class ThemeManager {
    public static final Theme theme = new Theme();

    private ThemeManager() {
    }

    public static Theme getTheme() {
        return theme;
    }
}
