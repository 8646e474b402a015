/*
 * Lists the numbering formats a list can use. Each format carries a fixed integer code that
 * getValue returns.
 */
package com.velberia.email.widget.text.span;

public enum AutoNumberingType {
	/**
	 * BulletStyleMixed alone has a negative code, -2, the same value ListType.MIXED uses. The rest
	 * run 0 to 40 in declaration order, so a code is not the ordinal: BulletArabicPeriod has
	 * ordinal 4 but code 3.
	 */
	BulletStyleMixed(-2),
	BulletAlphaLCPeriod(0),
	BulletAlphaUCPeriod(1),
	BulletArabicParenRight(2),
	BulletArabicPeriod(3),
	BulletRomanLCParenBoth(4),
	BulletRomanLCParenRight(5),
	BulletRomanLCPeriod(6),
	BulletRomanUCPeriod(7),
	BulletAlphaLCParenBoth(8),
	BulletAlphaLCParenRight(9),
	BulletAlphaUCParenBoth(10),
	BulletAlphaUCParenRight(11),
	BulletArabicParenBoth(12),
	BulletArabicPlain(13),
	BulletRomanUCParenBoth(14),
	BulletRomanUCParenRight(15),
	BulletSimpChinPlain(16),
	BulletSimpChinPeriod(17),
	BulletCircleNumDBPlain(18),
	BulletCircleNumWDWhitePlain(19),
	BulletCircleNumWDBlackPlain(20),
	BulletTradChinPlain(21),
	BulletTradChinPeriod(22),
	BulletArabicAlphaDash(23),
	BulletArabicAbjadDash(24),
	BulletHebrewAlphaDash(25),
	BulletKanjiKoreanPlain(26),
	BulletKanjiKoreanPeriod(27),
	BulletArabicDBPlain(28),
	BulletArabicDBPeriod(29),
	BulletThaiAlphaPeriod(30),
	BulletThaiAlphaParenRight(31),
	BulletThaiAlphaParenBoth(32),
	BulletThaiNumPeriod(33),
	BulletThaiNumParenRight(34),
	BulletThaiNumParenBoth(35),
	BulletHindiAlphaPeriod(36),
	BulletHindiNumPeriod(37),
	BulletKanjiSimpChinDBPeriod(38),
	BulletHindiNumParenRight(39),
	BulletHindiAlpha1Period(40);

	private int mValue;

	private AutoNumberingType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
