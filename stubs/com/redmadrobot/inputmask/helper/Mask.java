package com.redmadrobot.inputmask.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for input-mask's Mask: a format such as "+7 ([000]) [000]-[00]-[00]". In square brackets
 * are value slots: 0 a digit, 9 an optional digit, A a letter, a an optional letter, _ a letter or
 * digit, - an optional letter or digit. In braces are fixed characters that also go into the
 * extracted value; any other character is a free one, shown but not extracted. A backslash escapes
 * the next character.
 */
public class Mask {

    /** The outcome of apply: the formatted text, the caret in it, the extracted value and completeness. */
    public static final class Result {
        public final String formattedText;
        public final int caretPosition;
        public final String extractedValue;
        public final boolean complete;

        Result(String formattedText, int caretPosition, String extractedValue, boolean complete) {
            this.formattedText = formattedText;
            this.caretPosition = caretPosition;
            this.extractedValue = extractedValue;
            this.complete = complete;
        }
    }

    private static final int VALUE = 0, FREE = 1, FIXED = 2;

    private final List<int[]> slots = new ArrayList<>(); // {kind, char, optional}

    public Mask(String format) {
        int kind = FREE;
        boolean escaped = false;
        for (char c : format.toCharArray()) {
            if (!escaped && c == '\\') {
                escaped = true;
                continue;
            }
            if (!escaped && c == '[') kind = VALUE;
            else if (!escaped && c == '{') kind = FIXED;
            else if (!escaped && (c == ']' || c == '}')) kind = FREE;
            else if (kind == VALUE && "09Aa_-".indexOf(c) >= 0)
                slots.add(new int[]{VALUE, c, (c == '9' || c == 'a' || c == '-') ? 1 : 0});
            else slots.add(new int[]{kind == VALUE ? FREE : kind, c, 0});
            escaped = false;
        }
    }

    /** The mask with a sample character in each value slot: 0 for digits, a for letters, - for either. */
    public String placeholder() {
        StringBuilder sb = new StringBuilder();
        for (int[] slot : slots) {
            if (slot[0] != VALUE) sb.append((char) slot[1]);
            else if (slot[1] == '0' || slot[1] == '9') sb.append('0');
            else if (slot[1] == 'A' || slot[1] == 'a') sb.append('a');
            else sb.append('-');
        }
        return sb.toString();
    }

    /**
     * Puts the characters of text that fit into the value slots, in order, with the mask's own
     * characters between them; characters that fit no slot are dropped. Trailing mask characters
     * are added only with autocomplete. caret is a position in text; the result's caret is the
     * matching position in the formatted text.
     */
    public Result apply(String text, int caret, boolean autocomplete) {
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int newCaret = caret <= 0 ? 0 : -1;
        int i = 0;
        int s = 0;
        for (; s < slots.size(); s++) {
            int[] slot = slots.get(s);
            if (slot[0] == VALUE) {
                if (slot[2] == 1 && i < text.length() && !fits(slot[1], text.charAt(i))) continue;
                while (i < text.length() && !fits(slot[1], text.charAt(i))) i++;
                if (i >= text.length()) break;
                formatted.append(text.charAt(i));
                extracted.append(text.charAt(i));
                i++;
            } else {
                if (i >= text.length() && !autocomplete) break;
                if (i < text.length() && text.charAt(i) == slot[1]) i++;
                formatted.append((char) slot[1]);
                if (slot[0] == FIXED) extracted.append((char) slot[1]);
            }
            if (newCaret < 0 && i >= caret) newCaret = formatted.length();
        }
        boolean complete = true;
        for (; s < slots.size(); s++) {
            if (slots.get(s)[0] == VALUE && slots.get(s)[2] == 0) complete = false;
        }
        if (newCaret < 0 || newCaret > formatted.length()) newCaret = formatted.length();
        return new Result(formatted.toString(), newCaret, extracted.toString(), complete);
    }

    private static boolean fits(int slotChar, char c) {
        switch (slotChar) {
            case '0':
            case '9':
                return Character.isDigit(c);
            case 'A':
            case 'a':
                return Character.isLetter(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }
}
