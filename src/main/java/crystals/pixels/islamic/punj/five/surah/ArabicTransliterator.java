package crystals.pixels.islamic.punj.five.surah;

/**
 * Shapes one word: each letter becomes the presentation form that its neighbours call for, so
 * that the word shows joined even where the text is drawn one character at a time.
 */
public class ArabicTransliterator {

	/**
	 * Each row: a letter, then its isolated, final, initial and medial forms. A letter that joins
	 * only to the letter before it has no initial or medial form, and hamza joins to neither side.
	 */
	public static final char[][] letterMap = {
		{'\u0621', '\uFE80'},
		{'\u0622', '\uFE81', '\uFE82'},
		{'\u0623', '\uFE83', '\uFE84'},
		{'\u0624', '\uFE85', '\uFE86'},
		{'\u0625', '\uFE87', '\uFE88'},
		{'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
		{'\u0627', '\uFE8D', '\uFE8E'},
		{'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
		{'\u0629', '\uFE93', '\uFE94'},
		{'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
		{'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
		{'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
		{'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
		{'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
		{'\u062F', '\uFEA9', '\uFEAA'},
		{'\u0630', '\uFEAB', '\uFEAC'},
		{'\u0631', '\uFEAD', '\uFEAE'},
		{'\u0632', '\uFEAF', '\uFEB0'},
		{'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
		{'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
		{'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
		{'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
		{'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
		{'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
		{'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
		{'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
		{'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
		{'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
		{'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},
		{'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
		{'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
		{'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
		{'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
		{'\u0648', '\uFEED', '\uFEEE'},
		{'\u0649', '\uFEEF', '\uFEF0'},
		{'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},
		{'\u0671', '\uFB50', '\uFB51'},
		{'\u0679', '\uFB66', '\uFB67', '\uFB68', '\uFB69'},
		{'\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59'},
		{'\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D'},
		{'\u0688', '\uFB88', '\uFB89'},
		{'\u0691', '\uFB8C', '\uFB8D'},
		{'\u0698', '\uFB8A', '\uFB8B'},
		{'\u06A9', '\uFB8E', '\uFB8F', '\uFB90', '\uFB91'},
		{'\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95'},
		// Noon ghunna has only isolated and final forms; inside a word it is written as noon.
		{'\u06BA', '\uFB9E', '\uFB9F', '\uFEE7', '\uFEE8'},
		{'\u06BE', '\uFBAA', '\uFBAB', '\uFBAC', '\uFBAD'},
		{'\u06C1', '\uFBA6', '\uFBA7', '\uFBA8', '\uFBA9'},
		{'\u06CC', '\uFBFC', '\uFBFD', '\uFBFE', '\uFBFF'},
		{'\u06D2', '\uFBAE', '\uFBAF'},
		{'\u06D3', '\uFBB0', '\uFBB1'},
	};

	/** The harakat and other marks written over or under a letter; they never take a form. */
	public static final char[] marks = {
		'\u064B', '\u064C', '\u064D', '\u064E', '\u064F', '\u0650', '\u0651', '\u0652',
		'\u0653', '\u0654', '\u0655', '\u0670',
	};

	/** Each row: the alef that follows lam, then the ligature's isolated and final forms. */
	private static final char[][] lamAlefMap = {
		{'\u0622', '\uFEF5', '\uFEF6'},
		{'\u0623', '\uFEF7', '\uFEF8'},
		{'\u0625', '\uFEF9', '\uFEFA'},
		{'\u0627', '\uFEFB', '\uFEFC'},
	};

	private static final char LAM = '\u0644';

	private final String word;

	public ArabicTransliterator(String word) {
		this.word = word;
	}

	public String transliterate() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < word.length(); i++) {
			char[] row = rowOf(letterMap, word.charAt(i));
			if (row == null) {
				// Marks and characters outside the table stay as they are.
				buffer.append(word.charAt(i));
				continue;
			}
			char[] before = rowAt(letterIndex(i, -1));
			boolean joinedBefore = before != null && before.length == 5 && row.length > 2;

			int next = letterIndex(i, 1);
			char[] ligature = row[0] == LAM && next >= 0 ? rowOf(lamAlefMap, word.charAt(next)) : null;
			if (ligature != null) {
				// The ligature joins only to the letter before it, like alef alone. The marks that
				// stood between lam and alef follow it.
				buffer.append(joinedBefore ? ligature[2] : ligature[1]);
				buffer.append(word, i + 1, next);
				i = next;
				continue;
			}

			char[] after = rowAt(next);
			boolean joinsAfter = row.length == 5 && after != null && after.length > 2;
			if (joinedBefore && joinsAfter) {
				buffer.append(row[4]);
			} else if (joinsAfter) {
				buffer.append(row[3]);
			} else if (joinedBefore) {
				buffer.append(row[2]);
			} else {
				buffer.append(row[1]);
			}
		}
		return buffer.toString();
	}

	/**
	 * The index of the nearest character before (step -1) or after (step 1) index that is not a
	 * mark, or -1 at the word's edge.
	 */
	private int letterIndex(int index, int step) {
		for (int i = index + step; i >= 0 && i < word.length(); i += step) {
			if (!isMark(word.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private char[] rowAt(int index) {
		return index < 0 ? null : rowOf(letterMap, word.charAt(index));
	}

	private static boolean isMark(char character) {
		for (char mark : marks) {
			if (mark == character) {
				return true;
			}
		}
		return false;
	}

	/** The row of table that starts with letter, or null. */
	private static char[] rowOf(char[][] table, char letter) {
		for (char[] row : table) {
			if (row[0] == letter) {
				return row;
			}
		}
		return null;
	}
}
