package crystals.pixels.islamic.punj.five.surah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ArabicTextTest {

    @Test
    public void lettersTakeInitialMedialAndFinalForms() {
        // kaf teh beh: initial, medial, final.
        assertEquals("\uFEDB\uFE98\uFE90", ArabicText.convertText("\u0643\u062A\u0628"));
        // beh alef beh alef: alef joins to no letter after it, so the second beh starts afresh.
        assertEquals("\uFE91\uFE8E\uFE91\uFE8E", ArabicText.convertText("\u0628\u0627\u0628\u0627"));
        // A lone letter and hamza after a joining letter stand isolated.
        assertEquals("\uFEDD \uFEE3\uFE8E\uFE80", ArabicText.convertText("\u0644 \u0645\u0627\u0621"));
    }

    @Test
    public void marksStayInPlaceAndDoNotBreakJoining() {
        assertEquals("\uFEDB\u064E\uFE98\u064E\uFE90\u064E",
                ArabicText.convertText("\u0643\u064E\u062A\u064E\u0628\u064E"));
    }

    @Test
    public void lamAlefBecomesLigature() {
        assertEquals("\uFEFB", ArabicText.convertText("\u0644\u0627"));
        // seen, lam with a mark, alef, meem: the ligature joins to seen and keeps the mark.
        assertEquals("\uFEB3\uFEFC\u064E\uFEE1", ArabicText.convertText("\u0633\u0644\u064E\u0627\u0645"));
    }

    @Test
    public void urduLettersAreShaped() {
        // gaf, heh doachashmee, reh; meem, farsi yeh, noon ghunna; yeh barree after heh goal.
        assertEquals("\uFB94\uFBAD\uFEAE \uFEE3\uFBFF\uFB9F \uFBA8\uFBAF",
                ArabicText.convertLine("\u06AF\u06BE\u0631 \u0645\u06CC\u06BA \u06C1\u06D2"));
    }

    @Test
    public void mixedWordsAreShapedRunByRun() {
        assertEquals("\uFE91\uFE90" + "1,", ArabicText.convertText("\u0628\u0628" + "1,"));
        assertEquals("(" + "\uFE91\uFE90" + ")", ArabicText.convertLine("(\u0628\u0628)"));
    }

    @Test
    public void textWithoutArabicIsLeftAsItIs() {
        assertEquals("Play the surah\nnow", ArabicText.convertText("Play\tthe surah\nnow\n\n"));
        assertNull(ArabicText.convertText(null));
    }
}
