/*
 * Holds fixed groups of integer ids as public int[] fields, with no methods, so callers read each
 * array by index. Every array is in ascending numeric order, and some values recur across groups,
 * with each group keeping its own copy.
 */
package app.attrs;

/** Convenience class for working with a subset of the styleable ids (packaged as int[]). */
public final class StyleableIds {

	/**
	 * Six entries; 2130903308 also appears in listAttrs and toolbarAttrs.
	 */
	public static final int[] frameAttrs = new int[] {
16842964,
16843919,
16844096,
2130903308,
2130903315,
2130903497
	};

	public static final int[] dialogAttrs = new int[] {
2130903494,
2130903495
	};

	public static final int[] tabAttrs = new int[] {
2130903111,
2130903112,
2130903114,
2130903115
	};

	public static final int[] listAttrs = new int[] {
2130903104,
2130903105,
2130903119,
2130903308,
2130903327,
2130903328,
2130903377,
2130903385,
2130903524,
2130903598,
2130903621,
2130903641,
2130903801
	};

	public static final int[] iconAttrs = new int[] {
2130903110
	};

	public static final int[] buttonAttrs = new int[] {
16843017,
16843264,
2130903367
	};

	/**
	 * Sixteen entries; its last two equal switchAttrs, and 2130903104, 2130903105 and 2130903621
	 * also appear in listAttrs.
	 */
	public static final int[] spinnerAttrs = new int[] {
16843191,
16843192,
16843193,
16843194,
2130903104,
2130903105,
2130903256,
2130903386,
2130903388,
2130903389,
2130903390,
2130903392,
2130903393,
2130903621,
2130903671,
2130903672
	};

	public static final int[] switchAttrs = new int[] {
2130903671,
2130903672
	};

	public static final int[] chipAttrs = new int[] {
2130903113
	};

	public static final int[] toolbarAttrs = new int[] {
16843039,
2130903308,
2130903521
	};

	/**
	 * Twenty-five entries, consecutive except that 2130903707 is skipped between 2130903706 and
	 * 2130903708.
	 */
	public static final int[] textAttrs = new int[] {
2130903685,
2130903686,
2130903687,
2130903688,
2130903689,
2130903690,
2130903691,
2130903692,
2130903693,
2130903694,
2130903695,
2130903696,
2130903697,
2130903698,
2130903699,
2130903700,
2130903701,
2130903702,
2130903703,
2130903704,
2130903705,
2130903706,
2130903708,
2130903709,
2130903710
	};

	/**
	 * Twenty-eight entries; a new value goes in its sorted place, which shifts the index of every
	 * later entry.
	 */
	public static final int[] menuAttrs = new int[] {
16842906,
16843088,
2130903125,
2130903126,
2130903127,
2130903128,
2130903129,
2130903130,
2130903131,
2130903132,
2130903133,
2130903257,
2130903258,
2130903259,
2130903260,
2130903312,
2130903313,
2130903374,
2130903375,
2130903376,
2130903380,
2130903381,
2130903382,
2130903579,
2130903580,
2130903581,
2130903582,
2130903583
	};

	public static final int[] gridAttrs = new int[] {
16842804,
2130903310,
2130903311
	};
}
