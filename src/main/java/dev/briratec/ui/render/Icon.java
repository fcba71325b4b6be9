/*
 * Names of the icons that UI code can choose between.
 */
package dev.briratec.ui.render;

public enum Icon {
	SETTINGS, LANGUAGE, VANILLA_MENU, EXIT, USER, USERS, EYE, LAYOUT, SEARCH, CHEVRON, CLOSE, RESET, SLIDERS, WARNING, BOLT
}
