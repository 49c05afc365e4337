package oracletext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Oracle Text's CONTAINS operator, which only an Oracle server has: an H2 function
 * (CREATE ALIAS CONTAINS FOR "oracletext.Contains.contains") doing a plain word match. The score
 * is the count of the query's words found among the column's words, and 0 when a word that
 * follows NOT is found; braces, field scopes (WITHIN), weights and the operators & | , are read
 * as word separators, and % matches any characters.
 */
public class Contains {

	/**
	 * The label is ignored here, though Oracle's SCORE(label) reads it.
	 */
	public static int contains(String text, String query, int label) {
		if (text == null || query == null) {
			return 0;
		}
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase().split("\\W+")));
		String[] parts = query.toLowerCase().split("\\bnot\\b");
		for (int i = 1; i < parts.length; i++) {
			if (matches(words, parts[i]) > 0) {
				return 0;
			}
		}
		return matches(words, parts[0]);
	}

	private static int matches(Set<String> words, String query) {
		int score = 0;
		for (String term : query.replaceAll("\\bwithin\\s+\\w+", " ").split("[^\\w%]+")) {
			if (term.isEmpty() || term.matches("\\d+")) {
				continue;
			}
			String pattern = term.replace("%", "\\w*");
			for (String word : words) {
				if (word.matches(pattern)) {
					score++;
					break;
				}
			}
		}
		return score;
	}

}
