/*
 * Converts text that may hold Arabic script into transliterated form, line by line and word by
 * word, and leaves words with no Arabic characters as they are. A character counts as Arabic when
 * it is the first entry of a row in ArabicTransliterator.letterMap or appears in
 * ArabicTransliterator.marks; containsArabic, isAllArabic and splitByScript all rest on that test.
 * A word that is wholly Arabic goes to one ArabicTransliterator, while a mixed word is first cut
 * into same-script runs, each with its own transliterator.
 */
package crystals.pixels.islamic.punj.five.surah;

import java.util.ArrayList;
import java.util.List;

public class ArabicText {

	private static boolean isArabicChar(char character){
		boolean result = false;
		
		for (int i=0; i<ArabicTransliterator.letterMap.length; i++){
			if (ArabicTransliterator.letterMap[i][0] == character){
				result = true;	
				break;
			}
		}
		
		for (int i=0; i<ArabicTransliterator.marks.length; i++){
			if (ArabicTransliterator.marks[i] == character){
				result = true;	
				break;
			}
		}
		
		return result;
	}
	
	public static boolean containsArabic(String text){
		boolean result = false;
		for (int i=0; i<text.length(); i++){
			if (isArabicChar(text.charAt(i))){
				result = true;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * An empty string gives true; a null one throws NullPointerException, as it does in
	 * containsArabic.
	 */
	public static boolean isAllArabic(String text){
		boolean result = true;
		for (int i=0; i<text.length(); i++){
			if (!isArabicChar(text.charAt(i))){
				result = false;
				break;
			}
		}		
		return result;
	}

	
	public static String convertText(String text){
		String result = null;
		if (text != null){
			StringBuffer buffer = new StringBuffer();
			// String.split drops trailing empty strings, so "a\n\n" gives one line and the output
			// has no final newlines.
			String[] lines = text.split("\n");	
			for (int i=0; i<lines.length; i++){				
				buffer.append(convertLine(lines[i]));
				if (i < lines.length - 1){
					buffer.append("\n");					
				}
			}
			result = buffer.toString();
		}
		return result;
	}
		
	public static String convertLine(String line){
		String[] words = splitWords(line);
		StringBuffer buffer = new StringBuffer("");
		for (int i=0; i<words.length; i++){
			if (containsArabic(words[i])){
				if (isAllArabic(words[i])){
					ArabicTransliterator transliterator = new ArabicTransliterator(words[i]);
					buffer.append(transliterator.transliterate());				
				}else{					
					String[] mixedWords = splitByScript(words[i]);
					for (int m=0; m<mixedWords.length; m++){
						ArabicTransliterator transliterator = new ArabicTransliterator(mixedWords[m]);
						buffer.append(transliterator.transliterate());
					}
				}
			}else{
				buffer.append(words[i]);
			}			
			if (i < words.length-1){
				buffer.append(" ");
			}			
		}
		return buffer.toString();
	}
	
	
	private static String[] splitWords(String text){
		String[] result = new String[0];		
		if (text  != null){
			// Splits on each single whitespace character, so two spaces leave an empty word
			// between them, and convertLine puts every separator back as one space.
			result = text.split("\\s");
		}		
		return result;
	}	
	
	
	// Splits a word into consecutive runs of Arabic and non-Arabic characters.
	private static String[] splitByScript(String text){
		List<String> list = new ArrayList<>();
		String temp = "";
		for (int i=0; i<text.length(); i++){
			if (isArabicChar(text.charAt(i))){
				// A nonempty run holds one script only, so isAllArabic on it tells which one; with
				// A Arabic and x not, "AAx" becomes ["AA", "x"].
				if (temp.equals("") || isAllArabic(temp)){
					temp += text.charAt(i);
				}else{
					list.add(temp);
					temp = "";
					temp += text.charAt(i);
				}
			}else{
				if (temp.equals("") || !isAllArabic(temp)){
					temp += text.charAt(i);
				}else{
					list.add(temp);
					temp = "";
					temp += text.charAt(i);
				}
			}
		}
		if (!temp.equals("")){
			list.add(temp);
		}		
		return list.toArray(new String[list.size()]);
	}
	
}
