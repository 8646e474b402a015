package com.velberia.email.widget.text;

import java.util.Map;

/**
 * Interface representing something that could be styled
 * 
 */
public interface IStyleable {

	/**
	 * Groups style types: CHAR types apply to character runs, PARA types to whole paragraphs.
	 */
	public enum StyleKind {
		CHAR, PARA, UNKNOWN
	}

	/**
	 * Style will have following fields:
	 * <ol>
	 * <li>type</li>
	 * main argument: the major state or value of the style
	 * <li>arguments</li>
	 * any additional arguments
	 * </ol>
	 */
	public enum StyleType {
		FONT_BOLD(StyleKind.CHAR), FONT_UNDERLINE(StyleKind.CHAR), FONT_ITALIC(StyleKind.CHAR), FONT_COLOR(
				StyleKind.CHAR), FONT_SIZE(StyleKind.CHAR), P_COMMON(StyleKind.PARA), P_BULLET(StyleKind.PARA), P_NUMBERING(
				StyleKind.PARA), UNKNOWN(StyleKind.UNKNOWN);

		/**
		 * Get main argument name
		 * 
		 * @return style name
		 */
		public String getMainArgumentName() {
			// The main argument is stored under the constant's own name, so renaming a constant
			// changes the key that Style uses to find its main argument.
			return this.name();
		}

		/**
		 * Get style kind
		 * 
		 * @return style kind
		 */
		public StyleKind getKind() {
			return mKind;
		}

		private StyleKind mKind;

		/**
		 * Each constant's kind is fixed here and never changes afterward.
		 */
		private StyleType(StyleKind kind) {
			mKind = kind;
		}
	}

	/**
	 * Sets style
	 * 
	 * @param style
	 *            style
	 */
	void setStyle(Style style);

	/**
	 * Clears style of the given type
	 */
	void clearStyle(StyleType styleType);

	/**
	 * Returns styles that could be applied at current selection
	 * 
	 * @return styles that could be applied
	 */
	Map<StyleType, Style> getShouldAppliedStyles();

	/**
	 * Returns styles that should be removed at current selection
	 * 
	 * @return styles that should be removed.
	 */
	Map<StyleType, Style> getShouldRemovedStyles();

	/**
	 * Returns styles that are in full match with current selection
	 * 
	 * @return styles that are in full match
	 */
	Map<StyleType, Style> getSelectionFullMatchedStyles();
}
